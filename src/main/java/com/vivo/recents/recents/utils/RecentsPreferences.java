/*
 * Stores and serves the Recents layout mode: 0 for page, 4 for grid and 128 for stack, as
 * isPageMode, isGridMode and isStackMode test. The mode lives in the private "pref_recents"
 * SharedPreferences, under one key for the unfolded inner display and another for the outer one.
 * Outside the plugin process the singleton registers content observers. Two of them refresh those
 * keys from the layout-setting provider, and on non-pad devices a third caches the secure setting
 * "recents_view_mode" and notifies registered listeners. getLayoutMode checks privacy desktop
 * mode, then the fold or pad state, then the stack setting, and otherwise falls back to
 * getPageOrGridLayoutMode. saveLayoutMode commits the mode, then either sends a blur-change
 * notification or writes the mode back to the provider.
 */
package com.vivo.recents.recents.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.settings.utils.KillRecentsProcessUtils;
import com.vivo.recents.shared.RecentsPluginImpl;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.VboostSDKManagerProxy;
import com.vivo.recents.util.VersionUtils;

import java.util.HashSet;

/**
 * Only one instance is built, through getInstance, because the constructor is private and
 * registers observers that must not be duplicated.
 */
public class RecentsPreferences {

    private static final String TAG = "RecentsPreferences";

    private Context mAppContext;
    private SharedPreferences mPreferences;

    private ContentObserver mLayoutChangeObserver;
    private ContentObserver mLayoutInnerChangeObserver;

    private HashSet<ISettingsRecentsViewModeChanged> mSettingsRecentsViewModeChangedListeners = new HashSet<>();
    /**
     * Stays -1 in the plugin process and on pads, because no observer reads it there;
     * getLayoutMode then reads the setting directly.
     */
    private int mRecentsViewModeSettingsValue = -1; // cached value of the "recents_view_mode" setting

    /* observer of the "recents_view_mode" secure setting */
    private ContentObserver mRecentsViewModeChangeObserver;

    /**
     * The VBoost proxy is initialised with the application context. Observers are registered only
     * outside the plugin process, so in the plugin process the cached fields stay null or -1.
     */
    private RecentsPreferences(Context appContext) {

        mAppContext = appContext;
        mPreferences = appContext.getSharedPreferences("pref_recents", Context.MODE_PRIVATE);

        VboostSDKManagerProxy.initVBoost((Application) mAppContext.getApplicationContext());
        if (!RecentsApplication.isPluginProgress()) {
            //不是插件化,注册监听
            registerContentObservers();
        }
    }

    /**
     * Unregisters whichever of the three observers were created. Any resolver exception is logged
     * rather than thrown.
     */
    private void destroy() {
        try {
            ContentResolver contentResolver = mAppContext.getContentResolver();
            if (mLayoutChangeObserver != null) {
                contentResolver.unregisterContentObserver(mLayoutChangeObserver);
            }
            if (mLayoutInnerChangeObserver != null) {
                contentResolver.unregisterContentObserver(mLayoutInnerChangeObserver);
            }
            if(mRecentsViewModeChangeObserver!= null){
                contentResolver.unregisterContentObserver(mRecentsViewModeChangeObserver);
            }
            LogUtils.e(TAG, "destroy");
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterReceiver occurs an internal error.", e);
        }
    }

    private static volatile RecentsPreferences sInstance;

