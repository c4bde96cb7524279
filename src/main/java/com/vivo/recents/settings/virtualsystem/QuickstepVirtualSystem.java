/*
 * Sorts recent tasks into a "virtual system" group and a normal group, and controls how the
 * virtual system's launcher task is opened from recents. A virtual task is one that runs as the
 * XSpace user, or whose package is in one of two hidden-package lists. One list is for user 999
 * and one is for every other user. The lists are loaded in the background and kept current from
 * package broadcasts. A hide flag, a verification check and a blurred wallpaper come from calls to
 * the com.vivo.xspace.dataprovider content provider. A launch goes needStartVirtualSystem, which
 * records a pending task id and opens the verify page, then startVirtualInRecentsView, which
 * launches that id and arms a one-shot flag so the next needStartVirtualSystem call passes
 * through.
 */
package com.vivo.recents.settings.virtualsystem;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;

import com.vivo.recents.AllActivityManger;
import com.vivo.recents.OverviewComponentObserver;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.settings.XSpaceSPUtils;
import com.vivo.recents.settings.utils.BlurManager;
import com.vivo.recents.shared.LauncherAnimationRunner;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.system.RemoteAnimationRunnerCompat;
import com.vivo.recents.shared.system.RemoteAnimationTargetCompat;
import com.vivo.recents.system.SystemServiceUtil;
import com.vivo.recents.util.BitmapUtils;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.UiThreadHelper;
import com.vivo.recents.util.VersionUtils;
import com.vivo.recents.util.VivoUpdateMonitor;
import com.vivo.recents.util.gesture.ServiceHolder;
import com.vivo.recents.util.reflection.ContextReflection;
import com.vivo.recents.util.reflection.UserHandlerReflection;
import com.vivo.recents.views.RecentsView;
import com.vivo.recents.views.VirtualRecentsView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The class is its own receiver for package broadcasts of the current user, and the same events
 * for user 999 go through mCloneBroadcastReceiver.
 */
