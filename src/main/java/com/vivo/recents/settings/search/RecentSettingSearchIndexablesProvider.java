/*
 * Exposes this app's recents settings to the platform settings search as a
 * SearchIndexablesProvider. queryRawData asks the anonymous provider for raw entries, each naming
 * one setting title and pointing back to the recents settings activity, and copies each entry into
 * one row of a MatrixCursor laid out by the platform raw-column contract. queryXmlResources builds
 * the matching XML-resource cursor from a list that starts empty, so that cursor carries only
 * column headers. Both query methods write the shared static type value before they fill any rows.
 */
package com.vivo.recents.settings.search;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.SearchIndexablesContract;
import android.provider.SearchIndexablesProvider;

import com.vivo.recents.R;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VersionUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentSettingSearchIndexablesProvider extends SearchIndexablesProvider {
    /**
     * Static and written by both query methods from the Android version check before rows are
     * filled, so every row of one cursor carries the same value.
     */
    private static int TYPE_GENERAL_SETTINGS;
    /**
     * Used as both the class name and the intent action of every indexed entry, so all search hits
     * lead to the same activity.
     */
    private static final String ACTIVITY_PATH = "com.vivo.recents.settings.RecentSettingsActivity";
    /**
     * Target package written into every entry's intent.
     */
    private static final String LAUNCHER2_NAME = "com.bbk.launcher2";
    private static final String PACKAGE_NAME = "com.vivo.recents";
    /**
     * Anonymous override that supplies only raw data; XML resources and non-indexable keys keep
     * the base defaults. It builds nine entries in a fixed order, and that order becomes the
     * cursor row order.
     */
    private final Indexable.SearchIndexProvider SEARCH_INDEX_DATA_PROVIDER = new BaseSearchIndexProvider() {
        public List<SearchIndexableRaw> getRawDataToIndex(Context context, boolean enabled) {
            List<SearchIndexableRaw> data = new ArrayList<>();
            Resources res = context.getResources();
            String title = res.getString(R.string.vivo_recent_apps_title);
            // Picks between two title strings for the second and third entries; the other seven
            // entries are the same in both styles.
            boolean isNewStyle = VersionUtils.isRecentAppHideNewStyle();
            // The first entry indexes the page title itself, so a search for the page name finds
            // the page.
            SearchIndexableRaw data2 = new SearchIndexableRaw(context);
            data2.title = title;
            data2.screenTitle = title;
            data2.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data2.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data2.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data2);
            SearchIndexableRaw data3 = new SearchIndexableRaw(context);
            // Example: when the new style is on, the second entry's title becomes the
            // hide-app-content string, otherwise the privacy string.
            String str = isNewStyle ? res.getString(R.string.vivo_recent_hide_app_content_setting) : res.getString(R.string.vivo_recent_privacy_setting);
            data3.title = str;
            data3.screenTitle = title;
            data3.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data3.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data3.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data3);
            SearchIndexableRaw data4 = new SearchIndexableRaw(context);
            data4.title = isNewStyle ? res.getString(R.string.vivo_recent_hide_private_content_setting) : res.getString(R.string.vivo_recent_privacy_dynamic_setting);
            data4.screenTitle = title;
            data4.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data4.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data4.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data4);
            // The remaining six entries differ only in title. Each repeats the same screen title,
            // class, action and target package, so all of them are grouped under the recents page
            // and launch the same activity.
            SearchIndexableRaw data5 = new SearchIndexableRaw(context);
            data5.title = res.getString(R.string.vivo_recent_view_background);
            data5.screenTitle = title;
            data5.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data5.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data5.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data5);
            SearchIndexableRaw data6 = new SearchIndexableRaw(context);
            data6.title = res.getString(R.string.vivo_recent_tasks);
            data6.screenTitle = title;
            data6.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data6.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data6.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data6);
            SearchIndexableRaw data7 = new SearchIndexableRaw(context);
            data7.title = res.getString(R.string.vivo_recent_setting_title);
            data7.screenTitle = title;
            data7.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data7.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data7.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data7);
            SearchIndexableRaw data8 = new SearchIndexableRaw(context);
            data8.title = res.getString(R.string.vivo_recent_view_stacking);
            data8.screenTitle = title;
            data8.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data8.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data8.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data8);
            SearchIndexableRaw data9 = new SearchIndexableRaw(context);
            data9.title = res.getString(R.string.vivo_recent_view_tile);
            data9.screenTitle = title;
            data9.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data9.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data9.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data9);
            SearchIndexableRaw data10 = new SearchIndexableRaw(context);
            data10.title = res.getString(R.string.vivo_recent_view_type);
            data10.screenTitle = title;
            data10.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data10.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data10.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data10);
            SearchIndexableRaw data11 = new SearchIndexableRaw(context);
            data11.title = res.getString(R.string.vivo_recent_view_style);
            data11.screenTitle = title;
            data11.className = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data11.intentAction = RecentSettingSearchIndexablesProvider.ACTIVITY_PATH;
            data11.intentTargetPackage = RecentSettingSearchIndexablesProvider.LAUNCHER2_NAME;
            data.add(data11);
            // Returns nine entries and never null, so queryRawData always reaches its row loop for
            // this provider.
            return data;
        }
    };

    /**
     * Any Exception or AbstractMethodError thrown by the framework's attachInfo is logged and
     * swallowed, so provider creation continues; other Errors are not caught and still propagate.
     */
    public void attachInfo(Context context, ProviderInfo info) {
        try {
            super.attachInfo(context, info);
        } catch (AbstractMethodError e) {
            StringBuilder sb = new StringBuilder();
            sb.append("AbstractMethodError e :");
            sb.append(e);
            LogUtils.e("RecentSettingSearchIndexablesProvider", sb.toString());
        } catch (Exception e2) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Exception e :");
            sb2.append(e2);
            LogUtils.e("RecentSettingSearchIndexablesProvider", sb2.toString());
        }
    }

    /**
     * Nothing is set up here; entries are built fresh on each query from getContext().
     */
    public boolean onCreate() {
        return true;
    }

    public Cursor queryXmlResources(String[] projection) {
        List<VivoSearchIndexableResource> searchIndexableResources = new ArrayList<>();
        // The version check, whose platform call lives in Utilities, selects one of two type
        // values written into column 0 of every row.
        TYPE_GENERAL_SETTINGS = Utilities.AndroidVersion.isAtLeastU14() ? -4025 : -3700;
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS);
        // Because the list above is built empty, the returned cursor has the XML columns and no
        // rows; each resource would fill one row in contract column order.
        for (VivoSearchIndexableResource val : searchIndexableResources) {
            // The row array is sized from the contract so its length matches the cursor's column
            // count, which MatrixCursor.addRow requires.
            Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS.length];
            ref[0] = Integer.valueOf(TYPE_GENERAL_SETTINGS);
            ref[1] = Integer.valueOf(val.xmlResId);
            ref[2] = val.className;
            ref[3] = Integer.valueOf(val.iconResId);
            ref[4] = val.intentAction;
            ref[5] = val.intentTargetPackage;
            ref[6] = val.intentTargetClass;
            // The payload is flattened to a byte array, or null when the resource has none.
            ref[7] = ResultPayloadUtils.marshall(val.resultPayload);
            cursor.addRow(ref);
        }
        return cursor;
    }

    public Cursor queryRawData(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS);
        // Always called with enabled set to true, using the provider's own context.
        List<SearchIndexableRaw> rawList = this.SEARCH_INDEX_DATA_PROVIDER.getRawDataToIndex(getContext(), true);
        // Guards against a provider that returns null, as the base class does; the caller still
        // gets an empty cursor with headers instead of null.
        if (rawList == null) {
            return cursor;
        }
        // Set only after the null check, so an early return leaves the field as the previous query
        // set it.
        TYPE_GENERAL_SETTINGS = Utilities.AndroidVersion.isAtLeastU14() ? -4025 : -3700;
        for (SearchIndexableRaw data : rawList) {
            Object[] ref = new Object[SearchIndexablesContract.INDEXABLES_RAW_COLUMNS.length];
            // Example: where isAtLeastU14 is true, every row here gets -4025 in column 0;
            // otherwise every row gets -3700.
            ref[0] = Integer.valueOf(TYPE_GENERAL_SETTINGS);
            ref[1] = data.title;
            ref[2] = data.summaryOn;
            ref[3] = data.summaryOff;
            ref[4] = data.entries;
            ref[5] = data.keywords;
            ref[6] = data.screenTitle;
            ref[7] = data.className;
            ref[8] = Integer.valueOf(data.iconResId);
            ref[9] = data.intentAction;
            ref[10] = data.intentTargetPackage;
            ref[11] = data.intentTargetClass;
            ref[12] = data.key;
            ref[13] = data.userId;
            // Column 14 is written as 0 for every row and is not taken from the entry.
            ref[14] = 0;
            // A null payload becomes a null blob in the last column.
            ref[15] = ResultPayloadUtils.marshall(data.resultPayload);
            cursor.addRow(ref);
        }
        return cursor;
    }

    public Cursor queryNonIndexableKeys(String[] projection) {
        // Reports no excluded keys, and callers receive null instead of a cursor.
        return null;
    }
}
