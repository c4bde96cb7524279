/*
 * Works out which activity acts as the overview screen and which is the current home.
 * updateOverviewTargets reads the default home and chooses between two intents. It picks a fixed
 * launcher intent when that launcher is default or no home resolves. It picks a fallback activity
 * intent when another home is default or fallback is forced. It reruns at construction, on
 * preferred-activity broadcasts, on package broadcasts for a foreign home, when one system UI flag
 * bit flips and when the force-fallback switch changes. One shared instance from get holds this
 * state, and the constructor records each known activity's declared config changes for
 * canHandleConfigChanges.
 */
package com.vivo.recents;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.SparseIntArray;

import com.vivo.recents.compat.PackageManagerWrapper;
import com.vivo.recents.settings.VirtualSystemHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.PackageManagerHelper;
import com.vivo.recents.util.gesture.ServiceHolder;

import java.util.ArrayList;
import java.util.Objects;

public final class OverviewComponentObserver {
    private static final String TAG = "OverviewComponentObserver";

    private static final String PRIVACY_LAUNCHER_INFO = "com.vivo.privacylauncher.VirtualSystemLauncher";

    /**
     * Any preferred-activity change may move the default home, so the targets are recomputed; the
     * constructor registers this receiver and this class never unregisters it.
     */
    private final BroadcastReceiver mUserPreferenceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOverviewTargets();
        }
    };
    /**
     * Registered only while a home from another package is in use, filtered to that package's add,
     * change and remove broadcasts, so updating or removing that home refreshes the targets.
     */
    private final BroadcastReceiver mOtherHomeAppUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateOverviewTargets();
        }
    };

    private static volatile OverviewComponentObserver sInstance;

    private final Context mContext;

    /**
     * Fixed launcher component; updateOverviewTargets compares it with the system default home to
     * set mIsDefaultHome.
     */
    private final Intent mMyHomeIntent;
    private final Intent mFallbackIntent;
    /**
     * A single object whose component updateOverviewTargets rewrites in place, so an intent
     * already returned by getHomeIntent reflects later updates.
     */
    private final Intent mCurrentHomeIntent;

    /**
     * Maps ComponentName.hashCode() to the activity's declared configChanges; filled only in the
     * constructor, with at most two entries.
     */
    private final SparseIntArray mConfigChangesMap = new SparseIntArray();

    private int mSystemUiStateFlags;

    private Intent mOverviewIntent;
    private boolean mIsDefaultHome;
    private boolean mIsHomeAndOverviewSame;
    private boolean mForceUseFallback;

    /**
     * Package the update receiver is filtered to, or null when none; compared on each update so a
     * change of foreign home swaps the filter.
     */
    private String mUpdateRegisteredPackage;
    private boolean mOtherHomeAppUpdateReceiverRegistered;
    private boolean mUserPreferenceChangeReceiverRegistered;

    private OverviewComponentObserver(Context context) {
        mContext = context;

        mCurrentHomeIntent = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mMyHomeIntent = new Intent(mCurrentHomeIntent)
            .setPackage(context.getPackageName());
        ComponentName component = new ComponentName("com.bbk.launcher2", "com.bbk.launcher2.Launcher");
        mMyHomeIntent.setComponent(component);
        // If the launcher does not resolve, nothing is stored, and canHandleConfigChanges then
        // reports false for it except for the combined orientation-and-size case.
        ResolveInfo info = context.getPackageManager().resolveActivity(mMyHomeIntent, 0);
        if(info != null && info.activityInfo != null){
            mConfigChangesMap.append(component.hashCode(), info.activityInfo.configChanges);
        }else{
            LogUtils.d(TAG, " info is null or activityInfo is null ");
        }

        mFallbackIntent = new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .setComponent(new ComponentName(context, RecentsActivityHelper.class))
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing fallback activity likewise leaves the map without its entry.
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(
                mFallbackIntent.getComponent(), 0 /* flags */);
            mConfigChangesMap.append(new ComponentName(context, RecentsActivityHelper.class).hashCode(),
                    activityInfo.configChanges);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (!mUserPreferenceChangeReceiverRegistered) {
            mContext.registerReceiver(mUserPreferenceChangeReceiver,
                    new IntentFilter(Intent.ACTION_PREFERRED_ACTIVITY_CHANGED), Context.RECEIVER_EXPORTED);
            mUserPreferenceChangeReceiverRegistered = true;
            LogUtils.d(TAG, "register receiver - ACTION_PREFERRED_ACTIVITY_CHANGED");
        }

        // Must run after both intents and the map are built, since it reads mMyHomeIntent and
        // mFallbackIntent.
        updateOverviewTargets();
    }

    /**
     * Example: with changes = CONFIG_ORIENTATION alone and a stored value of CONFIG_ORIENTATION |
     * CONFIG_SCREEN_SIZE, the first test fails, but stored & changes equals changes, so the result
     * is true. SparseIntArray.get returns 0 for a missing key, and that case yields false.
     */
    public boolean canHandleConfigChanges(ComponentName component, int configChanges) {
        // A combined orientation and screen size change is always handled
        final int orientationAndSize = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
        if ((configChanges & orientationAndSize) == orientationAndSize) {
            return true;
        }
        int supportedConfigChanges = mConfigChangesMap.get(component.hashCode());
        return supportedConfigChanges != 0 && (supportedConfigChanges & configChanges) == configChanges;
    }

    public Intent getHomeIntent() {
        return mCurrentHomeIntent;
    }

    public String getHomeIntentClassName() {
        return mCurrentHomeIntent == null ? null : (mCurrentHomeIntent.getComponent() == null ? null : mCurrentHomeIntent.getComponent().getClassName());
    }

    public Intent getOverviewIntent() {
        return mOverviewIntent;
    }

    /**
     * Returns the own launcher intent whenever it is default home, even if forced fallback has set
     * mOverviewIntent to the fallback; otherwise returns the current overview intent.
     */
    public Intent getOverviewIntentIgnoreSysUiState() {
        return mIsDefaultHome ? mMyHomeIntent : mOverviewIntent;
    }

    public boolean isDefaultHome() {
        return mIsDefaultHome;
    }

    public boolean isHomeAndOverviewSame() {
        return mIsHomeAndOverviewSame;
    }

    /**
     * True only when the current home component's class equals the fixed class name; logs on every
     * call.
     */
    public boolean isInPrivacyDesktopMode() {
        if (mCurrentHomeIntent == null || mCurrentHomeIntent.getComponent() == null) {
            return false;
        }
        LogUtils.i(TAG, "isInPrivacyDesktopMode,info = " + mCurrentHomeIntent.getComponent().getClassName());
        return PRIVACY_LAUNCHER_INFO.equals(mCurrentHomeIntent.getComponent().getClassName());
    }

    /**
     * Double-checked locking over the volatile field. The context is used only on the first call,
     * and later arguments are ignored. A null context is replaced by the plugin context in the
     * plugin process, or by the launcher application otherwise.
     */
    public static OverviewComponentObserver get(Context context) {
        if (sInstance == null) {
            synchronized (OverviewComponentObserver.class) {
                if (sInstance == null) {
                    if (context == null) {
                        if (RecentsApplication.isPluginProgress()) {
                            context = RecentsApplication.getRightContext();
                        } else {
                            context = LauncherCallbackWrapper.LAUNCHER_CALLBACK.getLauncherApplication();
                        }
                    }
                    sInstance = new OverviewComponentObserver(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Drops only the package-update receiver; the preference receiver stays registered.
     */
    public void onDestroy() {
        if (mUpdateRegisteredPackage != null) {
            if (mOtherHomeAppUpdateReceiverRegistered) {
                mContext.unregisterReceiver(mOtherHomeAppUpdateReceiver);
                mOtherHomeAppUpdateReceiverRegistered = false;
                LogUtils.d(TAG, "unregister receiver - otherHomeAppUpdateReceiver4");
            }
            mUpdateRegisteredPackage = null;
        }
    }

    /**
     * Stores every new value but recomputes only when bit 0x100 differs. For example, 0x000 to
     * 0x104 triggers a recompute, while 0x100 to 0x104 does not.
     */
    public void onSystemUiStateChanged(int sysuiStateFlags) {
        boolean overviewDisabledStateChanged =
                (mSystemUiStateFlags & 0x100) != (sysuiStateFlags & 0x100);
        mSystemUiStateFlags = sysuiStateFlags;
        if (overviewDisabledStateChanged) {
            updateOverviewTargets();
        }
    }

    /**
     * Recomputes only on an actual change, so repeated calls with the same value do nothing.
     */
    public void setForceUseFallback(boolean forceUseFallback) {
        if (mForceUseFallback != forceUseFallback) {
            mForceUseFallback = forceUseFallback;
            updateOverviewTargets();
        }
    }

    public void updateOverviewTargets() {
        // Uses the wrapper's default home and falls back to getHomeActivities when none is set;
        // the result may still be null.
        ComponentName defaultHome = PackageManagerWrapper.getInstance().getDefaultHomePackageName();
        if (defaultHome == null) {
            defaultHome = PackageManagerWrapper.getInstance().getHomeActivities(new ArrayList<>());
        }
        LogUtils.d(TAG, "updateOverviewTargets defaultHome:" + defaultHome);
        mIsDefaultHome = Objects.equals(mMyHomeIntent.getComponent(), defaultHome);
        // Another app is default home, or fallback is forced; defaultHome can be null here only in
        // the forced case.
        if ((defaultHome != null && !mIsDefaultHome) || mForceUseFallback) {
            ServiceHolder.setIsDefaultHome(false);
            mIsHomeAndOverviewSame = false;
            mOverviewIntent = mFallbackIntent;
            mCurrentHomeIntent.setComponent(defaultHome);
            // With no home package to watch, the update receiver is removed.
            if (defaultHome == null) {
                if (mUpdateRegisteredPackage != null && mOtherHomeAppUpdateReceiverRegistered) {
                    mContext.unregisterReceiver(mOtherHomeAppUpdateReceiver);
                    mOtherHomeAppUpdateReceiverRegistered = false;
                    LogUtils.d(TAG, "unregister receiver - otherHomeAppUpdateReceiver2");
                }
                mUpdateRegisteredPackage = null;
            } else if (!defaultHome.getPackageName().equals(mUpdateRegisteredPackage)) {
                if (mUpdateRegisteredPackage != null && mOtherHomeAppUpdateReceiverRegistered) {
                    mContext.unregisterReceiver(mOtherHomeAppUpdateReceiver);
                    mOtherHomeAppUpdateReceiverRegistered = false;
                    LogUtils.d(TAG, "unregister receiver - otherHomeAppUpdateReceiver3");
                }
                String packageName = defaultHome.getPackageName();
                mUpdateRegisteredPackage = packageName;
                if (!mOtherHomeAppUpdateReceiverRegistered) {
                    mContext.registerReceiver(mOtherHomeAppUpdateReceiver,
                            PackageManagerHelper.getPackageFilter(packageName, Intent.ACTION_PACKAGE_ADDED,
                                    Intent.ACTION_PACKAGE_CHANGED, Intent.ACTION_PACKAGE_REMOVED),
                            Context.RECEIVER_EXPORTED);
                    mOtherHomeAppUpdateReceiverRegistered = true;
                    LogUtils.d(TAG, "register receiver - otherHomeAppUpdateReceiver");
                }
            }
        } else {
            // Reached when the own launcher is default, or when no home resolves and fallback is
            // not forced; in the second case mIsDefaultHome stays false while home and overview
            // are still treated as the same.
            mIsHomeAndOverviewSame = true;
            mOverviewIntent = mMyHomeIntent;
            mCurrentHomeIntent.setComponent(mOverviewIntent.getComponent());
            if (mUpdateRegisteredPackage != null) {
                if (mOtherHomeAppUpdateReceiverRegistered) {
                    mContext.unregisterReceiver(mOtherHomeAppUpdateReceiver);
                    mOtherHomeAppUpdateReceiverRegistered = false;
                    LogUtils.d(TAG, "unregister receiver - otherHomeAppUpdateReceiver");
                }
                mUpdateRegisteredPackage = null;
            }
            ServiceHolder.setIsDefaultHome(true);
        }
        // Notified on every run, including with a null default home.
        VirtualSystemHelper.getInstance(mContext).onDefaultHomeChanged(defaultHome);
    }
}
