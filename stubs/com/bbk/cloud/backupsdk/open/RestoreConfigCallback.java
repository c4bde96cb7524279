package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;

/**
 * Stand-in for the cloud backup SDK's callback for the module config of a restore (null: the app
 * does not restore that module).
 */
public interface RestoreConfigCallback {
    void onConfigFinish(SubModuleRestoreConfig config);
}
