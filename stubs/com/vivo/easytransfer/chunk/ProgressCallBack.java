package com.vivo.easytransfer.chunk;

/**
 * Stand-in for the device-to-device transfer SDK's progress callback of a backup or restore step.
 */
public interface ProgressCallBack {
    void onStart(int code);

    void onFinish(int code);
}