public class QuickstepVirtualSystem extends BroadcastReceiver implements VirtualSystem {
    private static final int ARG_ALL = 1;
    /**
     * Request code for the verify page that enterVirtualVerify starts from the launcher activity.
     */
    public static final int RECENTS_START_VIRTUAL_CODE = 888;
    private static final int STARTING_VHIDDEN_PACKAGES = 4;
    private static final int STARTING_VHIDDEN_PACKAGES_BY_DOUBLEAPP = 8;
    private static final String TAG = "VirtualSystemHelper";
    private static final int VHIDDEN_PACKAGES = 2;
    /**
     * Home activity class name that marks the virtual launcher; isVirtualSystem compares against
     * the same literal.
     */
    public static final String VIRTUAL_CLASSNAME = "com.vivo.privacylauncher.VirtualSystemLauncher";
    /**
     * Volatile so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile QuickstepVirtualSystem sInstance;
    private static final Object sLock = new Object();
    private boolean mAnimateOpen;
    private VirtualSystem.AppLaunchCallback mAnimationCallback;
    private LauncherAnimationRunner mAnimationRunner;
    private Bitmap mBlurView;
    private Context mContext;
    private boolean mFromLauncher;
    private LauncherAnimationRunner.RemoteAnimationFactory mRemoteAnimationFactory;
    private int mXSpaceUserId;
    private XSpaceContentObserver mXSpaceContentObserver;
    private XSpaceHideContentObserver mXSpaceHideContentObserver;
    /**
     * Volatile because updateVirtualList swaps in whole new lists from a background thread. The
     * synchronized wrapper guards the single contains, add and remove calls made by the receivers.
     */
    private volatile List<String> mVirtualNormalAppList = Collections.synchronizedList(new ArrayList<>());
    private volatile List<String> mVirtualCloneAppList = Collections.synchronizedList(new ArrayList<>());
    /**
     * -999 is the sentinel for "no task waiting for verification".
     */
    private int mVirtualTaskId = -999;
    /**
     * Set by startVirtualInRecentsView just before it launches the verified task, and cleared by
     * the next needStartVirtualSystem call.
     */
    private boolean mNeedVerifyVirtual = false;
    /**
     * Written on the background executor and read from other threads, hence volatile.
     */
    private volatile boolean mVirtualNeedHide;
    private boolean mIsRegisterContentObservers = false;
    /**
     * Registered for user 999 only, so its events update mVirtualCloneAppList.
     */
    private final BroadcastReceiver mCloneBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            QuickstepVirtualSystem.this.receiveVirtualPackage(intent, true);
        }
    };

    public interface AppLaunchCallback {
        void onAppLaunch(RemoteAnimationTargetCompat[] appCompats, RemoteAnimationTargetCompat[] wallpaper, LauncherAnimationRunner.AnimationResult animationResult);
    }

    public class XSpaceHideContentObserver extends ContentObserver {
        public XSpaceHideContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean z) {
            super.onChange(z);
            // Re-queries the provider on a background thread and stores the new hide flag.
            QuickstepVirtualSystem.this.getVirtualNeedHideFromXSpace();
        }
    }

    public class XSpaceContentObserver extends ContentObserver {
        public XSpaceContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean z) {
            super.onChange(z);
            // Each wallpaper change in the provider rebuilds the cached blurred bitmap.
            QuickstepVirtualSystem.this.getWallpaperBlurBitmap();
        }
    }

    @Override
    public boolean isVirtualSystem() {
        // Checks whether the current home intent resolves to the virtual launcher class.
        return isVirtualSystem(OverviewComponentObserver.get(mContext).getHomeIntentClassName());
    }

    @Override
    public boolean isVirtualSystem(String className) {
        return "com.vivo.privacylauncher.VirtualSystemLauncher".equals(className);
    }

    public QuickstepVirtualSystem(Context context) {
        // The application context is kept because the instance lives as a process-wide singleton;
        // the given context is the fallback when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Receivers and observers are registered before the lists load, so package events can
        // arrive while updateVirtualList runs.
        registerBroadcastReceiver();
        initData();
        mXSpaceUserId = getXSpaceUserId();
    }

    private boolean enterVirtualVerify() {
        // startActivityForResult needs a live launcher activity, and without one verification
        // cannot start, so the caller resets the pending task id.
        if (AllActivityManger.getInstance().getLauncherActivity() == null) {
            return false;
        }
        try {
            Intent xSpacePageIntent = new Intent();
            xSpacePageIntent.setAction("com.vivo.xspace.action.VERIFY_PAGE");
            xSpacePageIntent.setPackage("com.vivo.xspace");
            // Extras read by the verify page: the source tag, no custom blur, and a launch-verify
            // request.
            xSpacePageIntent.putExtra("from_source", "9");
            xSpacePageIntent.putExtra("privacy_verify_customize_need_blur", false);
            xSpacePageIntent.putExtra("launch_verify", true);
            AllActivityManger.getInstance().getLauncherActivity().startActivityForResult(xSpacePageIntent, RECENTS_START_VIRTUAL_CODE);
        } catch (Exception e) {
            LogUtils.d(TAG,"enterVirtualVerify,Exception:" + e.toString());
            return false;
        }
        LogUtils.d(TAG, "enterVirtualVerify success");
        return true;
    }

    public static QuickstepVirtualSystem getInstance(Context context) {
        // Double-checked locking: only the first caller that finds sInstance null under sLock
        // builds the instance.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new QuickstepVirtualSystem(context);
                }
            }
        }
        return sInstance;
    }

    private void getVirtualNeedHideFromXSpace() {
        String key = "xspace_need_hide_entrance_for_recent_task";
        String method = "method_xspace_need_hide_xspace_entrance";
        String uriStr = "content://com.vivo.xspace.dataprovider";
        // The provider call runs off the calling thread and may complete after mVirtualNeedHide is
        // first read.
        UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> {
            try {
                Bundle bundle = mContext.getContentResolver().call(Uri.parse(uriStr), method, null, null);
                // A null bundle leaves both the field and the stored state as they were. A
                // non-null one also persists the flag, so the next start can skip this call.
                if (bundle != null) {
                    mVirtualNeedHide = bundle.getBoolean(key, false);
                    XSpaceSPUtils.setXspaceHiddenTaskState(mVirtualNeedHide);
                }
                LogUtils.d(TAG, "initVirtualNeedHide:" + mVirtualNeedHide);
            } catch (Exception e) {
                LogUtils.e(TAG, "initVirtualNeedHide error:" + e);
            }
        });
    }

    private int getXSpaceUserId() {
        // Stays -1 if the field is missing, is null, or reflection throws.
        int xSpaceUserId = -1;
        try {
            // Static hidden field on UserHandle, read with a null receiver.
            Field field = UserHandle.class.getDeclaredField("XSPACE_USER_ID");
            field.setAccessible(true);
            Object obj = field.get(null);
            if (obj != null) {
                xSpaceUserId = ((Integer) obj).intValue();
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getXSpaceUserId,e=" + e);
        }
        LogUtils.d(TAG, "getXSpaceUserId() called,xSpaceUserId=" + xSpaceUserId);
        return xSpaceUserId;
    }

    private void initData() {
        updateVirtualList();
        initVirtualNeedHide();
    }

    private void initVirtualNeedHide() {
        // The provider is queried only until a stored state exists; after that the stored value is
        // used directly.
        if (!XSpaceSPUtils.getXspaceHiddenTaskStateHasInited()) {
            getVirtualNeedHideFromXSpace();
        } else {
            mVirtualNeedHide = XSpaceSPUtils.getXspaceHiddenTaskState();
        }
    }

    /**
     * The checks run in order. First, the task's user, or any pair member's user, equals
     * mXSpaceUserId. Then packages are matched against the clone list for user 999 and against the
     * normal list for other users. For a pair task only the members' packages are checked.
     * Example: a pair task of user 0 whose members are packages a and b, with b in
     * mVirtualNormalAppList, returns true.
     */
    private boolean isVirtualTask(Task task) {
        if (task.key.userId == mXSpaceUserId) {
            return true;
        }
        if (TaskUtils.isPairTask(task)) {
            for (Task pair : task.key.pairTasks) {
                if (pair.key.userId == mXSpaceUserId) {
                    return true;
                }
            }
        }
        if (task.key.userId == 999) {
            if (TaskUtils.isPairTask(task)) {
                Iterator<Task> iterator = task.key.pairTasks.iterator();
                while (iterator.hasNext()) {
                    if (mVirtualCloneAppList.contains(iterator.next().key.getPackageName())) {
                        return true;
                    }
                }
            } else if (mVirtualCloneAppList.contains(task.key.getPackageName())) {
                return true;
            }
        } else if (TaskUtils.isPairTask(task)) {
            Iterator<Task> iterator2 = task.key.pairTasks.iterator();
            while (iterator2.hasNext()) {
                if (mVirtualNormalAppList.contains(iterator2.next().key.getPackageName())) {
                    return true;
                }
            }
        } else if (mVirtualNormalAppList.contains(task.key.getPackageName())) {
            return true;
        }
        return false;
    }

    private List<ApplicationInfo> loadCloneApps() {
        // Starts empty so that a reflection failure returns an empty list rather than null.
        List<ApplicationInfo> hiddenApplications = new ArrayList();
        PackageManager packageManager = SystemServiceUtil.getPackageManager();
        try {
            packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", Integer.TYPE).setAccessible(true);
            // Invokes the two-argument form with 14 and the clone user id taken from the plugin
            // context.
            hiddenApplications = (List) packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", Integer.TYPE, Integer.TYPE).invoke(packageManager,
                    Integer.valueOf(14), Integer.valueOf(UserHandlerReflection.getCloneAppUserId(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext())));
        } catch (Exception e) {
            LogUtils.d(TAG,"loadHideApps exception:" + e);
        }
        return hiddenApplications;
    }

    private List<ApplicationInfo> loadNormalApps() {
        List<ApplicationInfo> hiddenApplications = new ArrayList();
        PackageManager packageManager = SystemServiceUtil.getPackageManager();
        try {
            Method declaredMethod = packageManager.getClass().getDeclaredMethod("getAllHiddenApplications", Integer.TYPE);
            declaredMethod.setAccessible(true);
            // Same hidden PackageManager method, one-argument form, called with 14.
            hiddenApplications = (List) declaredMethod.invoke(packageManager, Integer.valueOf(14));
        } catch (Exception e) {
            LogUtils.d(TAG, "loadNormalApps exception:" + e);
        }
        return hiddenApplications;
    }

    /**
     * Any exception or null bundle gives false, so verification is skipped when the provider
     * cannot be reached.
     */
    private static boolean needVirtualVerify(Context context) {
        String uriStr = "content://com.vivo.xspace.dataprovider";
        String method = "method_xspace_check_need_verify_for_recent_card";
        String key = "need_verify_for_recent_card";
        boolean z = false;
        try {
            Bundle call = context.getContentResolver().call(Uri.parse(uriStr),
                    method, null, null);
            if (call != null) {
                z = call.getBoolean(key, false);
            }
        } catch (Exception e) {
        }
        return z;
    }

    /**
     * isClone picks the list to change: the clone list for user 999 events, the normal list
     * otherwise.
     */
    private void receiveVirtualPackage(Intent intent, boolean isClone) {
        String action = intent.getAction();
        LogUtils.i(TAG, "receiveVirtualPackage >>> action = " + action);
        Uri data;
        String packageName;
        String vHidden;
        switch (action) {
            case "android.intent.action.PACKAGE_REMOVED":
                data = intent.getData();
                if (data != null) {
                    packageName = data.getSchemeSpecificPart();
                    // An update sends a removal with EXTRA_REPLACING, which is ignored so the list
                    // is unchanged across the update.
                    if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        LogUtils.d(TAG,   "update-----packageName:" + packageName);
                        return;
                    }
                    // The extra defaults to true, so a removal without it counts as a full
                    // uninstall and takes the package out of the list.
                    if (intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, true)) {
                        if (packageName != null) {
                            LogUtils.d(TAG,  "uninstall-----VirtualPackage-----packageName:" + packageName);
                            (isClone ? mVirtualCloneAppList : mVirtualNormalAppList).remove(packageName);
                            return;
                        }
                        return;
                    }
                    // A removal that keeps the package's data, and is not a replace, adds the
                    // package once, because contains prevents duplicates.
                    LogUtils.d(TAG,  "addVirtualPackage-----packageName:" + packageName);
                    List<String> packageList;
                    if (isClone) {
                        packageList = mVirtualCloneAppList;
                    } else {
                        packageList = mVirtualNormalAppList;
                    }
                    if (packageList.contains(packageName)) {
                        return;
                    }
                    packageList.add(packageName);
                    return;
                }
                return;
            case "android.intent.action.PACKAGE_ADDED":
                data = intent.getData();
                if (data != null) {
                    // An added package leaves the list only when the "vhAction" extra is the
                    // string "true"; other additions do nothing.
                    vHidden = intent.getStringExtra("vhAction");
                    if (vHidden != null && vHidden.equals("true")) {
                        packageName = data.getSchemeSpecificPart();
                        LogUtils.d(TAG, "removeVirtualPackage-----packageName:" + packageName);
                        if (packageName != null) {
                            (isClone ? mVirtualCloneAppList : mVirtualNormalAppList).remove(packageName);
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        intentFilter.addDataScheme("package");
        // The high priority applies to ordered package broadcasts reaching this receiver.
        intentFilter.setPriority(1000);
        mContext.registerReceiver(this, intentFilter, Context.RECEIVER_EXPORTED);
        // Same filter registered for user 999 through reflection, routed to
        // mCloneBroadcastReceiver.
        ContextReflection.registerReceiverAsUser(mContext, mCloneBroadcastReceiver, UserHandlerReflection.of(999), intentFilter, null, null, Context.RECEIVER_EXPORTED);
        try {
            // The hide-flag observer is registered once for the singleton's lifetime. It runs on
            // the main looper and watches descendant URIs too.
            Uri parse = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_need_hide_xspace_entrance");
            mXSpaceHideContentObserver = new XSpaceHideContentObserver(new Handler(Looper.getMainLooper()));
            mContext.getContentResolver().registerContentObserver(parse, true, mXSpaceHideContentObserver);
        } catch (Exception e) {
            LogUtils.e(TAG, "registerVirtualNeedHide error:" + e);
        }
    }

    private void registerContentObservers() {
        Uri parse = Uri.parse("content://com.vivo.xspace.dataprovider/key_xspace_change_wallpaper");
        // The wallpaper observer runs on the background handler and is registered only while the
        // virtual launcher is home (see onDefaultHomeChanged).
        mXSpaceContentObserver = new XSpaceContentObserver(UiThreadHelper.BACKGROUND_EXECUTOR.getHandler());
        mContext.getContentResolver().registerContentObserver(parse, true, mXSpaceContentObserver);
    }

    private void unRegisterContentObservers() {
        try {
            mContext.getContentResolver().unregisterContentObserver(mXSpaceContentObserver);
        } catch (Exception e) {
            LogUtils.i(TAG, "unregisterReceiver occurs an internal error.");
        }
    }

    private void updateVirtualList() {
        // On a pad the lists are never loaded and stay as they were built.
        if (!VersionUtils.isPad()) {
            UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> {
                // Fresh lists are filled and assigned only at the end, so readers see either the
                // old list or the complete new one. contains drops duplicate package names.
                List<String> normalAppList = new ArrayList<>();
                List<String> cloneAppList = new ArrayList<>();
                List loadNormalApps = loadNormalApps();
                List loadCloneApps = loadCloneApps();
                Iterator iterator = loadNormalApps.iterator();
                String obj;
                while (iterator.hasNext()) {
                    obj = ((ApplicationInfo) iterator.next()).packageName;
                    if (!normalAppList.contains(obj)) {
                        normalAppList.add(obj);
                    }
                }
                iterator = loadCloneApps.iterator();
                while (iterator.hasNext()) {
                    obj = ((ApplicationInfo) iterator.next()).packageName;
                    if (!cloneAppList.contains(obj)) {
                        cloneAppList.add(obj);
                    }
                }
                mVirtualNormalAppList = Collections.synchronizedList(normalAppList);
                mVirtualCloneAppList = Collections.synchronizedList(cloneAppList);
            });
        }
    }

    public VirtualSystem.AppLaunchCallback getAnimationCallback() {
        return mAnimationCallback;
    }

    @Override
    public Bitmap getBlur() {
        return mBlurView;
    }

    @Override
    public RemoteAnimationRunnerCompat getRemoteRunner() {
        if (mAnimationRunner == null) {
            // The factory is built once. Later calls only set it on the runner again.
            mRemoteAnimationFactory = (transit, apps, wallpapers, nonApps, result) -> {
                LogUtils.d(TAG, "onRemoteAnimStarted!!");
                if (mAnimationCallback != null) {
                    mAnimationCallback.onAppLaunch(apps, wallpapers, result);
                    // Cleared after use, so a callback serves one launch. An animation with no
                    // callback set just finishes its result.
                    mAnimationCallback = null;
                } else if (result != null) {
                    result.finish();
                }
            };
            mAnimationRunner = new LauncherAnimationRunner(new Handler(Looper.getMainLooper()), mRemoteAnimationFactory, false);
        } else {
            mAnimationRunner.setFactory(mRemoteAnimationFactory);
        }
        return mAnimationRunner;
    }

    public boolean getVirtualNeedHide() {
        return mVirtualNeedHide;
    }

    public void getWallpaperBlurBitmap() {
        UiThreadHelper.BACKGROUND_EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                Bundle call = mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_change_wallpaper", null, null);
                // The "wallpaper" key is used in the foldable open state and "wallpaper_fold"
                // otherwise, falling back to "wallpaper" when the fold entry is absent. A null
                // bundle throws and is caught, leaving the bitmap null.
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) call.getParcelable(FoldedStateMonitor.getInstance(mContext).isFoldableOpenState() ? "wallpaper" : "wallpaper_fold");
                if (parcelFileDescriptor == null) {
                    parcelFileDescriptor = (ParcelFileDescriptor) call.getParcelable("wallpaper");
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try (FileInputStream fileInputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor)) {
                    // The descriptor's stream is copied in 1024-byte chunks until read returns -1.
                    // The stream closes at the end of the try block.
                    byte[] bArr = new byte[1024];
                    while (true) {
                        int read = fileInputStream.read(bArr);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(bArr, 0, read);
                    }
                }
                byteArrayOutputStream.close();
                byte[] toByteArray = byteArrayOutputStream.toByteArray();
                // Empty data leaves the bitmap null. Otherwise the decoded source is recycled once
                // doBlur has produced its result.
                if (toByteArray.length != 0) {
                    Bitmap decodeByteArray = BitmapUtils.decodeByteArray(toByteArray, 0, toByteArray.length, "VSWallpaperBlur");
                    bitmap = BlurManager.getInstance(mContext).doBlur(decodeByteArray, 0.25f, 18);
                    decodeByteArray.recycle();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "getWallpaperBlurBitmap exception e : " + e);
            }
            // Assigned even on failure, so a failed fetch clears the previous blur instead of
            // keeping a stale one.
            mBlurView = bitmap;
        });
    }

    @Override
    public boolean isPkgInVirtualMode(String packageName, int userId) {
        // When XSpace is disabled, nothing counts as virtual.
        if (!VivoUpdateMonitor.getInstance(mContext).isXSpaceEnable()) {
            return false;
        }
        if (userId == mXSpaceUserId) {
            return true;
        }
        // The same user split as isVirtualTask, for one package: user 999 uses the clone list and
        // every other user the normal list.
        return (userId == 999 ? mVirtualCloneAppList : mVirtualNormalAppList).contains(packageName);
    }

    @Override
    public boolean isVirtualNotInLauncher(Task.TaskKey taskKey) {
        // Only the virtual launcher's own task can be hidden.
        if (taskKey == null || taskKey.getComponent() == null || !isVirtualSystem(taskKey.getComponent().getClassName())) {
            return false;
        }
        if (getVirtualNeedHide()) {
            LogUtils.d(TAG, "virtual system need hide");
            return true;
        }
        // Also hidden when the home and overview components differ.
        return !OverviewComponentObserver.get(mContext).isHomeAndOverviewSame();
    }

    @Override
    public boolean needStartVirtualSystem(boolean animateOpen, Task.TaskKey taskKey) {
        mAnimateOpen = animateOpen;
        if (mNeedVerifyVirtual) {
            mNeedVerifyVirtual = false;
            mVirtualTaskId = -999;
            return false;
        } else if (taskKey == null || taskKey.getComponent() == null) {
            mVirtualTaskId = -999;
            return false;
        } else if (!isVirtualSystem(taskKey.getComponent().getClassName())) {
            mVirtualTaskId = -999;
            return false;
        } else if (!needVirtualVerify(mContext)) {
            mVirtualTaskId = -999;
            return false;
        } else {
            LogUtils.d(TAG, "needStartVerifyVirtualSystem,taskId:" + taskKey.id);
            boolean enterVirtualVerify = enterVirtualVerify();
            if (enterVirtualVerify) {
                mVirtualTaskId = taskKey.id;
                return enterVirtualVerify;
            }
            mVirtualTaskId = -999;
            return enterVirtualVerify;
        }
    }

    @Override
    public void onDefaultHomeChanged(ComponentName componentName) {
        // The wallpaper observer is registered and the blur fetched once when home switches to the
        // virtual launcher. When home switches away, the observer is removed and the cached blur
        // dropped.
        if (isVirtualSystem(componentName.getClassName())) {
            if (!mIsRegisterContentObservers) {
                mIsRegisterContentObservers = true;
                try {
                    // A registration failure is only logged. The flag stays set, so no retry
                    // happens until home changes away and back.
                    registerContentObservers();
                } catch (Exception e) {
                    LogUtils.i(TAG, "Initialization occurs an internal error.");
                }
                getWallpaperBlurBitmap();
            } else {
                return;
            }
        } else if (mIsRegisterContentObservers) {
            mIsRegisterContentObservers = false;
            mBlurView = null;
            unRegisterContentObservers();
        }
    }

    @Override
    public void onFoldStateChanged(int newState) {
        // The blur source key depends on the fold state, so a fold change refetches it while the
        // virtual launcher is home.
        if (isVirtualSystem()) {
            getWallpaperBlurBitmap();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        receiveVirtualPackage(intent, false);
    }

    @Override
    public boolean removeVirtualTask(Task.TaskKey taskKey) {
        // Only the virtual launcher task is handled here. Other tasks return false for the caller
        // to remove.
        if (taskKey == null || taskKey.getComponent() == null || !isVirtualSystem(taskKey.getComponent().getClassName())) {
            return false;
        }
        try {
            if (mContext.getContentResolver().call(Uri.parse("content://com.vivo.xspace.dataprovider"), "method_xspace_recent_card_delete", null, null) != null) {
                LogUtils.d(TAG, "removeVirtualTask Success");
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "removeVirtualTask Failed:" + e.toString());
        }
        // Returns true even when the provider call fails, because the task was recognised as the
        // virtual launcher's.
        return true;
    }

    @Override
    public void setAnimationCallback(VirtualSystem.AppLaunchCallback appLaunchCallback) {
        mAnimationCallback = appLaunchCallback;
    }

    @Override
    public ArrayList<Task> splitTaskWithNormal(ArrayList<Task> arrayList) {
        // Keeps the non-virtual tasks in their original order. splitTaskWithVirtual returns the
        // complementary set.
        ArrayList<Task> arrayList2 = new ArrayList<>();
        Iterator<Task> it = arrayList.iterator();
        while (it.hasNext()) {
            Task next = it.next();
            if (!isVirtualTask(next)) {
                arrayList2.add(next);
            }
        }
        return arrayList2;
    }

    @Override
    public ArrayList<Task> splitTaskWithVirtual(ArrayList<Task> arrayList) {
        ArrayList<Task> arrayList2 = new ArrayList<>();
        Iterator<Task> it = arrayList.iterator();
        while (it.hasNext()) {
            Task next = it.next();
            if (isVirtualTask(next)) {
                arrayList2.add(next);
            }
        }
        return arrayList2;
    }

    @Override
    public void startVirtualInRecentsView(boolean needStartVerify) {
        LogUtils.d(TAG, "startVirtualInRecentsView:" + needStartVerify);
        IOverviewInterface provideOverviewService = ServiceHolder.provideOverviewService();
        if (provideOverviewService != null) {
            // True means verification succeeded: the task stored by needStartVirtualSystem is
            // launched with the remembered animateOpen value.
            if (needStartVerify) {
                // No task is pending, for example when verification never started, so nothing is
                // launched and the flag stays unarmed.
                if (mVirtualTaskId == -999) {
                    LogUtils.e(TAG, "startVirtualInRecentsView: mVirtualTaskId is illegal");
                    return;
                }
                mNeedVerifyVirtual = true;
                provideOverviewService.launchTask(mVirtualTaskId, mAnimateOpen, false, null);
            } else if (!mAnimateOpen) {
                if (provideOverviewService instanceof RecentsView) {
                    ((RecentsView) provideOverviewService).startHome(true);
                } else if (provideOverviewService instanceof VirtualRecentsView) {
                    ((VirtualRecentsView) provideOverviewService).startHome(true);
                }
            }
        }
    }
}
