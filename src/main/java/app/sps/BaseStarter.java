/*
 * Abstract startup step for SuperSdk; started is volatile so isStarted sees a flag set by another
 * thread.
 */
package app.sps;

import android.app.Application;

public abstract class BaseStarter {

    public volatile boolean started;

    public abstract boolean isSkipped();

    public abstract int start(boolean isMainProcess, Application context);

    public boolean isStarted() {
        return started;
    }

}
