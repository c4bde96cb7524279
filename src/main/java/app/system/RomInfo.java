package app.system;

import com.torviria.core.utils.RomVersionUtils;

/** The ROM the app runs on; the sps cleaner is served from ROM 13 on. */
public class RomInfo {
    private static final RomInfo INSTANCE = new RomInfo();

    public static RomInfo getInstance() {
        return INSTANCE;
    }

    public boolean isSupportedRom() {
        return RomVersionUtils.getRomVersion() >= 13.0f;
    }
}
