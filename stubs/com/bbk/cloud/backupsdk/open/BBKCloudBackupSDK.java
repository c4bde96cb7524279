package com.bbk.cloud.backupsdk.open;

import android.util.Log;

import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleBackupConfig;
import com.bbk.cloud.backupsdk.commondatabean.config.SubModuleRestoreConfig;
import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Stand-in for the cloud backup SDK's entry point. It keeps the handler that the app registers and
 * runs a backup or a restore of one module through it, step by step as the cloud service would,
 * with local streams in place of the cloud. Each handler callback is awaited for up to 10 s.
 */
public class BBKCloudBackupSDK {
    private static final String TAG = "BBKCloudBackupSDK";
    private static final BBKCloudBackupSDK sInstance = new BBKCloudBackupSDK();
    private IBackupRestoreHandler mHandler;

    public static BBKCloudBackupSDK getInstance() {
        return sInstance;
    }

    public synchronized void registerDataHandler(IBackupRestoreHandler handler) {
        mHandler = handler;
    }

    /**
     * Backs up a module that the handler offers: summary, init, then the data read in chunks into
     * out. Returns the summary; throws when a step fails or the data size differs from it.
     */
    public DataSummaryInfo backup(int moduleId, OutputStream out) throws IOException {
        IBackupRestoreHandler handler = handler();
        List<SubModuleBackupConfig> configs = await(cb -> handler.onGetConfigForBackup(cb::accept));
        if (configs == null || configs.stream().noneMatch(c -> c != null && c.getModuleId() == moduleId)) {
            throw new IOException("module " + moduleId + " is not offered for backup");
        }
        DataSummaryInfo summary = await(cb -> handler.onGetSummaryForBackup(moduleId, cb::accept));
        if (summary == null) {
            throw new IOException("no summary for module " + moduleId);
        }
        checkResult(this.<Integer>await(cb -> handler.onInitBackup(moduleId, cb::accept)), "init backup");
        this.<List<?>>await(cb -> handler.onGetUploadAttachmentInBackup(moduleId, cb::accept));
        byte[] buffer = new byte[8192];
        long size = 0;
        for (int n; (n = handler.onBackup(moduleId, buffer)) > 0; size += n) {
            out.write(buffer, 0, n);
        }
        if (size != summary.getDataSize()) {
            throw new IOException("backup of " + size + " bytes, summary says " + summary.getDataSize());
        }
        Log.i(TAG, "backup of module " + moduleId + ": " + size + " bytes");
        return summary;
    }

    /**
     * Restores a module from the data of an earlier backup with its summary. Returns false when
     * the handler does not take the module or a step does not succeed.
     */
    public boolean restore(int moduleId, DataSummaryInfo summary, InputStream in) throws IOException {
        IBackupRestoreHandler handler = handler();
        SubModuleRestoreConfig config = await(cb -> handler.onGetConfigForRestore(moduleId, summary, cb::accept));
        if (config == null || config.getModuleId() != moduleId || summary.getModuleId() != moduleId) {
            Log.w(TAG, "module " + moduleId + " is not restored");
            return false;
        }
        if (this.<Integer>await(cb -> handler.onInitRestore(moduleId, cb::accept)) != 1) {
            return false;
        }
        this.<List<?>>await(cb -> handler.onGetDownloadAttachmentInRestore(moduleId, new ArrayList<>(), cb::accept));
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            handler.onRestore(moduleId, buffer, 0, n);
        }
        handler.onRestore(moduleId, buffer, 0, -1);
        return this.<Integer>await(cb -> handler.onDataWriteAfterRestore(moduleId, cb::accept)) == 1;
    }

    private synchronized IBackupRestoreHandler handler() throws IOException {
        if (mHandler == null) {
            throw new IOException("no data handler registered");
        }
        return mHandler;
    }

    private static void checkResult(int code, String step) throws IOException {
        if (code != 1) {
            throw new IOException(step + " failed: " + code);
        }
    }

    private <T> T await(Consumer<Consumer<T>> step) throws IOException {
        CompletableFuture<T> result = new CompletableFuture<>();
        step.accept(result::complete);
        try {
            return result.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IOException("handler did not answer", e);
        }
    }
}
