/*
 * Tests how the helper treats the private-space launcher task apart from other recent tasks. A
 * stub content provider registered under the private-space authority records every called method
 * and answers whether verification is needed. The first test calls the helper directly in the app
 * process. The second runs the plug-in inside a launcher host with a home activity, launches the
 * private-space task, and checks that the launch waits on a verification activity started for
 * result and goes ahead once RESULT_OK comes back. The stub's static state and the singletons are
 * reset before and after every test.
 */
package com.vivo.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.settings.virtualsystem.QuickstepVirtualSystem;
import com.vivo.recents.shared.LauncherHost;
import com.vivo.recents.shared.LauncherHostTest;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.views.TaskStackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class VirtualSystemHelperTest {
    /** The private-space app's provider, as far as recents asks it: whether to verify, and deletes. */
    public static class XSpaceProvider extends ContentProvider {
        /**
         * A copy-on-write list, since the entrance query named in cardCalls arrives on another
         * thread while the test reads the list.
         */
        static final List<String> sCalls = new CopyOnWriteArrayList<>();
        /**
         * Read on every call, so a test can change the answer between calls.
         */
        static boolean sNeedVerify;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            sCalls.add(method);
            Bundle result = new Bundle();
            result.putBoolean("need_verify_for_recent_card", sNeedVerify);
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() throws Exception {
        // Clears the recorded calls and the verify flag along with the singletons, so counts and
        // answers never carry between tests.
        AppProcessTestSupport.dropSingletons();
        XSpaceProvider.sCalls.clear();
        XSpaceProvider.sNeedVerify = false;
    }

    /**
     * Only the id and the base component are set; lastActiveTime keeps its default.
     */
    private static Task.TaskKey key(int id, String pkg, String cls) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = id;
        info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, cls));
        return new Task.TaskKey(info);
    }

    /** the calls about recent cards; on start it also asks, on another thread, whether the entrance is hidden */
    private static List<String> cardCalls() {
        List<String> calls = new ArrayList<>(XSpaceProvider.sCalls);
        // List.remove(Object) removes only the first matching entry, leaving the card-related
        // calls in order.
        calls.remove("method_xspace_need_hide_xspace_entrance");
        return calls;
    }

    @Test
    public void onlyThePrivateSpaceLauncherTaskIsTreatedAsTheVirtualSystem() {
        Robolectric.setupContentProvider(XSpaceProvider.class, "com.vivo.xspace.dataprovider");
        VirtualSystemHelper helper = VirtualSystemHelper.getInstance(mApp);
        Task.TaskKey app = key(3, "com.test.app", "com.test.app.Main");
        Task.TaskKey virtual = key(5, "com.vivo.privacylauncher", "com.vivo.privacylauncher.VirtualSystemLauncher");

        // For an ordinary app task, neither call reaches the provider, as the empty list after
        // them shows.
        assertFalse(helper.removeVirtualTask(app));
        assertFalse(helper.needStartVirtualSystem(false, app));
        assertEquals(List.of(), cardCalls());

        // its card is deleted through the private-space app
        assertTrue(helper.removeVirtualTask(virtual));
        assertEquals(List.of("method_xspace_recent_card_delete"), cardCalls());
        // no verification wanted: nothing to start; wanted: the app process has no launcher activity to start it from
        assertFalse(helper.needStartVirtualSystem(false, virtual));
        XSpaceProvider.sNeedVerify = true;
        assertFalse(helper.needStartVirtualSystem(false, virtual));
        // Three card calls by now: the delete plus one verification query for each of the two
        // needStartVirtualSystem calls on the private-space key.
        assertEquals(3, cardCalls().size());

        ArrayList<Task> tasks = new ArrayList<>(List.of(new Task(app), new Task(virtual)));
        // In this process the helper returns both tasks, the private-space one included, as normal
        // and none as virtual.
        assertEquals(tasks, helper.splitTaskWithNormal(tasks));
        assertEquals(List.of(), helper.splitTaskWithVirtual(tasks));
    }

    @Test
    @Config(application = Application.class) // in the launcher, which loads the recents plug-in
    public void aPrivateSpaceTaskWaitsForVerificationAndLaunchesOnResultOk() throws Exception {
        // the launcher is home; the private space's launcher is a recent task that the private space verifies
        ComponentName launcher = new ComponentName(BaseActivityManager.LAUNCHER_PACKAGE_NAME,
                BaseActivityManager.LAUNCHER_PACKAGE_NAME + ".Launcher");
        // A home filter with priority 1 on the launcher component, added to the package manager
        // first, makes this activity the home the plug-in finds.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(1);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Robolectric.setupContentProvider(XSpaceProvider.class, "com.vivo.xspace.dataprovider");
        XSpaceProvider.sNeedVerify = true;
        List<ActivityManager.RecentTaskInfo> tasks = LauncherHostTest.tasks("com.example.mail", "com.vivo.privacylauncher");
        // The second recent task's component is replaced with the private-space launcher class,
        // making it the task that needs verification.
        tasks.get(1).baseIntent.setComponent(new ComponentName("com.vivo.privacylauncher", QuickstepVirtualSystem.VIRTUAL_CLASSNAME));
        LauncherHost host = new LauncherHost(mApp, tasks);
        // the launcher's own overview
        Activity home = Robolectric.buildActivity(Activity.class, new Intent().setComponent(launcher)).setup().get();
        // The plug-in's recents view becomes the home activity's content, so started activities
        // are recorded on home.
        home.setContentView(host.plugin.createRecentsView(home, true));
        host.plugin.reloadTasks(-1, null);
        host.plugin.enterStandardRecents(false, true, false);
        // Reload, enter and settle run in order so the task stack exists before a launch is
        // requested.
        host.settle();

        // With verification wanted, launching task 101 does not start it: the launch flag stays
        // false and a verify-page intent is started for result from home.
        host.plugin.launchTask(101, true, false, null);
        assertFalse(TaskStackView.isLaunchingTask());
        ShadowActivity.IntentForResult verify = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.vivo.xspace.action.VERIFY_PAGE", verify.intent.getAction());
        // The result goes back with the same request code and RESULT_OK, and only then is a launch
        // under way.
        host.plugin.onActivityResult(true, verify.requestCode, Activity.RESULT_OK, null);
        assertTrue(TaskStackView.isLaunchingTask());
        host.stop();
    }
}
