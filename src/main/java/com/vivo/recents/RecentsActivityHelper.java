/*
 * Acts as a single shared helper that a recents activity hands its work to. onCreate binds it to
 * the activity, and initViews inflates both a normal and a virtual-system overview panel. After
 * that, lifecycle, key, back and configuration callbacks are forwarded to the shared activity
 * manager and to whichever panel mIsInVirtualSystem selects; initVirtualView sets that flag.
 * Launching a task goes through getActivityLaunchOptions, which wraps a reused
 * LauncherAnimationRunner whose factory builds the window and panel animators. onCreate must run
 * before initViews, and initViews before the view-touching callbacks; onDestroy clears the
 * activity and view fields.
 */
package com.vivo.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.RemoteAnimationAdapter;
import android.view.RemoteAnimationTarget;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.recents.anim.Interpolators;
import com.vivo.recents.recents.blur.IVivoBlurView;
import com.vivo.recents.recents.blur.VivoStaticBlurView;
import com.vivo.recents.recents.landscape.FixedLandHelper;
import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.shared.LauncherAnimationRunner;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.system.ActivityOptionsCompat;
import com.vivo.recents.shared.system.RemoteAnimationAdapterCompat;
import com.vivo.recents.shared.system.RemoteAnimationRunnerCompat;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.shared.system.RemoteTransitionAdapter;
import com.vivo.recents.util.ClipAnimationHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.ObjectWrapper;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.TaskViewUtils;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.TaskView;
import com.vivo.recents.views.VirtualRecentsView;
import com.vivo.recents.vivo.RemoteAnimationTargetSet;
import com.vivo.recents.vivo.ScreenSplitHelper;

/**
 * Its fields are rebound by each onCreate call, so the activity that called onCreate last is the
 * one it drives.
 */
public final class RecentsActivityHelper {
    private static final String TAG = "RecentsActivity";

    /**
     * Intent extra keys read by onNewIntent: the task id as an int and the thumbnail as a binder
     * that must be an ObjectWrapper to be used.
     */
    public static final String EXTRA_THUMBNAIL = "thumbnailData";
    public static final String EXTRA_TASK_ID = "taskID";

    /**
     * Separator color used when the wallpaper is white; otherwise initViews paints the separator
     * opaque white.
     */
    private static final int SEP_COLOR_ONE_WHITE_WALLPAPER = 0xFFAAAAAA;
    /**
     * Split-screen label color on a white wallpaper; otherwise the labels are opaque white.
     */
    public static final int TEXT_COLOR_ON_WHITE_WALLPAPER = 0xFF4D4D4D;

    /**
     * Passed as the third argument to both remote animation adapter forms, next to the 336 ms
     * animation duration.
     */
    public static final int STATUS_BAR_TRANSITION_DURATION = 120;
    public static final int STATUS_BAR_TRANSITION_PRE_DELAY = 96;

    public static final String MULTI_WND_PACKAGE = "com.vivo.smartmultiwindow";
    public static final String MULTI_WND_ACTIVITY = "com.vivo.smartmultiwindow.minilauncher2.Launcher";
    public static final String SYSTEM_REASON = "reason";
    public static final String SYSTEM_HOME_KEY = "homekey";

    /**
     * Volatile so the double-checked read in getInstance never sees a partly built instance.
     */
    private static volatile RecentsActivityHelper sInstance;
    private static final Object sLock = new Object();

