package android.os;

/**
 * Stand-in for the phone maker's build-info API. The ROM version is the system property
 * "ft.rom_version", else the Android release number; the first OS version (the one the device
 * shipped with) is "ft.first_os_version", else the current ROM version.
 */
public class FtBuild {
    public static float getRomVersion() {
        try {
            return Float.parseFloat(SystemProperties.get("ft.rom_version", Build.VERSION.RELEASE));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String getFirstOsVersion() {
        return SystemProperties.get("ft.first_os_version", Float.toString(getRomVersion()));
    }
}
