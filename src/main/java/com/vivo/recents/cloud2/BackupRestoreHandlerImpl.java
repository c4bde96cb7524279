/*
 * Connects the backup SDK's callbacks to QuickstepCloudDataManager; most callbacks act only when
 * the module id matches the manager's. A backup runs as onInitBackup taking the manager's bytes,
 * then repeated onBackup calls that copy them out chunk by chunk through mReadPosition until -1 is
 * returned. A restore runs as onInitRestore creating a buffer, onRestore appending each chunk, and
 * onDataWriteAfterRestore decoding the collected bytes as UTF-8 and passing the string to the
 * manager. Config and summary callbacks answer from the manager, and the attachment callbacks
 * answer with empty lists. The backup and restore progress lives in instance fields, so one
 * instance must receive a whole session in order.
 */
package com.vivo.recents.cloud2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.AttachmentInfo;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.bbk.cloud.backupsdk.open.BackupAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.BackupConfigCallback;
import com.bbk.cloud.backupsdk.open.BackupDataSummaryCallback;
import com.bbk.cloud.backupsdk.open.IBackupRestoreHandler;
import com.bbk.cloud.backupsdk.open.RestoreAttachmentInfoCallback;
import com.bbk.cloud.backupsdk.open.RestoreConfigCallback;
import com.bbk.cloud.backupsdk.open.ResultCallBack;
import com.vivo.recents.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据备份拓展能力实现类
 */
public class BackupRestoreHandlerImpl implements IBackupRestoreHandler {

    private final String TAG = "BackupRestoreHandlerImpl";
    private final Context mAppContext;
    /**
     * Set in onInitBackup; onBackup only reads from it.
     */
    private byte[] mBackupDataBytes;
    /**
     * Offset of the next unread byte in mBackupDataBytes; reset to 0 at init, at end of data and
     * on any error.
     */
    private int mReadPosition;
    /**
     * Created by onInitRestore, or later by onRestore, and set back to null once
     * onDataWriteAfterRestore consumes it.
     */
    private ByteArrayOutputStream mRestoreDataBytesBos;

    public BackupRestoreHandlerImpl(Context appContext) {
        mAppContext = appContext.getApplicationContext();
    }


