/*
 * Drives a two-option settings panel that switches the recents view between stacking and tile
 * modes, each shown with a preview video played by its own MediaPlayer on a TextureView. The
 * constructor builds one map per item, binds both item views, then checks the radio button that
 * matches the mode read from Settings.Secure. A click only writes the new mode to that secure
 * setting. The observer added by registerContentObservers reads the mode back and calls
 * refreshRecentsViewMode(true), which rechecks the buttons and starts the chosen video.
 * mRecentsViewMode, mPlayCount and the shared mSurface are state used by all of these paths, and
 * releaseMediaPlayer frees both players.
 */
package com.vivo.recents.settings;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.ReflectionUtils;
import com.torviria.widget.selection.VRadioButton;
import com.vivo.recents.R;
import com.vivo.recents.nightmode.NightModeHelper;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.TaskCornerRadius;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vclick.drawable.ClickDrawable;

/**
 * 平铺/堆叠模式选择
 */
public class RecentsSettingPlayingVideoController {

    /**
     * Search keys for the two items; each is also set as the tag of its item view, and
     * setCurrentChoice and the highlight runnable compare against that tag.
     */
    public static final String MODE_STACKING = "recents_view_mode_stacking";
    public static final String MODE_TILE = "recents_view_mode_tile";

    private static final float NORMAL_ALPHA = 1.0f;
    private static final String TAG = "RecentsViewModePreference";
    private static final float SELECTED_ALPHA = 0.3f;
    public static final int TIPS_WINDOW_HIDE = 1;
    public static final int TIPS_WINDOW_SHOWING = 0;
    public static final int RED_BADGE_HIDE = 1;
    public static final int ROUNDED_CORNERS = 1;
    public static final int RED_BADGE_SHOWING = 0;

    /**
     * Values stored in the recents_view_mode secure setting; refreshRecentsViewMode maps 0 and 1
     * to item types, and any other value, such as -1, to no checked item.
     */
    public static final int RECENTS_VIEW_MODE_TILE = 1;
    public static final int RECENTS_VIEW_MODE_STACKING = 0;
    public static final int RECENTS_VIEW_MODE_DEFAULT = -1;

    public static final String IS_SHOWING_VTIPS_WINWOW = "show_vtips_pop_window";
    public static final String IS_SHOWING_RED_BADGE = "show_badge_visible";
    public static final String ACCESSIBILITY = "accessibility";
    public static final String SEARCH_KEY = "search_key";
    public static final String BUTTON = "button";
    public static final String LABEL = "label";
    public static final String ITEM_ID = "item_id";
    public static final String EVENT_LABEL_COME_FROM = "come_from";
    public static final String POSITION = "position";
    public static final String VIDEO = "video";
    public static final String VIDEO_PATH = "video_path";
    public static final String MEDIA_PLAYER = "media_player";
    public static final String VIDEO_STATUS = "video_status";
    public static final String RECENTS_VIEW_MODE = "recents_view_mode";

    /**
     * One player per preview; the same instances are stored in the item maps under MEDIA_PLAYER,
     * and releaseMediaPlayer releases these fields and sets them to null.
     */
    private MediaPlayer mMediaPlayerTile;
    private MediaPlayer mMediaPlayerStacking;
    private boolean mIsBindViewHolder;
    private View mRootView;
    private String mSearchKey;
    private Context mContext;
    /**
     * A single surface shared by both items: each time either TextureView's texture becomes
     * available, the previous surface is released and replaced.
     */
    private Surface mSurface;
    /**
     * Holds two entries, stacking first and tile second; this index order decides which item gets
     * no start margin in initView.
     */
    private final List<Map<String, Object>> mListData = new ArrayList<>();
    private ClickDrawable mVListItemSelectorDrawable;
    private final FrequencyController mFrequencyController = new FrequencyController();
    private ContentObserver mRecentsViewModeChangeObserver;
    private Handler mHandler;
    /**
     * Last known mode; the accessibility delegates also read it each time they build node info, so
     * their selected state follows this field rather than the setting itself.
     */
    private int mRecentsViewMode;
    /**
     * Remaining replays of the checked video; the completion handlers count it down from 2 and
     * reset it to 2 once it is used up.
     */
    private int mPlayCount = 2;
    private int mAnimaMargin;


