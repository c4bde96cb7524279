/*
 * Drives the recents plug-in through LauncherHost as the launcher would, with tasks mail, maps and
 * notes at ids 100, 101 and 102. Most tests open recents with task 100 running. They then check
 * the view tree, the callback calls recorded in mHost.asked, or the broadcasts and services the
 * app recorded. Helpers send touch and hover events, pick task-menu options by their text, and
 * read the dump. Each test gets a fresh host, and the host is stopped afterwards only while the
 * plug-in instance still exists.
 */
package com.vivo.recents.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.window.RemoteTransition;

import com.android.internal.logging.InstanceId;

import com.android.systemui.recents.OverviewProxyService;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.android.wm.shell.util.GroupedRecentTaskInfo;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.R;
import com.vivo.recents.RecentsActivityHelper;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.actions.SingleLayoutModeBottomActions;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.settings.RecentSettingsActivity;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskThumbnailView;
import com.vivo.recents.views.TaskView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The jobs of the recents plug-in, driven as the launcher example drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecentsPluginImplTest {
    private Application mApp;
    private LauncherHost mHost;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // the white list watches the content resolver of the app it was made with; each test has its own
        ReflectionHelpers.setStaticField(WhiteListHelper.class, "sInstance", null);
        // The host creates the plug-in, hands it the binders and loads the three tasks before any
        // test body runs.
        mHost = new LauncherHost(mApp, LauncherHostTest.tasks("com.example.mail", "com.example.maps", "com.example.notes"));
    }

    @After
    public void tearDown() {
        // A test that destroyed the plug-in itself leaves no instance behind, and stop is then
        // skipped instead of being run on a destroyed plug-in.
        if (RecentsPluginImpl.sInstance != null) {
            mHost.stop();
        }
    }

    /**
     * Opens recents with mail (task 100) as the running task and returns the view the plug-in
     * built.
     */
    private RecentsView showRecents() {
        mHost.showRecents(100, "com.example.mail");
        return (RecentsView) mHost.plugin.getRecentsView();
    }

    private void idle() {
        mHost.settle();
    }

    /** Runs the main looper until the condition holds (the white list answers on its own thread). */
    private static void waitFor(BooleanSupplier condition) {
        assertTrue(LauncherHost.runMainThreadUntil(condition));
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the string, or null.
     * contentEquals also matches styled CharSequence text.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof check in the loop condition stops the descent at leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses the card and picks a task menu option. */
    private void menu(TaskView card, String option) {
        // The long press opens the menu, and idling lets it show before the search. The click goes
        // to the option's parent, the row that handles it. A missing option makes find return null
        // and the call throw.
        card.performLongClick();
        idle();
        ((View) find(mHost.activity.getWindow().getDecorView(), option).getParent()).performClick();
        idle();
    }

    /**
     * The dump is written with a two-space prefix into a string, which tests search for the
     * model's and the icon cache's entries.
     */
    private String dump() {
        StringWriter out = new StringWriter();
        mHost.plugin.dump("  ", new PrintWriter(out));
        return out.toString();
    }

    /**
     * Ids come in the order getTaskViews returns the cards, so the assertions also check order.
     */
    private static List<Integer> ids(TaskStackView stack) {
        List<Integer> ids = new ArrayList<>();
        stack.getTaskViews().forEach(tv -> ids.add(tv.getTask().key.id));
        return ids;
    }

    @Test
    public void createSetsUpGloballyAndDestroyUndoesIt() {
        // Creation stores the same application both as the launcher context and in the callback
        // wrapper.
        assertSame(mApp, RecentsPluginImpl.getLauncherContext());
        assertSame(mApp, LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication());
        // The receiver count is taken before destroy; a smaller count afterwards shows that
        // destroy unregistered at least one receiver.
        int receivers = shadowOf(mApp).getRegisteredReceivers().size();
        mHost.plugin.destroy();
        assertNull(RecentsPluginImpl.getLauncherContext());
        assertNull(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication());
        assertTrue(shadowOf(mApp).getRegisteredReceivers().size() < receivers);
    }

    @Test
    public void setProxyHoldsTheBindersAndTaskChangesReachTheLauncher() {
        assertTrue(SystemUiProxy.INSTANCE.get(mApp).isActive());
        assertTrue(SystemUiProxy.INSTANCE.get(mApp).isRecentTasksActive());
        mHost.asked.clear();
        mHost.recentTasks.notifyRecentTasksChanged();
        idle();
        // The expected entry is the host's log format, method name plus Arrays.toString of the
        // arguments, for a callMethod made after the shell's change notice.
        assertTrue(mHost.asked.toString(), mHost.asked.contains("callMethod[4, null]"));
    }

    @Test
    public void recentsShowsACardPerTaskWithThumbnailPushedByTheHost() {
        // Three tasks give three cards, and card 101 takes its title from the label the tasks
        // helper built.
        RecentsView recents = showRecents();
        assertEquals(3, recents.getTaskStackView().getTaskViews().size());
        TaskView card = recents.getTaskStackView().getTaskView(101);
        assertNotNull(card);
        assertEquals("maps", card.getTask().title);
        assertNotNull(card.getTask().icon);
        Bitmap shot = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        mHost.plugin.onTaskThumbnailCaptured(101, shot, 1, new Rect(0, 0, 40, 80), false, 0, 0, 1, 0);
        // assertSame shows that the card holds the very bitmap the host pushed.
        assertSame(shot, card.getThumbnailData().thumbnail);
    }

    @Test
    public void firstUseTipShowsOnceRecentsAreEnteredCompletely() {
        showRecents(); // the launcher example calls onEnterStandardRecentsCompletely after the enter animation
        // The tip is the latest popup the application recorded; showRecents has already made the
        // completed-enter call.
        PopupWindow tip = shadowOf(mApp).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertNotNull(find(tip.getContentView(), mApp.getString(R.string.task_bar_show_tips_new)));
    }

    @Test
    public void getTasksGivesTheLauncherGroupedTasksWithAChangeId() {
        List<GroupedRecentTaskInfo> got = new ArrayList<>();
        // The returned change id stays valid until invalidateTasks is called.
        int changeId = mHost.plugin.getTasks((tasks, all) -> got.addAll(tasks));
        idle();
        assertEquals(3, got.size());
        // The launcher gets one group per task here, and the first group's first task is 100.
        assertEquals(100, got.get(0).getTaskInfo1().taskId);
        assertTrue(mHost.plugin.isTaskListValid(changeId));
        mHost.plugin.invalidateTasks();
        assertFalse(mHost.plugin.isTaskListValid(changeId));
    }

    @Test
    public void launchTaskOrTapOnACardStartsTheTask() {
        TaskStackView stack = showRecents().getTaskStackView();
        List<Boolean> result = new ArrayList<>();
        // The callback receives true once the launch has run, and the static launching flag stays
        // set until onLaunchTaskEnd clears it.
        mHost.plugin.launchTask(102, false, false, result::add);
        idle();
        assertEquals("[true]", result.toString());
        assertTrue(TaskStackView.isLaunchingTask());
        mHost.plugin.onLaunchTaskEnd(stack.getTaskView(102));
        assertFalse(TaskStackView.isLaunchingTask());
        // A tap on another card sets the launching flag again, which shows that the tap path goes
        // through the same launch.
        stack.getTaskView(101).performClick();
        idle();
        assertTrue(TaskStackView.isLaunchingTask());
    }

    @Test
    public void callMethodSetsTheLaunchAnimationStateFromTheHost() {
        RecentsView recents = showRecents();
        HashMap<String, Object> params = new HashMap<>();
        // Under call 22, the value "0" sets the launch animation state to running and "1" clears
        // it.
        params.put("LaunchTaskAnimState", "0");
        mHost.plugin.callMethod(22, params);
        assertTrue(recents.isLaunchTaskAnimRunning());
        params.put("LaunchTaskAnimState", "1");
        mHost.plugin.callMethod(22, params);
        assertFalse(recents.isLaunchTaskAnimRunning());
        params.put("state", "start");
        // This call has no assertion, so it only has to return without throwing.
        mHost.plugin.callMethod(23, params);
    }

    @Test
    public void dumpShowsTheModelAndIconCacheWhichTrimKeepsAndClearEmpties() {
        showRecents();
        // dump is called again for each check, so every assertion reads the current state.
        assertTrue(dump().contains("tasks (3):"));
        assertTrue(dump().contains("title='maps'"));
        // Trimming at the UI-hidden level keeps the model, since the maps title is still dumped
        // afterwards.
        mHost.plugin.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertTrue(dump().contains("title='maps'"));
        // Clearing the icon cache leaves no "item:" entries in the dump.
        mHost.plugin.clearRecentViewIconCache();
        assertFalse(dump().contains("item:"));
    }

    /** Drags the card slowly (no fling) by dy and lets go; the drag's animation runs out. */
    private static void drag(RecentsView recents, TaskView tv, float dy) {
        // Ten steps of 100 ms spread the move over a second, slow enough that it counts as no
        // fling.
        drag(recents, tv, 0, dy, 100);
    }

    private static void drag(RecentsView recents, TaskView tv, float dx, float dy, long stepMillis) {
        drag(recents, tv, dx, dy, stepMillis, 10, MotionEvent.ACTION_UP);
    }

    /** Drags the card by dx, dy in steps of the given time and ends with endAction; what follows runs out. */
    private static void drag(RecentsView recents, TaskView tv, float dx, float dy, long stepMillis, int steps,
            int endAction) {
        // The start point is the card's centre including its current translation, so a repeated
        // drag starts where the card now shows.
        float x = (tv.getLeft() + tv.getRight()) / 2f + tv.getTranslationX();
        float y = (tv.getTop() + tv.getBottom()) / 2f + tv.getTranslationY();
        long t = SystemClock.uptimeMillis();
        // Event 0 is DOWN, events 1 to steps are MOVE, and event steps + 1 is endAction. With
        // steps 10, dy -300 and stepMillis 100, event 5 is 150 px up at 500 ms, and the end event
        // is 300 px up at 1.1 s.
        for (int i = 0; i <= steps + 1; i++) {
            MotionEvent ev = MotionEvent.obtain(t, t + i * stepMillis, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == steps + 1 ? endAction : MotionEvent.ACTION_MOVE,
                    x + dx * Math.min(i, steps) / steps, y + dy * Math.min(i, steps) / steps, 0);
            recents.dispatchTouchEvent(ev);
            ev.recycle();
        }
        // Three seconds of looper time let settle and dismiss animations finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aSidewaysFlingTellsTheLauncherItsScrollStartedAndThenEnded() {
        RecentsView recents = showRecents();
        mHost.asked.clear();
        // 300 px sideways in ten 10 ms steps is fast enough to fling.
        drag(recents, recents.getTaskStackView().getTaskView(100), -300, 0, 10);
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        mHost.activity.getWindow().getDecorView().draw(new Canvas(frame)); // the host's next frame, as Robolectric draws none
        assertEquals("[onRecentsScrollStart, onRecentsScrollEnd]", scrollCalls());
    }

    @Test
    public void eachSidewaysDragTheLauncherHearsStartGetsItsEnd() {
        RecentsView recents = showRecents();
        TaskStackView stack = recents.getTaskStackView();
        List<String> heard = new ArrayList<>();
        // Just past the slop toward the first card's bound, lifted slowly or taken by the system: nothing is left to scroll.
        for (int endAction : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            // With one step of 300 ms, the single move reaches -70 at 300 ms and the end comes at
            // 600 ms, too slow to fling.
            drag(recents, stack.getTaskView(100), -70, 0, 300, 1, endAction);
            heard.add(scrollCalls());
        }
        // The second fling starts on card 101 before anything from the first has been waited on
        // beyond drag's own idle, and each start must still get its end.
        drag(recents, stack.getTaskView(100), 300, 0, 10); // a fling, and a drag before it has run out
        drag(recents, stack.getTaskView(101), 300, 0, 10); // the card now under the finger
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        mHost.activity.getWindow().getDecorView().draw(new Canvas(frame));
        heard.add(scrollCalls());
        // Each round must hear a start and then its end, with two pairs for the two flings.
        assertEquals("[[onRecentsScrollStart, onRecentsScrollEnd], [onRecentsScrollStart, onRecentsScrollEnd], "
                + "[onRecentsScrollStart, onRecentsScrollEnd, onRecentsScrollStart, onRecentsScrollEnd]]", heard.toString());
    }

    /** The launcher's scroll calls since the last time asked. */
    private String scrollCalls() {
        // Drops every call that is not a scroll call, then clears the log, so the next read holds
        // only later calls.
        mHost.asked.removeIf(call -> !call.startsWith("onRecentsScroll"));
        String calls = mHost.asked.toString();
        mHost.asked.clear();
        return calls;
    }

    @Test
    public void swipingACardAwayPastTheThresholdRemovesItsTask() {
        RecentsView recents = showRecents();
        TaskStackView stack = recents.getTaskStackView();
        // The dismiss distance is read per task, so the thresholds follow the layout in use.
        float distance = stack.getTaskDismissDistance(stack.getTaskView(100).getTask());
        // 30% of the distance is not enough and the card stays; the later 70% drag dismisses it.
        drag(recents, stack.getTaskView(100), -0.3f * distance);
        assertEquals("[100, 101, 102]", ids(stack).toString());
        drag(recents, stack.getTaskView(100), -0.7f * distance);
        assertEquals("[101, 102]", ids(stack).toString());
        assertNull(stack.findTaskWithId(100));
    }

    @Test
    public void enterAndExitAnimationsEndInTheirEndState() {
        RecentsView recents = showRecents();
        TaskStackView stack = recents.getTaskStackView();
        // The animation is ended at once, so the views hold the animation's final values.
        AnimatorSet enter = mHost.plugin.enterStandardRecents(true, false, false);
        enter.start();
        enter.end();
        float[] ended = {stack.getTaskView(100).getTranslationX(), stack.getTaskView(101).getTranslationX(),
                stack.getTaskView(101).getScaleX()};
        // An immediate relayout gives the resting layout, which must match the ended animation
        // within half a pixel.
        stack.relayoutTaskViews(AnimationProps.IMMEDIATE);
        assertArrayEquals(new float[]{stack.getTaskView(100).getTranslationX(), stack.getTaskView(101).getTranslationX(),
                stack.getTaskView(101).getScaleX()}, ended, 0.5f);
        assertEquals(1f, stack.getTaskView(101).getAlpha(), 0.01f);

        boolean[] home = {false};
        // The exit gets four seconds of looper time to run, call the home runnable and hide the
        // view.
        mHost.plugin.exitStandardRecents(true, () -> home[0] = true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(home[0]);
        assertEquals(View.GONE, recents.getVisibility());
    }

    @Test
    public void stackLayoutBottomBarSpringsInForTheSpringsOwnDuration() {
        Animator show = new SingleLayoutModeBottomActions(showRecents(), true).getAnimation(true);
        // The duration must be positive and under three seconds, and it is printed when the check
        // fails.
        assertTrue(String.valueOf(show.getTotalDuration()), show.getTotalDuration() > 0 && show.getTotalDuration() < 3000);
    }

    @Test
    public void clearAllKeepsTheRunningAndTheLockedTasks() {
        TaskStackView stack = showRecents().getTaskStackView();
        // Each lock goes through the task menu; the white list answers on its own thread, hence
        // the waits.
        menu(stack.getTaskView(101), "Lock");
        menu(stack.getTaskView(102), "Lock");
        waitFor(() -> stack.getTaskView(102).getTask().ext.isVivoLocked());
        // Unlocking 102 leaves only 101 locked.
        menu(stack.getTaskView(102), "Unlock");
        waitFor(() -> !stack.getTaskView(102).getTask().ext.isVivoLocked());
        assertTrue(stack.getTaskView(101).getTask().ext.isVivoLocked());
        mHost.activity.findViewById(R.id.action_clean).performClick();
        idle();
        // Clear keeps 100 because it is the running task passed to showRecents, and keeps 101
        // because it is locked.
        assertEquals("[100, 101]", ids(stack).toString());
    }

    @Test
    public void clearAllFromASplitPairKeepsEachHalfWithItsUser() throws RemoteException {
        // The host pairs 100 and 101 in split screen before recents opens.
        mHost.splitScreen.startTasks(100, null, 101, null, 1, 0.5f, null, null);
        showRecents();
        mHost.activity.findViewById(R.id.action_clean).performClick();
        idle();
        Intent speedUp = shadowOf(mApp).getNextStartedService();
        // Skips other started services until the kill-background service; if none is found,
        // speedUp ends null and the next line throws.
        while (speedUp != null && !"com.android.KILL_BG_APPS_SERVICE".equals(speedUp.getAction())) {
            speedUp = shadowOf(mApp).getNextStartedService();
        }
        // The reserved package list and app-id list must each hold four entries.
        assertEquals(4, speedUp.getStringArrayListExtra("reserve_pkgs").size());
        assertEquals(4, speedUp.getIntegerArrayListExtra("reserve_appIDS").size());
    }

    @Test
    public void aTapOnEmptySpaceGoesHomeOnceAndACancelNever() {
        RecentsView recents = showRecents();
        int[] at = new int[2];
        // Offsets of 2 px from the stack's top-left corner place the touch off every card.
        recents.getTaskStackView().getLocationInWindow(at); // its top-left corner holds no card
        List<Long> homes = new ArrayList<>();
        for (int endAction : new int[]{MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP}) {
            mHost.asked.clear();
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, endAction}) {
                // Down and end share one time and place, so the pair is a tap, not a drag.
                MotionEvent ev = MotionEvent.obtain(t, t, action, at[0] + 2, at[1] + 2, 0);
                recents.getRootView().dispatchTouchEvent(ev);
                ev.recycle();
            }
            homes.add(mHost.asked.stream().filter(c -> c.startsWith("onRecentsViewStartHome")).count());
        }
        // A cancelled tap goes home zero times, and a completed tap goes home once.
        assertEquals("[0, 1]", homes.toString());
    }

    @Test
    public void aNewIntentIntoTheVirtualSystemShowsItsPanel() {
        showRecents();
        // The second argument marks the intent as coming into the virtual system.
        mHost.plugin.onRecentsActivityNewIntent(new Intent(), true);
        View panel = RecentsActivityHelper.getInstance().getOverviewPanel();
        assertNotNull(panel.getParent());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void taskMenuOpensTheRecentsSettings() {
        menu(showRecents().getTaskStackView().getTaskView(101), "Recent tasks settings");
        // The menu option starts the settings activity, which the application records as started.
        assertEquals(RecentSettingsActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void taskMenuPinsTheTaskThroughSystemUiOnceTheSettingAllowsPinning() {
        // The system setting must allow pinning first.
        Settings.System.putInt(mApp.getContentResolver(), "lock_to_app_enabled", 1);
        List<Integer> pinned = new ArrayList<>();
        // The proxy subclass records each pinned id and still calls the real method; setProxy
        // swaps it in before recents open.
        mHost.plugin.setProxy(new OverviewProxyService() {
            @Override
            public void startScreenPinning(int taskId) throws RemoteException {
                pinned.add(taskId);
                super.startScreenPinning(taskId);
            }
        }, mHost.splitScreen, mHost.recentTasks);
        menu(showRecents().getTaskStackView().getTaskView(101), "Pin");
        assertEquals("[101]", pinned.toString());
    }

    @Test
    public void fixedLandscapeKeepsTheNoDisplayActivityUntilUnfixed() {
        // in the launcher's own overview, whose window registers the helper
        ActivityController<Activity> launcher = Robolectric.buildActivity(Activity.class,
                new Intent().setComponent(new ComponentName(BaseActivityManager.LAUNCHER_PACKAGE_NAME,
                        BaseActivityManager.LAUNCHER_PACKAGE_NAME + ".Launcher"))).setup();
        // The recents view is built for the launcher's own overview and set as that window's
        // content.
        launcher.get().setContentView(mHost.plugin.createRecentsView(launcher.get(), true));
        mHost.plugin.fixedLandscape(FixedLandHelper.ALL_SCENES, 1);
        // The no-display activity is only created, so unfixing must be what finishes it.
        Activity noDisplay = Robolectric.buildActivity(Activity.class, new Intent().setComponent(new ComponentName(
                BaseActivityManager.LAUNCHER_PACKAGE_NAME, "com.android.quickstep.recents.RecentsNoDisplayActivity"))).create().get();
        assertTrue(mHost.plugin.isHasFixedLandscape());
        mHost.plugin.checkIsNeedLockPortrait(true, false);
        mHost.plugin.unFixedLandscape();
        // Finishing may come from another thread, so the main looper is run until it happens.
        waitFor(noDisplay::isFinishing);
        launcher.destroy();
    }

    @Test
    public void neighbourTasksAndLayoutGeometry() {
        TaskStackView stack = showRecents().getTaskStackView();
        // One step after task 100 is task 101.
        assertEquals(101, mHost.plugin.getNearByTaskId(100, 1).getTaskInfo1().taskId);
        int[] location = new int[2];
        int[] expected = new int[2];
        mHost.plugin.getNearByTaskViewLocation(1, location); // no gesture attached: one step from none is the first card
        stack.getTaskViews().get(0).getLocationOnScreen(expected);
        assertArrayEquals(expected, location);
        RectF current = mHost.plugin.getTaskBoundsInStandardRecents(100);
        RectF next = mHost.plugin.getTaskBoundsInStandardRecents(101);
        assertEquals(current.width(), next.width(), 0.01f);
        assertTrue(mHost.plugin.getSpaceSizeBetweenTasks(100) > 0);
        float[] params = new float[6];
        // Six slots are filled; slot 4 must be exactly 0.56.
        mHost.plugin.getTaskLayoutParams(params);
        assertEquals(0.56f, params[4], 0f);
        assertTrue(mHost.plugin.getTaskCornerRadius() > 0);
        assertTrue(mHost.plugin.isPageLayout());
        // The default layout is paged and not grid.
        assertFalse(mHost.plugin.isGridMode());
    }

    @Test
    public void reloadShowsEachTaskOnceOnItsNewTaskAsOnFirstOpen() {
        TaskStackView stack = showRecents().getTaskStackView();
        float x = stack.getTaskView(101).getTranslationX();
        // Invalidating first forces the reload to rebuild the model instead of reusing the old
        // list.
        mHost.plugin.invalidateTasks();
        mHost.plugin.reloadTasks(100, "com.example.mail");
        idle();
        assertEquals("[100, 101, 102]", ids(stack).toString());
        // The card's task must be the same object as the stack's task for that id, so no stale
        // task stays bound.
        assertSame(stack.findTaskWithId(101), stack.getTaskView(101).getTask());
        // The card's place after reload matches the first opening within half a pixel.
        assertEquals(x, stack.getTaskView(101).getTranslationX(), 0.5f);
    }

    @Test
    public void snapshotPushedOnceShowsAgainWhenRecentsOpensAgain() {
        showRecents();
        Bitmap shot = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        mHost.plugin.onTaskThumbnailCaptured(101, shot, 1, new Rect(0, 0, 40, 80), false, 0, 0, 1, 0);
        // Only the activity's lifecycle ends; the plug-in itself is not destroyed, so its cache
        // can keep the snapshot.
        mHost.plugin.onRecentsActivityPause();
        mHost.plugin.onRecentsActivityStop();
        mHost.plugin.onRecentsActivityDestroy();
        // The new activity's card shows the very bitmap pushed before.
        assertSame(shot, showRecents().getTaskStackView().getTaskView(101).getThumbnailData().thumbnail);
    }

    @Test
    public void aSplitPairShowsBothHalvesSnapshotsWhenRecentsOpensAgain() throws RemoteException {
        mHost.splitScreen.startTasks(100, null, 101, null, 1, 0.5f, null, null);
        showRecents();
        for (int taskId : new int[] {100, 101}) {
            // Each half of the pair gets its own snapshot.
            mHost.plugin.onTaskThumbnailCaptured(taskId, Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888),
                    1, new Rect(0, 0, 40, 80), false, 0, 0, 1, 0);
        }
        mHost.plugin.onRecentsActivityPause();
        mHost.plugin.onRecentsActivityStop();
        mHost.plugin.onRecentsActivityDestroy();
        TaskThumbnailView thumbnails = showRecents().getTaskStackView().getTaskView(100).getTaskThumbnailView();
        // One card holds both halves, and both halves keep their snapshots after recents reopen.
        assertEquals("true,true", thumbnails.hasThumbnail(100) + "," + thumbnails.hasThumbnail(101));
    }

    @Test
    public void withTalkBackOnATouchOffTheOpenMenuClosesIt() {
        // Enables accessibility with the screen-reader service listed, then notifies observers so
        // the manager reads the change.
        Settings.Secure.putInt(mApp.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService");
        mApp.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES), null); // as the settings provider does
        waitFor(TalkBackManager.getInstance()::isTalkbackEnabled);
        TaskStackView stack = showRecents().getTaskStackView();
        stack.getTaskView(101).performLongClick();
        idle();
        // The move is at (1, 1), away from the open menu.
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0); // off the menu
        assertTrue(stack.isMenuShowing(move));
        stack.dispatchTouchEvent(move);
        // One second lets the menu's close run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(stack.isMenuShowing(move));
    }

    /** The mouse over the view (three quarters into it), then the host's frames run. */
    private void mouse(View over) {
        // 300 ms of looper time let the hover animations run.
        hover(over);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The mouse over the view (three quarters into it). */
    private void hover(View over) {
        int[] at = new int[2];
        // The point is three quarters across and down the view; a view at (0, 0) that is 100 px
        // wide is hovered at x = 75.
        over.getLocationInWindow(at);
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_HOVER_MOVE,
                at[0] + over.getWidth() * 0.75f, at[1] + over.getHeight() * 0.75f, 0);
        // Marking the event as from a mouse lets it be handled as a pointer hover and not as
        // touch.
        e.setSource(InputDevice.SOURCE_MOUSE);
        mHost.activity.dispatchGenericMotionEvent(e);
    }

    @Test
    public void mouseOverClearMovesAndGrowsItUnderItsLightUntilItLeaves() {
        RecentsView recents = showRecents();
        View card = recents.getTaskStackView().getTaskView(100);
        View clear = ((ViewGroup) mHost.activity.findViewById(R.id.action_clean)).getChildAt(0);
        // The hover light is reached through private fields by name, so renaming any of them
        // breaks this lookup.
        View light = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(recents, "mBottomActionsController"), "mBottomActions"),
                "mCleanLayoutHoverHelp"), "mHoverView");
        // Hovering the card first gives the later hover on clear an entry from outside.
        mouse(card);
        mouse(clear);
        // Under the mouse, the clear button moves right and down, grows to 1.1 and its light shows
        // fully.
        assertTrue(clear.getTranslationX() > 0 && clear.getTranslationY() > 0);
        assertEquals(1.1f, clear.getScaleX(), 0.001f);
        assertEquals(1f, light.getAlpha(), 0.001f);
        // Leaving returns the button to its place and size and hides the light.
        mouse(card);
        assertEquals(0f, clear.getTranslationX(), 0.01f);
        assertEquals(1f, clear.getScaleX(), 0.001f);
        assertEquals(View.INVISIBLE, light.getVisibility());
    }

    @Test
    public void hoveringBackOntoClearWhileItGoesBackEndsWithItAtItsPlace() {
        View card = showRecents().getTaskStackView().getTaskView(100);
        View clear = ((ViewGroup) mHost.activity.findViewById(R.id.action_clean)).getChildAt(0);
        mouse(card);
        mouse(clear);
        // No idle follows this hover, so the return animation is still running when the mouse
        // comes back.
        hover(card); // its way back has not ended
        mouse(clear);
        mouse(card);
        // The final leave must still end at the button's place on both axes.
        assertEquals(0f, clear.getTranslationX(), 0.01f);
        assertEquals(0f, clear.getTranslationY(), 0.01f);
    }

    /** How many entries the launcher gets: a split pair is one. */
    private int groups() {
        // getTasks answers asynchronously, so the groups are counted after settle.
        List<GroupedRecentTaskInfo> got = new ArrayList<>();
        mHost.plugin.getTasks((tasks, all) -> got.addAll(tasks));
        idle();
        return got.size();
    }

    @Test
    public void launchingASplitPairStartsBothTasksThroughTheShellsSplitScreen() throws RemoteException {
        List<String> started = new ArrayList<>();
        // The subclass records each pair started and still calls the real start, so the shell's
        // state stays paired.
        SplitScreenController splitScreen = new SplitScreenController(mApp, mHost.recentTasks) {
            @Override
            public void startTasks(int taskId1, Bundle options1, int taskId2, Bundle options2, int splitPosition,
                    float splitRatio, RemoteTransition remoteTransition, InstanceId instanceId) throws RemoteException {
                started.add(taskId1 + "+" + taskId2);
                super.startTasks(taskId1, options1, taskId2, options2, splitPosition, splitRatio, remoteTransition, instanceId);
            }
        };
        // Installing this controller before the host pairs the tasks makes that pairing go through
        // it too.
        mHost.plugin.setProxy(new OverviewProxyService(), splitScreen, mHost.recentTasks);
        splitScreen.startTasks(100, null, 101, null, 1, 0.5f, null, null); // the host puts mail above maps
        TaskStackView stack = showRecents().getTaskStackView();
        // The pair shows as one card under id 100, leaving 100 and 102.
        assertEquals("[100, 102]", ids(stack).toString());
        // Clearing drops the pairing call made above, so only the launch's start is checked.
        started.clear();
        List<Boolean> result = new ArrayList<>();
        mHost.plugin.launchTask(100, true, false, result::add);
        idle();
        assertEquals("[true]", result.toString());
        // Launching card 100 starts both halves through the shell as one pair.
        assertEquals("[100+101]", started.toString());
    }

    @Test
    public void exitSplitScreenLeavesItThroughTheShell() throws RemoteException {
        mHost.splitScreen.startTasks(100, null, 101, null, 1, 0.5f, null, null);
        showRecents();
        // Two groups are listed while paired: the pair and task 102.
        assertEquals(2, groups());
        mHost.activity.findViewById(R.id.exit_split_screen).performClick();
        // After the exit button is clicked, the three tasks are listed separately again.
        assertEquals(3, groups());
    }
}