    /**
     * Double-checked locking on the volatile field builds the instance once. A launcher context
     * from the plugin takes priority over the argument, and on later calls the context argument is
     * ignored entirely.
     */
    public static RecentsPreferences getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecentsPreferences.class) {
                if (sInstance == null) {
                    Context launcherContext = RecentsPluginImpl.getLauncherContext();
                    sInstance = new RecentsPreferences(launcherContext != null ? launcherContext : context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the first column of the first row from the inner or the outer layout URI, depending on
     * the current fold state. If there is no row or the query throws, it returns the default: 4
     * when folded open, otherwise 0.
     */
    private int queryLayoutMode() {
        Cursor cursor=null;
        ContentResolver contentResolver = mAppContext.getContentResolver();
        int result = FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? 4 : 0;
        try {
            cursor = contentResolver.query(
                    FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? BlurAppChangedUtils.LAYOUT_MODE_INNER_SETTING_URI : BlurAppChangedUtils.LAYOUT_MODE_SETTING_URI,
                    null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                result = cursor.getInt(0);
            } else {
                LogUtils.w(TAG, "getLayoutModeFromRecents >>> no data exists!");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getLayoutModeFromRecents >>> error!");
        }finally {
            try {
                if(cursor!=null){
                    cursor.close();
                }
            }catch (Exception exception){
                LogUtils.e(TAG, "close getLayoutModeFromRecents cursor >>> error!"+exception);
            }
        }
        return result;
    }

    private void registerContentObservers() {
        try {
            // The callback runs on the WhiteListHelper handler. The provider query and the
            // synchronous commit are handed to the background executor so they do not block that
            // handler.
            mLayoutChangeObserver = new ContentObserver(WhiteListHelper.getInstance(mAppContext, true).getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    LogUtils.d(TAG, "layoutMode:onChange");
                    if (!RecentsApplication.isPluginProgress()) {
                        UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> {
                            mPreferences.edit().putInt("recents_layout_mode", queryLayoutMode()).commit();//store the recents layoutMode, 同步存储
                        });
                    }
                    //不是插件化,当设置值发生改变时,更新存储数据
                }
            };
            mLayoutInnerChangeObserver = new ContentObserver(WhiteListHelper.getInstance(mAppContext, true).getHandler()) {
                @Override
                public void onChange(boolean selfChange) {
                    LogUtils.d(TAG, "layoutModeInner:onChange");
                    if (!RecentsApplication.isPluginProgress()) {
                        UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> {
                            mPreferences.edit().putInt("recents_layout_mode_inner", queryLayoutMode())
                                    .commit();//store the recents layoutMode, 同步存储
                        });
                    }
                    //不是插件化,当设置值发生改变时,更新存储数据
                }
            };
            ContentResolver contentResolver = mAppContext.getContentResolver();
            contentResolver.registerContentObserver(BlurAppChangedUtils.LAYOUT_MODE_SETTING_URI, true, mLayoutChangeObserver);
            contentResolver.registerContentObserver(BlurAppChangedUtils.LAYOUT_MODE_INNER_SETTING_URI, true, mLayoutInnerChangeObserver);
            /**
             * PAD不能修改stacklayout,不监听这个选项
             */
            if(!VersionUtils.isPad()){
                // The setting is read once before the observer is registered, so getLayoutMode has
                // a cached value from the start.
                mRecentsViewModeSettingsValue = getSettingsLayoutValue();
                mRecentsViewModeChangeObserver = new ContentObserver(WhiteListHelper.getInstance(mAppContext, true).getHandler()) {
                    @Override
                    public void onChange(boolean selfChange) {
                        super.onChange(selfChange);
                        mRecentsViewModeSettingsValue = getSettingsLayoutValue();
                        // The listener set is copied under its lock, and callbacks run on the copy
                        // outside the lock. This lets a listener register or unregister during the
                        // callback without a ConcurrentModificationException.
                        HashSet<ISettingsRecentsViewModeChanged> listeners;
                        synchronized (mSettingsRecentsViewModeChangedListeners){
                            listeners = new HashSet<>(mSettingsRecentsViewModeChangedListeners);
                        }
                        for(ISettingsRecentsViewModeChanged value : listeners){
                            // Listeners get true only when the setting is 0. For example, the
                            // default 1 written by getSettingsLayoutValue reports false.
                            value.onSettingsRecentsViewModeChanged(mRecentsViewModeSettingsValue == 0);
                        }
                    }
                };
                contentResolver.registerContentObserver(Settings.Secure.getUriFor("recents_view_mode"),true,mRecentsViewModeChangeObserver);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "unregisterReceiver occurs an internal error.", e);
        }
    }

    /**
     * Puts the mode under the column and URI that match the current fold state. Insert failures
     * are logged and dropped.
     */
    private void updateLayoutMode(int layoutMode) {
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mAppContext.getContentResolver();
        values.put(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? "recent_layout_setting_inner" : "recent_layout_setting", layoutMode);
        try {
            contentResolver.insert(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? BlurAppChangedUtils.LAYOUT_MODE_INNER_SETTING_URI : BlurAppChangedUtils.LAYOUT_MODE_SETTING_URI, values);
        } catch (Exception e) {
            LogUtils.e(TAG, "insertPrivacySetting error!", e);
        }
    }


    /**
     * Privacy desktop mode always returns 0 (page), before any setting is read.
     */
    public int getLayoutMode() {
        //隐私桌面模式下,使用的是分页布局,直接返回
        if(OverviewComponentObserver.get(mAppContext).isInPrivacyDesktopMode()){
            return 0;
        }
        if(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() || VersionUtils.isPad()){
            //折叠屏展开态/PAD走原来的逻辑
            return getPageOrGridLayoutMode();
        }else{
            // Uses the cached value when the observer exists; otherwise it calls
            // getSettingsLayoutValue, which may write the default. A value of 0 gives 128. Any
            // other value, such as the default 1, falls back to page or grid.
            if((mRecentsViewModeChangeObserver == null ? getSettingsLayoutValue() : mRecentsViewModeSettingsValue) == 0){
                return 128;
            }else{
                LogUtils.w(TAG,"current not stack mode,getLayoutMode with old way");
                return getPageOrGridLayoutMode();
            }
        }
    }

    /**
     * Outside the plugin process, a missing preference key is seeded from the provider and
     * committed before the mode is returned. killRecentsProcessIfNeed(4) runs on both paths. The
     * plugin process only reads the preference, defaulting to 4 when folded open and 0 otherwise.
     */
    public int getPageOrGridLayoutMode(){
        boolean isPluginProgress = RecentsApplication.isPluginProgress();
        if (!isPluginProgress) {
            if (!mPreferences.contains(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? "recents_layout_mode_inner" : "recents_layout_mode")) {
                int layoutMode = queryLayoutMode();
                mPreferences.edit().putInt(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? "recents_layout_mode_inner" : "recents_layout_mode", layoutMode).commit();
                KillRecentsProcessUtils.getInstance(mAppContext).killRecentsProcessIfNeed(4);
                return layoutMode;
            }
            KillRecentsProcessUtils.getInstance(mAppContext).killRecentsProcessIfNeed(4);
        }
        return mPreferences.getInt(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState()
                ? "recents_layout_mode_inner"
                : "recents_layout_mode", FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState()
                ? 4
                : 0);
    }


    /**
     * 获取stack布局设置值
     */
    @RequiresApi(api = 3)
    public int getSettingsLayoutValue() {
        // On a pad this returns -1, and the setting is neither read nor written.
        if (VersionUtils.isPad()) {//PAD定义为不可修改
            LogUtils.e(TAG,"PAD not support Stack Layout Mode");
            return -1;
        }
        int value = Settings.Secure.getInt(mAppContext.getContentResolver(),
                "recents_view_mode", -1);
        // An unset setting is written as 1 and then returned, so later reads find a stored value.
        if (value == -1) {
            value = 1;
            LogUtils.e(TAG,"RECENTS_VIEW_MODE settings Value not set"
                    + ",deal default  value = " + value);
            Settings.Secure.putInt(mAppContext.getContentResolver(), "recents_view_mode", value);
        }
        LogUtils.e(TAG, "getSettingsLayoutValue,value = " + value);
        return value;
    }

    /**
     * Each of these three checks calls getLayoutMode again, so each call re-evaluates the fold,
     * privacy and stack conditions.
     */
    public boolean isGridMode() {
        return getLayoutMode() == 4;
    }

    public boolean isPageMode() {
        return getLayoutMode() == 0;
    }

    public boolean isStackMode() {
        return getLayoutMode() == 128;
    }

    /**
     * 设置某个模式
     */
    public void saveLayoutMode(int mode) {
        // The commit is synchronous, so the next getPageOrGridLayoutMode sees the new mode.
        // Outside the plugin process, updateLayoutMode writes to the provider, which can trigger
        // the layout observers to re-query and commit again.
        mPreferences.edit().putInt(FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? "recents_layout_mode_inner" : "recents_layout_mode", mode).commit();
        if (RecentsApplication.isPluginProgress()) {
            //为插件化,即进程在launcher进程,通知更新模糊信息
            BlurAppChangedUtils.notifyBlurAppChanged(mAppContext, FoldedStateMonitor.getInstance(mAppContext).isFoldableOpenState() ? 110 : 107);
        } else {
            UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> updateLayoutMode(mode));
        }
    }

    /**
     * 监听某个模式的变动
     */
    public void registerSettingsRecentsViewModeChanged(ISettingsRecentsViewModeChanged listener){
        // This uses the same lock as the copy in the observer callback. Because the set is a
        // HashSet, registering the same listener twice keeps one entry.
        synchronized (mSettingsRecentsViewModeChangedListeners){
            mSettingsRecentsViewModeChangedListeners.add(listener);
        }
    }

    /**
     * 取消监听某个模式的变动
     */
    public void unRegisterSettingsRecentsViewModeChanged(ISettingsRecentsViewModeChanged listener){
        synchronized (mSettingsRecentsViewModeChangedListeners){
            mSettingsRecentsViewModeChangedListeners.remove(listener);
        }
    }

    /**
     * Receives true when the stack setting becomes 0 and false for any other value.
     */
    public interface ISettingsRecentsViewModeChanged{
        void onSettingsRecentsViewModeChanged(boolean isStack);
    }
}
