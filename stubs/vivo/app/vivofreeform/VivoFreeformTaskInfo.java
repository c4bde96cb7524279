package vivo.app.vivofreeform;

/**
 * Stand-in for the phone maker's freeform (small window) task description; the recents code only
 * receives it and never reads it.
 */
public class VivoFreeformTaskInfo {
}
