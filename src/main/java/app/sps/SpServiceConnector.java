/*
 * Process-wide holder for the SpServer behind the service registered as sps_rms. getService
 * returns the cached instance or calls fetchService, which looks up the binder, wraps it with
 * SpServerStub.asInterface and links a death recipient. When the remote dies, binderDied clears
 * the cache and link flag so the next getService fetches and links again.
 */
package app.sps;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import app.client.SpRemoteService;
import app.log.SpsLog;
import app.system.ServiceManagerWrapper;

public class SpServiceConnector {
    public boolean serviceQueried = false;
    public boolean deathLinked = false;
    public final SpDeathRecipient deathRecipient = new SpDeathRecipient();
    public volatile SpServer service;

    public static SpServiceConnector getInstance() {
        return SingletonHolder.getInstance();
    }

    public final SpServer fetchService() {
        IBinder binder;
        // Only the first fetch waits. It makes up to 21 lookups (retry 0 through 20) and sleeps
        // 200 ms after each failed one but the last, so the caller can block about 4 seconds.
        // serviceQueried is set even after the final failure, so later fetches make one lookup.
        if (!this.serviceQueried) {
            int retry = 0;
            while (true) {
                binder = ServiceManagerWrapper.getInstance().getService("sps_rms");
                if (binder != null) {
                    if (retry > 0) {
                        SpsLog.debug("check sps_rms successed, has retried count=" + retry);
                    }
                    this.serviceQueried = true;
                    break;
                } else {
                    SpsLog.debug("check sps_rms failed, retried count=" + retry);
                    retry++;
                    if (retry > 20) {
                        this.serviceQueried = true;
                        SpsLog.debug("check sps_rms finally failed, retried count=" + retry);
                        break;
                    }
                    SystemClock.sleep(200);
                }
            }
        } else {
            binder = ServiceManagerWrapper.getInstance().getService("sps_rms");
        }
        if (binder != null) {
            this.service = SpServerStub.asInterface(binder);
            linkDeathRecipient(binder);
        }
        return this.service;
    }

    public final void linkDeathRecipient(IBinder binder) {
        synchronized (this) {
            // deathLinked keeps the recipient from being linked twice. linkToDeath throws
            // RemoteException if the binder is already dead; then the flag and cached service are
            // reset so a later call can retry.
            if (!this.deathLinked) {
                this.deathLinked = true;
                try {
                    binder.linkToDeath(this.deathRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    this.deathLinked = false;
                    this.service = null;
                }
            }
        }
    }

    public SpRemoteService getService() {
        SpServer sps;
        // A set service is returned as is; otherwise fetchService runs and its result is returned,
        // falling back to the field, possibly null, when the fetch found nothing.
        return (this.service != null || (sps = fetchService()) == null) ? this.service : sps;
    }

    public static abstract class SingletonHolder {
        public static final SpServiceConnector instance = new SpServiceConnector();

        public static SpServiceConnector getInstance() {
            return instance;
        }
    }

    public class SpDeathRecipient implements IBinder.DeathRecipient {
        public SpDeathRecipient() {
        }

        @Override
        public void binderDied() {
            SpsLog.debug("SpService has died");
            synchronized (SpServiceConnector.this) {
                SpServiceConnector.this.deathLinked = false;
                SpServiceConnector.this.service = null;
            }
        }
    }
}
