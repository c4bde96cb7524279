package vivo.app.themeicon;

/**
 * Stand-in for the phone maker's listener of the system fillet (corner rounding) level.
 */
public interface SystemFilletListener {
    void onSystemFilletChanged(int level, int style);
}
