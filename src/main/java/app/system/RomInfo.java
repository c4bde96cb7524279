package app.system;

/** The ROM's version ("ro.vivo.os.version"); the sps cleaner is served from ROM 13 on. */
public class RomInfo {
    private static final RomInfo INSTANCE = new RomInfo();

    public static RomInfo getInstance() {
        return INSTANCE;
    }

    public float getRomVersion() {
        try {
            return Float.parseFloat(SystemPropertiesWrapper.getInstance().get("ro.vivo.os.version", "0"));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public boolean isSupportedRom() {
        return getRomVersion() >= 13.0f;
    }
}