    /**
     * Order matters here: mAnimaMargin must be loaded before initView sets the item margins, and
     * the players must exist before initView binds them to their TextureViews.
     */
    public RecentsSettingPlayingVideoController(Context context, View root) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mVListItemSelectorDrawable = new ClickDrawable(mContext, 1, false);
        mAnimaMargin = mContext.getResources().getDimensionPixelSize(R.dimen.vivo_recent_view_lottie_anima_margin);
        mRootView = root;
        mVListItemSelectorDrawable.setStyle(1);
        mVListItemSelectorDrawable.setCornerRadius(TaskCornerRadius.getSystemFilletRadius());
        mRootView.setBackground(mVListItemSelectorDrawable);
        initMapData();
        // The mode is read after initMapData, which stores the default (tile) when it is unset,
        // and before refreshRecentsViewMode(false) below, so the first radio check matches it.
        mRecentsViewMode = getRecentsViewModeType(mContext, RECENTS_VIEW_MODE_STACKING);
        initView();
        refreshRecentsViewMode(false);
        if (!TextUtils.isEmpty(mSearchKey)) {
            setSearchResultHighLight(mSearchKey);
        }
    }

    /**
     * Reads the mode from Settings.Secure, falling back to defaultValue when the key is absent,
     * and also stores the result in mRecentsViewMode as a side effect.
     */
    public int getRecentsViewModeType(Context context, int defaultValue) {
        mRecentsViewMode = Settings.Secure.getInt(context.getContentResolver(), RECENTS_VIEW_MODE,
                defaultValue);
        LogUtils.d(TAG, "getRecentsViewModeType, mRecentsViewMode = " + mRecentsViewMode);
        return mRecentsViewMode;
    }

    /**
     * Builds the stacking and tile entries and creates their players from android.resource URIs
     * whose path is the raw resource id, picking the night or day clip from the current night
     * mode. A stored layout value of 0 sets the BUTTON flag on the stacking entry; any other value
     * sets it on the tile entry.
     */
    private void initMapData() {
        mListData.clear();
        int tmpType = RecentsPreferences.getInstance(mContext).getSettingsLayoutValue();
        boolean isFirstOpened = tmpType == 0;
        Map<String, Object> item1 = new HashMap<>();
        Uri path = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(mContext.getPackageName())
                .appendPath(String.valueOf(NightModeHelper.isNightModel() ? R.raw.recent_mode_stacking_black : R.raw.recent_mode_stacking_white))
                .build();
        // MediaPlayer.create returns a player that is already prepared, or null if creation fails;
        // updataMediaPlayer skips a null player.
        mMediaPlayerStacking = MediaPlayer.create(mContext, path);
        item1.put(ITEM_ID, R.id.container_1);
        item1.put(SEARCH_KEY, MODE_STACKING);
        item1.put(POSITION, RECENTS_VIEW_MODE_STACKING);
        item1.put(ACCESSIBILITY, "堆叠模式");
        item1.put(LABEL, mContext.getResources().getString(R.string.vivo_recent_view_stacking));
        item1.put(BUTTON, isFirstOpened);
        item1.put(EVENT_LABEL_COME_FROM, RECENTS_VIEW_MODE_STACKING);
        item1.put(VIDEO_STATUS, true);
        item1.put(VIDEO_PATH, path);
        item1.put(MEDIA_PLAYER, mMediaPlayerStacking);
        mListData.add(item1);
        Map<String, Object> item2 = new HashMap<>();
        Uri path2 = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(mContext.getPackageName())
                .appendPath(String.valueOf(NightModeHelper.isNightModel() ? R.raw.recent_mode_tile_black : R.raw.recent_mode_tile_white))
                .build();
        mMediaPlayerTile = MediaPlayer.create(mContext, path2);
        item2.put(ITEM_ID, R.id.container_2);
        item2.put(SEARCH_KEY, MODE_TILE);
        item2.put(POSITION, RECENTS_VIEW_MODE_TILE);
        item2.put(ACCESSIBILITY, "平铺模式");
        item2.put(LABEL, mContext.getResources().getString(R.string.vivo_recent_view_tile));
        item2.put(BUTTON, !isFirstOpened);
        item2.put(EVENT_LABEL_COME_FROM, RECENTS_VIEW_MODE_TILE);
        item2.put(VIDEO_PATH, path2);
        item2.put(VIDEO_STATUS, false);
        item2.put(MEDIA_PLAYER, mMediaPlayerTile);
        mListData.add(item2);
        LogUtils.d(TAG, "initMapData, mMediaPlayerTile = " + mMediaPlayerTile + ", mMediaPlayerStacking = " + mMediaPlayerStacking);


    }

    /**
     * Gives every item an equal share of the row (zero width, weight 1), and only the first item
     * has no start margin, so with two items only the second is offset by mAnimaMargin. With no
     * root view it returns without binding anything.
     */
    private void initView() {
        if (mRootView == null) {
            LogUtils.i(TAG, "mRootView is null");
            return;
        }
        LogUtils.d(TAG, "initView  mListData.size() === " + mListData.size());
        for (int i = 0; i < mListData.size(); i++) {
            View itemView = mRootView.findViewById((int) mListData.get(i).get(ITEM_ID));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            lp.setMarginStart(i == 0 ? 0 : mAnimaMargin);
            itemView.setLayoutParams(lp);
            bindItemView(itemView, i);
        }
    }

    /**
     * Sets the label, accessibility text, tag and preview for one item, and installs its click and
     * accessibility handlers. The ClickDrawable installed as the item background is the one the
     * highlight runnable later casts and highlights.
     */
    private void bindItemView(View itemView, int position) {
        TextView tvLabel = itemView.findViewById(R.id.item_label);
        VRadioButton radioButton = itemView.findViewById(R.id.radio_item);
        ReflectionUtils.setViewNightMode(radioButton, 0);
        Map<String, Object> itemMap = mListData.get(position);
        String type = (String) mListData.get(position).get(SEARCH_KEY);
        LogUtils.d(TAG, "bindItemView type = " + type + ", position = " + position);
        itemView.setContentDescription(String.valueOf(itemMap.get(ACCESSIBILITY)));
        itemView.setTag(type);
        //视图容器
        RelativeLayout textureBG = itemView.findViewById(R.id.texture_bg);
        // Picks the night or day frame drawable that matches this item's type, stacking or tile.
        int roundLayoutID = NightModeHelper.isNightModel() ? (MODE_STACKING.equals(type) ? R.drawable.recent_mode_stacking_black : R.drawable.recent_mode_tile_black)
                : (MODE_STACKING.equals(type) ? R.drawable.recent_mode_stacking_white : R.drawable.recent_mode_tile_white);
        textureBG.setBackground(mContext.getResources().getDrawable(roundLayoutID));
        textureBG.setBackgroundColor(mContext.getResources().getColor(R.color.vivo_recent_texture_bg));
        //设置框架视图容器圆角
        textureBG.setOutlineProvider(new TextureVideoViewOutLineProvider());
        textureBG.setClipToOutline(true);
        //视频
        TextureView animationView = itemView.findViewById(R.id.animation_view);
        //最近任务模式标签
        tvLabel.setText(String.valueOf(itemMap.get(LABEL)));
        //更新当前播放内容
        updataMediaPlayer(animationView, (MediaPlayer) itemMap.get(MEDIA_PLAYER));

        ClickDrawable tmpClickDrawable = new ClickDrawable(mContext);
        tmpClickDrawable.setStyle(1);
        tmpClickDrawable.setStateEffectEnabled(false);
        tmpClickDrawable.setCornerRadius(TaskCornerRadius.getSystemFilletRadius());
        itemView.setBackground(tmpClickDrawable);
        // Returning false leaves the touch event unconsumed, so the click listener below still
        // fires.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.i(TAG, "click, type = " + type);
                // Clicks that FrequencyController reports as too frequent are dropped before any
                // setting is written.
                if (mFrequencyController.tooFrequent()) {
                    LogUtils.d(TAG, "click, tooFrequent");
                    return;
                }
                switch (type) {
                    case MODE_STACKING:
                        recentsViewModeChangeClick(RECENTS_VIEW_MODE_STACKING, true);
                        break;
                    case MODE_TILE:
                        recentsViewModeChangeClick(RECENTS_VIEW_MODE_TILE, true);
                        break;
                }

            }
        });

        setAccessibilityDelegate(itemView, type);
    }

    /**
     * The delegate compares the live mRecentsViewMode with this item's mode every time the node is
     * built. The selected item gets a prefixed description and loses its click action, so
     * accessibility services are not offered a click on the item that is already selected.
     */
    private void setAccessibilityDelegate(View view, String type) {
        int finalRecentsViewMode;
        if (MODE_TILE.equals(type)) {
            finalRecentsViewMode = RECENTS_VIEW_MODE_TILE;
        } else {
            finalRecentsViewMode = RECENTS_VIEW_MODE_STACKING;
        }
        final int finalRecentsViewMode2 = finalRecentsViewMode;
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (mRecentsViewMode == finalRecentsViewMode2) {
                    info.setContentDescription("已选中" + (String) info.getContentDescription());
                    info.setClickable(false);
                    info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                }
            }
        });
    }

    /**
     * Checks the radio button whose view tag equals typeSelected and drives playback; a null
     * typeSelected checks nothing. With playCurrentAnimation true, the other player is paused, the
     * checked one starts and mPlayCount resets to 2; otherwise the checked player starts only
     * while mPlayCount is not zero.
     */
    private void setCurrentChoice(String typeSelected, boolean playCurrentAnimation) {

        LogUtils.i(TAG, "NavigationModePreference, setCurrentChoice playCurrentAnimation = " + typeSelected);
        if (mRootView == null) {
            LogUtils.d(TAG, " setCurrentChoice  mRootView is null");
            return;
        }
        for (Map<String, Object> itemMap : mListData) {
            View view = mRootView.findViewById((int) itemMap.get(ITEM_ID));
            VRadioButton button = view.findViewById(R.id.radio_item);
            boolean checked = TextUtils.equals(typeSelected,
                    view.getTag().toString());
            button.setChecked(checked);

            MediaPlayer mediaPlayer = (MediaPlayer) itemMap.get(MEDIA_PLAYER);

            try {
                // MediaPlayer keeps a single prepared listener, so this one replaces the listener
                // set in updataMediaPlayer and starts the checked item's player once it is
                // prepared.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtils.d(TAG, "onPrepared: ::::::::::     " + mp.toString());
                        if (checked && !mp.isPlaying()) {
                            mp.start();
                        }
                    }

                });
            } catch (Exception e) {
                LogUtils.e(TAG, "setOnPreparedListener   " + e);
            }

            if (playCurrentAnimation && checked) {
                if (mediaPlayer == mMediaPlayerStacking) {
                    if (mMediaPlayerTile != null && mMediaPlayerTile.isPlaying()) {
                        mMediaPlayerTile.pause();
                    }
                    if (mMediaPlayerStacking != null) {
                        mMediaPlayerStacking.start();
                    }
                } else {
                    if (mMediaPlayerStacking != null && mMediaPlayerStacking.isPlaying()) {
                        mMediaPlayerStacking.pause();
                    }
                    if (mMediaPlayerTile != null) {
                        mMediaPlayerTile.start();
                    }
                }
                mPlayCount = 2;
            } else if (mPlayCount != 0 && checked) {
                mediaPlayer.start();

            }
            // Trace from mPlayCount 2: the first completion drops it to 1 and restarts the checked
            // player, the second drops it to 0 and restarts it again, and the third resets it to 2
            // without a restart, so the checked video plays three times.
            mediaPlayer.setOnCompletionListener(mp1 -> {
                LogUtils.d(TAG, " setCurrentChoice   onCompletionListener playCount = " + mPlayCount);
                if (mPlayCount > 0) {
                    mPlayCount--;
                    if (mp1 == mMediaPlayerStacking && checked) {
                        if (mMediaPlayerStacking != null) {
                            mMediaPlayerStacking.start();
                        }
                    } else if (mp1 == mMediaPlayerTile && checked) {
                        if (mMediaPlayerTile != null) {
                            mMediaPlayerTile.start();
                        }
                    } else {
                        LogUtils.d(TAG, "setCurrentChoice   mediaPlayer == " + mp1 + ", checked " + checked);
                    }
                } else {
                    mPlayCount = 2;
                }
            });
        }
    }

    /**
     * Rewinds the player and connects it to a surface, right away if a surface already exists and
     * again whenever this TextureView's texture becomes available. A null player leaves the
     * TextureView without a listener.
     */
    private void updataMediaPlayer(TextureView animationView, MediaPlayer mediaPlayerContent) {
        if (mediaPlayerContent != null) {
            LogUtils.d(TAG, "updataMediaPlayer -------  " + mediaPlayerContent);
            // Seeking to 0 makes each bind start the preview from its first frame.
            mediaPlayerContent.seekTo(0);
            mediaPlayerContent.setOnPreparedListener(mp -> mp.setLooping(false));
            if (null != mSurface) {
                mediaPlayerContent.setSurface(mSurface);
            }
            animationView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    if (null != mediaPlayerContent) {
                        if (null != mSurface) {
                            // The old surface is released before the field is overwritten, because
                            // only one surface is tracked for both items.
                            mSurface.release();
                        }
                        mSurface = new Surface(surfaceTexture);
                        mediaPlayerContent.setSurface(mSurface);
                    }
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    // Returning true lets the TextureView release the SurfaceTexture after the
                    // view detaches.
                    return true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }
    }

    /**
     * Pauses whichever preview is playing but keeps both players for reuse; releaseMediaPlayer is
     * the method that frees them.
     */
    public void onPause() {
        LogUtils.d(TAG, "onPause() === " + mPlayCount);
        if (mMediaPlayerStacking != null && mMediaPlayerStacking.isPlaying()) {

            mMediaPlayerStacking.pause();
        }
        if (mMediaPlayerTile != null && mMediaPlayerTile.isPlaying()) {
            mMediaPlayerTile.pause();
        }
    }

    /**
     * Maps the stored mode to its item type and passes it to setCurrentChoice; a mode other than 0
     * or 1 leaves type null, so no item is checked.
     */
    public void refreshRecentsViewMode(boolean playCurrentAnimation) {
        LogUtils.d(TAG, "NavigationModePreference, mRecentsViewMode = " + mRecentsViewMode);
        String type = null;
        switch (mRecentsViewMode) {
            case RECENTS_VIEW_MODE_STACKING:
                type = MODE_STACKING;
                break;
            case RECENTS_VIEW_MODE_TILE:
                type = MODE_TILE;
                break;
            default:
                break;
        }
        LogUtils.i(TAG, "refreshRecentsViewMode = " + mRecentsViewMode);
        setCurrentChoice(type, playCurrentAnimation);
    }

    /**
     * Updates the field and writes the secure setting only; the radio buttons and video change
     * later, when the content observer sees the write.
     */
    private void recentsViewModeChangeClick(int recentsViewModeType, boolean playCurrentAnimation) {
        LogUtils.d(TAG, "NavigationModePreference, setNavigationType = " + recentsViewModeType);
        mRecentsViewMode = recentsViewModeType;
        Settings.Secure.putInt(mContext.getContentResolver(), RECENTS_VIEW_MODE,
                recentsViewModeType);
    }

    /**
     * The observer runs on the handler obtained from WhiteListHelper, rereads the setting and
     * refreshes with playback, so a click shows in the UI only after this method has been called.
     * Any exception during registration is logged and swallowed.
     */
    public void registerContentObservers() {
        try {
            mRecentsViewModeChangeObserver = new ContentObserver(WhiteListHelper.getInstance(mContext, true).getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    mRecentsViewMode = getRecentsViewModeType(mContext, RECENTS_VIEW_MODE_STACKING);
                    refreshRecentsViewMode(true);
                }
            };
            LogUtils.d(TAG, "registerContentObservers mRecentsViewMode == " + mRecentsViewMode);
            mContext.getContentResolver().registerContentObserver(
                    Settings.Secure.getUriFor(RECENTS_VIEW_MODE),
                    true, mRecentsViewModeChangeObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterReceiver occurs an internal error.", e);
        }
    }


    /**
     * Stops, resets and releases each player, then sets the field to null so that onPause skips
     * it.
     */
    public void releaseMediaPlayer() {
        LogUtils.d(TAG, "releaseMediaPlayer");
        if (mMediaPlayerTile != null) {
            mMediaPlayerTile.stop();
            mMediaPlayerTile.reset();
            mMediaPlayerTile.release();
            mMediaPlayerTile = null;
        }
        if (mMediaPlayerStacking != null) {
            mMediaPlayerStacking.stop();
            mMediaPlayerStacking.reset();
            mMediaPlayerStacking.release();
            mMediaPlayerStacking = null;
        }
    }

    /**
     * Stores the key and schedules the highlight 600 ms later. Any pending highlight is cancelled
     * first, so several calls within that window produce one highlight, using the latest key. With
     * no root view, only the key is stored.
     */
    public void setSearchResultHighLight(String key) {
        mSearchKey = key;
        if (mRootView == null) {
            return;
        }
        LogUtils.i(TAG, "setSearchResultHighLight key = " + key);
        if (mHandler.hasCallbacks(runnable)) {
            mHandler.removeCallbacks(runnable);
        }
        mHandler.postDelayed(runnable, 600);
    }

    /**
     * Highlights the background of the first item whose tag equals mSearchKey, then clears the key
     * so each scheduled highlight runs once.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            View view;
            for (Map<String, Object> itemMap : mListData) {
                view = mRootView.findViewById((int) itemMap.get(ITEM_ID));
                if (mSearchKey.equals(view.getTag())) {
                    ClickDrawable drawable = (ClickDrawable) view.getBackground();
                    drawable.highlightBackground();
                    break;
                }
            }
            mSearchKey = null;
        }
    };


    /**
     * Unregisters the observer if one was registered; any error is logged and swallowed.
     */
    public void unregisterContentObservers() {
        try {
            ContentResolver resolver = mContext.getContentResolver();
            if (mRecentsViewModeChangeObserver != null) {
                resolver.unregisterContentObserver(mRecentsViewModeChangeObserver);
            }
            LogUtils.e(TAG, "destroy");
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterReceiver occurs an internal error.", e);
        }
    }
}
