/*
 * Lazily creates a single SpCleanerInner by reflection under the class lock and returns it. If
 * instantiation fails, the stack trace is printed, null is returned and the next call tries again.
 */
package app.sps;

import app.client.SpCleanerInner;

public abstract class SpClientFactory {
    public static SpCleanerApi instance;

    public static SpCleanerApi getInstance() {
        synchronized (SpClientFactory.class) {
            if (instance == null) {
                try {
                    instance = (SpCleanerApi) SpCleanerInner.class.newInstance();
                } catch (IllegalAccessException | InstantiationException e) {
                    e.printStackTrace();
                }
            }
            return instance;
        }
    }
}
