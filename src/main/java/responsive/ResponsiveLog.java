/*
 * Static logging helpers that forward to the platform log under tags prefixed with
 * "ResponsiveDebug", with all output gated by one shared enabled flag. infoWithCaller prefixes the
 * message with the class and method names taken from the frame at index 3 of the current thread's
 * stack.
 */
package responsive;

import vivo.util.VLog;

public abstract class ResponsiveLog {
    /**
     * Static and shared by every caller; setting it to false silences all four methods.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String text) {
        if (enabled) {
            VLog.d("ResponsiveDebug/" + tag, text);
        }
    }

    public static void error(String tag, String text) {
        if (enabled) {
            VLog.e("ResponsiveDebug/" + tag, text);
        }
    }

    public static void errorWithException(String tag, String text, Exception e) {
        if (enabled) {
            VLog.e("ResponsiveDebug/" + tag, text, e);
        }
    }

    public static void infoWithCaller(String text) {
        if (enabled) {
            final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // Frame 3 is chosen by position, so calling this method through another wrapper shifts
            // which frame gets named.
            final String caller = stackTraceElements[3].getClassName() + "#"
                    + stackTraceElements[3].getMethodName() + "--> ";

            VLog.i("ResponsiveDebug", caller + text);
        }
    }

    public static void info(String tag, String text) {
        if (enabled) {
            VLog.i("ResponsiveDebug/" + tag, text);
        }
    }
}
