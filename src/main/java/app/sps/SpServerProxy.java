/*
 * Client side of the binder calls to the remote service, and every method follows one pattern. It
 * obtains request and reply parcels and writes the interface token, the caller record as a typed
 * object and the arguments in a fixed order. It transacts with the method's code, lets
 * readException rethrow any exception the server reported, then reads the result. A
 * RemoteException is logged and the default is returned; exceptions rethrown by readException are
 * not caught and propagate after the parcels are recycled in finally.
 */
package app.sps;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.sp.sdk.SpCallerRecord;

import java.util.List;

import app.log.SpsLog;
import app.util.ParcelUtils;

public class SpServerProxy implements SpServer {

    public final IBinder remote;

    public SpServerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public int[] removeTaskForApp(SpCallerRecord record, int userId, String packageName) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Default returned when the transaction fails; createIntArray can still yield null if the
        // server wrote a null array.
        int[] result = new int[0];
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(record, 0);
            data.writeInt(userId);
            ParcelUtils.writeString(data, packageName);
            // The write order and the code 6004 form the contract with the receiving side, which
            // must read the same fields in the same order.
            remote.transact(6004, data, reply, 0);
            reply.readException();
            result = reply.createIntArray();
        } catch (RemoteException tr) {
            SpsLog.debug("removeTaskForApp failed: " + tr);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean removeTasks(SpCallerRecord record, int[] tasks) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(record, 0);
            data.writeIntArray(tasks);
            remote.transact(6005, data, reply, 0);
            reply.readException();
            // The server's boolean arrives as an int; any nonzero value means true.
            result = reply.readInt() != 0;
        } catch (RemoteException tr) {
            SpsLog.debug("removeTasks failed: " + tr);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public int[] removeTaskForApps(SpCallerRecord record, List infos) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int[] result = new int[0];
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(record, 0);
            // writeTypedList writes the element count and then each Parcelable; a null list is
            // written as a negative count.
            data.writeTypedList(infos);
            remote.transact(6006, data, reply, 0);
            reply.readException();
            result = reply.createIntArray();
        } catch (RemoteException tr) {
            SpsLog.debug("removeTaskForApps failed: " + tr);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    @Override
    public boolean removeTask(SpCallerRecord record, int userId, String packageName, int taskId) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result = false;
        try {
            data.writeInterfaceToken("com.vivo.common.SpServer");
            data.writeTypedObject(record, 0);
            data.writeInt(userId);
            ParcelUtils.writeString(data, packageName);
            data.writeInt(taskId);
            remote.transact(6003, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } catch (RemoteException tr) {
            SpsLog.debug("removeTask failed: " + tr);
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
