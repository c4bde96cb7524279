package com.torviria.resmap.bridge;

import android.content.res.Resources;

/**
 * The resources an attribute parser resolves ids against: the same assets, metrics and
 * configuration as the resources it is made from.
 */
public class ResourcesBridge extends Resources {
    @SuppressWarnings("deprecation")
    public ResourcesBridge(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }
}
