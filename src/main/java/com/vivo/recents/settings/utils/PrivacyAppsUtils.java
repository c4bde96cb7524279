/*
 * Reads a list of package names from a content provider. The query passes module, version and type
 * as selection arguments with no selection clause, then scans the returned rows for the one whose
 * identifier is PrivacyApplications. That row's filecontent blob is handed to
 * XmlFileUtils.readXmlData. The result is null when the cursor is null or empty, when no row
 * matches, or when the query or parse throws.
 */
package com.vivo.recents.settings.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.recents.util.LogUtils;

import java.util.List;

public final class PrivacyAppsUtils {

    public static final String CONFIG_TYPE = "1";

    private static final String TAG = "PrivacyAppsUtils";
    public static final String MODULE_NAME = "ControlCentre";
    public static final String DATABASE_URI = "content://com.vivo.abe.unifiedconfig.provider/configs";
    public static final String ENGINE_VERSION = "1.0.0";
    public static final String LOCAL_PRIVACY_APPS_FILE_NAME = "com.vivo.upslide_PravacyAppList.xml";

    /**
     * The uri, module, version and type arguments are passed through as given; none of the
     * constants above are read here.
     */
    public static List<String> getConfig(Context mContext, String uri, String module, String version, String type) {

        List<String> pkgNames = null;

        ContentResolver resolver = mContext.getContentResolver();
        String[] selectionArgs = {module, version, type};
        Cursor cursor = null;

        try {
            cursor = resolver.query(Uri.parse(uri), null, null, selectionArgs, null);

            if (null == cursor) {
                LogUtils.i(TAG, "getConfig >>> Cursor is null!");
                return null;
            }
            // The cursor is positioned before the count check; with zero rows, only the else
            // branch runs and it just logs.
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                // Declared outside the loop, so a row that lacks a column keeps the value read
                // from an earlier row.
                String fileId = "", targetIdentifier = "", fileVersion = "";// 配置文件ID/配置文件名/版本号
                byte[] bContent = null;// 文件内容

                // Stops at the first PrivacyApplications row, so later rows are never read.
                while (!cursor.isAfterLast()) { // 查找隐私文件名单
                    // get infos for every user config
                    int fileIdindex = cursor.getColumnIndex("id");
                    int targetIdentifierindex = cursor.getColumnIndex("identifier");
                    int fileVersionindex = cursor.getColumnIndex("fileversion");
                    int fileContentindex = cursor.getColumnIndex("filecontent");

                    if (-1 < fileIdindex) {
                        fileId = cursor.getString(fileIdindex);
                    }

                    if (-1 < targetIdentifierindex) {
                        targetIdentifier = cursor.getString(targetIdentifierindex);
                    }

                    if (-1 < fileVersionindex) {
                        fileVersion = cursor.getString(fileVersionindex);
                    }

                    if (-1 < fileContentindex) {
                        bContent = cursor.getBlob(fileContentindex);
                    }

                    LogUtils.d(TAG, "getConfig >>> fileId = " + fileId +
                            " fileVersion = " + fileVersion +
                            " targetIdentifier = " + targetIdentifier);
                    if ("PrivacyApplications".equals(targetIdentifier)) {
                        pkgNames = XmlFileUtils.readXmlData(bContent);
                        break;
                    }
                    cursor.moveToNext();
                }
            } else {
                LogUtils.i(TAG, "getConfig >>> no data!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getConfig >>> Error! " + e.getMessage());
        } finally {
            // The cursor is closed on every exit path, and a failure while closing is only logged,
            // so nothing is thrown from here.
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getConfig: cursor close error! " + e.getMessage());
            }
        }

        return pkgNames;
    }
}
