package com.vivo.recents.shared.util;

import android.content.Context;

/**
 * Holds one lazily made instance for the whole process. It is made from the application context, so
 * the plug-in's own context and the host's application give the same instance.
 */
public class MainThreadInitializedObject<T> {
    private final ObjectProvider<T> mProvider;
    private T mValue;

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    public synchronized T get(Context context) {
        if (mValue == null) {
            Context app = context.getApplicationContext();
            mValue = mProvider.get(app != null ? app : context);
        }
        return mValue;
    }

    public interface ObjectProvider<T> {
        T get(Context context);
    }
}
