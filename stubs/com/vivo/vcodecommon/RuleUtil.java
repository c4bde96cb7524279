package com.vivo.vcodecommon;

/**
 * Stand-in for the usage tracker SDK's naming rules: the log tag of a class.
 */
public class RuleUtil {
    public static String genTag(Class<?> cls) {
        return "VCode/" + cls.getSimpleName();
    }
}
