/*
 * Checks, through the Robolectric content resolver, that the settings-search provider answers the
 * raw-data path with one row per indexed title and answers the non-indexable-keys path with no
 * cursor. The first row's title is read from a string resource, and that row opens the
 * recent-settings activity; the last row's title is also read from a resource.
 */
package com.vivo.recents.settings.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.vivo.recents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentSettingSearchIndexablesProviderTest {

    @Test
    public void settingsSearchGetsOneRowPerIndexedTitleOpeningTheSettingsPage() {
        Context context = RuntimeEnvironment.getApplication();
        // the settings app asks the provider that the manifest declares for the raw data path
        Uri uri = Uri.parse("content://com.vivo.recents.settings.search/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            // Ten rows are expected, so any change in the number of rows the provider returns
            // fails here before a column is read.
            assertEquals(10, c.getCount());
            // A fresh cursor sits before its first row, so it must be moved before any getString
            // call.
            c.moveToFirst();
            assertEquals(context.getString(R.string.vivo_recent_apps_title),
                    c.getString(c.getColumnIndex(SearchIndexablesContract.RawData.COLUMN_TITLE)));
            assertEquals("com.vivo.recents.settings.RecentSettingsActivity",
                    c.getString(c.getColumnIndex(SearchIndexablesContract.RawData.COLUMN_INTENT_ACTION)));
            assertEquals("com.bbk.launcher2",
                    c.getString(c.getColumnIndex(SearchIndexablesContract.RawData.COLUMN_INTENT_TARGET_PACKAGE)));
            // The last row is checked as well, which pins the order of the rows and not only their
            // count.
            c.moveToLast();
            assertEquals(context.getString(R.string.vivo_recent_view_style),
                    c.getString(c.getColumnIndex(SearchIndexablesContract.RawData.COLUMN_TITLE)));
        }
        Uri keys = Uri.parse("content://com.vivo.recents.settings.search/" + SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH);
        // The provider gives a null cursor here, not an empty one, so a cursor count check would
        // throw instead of pass.
        assertNull(context.getContentResolver().query(keys, null, null, null, null));
    }
}
