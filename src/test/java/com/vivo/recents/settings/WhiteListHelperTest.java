/*
 * Tests the lists the app-process white-list helper keeps: the self-chosen apps, the privacy-list
 * and lock-state broadcasts, package removal, and the speed-up list stored in its content
 * provider. Each test starts from dropped singletons, a registered speed-up provider and the
 * privacy-list permission granted, and gets the helper through idleHelper. send broadcasts an
 * intent and then idles the helper's loopers before the next assertion; speedUpRows reads the
 * provider back sorted by package name as name:type.
 */
package com.vivo.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.vivo.upslide.speedup.SpeedUpWhiteListProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhiteListHelperTest {
    /**
     * The provider's URI, read directly to check what the helper wrote rather than what it keeps
     * in memory.
     */
    private static final Uri SPEED_UP = Uri.parse("content://com.vivo.upslide.speedup.provider/speedupwhitelist");
    private final Application mApp = RuntimeEnvironment.getApplication();
    private WhiteListHelper mHelper;

    @Before
    public void setUp() throws Exception {
        AppProcessTestSupport.dropSingletons();
        Robolectric.setupContentProvider(SpeedUpWhiteListProvider.class, SpeedUpWhiteListProvider.AUTHORITY);
        // the senders of the privacy lists hold the permission
        shadowOf(mApp).grantPermissions(WhiteListHelper.PRIVACY_LIST_PERMISSION);
        mHelper = newHelper();
    }

    @After
    public void tearDown() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    private WhiteListHelper newHelper() {
        // While the singleton lives this returns the same helper and only idles its loopers; after
        // dropSingletons it builds a new one.
        return AppProcessTestSupport.idleHelper(mApp);
    }

    private void send(Intent intent) {
        // The receiver runs on the helper's loopers, so idling them through newHelper lets the
        // broadcast take effect before the caller asserts.
        mApp.sendBroadcast(intent);
        newHelper();
    }

    private List<String> speedUpRows() {
        List<String> rows = new ArrayList<>();
        // Sorting by pkgname gives the fixed order the list assertions below compare against.
        try (Cursor c = mApp.getContentResolver().query(SPEED_UP, new String[]{"pkgname", "app_type"}, null, null, "pkgname")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + ":" + c.getInt(1));
            }
        }
        return rows;
    }

    @Test
    public void aTaskIsBlurredWhenItsAppIsChosenAndThePrivacySwitchIsOn() {
        mHelper.saveSelfPrivacyPkgnames(List.of("com.a"));
        assertTrue(mHelper.shoulBlur("com.a", "com.a.Main", false, "com.a/.Main"));
        assertFalse(mHelper.shoulBlur("com.b", "com.b.Main", false, "com.b/.Main"));
        // the private-space launcher is always blurred
        assertTrue(mHelper.shoulBlur("com.b", "com.vivo.privacylauncher.VirtualSystemLauncher", false, null));

        // With the first flag false, a chosen app is no longer blurred; setting it back to true
        // restores the blur.
        mHelper.updateRecentsSettings(false, true);
        assertFalse(mHelper.shoulBlur("com.a", "com.a.Main", false, "com.a/.Main"));
        mHelper.updateRecentsSettings(true, true);
        assertTrue(mHelper.shoulBlur("com.a", "com.a.Main", false, "com.a/.Main"));
    }

    @Test
    public void privateContentIsBlurredOnlyWhileItsSwitchIsOn() {
        Intent intent = new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST").putExtra("package", "com.d")
                .putExtra("to_insert", true);
        send(intent);
        assertTrue(mHelper.shoulBlur("com.d", "com.d.Main", false, null));
        // the wallet pages of the chat app are private content too
        assertTrue(mHelper.shoulBlur("com.tencent.mm", "x", false,
                "com.tencent.mm/com.tencent.mm.plugin.mall.ui.MallWalletUI"));
        // With the second flag false, a package added by broadcast is no longer blurred; the next
        // line turns it back on for the rest of the test.
        mHelper.updateRecentsSettings(true, false);
        assertFalse(mHelper.shoulBlur("com.d", "com.d.Main", false, null));
        mHelper.updateRecentsSettings(true, true);

        // The same action without to_insert removes the package from the list.
        send(new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST").putExtra("package", "com.d"));
        assertFalse(mHelper.shoulBlur("com.d", "com.d.Main", false, null));

        // a sender without the permission changes nothing
        shadowOf(mApp).denyPermissions(WhiteListHelper.PRIVACY_LIST_PERMISSION);
        // Re-sending the insert intent now adds nothing, so com.d stays unblurred.
        send(intent);
        assertFalse(mHelper.shoulBlur("com.d", "com.d.Main", false, null));
    }

    @Test
    public void aLockedAppIsBlurredUntilUnlockedAndNeverWhileMirroring() {
        send(new Intent("vivo.intent.action.HANDLE_PRIVACY_LIST").putExtra("package", "com.e")
                .putExtra("to_insert", true).putExtra("blur_anyway", true).putExtra("from_software_lock", true));
        assertTrue(mHelper.shoulBlur("com.e", "com.e.Main", false, null));
        // The same locked app with the third argument true is not blurred.
        assertFalse(mHelper.shoulBlur("com.e", "com.e.Main", true, null));

        // Listing the package in unlock_pkg_list ends the blur the lock broadcast set.
        send(new Intent("vivo.intent.action.PRIVACY_APP_STATE_CHANGE")
                .putStringArrayListExtra("unlock_pkg_list", new ArrayList<>(List.of("com.e"))));
        assertFalse(mHelper.shoulBlur("com.e", "com.e.Main", false, null));
    }

    @Test
    public void aRemovedPackageLeavesTheChosenAppsButAReplacedOneStays() {
        mHelper.saveSelfPrivacyPkgnames(List.of("com.a", "com.b"));
        // EXTRA_REPLACING true marks an update, so com.b stays chosen; the same removal without
        // the extra drops it.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals(List.of("com.a", "com.b"), WhiteListHelper.getSelfPrivacyListFromSharedPrefs(mApp));
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")));
        assertEquals(List.of("com.a"), WhiteListHelper.getSelfPrivacyListFromSharedPrefs(mApp));
    }

    @Test
    public void lockedAppsAreStoredByTypeInTheSpeedUpProviderAndRestoredWhole() throws Exception {
        int[] changes = {0};
        // The counter sits in a one-element array so the lambda can increment it; the test
        // instance is registered as the callback owner.
        mHelper.registerCallback(this, () -> changes[0]++);
        mHelper.addAppToSpeedUpWhiteList("com.x", 0);
        mHelper.addAppToSpeedUpWhiteList("com.x", 999);
        mHelper.addAppToSpeedUpWhiteList("com.vivo.weather", 0);
        newHelper();
        // Adding com.x for users 0 and 999 gives two rows, the second with app_type 5, and the
        // weather package brings a second row for its provider package.
        assertEquals(List.of("com.vivo.weather:0", "com.vivo.weather.provider:0", "com.x:0", "com.x:5"), speedUpRows());
        assertTrue(mHelper.isPkgProtected("com.x", 999));
        assertTrue(changes[0] > 0);

        mHelper.removeAppFromSpeedUpWhiteList("com.vivo.weather", 0);
        mHelper.removeAppFromSpeedUpWhiteList("com.x", 999);
        newHelper();
        // Removing the weather package drops both of its rows, and removing user 999 drops the
        // type-5 row, leaving only com.x:0.
        assertEquals(List.of("com.x:0"), speedUpRows());
        assertFalse(mHelper.isPkgProtected("com.x", 999));

        mHelper.setSpeedUpWhiteListForRestore(List.of("com.y", "com.z"));
        newHelper();
        // Restore replaces the whole list: com.x is gone and each new package is stored with type
        // 0.
        assertEquals(List.of("com.y:0", "com.z:0"), speedUpRows());

        // another process's helper reads the same list back from the provider
        AppProcessTestSupport.dropSingletons();
        mHelper = newHelper();
        assertEquals(List.of("com.y", "com.z"), mHelper.getSpeedUpWhiteList());
        assertTrue(mHelper.isPkgProtected("com.z", 0));
    }
}
