/*
 * Records objects in a static map through weak references when a system property enables it, so
 * dump can show which watched objects are still reachable. watch stores each object under a new
 * random UUID key, with its simple class name and a Throwable that captures the caller's stack.
 * dump requests garbage collection, prints the entries whose referent survives and removes the
 * cleared ones. Both methods synchronize on the class, which guards the shared map.
 */
package com.vivo.recents.util;

import android.os.SystemProperties;

import java.io.PrintWriter;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class ObjectWatcher {
    /**
     * Read once when the class loads, so a change to the property takes effect only in a new
     * process.
     */
    private static final boolean DEBUG_ENABLED =
        SystemProperties.getBoolean("persist.recents.objectwatcher", false);
    private static HashMap<String, ObjectRef> sObjectMap = new HashMap();

    public static class ObjectRef {
        String description;
        Throwable here;
        String key;
        WeakReference objRef;
        ReferenceQueue queue;

        private ObjectRef() {
        }

        @Override
        public String toString() {
            return "ObjectRef{description='" + this.description + '\'' + '}';
        }
    }

    private ObjectWatcher() {
    }

    public static synchronized void dump(String prefix, PrintWriter writer) {
        writer.println("ObjectWatcher:");
        if (DEBUG_ENABLED) {
            // System.gc is only a request, so an object that is no longer strongly reachable may
            // still be listed on one dump and dropped on a later one.
            System.gc();
            Iterator<Map.Entry<String, ObjectRef>> iterator = sObjectMap.entrySet().iterator();
            while (iterator.hasNext()) {
                ObjectRef value = iterator.next().getValue();
                if (value.objRef.get() != null) {
                    writer.println(" obj: " + value);
                } else {
                    // Removing through the iterator keeps the loop valid while the map shrinks.
                    iterator.remove();
                }
            }
            return;
        }
        writer.println(" disabled, use: 'adb shell setprop persist.recents.objectwatcher true' to enable");
    }

    public static synchronized void watch(Object obj) {
        if (DEBUG_ENABLED) {
            ObjectRef objectRef = new ObjectRef();
            objectRef.objRef = new WeakReference(obj);
            objectRef.key = UUID.randomUUID().toString();
            objectRef.description = obj.getClass().getSimpleName();
            objectRef.here = new Throwable();
            sObjectMap.put(objectRef.key, objectRef);
        }
    }
}
