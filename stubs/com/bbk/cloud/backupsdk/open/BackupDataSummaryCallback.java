package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

/**
 * Stand-in for the cloud backup SDK's callback for the summary of a module's backup data.
 */
public interface BackupDataSummaryCallback {
    void onDataSummaryFinish(DataSummaryInfo summary);
}
