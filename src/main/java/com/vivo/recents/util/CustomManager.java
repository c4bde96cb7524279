/*
 * Caches the device-policy restrictions the recents UI consults: whether recents, menu, home and
 * back are forbidden, and which packages are retained apps. A lazily created singleton fetches the
 * policy managers, registers a broadcast receiver and loads all data in its constructor. A
 * policy-changed broadcast carries an id. onVivoPolicyChanged queries mVivoDpm for that id and
 * wraps the result in a Bundle. onVivoCustomPolicyChange passes it to
 * handleVivoCustomPolicyChange, which sets one flag and recomputes the combined recents flag.
 * Reads from mVivoDpm are skipped unless it exists and reports a custom type above zero.
 */
package com.vivo.recents.util;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.UserManager;

import com.vivo.recents.shared.model.Task;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.views.TaskView;
import com.vivo.vgc.VivoVgcFactory;
import com.vivo.vgc.dpm.VivoDevicePolicyManager;

import java.util.ArrayList;
import java.util.List;

public class CustomManager {
    public static final String TAG_QUICKSTEP_CUSTOM = "quickstep_custom";

    /**
     * onVivoCustomPolicyChange acts only on TYPE_ALL_POLICY and TYPE_VIVO_POLICY. Any other type,
     * TYPE_DEVICE_POLICY included, returns without changing state.
     */
    public static final int TYPE_ALL_POLICY = 0;//全部策略
    public static final int TYPE_VIVO_POLICY = 1;//VIVO自定义策略
    public static final int TYPE_DEVICE_POLICY = 2;//Android下发策略

    public static final String ACTION_VIVO_POLICY_MANAGER_STATE_CHANGED = "vivo.app.action.POLICY_MANAGER_STATE_CHANGED";
    public static final String ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED = "android.app.action.DEVICE_POLICY_MANAGER_STATE_CHANGED";
    public static final String KEY_VIVO_POLICY_RECENT = "recent";
    public static final String KEY_VIVO_POLICY_MENU = "menu";
    public static final String KEY_VIVO_POLICY_HOME = "home";
    public static final String KEY_VIVO_POLICY_BACK = "back";
    public static final int KEY_VIVO_POLICY_RECENT_OR_MENU = 1000;

    /**
     * A poId equal to this value makes onVivoPolicyChanged reload everything through initData
     * instead of reading a single policy.
     */
    public static final int VIVO_RESTRICTION_POLICY_PERIPHERAL_ALL = 0;

    public static final String KEY_POID = "poid";

    public static final String KEY_POLICY = "policy";
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands another
     * thread a reference to a partly constructed object.
     */
    private static volatile CustomManager sInstance;
    private static final Object sLock = new Object();

    /**
     * Both actions are registered, but only the custom policy action leads to a state change. The
     * other action only produces the log line.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onReceive, action = " + action);
            if (ACTION_VIVO_POLICY_MANAGER_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to 0, which matches
                // VIVO_RESTRICTION_POLICY_PERIPHERAL_ALL and so triggers a full reload.
                int poId = intent.getIntExtra("poId" , 0);
                onVivoPolicyChanged(poId);
            }
        }
    };

    private Context mContext;

    private VivoDevicePolicyManager mVivoDpm;
    private DevicePolicyManager mDpm;

    /**
     * getPersistApps replaces this list with whatever mVivoDpm returns, so it can become null;
     * every reader checks for that.
     */
    private List<String> mPersistAppsList = new ArrayList<>();

    /**
     * This is derived as mRecentForbid || mMenuForbid and is only refreshed by
     * updateRecentForbidState.
     */
    private boolean mRecentForbidForCustom = false;
    private boolean mRecentForbid = false;
    private boolean mMenuForbid = false;
    private boolean mHomeForbid = false;
    private boolean mBackForbid = false;
    private UserManager mUserManager;

    /**
     * 是否为保留应用
     */
    public boolean isPersistApps(Task task) {
        String thisPackageName = "";
        if (task != null) {
            thisPackageName = task.key.getPackageName();
        }

        if (mPersistAppsList == null) {
            return false;
        }
        return mPersistAppsList.contains(thisPackageName);
    }

