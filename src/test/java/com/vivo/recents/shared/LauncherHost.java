package com.vivo.recents.shared;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.android.systemui.plugins.RecentsPlugin;
import com.android.systemui.recents.OverviewProxyService;
import com.android.wm.shell.recents.RecentTasksController;
import com.android.wm.shell.splitscreen.SplitScreenController;
import com.vivo.recents.BaseActivityManager;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.upslide.speedup.SpeedUpWhiteListProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Plays the launcher that loads the recents plug-in, as far as the host's part goes: it creates the
 * plug-in, hands it a Callback and the shell binders, and drives the recents activity in the host's
 * call order. The Callback answers from {@link #state} (unset: false, 0, null) and logs each call.
 */
public class LauncherHost {
    private static final String TAG = "LauncherHost";

    /** The launcher's own recents activity, which hosts the plug-in's recents screen. */
    static final ComponentName RECENTS_ACTIVITY = new ComponentName(BaseActivityManager.LAUNCHER_PACKAGE_NAME,
            "com.android.quickstep.RecentsActivity");

    public final RecentsPlugin plugin = RecentsPluginImpl.sPlugin;
    /** What the launcher answers, by Callback method name. */
    public final Map<String, Object> state = new HashMap<>();
    /** What the plug-in asked of the launcher, in order: method name and arguments. */
    public final List<String> asked = new ArrayList<>();
    public final RecentTasksController recentTasks;
    /** The shell's split screen: {@code splitScreen.startTasks(...)} puts two tasks side by side. */
    public final SplitScreenController splitScreen;
    public Activity activity;
    /** Whether the launcher runs in the virtual (private space) system. */
    public boolean inVirtualSystem;

    /**
     * Starts the plug-in while another app is the default home, so recents show in the launcher's recents
     * activity; the shell's recent-tasks binder reports {@code tasks}. */
    public LauncherHost(Application app, List<RecentTaskInfo> tasks) throws Exception {
        ComponentName home = new ComponentName("com.example.home", "com.example.home.Home");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(RECENTS_ACTIVITY);
        shadowOf(app.getSystemService(ActivityManager.class)).setRecentTasks(tasks);
        state.put("getVersion", 1);
        RecentsPlugin.Callback callback = (RecentsPlugin.Callback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {RecentsPlugin.Callback.class}, (p, m, args) -> {
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? p == args[0]
                                : m.getName().equals("hashCode") ? System.identityHashCode(p) : TAG;
                    }
                    String call = m.getName() + (args == null ? "" : Arrays.toString(args));
                    Log.d(TAG, "plug-in asks " + call);
                    asked.add(call);
                    if (m.getName().startsWith("runTaskAfter")) {
                        ((Runnable) args[0]).run();
                    }
                    Object answer = m.getName().equals("getOriginalInternalThemeIcon") ? args[0] // no icon theme
                            : state.get(m.getName());
                    Class<?> type = m.getReturnType();
                    return answer != null || !type.isPrimitive() || type == void.class ? answer
                            : type == boolean.class ? (Object) false : type == float.class ? (Object) 0f : (Object) 0;
                });
        Robolectric.setupContentProvider(SpeedUpWhiteListProvider.class, SpeedUpWhiteListProvider.AUTHORITY);
        // The recents app's own process is up first: its provider's first answer makes the settings
        // helper that both processes share in this one JVM the writer, as in the process owning the data.
        app.getContentResolver().query(BlurAppChangedUtils.ALL_CLOSED_RECENT_BLUR_APP_URI, null, null, null, null).close();
        plugin.create(app, app, callback);
        recentTasks = new RecentTasksController(app);
        splitScreen = new SplitScreenController(app, recentTasks);
        plugin.setProxy(new OverviewProxyService(), splitScreen, recentTasks);
        recentTasks.notifyRecentTasksChanged(); // the shell's list is the one the example gave it
    }

    /** The recents activity as the launcher opens it: create, init view, load tasks, enter. */
    public View showRecents(int runningTaskId, String runningPackage) {
        System.setProperty("robolectric.createActivityContexts", "true"); // Activity.getDisplay() works
        ActivityController<Activity> recents = Robolectric.buildActivity(Activity.class, new Intent().setComponent(RECENTS_ACTIVITY));
        recents.get().setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        activity = recents.setup().get();
        plugin.onRecentsActivityCreate(activity);
        plugin.onRecentsActivityInitView(false, () -> asked.add("enterMiniLauncher"), inVirtualSystem);
        plugin.onRecentsActivityStart();
        plugin.onRecentsActivityResume();
        plugin.reloadTasks(runningTaskId, runningPackage);
        plugin.enterStandardRecents(false, true, false);
        plugin.onRecentsActivityEnterAnimationComplete();
        settle();
        plugin.onEnterStandardRecentsCompletely(false); // the launcher's call once the enter animation ends
        settle();
        return activity.getWindow().getDecorView();
    }

    /** Waits until the plug-in's pending task load has reached the main thread, and runs it out. */
    public void settle() {
        AtomicBoolean loaded = new AtomicBoolean(); // queued behind any earlier load on the same worker
        plugin.getTasks((tasks, filtered) -> loaded.set(true));
        runMainThreadUntil(loaded::get);
        for (int i = 0; i < 10; i++) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs the launcher's main thread until done holds (at most 20 s). The plug-in's workers run in real
     * time, while SystemClock.sleep only moves the main looper's clock: both are waited for.
     */
    public static boolean runMainThreadUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            SystemClock.sleep(10);
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    public void stop() {
        plugin.onRecentsActivityPause();
        plugin.onRecentsActivityStop();
        plugin.onRecentsActivityDestroy();
        plugin.destroy();
    }
}
