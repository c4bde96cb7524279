/*
 * Follows the hardware fold posture on foldable devices through DeviceStateManager and keeps a
 * boolean open flag that FoldStateManager reads and can overwrite. The singleton seeds the flag
 * from the screen-size bits of the first context it receives and registers a device-state callback
 * on the main executor. On each posture change it updates the flag, notifies its own
 * FoldedStateCallback list when the flag flips, refreshes rounded-corner radii and records whether
 * the posture is stand or buckle. When the device type is not "foldable", no device-state callback
 * is registered and callback registration is refused.
 */
package com.vivo.recents.fold;

import android.content.Context;
import android.hardware.devicestate.DeviceState;
import android.hardware.devicestate.DeviceStateManager;
import android.util.FtDeviceInfo;

import androidx.annotation.NonNull;

import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;

import java.util.ArrayList;

public class FoldedStateMonitor {

    private static volatile FoldedStateMonitor sInstance;
    private static String DEVICE_FOLDABLE = "foldable";
    private static String TAG = "Recent_FoldedStateMonitor";
    private ArrayList<FoldedStateCallback> mFoldedStateCallbackList = new ArrayList<>();
    private Context mContext;
    private DeviceStateManager mDeviceStateManager;
    private boolean isMonitorFoldOpen = false;
    private boolean isMonitorBuckleOrStand = false;

    private DeviceStateManager.DeviceStateCallback mFoldableDevicesStateCallback =
            new DeviceStateManager.DeviceStateCallback() {
                @Override
                public void onDeviceStateChanged(
                        @NonNull DeviceState state) {
                    LogUtils.i(TAG, "onDeviceStateChanged, state = " + state);
                    onStateChanged(state.getIdentifier());
                    // Runs for every reported state, whether or not the open flag flipped.
                    Utilities.updateRoundRadius(mContext);
                }

                public void onStateChanged(int state) {
                    // Unfold (1) and double (100) give false and every other identifier gives
                    // true, so the flag is stored negated: e.g. with the flag false, state 1 makes
                    // the values match, the flag becomes true and callbacks fire, while a repeated
                    // state 1 then finds them different and does nothing.
                    boolean isMonitorOpen = (state == FoldedStateCallback.STATE_UNFOLD
                            || state == FoldedStateCallback.STATE_DOUBLE) ? false : true;
                    LogUtils.i(TAG, "onStateChanged, state = " + state + " oldMonitorState:" + isMonitorFoldOpen
                            + " newMonitorSTate:" + isMonitorOpen);
                    // Equal values mean the flag must flip, so callbacks fire only on an
                    // open/closed transition, not on a posture change within one side such as
                    // stand to buckle.
                    if (isMonitorFoldOpen == isMonitorOpen) {
                        isMonitorFoldOpen = !isMonitorOpen;
                        for (FoldedStateCallback callback : mFoldedStateCallbackList) {
                            if (callback != null) {
                                callback.onFoldedStateChanged(state);
                            }
                        }
                    }
                    // Updated on every state, independent of whether the open flag flipped.
                    isMonitorBuckleOrStand = state == FoldedStateCallback.STATE_FOLD_CLOSE_STAND
                            || state == FoldedStateCallback.STATE_FOLD_CLOSE_BUCKLE;
                }
            };

    public boolean isFoldableOpenState() {
        return isFoldable() && isMonitorFoldOpen;
    }

    /**
     * Judges a raw state identifier without reading or changing the stored flag.
     */
    public static boolean isFoldableOpenState(int state) {
        if (!isFoldable()) {
            return false;
        }
        switch (state) {
            case FoldedStateCallback.STATE_UNFOLD:
            case FoldedStateCallback.STATE_DOUBLE:
                return true;
            default:
                return false;
        }
    }

    private FoldedStateMonitor(Context context) {
        if (context != null) {
            this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // 15 is Configuration.SCREENLAYOUT_SIZE_MASK and 3 is SCREENLAYOUT_SIZE_LARGE; only a
            // large screen starts the flag as open.
            int lMask = this.mContext.getResources().getConfiguration().screenLayout & 15;
            if (3 == lMask) {
                isMonitorFoldOpen = true;
            }
            mDeviceStateManager = new DeviceStateManager();
            if (isFoldable()) {
                try {
                    mDeviceStateManager.registerCallback(mContext.getMainExecutor(), mFoldableDevicesStateCallback);
                } catch (Exception e) {
                    LogUtils.e(TAG, "FoldedStateMonitor, e = ", e);
                }
            }
        } else {
            LogUtils.d(TAG, "context  is null");
        }
    }

    /**
     * Only the call that builds the instance uses its context; if that context is null, the
     * monitor keeps no context and no DeviceStateManager, and later calls cannot supply one.
     */
    public static FoldedStateMonitor getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FoldedStateMonitor.class) {
                if (sInstance == null) {
                    sInstance = new FoldedStateMonitor(context);
                }
            }
        }
        return sInstance;
    }

    public static boolean isFoldable() {
        return DEVICE_FOLDABLE.equals(FtDeviceInfo.getDeviceType());
    }

    public boolean isMonitorBuckleOrStand() {
        return isMonitorBuckleOrStand;
    }

    public boolean isMonitorFoldOpen() {
        return isMonitorFoldOpen;
    }

    public void registerFoldedStateCallback(FoldedStateCallback callBack) {
        if (!isFoldable()) {
            LogUtils.w(TAG, "registerFoldedStateCallback, not fold device");
        } else if (mFoldedStateCallbackList.contains(callBack)) {
            LogUtils.w(TAG, "FoldedStateCallback has register,maybe error occurs");
        } else {
            mFoldedStateCallbackList.add(callBack);
        }
    }

    /**
     * Overwrites the flag without notifying callbacks; the next device-state change is compared
     * against this value.
     */
    public void setMonitorCurrentState(boolean isOpen) {
        this.isMonitorFoldOpen = isOpen;
    }

    public void unRegisterDeviceStateCallback() {
        DeviceStateManager deviceStateManager = mDeviceStateManager;
        // Null only when the constructor got a null context, in which case nothing was registered.
        if (deviceStateManager != null) {
            deviceStateManager.unregisterCallback(mFoldableDevicesStateCallback);
        }
    }

    public void unRegisterFoldedStateCallback(FoldedStateCallback callBack) {
        if (!isFoldable()) {
            LogUtils.w(TAG, "unRegisterFoldedStateCallback, not fold device");
        } else if (mFoldedStateCallbackList.contains(callBack)) {
            mFoldedStateCallbackList.remove(callBack);
        } else {
            LogUtils.w(TAG, "FoldedStateCallback has unRegister,maybe error occurs");
        }
    }

    public interface FoldedStateCallback {
        public static final int STATE_DOUBLE = 100;
        public static final int STATE_FOLD = 0;
        public static final int STATE_FOLD_CLOSE_BUCKLE = 104;
        public static final int STATE_FOLD_CLOSE_STAND = 105;
        public static final int STATE_FOLD_CLOSE_VERTICAL = 106;
        public static final int STATE_FOLD_CLOSE_WORKING = 103;
        public static final int STATE_FOLD_UNKNOWN = -1;
        public static final int STATE_REAR_SELFIE = 101;
        public static final int STATE_STAY_REAR_SELFIE = 102;
        public static final int STATE_UNFOLD = 1;

        void onFoldedStateChanged(int i);
    }
}