    public boolean isPersistApps(TaskView taskView) {
        String thisPackageName = "";
        // taskView itself must not be null; only a null task is tolerated.
        Task task = taskView.getTask();
        if (task != null) {
            thisPackageName = task.key.getPackageName();
        }

        if (mPersistAppsList == null) {
            return false;
        }
        return mPersistAppsList.contains(thisPackageName);
    }

    public boolean isPersistApps(String packageName) {
        if (mPersistAppsList == null) {
            return false;
        }
        return mPersistAppsList.contains(packageName);
    }

    /**
     * initVgc must run before init, because init calls initData, which reads mVivoDpm.
     */
    private CustomManager(Context context) {
        mContext = context;
        initVgc();
        init();
    }

    /**
     * 获取单例对象
     */
    public static CustomManager getInstance(Context context) {
        // The first caller's context is kept for the singleton's lifetime; later calls ignore
        // their argument.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new CustomManager(context);
                }
            }
        }
        return sInstance;
    }

    private void getPersistApps() {
        if (mVivoDpm == null) {
            return;
        }
        if (!isCustomVersion()) {
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "getPersistApps, not custom version, return.");
            return;
        }

        if (mPersistAppsList == null) {
            mPersistAppsList = new ArrayList<>();
        }
        // The list is cleared and then replaced by the manager's returned list for id 1503 and the
        // current user.
        mPersistAppsList.clear();
        // 1503: 保留应用列表
        mPersistAppsList = mVivoDpm.getRestrictionInfoList(null,
                1503,
                ActivityManagerWrapper.getInstance().getCurrentUserId());

        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "getPersistApps, mPersistAppsList = " + mPersistAppsList);
    }

    /**
     * Only a policy value of 1 marks the action as forbidden; any other value clears it. For
     * example, poId 303 with policy 1 sets mMenuForbid, which makes mRecentForbidForCustom true.
     * An unmatched poId changes no flag but still recomputes the combined state.
     */
    private void handleVivoCustomPolicyChange(int poId, int policy) {
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "handleVivoCustomPolicyChange, poid = " + poId + " policy = " + policy);

        // 304: recent, 303: menu, 301: home, 302: back
        if (poId == 304) {
            mRecentForbid = policy == 1;
        } else if (poId == 303) {
            mMenuForbid = policy == 1;
        } else if (poId == 301) {
            mHomeForbid = policy == 1;
        } else if (poId == 302) {
            mBackForbid = policy == 1;
        }

        updateRecentForbidState();
    }

    private void init() {
        mUserManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);

        registerReceiver();
        initData();
    }

    private void initVgc() {
        mVivoDpm = VivoVgcFactory.getDevicePolicyManager();
        mDpm = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * For TYPE_ALL_POLICY, recent, menu and back are applied directly, and home goes through the
     * shared call at the end. Keys missing from the bundle read as 0, which means not forbidden.
     */
    private void onVivoCustomPolicyChange(int type, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoCustomPolicyChange, type = " + type);
        int poid = 0;
        int policy = 0;
        if (type == TYPE_VIVO_POLICY) {
            poid = bundle.getInt(KEY_POID);
            policy = bundle.getInt(KEY_POLICY);

            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoCustomPolicyChange, poid = " + poid + " policy = " + policy);
        } else if (type == TYPE_ALL_POLICY) {
            int recent = bundle.getInt(KEY_VIVO_POLICY_RECENT);
            int menu = bundle.getInt(KEY_VIVO_POLICY_MENU);
            int back = bundle.getInt(KEY_VIVO_POLICY_BACK);
            int home = bundle.getInt(KEY_VIVO_POLICY_HOME);

            handleVivoCustomPolicyChange(304, recent);
            handleVivoCustomPolicyChange(303, menu);
            handleVivoCustomPolicyChange(302, back);

            poid = 301;
            policy = home;
        } else {
            return;
        }
        handleVivoCustomPolicyChange(poid, policy);
    }

    /**
     * For ids 1503 and 0, policy stays 0, and the bundle still reaches
     * handleVivoCustomPolicyChange, where those ids match no branch. So getPersistApps or initData
     * does the real work there.
     */
    private void onVivoPolicyChanged(int poId) {
        if (mVivoDpm == null) {
            return;
        }
        if (!isCustomVersion()) {
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoPolicyChanged, not custom version, return.");
            return;
        }
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "onVivoPolicyChanged, poId = " + poId);

        int policy = 0;

        switch (poId) {
            case 304:
                policy = mVivoDpm.getRestrictionPolicy(null,
                        304,
                        ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 303:
                policy = mVivoDpm.getRestrictionPolicy(null,
                        303,
                        ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 302:
                policy = mVivoDpm.getRestrictionPolicy(null,
                        302,
                        ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 301:
                policy = mVivoDpm.getRestrictionPolicy(null,
                        301,
                        ActivityManagerWrapper.getInstance().getCurrentUserId());
                break;
            case 1503:
                getPersistApps();
                break;
            case VIVO_RESTRICTION_POLICY_PERIPHERAL_ALL:
                initData();
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POID, poId);
        bundle.putInt(KEY_POLICY, policy);
        onVivoCustomPolicyChange(TYPE_VIVO_POLICY, bundle);
    }

    private void updateAllVivoPolicy() {
        if (mVivoDpm == null) {
            return;
        }
        if (!isCustomVersion()) {
            LogUtils.i(TAG_QUICKSTEP_CUSTOM, "updateAllVivoPolicy, not custom version, return.");
            return;
        }
        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "updateAllVivoPolicy");

        // All four policies are read for the current user and applied together through
        // TYPE_ALL_POLICY.
        int recent = mVivoDpm.getRestrictionPolicy(null,
                304,
                ActivityManagerWrapper.getInstance().getCurrentUserId());
        int menu = mVivoDpm.getRestrictionPolicy(null,
                303,
                ActivityManagerWrapper.getInstance().getCurrentUserId());
        int back = mVivoDpm.getRestrictionPolicy(null,
                302,
                ActivityManagerWrapper.getInstance().getCurrentUserId());
        int home = mVivoDpm.getRestrictionPolicy(null,
                301,
                ActivityManagerWrapper.getInstance().getCurrentUserId());

        LogUtils.i(TAG_QUICKSTEP_CUSTOM, "updateAllVivoPolicy, recent = " + recent + " menu = " + menu
                + " back = " + back + " home = " + home);

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VIVO_POLICY_RECENT, recent);
        bundle.putInt(KEY_VIVO_POLICY_MENU, menu);
        bundle.putInt(KEY_VIVO_POLICY_BACK, back);
        bundle.putInt(KEY_VIVO_POLICY_HOME, home);

        onVivoCustomPolicyChange(TYPE_ALL_POLICY, bundle);
    }

    private void updateRecentForbidState() {
        mRecentForbidForCustom = mRecentForbid || mMenuForbid;
    }

    /**
     * An exception from unregistering, such as when the receiver is not registered, is swallowed.
     */
    public void destroy() {
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    public void initData() {
        getPersistApps();
        updateAllVivoPolicy();
    }

    public boolean isBackForbid() {
        return mBackForbid;
    }

    /**
     * mVivoDpm being set is not enough on its own; its custom type must also be greater than 0.
     */
    public boolean isCustomVersion() {
        if (mVivoDpm == null) {
            return false;
        }
        return mVivoDpm.getCustomType() > 0;
    }

    public boolean isHomeForbid() {
        return mHomeForbid;
    }

    public boolean isRecentForbidForCustom() {
        return mRecentForbidForCustom;
    }

    /**
     * mVivoDpm is null only when the factory returned null at setup, so this repeats the whole
     * setup just in that case.
     */
    public void reInitIfNeeded() {
        if (mVivoDpm == null) {
            initVgc();
            init();
            initData();
        }
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_VIVO_POLICY_MANAGER_STATE_CHANGED);
        intentFilter.addAction(ACTION_DEVICE_POLICY_MANAGER_STATE_CHANGED);
        // RECEIVER_EXPORTED lets broadcasts sent from other processes reach this receiver.
        mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }
}
