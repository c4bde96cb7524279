package com.vivo.recents.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.os.BackgroundThread;
import com.android.systemui.plugins.RecentsPlugin;
import com.android.wm.shell.recents.RecentTasksController;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.recents.utils.AnimationProps;
import com.vivo.recents.settings.RecentSettingsActivity;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.shared.RecentsPluginImpl;
import com.vivo.recents.shared.util.LooperExecutor;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LauncherSpecialConstants;
import com.vivo.recents.util.UiThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xxhdpi")
public class RecentsViewJobsTest {
    private final List<String> mHostCalls = new ArrayList<>();
    private RecentsPluginImpl mPlugin;
    private RecentsView mView;

    private static ActivityManager.RecentTaskInfo task(int id, String pkg, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.taskId = id;
        info.id = id;
        info.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
        info.topActivity = info.baseIntent.getComponent();
        info.baseActivity = info.baseIntent.getComponent();
        info.isRunning = true;
        return info;
    }

    /**
     * Plays the apps outside this process: the speed-up app's white list (what locks a task) and
     * the recents app's blur provider, which the launcher process only queries.
     */
    public static class OutsideProvider extends ContentProvider {
        private final ArrayList<ContentValues> mRows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (projection == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : mRows) {
                if (selection == null || selection.equals("app_type=" + row.get("app_type"))) {
                    cursor.addRow(new Object[]{row.get(projection[0])});
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            mRows.add(values);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() {
        // the white list watches the content resolver of the app it was made with; each test has its own
        ReflectionHelpers.setStaticField(WhiteListHelper.class, "sInstance", null);
        Uri whiteList = ReflectionHelpers.getStaticField(WhiteListHelper.class, "SPEED_UP_WHITE_LIST_CONTENT_URI");
        Robolectric.setupContentProvider(OutsideProvider.class, whiteList.getAuthority());
        Robolectric.setupContentProvider(OutsideProvider.class,
                BlurAppChangedUtils.ALL_CLOSED_RECENT_BLUR_APP_URI.getAuthority());
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(LauncherSpecialConstants.LAUNCHER_COMP);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(List.of(
                task(11, "com.example.mail", "Mail"), task(12, "com.example.maps", "Maps"),
                task(13, "com.example.music", "Music")));
        RecentsPlugin.Callback host = (RecentsPlugin.Callback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{RecentsPlugin.Callback.class}, (p, m, args) -> {
                    mHostCalls.add(m.getName());
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? (Object) false : t == int.class ? (Object) 1
                            : t == long.class ? (Object) 0L : t == float.class ? (Object) 0f : null;
                });
        mPlugin = new RecentsPluginImpl();
        mPlugin.create(app, app, host);
        mPlugin.setProxy(null, null, new RecentTasksController(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = (RecentsView) mPlugin.createRecentsView(activity, true);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(mView);
        mPlugin.reloadTasks(-1, null);
        idle();
        idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        idle();
    }

    private TaskView card(int taskId) {
        return mView.getTaskStackView().getTaskView(taskId);
    }

    /** Runs what the task loading and icon workers and then the main thread have queued. */
    private void idle() {
        for (LooperExecutor worker : List.of(Executors.RECENT_TASKS_EXECUTOR,
                UiThreadHelper.BACKGROUND_EXECUTOR, Executors.TASK_ICON_EXECUTOR)) {
            shadowOf(worker.getHandler().getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the white list's worker threads and then the main thread run out. */
    private void settle() {
        shadowOf(BackgroundThread.getHandler().getLooper()).idle();
        HandlerThread worker = ReflectionHelpers.getField(
                WhiteListHelper.getInstance(RuntimeEnvironment.getApplication(), false), "mHandlerThread");
        shadowOf(worker.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void showsRecentTasksAsCards() {
        TaskStackView stack = mView.getTaskStackView();
        assertEquals(3, stack.getTaskCount());
        assertEquals(3, stack.getTaskViews().size());
        for (int id : new int[]{11, 12, 13}) {
            TaskView tv = card(id);
            assertEquals(id, tv.getTask().key.id);
            assertEquals(View.VISIBLE, tv.getVisibility());
            assertEquals(List.of("Mail", "Maps", "Music").get(id - 11),
                    String.valueOf(tv.getTaskLabelView().getText()));
            assertNotNull(((ImageView) tv.getIconView()).getDrawable());
        }
        // cards stand side by side, the first one in the middle
        assertTrue(card(11).getTranslationX() != card(12).getTranslationX());
    }

    @Test
    public void pushedThumbnailIsDrawnOnItsCard() {
        Bitmap bitmap = Bitmap.createBitmap(108, 234, Bitmap.Config.ARGB_8888);
        mPlugin.onTaskThumbnailCaptured(12, bitmap, Configuration.ORIENTATION_PORTRAIT,
                new Rect(), false, 0, 0, 1, 0);
        assertSame(bitmap, card(12).getThumbnailData().thumbnail);
        assertNull(card(11).getThumbnailData());
    }

    @Test
    public void tappingACardLaunchesItsTask() {
        card(12).performClick();
        idle();
        // the host's launch animation is registered for the card, the launch runs until it ends
        assertTrue(mHostCalls.contains("registerAppLaunchCallback"));
        assertTrue(mHostCalls.contains("getActivityLaunchOptions"));
        assertTrue(TaskStackView.isLaunchingTask());
        card(12).onLaunchTaskEnd();
        assertFalse(TaskStackView.isLaunchingTask());

        ArrayList<Boolean> results = new ArrayList<>();
        mPlugin.launchTask(13, true, false, results::add);
        idle();
        assertEquals(List.of(true), results);
        card(13).onLaunchTaskEnd();
    }

    /** Drags the card slowly (no fling) by dy and lets go; the drag's animation runs out. */
    private void drag(TaskView tv, float dy) {
        float x = (tv.getLeft() + tv.getRight()) / 2f + tv.getTranslationX();
        float y = (tv.getTop() + tv.getBottom()) / 2f + tv.getTranslationY();
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        }
        touch(t, t + 1100, MotionEvent.ACTION_UP, x, y + dy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent ev = MotionEvent.obtain(down, time, action, x, y, 0);
        mView.dispatchTouchEvent(ev);
        ev.recycle();
    }

    @Test
    public void swipingACardAwayPastHalfRemovesItsTask() {
        TaskStackView stack = mView.getTaskStackView();
        float distance = stack.getTaskDismissDistance(card(11).getTask());
        drag(card(11), -0.3f * distance);
        assertEquals(3, stack.getTaskCount());
        assertNotNull(card(11));

        drag(card(11), -0.7f * distance);
        assertEquals(2, stack.getTaskCount());
        assertNull(card(11));
        assertNull(stack.findTaskWithId(11));
    }

    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void lockFromTheCardMenuShowsOnTheCardAndClearAllKeepsIt() {
        settle();
        card(12).getTaskDescription().performClick();
        idle();
        View lock = findText(card(12), "Lock");
        assertNotNull(lock);
        // the option row is the clickable parent of its title
        ((View) lock.getParent()).performClick();
        settle();
        assertEquals(View.VISIBLE, card(12).findViewById(com.vivo.recents.R.id.task_lock_indicator).getVisibility());
        assertTrue(card(12).getTask().ext.isVivoLocked());

        mView.dismissAllTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TaskStackView stack = mView.getTaskStackView();
        assertEquals(1, stack.getTaskCount());
        assertNotNull(stack.findTaskWithId(12));
    }

    @Test
    public void clearAllKeepsLockedAndRunningTasks() {
        // recents opened from the music app; maps is locked
        mPlugin.reloadTasks(13, "com.example.music");
        settle();
        WhiteListHelper.getInstance(RuntimeEnvironment.getApplication(), false)
                .addAppToSpeedUpWhiteList("com.example.maps", 0);
        settle();

        mView.dismissAllTasks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TaskStackView stack = mView.getTaskStackView();
        assertNull(stack.findTaskWithId(11));
        assertNotNull(stack.findTaskWithId(12));
        assertNotNull(stack.findTaskWithId(13));
    }

    @Test
    public void enterAndExitAnimationsEndInTheirEndState() {
        AnimatorSet enter = mPlugin.enterStandardRecents(true, false, false);
        enter.start();
        enter.end();
        TaskStackView stack = mView.getTaskStackView();
        float[] ended = {card(11).getTranslationX(), card(12).getTranslationX(), card(12).getScaleX()};
        stack.relayoutTaskViews(AnimationProps.IMMEDIATE);
        assertArrayEquals(new float[]{card(11).getTranslationX(), card(12).getTranslationX(),
                card(12).getScaleX()}, ended, 0.5f);
        assertEquals(1f, card(12).getAlpha(), 0.01f);

        boolean[] home = {false};
        mPlugin.exitStandardRecents(true, () -> home[0] = true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(home[0]);
        assertEquals(View.GONE, mView.getVisibility());
    }

    @Test
    public void cardMenuOffersItsOptionsAndOpensRecentsSettings() {
        settle();
        card(12).getTaskDescription().performClick();
        idle();
        assertNotNull(findText(card(12), "App info"));
        ((View) findText(card(12), "Recent tasks settings").getParent()).performClick();
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecentSettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