    /**
     * Obtained in onCreate and used without a null check there; the lifecycle callbacks forward to
     * it.
     */
    private BaseActivityManager mRecentsActivityManager;
    /**
     * Set only by initVirtualView; every panel-routing method reads it to choose between the
     * virtual and the normal overview panel.
     */
    private boolean mIsInVirtualSystem;

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from each creating one.
     */
    public static RecentsActivityHelper getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new RecentsActivityHelper();
                }
            }
        }
        return sInstance;
    }

    private Context mContext;
    private Activity mRecentActivity;
    /**
     * Main-looper handler handed to the launch animation runner when it is first built.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * The drag_layer view; both overview panels are attached here as full-size children.
     */
    private FrameLayout mRootView;
    /**
     * Holds the background; initVirtualView empties and refills it on every call.
     */
    private FrameLayout mBlurBgContainer;
    private VirtualRecentsView mVirtualRecentsView;
    private RecentsView mRecentsView;

    private ViewGroup mSplitScreenAction;
    private TextView mTvEnterMiniLaunch;
    private TextView mTvExitSplitSceen;

    /**
     * Replaced on every launch so it captures the current task view; the runner below is built
     * once and only has its factory swapped.
     */
    private LauncherAnimationRunner.RemoteAnimationFactory mRemoteAnimationFactory;
    private LauncherAnimationRunner mRemoteAnimationRunner;

    /**
     * Screen-off receiver, created once by initReceiver, registered in onCreate and unregistered
     * in onDestroy.
     */
    private MyBroadcastReceiver mReceiver;
    private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    /**
     * Constant true, so the split-screen action is always laid out again on creation and
     * configuration change, and its visibility is updated on multi-window changes.
     */
    private static final boolean SETUP_SPLIT_SCREEN_ACTION = true;

    /**
     * Created only on the non-virtual path of initVirtualView; the blur container keeps its view
     * hidden.
     */
    private IVivoBlurView mBlurView;
    private View mStaticBlurView;

    /**
     * Returns the virtual-system blur bitmap turned to match a landscape activity, or null when
     * none exists. Only a portrait bitmap shown at ROTATION_90 or ROTATION_270 is rotated. For
     * example, a 1080x2400 bitmap at ROTATION_90 is turned -90 degrees into a 2400x1080 copy. A
     * landscape bitmap, or any portrait rotation, is returned unchanged.
     */
    private Bitmap getBlurBitmapForRotation() {
        Bitmap blurBmp = VirtualSystemHelper.getInstance(mContext).getBlur();
        if (blurBmp == null) return null;
        boolean isBmpPort = blurBmp.getWidth() < blurBmp.getHeight();
        int rot;
        // Prefers the display rotation and falls back to the window configuration rotation when
        // the window manager or its display is missing.
        if (mRecentActivity.getWindowManager() != null &&
                mRecentActivity.getWindowManager().getDefaultDisplay() != null) {
            rot = mRecentActivity.getWindowManager().getDefaultDisplay().getRotation();
        } else {
            rot = mRecentActivity.getResources().getConfiguration().windowConfiguration.getRotation();
        }
        LogUtils.i(TAG, "getBlurBitmapForRotation activityRotation:" + rot +
                ", isBitmapPortrait " + isBmpPort);
        if ((rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270)
                && isBmpPort) {
            Matrix rm = new Matrix();
            // A -270 turn equals +90, so ROTATION_270 turns the image the opposite way from
            // ROTATION_90.
            rm.postRotate(rot == Surface.ROTATION_90 ? -90 : -270);
            blurBmp = Bitmap.createBitmap(blurBmp, 0, 0, blurBmp.getWidth(), blurBmp.getHeight(),
                    rm, true);
        }
        return blurBmp;
    }

    /**
     * Idempotent: a receiver built earlier is kept, so onCreate can call this each time.
     */
    private void initReceiver() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new MyBroadcastReceiver();
    }

    /**
     * Returns 0 when the gesture-navigation secure setting is non-zero. Otherwise it returns the
     * framework navigation_bar_height dimension, or 42dp when that resource id is not found
     * (getIdentifier gives 0).
     */
    private int getNavBarHeight() {
        int navGestureOpen = Settings.Secure.getInt(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext().getContentResolver(), NAVIGATION_GESTURE, 0);
        if (navGestureOpen == 0) {
            int resourceId = mRecentActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                return mRecentActivity.getResources().getDimensionPixelSize(resourceId);
            } else {
                return RecentsUtils.dpToPx(mContext, 42);
            }
        } else {
            return 0;
        }
    }

    /**
     * Records the mode, clears the background container and rebuilds it. The virtual path attaches
     * and shows the virtual panel, hides the normal one and fills the background with a FIT_XY
     * image of the rotated blur; a null bitmap leaves the image empty. The normal path does the
     * reverse and installs a new static blur view. Because the container is cleared first,
     * repeated calls from initViews and onNewIntent do not stack backgrounds.
     */
    private void initVirtualView(boolean isInVirtualSystem) {
        mIsInVirtualSystem = isInVirtualSystem;
        if (mBlurBgContainer != null) {
            mBlurBgContainer.removeAllViews();
        }
        if (mIsInVirtualSystem) {
            // initViews attaches only the panel for the starting mode, so switching modes later
            // attaches the other panel here on first use.
            attachPanelIfNeeded(mVirtualRecentsView);
            mRecentsView.setVisibility(View.GONE);
            mVirtualRecentsView.setVisibility(View.VISIBLE);
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(getBlurBitmapForRotation());
            if (mBlurBgContainer != null) {
                mBlurBgContainer.addView(imageView);
            }
        } else {
            attachPanelIfNeeded(mRecentsView);
            mRecentsView.setVisibility(View.VISIBLE);
            mVirtualRecentsView.setVisibility(View.GONE);
            // A fresh blur view is made on each call; the earlier one was dropped by
            // removeAllViews above.
            mBlurView = new VivoStaticBlurView(mContext);
            mStaticBlurView = mBlurView.getView();
            mStaticBlurView.setVisibility(View.GONE);
            if (mBlurBgContainer != null) {
                mBlurBgContainer.addView(mStaticBlurView);
            }
            mBlurView.show(false);
        }
    }

    /**
     * Adds the panel to the root only when it has no parent, so repeat calls are harmless; a panel
     * that already has a parent is left where it is.
     */
    private void attachPanelIfNeeded(View panel) {
        if (panel.getParent() == null) {
            panel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRootView.addView(panel);
        }
    }

    /**
     * After the enter animation, marks high-resolution thumbnail loading as visible in the shared
     * model's thumbnail cache.
     */
    public static void onEnterAnimationComplete(Context context) {
        RecentsModel.INSTANCE.get(context).getThumbnailCache().getHighResLoadingState().setVisible(true);
    }

    /**
     * Forwards the memory trim level to the recents model when the model exists.
     */
    public static void onTrimMemory(Context context, int level) {
        RecentsModel model = RecentsModel.INSTANCE.get(context);
        if (model != null) {
            model.onTrimMemory(level);
        }
    }

    /**
     * In landscape with a live window, sets the window's navigation bar color directly to a
     * translucent black (0x2F000000). In portrait, or when the activity is null, it asks the
     * launcher callback to color the launcher activity's navigation bar in its current white or
     * dark style.
     */
    private void setupNavBarColor() {
        boolean isLand = false;
        Window window = null;
        if (mRecentActivity == null) {
            LogUtils.d(TAG, "setupNavBarColor - recentActivity is null");
        } else {
            int rotation = mRecentActivity.getDisplay().getRotation();
            isLand = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
            window = mRecentActivity.getWindow();
        }
        if (window != null && isLand) {//横屏时直接设置窗口导航栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            RecentsConfigManager.getInstance().updateLauncherNavigationBarColor(window, 0x2F000000);
        } else {
            LauncherCallbackWrapper wrapper = LauncherCallbackWrapper.LAUNCHER_CALLBACK;
            wrapper.changeNavigationBarColor(AllActivityManger.getInstance().getLauncherActivity(), wrapper.isNavBarWhiteStyle(), TAG);
        }
    }

    /**
     * Pins the split-screen action to the top end corner, or the top start corner in RTL, with a
     * 16dp margin. The navigation bar height is added only in multi-window mode at ROTATION_90.
     * For example, at 3x density with a 126px bar, the margin is 48 + 126 = 174px. Requires
     * initViews to have found mSplitScreenAction.
     */
    private void setupSplitScreenAction() {
        final boolean isInSplitScreen = mRecentsActivityManager != null &&
                mRecentsActivityManager.isInMultiWindowMode();
        if (mRecentActivity == null) {
            LogUtils.d(TAG, "setupSplitScreenAction - recentActivity is null");
            return;
        }
        int rotation = mRecentActivity.getDisplay().getRotation();
        LogUtils.d(TAG, "setupSplitScreenAction - isInMultiWindowMode: " + isInSplitScreen + ", rotation: " + rotation);
        // Assumes the action view's parent is a FrameLayout, so its layout params are FrameLayout
        // params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                mSplitScreenAction.getLayoutParams();
        if (RecentsUtils.isRtl(mRecentActivity)) {
            layoutParams.gravity = Gravity.TOP | Gravity.START;
            int startMargin = RecentsUtils.dpToPx(mRecentActivity, 16);
            if (isInSplitScreen && rotation == Surface.ROTATION_90) {
                startMargin += getNavBarHeight();
            }
            layoutParams.setMarginStart(startMargin);
        } else {
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            int endMargin = RecentsUtils.dpToPx(mRecentActivity, 16);
            if (isInSplitScreen && rotation == Surface.ROTATION_90) {
                endMargin += getNavBarHeight();
            }
            layoutParams.setMarginEnd(endMargin);
        }
        mSplitScreenAction.setLayoutParams(layoutParams);
    }

    /**
     * On screen off, finishes the recents activity and starts the home activity. Any exception is
     * swallowed so the broadcast never crashes the process.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        private MyBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (mRecentActivity == null) {
                    return;
                }
                try {
                    LogUtils.d(TAG, "screen off - startHome");
                    // finish only schedules the teardown, so the same activity object can still
                    // start the home intent on the next lines.
                    mRecentActivity.finish();
                    Intent intentHome = new Intent(Intent.ACTION_MAIN, null);
                    intentHome.addCategory(Intent.CATEGORY_HOME);
                    intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mRecentActivity.startActivity(intentHome);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the launch animation. The window animator from TaskViewUtils always plays for 336 ms.
     * When the recents task itself is among the closing targets, a panel launch-task animation of
     * the same duration plays alongside it. When that panel animation ends, it resets the active
     * panel's task visuals and UI.
     */
    public AnimatorSet composeRecentsLaunchAnimator(TaskView taskView,
                                                    RemoteAnimationTargetCompat[] targets,
                                                    boolean freeform) {
        AnimatorSet anim = new AnimatorSet();
        // True when no target whose task id equals the recents activity's task is in MODE_CLOSING;
        // the same flag is also passed into the window animator.
        final boolean skipLauncherChanges =
                !TaskUtils.taskIsATargetWithMode(targets, mRecentActivity.getTaskId(), RemoteAnimationTarget.MODE_CLOSING);

        Animator launcherAnim = TaskViewUtils.getRecentsWindowAnimator(taskView,
                skipLauncherChanges, targets, new ClipAnimationHelper(mContext), freeform);
        launcherAnim.setDuration(336L);
        anim.play(launcherAnim);

        if (!skipLauncherChanges) {
            // The recents task itself is closing: animate the task view out of the overview panel
            Animator taskAnimation = (mIsInVirtualSystem ?
                    mVirtualRecentsView.createLaunchTaskAnimation(taskView.getTask()) :
                    mRecentsView.createLaunchTaskAnimation(taskView.getTask())).buildAnim();
            taskAnimation.setInterpolator(Interpolators.TOUCH_RESPONSE_INTERPOLATOR);
            taskAnimation.setDuration(336L);

                // Panels may have been nulled by onDestroy before the animation ends, so each
                // reset is null-checked.
                taskAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (mIsInVirtualSystem) {
                            if (mVirtualRecentsView != null) {
                                mVirtualRecentsView.resetTaskVisuals();
                                mVirtualRecentsView.resetViewUI();
                            }
                        } else {
                            if (mRecentsView != null) {
                                mRecentsView.resetTaskVisuals();
                                mRecentsView.resetViewUI();
                            }
                        }
                    }
                });

            anim.play(taskAnimation);
        }
        return anim;
    }

    /**
     * The runner is built on the first call only. Every call builds a new factory for the given
     * task view and hands it to the runner.
     */
    private RemoteAnimationRunnerCompat getLaunchAnimationRunner(TaskView taskView, boolean freeform) {
        // onCreateAnimation composes the animator set from the app targets. When the set ends, it
        // releases the closing app and wallpaper targets, resets the active panel's UI and only
        // then calls result.finish. setAnimation hands the set and context to the result.
        mRemoteAnimationFactory =  new LauncherAnimationRunner.RemoteAnimationFactory() {
            @Override
            public void onAnimationCancelled() {
                // The interface's default cancel handling runs before the activity is finished.
                LauncherAnimationRunner.RemoteAnimationFactory.super.onAnimationCancelled();
                LogUtils.d(TAG, "onAnimationCancelled");
                // Finish the activity, animation was canceled by the system.
                if (mRecentActivity != null) {
                    mRecentActivity.finish();
                }
            }

            @Override
            public void onCreateAnimation(int transit,
                                          RemoteAnimationTargetCompat[] appTargets,
                                          RemoteAnimationTargetCompat[] wallpaperTargets,
                                          RemoteAnimationTargetCompat[] nonAppTargets,
                                          LauncherAnimationRunner.AnimationResult result) {
                final AnimatorSet anim = composeRecentsLaunchAnimator(taskView, appTargets, freeform);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        (new RemoteAnimationTargetSet(appTargets, wallpaperTargets, RemoteAnimationTarget.MODE_CLOSING)).release();
                        if (mIsInVirtualSystem) {
                            if (mVirtualRecentsView != null) {
                                mVirtualRecentsView.resetViewUI();
                            }
                        } else {
                            if (mRecentsView != null) {
                                mRecentsView.resetViewUI();
                            }
                        }
                        // Reports completion only after the release and the UI reset above have
                        // run.
                        result.finish();
                    }
                });
                result.setAnimation(anim, mContext);
            }
        };
        // The runner is built once, with the UI handler and the flag true; later launches keep it
        // and only swap in the new factory.
        if (mRemoteAnimationRunner == null) {
            mRemoteAnimationRunner = new LauncherAnimationRunner(mUiHandler, mRemoteAnimationFactory, true);
        } else {
            mRemoteAnimationRunner.setFactory(mRemoteAnimationFactory);
        }
        return mRemoteAnimationRunner;
    }

    /**
     * Returns null unless the view is a TaskView. Otherwise it wraps the launch runner in a remote
     * animation adapter with a 336 ms duration and the status bar transition value, and returns
     * options that run that animation when the task starts.
     */
    public ActivityOptions getActivityLaunchOptions(View v, boolean freeform, boolean isInMultiWindow, ComponentName componentName,boolean isMiniLauncher) {
        if(!(v instanceof TaskView)){
            return null;
        }
        TaskView taskView = (TaskView)v;
        LogUtils.d(TAG, "getActivityLaunchOptions");

        // With shell transitions, the platform adapter is also converted into a remote transition
        // tagged TaskLaunchFromRecentsActivity for the given component; otherwise only the compat
        // adapter is used.
        if (VersionUtils.ENABLE_SHELL_TRANSITIONS) {
            RemoteAnimationAdapter adapter;
            adapter = RemoteAnimationAdapterCompat.makeRemoteAnimationAdapter(getLaunchAnimationRunner(taskView,isMiniLauncher),
                            336L,
                            STATUS_BAR_TRANSITION_DURATION);
            return ActivityOptionsCompat.makeRemoteAnimation(adapter, RemoteTransitionAdapter.adaptRemoteAnimation(adapter, mContext,
                     "TaskLaunchFromRecentsActivity", componentName));
        }else{
            RemoteAnimationAdapterCompat remoteAnimationAdapterCompat = new RemoteAnimationAdapterCompat(
                    getLaunchAnimationRunner(taskView,isMiniLauncher), 336L,
                    STATUS_BAR_TRANSITION_DURATION);
            return ActivityOptionsCompat.makeRemoteAnimation(remoteAnimationAdapterCompat);
        }
    }

    public View getRootView(){
        return mRootView;
    }

    /**
     * Unchecked generic cast: the caller's T must match the active panel's class, or the caller's
     * assignment throws ClassCastException.
     */
    public <T extends View> T getOverviewPanel(){
        return mIsInVirtualSystem ? (T) mVirtualRecentsView : (T) mRecentsView;
    }

    /**
     * Requires onCreate first, because it uses the activity and manager set there. It inflates the
     * activity layout and both panels from the plugin context and registers both panels with the
     * manager. Only the panel for the current mode is attached, hidden; initVirtualView then makes
     * it visible and builds the background. Next it sets label colors and click actions, the
     * layout flags and the split-screen and navigation bar state.
     */
    public void initViews(boolean isWallPaperColorWhite, Runnable runnable, boolean isInVirtualSystem) {
        LogUtils.d(TAG, "initViews");
        Context pluginContext = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext();
        LayoutInflater inflater = LayoutInflater.from(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext());
        View contentView = inflater.inflate(R.layout.vivo_recents_activity, null);
        mRecentActivity.setContentView(contentView);
        mRootView = contentView.findViewById(R.id.drag_layer);
        mBlurBgContainer = contentView.findViewById(R.id.blur_bg_container);
        mRecentsView = (RecentsView) LayoutInflater.from(pluginContext).inflate(R.layout.overview_panel2, null);
        mVirtualRecentsView = (VirtualRecentsView) LayoutInflater.from(pluginContext).inflate(R.layout.overview_panel_virtual, null);
        // Both panels are registered with the manager whatever the mode, so a later mode switch
        // needs no new registration.
        mRecentsActivityManager.holdView(mRecentsView, mVirtualRecentsView);
        mRecentsView.setBaseActivityManager(mRecentActivity, mRecentsActivityManager, false);
        mVirtualRecentsView.setBaseActivityManager(mRecentActivity, mRecentsActivityManager, false);
        if (isInVirtualSystem) {
            mVirtualRecentsView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRootView.addView(mVirtualRecentsView);
            // Added as GONE; initVirtualView below sets it VISIBLE.
            mVirtualRecentsView.setVisibility(View.GONE);
        } else {
            mRecentsView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRootView.addView(mRecentsView);
            mRecentsView.setVisibility(View.GONE);
        }

        mSplitScreenAction = contentView.findViewById(R.id.split_screen_action);
        mTvEnterMiniLaunch = contentView.findViewById(R.id.enter_minilauncher);
        mTvExitSplitSceen = contentView.findViewById(R.id.exit_split_screen);

        initVirtualView(isInVirtualSystem);
        mTvEnterMiniLaunch.setTextColor(isWallPaperColorWhite ? TEXT_COLOR_ON_WHITE_WALLPAPER : 0xFFFFFFFF);
        mTvExitSplitSceen.setTextColor(isWallPaperColorWhite ? TEXT_COLOR_ON_WHITE_WALLPAPER : 0xFFFFFFFF);
        contentView.findViewById(R.id.split_view)
                .setBackgroundColor(isWallPaperColorWhite ? SEP_COLOR_ONE_WHITE_WALLPAPER : 0xFFFFFFFF);

        // Tapping exit asks the split-screen helper to leave split screen.
        mTvExitSplitSceen.setOnClickListener(v -> {
            ScreenSplitHelper.get(mContext).exitSplitScreen();
        });

        mTvEnterMiniLaunch.setOnClickListener(v -> {
            // The caller's runnable is captured and runs on every tap of the enter label.
            runnable.run();
        });

        // These layout flags let the content lay out behind the status and navigation bars.
        mRootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (SETUP_SPLIT_SCREEN_ACTION) {
            setupSplitScreenAction();
        }

        setupNavBarColor();
    }

    /**
     * Routes back presses to the active panel; it does nothing after onDestroy has nulled the
     * panels.
     */
    public void onBackPressed() {
        if (mIsInVirtualSystem) {
            if (mVirtualRecentsView != null) {
                mVirtualRecentsView.onBackPress();
            }
        } else {
            if (mRecentsView != null) {
                mRecentsView.onBackPress();
            }
        }
    }

    /**
     * The active panel sets itself up again first, then the split action and navigation bar color
     * follow the new rotation; finally the manager is told.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged - newConfig: " + newConfig);
        if (mIsInVirtualSystem) {
            if (mVirtualRecentsView != null) {
                mVirtualRecentsView.setup();
            }
        } else {
            if (mRecentsView != null) {
                mRecentsView.setup();
            }
        }
        if (SETUP_SPLIT_SCREEN_ACTION) {
            setupSplitScreenAction();
        }
        setupNavBarColor();
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityConfigurationChanged(newConfig);
        }
    }

    /**
     * Must run before every other instance method: it binds the context and activity, fetches the
     * manager and calls it without a null check, and registers the exported screen-off receiver.
     */
    public void onCreate(Context context, Activity activity) {
        LogUtils.d(TAG, "onCreate");
        mContext = context;
        mRecentActivity = activity;
        mRecentsActivityManager = AllActivityManger.getInstance().getRecentsActivityManager();
        mRecentsActivityManager.onActivityCreated(mRecentActivity, null);
        initReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mRecentActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * The manager is told while the activity reference is still set. Unregistering is guarded
     * because it throws when the receiver was not registered; mReceiver is nulled only on success.
     * mContext, the manager and the mode flag are kept.
     */
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityDestroyed(mRecentActivity);
        }
        try {
            mRecentActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }catch (Exception e){

        }
        mRootView = null;
        mBlurBgContainer = null;
        mSplitScreenAction = null;
        mTvEnterMiniLaunch = null;
        mTvExitSplitSceen = null;
        mBlurView = null;
        mStaticBlurView = null;
        mVirtualRecentsView = null;
        mRecentsView = null;
        mRecentActivity = null;
    }

    /**
     * Checks the event's key code rather than the keyCode argument. Home sends the active panel
     * home. Every key-up returns true, so each one is reported as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            if (mIsInVirtualSystem) {
                if (mVirtualRecentsView != null) {
                    mVirtualRecentsView.startHome(true);
                }
            } else {
                if (mRecentsView != null) {
                    mRecentsView.startHome(true);
                }
            }
        }
        return true;
    }

    /**
     * Updates the split-screen action and panel buttons before the manager sees the new
     * multi-window state.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig){
        if (SETUP_SPLIT_SCREEN_ACTION) {
            onSplitScreenStateChanged();
        }
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityMultiWindowModeChanged(
                    isInMultiWindowMode, newConfig);
        }
    }

    /**
     * If the intent carries a non-zero task id and an ObjectWrapper thumbnail binder, the active
     * panel shows that task; a missing id reads as 0 and skips this step. The panel is chosen by
     * the mode from before this call, because initVirtualView applies the new mode only afterward.
     */
    public void onNewIntent(Intent intent, boolean isInVirtualSystem) {
        if(intent.getExtras() != null) {
            int taskID = 0;
            IBinder extra = null;
            // Extra reading is guarded, so a failure only logs and leaves taskID at 0, which skips
            // showing the task.
            try {
                taskID = intent.getIntExtra(RecentsActivityHelper.EXTRA_TASK_ID, 0);
                extra = intent.getExtras().getBinder(RecentsActivityHelper.EXTRA_THUMBNAIL);
            } catch(Exception e) {
                LogUtils.e(TAG, "intent getExtras " + e);
            }
            if(taskID != 0 && extra instanceof ObjectWrapper) {
                ThumbnailData data = (ThumbnailData) ((ObjectWrapper) extra).get();
                if (mIsInVirtualSystem) {
                    if (mVirtualRecentsView != null) {
                        mVirtualRecentsView.showCurrentTask(null, taskID);
                    }
                } else {
                    if (mRecentsView != null) {
                        mRecentsView.showCurrentTask(null, taskID);
                    }
                }
            }
        }
        LogUtils.d(TAG, "onNewIntent");
        initVirtualView(isInVirtualSystem);
    }

    public void onPause() {
        LogUtils.d(TAG, "onPause");
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityPaused(mRecentActivity);
        }
    }

    public void onResume() {
        LogUtils.d(TAG, "onResume");
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityResumed(mRecentActivity);
        }
    }

    /**
     * In multi-window mode, shows the split-screen action and dismisses the panel's action
     * buttons; otherwise it does the reverse. The views are not null-checked, so this must run
     * between initViews and onDestroy.
     */
    public void onSplitScreenStateChanged() {
        LogUtils.d(TAG, "isInMultiWindowMode: " +
                (mRecentsActivityManager != null && mRecentsActivityManager.isInMultiWindowMode()));
        if (mRecentsActivityManager != null && mRecentsActivityManager.isInMultiWindowMode()) {
            mSplitScreenAction.setVisibility(View.VISIBLE);
            if (mIsInVirtualSystem) {
                mVirtualRecentsView.dismissActionButtons(false);
            } else {
                mRecentsView.dismissActionButtons(false);
            }
        } else {
            mSplitScreenAction.setVisibility(View.GONE);
            if (mIsInVirtualSystem) {
                mVirtualRecentsView.showActionButtons(false);
            } else {
                mRecentsView.showActionButtons(false);
            }
        }
    }

    public void onStart() {
        LogUtils.d(TAG, "onStart");
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityStarted(mRecentActivity);
        }
    }

    /**
     * In virtual-system mode, releases the fixed landscape orientation before the manager is told
     * the activity stopped.
     */
    public void onStop() {
        LogUtils.d(TAG, "onStop");
        if (mIsInVirtualSystem) {
            FixedLandHelper.getInstance(mContext).unFixedLandscape();
        }
        if (mRecentsActivityManager != null) {
            mRecentsActivityManager.onActivityStopped(mRecentActivity);
        }
    }

    /**
     * Resets task visuals on the active panel once a task has launched.
     */
    public void onTaskLaunched() {
        if (mIsInVirtualSystem) {
            if (mVirtualRecentsView != null) {
                mVirtualRecentsView.resetTaskVisuals();
            }
        } else {
            if (mRecentsView != null) {
                mRecentsView.resetTaskVisuals();
            }
        }
    }

    public void reapplyUi(){
    }
    /**
     * Delegates going home to the launcher callback instead of a panel.
     */
    public void startHome(){
        LauncherCallbackWrapper.LAUNCHER_CALLBACK.recentsActivityStartHome();
    }
}
