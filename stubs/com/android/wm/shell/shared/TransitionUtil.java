package com.android.wm.shell.shared;

/**
 * Stand-in for WM Shell's transition helpers under the package they moved to on API 35 (host
 * side); they work as the wm.shell.util ones (static members and LeafTaskFilter are inherited).
 */
public class TransitionUtil extends com.android.wm.shell.util.TransitionUtil {
}
