package alertdialog;

import android.content.Context;

import com.torviria.core.utils.RomVersionUtils;

/** What the dialogs take from the OS, by its ROM version. */
public class OsVersionHelper {
    /** ROM 15 and later: the new list rows and click backgrounds. */
    public static boolean isNewOs() {
        return RomVersionUtils.getRomVersion() >= 15.0f;
    }

    /** ROM 13 and later bring the dialog themes this library uses. */
    public static boolean supportsBuiltInTheme() {
        return RomVersionUtils.getRomVersion() >= 13.0f;
    }

    /** Style of the radio buttons: 1 (accent coloured) on the new OS, else 0. */
    public static int getStyle() {
        return isNewOs() ? 1 : 0;
    }

    /** Before ROM 13 the system's own dialog button colour is used where it has one. */
    public static boolean useVendorButtonColor(Context context) {
        return RomVersionUtils.getMergedRomVersion(context) < 13.0f;
    }
}
