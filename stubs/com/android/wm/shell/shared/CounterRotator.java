package com.android.wm.shell.shared;

/**
 * Stand-in for WM Shell's counter-rotator under the package it moved to on API 35 (host side); it
 * works as the wm.shell.util one.
 */
public class CounterRotator extends com.android.wm.shell.util.CounterRotator {
}
