package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;

import java.util.List;

/**
 * Stand-in for the cloud backup SDK's callback for the attachments to upload with a backup.
 */
public interface BackupAttachmentInfoCallback {
    void onAttachmentFinish(List<AttachmentInfo> attachments);
}
