/*
 * Builds an IntentFilter that matches the given actions on "package:" data whose scheme-specific
 * part is exactly pkg, since 0 selects a literal match.
 */
package com.vivo.recents.util;

import android.content.IntentFilter;

public class PackageManagerHelper {
    public static IntentFilter getPackageFilter(String pkg, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String addAction : actions) {
            filter.addAction(addAction);
        }
        filter.addDataScheme("package");
        filter.addDataSchemeSpecificPart(pkg, 0);
        return filter;
    }
}
