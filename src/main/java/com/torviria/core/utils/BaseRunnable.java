/*
 * Empty abstract Runnable base, adding no members.
 */
package com.torviria.core.utils;

public abstract class BaseRunnable implements Runnable {
}
