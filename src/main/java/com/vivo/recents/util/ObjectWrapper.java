/*
 * Wraps any object in a Binder so it can be passed where an IBinder is expected and read back with
 * get.
 */
package com.vivo.recents.util;

import android.os.Binder;
import android.os.IBinder;

public class ObjectWrapper<T> extends Binder {
    private final T mObject;

    public ObjectWrapper(T t) {
        this.mObject = t;
    }

    public T get() {
        return this.mObject;
    }

    public static IBinder wrap(Object object) {
        return new ObjectWrapper(object);
    }
}
