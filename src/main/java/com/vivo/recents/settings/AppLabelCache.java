/*
 * Singleton mapping package names to app labels, filled in bulk from a content provider and
 * updated one entry at a time by callers. init checks the current configuration locale against the
 * stored language tag and clears the map when it changed. It then queries the provider for rows of
 * the default locale and copies each pkg_name/label pair into the map. Reads and writes go through
 * a ConcurrentHashMap, so callers on different threads can share it, while the language tag is a
 * plain field.
 */
package com.vivo.recents.settings;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.recents.util.LogUtils;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AppLabelCache {

    public static final String AUTHORITY = "com.vivo.settings.labelCache";
    public static final String COLUMN_NAME_LABEL = "label";
    public static final String COLUMN_NAME_PKG = "pkg_name";
    private static final String TAG = "AppLabelCache";
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/");
    private static volatile AppLabelCache sInstance = null;
    private String languageTag = null;
    /**
     * Sized for about 1000 packages before the first resize. ConcurrentHashMap rejects null keys
     * and values, which is why the add method checks both.
     */
    private ConcurrentHashMap<String, String> mAppLabelMap =
            new ConcurrentHashMap<>(1000, 0.75f);

    private AppLabelCache() {
    }

    public static AppLabelCache getInstance() {
        if (sInstance == null) {
            synchronized (AppLabelCache.class) {
                if (sInstance == null) {
                    sInstance = new AppLabelCache();
                }
            }
        }
        return sInstance;
    }

    public void addAppLabel(String pkgName, String label) {
        if (pkgName != null && label != null && mAppLabelMap != null) {
            mAppLabelMap.put(pkgName, label);
        }
    }

    public String getAppLabel(String pkgName) {
        if (pkgName == null) {
            return null;
        }
        if (mAppLabelMap != null) {
            return mAppLabelMap.get(pkgName);
        }
        return null;
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public void init(Context context) {
        Cursor cursor = null;
        ContentProviderClient client = null;
        // The tag is BCP 47 form, for example "en-US"; a different tag than last time empties the
        // map before reloading.
        String languageTag = context.getResources().getConfiguration().locale.toLanguageTag();
        if (! languageTag.equals(getLanguageTag())) {
            setLanguageTag(languageTag);
            removeAllAppLabels();
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = URI;
            // An unstable client does not tie this process to the provider's process; it is closed
            // in the finally block.
            client = contentResolver
                    .acquireUnstableContentProviderClient(uri);
            if (client != null) {
                Bundle bundle = new Bundle();
                // The selection is built without quotes from Locale.toString(), for example
                // "locale=en_US".
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                        "locale" + "=" + Locale.getDefault().toString());
                cursor = client.query(uri, null, bundle, null);
                // An empty or null cursor adds nothing and leaves the map as it was.
                if (cursor != null && cursor.moveToFirst()) {
                    LogUtils.i(TAG, "names = " + Arrays.asList(
                            cursor.getColumnNames()).toString());
                    // A missing column gives index -1, and getString(-1) then throws into the
                    // catch below. A null pkg_name or label also throws, from the map. In both
                    // cases rows read so far stay in the map.
                    int indexPkg = cursor.getColumnIndex(COLUMN_NAME_PKG);
                    int indexLabel = cursor.getColumnIndex(COLUMN_NAME_LABEL);
                    do {
                        mAppLabelMap.put(cursor.getString(indexPkg),
                                cursor.getString(indexLabel));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "get error = " + throwable);
        } finally {
            // Close failures are caught separately so that a failing cursor close is logged and
            // the client close is still tried.
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if (client != null) {
                    client.close();
                }
            } catch (Throwable throwable) {
                LogUtils.e(TAG, "close error = " + throwable);
            }
        }
    }

    public void removeAllAppLabels() {
        if (mAppLabelMap == null) {
            return;
        }
        mAppLabelMap.clear();
    }

    public void removeAppLabel(String pkgName) {
        if (pkgName == null) {
            return;
        }
        if (mAppLabelMap != null) {
            mAppLabelMap.remove(pkgName);
        }
    }

    public void setLanguageTag(String languageTag) {
        this.languageTag = languageTag;
    }
}
