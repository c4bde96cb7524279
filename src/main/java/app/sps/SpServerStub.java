/*
 * Chooses how an SpServer binder is reached. Null yields null, and a binder whose local interface
 * for the token is an SpServer is used directly with no parceling. Any other binder is wrapped in
 * SpServerProxy so each call becomes a transaction.
 */
package app.sps;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import app.log.SpsLog;

public abstract class SpServerStub extends Binder implements SpServer {

    public static SpServer asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        } else {
            IInterface iin = obj.queryLocalInterface("com.vivo.common.SpServer");
            if (iin != null && iin instanceof SpServer) {
                SpsLog.info("local same package");
                return (SpServer) iin;
            } else {
                SpsLog.info("remote diff package");
                return new SpServerProxy(obj);
            }
        }
    }
}
