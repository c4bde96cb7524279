package app.report;

import com.vivo.vcodecommon.logcat.LogUtil;

/** Reports the errors met per module (e.g. 3: empty module reply) to the log. */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void reportError(String moduleId, int errorCode) {
        LogUtil.e("ErrorReporter", "module " + moduleId + " error " + errorCode);
    }
}
