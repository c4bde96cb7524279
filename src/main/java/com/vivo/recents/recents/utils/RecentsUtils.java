/*
 * Static helpers for the Recents components, covering dp conversion, cancelling animators
 * silently, icon redraw, bitmap cropping and scaling, and package and metadata lookup. They also
 * handle the recents visibility property and service, layout direction, indexed list iteration,
 * resizing transform lists to a task count, and systrace sections. The methods hold no state. Only
 * a few call each other: isRtl uses getAppConfiguration, isPackageExist uses getPackageInfo, the
 * two-argument forAll delegates to the three-argument one, and cancelAnimationWithoutCallbacks
 * uses removeAnimationListenersRecursive.
 */
package com.vivo.recents.recents.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Trace;
import android.view.View;

import com.vivo.recents.RecentsApplication;
import com.vivo.recents.shared.gesture.IOverviewInterface;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.SystemProperties;
import com.vivo.recents.util.gesture.ServiceHolder;
import com.vivo.recents.util.reflection.IconRedrawReflection;
import com.vivo.recents.views.TaskViewTransform;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Various utilities shared amongst the Recents components.
 */
public class RecentsUtils {

    private static final String TAG = "Recents.RecentsUtils";

    private RecentsUtils() {}

    public static int dpToPx(Context context, float dip) {
        // The cast truncates toward zero; for example, 2.5 dp at density 1.5 gives 3.75, which
        // returns 3.
        return (int) (dip * context.getResources().getDisplayMetrics().density);
    }

    public static void cancelAnimationWithoutCallbacks(Animator animator) {
        // Listeners are removed before cancel so their cancel and end callbacks do not fire.
        // Animators that have not started are left untouched.
        if (animator != null && animator.isStarted()) {
            removeAnimationListenersRecursive(animator);
            animator.cancel();
        }
    }

    public static void removeAnimationListenersRecursive(Animator animator) {
        if (animator instanceof AnimatorSet) {
            // Recurses into nested sets so listeners are stripped at every depth, with children
            // cleared before the parent.
            ArrayList<Animator> animators = ((AnimatorSet) animator).getChildAnimations();
            for (int i = animators.size() - 1; i >= 0; i--) {
                removeAnimationListenersRecursive(animators.get(i));
            }
        }
        animator.removeAllListeners();
    }

    /**
     * 重新绘制icon图片
     */
    public static Bitmap createIconBitmap(
            Context pkgContext,
            Drawable drawable,
            String pkgName,
            String classCompoentName,
            boolean isPad,
            boolean isDoubleApps) {
        Bitmap icon;
        // The two redraw calls take the drawable in different argument positions.
        if (isDoubleApps) {
            icon = IconRedrawReflection.createDoubleAppBitmap(pkgContext, drawable, pkgName, classCompoentName, isPad);
        } else {
            icon = IconRedrawReflection.createIconBitmap(pkgContext, pkgName, classCompoentName, drawable, isPad);
        }
        return icon;
    }

