/*
 * Migrates a speed-up whitelist between two content providers. moveDatabasesIfNeeded reads the
 * package name, process name and app type of each row in the older provider and inserts each row
 * into the newer one. deleteOldData removes the older rows one _id at a time, so running it first
 * would leave nothing to copy. Both methods log or print errors instead of throwing, and they
 * close any cursor they opened.
 */
package com.vivo.recents.settings.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.recents.util.LogUtils;

public class UpgradeCompatibility {
  private static final String TAG = "UpgradeCompatibility";

  private static final String SPEED_UP_DB_PKG_NAME = "pkgname";
  private static final String SPEED_UP_DB_PROCESS_NAME = "proname";
  private static final String SPEED_UP_DB_APP_TYPE = "app_type";

  private static final String AUTHORITY = "com.iqoo.secure.provider.secureprovider";
  /**
   * The older provider, used as the migration source and as the target of deleteOldData.
   */
  public static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI_6_0 =
      Uri.parse("content://" + AUTHORITY + "/speedupwhitelist");

  /**
   * The newer provider, the only target of inserts.
   */
  private static final Uri SPEED_UP_WHITE_LIST_CONTENT_URI_7_0 =
      Uri.parse("content://com.vivo.upslide.speedup.provider/speedupwhitelist");
  private Context mContext;

  public UpgradeCompatibility(Context context) {
    mContext = context;
  }

  public void deleteOldData() {
    ContentResolver contentResolver = mContext.getContentResolver();
    Cursor cursor = null;
    try {
      // Only _id is projected, and each row is deleted separately with the selection "_id=?" and
      // the id passed as a string. An exception mid-loop stops the remaining deletes, but rows
      // already deleted stay deleted.
      cursor = contentResolver.query(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0, new String[]{"_id"}, null,
          null, null);
      if (cursor != null) {
        int id;
        while (cursor.moveToNext()) {
          id = cursor.getInt(0);
          contentResolver.delete(
              SPEED_UP_WHITE_LIST_CONTENT_URI_6_0,
              "_id=?",
              new String[]{id + ""}
          );
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public void moveDatabasesIfNeeded() {
    Cursor cursor = null;
    try {
      ContentResolver contentResolver = mContext.getContentResolver();
      String[] projection = {SPEED_UP_DB_PKG_NAME, SPEED_UP_DB_PROCESS_NAME, SPEED_UP_DB_APP_TYPE};
      cursor = contentResolver.query(SPEED_UP_WHITE_LIST_CONTENT_URI_6_0, projection, null,
          null, null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          // Column indexes are looked up on every row. A missing column (-1) keeps the defaults
          // "", "" and 0 instead of failing.
          int pkgNameIndex = cursor.getColumnIndex(SPEED_UP_DB_PKG_NAME);
          int proNameIndex = cursor.getColumnIndex(SPEED_UP_DB_PROCESS_NAME);
          int appTypeIndex = cursor.getColumnIndex(SPEED_UP_DB_APP_TYPE);
          String pkgName = "";
          String proName = "";
          int appType = 0;
          if (pkgNameIndex > -1) {
            pkgName = cursor.getString(pkgNameIndex);
          }
          if (proNameIndex > -1) {
            proName = cursor.getString(proNameIndex);
          }
          if (appTypeIndex > -1) {
            appType = cursor.getInt(appTypeIndex);
          }
          // No duplicate check is made against the newer provider. A null insert result is only
          // logged, while a thrown exception ends the whole loop through the outer catch.
          insertToSpeedUpWhiteListDatabase(pkgName, proName, appType);
        }
      } else {
        LogUtils.i(TAG, "moveDatabasesIfNeeded >> cursor is null.");
      }
    } catch (Exception e) {
      LogUtils.i(TAG, "moveDatabasesIfNeeded >> Occurs an error.");
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private boolean insertToSpeedUpWhiteListDatabase(final String pkgName, final String proName,
      final int appType) {
    ContentValues contentValues = new ContentValues();
    ContentResolver resolver = mContext.getContentResolver();
    contentValues.put(SPEED_UP_DB_PKG_NAME, pkgName);
    contentValues.put(SPEED_UP_DB_PROCESS_NAME, proName);
    contentValues.put(SPEED_UP_DB_APP_TYPE, appType);
    // The insert counts as successful only when the provider returns a non-null Uri.
    boolean suc = resolver.insert(SPEED_UP_WHITE_LIST_CONTENT_URI_7_0, contentValues) != null;
    LogUtils.i(TAG, "insertToSpeedUpWhiteListDatabase >>> pkgName = " + pkgName + ", success = "
        + suc);
    return suc;
  }
}
