/*
 * Checks the recents settings content provider through the application's content resolver: each of
 * three paths is read for its default, written with insert, then read again. read renders a cursor
 * as its first column name plus its first cell when a row exists, and insert puts one Boolean or
 * String value under one column. Singletons are dropped before and after each test, so each test
 * builds them on its own context.
 */
package com.vivo.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class RecentsSettingsProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    @After
    public void dropSingletons() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + RecentsSettingsProvider.AUTHORITY + "/" + path);
    }

    /** column name = cell, or column name alone when the cursor has no row */
    private String read(String path) {
        try (Cursor c = mResolver.query(uri(path), null, null, null, null)) {
            // Assumes a non-null cursor; a bare column name means the path answered with no row,
            // as the self-privacy list does before anything is stored.
            return c.getColumnName(0) + (c.moveToFirst() ? "=" + c.getString(0) : "");
        }
    }

    private void insert(String path, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else {
            // Any value that is not a Boolean is cast to String, so passing another type throws
            // ClassCastException.
            values.put(column, (String) value);
        }
        mResolver.insert(uri(path), values);
    }

    @Test
    public void eachPathReadsBackWhatWasInserted() {
        assertEquals("recent_self_privacy_list_setting", read("selfprivacylist"));
        assertEquals("recent_privacy_setting=true", read("privacySetting"));
        // This path also answers with the recent_privacy_setting column, not
        // recent_dynamic_privacy_setting.
        assertEquals("recent_privacy_setting=true", read("dynamicprivacysetting"));

        insert("selfprivacylist", "recent_self_privacy_list_setting", "com.a,com.b");
        insert("privacySetting", "recent_privacy_setting", false);
        insert("dynamicprivacysetting", "recent_dynamic_privacy_setting", false);

        assertEquals("recent_self_privacy_list_setting=com.a,com.b", read("selfprivacylist"));
        assertEquals("recent_privacy_setting=false", read("privacySetting"));
        assertEquals("recent_privacy_setting=false", read("dynamicprivacysetting"));
        // An unknown path yields a null cursor rather than throwing.
        assertNull(mResolver.query(uri("other"), null, null, null, null));
    }
}
