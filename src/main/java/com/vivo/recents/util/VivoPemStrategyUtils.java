/*
 * Binds to a system service located by intent action and package, then sends it one-way binder
 * transactions carrying a slide status. connectPem starts the bind; when bindService fails, it
 * reschedules itself through the handler every ten seconds, up to ten more times. The service
 * connection stores the binder that setUpSlideStatus needs, so status updates are dropped until
 * the service has connected. destroy cancels any pending retry and unbinds.
 */
package com.vivo.recents.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public class VivoPemStrategyUtils {
    private static final String TAG = "VivoPemStrategyUtils";

    private static final int MSG_CONNECT_PEM = 1;
    private static final int DATA_PARAM_1 = 0x29;
    private static final int DATA_PARAM_2 = 0;

    private static final int RETRY_MAX_COUNT = 10;

    private static final int TRANSACTION_NOTE_UPSLIDE = 1;


    private static volatile VivoPemStrategyUtils sDefault;

    /**
     * A single connection object, so destroy unbinds the same connection that bindService used.
     */
    private final PemServiceConnection mPemServiceConnection = new PemServiceConnection();

    private boolean mConnectedPem = false;
    /**
     * Never reset, so the singleton retries at most 10 times over its whole life, even across
     * disconnects.
     */
    private int mCurrentRetryCount = 0;
    private IBinder mRemote;
    private Context mContext;
    /**
     * Created with the constructing thread's looper, so retries run on that thread, and that
     * thread must have a looper.
     */
    private final Handler mHandler;

    private VivoPemStrategyUtils(Context context) {
        mHandler = new Handler((Message msg) -> {
            if (msg.what == MSG_CONNECT_PEM) {
                connectPem();
            }
            return true;
        });
        mContext = context;
    }

    /**
     * Prefers the application context, so the singleton does not hold on to an activity. Later
     * calls ignore their context argument.
     */
    public static VivoPemStrategyUtils get(Context context) {
        if (sDefault == null) {
            synchronized (VivoPemStrategyUtils.class) {
                if (sDefault == null) {
                    sDefault = new VivoPemStrategyUtils(
                            context.getApplicationContext() != null ? context.getApplicationContext()
                                    : context);
                }
            }
        }
        return sDefault;
    }

    public void connectPem() {
        Intent intent = new Intent("com.vivo.pem.PemService");
        intent.setPackage("com.vivo.pem");
        try {
            mConnectedPem = mContext.bindService(intent, mPemServiceConnection,
                    Context.BIND_AUTO_CREATE);
            LogUtils.d(TAG, "connect pem, result = " + mConnectedPem);
        } catch (Exception e) {
            LogUtils.w(TAG, "bindService Exception = " + e);
            mConnectedPem = false;
        }

        // A successful bindService only starts the bind; the binder arrives later in
        // onServiceConnected. Example: if every bind fails, there is one first attempt plus ten
        // retries spaced 10,000 ms apart, and then it gives up.
        if (!mConnectedPem && mCurrentRetryCount < RETRY_MAX_COUNT) {
            mCurrentRetryCount++;
            mHandler.sendEmptyMessageDelayed(MSG_CONNECT_PEM, 10000);
        }
    }

    /**
     * Unbinding a connection that was never bound throws IllegalArgumentException, which the catch
     * logs.
     */
    public void destroy() {
        mHandler.removeMessages(MSG_CONNECT_PEM);
        try {
            mContext.unbindService(mPemServiceConnection);
        } catch (Exception e) {
            LogUtils.w(TAG, "bindService Exception = " + e);
        }
    }

    public void setUpSlideStatus(int slideStatus) {
        // mRemote is null before the service connects and after it disconnects, and in both cases
        // the status is dropped without sending.
        if (mRemote == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            // The layout is the interface token followed by three ints, with slideStatus in the
            // middle. The receiving service reads them in this order, so the order must not
            // change.
            data.writeInterfaceToken("com.vivo.pem.IPemr");
            data.writeInt(DATA_PARAM_1);
            data.writeInt(slideStatus);
            data.writeInt(DATA_PARAM_2);
            // FLAG_ONEWAY returns without waiting for the service, which is why no reply parcel is
            // passed.
            mRemote.transact(TRANSACTION_NOTE_UPSLIDE, data, null, IBinder.FLAG_ONEWAY);
            LogUtils.d(TAG, "setUpSlideStatus success = " + slideStatus);
        } catch (RemoteException e) {
            LogUtils.w(TAG, "setUpSlideStatus Exception = " + e);
            e.printStackTrace();
        } finally {
            data.recycle();
        }
    }

    public class PemServiceConnection implements ServiceConnection {

        private PemServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Until this runs, setUpSlideStatus has no binder and sends nothing.
            mRemote = service;
            LogUtils.d(TAG, "onServiceConnected!");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing mRemote makes setUpSlideStatus return early. No retry is scheduled here;
            // the bind made with BIND_AUTO_CREATE stays in place, so Android calls
            // onServiceConnected again if the service comes back.
            LogUtils.d(TAG, "onServiceDisconnected!");
            mConnectedPem = false;
            mRemote = null;
        }
    }
}
