/*
 * Builds the settings screen for the recent-apps privacy options: two global switches saved in the
 * "privacy_settings" shared preferences, and a per-app list whose row switches add or remove a
 * package from a blur set. onCreate loads the saved package names from WhiteListHelper into
 * mSelfPrivacyHash and starts a background task. That task fetches app entries through
 * RecentOptsListHelper, pre-caches icons and then fills mDataItems, which the adapter shares. Row
 * switches edit the hash set, and onPause copies it back to a list and saves it. A letter index
 * bar and the scroll listener keep the highlighted letter and the scroll position in step, and
 * LoadAppIcon jobs fill icons into a shared LRU cache.
 */
package com.vivo.recents.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.os.BackgroundThread;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.RoundRectUtils;
import com.torviria.core.utils.MaterialBlurUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.DensityUtils;
import com.torviria.widget.components.indexbar.VThumbSelector;
import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.listitem.VListHeading;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.responsive.VGridLinearLayout;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.recents.R;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.nightmode.NightModeHelper;
import com.vivo.recents.recents.utils.RecentsUtils;
import com.vivo.recents.recents.vcode.RecentsReportHelper;
import com.vivo.recents.settings.utils.RecentUtils;
import com.vivo.recents.settings.utils.SettingsActivityUtils;
import com.vivo.recents.talkback.TalkBackManager;
import com.vivo.recents.util.IndexUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;
import com.vivo.recents.util.VersionUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RecentSettingsActivity extends Activity {
    /**
     * Intent extra read in onCreate into mSettingKey; when it is not empty, initContraller passes
     * it to the video controller as the item to highlight.
     */
    public static final String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";
    private static final String TAG = "RecentSettingsActivity";
    public String mSettingKey;
    /**
     * Name of a Settings.System integer read only on export builds in onCreate; a value of 1 sets
     * mIsOpen, any other value or a read failure clears it.
     */
    private String OVERLAY_MATERIAL_YOU_OVERLAY_ENABLE = "material_you_overlay_enable";
    private Context mContext;
    /**
     * One entry per app, appended in loadAdapterData. initView hands this same list object to the
     * adapter, so later appends show up after a notify. setActivePosition and updatePosition also
     * read it to map rows to index letters.
     */
    private ArrayList<RecentOptsListData> mDataItems;
    private RecentContentChangeObserver mObserver;
    private RecyclerViewAdapter mRecyclerAdapter;
    private RecentOptsListHelper mRecentOptsListHelper;
    private LinearLayout mLoading = null;
    /**
     * Both flags start true and are overwritten from preferences by initCheckData.
     * isDynamicSettingOn is read only on non-export builds, so on export builds it keeps its
     * default.
     */
    private boolean isPrivacySettingOn = true;
    private boolean isDynamicSettingOn = true;
    private VRecyclerView mVRecyclerView;
    /**
     * Placeholder icon built from the package manager's default activity icon; rows show it until
     * their real icon is found in the cache.
     */
    private Bitmap mDefaultApp = null;
    private FrameLayout mActivityContainer;
    /**
     * mSelfPrivacyList is the form loaded from and saved to WhiteListHelper, while
     * mSelfPrivacyHash is the working copy the rows read and toggle. listToHash runs after each
     * load and hashToList before each save, so neither copy is edited directly while the other is
     * in use.
     */
    private List<String> mSelfPrivacyList;
    private HashSet<String> mSelfPrivacyHash;
    private RecentsSettingPlayingVideoController mRecentsSettingPlayingVideoController;
    private VListHeading mRecentsViewModeTiTle;
    private VToolbar mVToolbar;
    private LinearLayoutManager mLayoutManager;
    private VListContent mRecentDynamicPrivateVListContent;
    private ContentObserver mTaskbarObserver;
    private VGridLinearLayout mRecentSettingsListLayout;
    private PackageManager mPackageManager;
    private VListHeading mRecentsViewCustom;
    private WhiteListHelper mWhiteListHelper;
    private NestedScrollView mScrollView;
    private AppIconLruCache mAppIconLruCache;
    /**
     * mIsRegistered makes the helper registration happen once after loading and lets onDestroy
     * undo only what was done. mIsDestroy stops a task that finishes after destruction from
     * registering.
     */
    private boolean mIsRegistered = false;
    private boolean mIsDestroy = false;
    private boolean mIsOpen;
    private VListContent mRecentHidePrivateVListContent;
    private AsyncTask<Void, Void, List<RecentOptsContentInfo>> mAsyncTask;
    /**
     * Number of icons pre-cached on the background thread: 16 on phones and 35 otherwise.
     * initCacheBitmap lowers the field itself to the list size when fewer apps exist.
     */
    private int mDefaultCacheCount = VersionUtils.isPhone() ? 16 : 35;
    private Activity mActivity;
    private VGridLinearLayout mTopView;
    private TextView mRecentsViewModeDesc;
    /**
     * Set by updateIndexStatus: true only when the privacy switch is on and there are more than 13
     * rows.
     */
    private boolean mHasIndicator = false;
    private VToastThumb mIndicator;
    /**
     * The starting value marks "not measured yet": the scroll listener computes the real offset
     * only while the field still equals it, then keeps the result. The real value is (scroll view
     * height − indicator height) / 2; for a 2000 px view and an 800 px indicator that gives 600.
     */
    private float mIndicatorTargetTransY = -2.1474836E09F;

    /**
     * Toggling a row for one of these packages refreshes the whole adapter instead of only that
     * row.
     */
    private static final List<String> mDoubleInstanceAppsList =
            new ArrayList<>(Arrays.asList("com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao"));

    // Key code that scrolls the list back to the top.
    public static final int KEYCODE_SCROLL_TOP_BACK = 542;

    /**
     * On non-pad devices this keeps the index bar at a fixed place on screen once the top view has
     * scrolled far enough. For example, with a 900 px top view and a 600 px target, offsetY is
     * 300. At scrollY 100 the translation stays 0, so the bar moves with the content. At scrollY
     * 500 the bar is translated by 200, which cancels the scroll. On every device it then updates
     * the highlighted letter and shows the toolbar divider whenever the view is not at the very
     * top.
     */
    private final NestedScrollView.OnScrollChangeListener mScrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            if (!VersionUtils.isPad()) { // 非pad
                if (Objects.nonNull(mIndicator)) {
                    // The target is measured only while the indicator is visible, and only once;
                    // after that the stored value is reused.
                    if (mIndicatorTargetTransY == -2.1474836E09F && mIndicator.getVisibility() == View.VISIBLE) {
                        int contentHeight = mScrollView.getHeight();
                        int indicatorHeight = mIndicator.getHeight();
                        mIndicatorTargetTransY = (contentHeight - indicatorHeight) / 2f;
                    }
                }
                // 处于顶部view过渡区域
                float offsetY = mTopView.getHeight() - mIndicatorTargetTransY;
                if (mScrollView.getScrollY() >= offsetY) {
                    // 根据滑动偏差计算居中位置
                    float translationY = mScrollView.getScrollY() - offsetY;
                    mIndicator.setTranslationY(translationY);
                } else {
                    mIndicator.setTranslationY(0);
                }
            }
            setActivePosition();
            mVToolbar.setTitleDividerVisibility(scrollY != 0);
        }
    };

    /**
     * Maps the scroll offset to the row at the top edge, assuming every row has the same height as
     * row 0. headTotalHeight is the top view plus the main switch card. For example, with a 900 px
     * top view, a 200 px card, 150 px rows and scrollY 1500, recentContentHeight is 400 and the
     * position is 400 / 150 = 2.
     */
    private void setActivePosition() {
        int scrollY = mScrollView.getScrollY();
        int topContentHeight = mTopView.getHeight();
        int topRecentContentHeight = mRecentDynamicPrivateVListContent.getHeight();
        int headTotalHeight = topContentHeight + topRecentContentHeight;
        // Returns -1 when row 0 has no bound view holder, which sends the code to the fallback
        // that highlights index 0.
        int itemHeight = getItemHeight(mVRecyclerView, 0);
        int recentContentHeight = scrollY - headTotalHeight;
        int currentPosition = scrollY > headTotalHeight && itemHeight > 0 ? recentContentHeight / itemHeight : 0;
        // While the header area is still on screen (or no row is laid out yet), the first index
        // letter stays highlighted.
        if (recentContentHeight > 0 && itemHeight > 0) {
            setActivePosition(currentPosition);
        } else {
            mIndicator.setActivePostion(0);
        }
    }

    // 根据item所在position设置索引栏选中
    private void setActivePosition(int position) {
        // Takes the first pinyin letter of the row and highlights its alphabet index. When the row
        // has no content info or the letter is not in the alphabet, index 0 is highlighted
        // instead.
        RecentOptsListData recentOptsListData = mDataItems.get(position);
        RecentOptsContentInfo contentInfo = recentOptsListData.getContentInfo();
        if (Objects.nonNull(contentInfo)) {
            String pinYin = contentInfo.getPinYin();
            int index = findActivePosition(pinYin);
            if (index >= 0) {
                mIndicator.setActivePostion(index);
                return;
            }
        }
        mIndicator.setActivePostion(0);
    }

    // reflection DynamicColors#applyIfAvailable
    public static void applyIfAvailable(@NonNull Activity activity) {
        // Because the class is looked up by name at run time, a missing class, a missing method or
        // a failed call is only logged, and the activity keeps whatever theme it already has.
        try {
            Class<?> clazz = Class.forName("com.google.android.material.color.DynamicColors");
            Method method = clazz.getMethod("applyIfAvailable", Activity.class);
            method.setAccessible(true);
            method.invoke(null, activity);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.e(TAG, "applyIfAvailable error " + e.getMessage());
        }
    }

    /**
     * Upper-cases the first character with Locale.ROOT and returns its index in the shared
     * alphabet. For example, "apple" gives "A". It returns -1 for an empty or null string, or for
     * a letter that is not in the alphabet.
     */
    private int findActivePosition(String pinYin) {
        if (TextUtils.isEmpty(pinYin)) {
            return -1;
        }
        String indexer = String.valueOf(pinYin.charAt(0)).toUpperCase(Locale.ROOT);
        return IndexUtils.sAlphabet.indexOf(indexer);
    }

    /**
     * Only rows that currently have a view holder can be measured. The method returns -1 when the
     * layout manager is not linear, when the position is NO_POSITION or when that row is not
     * bound.
     */
    private int getItemHeight(VRecyclerView recyclerView, int firstVisibleItemPosition) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager && firstVisibleItemPosition != RecyclerView.NO_POSITION) {
            RecyclerView.ViewHolder firstVisibleViewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
            if (firstVisibleViewHolder != null) {
                return firstVisibleViewHolder.itemView.getHeight();
            }
        }
        return -1;
    }

    /**
     * Adds up the heights of rows 0 to num−1 and returns 0 when num is 0. It returns -1 as soon as
     * any of those rows has no bound view holder, or when the layout manager is not linear.
     */
    private int getTotalHeightOfFirstNItems(RecyclerView recyclerView, int num) {
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int totalHeight = 0;
            for (int i = 0; i < num; i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder == null) {
                    return -1;
                }
                totalHeight += viewHolder.itemView.getHeight();
            }
            return totalHeight;
        }
        return -1;
    }

    /**
     * Switching on points the adapter back at mDataItems; switching off changes nothing here,
     * because the callers hide the list through its visibility instead.
     */
    private void handleRecentSettingChanged(boolean isOpen) {
        if (isOpen) {
            mRecyclerAdapter.mItems = mDataItems;
        }
    }

    /**
     * Replaces the list with the hash contents; the order follows HashSet iteration, so the
     * earlier list order is not kept.
     */
    private void hashToList() {
        mSelfPrivacyList.clear();
        mSelfPrivacyList.addAll(mSelfPrivacyHash);
    }

    /**
     * Runs on the AsyncTask background thread. It rebuilds the placeholder, then, for the first
     * mDefaultCacheCount entries, skips icons already cached under package + uid and loads the
     * rest one after another into the LRU cache. For example, with 10 apps on a phone the count
     * drops from 16 to 10 and stays there for this activity.
     */
    private void initCacheBitmap(List<RecentOptsContentInfo> contentInfos) {
        if (contentInfos == null) {
            return;
        }
        final Drawable defaultIcon = mPackageManager.getDefaultActivityIcon();
        boolean isMonsterIconScaleNotNeed = RecentUtils.shouldReplaceMonsterModeSwitcher();

        mDefaultApp = RecentUtils.createIconBitmap(mContext, defaultIcon, null, null, !isMonsterIconScaleNotNeed, false);
        RecentOptsContentInfo info;
        LoadAppIcon loadAppIcon;
        int size = contentInfos.size();
        LogUtils.d(TAG, "initCatchBitmap" + size);
        if (size < mDefaultCacheCount) {
            mDefaultCacheCount = size;
        }
        for (int i = 0; i < mDefaultCacheCount; i++) {
            info = contentInfos.get(i);
            // Built with no row view, because only initCacheBitmap is called on it, and that
            // method does not touch a view.
            loadAppIcon = new LoadAppIcon(2,
                    info.getAppPkg(), info.getUid(), info.isDual(), info.getActivityInfo(), null);
            Bitmap bitmap = AppIconLruCache.getInstance().getBitmapFromMemCache(info.getAppPkg() + info.getUid());
            if (bitmap != null) {
                continue;
            }
            loadAppIcon.initCacheBitmap();
        }
    }

    /**
     * Both keys default to true. This runs in onCreate and again in every onResume, so values
     * written while the screen was away are picked up.
     */
    private void initCheckData() {
        SharedPreferences sp = mContext.getSharedPreferences("privacy_settings", MODE_PRIVATE);
        isPrivacySettingOn = sp.getBoolean("recent_privacy_setting", true);
        if (!VersionUtils.isExport()) {
            isDynamicSettingOn = sp.getBoolean("recent_dynamic_privacy_setting", true);
        }
    }

    private void initContraller() {
        // Called from onResume only while no controller exists, so the controller is built once.
        // It relies on initView having already found the mode title and description views.
        View videoView = this.findViewById(R.id.recent_privacy_demo);

        if (!VersionUtils.isPad()) {
            videoView.setVisibility(View.VISIBLE);
            mRecentsViewModeTiTle.setVisibility(View.VISIBLE);
            mRecentsViewModeDesc.setVisibility(View.VISIBLE);
            mRecentsSettingPlayingVideoController = new RecentsSettingPlayingVideoController(this, videoView);
            mRecentsSettingPlayingVideoController.registerContentObservers();
            if (!TextUtils.isEmpty(mSettingKey)) {
                mRecentsSettingPlayingVideoController.setSearchResultHighLight(mSettingKey);
            }
        } else {
            videoView.setVisibility(View.GONE);
            mRecentsViewModeTiTle.setVisibility(View.GONE);
            mRecentsViewModeDesc.setVisibility(View.GONE);
        }
    }

    /**
     * The main switch decides whether the app list and index bar are shown. Card style 2 with
     * dividers is used while the list hangs below the card, and style 1 when the card stands
     * alone. The title and subtitle depend on the export build and the newer hide style.
     */
    private void initDynamicPrivateListContent() {
        if (isPrivacySettingOn) {
            mVRecyclerView.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
            mRecentDynamicPrivateVListContent.setCardStyle(2);
            mRecentDynamicPrivateVListContent.setDividerFlags(true, true);
        } else {
            mVRecyclerView.setVisibility(View.GONE);
            mIndicator.setVisibility(View.GONE);
            mRecentDynamicPrivateVListContent.setDividerFlags(false, false);
            mRecentDynamicPrivateVListContent.setCardStyle(1);
        }
        // Kept in a final local so the listeners below can reach the same switch.
        final VLoadingMoveBoolButton mSettingButton = (VLoadingMoveBoolButton) mRecentDynamicPrivateVListContent.getSwitchView();
        mSettingButton.setChecked(isPrivacySettingOn);
        mSettingButton.setNotWait(true);
        String title = "";
        String summary = "";
        if (!VersionUtils.isExport()) {
            if (VersionUtils.isRecentAppHideNewStyle()) {
                title = getString(R.string.vivo_recent_hide_app_content_setting);
                summary = getString(R.string.vivo_recent_hide_app_content_setting_subtitle);
            } else {
                title = getString(R.string.vivo_recent_privacy_setting);
                summary = getString(R.string.vivo_recent_privacy_setting_tip);
            }
        } else {
            title = getString(R.string.vivo_recent_privacy_setting_subtitle_overseas);
            summary = getString(R.string.vivo_recent_privacy_setting_tip_overseas);
        }
        mRecentDynamicPrivateVListContent.setTitle(title);
        mRecentDynamicPrivateVListContent.setSubtitle(summary);

        mSettingButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {

            @Override
            public void onCheckedChanged(VMoveBoolButton anim, final boolean isChecked) {
                isPrivacySettingOn = isChecked;
                if (isPrivacySettingOn) {
                    mVRecyclerView.setVisibility(View.VISIBLE);
                    // The index bar is not simply made visible here; updateIndexStatus decides it
                    // from the row count.
                    updateIndexStatus();
                    mRecentDynamicPrivateVListContent.setCardStyle(2);
                    mRecentDynamicPrivateVListContent.setDividerFlags(true, true);
                } else {
                    mRecentDynamicPrivateVListContent.setDividerFlags(false, false);
                    mRecentDynamicPrivateVListContent.setCardStyle(1);
                    mVRecyclerView.setVisibility(View.GONE);
                    mIndicator.setVisibility(View.GONE);
                }
                // The new state is written to the same key initCheckData reads; apply() writes in
                // the background, so the in-memory flag is what this screen uses until the next
                // resume.
                SharedPreferences sp = mContext.getSharedPreferences("privacy_settings", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("recent_privacy_setting", isPrivacySettingOn);
                edit.apply();
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("option", "privacySetting");
                dataMap.put("status", isChecked ? "1" : "0");
                // Each caller of notifyBlurAppChanged passes its own code: 102 here, 103 for the
                // second switch, 104 for a row and 101 from onPause.
                BlurAppChangedUtils.notifyBlurAppChanged(mContext, 102);
                handleRecentSettingChanged(isChecked);
                RecentsReportHelper.getInstance(RecentSettingsActivity.this).reportClickBlurSwitcher(isPrivacySettingOn);
            }
        });

        // A tap anywhere on the row toggles the switch and then speaks the new state. The switch
        // itself is removed from accessibility below, so the row is the single focus target.
        mRecentDynamicPrivateVListContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSettingButton != null) {
                    mSettingButton.performClick();
                }
                TalkBackManager.getInstance().speech(mContext.getResources().getString(mSettingButton.isChecked()
                        ? R.string.vivo_accessibility_enabled : R.string.vivo_accessibility_disable));
            }
        });

        mSettingButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mSettingButton.setFocusableInTouchMode(true);
        TalkBackManager.getInstance().setAccessibilityDelegateForSettingsActivity(mRecentDynamicPrivateVListContent, mSettingButton);
    }

    /**
     * Second global switch: it saves "recent_dynamic_privacy_setting" and notifies with code 103.
     * Unlike the main switch, it changes no visibility. Under the older style, its subtitle
     * depends on whether a file manager package is installed.
     */
    private void initHidePrivateListContent() {
        mRecentHidePrivateVListContent.setCardStyle(1);
        final VLoadingMoveBoolButton mSettingButton = (VLoadingMoveBoolButton) mRecentHidePrivateVListContent.getSwitchView();
        mSettingButton.setCheckedDirectly(isDynamicSettingOn);
        mSettingButton.setNotWait(true);
        mSettingButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {

            @Override
            public void onCheckedChanged(VMoveBoolButton anim, final boolean isChecked) {
                isDynamicSettingOn = isChecked;
                SharedPreferences sp = mContext.getSharedPreferences("privacy_settings", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("recent_dynamic_privacy_setting", isDynamicSettingOn);
                edit.apply();
                BlurAppChangedUtils.notifyBlurAppChanged(mContext, 103);
                RecentsReportHelper.getInstance(RecentSettingsActivity.this).reportClickPrivacySwitcher(isDynamicSettingOn);
            }
        });
        if (VersionUtils.isRecentAppHideNewStyle()) {
            mRecentHidePrivateVListContent.setTitle(getString(R.string.vivo_recent_hide_private_content_setting));
            mRecentHidePrivateVListContent.setSubtitle(getString(R.string.vivo_recent_hide_private_content_setting_subtitle));
        } else {
            mRecentHidePrivateVListContent.setTitle(getString(R.string.vivo_recent_privacy_dynamic_setting));
            if (RecentUtils.isPackageExist(mContext, "com.android.filemanager")) {
                mRecentHidePrivateVListContent.setSubtitle(getString(R.string.vivo_recent_privacy_dynamic_setting_tip));
            } else {
                mRecentHidePrivateVListContent.setSubtitle(getString(R.string.vivo_recent_privacy_dynamic_setting_tip_ex));
            }
        }
        mRecentHidePrivateVListContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSettingButton != null) {
                    mSettingButton.performClick();
                }
                TalkBackManager.getInstance().speech(mContext.getResources().getString(mSettingButton.isChecked()
                        ? R.string.vivo_accessibility_enabled : R.string.vivo_accessibility_disable));
            }
        });

        mSettingButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        TalkBackManager.getInstance().setAccessibilityDelegateForSettingsActivity(mRecentHidePrivateVListContent, mSettingButton);
        mSettingButton.setFocusableInTouchMode(true);
    }

    private void initListIndex() {
        // The method returns early when the layout has no index bar. Otherwise both the start of a
        // slide and each slide step jump the list to the touched letter, and the letter toast is
        // delayed by 500 ms.
        mIndicator = findViewById(R.id.recent_setting_charindicator);
        LogUtils.i(TAG, "mIndicator == null " + (mIndicator == null));
        if (mIndicator == null) {
            return;
        }
        mIndicator.setFollowColor(true);
        mIndicator.setToastDelayedTime(500L);
        mIndicator.setAlphabet(IndexUtils.sAlphabet);
        mIndicator.setNewAnimation(true);
        mIndicator.setGravity(0);
        mIndicator.setSlideListener(new VThumbSelector.SlideListener() {
            @Override
            public void onSlide(View view, int position) {
                updatePosition(position);
            }

            @Override
            public void onSlideStart(View view, int position) {
                updatePosition(position);
            }

            @Override
            public void onSlideEnd(View view) {
            }
        });
    }

    private void initPageColor() {
        // Only applies on export builds when dynamic colours are on: night mode gets opaque black,
        // otherwise the system neutral colour.
        if (VersionUtils.isExport() && mIsOpen) {
            if (mActivityContainer != null) {
                int surfaceColor;

                if (NightModeHelper.isNightModel()) {
                    surfaceColor = 0xff000000;
                } else {
                    surfaceColor = VThemeIconUtils.getSystemColor(this,
                            VThemeIconUtils.NEUTRAL_COLOR_KEY, VThemeIconUtils.NEUTRAL_N10_KEY);
                }
                mActivityContainer.setBackgroundColor(surfaceColor);
            }
        }
    }

    private void initTitleView() {
        // Must run before initView, which uses mVToolbar. Tapping the title scrolls back to the
        // top, and the scroll view gets the listener that drives the index bar and the toolbar
        // divider.
        mVToolbar = findViewById(R.id.recent_setting_vtoolbar);
        //设置标题
        mVToolbar.setTitle(getResources().getString(R.string.vivo_recent_apps_title));
        mVToolbar.V(false);
        mVToolbar.setHighlightVisibility(false);
        //设置导航图标
        mVToolbar.setNavigationIcon(3859);
        mVToolbar.bringToFront();
        mVToolbar.setViewBlurEnabled(true);
        MaterialBlurUtils.setGlobalViewBlurEnabled(true);
        mVToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecentSettingsActivity.this.finish();
            }
        });

        mVToolbar.setLeftButtonEnable(true);
        mVToolbar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScrollView.smoothScrollTo(0, 0);
            }
        });

        mScrollView = findViewById(R.id.scroll_view);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setVerticalScrollBarEnabled(false);
        mScrollView.setOnScrollChangeListener(mScrollListener);
    }

    private void initView() {
        // The adapter is built over mDataItems while it is still empty, and the background task
        // fills it later. The mode text is chosen for flip devices on non-export builds, then
        // foldables, then phones. Export builds hide the custom heading and the second switch.
        // Both switches are set up last, after the flags from initCheckData are known.
        mActivityContainer = findViewById(R.id.activity_container);
        mVRecyclerView = findViewById(R.id.recycler_view);
        mVRecyclerView.setLayoutManager(mLayoutManager);
        mVRecyclerView.setCardStyle(true);
        mVRecyclerView.setIndentType(1);
        mDataItems = new ArrayList<>();
        mRecyclerAdapter = new RecyclerViewAdapter(mDataItems, mContext);
        mVRecyclerView.setAdapter(mRecyclerAdapter);
        // Only the bottom two corners are rounded by 12 dp, so the list joins the switch card
        // above it.
        RoundRectUtils.setViewCorners(mVRecyclerView, DensityUtils.dpToPx(12f), false, false, true, true);

        mRecentsViewCustom = findViewById(R.id.vivo_recents_custom);
        mRecentsViewCustom.setDividerFlags(false, false);
        mRecentsViewCustom.setMarginStartAndEnd(DensityUtils.dpToPx(4f));
        mRecentsViewModeTiTle = findViewById(R.id.recents_mode_title);
        mRecentsViewModeTiTle.setDividerFlags(false, false);
        mRecentsViewModeTiTle.setMarginStartAndEnd(DensityUtils.dpToPx(4f));
        mRecentsViewModeDesc = findViewById(R.id.recents_mode_desc);
        mRecentHidePrivateVListContent = findViewById(R.id.recent_hide_private_content);
        mRecentHidePrivateVListContent.setDividerFlags(false, false);
        mRecentDynamicPrivateVListContent = findViewById(R.id.recent_dynamic_privace_content);

        String title = "";
        String desc = "";
        if (!VersionUtils.isExport() && VersionUtils.isFlip()) {
            title = getString(R.string.vivo_recent_view_mode_flip);
            desc = getString(R.string.vivo_recent_view_mode_flip_description);
        } else if (VersionUtils.isFold()) {
            title = getString(R.string.vivo_recent_view_mode_fold);
            desc = getString(R.string.vivo_recent_view_mode_fold_description);
        } else {
            title = getString(R.string.vivo_recent_view_mode_phone);
            desc = getString(R.string.vivo_recent_view_mode_phone_description);
        }

        if (!ColorUtils2.isGlobalThemeEnabled(this)) {
            mVToolbar.setUseVToolbarOSBackground(false);
            mRecentsViewModeDesc.setTextColor(getResources().getColor(R.color.vivo_recent_setting_desc));
        } else {
            mVToolbar.setUseVToolbarOSBackground(true);
            mActivityContainer.setBackgroundColor(Color.TRANSPARENT);
            mRecentsViewModeDesc.setTextColor(getResources().getColor(R.color.vivo_recent_global_theme_setting_desc));
        }
        mRecentsViewModeTiTle.setTitle(title);
        mRecentsViewModeDesc.setText(desc);

        if (VersionUtils.isExport()) {
            mRecentsViewCustom.setVisibility(View.GONE);
            mRecentHidePrivateVListContent.setVisibility(View.GONE);
        } else {
            mRecentsViewCustom.setVisibility(View.VISIBLE);
            mRecentHidePrivateVListContent.setVisibility(View.VISIBLE);
        }
        initHidePrivateListContent();
        initDynamicPrivateListContent();
        initPageColor();
    }

    /**
     * Rebuilds the hash from the list, dropping duplicates.
     */
    private void listToHash() {
        mSelfPrivacyHash.clear();
        for (int i = 0; i < mSelfPrivacyList.size(); i++) {
            mSelfPrivacyHash.add(mSelfPrivacyList.get(i));
        }
    }

    private void loadAdapterData() {
        // Wraps each loaded content info and appends it without clearing first, so it expects to
        // run once per load. The adapter is told about the change only while the main switch is
        // on.
        int size = mRecentOptsListHelper.mContentInfos.size();

        for (int i = 0; i < size; i++) {
            RecentOptsContentInfo info = mRecentOptsListHelper.mContentInfos.get(i);
            RecentOptsListData item = new RecentOptsListData(info);
            mDataItems.add(item);
        }

        if (isPrivacySettingOn) {
            mRecyclerAdapter.mItems = mDataItems;
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void makeContentViewVisible() {
        // The helper's init and the icon pre-caching run on the shared AsyncTask thread pool.
        // onPostExecute then runs on the main thread: it fills the helper, builds the rows, hides
        // the spinner, sets the index bar and registers the helper and observer once, unless the
        // activity has already been destroyed.
        mAsyncTask = new AsyncTask<Void, Void, List<RecentOptsContentInfo>>() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public List<RecentOptsContentInfo> doInBackground(Void... params) {
                List<RecentOptsContentInfo> infos = mRecentOptsListHelper.init(true);
                initCacheBitmap(infos);
                return infos;
            }

            @Override
            public void onPostExecute(List<RecentOptsContentInfo> result) {
                mRecentOptsListHelper.fillList(result);
                loadAdapterData();
                mLoading.setVisibility(View.GONE);
                updateIndexStatus();
                if (!mIsRegistered && !mIsDestroy) {
                    mRecentOptsListHelper.register();
                    mRecentOptsListHelper.registerObserver(mObserver);
                    mIsRegistered = true;
                }
            }

        };

        mAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerTaskbarObserver() {
        // Only on foldables: whenever that system setting changes, the taskbar is set through
        // setTaskBar(false), and any exception is logged. The Handler is created in onCreate on
        // the main thread, and onDestroy unregisters the observer.
        if (VersionUtils.isFold()) {
            mTaskbarObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    try {
                        SettingsActivityUtils.setTaskBar(mActivity, false);
                    } catch (Exception e) {
                        LogUtils.w(TAG, "taskbar show SettingNotFoundException", e);
                    }
                }
            };

            getContentResolver().registerContentObserver(
                    Settings.System.getUriFor("pref_task_bar_show_for_others"), false,
                    mTaskbarObserver);
        }
    }

    private void setSettingsActivityRequestedOrientation() {
        // Pads and open foldables follow the sensor; everything else is locked to portrait. The
        // check runs again on every configuration change, so folding or unfolding updates it.
        setRequestedOrientation(VersionUtils.isPad()
                || FoldedStateMonitor.getInstance(
                RecentsApplication.getRightApplication()).isFoldableOpenState()
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void updateIndexStatus() {
        // The bar is shown only when the main switch is on and there are more than 13 rows: 14
        // rows show it and 13 hide it.
        if (mDataItems == null || mIndicator == null) {
            LogUtils.d(TAG, "updateIndexStatus: mDataItems == null || mIndicator == null");
            return;
        }
        if (isPrivacySettingOn && mDataItems.size() > 13) {
            if (!isPrivacySettingOn) {
                mIndicator.setVisibility(View.GONE);
            } else {
                mIndicator.setVisibility(View.VISIBLE);
            }
            mHasIndicator = true;
        } else {
            mIndicator.setVisibility(View.GONE);
            mHasIndicator = false;
        }
        LogUtils.i(TAG, "updateIndexStatus: " + mHasIndicator);
    }

    // 点击索引栏
    private void updatePosition(int index) {
        // "#" scrolls to the top. Any other letter finds the first row whose pinyin starts with
        // it, ignoring case, and scrolls the outer view to the top view + switch card + the
        // heights of the rows above it. For example, 900 + 200 + 3 × 150 = 1550. When no row
        // matches, nothing scrolls.
        if (mVRecyclerView == null || mDataItems == null) {
            return;
        }
        String target = IndexUtils.sAlphabet.get(index);
        if (target.equals("#")) {
            mScrollView.smoothScrollTo(0, 0);
            return;
        }
        int position = 0;
        for (RecentOptsListData listData : mDataItems) {
            if (listData != null && listData.getContentInfo() != null) {
                String pinYin = listData.getContentInfo().getPinYin();
                if (!TextUtils.isEmpty(pinYin) && target.equalsIgnoreCase(String.valueOf(pinYin.charAt(0)))) {
                    if (mLayoutManager != null) {
                        mLayoutManager.scrollToPositionWithOffset(position, 0);
                    }
                    int topPadding = mTopView.getHeight();
                    int topRecentContentHeight = mRecentDynamicPrivateVListContent.getHeight();
                    int totalHeightOfFirstNItems = getTotalHeightOfFirstNItems(mVRecyclerView, position);
                    int i = topPadding + topRecentContentHeight + totalHeightOfFirstNItems;
                    mScrollView.scrollTo(0, i);
                    break;
                }
            }
            position++;
        }
    }

    private void updateSettingsLayout() {
        // When the system indent is not supported, margins are set by hand: the top view gets 20
        // dp on both sides and the list gets 20 dp start and 28 dp end. When it is supported, grid
        // indent is turned on and the list keeps only an 8 dp end margin. On pads, the second
        // switch gets the same end margin as the list.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!mTopView.isSystemIndentSupport()) {
            mTopView.setGridIndent(false);
            params.setMarginStart(RecentsUtils.dpToPx(mContext, 20f));
            params.setMarginEnd(RecentsUtils.dpToPx(mContext, 20f));
            mTopView.setLayoutParams(params);
        } else {
            mTopView.setGridIndent(true);
        }

        ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (VersionUtils.isPad()) {
            ViewGroup.MarginLayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!mRecentSettingsListLayout.isSystemIndentSupport()) {
                mRecentSettingsListLayout.setGridIndent(false);
                layoutParams.setMarginStart(RecentsUtils.dpToPx(mContext, 20f));
                layoutParams.setMarginEnd(RecentsUtils.dpToPx(mContext, 28f));
                layoutParams1.setMarginEnd(RecentsUtils.dpToPx(mContext, 28f));
            } else {
                mRecentSettingsListLayout.setGridIndent(true);
                layoutParams.setMarginEnd(RecentsUtils.dpToPx(mContext, 8f));
                layoutParams1.setMarginEnd(RecentsUtils.dpToPx(mContext, 8f));
            }
            mRecentSettingsListLayout.setLayoutParams(layoutParams);
            mRecentHidePrivateVListContent.setLayoutParams(layoutParams1);
        } else {
            if (!mRecentSettingsListLayout.isSystemIndentSupport()) {
                mRecentSettingsListLayout.setGridIndent(false);
                layoutParams.setMarginStart(RecentsUtils.dpToPx(mContext, 20f));
                layoutParams.setMarginEnd(RecentsUtils.dpToPx(mContext, 28f));
            } else {
                mRecentSettingsListLayout.setGridIndent(true);
                layoutParams.setMarginEnd(RecentsUtils.dpToPx(mContext, 8f));
            }
            mRecentSettingsListLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * On non-export builds, the release of KEYCODE_SCROLL_TOP_BACK scrolls to the top and consumes
     * the event; every other key goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtils.d(TAG, "dispatchKeyEvent " + event.getKeyCode());
        if (!VersionUtils.isExport() && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KEYCODE_SCROLL_TOP_BACK) {
            mScrollView.smoothScrollTo(0, 0);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSettingsActivityRequestedOrientation();
    }

    /**
     * Order matters here. mIsOpen is read before super.onCreate, and the theme is chosen before
     * setContentView so the inflated views use it. initTitleView runs before initView, because
     * initView needs the toolbar. The task's onPostExecute runs on the main thread after onCreate
     * returns, so initListIndex has found the index bar by then.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSettingKey = this.getIntent().getStringExtra(EXTRA_FRAGMENT_ARG_KEY);
        LogUtils.d(TAG, "onCreate finish  settingKey ==  ======  " + mSettingKey);
        if (VersionUtils.isExport()) {
            try {
                mIsOpen = Settings.System.getInt(
                        this.getContentResolver(), OVERLAY_MATERIAL_YOU_OVERLAY_ENABLE) == 1;
            } catch (Exception e) {
                LogUtils.d(TAG, "onCreate: ", e);
                mIsOpen = false;
            }
        }
        setSettingsActivityRequestedOrientation();
        super.onCreate(savedInstanceState);
        if (VersionUtils.isExport()) {
            if (mIsOpen) {
                applyIfAvailable(this);
            } else {
                setTheme(R.style.RecentSettingTheme);
            }
        }
        int layoutId = VersionUtils.isPad() ? R.layout.activity_recent_settings_pad : R.layout.activity_recent_settings;
        setContentView(layoutId);
        mActivity = this;
        mContext = getApplicationContext();
        SettingsActivityUtils.setStatusBar(this);
        mRecentOptsListHelper = new RecentOptsListHelper(mContext);
        mObserver = new RecentContentChangeObserver();
        mPackageManager = mContext.getPackageManager();
        final Drawable defaultIcon = mPackageManager.getDefaultActivityIcon();
        boolean isMonsterIconScaleNotNeed = RecentUtils.shouldReplaceMonsterModeSwitcher();

        mDefaultApp = RecentUtils.createIconBitmap(mContext, defaultIcon, null, null, !isMonsterIconScaleNotNeed,
                false);
        mSelfPrivacyList = new ArrayList<>();
        mSelfPrivacyHash = new HashSet<>();
        mWhiteListHelper = WhiteListHelper.getInstance(mContext, true);
        // This replaces the empty list made just above; listToHash then fills the working hash
        // from it.
        mSelfPrivacyList = mWhiteListHelper.getAllPrivacyPkgs();
        listToHash();
        mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        initTitleView();
        mLoading = findViewById(R.id.loading);
        VProgressBar progressBar = mLoading.findViewById(R.id.recent_setting_progressbar);
        progressBar.A(true);
        mTopView = findViewById(R.id.vivo_recent_settings_top_view);
        mRecentSettingsListLayout = findViewById(R.id.vivo_recent_settings_list);
        mAppIconLruCache = AppIconLruCache.getInstance();
        initCheckData();

        // The spinner is shown only while the list would be visible; onPostExecute hides it.
        if (isPrivacySettingOn) {
            mLoading.setVisibility(View.VISIBLE);
        }

        makeContentViewVisible();
        initListIndex();
        // 如果导航栏存在时，即底部区域出现、时自带Immersive模式，则不用调用
        if (VersionUtils.isImmersiveV2Support() && !SettingsActivityUtils.isNavigationBar(mContext)) {
            SettingsActivityUtils.setNavigationBar(this);
        }
        registerTaskbarObserver();

        Handler mBgHandler = BackgroundThread.getHandler();
        // A global setting is written on the background thread so the main thread does not wait on
        // the settings provider.
        mBgHandler.post(new Runnable() {
            @Override
            public void run() {
                Settings.Global.putInt(mContext.getContentResolver(), "show_vtips_pop_window", 1);
            }
        });

        initView();
        updateSettingsLayout();
    }

    /**
     * Clears the icon cache and shuts down its pool, then sets the field to null; icon jobs read
     * the field into a local and skip caching once it is null. A running task is cancelled, the
     * helper is unregistered only if it was registered, and the video controller releases its
     * player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAppIconLruCache != null) {
            mAppIconLruCache.clearCache();
            mAppIconLruCache.closeThreadPool();
            mAppIconLruCache = null;
        }
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        if (mIsRegistered) {
            mRecentOptsListHelper.unregisterObserver(mObserver);
            mRecentOptsListHelper.unRegister();
            mIsRegistered = false;
        }

        if (mTaskbarObserver != null) {
            getContentResolver().unregisterContentObserver(mTaskbarObserver);
            mTaskbarObserver = null;
        }

        if (mRecentsSettingPlayingVideoController != null) {
            mRecentsSettingPlayingVideoController.unregisterContentObservers();
            mRecentsSettingPlayingVideoController.releaseMediaPlayer();
            mRecentsSettingPlayingVideoController = null;
        }
        mIsDestroy = true;
        mRecentOptsListHelper.release();
        mRecentOptsListHelper = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        hashToList();
        if (mRecentsSettingPlayingVideoController != null) {
            mRecentsSettingPlayingVideoController.onPause();
        }

        // 保存模糊白名单列表
        mWhiteListHelper.saveSelfPrivacyPkgnames(mSelfPrivacyList);
        BlurAppChangedUtils.notifyBlurAppChanged(mContext, 101);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mSelfPrivacyList = mWhiteListHelper.getAllPrivacyPkgs();
        listToHash();
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        SettingsActivityUtils.setTaskBar(this, true);
        RecentsConfigManager.getInstance().loadNightModeChange();
        initCheckData();

        if (mRecentsSettingPlayingVideoController != null) {
            mRecentsSettingPlayingVideoController.refreshRecentsViewMode(false);
        } else {
            initContraller();
        }

        if (isPrivacySettingOn) {
            mRecyclerAdapter.mItems = mDataItems;
        }
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * mItems is public and reassigned by the activity, but always to mDataItems. mListData and
     * mContentInfo only carry the row being bound inside onBindViewHolder.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ItemViewHolder> {
        public List<RecentOptsListData> mItems;

        private RecentOptsListData mListData;
        private RecentOptsContentInfo mContentInfo;
        private LayoutInflater mInflater;
        private int mPriority = 2;

        // data is passed into the constructor
        public RecyclerViewAdapter(List<RecentOptsListData> data, Context context) {
            this.mItems = data;
            this.mInflater = LayoutInflater.from(context);
            LogUtils.d(TAG, "  mItems.size() ====  " + mItems.size());
        }

        // inflates the row layout from xml when needed
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.vivo_recent_opts_list_item, parent, false);
            return new ItemViewHolder(view);
        }

        // binds the data to each view row
        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {

            mListData = getItem(position);
            // The last row gets card style 3 and the others style 4, so only the end of the card
            // is styled as its bottom.
            holder.mVListContent.setWidgetType(3);
            if (position == mItems.size() - 1) {
                holder.mVListContent.setCardStyle(3);
            } else {
                holder.mVListContent.setCardStyle(4);
            }
            mContentInfo = mListData.getContentInfo();
            if (mContentInfo != null) {
                final LoadAppIcon loadAppIcon =
                        new LoadAppIcon(mPriority, mContentInfo.getAppPkg(),
                                mContentInfo.getUid(), mContentInfo.isDual(),
                                mContentInfo.getActivityInfo(), holder.mVListContent);
                final String pkgname = mContentInfo.getAppPkg();
                // 加载应用图标
                holder.mVListContent.getIconView().setTag(mContentInfo.getAppPkg() + mContentInfo.getUid());
                Bitmap bitmap = mAppIconLruCache.getBitmapFromMemCache(mContentInfo.getAppPkg() + mContentInfo.getUid());

                // On a cache miss, the placeholder is shown and a load is queued. A recycled
                // cached bitmap leaves whatever icon the view already had.
                if (bitmap == null) {
                    holder.mVListContent.setIcon(new BitmapDrawable(mDefaultApp));
                    mAppIconLruCache.getThreadPoolExecutor().execute(loadAppIcon);
                } else if (bitmap != null && !bitmap.isRecycled()) {
                    holder.mVListContent.setIcon(new BitmapDrawable(bitmap));
                }
                holder.mVListContent.setTitle(mContentInfo.getAppLabel());

                holder.mVListContent.getTitleView().setText(mContentInfo.getAppLabel());

                final VLoadingMoveBoolButton mSettingButton = (VLoadingMoveBoolButton) holder.mVListContent.getSwitchView();
                mSettingButton.setFocusableInTouchMode(true);
                // Each bind rebuilds the switch state and listener from the hash set, so a
                // recycled view never keeps another app's state.
                mSettingButton.setCheckedDirectly(mSelfPrivacyHash.contains(pkgname));
                mSettingButton.setNotWait(true);
                mSettingButton.setOnBBKCheckedChangeListener(new VMoveBoolButton.OnBBKCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(VMoveBoolButton anim, final boolean isChecked) {
                        // The hash and the helper change only when the state really differs, but
                        // code 104 is sent on every callback.
                        if (mSelfPrivacyHash != null && pkgname != null) {
                            // 模糊设置列表是mSelfPrivacyHash，需要在这里同步数据到该表中
                            if (isChecked) {
                                if (!mSelfPrivacyHash.contains(pkgname)) {
                                    mSelfPrivacyHash.add(pkgname);
                                    LogUtils.i(TAG, "blur >>> add to mSelfPrivacyHash, pkgname = " + pkgname);
                                    mWhiteListHelper.onCheckedChanged(pkgname, true);
                                }
                            } else {
                                if (mSelfPrivacyHash.contains(pkgname)) {
                                    mSelfPrivacyHash.remove(pkgname);
                                    mWhiteListHelper.closePrivacyForPackageByUser(pkgname);
                                    mWhiteListHelper.onCheckedChanged(pkgname, false);
                                }
                            }
                            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 104);
                            if (mDoubleInstanceAppsList.contains(pkgname)) {
                                mRecyclerAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });

                holder.mVListContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSettingButton != null) {
                            mSettingButton.performClick();
                        }
                        TalkBackManager.getInstance().speech(
                                holder.mVListContent.getResources().getString(mSettingButton.isChecked()
                                        ? R.string.vivo_accessibility_enabled : R.string.vivo_accessibility_disable));
                    }
                });

                mSettingButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

                TalkBackManager.getInstance().setAccessibilityDelegateForSettingsActivity(holder.mVListContent, mSettingButton);
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            // Counts whatever list mItems points at.
            return mItems.size();
        }


        // stores and recycles views as they are scrolled off screen
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            VListContent mVListContent;

            public ItemViewHolder(View itemView) {
                super(itemView);
                mVListContent = itemView.findViewById(R.id.list_main_content);
            }

        }

        public RecentOptsListData getItem(int id) {
            return mItems.get(id);
        }

        /**
         * Only affects LoadAppIcon jobs created by later binds.
         */
        public void setLoaderPriority(int priority) {
            mPriority = priority;
        }
    }

    /**
     * Registered with the helper after loading; its callback is empty, so content changes the
     * helper reports cause no update here.
     */
    public class RecentContentChangeObserver implements RecentOptsListHelper.Observer {
        private RecentContentChangeObserver() {
        }

        @Override
        public void onRecentContentChange() {
        }
    }

    /**
     * A job that builds one app icon and stores it under package + uid. With a row view it also
     * shows the icon; without one, only initCacheBitmap is used.
     */
    public class LoadAppIcon implements Runnable, Comparable<LoadAppIcon> {
        private int mPriority;
        private String mPkgName;
        private int mUid;
        private boolean mIsDual;
        private ActivityInfo mActivityInfo;
        /**
         * Row view that receives the icon; null for pre-cache jobs.
         */
        private VListContent mDateItem;

        public LoadAppIcon(int priority, String pkgName, int uid, boolean isDual,
                           ActivityInfo info, VListContent item) {
            mPriority = priority;
            mPkgName = pkgName;
            mUid = uid;
            mIsDual = isDual;
            mActivityInfo = info;
            mDateItem = item;
        }

        /**
         * Orders by descending priority: priority 3 against 2 returns -1, so the higher priority
         * comes first under natural ordering.
         */
        @Override
        public int compareTo(LoadAppIcon loadAppIcon) {
            if (mPriority < loadAppIcon.mPriority) {
                return 1;
            } else if (mPriority > loadAppIcon.mPriority) {
                return -1;
            } else {
                return 0;
            }
        }

        /**
         * Returns null when there is no activity info or the package icon cannot be found. One
         * listed package is handled on its own: if its resources cannot be loaded, or its
         * application icon id is 0, the drawable's bitmap is returned as it is. Otherwise the icon
         * is built with createIconBitmap without the dual flag. All other packages pass their dual
         * flag through.
         */
        private Bitmap getIconBitmap(Context context, PackageManager pm,
                                     ActivityInfo activityInfo, boolean isDual) {
            if (activityInfo == null) {
                return null;
            }
            Drawable drawable;
            try {
                drawable = pm.getApplicationIcon(activityInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(TAG, "getIconBitmap: application icon not found", e);
                drawable = null;
            }
            if (drawable != null) {
                boolean isMultiDisplay = "com.bbk.calendar".equals(activityInfo.packageName);
                if (isMultiDisplay) {
                    try {
                        pm.getResourcesForApplication(activityInfo.applicationInfo);
                    } catch (PackageManager.NameNotFoundException nnfe) {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                    if (activityInfo.applicationInfo.icon != 0) {
                        return RecentUtils.createIconBitmap(mContext, drawable, activityInfo.packageName, null,
                                !RecentUtils.shouldReplaceMonsterModeSwitcher(), false);
                    } else {
                        return ((BitmapDrawable) drawable).getBitmap();
                    }
                } else {
                    return RecentUtils.createIconBitmap(mContext, drawable, activityInfo.packageName, null,
                            !RecentUtils.shouldReplaceMonsterModeSwitcher(), isDual);
                }
            }else{
                return null;
            }
        }

        /**
         * Runs on the caller's thread and only fills the cache; no view is touched.
         */
        public void initCacheBitmap() {
            Bitmap bitmap = getIconBitmap(mContext, mPackageManager, mActivityInfo, mIsDual);
            final AppIconLruCache cache = mAppIconLruCache;
            if (bitmap != null && cache != null) {
                cache.addBitmapToCache(mPkgName + mUid, bitmap);
            }
        }

        /**
         * Runs on the cache's pool. The tag is checked before caching and again on the UI thread,
         * because the row may be rebound, or the cache released, between the load and the post.
         * The recycled check stops a bitmap that is no longer usable from being set.
         */
        @Override
        public void run() {
            Bitmap bitmap = getIconBitmap(mContext, mPackageManager, mActivityInfo, mIsDual);
            final String key = mPkgName + mUid;
            if (bitmap != null && key.equals(mDateItem.getIconView().getTag())) {
                final AppIconLruCache cache = mAppIconLruCache;
                if (cache != null) {
                    cache.addBitmapToCache(key, bitmap);
                    final Bitmap loadBitmap = bitmap;
                    runOnUiThread(() -> {
                        if (mAppIconLruCache != null && mDateItem != null && key.equals(mDateItem.getIconView().getTag()) &&
                                !loadBitmap.isRecycled()) {
                            mDateItem.setIcon(new BitmapDrawable(loadBitmap));
                        }
                    });
                }

            }
        }
    }
}
