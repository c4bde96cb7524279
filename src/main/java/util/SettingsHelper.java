package util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the pointer effect settings, which live in the system settings table.
 */
public class SettingsHelper {

    public static int getInt(Context context, String name, int def) {
        return Settings.System.getInt(context.getContentResolver(), name, def);
    }
}
