package com.vivo.framework.themeicon;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import vivo.app.themeicon.SystemFilletListener;

/**
 * Stand-in for the phone maker's theme-icon manager: the system fillet (corner rounding) level
 * and style are the system settings "system_fillet_level" (0..3, default 1) and
 * "system_fillet_style" (default 0); registered listeners hear of each change of either.
 */
public class ThemeIconManager {
    private static final String LEVEL = "system_fillet_level";
    private static final String STYLE = "system_fillet_style";
    private static ThemeIconManager sInstance;
    private final Map<SystemFilletListener, ContentObserver> mObservers = new HashMap<>();

    public static synchronized ThemeIconManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThemeIconManager();
        }
        return sInstance;
    }

    private static ContentResolver resolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }

    public int getSystemFilletLevel() {
        return Settings.System.getInt(resolver(), LEVEL, 1);
    }

    public synchronized void registerSystemFilletChangeListener(SystemFilletListener listener) {
        unregisterSystemFilletChangeListener(listener);
        ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onSystemFilletChanged(getSystemFilletLevel(), Settings.System.getInt(resolver(), STYLE, 0));
            }
        };
        mObservers.put(listener, observer);
        resolver().registerContentObserver(Settings.System.getUriFor(LEVEL), false, observer);
        resolver().registerContentObserver(Settings.System.getUriFor(STYLE), false, observer);
    }

    public synchronized void unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        ContentObserver observer = mObservers.remove(listener);
        if (observer != null) {
            resolver().unregisterContentObserver(observer);
        }
    }
}
