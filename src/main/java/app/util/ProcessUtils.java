package app.util;

import android.app.Application;
import android.content.ContextWrapper;

import app.log.SpsLog;

public class ProcessUtils {
    public static String getProcessName() {
        return Application.getProcessName();
    }

    /** The process's Application (from ActivityThread), or null before it exists. */
    public static ContextWrapper getContextWrapper() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            SpsLog.warn("currentApplication failed: " + e);
            return null;
        }
    }
}
