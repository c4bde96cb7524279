/*
 * One eagerly made shared instance passes each read to SystemPropertyUtils.get, so def comes back
 * for unset or unreadable keys.
 */
package app.system;

import com.torviria.core.utils.SystemPropertyUtils;

/** System properties for the sps client. */
public class SystemPropertiesWrapper {
    private static final SystemPropertiesWrapper INSTANCE = new SystemPropertiesWrapper();

    public static SystemPropertiesWrapper getInstance() {
        return INSTANCE;
    }

    public String get(String key, String def) {
        return SystemPropertyUtils.get(key, def);
    }
}
