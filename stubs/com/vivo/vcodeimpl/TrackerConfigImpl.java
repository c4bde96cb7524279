package com.vivo.vcodeimpl;

import android.content.Context;
import android.util.Log;

import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.identifier.IIdentifier;

/**
 * Stand-in for the usage tracker SDK's state: its context and its enable switch; a recorded event
 * is logged, nothing is sent.
 */
public class TrackerConfigImpl {
    private static final TrackerConfigImpl sInstance = new TrackerConfigImpl();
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

    /** Logs an event of a module; false when the tracker is not initialised or is disabled. */
    public synchronized boolean record(String moduleId, Object event) {
        if (mContext == null || !mEnabled) {
            return false;
        }
        ModuleManager.register(moduleId);
        Log.i("VCode", "event " + event);
        return true;
    }
}