    @Override
    public int onBackup(int moduleId, byte[] bytes) throws IOException {
        LogUtils.d(TAG, "onBackup");
        // Returns the number of bytes copied into the caller's buffer, -1 once all data has been
        // delivered, and 0 for other modules.
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            // Missing or empty data raises an error instead of signalling end of data.
            if (mBackupDataBytes == null || mBackupDataBytes.length == 0) {
                LogUtils.w(TAG, "onBackup no data bytes");
                mReadPosition = 0;
                throw new IOException("onBackup fail, no data bytes");
            }
            if (mReadPosition >= mBackupDataBytes.length) {
                LogUtils.i(TAG, "onBackup position is longer than data bytes");
                mReadPosition = 0;
                return -1;
            }
            // The chunk size is the smaller of the buffer and the data, then cut down to what
            // remains; for example, 10 bytes through a 4-byte buffer give 4, 4 and 2, then -1 with
            // the position reset.
            int len = Math.min(bytes.length, mBackupDataBytes.length);
            try {
                if ((mBackupDataBytes.length - mReadPosition) <= 0) {
                    return -1;
                }
                int availableLen = mBackupDataBytes.length - mReadPosition;
                if (availableLen > 0 && availableLen < len) {
                    len = availableLen;
                }
                // Each chunk is copied to the start of the caller's buffer, so the caller uses
                // only the returned length.
                System.arraycopy(mBackupDataBytes, mReadPosition, bytes, 0, len);
                mReadPosition += len;
                LogUtils.i(TAG, moduleId + " onBackup length = " + len);
                return len;
            } catch (Exception e) {
                LogUtils.e(TAG, "onBackup error: " + e);
                mReadPosition = 0;
                throw new IOException("onBackup exception", e);
            }
        }
        return 0;
    }

    @Override
    public void onDataWriteAfterRestore(int moduleId, @NonNull ResultCallBack resultCallBack) {
        LogUtils.d(TAG, "onDataWriteAfterRestore");
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            if (mRestoreDataBytesBos != null) {
                // The bytes are taken before close; closing a ByteArrayOutputStream does not
                // affect its content.
                byte[] bytes = mRestoreDataBytesBos.toByteArray();
                try {
                    mRestoreDataBytesBos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "ByteArrayOutputStream close" + e);
                }
                // With the field cleared, a second call without a new restore skips the data step
                // but still reports finish.
                mRestoreDataBytesBos = null;
                String restoreDataStr = new String(bytes, StandardCharsets.UTF_8);
                QuickstepCloudDataManager.getInstance().restoreData(restoreDataStr);
            }
            // Finish code 1 is reported for the manager's module even when no data was collected.
            resultCallBack.onFinish(1);
        }
    }

    @Override
    public void onGetConfigForBackup(@NonNull BackupConfigCallback backupConfigCallback) {
        LogUtils.d(TAG, "onGetConfigForBackup");
        ArrayList<SubModuleBackupConfig> list = new ArrayList<>();
        // One sub-module config is offered whatever the module.
        list.add(QuickstepCloudDataManager.getInstance().getConfigForBackup());
        backupConfigCallback.onConfigFinish(list);
    }

    @Override
    public void onGetConfigForRestore(int moduleId,
                                      @NonNull DataSummaryInfo dataSummaryInfo,
                                      @NonNull RestoreConfigCallback restoreConfigCallback) {
        LogUtils.d(TAG, "onGetConfigForRestore");
        // Other modules receive a null config.
        restoreConfigCallback.onConfigFinish(
                moduleId == QuickstepCloudDataManager.getInstance().getModuleId()
                        ? QuickstepCloudDataManager.getInstance().getConfigForRestore() : null);
    }


    @Override
    public void onGetDownloadAttachmentInRestore(int moduleId, List<AttachmentInfo> list,
                                                 @NonNull RestoreAttachmentInfoCallback restoreAttachmentInfoCallback) {
        LogUtils.d(TAG, "onGetDownloadAttachmentInRestore");
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            // 当前不需要拓展数据，直接返回空
            restoreAttachmentInfoCallback.onAttachmentInfoFinish(new ArrayList<>());
        }
    }

    @Override
    public void onGetSummaryForBackup(
            int moduleId, @NonNull BackupDataSummaryCallback backupDataSummaryCallBack) {
        LogUtils.d(TAG, "onGetSummaryForBackup");
        DataSummaryInfo dataSummaryInfo = null;
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            dataSummaryInfo = QuickstepCloudDataManager.getInstance().getSummaryForBackup();
        }
        // The callback always fires; other modules receive null.
        backupDataSummaryCallBack.onDataSummaryFinish(dataSummaryInfo);
    }

    @Override
    public void onGetUploadAttachmentInBackup(
            int moduleId, @NonNull BackupAttachmentInfoCallback backupAttachmentInfoCallback) {
        // 当前不需要拓展数据，直接返回空
        backupAttachmentInfoCallback.onAttachmentFinish(new ArrayList<>());
    }

    @Override
    public void onInitBackup(int moduleId, @NonNull ResultCallBack resultCallBack) {
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            LogUtils.d(TAG, "onInitBackup");
            // The array reference is kept for the whole backup, and the read position resets so
            // each backup starts from the first byte.
            mBackupDataBytes = QuickstepCloudDataManager.getInstance().getBackupDataBytes();
            mReadPosition = 0;
            resultCallBack.onFinish(1);
        }
    }

    @Override
    public void onInitRestore(int moduleId, @NonNull ResultCallBack resultCallBack) {
        LogUtils.d(TAG, "onInitRestore");
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            // A new buffer drops any bytes left from an earlier unfinished restore.
            mRestoreDataBytesBos = new ByteArrayOutputStream();
            resultCallBack.onFinish(1);
        }
    }

    @Override
    public void onRestore(int moduleId, byte[] bytes, int offset, int length) {
        LogUtils.d(TAG, "onRestore");
        if (moduleId == QuickstepCloudDataManager.getInstance().getModuleId()) {
            // Created on demand, so chunks are still kept when onInitRestore was not called on
            // this instance.
            if (mRestoreDataBytesBos == null) {
                mRestoreDataBytesBos = new ByteArrayOutputStream();
            }
            // A length of -1 writes nothing, so it can mark end of data.
            if (length != -1) {
                mRestoreDataBytesBos.write(bytes, offset, length);
            }
        }
    }
}
