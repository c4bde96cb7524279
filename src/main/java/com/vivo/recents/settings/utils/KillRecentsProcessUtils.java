/*
 * Collects readiness bits from separate callers and, once boot has completed and all three bits
 * are set outside the plugin process, inserts into a content URI to tell the recents process to
 * exit. Callers report progress through killRecentsProcessIfNeed, which ORs its argument into the
 * accumulated mask, and setIsBootCompleted gates the check. After the notification fires, a latch
 * makes every later call return at once, so the insert happens at most once per instance.
 */
package com.vivo.recents.settings.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Debug;

import com.vivo.recents.RecentsApplication;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.util.LogUtils;

import java.util.StringJoiner;

/**
 * 开机完成且标志满足条件时，通知系统杀死最近任务进程
 */
public class KillRecentsProcessUtils {
    /**
     * Bitmask built up from the FLAG_* values passed to killRecentsProcessIfNeed.
     */
    private int mFlag;
    private Context mContext;
    private boolean mIsBootCompleted = false;
    /**
     * Set after the notification is sent; once true, killRecentsProcessIfNeed returns before
     * touching mFlag.
     */
    private boolean mHasKillRecentsProcess = false;
    private static volatile KillRecentsProcessUtils sInstance = null;
    private static final Object sLock = new Object();

    public static final int FLAG_HAD_UPGRADE = 1;//程序有更新
    public static final int FLAG_HAD_GET_PRIVACY_LIST = 1 << 1;//已经获取到需要隐藏的列表
    public static final int FLAG_HAD_GET_LAYOUT_LIST = 1 << 2;//已经获取到了布局文件

    private static final String TAG = "KillRecentsProcessUtils";
    private KillRecentsProcessUtils(Context context){
        mContext = context;
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept, and
     * later arguments are ignored.
     */
    public static KillRecentsProcessUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new KillRecentsProcessUtils(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds a readable mask for logging; unset bits still add empty entries, so 5 yields
     * FLAG_HAD_UPGRADE||FLAG_HAD_GET_LAYOUT_LIST.
     */
    private String flagName(int flag){
        StringJoiner s = new StringJoiner("|");
        s.add((flag & 1) != 0 ? "FLAG_HAD_UPGRADE" : "");
        s.add((flag & 2) != 0 ? "FLAG_HAD_GET_PRIVACY_LIST" : "");
        s.add((flag & 4) != 0 ? "FLAG_HAD_GET_LAYOUT_LIST" : "");
        return s.toString();
    }

    //通知系统，插入KILL_RECENTS_PROCESS_URI，通知最近任务退出
    private void notifyKillRecentsProcess(){
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mContext.getContentResolver();
        try{
            LogUtils.i(TAG, "notifyKillRecentsProcess");
            // The inserted ContentValues is empty, so the insert itself is the signal; any
            // exception from the resolver is logged rather than thrown.
            contentResolver.insert(BlurAppChangedUtils.KILL_RECENTS_PROCESS_URI, values);
        }catch (Exception e){
            LogUtils.e(TAG, "notifyKillRecentsProcess error!", e);
        }
    }

    //记录标志，满足条件时通知杀死最近任务进程（只执行一次）
    public void killRecentsProcessIfNeed(int flag){
        if(mHasKillRecentsProcess){
            LogUtils.i(TAG, "has kill recents process");
            return;
        }
        LogUtils.d(TAG, "killRecentsProcessIfNeed:" + flagName(mFlag) + ",caller:" + Debug.getCallers(5));

        mFlag |= flag;
        // XOR with 1, 2 and 4 gives zero only when mFlag equals exactly 7, so all three bits must
        // be set, for example after calls with 1, 2 and 4 in any order; any additional higher bit
        // also keeps the notification from firing.
        if(!RecentsApplication.isPluginProgress()
                && mIsBootCompleted
                 && (((mFlag ^ FLAG_HAD_UPGRADE
                        ^ FLAG_HAD_GET_PRIVACY_LIST
                        ^ FLAG_HAD_GET_LAYOUT_LIST) == 0))) {//注意判断条件为==,只有需要的mFlag满足
            LogUtils.i(TAG, "killRecentsProcessIfNeed == to kill");
            notifyKillRecentsProcess();
            mHasKillRecentsProcess = true;
            mFlag = flag;
        }
    }

    public void setIsBootCompleted(boolean isBootCompleted){
        LogUtils.i(TAG, "setIsBootCompleted " + isBootCompleted);
        this.mIsBootCompleted = isBootCompleted;
    }
}
