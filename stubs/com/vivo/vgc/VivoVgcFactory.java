package com.vivo.vgc;

import com.vivo.vgc.dpm.VivoDevicePolicyManager;

/**
 * Stand-in for the phone maker's customisation (enterprise build) factory: hands out its device
 * policy manager.
 */
public class VivoVgcFactory {
    private static VivoDevicePolicyManager sDpm;

    public static synchronized VivoDevicePolicyManager getDevicePolicyManager() {
        if (sDpm == null) {
            sDpm = new VivoDevicePolicyManager();
        }
        return sDpm;
    }
}
