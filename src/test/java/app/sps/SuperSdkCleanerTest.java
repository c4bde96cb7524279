/*
 * Checks that a cleaner client's removeTask call reaches the service registered as "sps_rms" as
 * one binder transaction. The transaction carries the caller record, then the user, package and
 * task in that order. The shadowed ServiceManager hands out a test subclass of SpRmsService. Its
 * onTransact reads the parcel, records one line per call, rewinds the parcel and passes it on to
 * the real handling.
 */
package app.sps;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.sp.sdk.SpCallerRecord;
import com.vivo.common.SpRmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = SuperSdkCleanerTest.ShadowSpsServiceManager.class)
public class SuperSdkCleanerTest {
    /** Serves the "sps_rms" stand-in as the system would; other services as Robolectric does. */
    @Implements(className = "android.os.ServiceManager", isInAndroidSdk = false)
    public static class ShadowSpsServiceManager extends ShadowServiceManager {
        /**
         * Static because the shadowed getService is static; the test sets it before SuperSdk is
         * initialised.
         */
        static IBinder sps;

        @Implementation
        protected static IBinder getService(String name) {
            return "sps_rms".equals(name) ? sps : ShadowServiceManager.getService(name);
        }
    }

    @Test
    public void removeTaskReachesTheServiceWithTaskPackageAndUser() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> calls = new ArrayList<>();
        ShadowSpsServiceManager.sps = new SpRmsService(app) {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                int start = data.dataPosition();
                // enforceInterface reads past the interface token, so the reads below start at the
                // caller record.
                data.enforceInterface(DESCRIPTOR);
                SpCallerRecord caller = data.readTypedObject(SpCallerRecord.CREATOR);
                calls.add(code + " " + caller.uid + " " + caller.packageName + " user=" + data.readInt()
                        + " pkg=" + data.readString() + " task=" + data.readInt());
                // Rewinding to the saved start lets the real onTransact read the same parcel from
                // its beginning; without it that read would start after the task.
                data.setDataPosition(start);
                return super.onTransact(code, data, reply, flags);
            }
        };

        assertEquals(0, SuperSdk.getInstance().init(app));
        // as KillAppManager removes one task of an app
        SuperSdk.getInstance().getCleanerClient().removeTask(10, "com.example.mail", 42);

        // Exactly one call is expected, with the expected code. The caller record names this test
        // process's own uid and the application's package, and the user, package and task are the
        // values passed to removeTask.
        assertEquals(List.of("6003 " + Process.myUid() + " " + app.getPackageName()
                + " user=10 pkg=com.example.mail task=42"), calls);
    }
}
