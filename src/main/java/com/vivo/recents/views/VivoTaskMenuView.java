/*
 * Builds, sizes and animates a scrollable pop-up list of per-task actions that is attached inside
 * a task card in the recents screen. The static showForTask creates the view and calls
 * populateAndShowForTask, which adds it to the task view, fills a vertical LinearLayout through
 * addMenuOptions and addMenuOption, sizes it with relayoutLocation and relayoutIfNeed, and posts
 * animateOpen. animateOpenOrClosed plays a rounded-rect reveal together with an alpha fade, or
 * hands them to a companion animator from the stack view; a successful close runs closeComplete,
 * which detaches the view and clears the open flag. Option click handlers generally call
 * animateClose, which is guarded by mClosing so repeated taps start a single close. In landscape
 * grid layout the menu also installs a touch delegate on the stack view over its rotated screen
 * bounds and removes it again on close.
 */
package com.vivo.recents.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.torviria.core.utils.MaterialBlurUtils;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.scrollbar.VFastScrollView;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.R;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.SystemUiProxy;
import com.vivo.recents.anim.AnimationSuccessListener;
import com.vivo.recents.anim.RoundedRectRevealOutlineProvider;
import com.vivo.recents.compat.LauncherAppsCompat;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.nightmode.NightModeHelper;
import com.vivo.recents.recents.RecentsConstants;
import com.vivo.recents.recents.layoutalg.TaskLayoutState;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
import com.vivo.recents.settings.RecentSettingsActivity;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.utils.MiniProgrammerUtils;
import com.vivo.recents.settings.utils.ScreenMirroringUtils;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.splitwindow.VivoSplitStashStateManager;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.talkback.TalkBackUtils;
import com.vivo.recents.util.CustomManager;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.FlipTemperatureHelper;
import com.vivo.recents.util.FontSizeLimitUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TaskCornerRadius;
import com.vivo.recents.util.Utilities;
import com.vivo.recents.util.VboostSDKManagerProxy;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoUpdateMonitor;
import com.vivo.recents.vivo.ScreenSplitHelper;
import com.vivo.recents.vivo.SmartWindowHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Consumer;

import com.torviria.core.utils.BlurParams;

/**
 * Extends the fast-scroll view so that a list with more rows than the visible row budget can
 * scroll; its only direct child is mLinearLayout, which is why the open announcement reads
 * getChildAt(0) as the list.
 */
public class VivoTaskMenuView extends VFastScrollView {

    private static final String TAG = "VivoTaskMenuView";

    private static final String PERMISSION_CONTROLLER_PACKAGE_NAME = "com.android.permissioncontroller";

    /**
     * Minimum number of options before relayoutIfNeed repositions the menu from the task view's
     * location; with four or fewer options the margins set by relayoutLocation stay in place.
     */
    private static final int MENU_OPTIONS_THRESHOLD = 5;

    /**
     * Elevation in dp used outside stack mode and converted with display density, so density 3
     * gives 120px.
     */
    private static final int MENU_PANEL_ELEVATION_DP = 40;

    /**
     * Open uses 300ms for both reveal and alpha; close uses 250ms for the reveal and a fixed 150ms
     * for the alpha, so a closing menu is fully transparent before its outline finishes shrinking.
     */
    private static final int REVEAL_OPEN_DURATION = 300;
    private static final int REVEAL_CLOSE_DURATION = 250;
    /**
     * One curve shared by the reveal and alpha animators so both ease out together.
     */
    private static final Interpolator ANIM_INTERPOLATOR = new PathInterpolator(
            0.25f, 0.1f, 0.25f, 1f);

    private static final int RELAYOUT_MARGIN_TOP_AMEND = 40;

    /**
     * Alpha applied to the title and icon of a row that is shown but disabled; only the
     * split-screen row while the task is mirroring gets it.
     */
    private static final float MENU_OPRIONS_DISABLE_ALPHA = 0.3f;

    /**
     * Background and text colours are chosen when the view or row is created, by whether night
     * mode is on at that moment.
     */
    private static final int NIGHT_MODE_BG = Color.parseColor("#FF000000");
    private static final int NIGHT_MODE_TEXT = Color.parseColor("#FFF7F7F7");
    private static final int TEXT_COLOR = Color.parseColor("#FF000000");
    /**
     * Replaces the task's user id as the app type passed to the white list helper when the task is
     * a mini program with a non-empty app id.
     */
    public static final int SPEED_UP_APP_TYPE_HYBRID = 6; // 快应用

    public static final String SMARTMULTIWINDOW_PACKAGE_NAME = "com.vivo.smartmultiwindow";
    /**
     * Delay handed to TalkBackManager.setViewFocusByUser when the first row is focused after
     * opening.
     */
    public static int TALKBACK_POP_TIME = 100; // 弹窗提示触发时间间隔

    /**
     * Created only in stack mode; while non-null it gets the same layout params as the menu,
     * copies the menu's alpha every animation frame and follows every outline change through
     * onOutLineUpdate.
     */
    private ShadowBackgroundDrawer mShadowBackgroundDrawer;

    /**
     * The current open or close set; a running one is ended before a new one is built, and it is
     * exposed through getOpenCloseAnimator.
     */
    private AnimatorSet mOpenCloseAnimator;
    /**
     * Created on first use by updateOpenCloseOutlineProvider and afterwards re-parameterised
     * instead of rebuilt.
     */
    private RoundedRectRevealOutlineProvider mOutlineProvider;
    /**
     * Unscaled corner radius last used for the outline provider; ensureOutlineProvider rebuilds
     * the provider when the current radius differs, and the initial -1 differs from any real
     * radius.
     */
    private float mCornerRadius = -1;

