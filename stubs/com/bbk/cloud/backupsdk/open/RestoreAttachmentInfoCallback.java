package com.bbk.cloud.backupsdk.open;

import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;

import java.util.List;

/**
 * Stand-in for the cloud backup SDK's callback for the attachments to download with a restore.
 */
public interface RestoreAttachmentInfoCallback {
    void onAttachmentInfoFinish(List<AttachmentInfo> attachments);
}
