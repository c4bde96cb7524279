/*
 * Dismisses two tasks through killAppForTask and waits in real time for the broadcasts that the
 * background removal sends. The first task's broadcast carries its package name as the "pkg"
 * extra, and the second task's broadcast has its own action. Shared singletons are dropped before
 * and after each test, so no test sees state left by another.
 */
package com.vivo.recents.settings.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.recents.settings.AppProcessTestSupport;
import com.vivo.recents.shared.model.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentUtilsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Carrying both annotations, the method runs on each side of every test.
     */
    @Before
    @After
    public void dropSingletons() throws Exception {
        AppProcessTestSupport.dropSingletons();
    }

    /**
     * Builds a task whose key comes from a RecentTaskInfo with the given id and a main-action
     * intent for pkg/pkg.Main; for example, id 7 and "com.vivo.assistant" give the component
     * com.vivo.assistant.Main.
     */
    private static Task task(int id, String pkg) {
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = id;
        info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
        return new Task(new Task.TaskKey(info));
    }

    /**
     * Polls for at most 5 seconds of wall time, idling the main looper and yielding each round,
     * until at least count broadcasts are recorded. On timeout it returns the shorter list, and
     * the caller's get then fails.
     */
    private List<Intent> broadcastsWhenIdle(int count) {
        // the removal runs on a background executor; real time, as Robolectric's clock stands still
        long end = System.nanoTime() + 5_000_000_000L;
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        while (sent.size() < count && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
            sent = shadowOf(mApp).getBroadcastIntents();
        }
        return sent;
    }

    @Test
    public void dismissingTheTaskOfAnAppThatCleansItselfUpTellsThatApp() {
        Task assistant = task(7, "com.vivo.assistant");
        Task secure = task(8, "com.iqoo.secure");
        // The list is an ArrayList copy because List.of gives an immutable list.
        List<Task> all = new ArrayList<>(List.of(assistant, secure));
        RecentUtils.killAppForTask(mApp, assistant, all);
        RecentUtils.killAppForTask(mApp, secure, all);

        // The two dismissals go out in call order, so index 0 belongs to the first task and index
        // 1 to the second.
        List<Intent> sent = broadcastsWhenIdle(2);
        assertEquals("intent.action.recent_task_removed", sent.get(0).getAction());
        assertEquals("com.vivo.assistant", sent.get(0).getStringExtra("pkg"));
        assertEquals("intent.action.remove_recent_task", sent.get(1).getAction());
    }

}
