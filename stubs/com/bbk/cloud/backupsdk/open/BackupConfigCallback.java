package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;

import java.util.List;

/**
 * Stand-in for the cloud backup SDK's callback for the modules an app offers to back up.
 */
public interface BackupConfigCallback {
    void onConfigFinish(List<SubModuleBackupConfig> configs);
}
