/*
 * Exercises the blur provider through a ContentResolver using per-key URIs from
 * BlurAppChangedUtils.getUri. Inserts store a setting, and queries return cursors whose first
 * column is packageName, followed by an int code that differs per key. Singletons are dropped
 * before and after each test so state cannot leak between tests. The helper is idled first so its
 * lists are loaded before any query.
 */
package com.vivo.recents.blur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.vivo.recents.settings.AppProcessTestSupport;
import com.vivo.recents.settings.WhiteListHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlurRecentsAppProviderTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        AppProcessTestSupport.dropSingletons();
        // the app process has loaded its lists before the launcher asks
        AppProcessTestSupport.idleHelper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    /**
     * Formats each row as first column, colon, second column. The try-with-resources closes the
     * cursor even when an assertion fails.
     */
    private List<String> rows(int key) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = mResolver.query(BlurAppChangedUtils.getUri(key), null, null, null, null)) {
            assertEquals("packageName", c.getColumnName(0));
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + c.getInt(1));
            }
        }
        return rows;
    }

    /**
     * Picks the ContentValues overload that matches the value's runtime type; null is neither
     * Boolean nor Integer, so it goes through the String overload.
     */
    private void insert(int key, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else {
            values.put(column, (String) value);
        }
        Uri uri = BlurAppChangedUtils.getUri(key);
        // The insert must return the very URI it was given. The looper is then idled so any work
        // the insert posts to the main thread has run before the next query.
        assertEquals(uri, mResolver.insert(uri, values));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsInsertedThroughThePathsAreReadBackAsRows() {
        insert(BlurAppChangedUtils.PRIVACY_SETTING_SWITCH, "recent_privacy_setting", false);
        insert(BlurAppChangedUtils.DYNAMIC_SETTING_SWITCH, "recent_dynamic_privacy_setting", true);
        insert(BlurAppChangedUtils.RECENTS_BLUR_APP, "recent_self_privacy_list_setting", "com.a,com.b");
        insert(BlurAppChangedUtils.LAYOUT_MODE, "recent_layout_setting", 4);

        // The boolean comes back as the string "false" in the first column, with code 102 for this
        // key; the next key reports 103.
        assertEquals(List.of("false:102"), rows(BlurAppChangedUtils.PRIVACY_SETTING_SWITCH));
        assertEquals(List.of("true:103"), rows(BlurAppChangedUtils.DYNAMIC_SETTING_SWITCH));
        // A comma-separated value is split into one row per package, and each row carries the same
        // code, 101.
        assertEquals(List.of("com.a:101", "com.b:101"), rows(BlurAppChangedUtils.RECENTS_BLUR_APP));
        // an empty list is sent as no value, and clears it
        insert(BlurAppChangedUtils.RECENTS_BLUR_APP, "recent_self_privacy_list_setting", null);
        assertEquals(List.of(), rows(BlurAppChangedUtils.RECENTS_BLUR_APP));
        assertEquals(List.of("4:107"), rows(BlurAppChangedUtils.LAYOUT_MODE));
        // the inner screen follows the outer one until it has its own value
        assertEquals(List.of("4:110"), rows(BlurAppChangedUtils.LAYOUT_MODE_INNER));
        insert(BlurAppChangedUtils.LAYOUT_MODE_INNER, "recent_layout_setting_inner", 0);
        assertEquals(List.of("0:110"), rows(BlurAppChangedUtils.LAYOUT_MODE_INNER));
    }

    @Test
    public void closedAppRowsFollowTheLastToggleAndAllInfoJoinsTheLists() {
        // nothing toggled in this process yet: no row, and all_info still answers
        assertEquals(List.of(), rows(BlurAppChangedUtils.CLOSED_RECENTS_BLUR_APP));
        insert(BlurAppChangedUtils.RECENTS_BLUR_APP, "recent_self_privacy_list_setting", "com.a");
        // This path is built from the provider's prefix and ALL_INFO constants rather than getUri.
        // With one blur package stored it answers with three rows. It is closed explicitly because
        // it is not in a try-with-resources.
        Cursor all = mResolver.query(Uri.parse(BlurRecentsAppProvider.BLUR_APP_URI_PREFIX + BlurRecentsAppProvider.ALL_INFO),
                null, null, null, null);
        assertEquals(3, all.getCount());
        all.close();

        // Toggling com.c off gives code 104, and toggling it back on replaces that row with code
        // 106, so only the last toggle is kept.
        WhiteListHelper helper = AppProcessTestSupport.idleHelper(RuntimeEnvironment.getApplication());
        helper.onCheckedChanged("com.c", false);
        assertEquals(List.of("com.c:104"), rows(BlurAppChangedUtils.CLOSED_RECENTS_BLUR_APP));
        helper.onCheckedChanged("com.c", true);
        assertEquals(List.of("com.c:106"), rows(BlurAppChangedUtils.CLOSED_RECENTS_BLUR_APP));
        // Closing by the user shows com.c on the all-closed path with code 109, while the dynamic
        // privacy list stays empty.
        helper.closePrivacyForPackageByUser("com.c");
        assertEquals(List.of("com.c:109"), rows(BlurAppChangedUtils.ALL_CLOSED_RECENT_BLUR_APP));
        assertEquals(List.of(), rows(BlurAppChangedUtils.DYNAMIC_PRIVACY_APP));
    }
}
