package com.bbk.cloud.backupsdk.commondatabean.data;

/**
 * Stand-in for the cloud backup SDK's attachment description; this app sends and takes none.
 */
public class AttachmentInfo {
}
