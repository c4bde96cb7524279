/*
 * Round trip through the cloud backup SDK. Settings held in WhiteListHelper, shared preferences, a
 * secure setting and the speed-up whitelist provider are backed up to a JSON stream. They are then
 * cleared and restored, and each store is checked. Singletons are dropped before and after the
 * test, and helper() idles after changes so the helper reloads from storage.
 */
package com.vivo.recents.cloud2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.bbk.cloud.backupsdk.commondatabean.data.DataSummaryInfo;
import com.bbk.cloud.backupsdk.open.BBKCloudBackupSDK;
import com.vivo.recents.settings.AppProcessTestSupport;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.upslide.speedup.SpeedUpWhiteListProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreHandlerImplTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * One method carries both annotations, so it runs before and after each test.
     */
    @Before
    @After
    public void dropSingletons() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    /**
     * Returns the helper after idling; some calls use it only for the idling and discard the
     * result.
     */
    private WhiteListHelper helper() {
        return AppProcessTestSupport.idleHelper(mApp);
    }

    @Test
    public void aCloudBackupGivesTheSettingsAsJsonAndItsRestoreSetsThemBack() throws Exception {
        // Registers the whitelist provider under its authority so that adding, removing and
        // restoring locked packages reach it.
        Robolectric.setupContentProvider(SpeedUpWhiteListProvider.class, SpeedUpWhiteListProvider.AUTHORITY);
        WhiteListHelper helper = helper();
        helper.updateRecentsSettings(false, true);
        helper.saveSelfPrivacyPkgnames(List.of("com.a", "com.b"));
        helper.addAppToSpeedUpWhiteList("com.l", 0);
        // commit writes synchronously, so the layout mode is stored before the backup reads it.
        mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).edit().putInt("recents_layout_mode", 4).commit();
        Settings.Secure.putInt(mApp.getContentResolver(), "recents_view_mode", 0);
        helper();

        // RecentsApplication.onCreate registered the handler with the SDK
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The backup writes JSON into the stream and returns a summary, which the restore call
        // later takes back.
        DataSummaryInfo summary = BBKCloudBackupSDK.getInstance().backup(122801, out);
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        assertEquals(4, json.getInt("layout_mode"));
        assertFalse(json.getBoolean("privacySettingOn"));
        assertTrue(json.getBoolean("dynamicSettingOn"));
        // The secure setting was written as int 0 and appears in the JSON as true; the restore
        // below turns it back into 0.
        assertTrue(json.getBoolean("recents_view_mode"));
        assertEquals("[\"com.a\",\"com.b\"]", json.getJSONArray("blurPackages").toString());
        assertEquals("[\"com.l\"]", json.getJSONArray("lockPackages").toString());

        // a fresh app: settings gone, then the backup is restored
        for (String name : new String[]{"privacy_settings", "upslide_self_privacy_apps", "pref_recents"}) {
            mApp.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        Settings.Secure.putInt(mApp.getContentResolver(), "recents_view_mode", 1);
        helper.removeAppFromSpeedUpWhiteList("com.l", 0);
        // Dropping the singletons makes the new helper read the cleared preferences. It then
        // reports privacy on, which is what the restore must undo.
        AppProcessTestSupport.dropSingletons();
        helper = helper();
        assertTrue(helper.getIsPrivacySettingOn());

        // Restoring with the same id and summary returns true.
        assertTrue(BBKCloudBackupSDK.getInstance().restore(122801, summary, new ByteArrayInputStream(out.toByteArray())));
        helper();
        assertFalse(helper.getIsPrivacySettingOn());
        assertFalse(mApp.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("recent_privacy_setting", true));
        assertEquals(List.of("com.a", "com.b"), WhiteListHelper.getSelfPrivacyListFromSharedPrefs(mApp));
        assertEquals(4, mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).getInt("recents_layout_mode", 0));
        assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(), "recents_view_mode", -1));
        assertTrue(helper.isPkgProtected("com.l", 0));
        // another module's data is not taken
        assertFalse(BBKCloudBackupSDK.getInstance().restore(1, summary, new ByteArrayInputStream(out.toByteArray())));

        // a fold device's backup also holds the inner screen's mode, which is restored apart
        QuickstepCloudDataManager.getInstance().restoreData(out.toString("UTF-8").replaceFirst("\\{", "{\"layout_mode_inner\":0,"));
        helper();
        assertEquals(4, mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).getInt("recents_layout_mode", 0));
        // A default of 4 in getInt means a read of 0 proves the inner mode was written, while the
        // outer mode stays 4.
        assertEquals(0, mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).getInt("recents_layout_mode_inner", 4));
    }
}
