/*
 * Tracks the default display through one process-wide instance. Rotation, the portrait check and
 * real size are read fresh from the display on every call. runOnDisplayStateOn either runs work at
 * once or queues it until the display listener sees the default display on. create registers that
 * listener on the main looper once, and destroy unregisters it and drops whatever is still queued.
 * Queued work therefore runs only while the listener is registered, on the main thread, in the
 * order it was added.
 */
package com.vivo.recents.shared;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import java.util.ArrayList;

/** Follows the default display: its rotation, real size and on/off state (work can wait for the screen to come on). */
public class VivoDisplayHelper implements DisplayManager.DisplayListener {
    /**
     * Built lazily by get under the class lock, so every caller shares one listener and one queue.
     */
    private static VivoDisplayHelper sInstance;

    private final DisplayManager mDisplayManager;
    /**
     * Filled by runOnDisplayStateOn, drained in order by onDisplayChanged and emptied by destroy.
     */
    private final ArrayList<Runnable> mPendingOnDisplayOn = new ArrayList<>();
    /**
     * True while registered as a listener; it stops create and destroy from registering or
     * unregistering twice.
     */
    private boolean mCreated;

    private VivoDisplayHelper(Context context) {
        mDisplayManager = context.getSystemService(DisplayManager.class);
    }

    public static synchronized VivoDisplayHelper get(Context context) {
        if (sInstance == null) {
            // Falls back to the given context when it has no application context.
            Context app = context.getApplicationContext();
            sInstance = new VivoDisplayHelper(app != null ? app : context);
        }
        return sInstance;
    }

    private Display display() {
        return mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    /** Starts listening to the display. */
    public void create() {
        if (!mCreated) {
            mCreated = true;
            // A main-looper handler makes the display callbacks, and so the queued runnables, run
            // on the main thread.
            mDisplayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        }
    }

    public void destroy() {
        if (mCreated) {
            mCreated = false;
            mDisplayManager.unregisterDisplayListener(this);
            // Queued work is discarded, not run, once listening stops.
            mPendingOnDisplayOn.clear();
        }
    }

    public int getDisplayRotaion() {
        return display().getRotation();
    }

    /**
     * Rotations 0 and 180 count as portrait; 90 and 270 do not.
     */
    public boolean isPortarit() {
        int rotation = getDisplayRotaion();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /**
     * Real size is the full display size, system decoration areas included; a new Point is
     * returned on each call.
     */
    public Point getRealSize() {
        Point size = new Point();
        display().getRealSize(size);
        return size;
    }

    /** Runs r now if the screen is on, else when it next comes on (main thread). */
    public void runOnDisplayStateOn(Runnable r) {
        // When the screen is on, r runs synchronously on the caller's thread. Otherwise it is
        // queued, and create makes sure a listener exists to drain it (a no-op if one is already
        // registered).
        if (display().getState() == Display.STATE_ON) {
            r.run();
        } else {
            mPendingOnDisplayOn.add(r);
            create();
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Other displays, states other than on and an empty queue all skip the drain.
        if (displayId == Display.DEFAULT_DISPLAY && display().getState() == Display.STATE_ON && !mPendingOnDisplayOn.isEmpty()) {
            // The queue is copied and cleared before running. A runnable that queues more work
            // then neither changes the list being iterated nor loses its entry to the clear.
            ArrayList<Runnable> pending = new ArrayList<>(mPendingOnDisplayOn);
            mPendingOnDisplayOn.clear();
            pending.forEach(Runnable::run);
        }
    }

    /**
     * Only state changes matter here; displays being added or removed are ignored.
     */
    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
