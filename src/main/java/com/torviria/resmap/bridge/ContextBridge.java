package com.torviria.resmap.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.torviria.core.utils.RomVersionUtils;

/**
 * The context that components read their resources and styled attributes through; it carries
 * the ROM version the app's resources are mapped for (RomVersionUtils.getMergedRomVersion).
 */
public class ContextBridge extends ContextWrapper {
    public final float romVersion;

    public ContextBridge(Context base) {
        super(base);
        romVersion = RomVersionUtils.getMergedRomVersion(base);
    }
}
