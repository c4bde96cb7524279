package com.vivo.recents.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.vivo.recents.R;
import com.vivo.recents.settings.AppProcessTestSupport;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.virtualsystem.QuickstepVirtualSystem;
import com.vivo.recents.shared.LauncherHost;
import com.vivo.recents.shared.LauncherHostTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The virtual system's recents: two rows of cards, the private space's apps in the bottom one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VirtualRecentsViewTest {

    /** Lets the main looper and the helpers' worker threads finish what the last action queued. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** The task ids of the top and the bottom row. */
    private static List<List<Integer>> rows(VirtualRecentsView recents) {
        List<List<Integer>> rows = new ArrayList<>();
        for (int i = 0; i < recents.getChildCount(); i++) {
            if (recents.getChildAt(i) instanceof TaskStackView) {
                List<Integer> ids = new ArrayList<>();
                ((TaskStackView) recents.getChildAt(i)).getTaskViews().forEach(tv -> ids.add(tv.getTask().key.id));
                rows.add(ids);
            }
        }
        return rows;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private LauncherHost host;

    @Before
    public void setUp() throws Exception {
        AppProcessTestSupport.dropSingletons(); // the private space's lists come from this test's broadcasts
    }

    /** The virtual system's recents, its rows [[100, 102], [101, 103]]: maps and chat in the private space. */
    private VirtualRecentsView showTwoRows() throws Exception {
        // the private space's launcher is the default home: the virtual system is on
        ComponentName home = new ComponentName("com.example.privacy", QuickstepVirtualSystem.VIRTUAL_CLASSNAME);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(1);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        host = new LauncherHost(app, LauncherHostTest.tasks(
                "com.example.mail", "com.example.maps", "com.example.notes", "com.example.chat"));
        assertTrue(VirtualSystemHelper.getInstance(app).isVirtualSystem());
        // maps and chat are hidden into the private space; notes is locked
        for (String pkg : new String[] {"com.example.maps", "com.example.chat"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", pkg, null))
                    .putExtra(Intent.EXTRA_DATA_REMOVED, false));
        }
        WhiteListHelper.getInstance(app, false).addAppToSpeedUpWhiteList("com.example.notes", 0);
        idle();

        // the launcher's recents activity, in the virtual system, opened from home
        host.inVirtualSystem = true;
        host.showRecents(-1, null);
        return (VirtualRecentsView) host.plugin.getRecentsView();
    }

    @Test
    public void twoRowsFromTheHostsTasksAndClearAllKeepsTheLockedTask() throws Exception {
        VirtualRecentsView recents = showTwoRows();
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals("[[100, 102], [101, 103]]", rows(recents).toString());

        ArrayList<View> clear = new ArrayList<>();
        recents.findViewsWithText(clear, app.getString(R.string.speech_clean_tasks_description),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((View) clear.get(0).getParent()).performClick();
        idle();
        assertEquals("[[102], []]", rows(recents).toString());
        host.stop();
    }

    @Test
    public void launchTaskStartsATaskOfEitherRowAndAnswersAnUnknownId() throws Exception {
        VirtualRecentsView recents = showTwoRows();
        List<Boolean> launched = new ArrayList<>();
        for (int id : new int[] {102, 103, 99}) {
            host.plugin.launchTask(id, false, false, launched::add);
            idle();
            for (int i = 0; i < recents.getChildCount(); i++) {
                if (recents.getChildAt(i) instanceof TaskStackView) {
                    host.plugin.onLaunchTaskEnd(((TaskStackView) recents.getChildAt(i)).getTaskView(id));
                }
            }
        }
        assertEquals("[true, true, false]", launched.toString());
        host.stop();
    }
}
