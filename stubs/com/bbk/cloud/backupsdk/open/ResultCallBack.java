package com.bbk.cloud.backupsdk.open;

/**
 * Stand-in for the cloud backup SDK's step result callback; code 1 means the step succeeded.
 */
public interface ResultCallBack {
    void onFinish(int code);
}
