/*
 * Holds the launcher's package name, its Launcher activity component built from that name, and an
 * immutable set that contains only that package.
 */
package com.vivo.recents.util;

import android.content.ComponentName;

import java.util.Set;

public class LauncherSpecialConstants {
    public static final String LAUNCHER_PACKAGE = "com.bbk.launcher2";
    public static final ComponentName LAUNCHER_COMP =
            new ComponentName(LAUNCHER_PACKAGE, LAUNCHER_PACKAGE + ".Launcher");
    /** Packages whose widgets are built into the launcher. */
    public static final Set<String> VIVO_WIDGET_BUILD_IN = Set.of(LAUNCHER_PACKAGE);
}
