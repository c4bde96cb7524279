package app.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ContextWrapper;

public class ProcessUtils {
    public static String getProcessName() {
        return Application.getProcessName();
    }

    /** The process's Application, or null before it exists. */
    public static ContextWrapper getContextWrapper() {
        return ActivityThread.currentApplication();
    }
}
