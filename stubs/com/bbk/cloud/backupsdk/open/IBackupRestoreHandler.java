package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the cloud backup SDK's handler interface, which an app registers to back up and
 * restore its modules; BBKCloudBackupSDK calls it step by step.
 */
public interface IBackupRestoreHandler {
    void onGetConfigForBackup(BackupConfigCallback callback);

    void onInitBackup(int moduleId, ResultCallBack callback);

    void onGetSummaryForBackup(int moduleId, BackupDataSummaryCallback callback);

    void onGetUploadAttachmentInBackup(int moduleId, BackupAttachmentInfoCallback callback);

    /** Fills buffer with the next bytes of the data; returns their count, or -1 at the end. */
    int onBackup(int moduleId, byte[] buffer) throws IOException;

    void onGetConfigForRestore(int moduleId, DataSummaryInfo summary, RestoreConfigCallback callback);

    void onInitRestore(int moduleId, ResultCallBack callback);

    void onGetDownloadAttachmentInRestore(int moduleId, List<AttachmentInfo> attachments,
            RestoreAttachmentInfoCallback callback);

    /** Takes the next bytes of the data; length -1 marks the end. */
    void onRestore(int moduleId, byte[] buffer, int offset, int length);

    void onDataWriteAfterRestore(int moduleId, ResultCallBack callback);
}
