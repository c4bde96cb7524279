/*
 * Wraps a host context so a plugin's classes and system services are used for inflation and
 * lookups. The constructor swaps the plugin's class loader into the host Resources by reflection,
 * so views named in layouts resolve through the plugin. getSystemService hands back one cached
 * inflater bound to this wrapper and passes every other service request to the plugin context.
 */
package com.vivo.recents.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

public class RecentsPluginContextWrapper extends ContextWrapper {

    private static final String TAG = "KeyguardPluginContextWrapper";

    private final ClassLoader mClassLoader;
    private final Context mPluginContext;
    private LayoutInflater mInflater;

    public RecentsPluginContextWrapper(Context base, Context pluginContext) {
        super(base);
        mClassLoader = pluginContext.getClassLoader();
        mPluginContext = pluginContext;
        // getResources() comes from the base context, so it is the host's Resources object that is
        // patched; this must run after mClassLoader is assigned.
        Resources res = getResources();
        setFieldValue(Resources.class, res, "mClassLoader", mClassLoader);
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (mInflater == null) {
                // Cloned once, on the first request, so inflated views get this wrapper as their
                // context and pick up its class loader.
                mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return mInflater;
        }
        return mPluginContext.getSystemService(name);
    }

    /**
     * Writes a possibly private declared field of cls by reflection. A missing field, an access
     * failure or a null object is only logged, so callers get no sign that the write did not
     * happen.
     */
    @SuppressWarnings("unchecked")
    static public void setFieldValue(@SuppressWarnings("rawtypes") Class cls, Object object,
            String fieldName, Object newValue) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, newValue);
            field.setAccessible(false);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.w(TAG, "exception is " + e.toString());
        } catch (NullPointerException e) {
            Log.w(TAG, e.toString());
        }
    }
}
