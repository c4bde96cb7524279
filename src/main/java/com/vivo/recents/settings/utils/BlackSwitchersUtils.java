package com.vivo.recents.settings.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.recents.util.LogUtils;

import java.util.List;

/**
 * The switchers (task menu entries) that privacy apps must not offer, from the unified config provider,
 * as PrivacyAppsUtils reads the privacy apps. The identifier is named after the local file
 * com.vivo.upslide_PravacyMenusList.xml, as "PrivacyApplications" is after the apps' one.
 */
public final class BlackSwitchersUtils {
    private static final String TAG = "BlackSwitchersUtils";
    private static final String IDENTIFIER = "PrivacyMenus";

    /** The list from the first row with the identifier; null when there is none or reading fails. */
    public static List<String> getConfig(Context context, String uri, String module, String version, String type) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), null, null,
                new String[]{module, version, type}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int identifier = cursor.getColumnIndex("identifier");
                int content = cursor.getColumnIndex("filecontent");
                if (identifier > -1 && content > -1 && IDENTIFIER.equals(cursor.getString(identifier))) {
                    return XmlFileUtils.readXmlData(cursor.getBlob(content));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getConfig >>> Error! " + e.getMessage());
        }
        return null;
    }
}