    /**
     * Vertical container of option rows interleaved with hidden dividers; created fresh in
     * populateAndShowForTask.
     */
    private LinearLayout mLinearLayout;
    /**
     * True from the start of a close animation until its end callback; animateClose returns early
     * while it is set and animateOpen clears it.
     */
    private boolean mClosing;
    /**
     * Set by orientation in populateAndShowForTask: 14dp padding and 39dp rows in landscape, 17dp
     * and 48dp in portrait.
     */
    private int paddingTopAndBottomDp;
    private int menuOptionItemHeightDp;
    private TaskView mTaskView;
    private final LauncherAppsCompat mLauncherApps;
    private Context mContext;
    /**
     * Taken from the stack view's layout rotation when available, otherwise from the display;
     * mHorizontal is true for 90 and 270 degrees.
     */
    private int mRotation = Surface.ROTATION_0;
    private boolean mHorizontal;
    private float mDensity;
    /**
     * True when the global badge setting is 0; a row shows a badge only when this is true, the row
     * asks for one and the device is not a pad.
     */
    private boolean mIShowBadge;
    // 是否是网格模式
    private boolean mLayoutModeGrid;

    /**
     * Changed only through setIsOpen so the listener is told about every change.
     */
    private boolean mIsOpen;

    private Consumer<Boolean> mIsOpenChangeListener;
    /**
     * Incremented once per addMenuOption call and reset to 0 in closeComplete; compared with
     * getItemCount to choose fixed height and bottom padding.
     */
    private int mOptionsCount;
    /**
     * 4dp in px, given to the task view as elevation while the menu is open outside stack layout
     * and reset to 0 when closing.
     */
    private float mElevation;

    public VivoTaskMenuView(Context context) {
        super(context);

        mContext = context;
        mDensity = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(
                NightModeHelper.isNightModel() ? NIGHT_MODE_BG : Color.WHITE);
        // 禁止超出滑动/边滑动
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Night mode colours are applied to this view once more after the explicit background
        // choice above.
        NightModeHelper.setNightMode(this);
        mLauncherApps = LauncherAppsCompat.getInstance();
        mElevation = RecentsUtils.dpToPx(context, 4.0f);
        // Read once per menu; the recent-settings click writes 1 to the same key, so every later
        // menu is built without the badge.
        mIShowBadge = Settings.Global.getInt(mContext.getContentResolver(),
                "show_badge_visible", 0) == 0;
    }

    /**
     * Appends one row followed by a hidden divider to mLinearLayout and counts the row. Row and
     * title minimum heights both come from menuOptionItemHeightDp times density, so 48dp at
     * density 2.75 gives 132px. The icon resource is set but the icon view is then hidden, and the
     * label string is applied both as item title and directly on the title view.
     */
    private void addMenuOption(int menuItemTextRes, int drawableId,
            OnClickListener onClickListener, boolean isOnLongClick,
            boolean showBadge) {
        VListContent mMenuOptionItem = new VListContent(mContext);
        mMenuOptionItem.setOnClickListener(onClickListener);
        // 增加一个最小高度
        mMenuOptionItem.setMinimumHeight(
                Math.round(menuOptionItemHeightDp * mDensity));
        mLinearLayout.addView(mMenuOptionItem);
        // 设置文字
        TextView titleView = mMenuOptionItem.getTitleView();
        titleView.setMinHeight(
                Math.round(menuOptionItemHeightDp * mDensity));
        mMenuOptionItem.setTitle(
                getResources().getString(menuItemTextRes));
        titleView.setText(getResources().getString(menuItemTextRes));
        // 设置背景
        mMenuOptionItem.setBackground(
                getResources().getDrawable(R.drawable.vivo_task_menu_selector));
        mMenuOptionItem.setDividerFlags(false, false);
        // Badge needs all three: the caller asked for it, the global setting is still 0, and the
        // device is not a pad; otherwise the badge is explicitly hidden.
        if (showBadge && mIShowBadge && !VersionUtils.isPad()) {
            mMenuOptionItem.setBadgeVisible(true);
        } else {
            mMenuOptionItem.setBadgeVisible(false);
        }
        if (VersionUtils.isPhoneOrFlip()) {
            titleView.setTypeface(Typeface.DEFAULT);
        }
        titleView.setTextColor(
                NightModeHelper.isNightModel() ? NIGHT_MODE_TEXT : TEXT_COLOR);
        if (VersionUtils.isPhoneOrFlip()) {
            FontSizeLimitUtils.resetFontsizeIfneeded(mContext, titleView);
        }

        ImageView iconView = mMenuOptionItem.getIconView();
        iconView.setImageResource(drawableId);

        // The split-screen row is dimmed when the task is mirroring; its click handler separately
        // returns without acting in that case.
        Task task = mTaskView != null ? mTaskView.getTask() : null;
        boolean disabled = task != null && task.ext.isMirroring()
                && menuItemTextRes == R.string.task_menu_option_splitscreen;
        float targetAlpha = disabled ? MENU_OPRIONS_DISABLE_ALPHA : 1f;
        titleView.setAlpha(targetAlpha);
        iconView.setAlpha(targetAlpha);
        iconView.setVisibility(View.GONE);

        // Divider of 0.5dp height with 14dp start and 16dp end margins; it stays GONE, and
        // addOptionsRootView removes the last one so the list ends on a row.
        View e = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (0.5 * mDensity));
        layoutParams.setMarginStart((int) (14 * mDensity));
        layoutParams.setMarginEnd((int) (16 * mDensity));
        e.setLayoutParams(layoutParams);
        e.setBackgroundColor(0xffe5e5e5);
        mLinearLayout.addView(e);
        e.setVisibility(View.GONE);

