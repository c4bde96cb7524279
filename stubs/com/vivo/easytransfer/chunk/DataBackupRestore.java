package com.vivo.easytransfer.chunk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the device-to-device transfer SDK's data chunk base: the transfer app asks the old
 * device's chunk for its data (onInit, onBackup, onRead until -1, onReadFinish) and hands it to the
 * new device's chunk (onInit, onRestore, onWrite, onWriteFinish), exchanging device info through
 * getInfo/setInfo, and closes both.
 */
public abstract class DataBackupRestore {
    private static final String TAG = "DataBackupRestore";

    public abstract String getInfo(int type);

    public abstract boolean setInfo(int type, String info);

    public abstract boolean onInit(Context context, int mode);

    public abstract boolean onBackup(ProgressCallBack callback);

    public abstract boolean onRestore(ProgressCallBack callback);

    /** Fills buffer with the next bytes; returns their count, or -1 at the end. */
    public abstract int onRead(byte[] buffer);

    public abstract void onWrite(byte[] buffer, int off, int len);

    public void onReadFinish(int code) {
        Log.i(TAG, getClass().getSimpleName() + " read finished: " + code);
    }

    public void onWriteFinish(int code) {
        Log.i(TAG, getClass().getSimpleName() + " write finished: " + code);
    }

    public void onClose() {
        Log.i(TAG, getClass().getSimpleName() + " closed");
    }
}
