/*
 * Runs a transfer of blur and recents settings between two BlurBackupRestoreDataChunk instances in
 * one process. Setup stores the old device's settings, and the old side reads them out in 16-byte
 * pieces. Those settings are then cleared or changed, and a fresh chunk has the bytes written
 * back. The test then checks what was restored. The peer info picks the format. With the new
 * device's own info every setting comes back, including a self-privacy app that has no launcher
 * activity. With the compat query only launchable self-privacy apps come back.
 */
package com.android.quickstep.easytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.vivo.recents.settings.AppProcessTestSupport;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.upslide.speedup.SpeedUpWhiteListProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BlurBackupRestoreDataChunkTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void oldDeviceSettings() throws Exception {
        // Dropped first so no helper left over from another test carries its state into this one.
        AppProcessTestSupport.dropSingletons();
        Robolectric.setupContentProvider(SpeedUpWhiteListProvider.class, SpeedUpWhiteListProvider.AUTHORITY);
        WhiteListHelper helper = helper();
        helper.updateRecentsSettings(false, true);
        helper.saveSelfPrivacyPkgnames(List.of("com.a", "com.gone"));
        // com.l is protected for user 0 here. Both transfer helpers remove it before restoring, so
        // isPkgProtected afterwards shows that the restore put it back.
        helper.addAppToSpeedUpWhiteList("com.l", 0);
        // commit writes synchronously, so the old side's read sees the layout mode at once.
        mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).edit().putInt("recents_layout_mode", 4).commit();
        Settings.Secure.putInt(mApp.getContentResolver(), "recents_view_mode", 0);
        helper();
        // com.a has a launcher activity on the new device, com.gone has none
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.a";
        ri.activityInfo.name = "com.a.Main";
        // Only com.a resolves for the launcher intent, and this is what decides which self-privacy
        // apps the byte format keeps.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
    }

    @After
    public void tearDown() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    private WhiteListHelper helper() {
        return AppProcessTestSupport.idleHelper(mApp);
    }

    /** the old device's chunk is read out, the new device (settings cleared) gets the chunks written */
    private WhiteListHelper transfer(String peerInfo) throws Exception {
        BlurBackupRestoreDataChunk oldDevice = new BlurBackupRestoreDataChunk();
        // Type 1 hands the old side the peer's info before onInit, ahead of any read.
        oldDevice.setInfo(1, peerInfo);
        assertTrue(oldDevice.onInit(mApp, 4));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // A 16-byte buffer forces the data out in several reads. The loop stops at the first read
        // that returns 0 or less.
        byte[] buffer = new byte[16];
        for (int n; (n = oldDevice.onRead(buffer)) > 0; ) {
            sent.write(buffer, 0, n);
        }
        oldDevice.onReadFinish(0);

        // Clearing these preference files and setting recents_view_mode to 1 means any old value
        // seen later can only have come from the restore.
        for (String name : new String[]{"privacy_settings", "upslide_self_privacy_apps", "pref_recents"}) {
            mApp.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        Settings.Secure.putInt(mApp.getContentResolver(), "recents_view_mode", 1);
        helper().removeAppFromSpeedUpWhiteList("com.l", 0);
        // The new side starts from a fresh helper, so nothing held in memory from the old side
        // survives into the restore.
        AppProcessTestSupport.dropSingletons();
        helper();

        BlurBackupRestoreDataChunk newDevice = new BlurBackupRestoreDataChunk();
        assertTrue(newDevice.onInit(mApp, 5));
        byte[] data = sent.toByteArray();
        for (int off = 0; off < data.length; off += 16) {
            // Each piece is a copy exactly as long as its data. For example, 40 bytes go in as
            // pieces of 16, 16 and 8.
            newDevice.onWrite(Arrays.copyOfRange(data, off, Math.min(data.length, off + 16)), 0, Math.min(16, data.length - off));
        }
        newDevice.onWriteFinish(0);
        return helper();
    }

    @Test
    public void aTransferToANewDeviceThatKnowsStackingCarriesTheSettingsAsJson() throws Exception {
        // The new device's own type-1 info serves as the peer info, so the old side writes for a
        // peer that knows stacking.
        String newDeviceInfo = new BlurBackupRestoreDataChunk().getInfo(1);
        WhiteListHelper helper = transfer(newDeviceInfo);

        assertFalse(mApp.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("recent_privacy_setting", true));
        assertFalse(helper.getIsPrivacySettingOn());
        // com.gone comes back although it has no launcher activity, so this format does not filter
        // by launchability.
        assertEquals(List.of("com.a", "com.gone"), WhiteListHelper.getSelfPrivacyListFromSharedPrefs(mApp));
        assertEquals(4, mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).getInt("recents_layout_mode", 0));
        // 0 is the old device's value, so the restore overwrote the 1 set during the transfer.
        assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(), "recents_view_mode", -1));
        assertTrue(helper.isPkgProtected("com.l", 0));
    }

    @Test
    public void anOlderPeerGetsTheByteFormatWhichKeepsOnlyLaunchableBlurApps() throws Exception {
        // the compatibility query clears what an earlier peer told, so the byte format is used
        String compat = new BlurBackupRestoreDataChunk().getInfo(BlurBackupRestoreDataChunk.TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_ENABLE);
        assertEquals(1, new org.json.JSONObject(compat).getInt("support"));
        // the byte format too comes out in several reads and is written back in chunks
        WhiteListHelper helper = transferWhole();

        assertFalse(mApp.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("recent_privacy_setting", true));
        // Only com.a is kept, since com.gone has no launcher activity on the new device.
        assertEquals(List.of("com.a"), WhiteListHelper.getSelfPrivacyListFromSharedPrefs(mApp));
        assertEquals(4, mApp.getSharedPreferences("pref_recents", Context.MODE_PRIVATE).getInt("recents_layout_mode", 0));
        // Expected as 1 here, unlike the other format, although setup stored 0.
        assertEquals(1, Settings.Secure.getInt(mApp.getContentResolver(), "recents_view_mode", -1));
        assertTrue(helper.isPkgProtected("com.l", 0));
    }

    private WhiteListHelper transferWhole() throws Exception {
        BlurBackupRestoreDataChunk oldDevice = new BlurBackupRestoreDataChunk();
        assertTrue(oldDevice.onInit(mApp, 4));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        byte[] buffer = new byte[16];
        for (int n; (n = oldDevice.onRead(buffer)) > 0; ) {
            sent.write(buffer, 0, n);
        }
        // Once drained, a further read returns -1 rather than 0.
        assertEquals(-1, oldDevice.onRead(buffer));
        for (String name : new String[]{"privacy_settings", "upslide_self_privacy_apps", "pref_recents"}) {
            mApp.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        helper().removeAppFromSpeedUpWhiteList("com.l", 0);
        AppProcessTestSupport.dropSingletons();
        helper();
        BlurBackupRestoreDataChunk newDevice = new BlurBackupRestoreDataChunk();
        assertTrue(newDevice.onInit(mApp, 5));
        byte[] data = sent.toByteArray();
        // One 1024-byte buffer is reused for every piece, so onWrite has to honour the offset and
        // length it is given and skip stale bytes beyond them.
        byte[] own = new byte[1024];
        for (int off = 0; off < data.length; off += 16) {
            int n = Math.min(16, data.length - off);
            System.arraycopy(data, off, own, 0, n);
            newDevice.onWrite(own, 0, n); // the transfer layer's own buffer, longer than the data
        }
        newDevice.onWriteFinish(0);
        return helper();
    }
}
