package com.vivo.vcode.tests;

import android.os.SystemProperties;

/**
 * Stand-in for the usage tracker SDK's test switches: sensitive values are logged only when the
 * system property "vcode.log_sensitive" is true.
 */
public class TestUtil {
    public static boolean isLogSensitiveTestMode() {
        return SystemProperties.getBoolean("vcode.log_sensitive", false);
    }
}