    /**
     * 居中裁剪
     */
    public static Bitmap resizeBitmapByCenterCrop(Bitmap bitmap, int w, int h) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        // A zero-size source yields a blank ARGB_8888 bitmap at the target size instead of a crop.
        if (bw == 0 | bh == 0) return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        // Example: a 200x100 source with a 100x100 target gives 1 - 0.5 > 0, so dstW = 100*100/100
        // = 100, and the crop starts at x = 50 with full height.
        if ((h * 1.0f / w) - (bh * 1.0f / bw) > 0) {//图片更宽
            int dstW = w * bh / h;
            // Integer division can give 0 for tiny targets, such as w=1, bh=1, h=2. In that case
            // the full source width is used.
            if(dstW == 0) dstW = bw;
            return Bitmap.createBitmap(bitmap, (bw - dstW) / 2, 0, dstW, bh);
        } else {//view更高
            int dstH = h * bw / w;
            if(dstH == 0) dstH = bh;
            return Bitmap.createBitmap(bitmap, 0, (bh - dstH) / 2, bw, dstH);
        }

    }


    /**
     * The bounds are mw/volume by mh/volume. A bitmap already within both bounds is returned as
     * is; otherwise a new bitmap is scaled so one side matches its bound and the other is at least
     * its bound.
     */
    public static Bitmap scaleBitmapWithDest(Bitmap bitmap, int mw, int mh, float volume) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        if (bw <= mw / volume && bh <= mh / volume) {
            return bitmap;
        }

        // Example with 200x200 bounds and volume 1: an 800x400 source takes this branch and
        // becomes 400x200, while a 400x800 source takes the other branch and becomes 200x400.
        if ((mh * 1.0f / mw) - (bh * 1.0f / bw) > 0) {//图片更宽
            Bitmap b = Bitmap.createScaledBitmap(bitmap, (int)((mh / volume) / bh * bw), (int)(mh / volume), true);
            return b;
        } else {//view更大
            return Bitmap.createScaledBitmap(bitmap, (int)(mw / volume), (int)((mw / volume) / bw * bh), true);
        }
    }

    /**
     * Returns null when the package lookup fails or the package declares no meta-data.
     */
    public static Bundle getMetaData(Context context, String packageName) {
        ApplicationInfo appInfo = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogUtils.e(TAG, "get appInfo error" + e);
        }
        Bundle bundle = null;
        if(appInfo != null){
             bundle = appInfo.metaData;
        }
        return bundle;
    }

    /**
     * Returns -1 when the package is not found or has no meta-data bundle. A missing key in an
     * existing bundle yields Bundle.getInt's default of 0.
     */
    public static int getVersionByMetaData(Context context,String packageName,String metaDataKey){
        ApplicationInfo appInfo = null;
        PackageManager packageManager = context.getPackageManager();
        int version = -1;
        try{
            appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        }catch(Exception e){
            LogUtils.e(TAG,"get appInfo error"+e);
        }
        if (appInfo != null) {
            try{
                version = appInfo.metaData.getInt(metaDataKey);
            }catch (Exception e){
                LogUtils.e(TAG, "get meteData error, e = " + e);
            }
        }
        LogUtils.d(TAG,"meteData,"+metaDataKey+",version = "+version);
        return version;
    }

    public static int getNavBarSize(Context context) {
        int size = 0;
        // getIdentifier returns 0 when the resource is absent, so the size then stays 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            size = context.getResources().getDimensionPixelSize(resourceId);
        }
        return size;
    }

    public static boolean isRecentVisibleState() {
        // Reads a system property that defaults to false. updateRecentVisibleState writes it as
        // the string "true" or "false".
        return SystemProperties.getBoolean("sys.vivo.recent_visible",false);
    }

    public static void updateRecentVisibleState(boolean visible) {
        SystemProperties.set("sys.vivo.recent_visible", visible?"true":"false");
    }

    public static boolean isRecentsFullyVisible() {
        // Returns false when the overview service is unavailable.
        IOverviewInterface service = ServiceHolder.provideOverviewService();
        if (service == null) return false;
        return service.isFullyVisible();
    }

    /**
     * Returns false when getAppConfiguration finds no context.
     */
    public static boolean isRtl(Context context) {
        return getAppConfiguration(context) != null &&
                getAppConfiguration(context).getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Tries the caller's application context, then the application from RecentsApplication, then
     * its context. It returns null only when all three are null.
     */
    public static Configuration getAppConfiguration(Context context) {
        Context appContext;
        if (context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        } else if (RecentsApplication.getRightApplication() != null) {
            appContext = RecentsApplication.getRightApplication();
        } else if (RecentsApplication.getRightContext() != null) {
            appContext = RecentsApplication.getRightContext();
        } else {
            return null;
        }
        return appContext.getResources().getConfiguration();
    }

    /**
     * 判断包是否存在。
     */
    public static boolean isPackageExist(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            return packageInfo;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "check PackageInfo, error = " + packageName);
        }
        return null;
    }

    public static <T> void forAll(List<T> list, BiConsumer<Integer, T> consumer) {
        forAll(list, consumer, false);
    }

    /**
     * Passes each index with its element. For example, a reverse walk of three items visits 2, 1,
     * 0; an empty or null list calls nothing.
     */
    public static <T> void forAll(List<T> list, BiConsumer<Integer, T> consumer, boolean reverse) {
        if (list == null) return;
        for (int i = reverse ? list.size() - 1 : 0; i != (reverse ? -1 : list.size());
             i += (reverse ? -1 : 1)) {
            consumer.accept(i, list.get(i));
        }
    }

    /**
     * Existing transforms are kept in place. Example: with 5 transforms and 3 tasks, indices 3 and
     * 4 are cleared; with 2 transforms and 3 tasks, one new transform is appended.
     */
    public static void matchTaskListSize(List<Task> tasks, List<TaskViewTransform> dst) {
        int origSize = dst.size();
        int newSize = tasks.size();
        if (origSize < newSize) {
            for (int i = origSize; i < newSize; i++) {
                dst.add(new TaskViewTransform());
            }
        } else if (origSize > newSize) {
            dst.subList(newSize, origSize).clear();
        }
    }

    /**
     * Same resizing as the task-list overload, but driven by an explicit count.
     */
    public static void matchTaskListSize(int size, List<TaskViewTransform> dst) {
        int origSize = dst.size();
        if (origSize < size) {
            for (int i = origSize; i < size; i++) {
                dst.add(new TaskViewTransform());
            }
        } else if (origSize > size) {
            dst.subList(size, origSize).clear();
        }
    }

    public static void traceAsyncBegin(String sectionName, Object owner) {
        // The owner's identity hash is the cookie, so a traceAsyncEnd for the same object closes
        // this section.
        Trace.asyncTraceBegin(Trace.TRACE_TAG_VIEW, sectionName, System.identityHashCode(owner));
    }

    public static void traceAsyncEnd(String sectionName, Object owner) {
        Trace.asyncTraceEnd(Trace.TRACE_TAG_VIEW, sectionName, System.identityHashCode(owner));
    }

    public static void traceBegin(String sectionName) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, sectionName);
    }

    /**
     * Closes the most recent traceBegin section on the same thread.
     */
    public static void traceEnd() {
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * A null collection counts as empty.
     */
    public static boolean isEmpty(Collection col) {
        return col == null || col.isEmpty();
    }
}
