package com.android.systemui.plugins;

/**
 * Stand-in for SystemUI's plug-in base interface (host side, not in the SDK): the type a host
 * loads plug-ins as. RecentsPlugin declares its own create/destroy, so nothing more is needed.
 */
public interface Plugin {
}
