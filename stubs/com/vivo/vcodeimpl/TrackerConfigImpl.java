package com.vivo.vcodeimpl;

import android.content.Context;
import android.util.Log;

import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the usage tracker SDK's state: its context, its enable switch and the events it
 * has recorded (the newest 200, in memory only).
 */
public class TrackerConfigImpl {
    private static final TrackerConfigImpl sInstance = new TrackerConfigImpl();
    private final List<Object> mEvents = new ArrayList<>();
    private Context mContext;
    private boolean mEnabled = true;

    public static TrackerConfigImpl getInstance() {
        return sInstance;
    }

    public synchronized Context getContext() {
        return mContext;
    }

    public synchronized void init(Context context, IIdentifier identifier) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /** Keeps an event of a module; false when the tracker is not initialised or is disabled. */
    public synchronized boolean record(String moduleId, Object event) {
        if (mContext == null || !mEnabled) {
            return false;
        }
        ModuleManager.register(moduleId);
        if (mEvents.size() == 200) {
            mEvents.remove(0);
        }
        mEvents.add(event);
        Log.i("VCode", "event " + event);
        return true;
    }
}
