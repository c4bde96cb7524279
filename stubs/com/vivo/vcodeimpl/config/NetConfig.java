package com.vivo.vcodeimpl.config;

import android.os.SystemProperties;

/**
 * Stand-in for the usage tracker SDK's network settings: the connect timeout in milliseconds is
 * the system property "vcode.connect_timeout", 10000 by default.
 */
public class NetConfig {
    public static int getConnectTimeout() {
        return SystemProperties.getInt("vcode.connect_timeout", 10000);
    }
}