        mOptionsCount++;
    }

    /**
     * Decides which rows appear, always in this order: lock or unlock, app info and pin (these
     * three only outside the virtual-system home), then split screen, small window, screen
     * mirroring and recent settings. Each row has its own condition set. When the task or its key
     * is null it logs and returns, so no rows are added and addOptionsRootView is not reached.
     */
    private void addMenuOptions() {
        Task task = mTaskView.getTask();
        if (task == null || task.key == null) {
            LogUtils.e(TAG, "addMenuOptions error: task or key is null");
            return;
        }

        // Compares the current home activity class with the virtual-system helper; when true the
        // lock, app info, pin and mirroring rows are left out.
        boolean isVirtualSystem = VirtualSystemHelper.getInstance(mContext)
                .isVirtualSystem(OverviewComponentObserver.get(mContext)
                        .getHomeIntentClassName());
        // While split stash state is active, pin, split screen, small window and mirroring are all
        // omitted.
        boolean isSplitStatus = VivoSplitStashStateManager.getInstance().isInSplitStashState();
        LogUtils.d(TAG, "addMenuOptions isSplitStatus = " + isSplitStatus);
        String pkgName = task.key.getPackageName();
        int userId = task.key.userId;
        // For a mini program with a non-empty app id the white list calls use the app id as
        // package and SPEED_UP_APP_TYPE_HYBRID as type; without an app id they fall back to the
        // task package and user id.
        if (MiniProgrammerUtils.isMiniProgrammer(task)) {
            String appId = MiniProgrammerUtils.getAppID(task);
            if (!TextUtils.isEmpty(appId)) {
                userId = SPEED_UP_APP_TYPE_HYBRID;
                pkgName = appId;
            } else {
                LogUtils.i(TAG, "hybrid get appId failed, appId is null");
            }
        }
        // Final copies so the click lambdas below can capture the chosen package and type.
        final String packageName = pkgName;
        final int appType = userId;

        // Lock state is captured when the menu is built, so each handler reports the opposite,
        // !vivoLocked, as the new state.
        final boolean vivoLocked = task.ext.isVivoLocked();
        final int rotation;
        // Rotation here only feeds the isPortrait flag sent with the recent-settings report.
        if (mTaskView.getTaskStackView() != null) {
            rotation = mTaskView.getTaskStackView().getLayoutRotation();
        } else {
            rotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        }
        final boolean isPortrait = (rotation == Surface.ROTATION_0)
                || (rotation == Surface.ROTATION_180);

        if (!isVirtualSystem) {
            if (vivoLocked) {
                addMenuOption(R.string.task_menu_option_unlock,
                        R.drawable.vivo_icon_task_menu_unlock, v -> {
                            LogUtils.i(TAG, "click unlock");
                            TalkBackManager.getInstance().speech(
                                    TalkBackUtils.connectionAccessibilityString(
                                            R.string.speech_unlocked,
                                            task.title));
                            // Closes first, then removes the package from the white list and
                            // reports the new unlocked state when a package name is available.
                            animateClose();

                            WhiteListHelper
                                    .getInstance(getContext(), false)
                                    .removeAppFromSpeedUpWhiteList(packageName,
                                            appType);
                            getTaskPackageName().ifPresent(name -> {
                                RecentsReportHelper.getInstance(mContext)
                                        .reportClickTaskLock(name,
                                                !vivoLocked);
                            });
                        }, false, false);
                if (mTaskView != null) {
                    mTaskView.updateLabelDescription(!vivoLocked);
                }
            } else {
                addMenuOption(R.string.task_menu_option_lock,
                        R.drawable.vivo_icon_task_menu_lock, v -> {
                            LogUtils.i(TAG, "click lock");
                            TalkBackManager.getInstance().speech(
                                    TalkBackUtils.connectionAccessibilityString(
                                            R.string.speech_locked,
                                            task.title));
                            animateClose();

                            // Packages the custom manager marks as persistent are not added to the
                            // white list, but the lock is still reported and the label description
                            // still updated.
                            if (!CustomManager.getInstance(mContext)
                                    .isPersistApps(packageName)) {
                                WhiteListHelper
                                        .getInstance(getContext(), false)
                                        .addAppToSpeedUpWhiteList(packageName,
                                                appType);
                            }
                            getTaskPackageName().ifPresent(name -> {
                                RecentsReportHelper.getInstance(mContext)
                                        .reportClickTaskLock(name,
                                                !vivoLocked);
                            });
                            if (mTaskView != null) {
                                mTaskView.updateLabelDescription(!vivoLocked);
                            }
                        }, false, false);
            }

            // Atomic tasks get no app info row.
            if (!TaskUtils.isAtomicTask(task)) {
                addMenuOption(R.string.task_menu_option_app_info,
                        R.drawable.vivo_icon_task_menu_info, v -> {
                            LogUtils.i(TAG, "click app info");

                            animateClose();
                            // 无障碍模式下更新各任务的描述为进入应用详情
                            if (TalkBackManager.getInstance()
                                    .isTalkbackEnabled()) {
                                ArrayList<Task> tasks = mTaskView
                                        .getTaskStackView().getStack()
                                        .getTasks();
                                for (int i = 0; i < tasks.size(); i++) {
                                    View v1 = mTaskView.getTaskStackView()
                                            .getChildViewForTask(tasks.get(i));
                                    if (v1 != null) {
                                        v1.setContentDescription(mContext
                                                .getString(
                                                        R.string.speech_enter_app_info));
                                        TalkBackManager
                                                .setInitializeAccessibilityNodeInfo(
                                                        v1, null, null, false);
                                    }
                                }
                            }
                            // The launch callback is registered before startAppInfoActivity so the
                            // launcher side is ready when the details activity starts.
                            LauncherCallbackWrapper.LAUNCHER_CALLBACK
                                    .registerAppLaunchCallbackFromRecentForAppDetail();
                            startAppInfoActivity(task);
                        }, false, false);
            }

            // Pin appears only when every check holds: not in split-screen mode, system UI proxy
            // active, screen pinning enabled and not already active, TalkBack off, the task
            // component not a virtual-system class, no split stash, and not an atomic task.
            if (!mTaskView.getTaskStackView().isInSplitScreenMode()
                    && SystemUiProxy.INSTANCE.get(mContext).isActive()
                    && ActivityManagerWrapper.getInstance()
                            .isScreenPinningEnabled()
                    && !ActivityManagerWrapper.getInstance()
                            .isLockToAppActive()
                    && !TalkBackManager.getInstance().isTalkbackEnabled()
                    && !VirtualSystemHelper.getInstance(mContext)
                            .isVirtualSystem(
                                    task.key.getComponent().getClassName())
                    && !isSplitStatus
                    && !TaskUtils.isAtomicTask(task)) {
                addMenuOption(R.string.task_menu_option_pin,
                        R.drawable.vivo_icon_task_menu_pin, v -> {
                            animateClose();
                            LogUtils.d(TAG, "click pin");
                            // Runs after the task launch attempt: on success an out-of-time
                            // package gets a toast instead of pinning, otherwise pinning starts
                            // with the task id; on failure the task view is told the launch
                            // failed.
                            Consumer<Boolean> onStarted = (Boolean res) -> {
                                if (res) {
                                    // 超出时间限制的应用不允许固定
                                    if (LauncherCallbackWrapper.LAUNCHER_CALLBACK
                                            .isOutOfTimeApp(
                                                    task.key.getPackageName())) {
                                        Toast.makeText(getContext(),
                                                R.string.vivo_recent_limit_cannot_pin_toast,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    } else {
                                        SystemUiProxy.INSTANCE.get(mContext)
                                                .startScreenPinning(
                                                        mTaskView.getTask().key.id);
                                    }
                                } else {
                                    mTaskView.notifyTaskLaunchFailed(TAG);
                                }
                            };
                            // Pinning needs the task in front, so the task is launched first and
                            // pinning happens only in onStarted.
                            mTaskView.launchTask(true, onStarted, getHandler());
                            getTaskPackageName().ifPresent(name -> {
                                RecentsReportHelper.getInstance(mContext)
                                        .reportClickTaskPin(name);
                            });
                        }, false, false);
            }
        }
        // Split screen requires a dockable task, no split-screen mode, the multi-window package
        // installed, TalkBack off, a non-virtual-system task, no split stash and a non-atomic
        // task.
        if (task.isDockable && !mTaskView.getTaskStackView()
                .isInSplitScreenMode()
                && RecentsUtils.isPackageExist(mContext, SMARTMULTIWINDOW_PACKAGE_NAME)
                && !TalkBackManager.getInstance().isTalkbackEnabled()
                && !TaskUtils.isVirtualSystemTask(task)
                && !isSplitStatus
                && !TaskUtils.isAtomicTask(task)) {
            addMenuOption(R.string.task_menu_option_splitscreen,
                    R.drawable.vivo_icon_task_menu_splitscreen, v -> {
                        LogUtils.i(TAG, "click split screen");
                        // While mirroring the tap only logs; the menu stays open.
                        if (task.ext.isMirroring()) {
                            LogUtils.d(TAG,
                                    "split-screen is disabled in miracast mode");
                            return;
                        }
                        animateClose();
                        // The boost report is posted to the UI boost executor rather than run
                        // inside the click.
                        Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                VboostSDKManagerProxy
                                        .reportOpenAppToMultiWindow(
                                                SMARTMULTIWINDOW_PACKAGE_NAME,
                                                117);
                            }
                        });
                        // On phones and flips under high-temperature protection a tip is shown and
                        // the task is not launched.
                        if (VersionUtils.isPhoneOrFlip()
                                && VivoUpdateMonitor.getInstance(mContext)
                                        .isHeightTempProtect()) {
                            FlipTemperatureHelper.getInstance(mContext)
                                    .showTemperatureTip(1);
                        } else {
                            // Launches the task; below Android 15 split screen is entered by a
                            // runnable the task view runs after the launch, while on 15 and later
                            // no runnable is queued here.
                            mTaskView.launchTaskFromMenu(true);
                            // 任务启动后再进入分屏
                            if (!Utilities.AndroidVersion.isAtLeastV15()) {
                                mTaskView.setPendingTaskAfterLaunchTask(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                LogUtils.d(TAG, "run() called");
                                                ScreenSplitHelper
                                                        .get(getContext())
                                                        .enterSplitScreen(
                                                                "reas_rct");
                                            }
                                        });
                            }
                            getTaskPackageName()
                                    .ifPresent(name -> RecentsReportHelper
                                            .getInstance(mContext)
                                            .reportClickTaskSplitScreen(name));
                        }
                    }, false, false);
        }

        // Small window depends on the task passing the small-window black list check, no split
        // stash, TalkBack off and a non-atomic task.
        if (RecentsConstants.SmallWindowBlackList.supportSmartWindow(task)
                && !isSplitStatus
                && !TalkBackManager.getInstance().isTalkbackEnabled()
                && !TaskUtils.isAtomicTask(task)) {
            addMenuOption(R.string.task_menu_option_small_window,
                    R.drawable.vivo_icon_task_menu_smartwindow, v -> {
                        // The temperature branch closes the menu and shows the tip; the other
                        // branch reports the boost event and hands this view and the landscape
                        // flag to the smart window helper without calling animateClose here.
                        if (VersionUtils.isPhoneOrFlip()
                                && VivoUpdateMonitor.getInstance(mContext)
                                        .isHeightTempProtect()) {
                            animateClose();
                            FlipTemperatureHelper.getInstance(mContext)
                                    .showTemperatureTip(0);
                        } else {
                            Executors.UI_BOOST_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    VboostSDKManagerProxy
                                            .reportOpenAppToMultiWindow(
                                                    SMARTMULTIWINDOW_PACKAGE_NAME,
                                                    115);
                                }
                            });
                            SmartWindowHelper.get().init(VivoTaskMenuView.this)
                                    .trigger(mHorizontal);
                        }
                    }, false, false);
        }

        // Mirroring needs a non-virtual-system home, support for the task package, no split stash
        // and TalkBack off.
        if (!isVirtualSystem
                && ScreenMirroringUtils.isSupportShowMirrorOption(
                        getTaskPackageName().get())
                && !isSplitStatus
                && !TalkBackManager.getInstance().isTalkbackEnabled()
        ) {
            addMenuOption(R.string.task_menu_option_screen_mirroring,
                    R.drawable.vivo_icon_task_menu_mirroring, v -> {
                        LogUtils.i(TAG, "click upnpServerApp");
                        animateClose();
                        ScreenMirroringUtils.startUpnpServerApp(task,
                                getTaskPackageName().get(), mTaskView);
                    }, false, false);
        }

        // Recent settings is skipped only in privacy desktop mode, and it is the one row built
        // with a badge request.
        if (!OverviewComponentObserver.get(mContext).isInPrivacyDesktopMode()) {
            addMenuOption(R.string.task_menu_option_recent_setting,
                    R.drawable.vivo_icon_task_menu_info, v -> {
                        LogUtils.i(TAG, "click recent setting");
                        animateClose();
                        LauncherCallbackWrapper.LAUNCHER_CALLBACK
                                .registerAppLaunchCallbackFromRecentForAppDetail();
                        startRecentSettingsActivity();
                        // Writing 1 hides the badge for every later menu, since the constructor
                        // treats only 0 as show.
                        Settings.Global.putInt(mContext.getContentResolver(),
                                "show_badge_visible", 1);
                        getTaskPackageName().ifPresent(name -> {
                            RecentsReportHelper.getInstance(mContext)
                                    .reportClickRecentSetting(name, isPortrait,
                                            vivoLocked);
                        });
                    }, false, true);
        }
        // Attaches the filled list only after all rows are added so the trailing divider can be
        // dropped first.
        addOptionsRootView();
    }

    /**
     * Removes the final child, which after any addMenuOption call is a divider, so the list never
     * ends with one; with no children nothing is removed. The list then becomes the scroll view's
     * child.
     */
    private void addOptionsRootView() {
        final int N = mLinearLayout.getChildCount();
        if (N > 0) {
            mLinearLayout.removeViewAt(N - 1);
        }

        addView(mLinearLayout);
    }

    /**
     * Shared by open and close; closing decides durations, target alpha, task view elevation and
     * which end callback runs.
     */
    private void animateOpenOrClosed(final boolean closing) {
        // The outline provider must match the current corner radius and scale before the reveal
        // animator is created from it.
        ensureOutlineProvider();
        // Ending a running set jumps it to its final state and fires its end callbacks, so a close
        // cut short still clears mClosing before the new run.
        if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning()) {
            mOpenCloseAnimator.end();
        }

        boolean isLayoutStack = false;
        TaskStackView taskStackView = mTaskView.getTaskStackView();
        // The stack view is told about show or hide; its layout decides whether task view
        // elevation is touched, since stack layout leaves elevation alone.
        if (taskStackView != null) {
            taskStackView.onTaskMenuShowOrHide(!closing);
            isLayoutStack = taskStackView.getTaskLayoutState().isLayoutStack();
        }
        if (!isLayoutStack) {
            mTaskView.setElevation(closing ? 0 : mElevation);
        }
        mOpenCloseAnimator = new AnimatorSet();
        if (closing) {
            mClosing = true;
        }
        Animator revealAnim = mOutlineProvider.createRevealAnimator(this,
                closing);
        revealAnim.setInterpolator(ANIM_INTERPOLATOR);
        revealAnim.setDuration(closing ? REVEAL_CLOSE_DURATION
                : REVEAL_OPEN_DURATION);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, ALPHA,
                closing ? 0f : 1f);
        alphaAnim.setInterpolator(ANIM_INTERPOLATOR);
        alphaAnim.setDuration(closing ? 150 : REVEAL_OPEN_DURATION);

        // 首帧时显示菜单并设置模糊背景
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            boolean refreshed = false;

            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                if (!refreshed) {
                    setVisibility(View.VISIBLE);
                    setBlurView();
                    mTaskView.setMoreViewIcon(!closing, true);
                }
                refreshed = true;

                if (mShadowBackgroundDrawer != null) {
                    mShadowBackgroundDrawer
                            .setViewAlpha((Float) animation.getAnimatedValue());
                }
            }
        });

        mOpenCloseAnimator.playTogether(revealAnim, alphaAnim);
        mOpenCloseAnimator.addListener(new AnimationSuccessListener() {

            // Clears mClosing for every close that ends, so animateClose works again afterwards.
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (closing) {
                    mClosing = false;
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }

            // A successful close detaches through closeComplete; a successful open installs the
            // touch delegate when needed and announces the first row.
            @Override
            public void onAnimationSuccess(Animator animation) {
                if (closing) {
                    closeComplete();
                } else {
                    requestTouchEventIfNeed();
                    // 无障碍播报
                    final ViewGroup pop = (ViewGroup) getChildAt(0);
                    if (pop != null && pop.getChildAt(0) != null) {
                        VListContent item = (VListContent) pop.getChildAt(0);
                        String speechContent = mContext.getString(
                                R.string.speech_tip_popupContainer_open) + ","
                                + item.getTitleView().getText();
                        pop.getChildAt(0).requestFocus();
                        TalkBackManager.setViewFocusByUser(pop.getChildAt(0),
                                TALKBACK_POP_TIME, null, speechContent);
                    }

                }
                // Written to 1 after every successful open and close alike.
                Settings.Global.putInt(mContext.getContentResolver(),
                        "show_vtips_pop_window", 1);
            }
        });

        // When the stack view supplies a companion set built around mOpenCloseAnimator, only that
        // set is started here and this method returns; otherwise mOpenCloseAnimator starts alone.
        if (taskStackView != null) {
            AnimatorSet companionAnimator = taskStackView.createMenuCompanionAnimation(
                    mTaskView, !closing, mOpenCloseAnimator, this);
            if (companionAnimator != null) {
                companionAnimator.start();
                return;
            }
        }
        mOpenCloseAnimator.start();
    }

    /**
     * TalkBack hears the close tip, the view leaves its task view, listeners learn it is closed
     * and the option count returns to 0.
     */
    private void closeComplete() {
        // 无障碍播报
        if (TalkBackManager.getInstance().isTalkbackEnabled()) {
            String speechContent = mContext
                    .getString(R.string.speech_tip_popupContainer_close);
            TalkBackManager.getInstance().speech(speechContent);
        }
        mTaskView.removeView(this);
        setIsOpen(false);
        mOptionsCount = 0;
    }

    /**
     * The radius is compared unscaled, so a scale change alone with an equal radius keeps the
     * existing provider and its bounds.
     */
    private void ensureOutlineProvider() {
        // 在改变缩放比之后，需要重新设置大小变化动画的 outlineProvider
        float targetCornerRadius = TaskCornerRadius.get(mContext, 3);
        if (mOutlineProvider == null || mCornerRadius != targetCornerRadius) {
            mCornerRadius = targetCornerRadius;
            updateOpenCloseOutlineProvider(mTaskView.getScale());
            setOutlineProvider(mOutlineProvider);
            setClipToOutline(true);
        }
    }

    /**
     * 根据横竖屏和网格模式获取菜单可完整显示的条目数
     */
    private int getItemCount() {
        LogUtils.d(TAG,
                "getItemCount: isLandScape=" + mHorizontal + ",isModeGrid="
                        + mLayoutModeGrid);
        // Rows that fit fully: landscape on an open foldable 4; other landscape 3 in grid mode or
        // 4 otherwise; portrait 6 outside grid or 4 in grid.
        final int itemCount;
        if (mHorizontal) {
            if (FoldedStateMonitor.getInstance(getContext())
                    .isFoldableOpenState()) {
                itemCount = 4;
            } else {
                itemCount = mLayoutModeGrid ? 3 : 4;
            }
        } else {
            itemCount = !mLayoutModeGrid ? 6 : 4;
        }

        return itemCount;
    }

    /**
     * Empty when the task, its key or its package name is null or empty, so callers using
     * ifPresent skip reporting.
     */
    private Optional<String> getTaskPackageName() {
        String targetPackageName = mTaskView.getTask() != null
                && mTaskView.getTask().key != null
                        ? mTaskView.getTask().key.getPackageName()
                        : null;
        if (TextUtils.isEmpty(targetPackageName)) {
            return Optional.empty();
        }
        return Optional.of(targetPackageName);
    }

    private Rect getViewBounds(View v) {
        // Screen-space rectangle from the view's on-screen origin plus its current size.
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        return new Rect(p[0], p[1], p[0] + v.getWidth(),
                p[1] + v.getHeight());
    }

    /**
     * Opens the system app-details screen for the task's base component and user, using the menu's
     * screen bounds as the source rectangle. With no base component it does nothing; a
     * SecurityException or ActivityNotFoundException becomes a toast plus an error log.
     */
    private void startAppInfoActivity(Task taskToLaunch) {
        ComponentName cn = taskToLaunch.getBaseComponent();
        if (cn == null) {
            return;
        }

        Rect sourceBounds = getViewBounds(this);
        Bundle opts = ActivityOptions.makeBasic().toBundle();

        try {
            mLauncherApps.showAppDetailsForProfile(cn,
                    UserHandle.of(taskToLaunch.key.userId), sourceBounds, opts);
        } catch (SecurityException | ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            LogUtils.e(TAG, "Unable to launch settings", e);
        }
    }

    /**
     * Order matters: the task view is recorded first because every later step reads it; the view
     * is attached and orientation read before sizes are chosen; rows are added before sizing so
     * mOptionsCount is known; and the open animation is posted last.
     */
    private void populateAndShowForTask(TaskView view) {
        mTaskView = view;

        boolean isStackMode = RecentsPreferences
                .getInstance(mContext).isStackMode();
        // In stack mode the shadow drawer is added to the task view before the menu, so it comes
        // earlier in the child order; other modes use the menu's own elevation with a 0x50000000
        // ambient shadow.
        if (isStackMode) {
            mShadowBackgroundDrawer = new ShadowBackgroundDrawer(mContext);
            view.addView(mShadowBackgroundDrawer);
        } else {
            setElevation(
                    MENU_PANEL_ELEVATION_DP * view.getContext().getResources()
                            .getDisplayMetrics().density);
            final int shadowColor = 0x50000000;
            setOutlineAmbientShadowColor(shadowColor);
        }

        view.addView(this);
        final TaskLayoutState layoutState = mTaskView.getTaskStackView()
                .getTaskLayoutState();
        // Layout mode 4 is treated as grid by this view; that flag and mHorizontal together drive
        // getItemCount and the touch delegate checks.
        mLayoutModeGrid = layoutState != null
                && layoutState.getLayoutMode() == 4;
        mRotation = mTaskView.getTaskStackView() != null
                ? mTaskView.getTaskStackView().getLayoutRotation()
                : VivoDisplayHelper
                        .get(mContext).getDisplayRotaion();
        mHorizontal = (mRotation == Surface.ROTATION_90
                || mRotation == Surface.ROTATION_270);
        paddingTopAndBottomDp = mHorizontal ? 14 : 17;
        menuOptionItemHeightDp = mHorizontal ? 39 : 48;
        // This first padding pass runs before any rows exist, so for a new view mOptionsCount is 0
        // and bottom padding is always applied; the pass after addMenuOptions is the one that
        // reflects the real count.
        if (VersionUtils.isPhoneOrFlip()) {
            // 根据 Option 数量和横屏状态决定底部需不需要留白
            final int itemCount = getItemCount();
            if (mOptionsCount > itemCount) {
                setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0,
                        0);
            } else {
                setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0,
                        Math.round(paddingTopAndBottomDp * mDensity));
            }
        } else {
            setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0,
                    Math.round(paddingTopAndBottomDp * mDensity));
        }
        mLinearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLinearLayout.setLayoutParams(layoutParams);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        addMenuOptions();

        // Size and top margin are set from the thumbnail before padding is recomputed for the
        // final option count.
        relayoutLocation();

        // 根据Option数量重新设置padding
        final int itemCount = getItemCount();
        // More rows than fit: no bottom padding, and relayoutLocation has fixed the height at
        // itemCount plus half a row, so the next row shows half cut off inside the scroll area.
        if (mOptionsCount > itemCount) {
            setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0, 0);
        } else {
            setPadding(0, Math.round(paddingTopAndBottomDp * mDensity), 0,
                    Math.round(paddingTopAndBottomDp * mDensity));
        }
        relayoutIfNeed();

        // Kept invisible until the first alpha frame; the open is posted because the outline
        // provider reads getWidth and getHeight, which are zero before the first layout.
        setVisibility(INVISIBLE);
        post(() -> animateOpen());
    }

    /**
     * Only in landscape grid with five or more rows: the task view writes the menu location into
     * loc, and loc[0] becomes the left margin in RTL or the right margin otherwise, truncated to
     * int, so 24.7 gives 24. The top margin is the thumbnail top and the bottom margin 0.
     */
    private void relayoutIfNeed() {
        if (shouldRequestTouchEvent() && mOptionsCount >= MENU_OPTIONS_THRESHOLD) {
            // 根据 TaskView 给出的位置设置 margin
            float[] loc = new float[2];
            mTaskView.getMenuViewLocForRelayout(loc);

            final boolean isRtl = RecentsUtils.isRtl(mContext);
            MarginLayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            float marginLeft = isRtl ? loc[0] : 0;
            float marginRight = isRtl ? 0 : loc[0];
            View thumbnail = mTaskView.getThumbnail();
            int marginTop = thumbnail.getTop();
            layoutParams.setMargins((int) marginLeft, marginTop, (int) marginRight, 0);
            LogUtils.d(TAG, String.format(
                    "relayoutIfNeed: loc=%s, marginLeft=%s, marginRight=%s, marginTop=%s",
                    Arrays.toString(loc), marginLeft, marginRight, marginTop));
            setLayoutParams(layoutParams);
            if (mShadowBackgroundDrawer != null) {
                setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Width is the smaller of the dp cap and the scaled thumbnail width: 148dp at density 3 is
     * 444px, and a 600px thumbnail at scale 0.6 is 360px, so 360px is used. The cap drops to 119dp
     * on phones or 124dp elsewhere for virtual-system homes and for portrait grid.
     */
    private void relayoutLocation() {
        int maxWidthDp = 148;
        if (VirtualSystemHelper.getInstance(mContext).isVirtualSystem()
                || (mLayoutModeGrid && !mHorizontal)) {
            maxWidthDp = VersionUtils.isPhoneOrFlip() ? 119 : 124;
        }
        // 限制最大宽度不超过缩略图宽度
        int maxWidthPx = (int) (mTaskView.getThumbnail().getWidth() * mTaskView.getScale());
        maxWidthPx = (int) (maxWidthDp * mDensity) > maxWidthPx ? maxWidthPx
                : (int) (maxWidthDp * mDensity);
        int marginTop = mTaskView.getThumbnail().getTop();
        final int itemCount = getItemCount();
        // Height in dp for itemCount and a half rows plus padding; portrait non-grid on a phone
        // gives 48 * 6.5 + 17 = 329dp, or 987px at density 3. Other devices add padding twice.
        double heightF = (menuOptionItemHeightDp * (itemCount + 0.5)) + paddingTopAndBottomDp * 2;
        if (VersionUtils.isPhoneOrFlip()) {
            heightF = (menuOptionItemHeightDp * (itemCount + 0.5)) + paddingTopAndBottomDp;
        }

        int widthPx = Math.round(maxWidthPx);
        int heightPx = (int) Math.round(heightF * mDensity);
        final ViewGroup.LayoutParams layoutParams;
        // The fixed height applies only when rows exceed the budget; otherwise the menu wraps its
        // content.
        if (mOptionsCount > itemCount) {
            layoutParams = new FrameLayout.LayoutParams(widthPx, heightPx);
        } else {
            layoutParams = new FrameLayout.LayoutParams(widthPx,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        ((FrameLayout.LayoutParams) layoutParams).setMargins(0, marginTop,
                0, 0);
        // The shadow drawer receives this same params instance, so both views share size and
        // margins.
        setLayoutParams(layoutParams);
        if (mShadowBackgroundDrawer != null) {
            mShadowBackgroundDrawer.setLayoutParams(layoutParams);
        }

        // 适配 RTL
        if (RecentsUtils.isRtl(mTaskView.getContext())) {
            setPivotX(layoutParams.width);
        } else {
            setPivotX(0);
        }
        setPivotY(0);
    }

    /**
     * Only in landscape grid: the stack view gets a touch delegate over the menu's screen area so
     * touches reach the menu. Width and height are swapped when building the rectangle because of
     * the rotation. At 270 degrees, with location (100, 800), width 300 and height 200, the area
     * is (100, 500, 300, 800); at other rotations it extends left by the height and down by the
     * width.
     */
    private void requestTouchEventIfNeed() {
        if (!shouldRequestTouchEvent()) {
            return;
        }
        // 将菜单区域设置为触摸代理区域
        boolean clockwise = mRotation == Surface.ROTATION_270;
        final Rect delegateArea;
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (clockwise) {
            delegateArea = new Rect(location[0],
                    location[1] - getWidth(),
                    location[0] + getHeight(),
                    location[1]);
        } else {
            delegateArea = new Rect(location[0] - getHeight(),
                    location[1],
                    location[0],
                    location[1] + getWidth());
        }

        // The host interface shifts the area in place before it is given to the delegate with the
        // stack view's layout rotation.
        mTaskView.getTaskStackView().getHostInterface().offset(delegateArea);
        final VivoTouchDelegate touchDelegate = new VivoTouchDelegate(
                delegateArea, this,
                mTaskView.getTaskStackView().getLayoutRotation());
        mTaskView.getTaskStackView().setVivoTouchDelegate(touchDelegate);
        LogUtils.d(TAG, "requestTouchEventIfNeed: delegateArea=" + delegateArea);
    }

    /**
     * Blur corners use the task corner radius times the task scale, matching the scaled outline.
     * The solid background from the constructor is cleared only when blur reports success, so a
     * failed blur keeps the opaque colour.
     */
    private void setBlurView() {
        float cornerRadius = TaskCornerRadius.get(mContext, 3);
        float blurCornerRadius = cornerRadius * mTaskView.getScale();
        BlurParams.BlurCornerRadius blurParam = new BlurParams.BlurCornerRadius(blurCornerRadius);
        BlurParams.BlurConfig blurConfig = new BlurParams.BlurConfig();
        blurConfig.setCornerRadius(blurParam);
        MaterialBlurUtils.setGlobalViewBlurEnabled(true);
        MaterialBlurUtils.applyBlurEffect(this, 3, blurConfig, false, true, false, false, new BlurParams.BlurCallback() {
            @Override
            public void isBlurSuccess(boolean result) {
                LogUtils.d(TAG, "isBlurSuccess,result = " + result);
                if (result) {
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });
    }

    /**
     * True only with a task view that has a stack view, in landscape and in grid mode; both the
     * delegate install and its removal on close check this.
     */
    private boolean shouldRequestTouchEvent() {
        LogUtils.d(TAG, "shouldRequestTouchEvent: mHorizontal=" + mHorizontal
                + ", mLayoutModeGrid=" + mLayoutModeGrid);
        return mTaskView != null
                && mTaskView.getTaskStackView() != null
                && mHorizontal && mLayoutModeGrid;
    }

    /**
     * Entry point: phones and flips get the custom scroll bar, shown on a later frame after
     * population; other devices have the vertical scroll bar disabled. The returned view is
     * already attached and has its open animation posted.
     */
    public static VivoTaskMenuView showForTask(TaskView view) {
        final float density = view.getContext().getResources()
                .getDisplayMetrics().density;
        final VivoTaskMenuView vivoTaskMenuView = new VivoTaskMenuView(
                view.getContext());
        if (VersionUtils.isPhoneOrFlip()) {
            vivoTaskMenuView.setScrollBarEnabled(true);
        } else {
            vivoTaskMenuView.setVerticalScrollBarEnabled(false);
        }
        vivoTaskMenuView.populateAndShowForTask(view);
        if (VersionUtils.isPhoneOrFlip()) {
            vivoTaskMenuView.post(new Runnable() {
                @Override
                public void run() {
                    vivoTaskMenuView.setScrollBarShow(true);
                }
            });
        }
        return vivoTaskMenuView;
    }

    /**
     * Starts recent settings as a new task from the context the application supplies rather than
     * this view's context.
     */
    private void startRecentSettingsActivity() {
        Intent intent = new Intent(RecentsApplication.getRightContext(),
                RecentSettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RecentsApplication.getRightContext().startActivity(intent);
    }

    /**
     * 更新开关动画实现的 OutlineProvider，圆角随 Task 缩放比例变化
     *
     * @param scale Task 的缩放比例
     */
    private void updateOpenCloseOutlineProvider(float scale) {
        // The reveal starts from a square one scaled corner diameter wide, at the top-left in LTR
        // or the top-right otherwise, and grows to the full view bounds. A radius of 8 at scale
        // 0.5 gives radius 4 and, in LTR, a start rectangle of (0, 0, 8, 8).
        float targetCornerRadius = TaskCornerRadius.get(getContext(), 3) * scale;
        float cornerDiameter = 2 * targetCornerRadius;
        // 初始 Bound
        int top = 0;
        int bottom = (int) cornerDiameter;
        int left = getWidth() - (int) cornerDiameter;
        int right = getWidth();

        Rect initRect = new Rect(left, top, right, bottom);
        if (getLayoutDirection() == LAYOUT_DIRECTION_LTR) {
            initRect = new Rect(0, 0, (int) cornerDiameter,
                    (int) cornerDiameter);
        }
        Rect targetRect = new Rect(0, 0, getWidth(), getHeight());

        // The first call creates the provider and routes each outline change to onOutLineUpdate;
        // later calls keep the provider and its callback and only replace radius and rectangles.
        if (mOutlineProvider == null) {
            // 生成新的 OutlineProvider
            mOutlineProvider = new RoundedRectRevealOutlineProvider(
                    targetCornerRadius, targetCornerRadius, initRect,
                    targetRect);
            mOutlineProvider.setOutLineChangeCallback(
                    new RoundedRectRevealOutlineProvider.OutLineChangeCallback() {
                        @Override
                        public void onOutLineChanged(float radius,
                                Rect bounds) {
                            onOutLineUpdate(radius, bounds);
                        }
                    });
        } else {
            mOutlineProvider.updateOutlineProviderParams(targetCornerRadius,
                    targetCornerRadius, initRect, targetRect);
        }
    }

    /**
     * Starts the close animation and, in landscape grid, removes the stack view's touch delegate
     * right away so touches stop going to the closing menu.
     */
    public void animateClose() {
        // Already closing
        if (mClosing) {
            return;
        }
        animateOpenOrClosed(true);
        if (shouldRequestTouchEvent()) {
            LogUtils.d(TAG, "reset touch delegate");
            mTaskView.getTaskStackView().setVivoTouchDelegate(null);
        }
    }

    /**
     * The open flag and listener change before the animation begins, and mClosing is cleared so a
     * later close is accepted. The open report is sent only when the task and its key exist.
     */
    public void animateOpen() {
        setIsOpen(true);
        mClosing = false;
        animateOpenOrClosed(false);

        if (mTaskView.getTask() == null || mTaskView.getTask().key == null) {
            return;
        }
        RecentsReportHelper.getInstance(mContext)
                .reportClickTaskMoreMenu(mTaskView.getTask().key.getPackageName());
    }

    /**
     * On each down event the parents are asked not to intercept, so a gesture that starts on the
     * menu stays with it for scrolling and taps.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Screen-space bounds without the host offset: portrait uses plain location plus size, while
     * landscape swaps width and height as requestTouchEventIfNeed does, extending up and right at
     * 270 degrees and left and down at 90.
     */
    public Rect getBounds() {
        Rect delegateArea;
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (mHorizontal) {
            boolean clockwise = mRotation == Surface.ROTATION_270;
            if (clockwise) {
                delegateArea = new Rect(location[0],
                        location[1] - getWidth(),
                        location[0] + getHeight(),
                        location[1]);
            } else {
                delegateArea = new Rect(location[0] - getHeight(),
                        location[1],
                        location[0],
                        location[1] + getWidth());
            }
        } else {
            delegateArea = new Rect(location[0],
                    location[1],
                    location[0] + getWidth(),
                    location[1] + getHeight());
        }
        LogUtils.e(TAG, "delegateArea:" + delegateArea);
        return delegateArea;
    }

    public AnimatorSet getOpenCloseAnimator() {
        return mOpenCloseAnimator;
    }

    public TaskView getTarget() {
        return mTaskView;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Called from the outline provider callback during reveal; the shadow drawer follows the
     * current bounds and radius only in stack mode, when it exists.
     */
    public void onOutLineUpdate(float mCornerRadius, Rect mCurrentBounds) {
        if (mShadowBackgroundDrawer != null) {
            mShadowBackgroundDrawer.updateOutLine(mCurrentBounds, mCornerRadius);
        }
    }

    /**
     * Stores the flag and passes it straight to the listener, if one is set.
     */
    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
        if (mIsOpenChangeListener != null) {
            mIsOpenChangeListener.accept(mIsOpen);
        }
    }

    public void setIsOpenChangeListener(Consumer<Boolean> listener) {
        mIsOpenChangeListener = listener;
    }
}
