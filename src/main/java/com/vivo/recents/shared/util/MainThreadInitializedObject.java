package com.vivo.recents.shared.util;

import android.content.Context;

import java.util.WeakHashMap;

/**
 * Holds one lazily made instance per application. It is keyed and made with the application context, so
 * the plug-in's own context and the host's application give the same instance.
 */
public class MainThreadInitializedObject<T> {
    private final ObjectProvider<T> mProvider;
    private final WeakHashMap<Context, T> mValues = new WeakHashMap<>();

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    public synchronized T get(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        T value = mValues.get(app);
        if (value == null) {
            value = mProvider.get(app);
            mValues.put(app, value);
        }
        return value;
    }

    public interface ObjectProvider<T> {
        T get(Context context);
    }
}
