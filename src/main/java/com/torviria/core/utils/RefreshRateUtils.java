/*
 * Requests and releases display refresh-rate settings from a system service, reached through
 * ServiceManager by raw Binder transactions. acquireRefreshRate first asks isRmsSupported, which
 * probes the service once and caches the answer. When supported, it sends every parameter through
 * the V2 transaction; otherwise it packs boost, wait and policy values into the legacy format.
 * Each request gets a process-wide number from nextSequence, which the caller later passes to
 * releaseRefreshRate along with this process id. RmsManagerProxy holds the lazily fetched binder
 * and writes each parcel in a fixed field order.
 */
package com.torviria.core.utils;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;

/**
 * <p>
 * RMS刷新率调整Util类
 */
public abstract class RefreshRateUtils {
    /**
     * Process id read once at class load and sent with every acquire and release.
     */
    public static final int pid = Process.myPid();
    
    /**
     * Guards sequence so that concurrent callers never receive the same number.
     */
    public static final Object sLock = new Object();
    /**
     * Last issued request number; it starts at 0, so the first request gets 1.
     */
    public static long sequence = 0;
    
    /**
     * RMS刷新率调整版本号
     */
    public static final int sRefreshRateAdjusterVersion = SystemProperties.getInt("debug.rms.refresh_rate_adjuster_version", 0);

    /**
     * 是否为支持的版本
     */
    public static final boolean sSupportedVersion = sRefreshRateAdjusterVersion >= 220903;

    /**
     * 是否启动刷新率调整功能
     */
    public static final boolean sRefreshRateAdjusterEnabled =
            SystemProperties.getBoolean("persist.sys.vivo.refresh_rate_adjuster", true)
                    && SystemProperties.getBoolean("persist.sys.vivo.refresh_rate_manager", true);

    /**
     * RMS是否支持V2接口：-1 未检测，1 支持，0 不支持
     */
    public static int sIsRmsSupported = -1;

    /**
     * 获取刷新率
     *
     * @param packageName  包名
     * @param className    类名
     * @param typeId       场景类型ID
     * @param minFps       最小帧率
     * @param maxFps       最大帧率
     * @param touchBoost   触摸提升等级
     * @param sysBoost     系统提升等级
     * @param waitMs       延迟时间
     * @param width        宽度
     * @param height       高度
     * @param displayId    显示屏
     * @param policy       策略
     * @param renderType   渲染类型
     * @param deviceType   设备类型
     *
     * @return 请求序列号，失败时为-1
     */
    public static long acquireRefreshRate(String packageName, String className, int typeId, int minFps, int maxFps,
            int touchBoost, int sysBoost, int waitMs, int width, int height, int displayId, int policy,
            int renderType, int deviceType) {
        // Support is probed on the first call only; after that, the cached answer picks the V2 or
        // legacy path.
        if (isRmsSupported()) {
            return RmsManagerProxy.acquireRefreshRateV2(
                    nextSequence(), packageName, className, typeId, minFps, maxFps,
                    touchBoost, sysBoost, waitMs, width, height, pid, displayId, policy,
                    renderType, deviceType);
        }
        // Legacy packing keeps 8 bits of each boost and 16 bits of the wait; for example,
        // touchBoost 300 becomes 44.
        int v1TouchBoost = touchBoost & 0xFF;
        int v1SysBoost = sysBoost & 0xFF;
        int v1WaitMs = waitMs & 0xFFFF;
        // 将策略位转换为旧接口的策略位
        boolean wakeup = (policy & 4) != 0;
        // Policy bit 2 becomes legacy bit 1, bit 1 becomes 8 and bit 8 becomes 0x10, while bit 4
        // was split off above as the wakeup flag.
        int v1Policy = (policy & 2) != 0 ? 1 : 0;
        if ((policy & 1) != 0) {
            v1Policy |= 8;
        }
        if ((policy & 8) != 0) {
            v1Policy |= 0x10;
        }
        // A nonzero sysBoost sets bit 4 and fills bits 8 to 15. Example: policy 11 gives 0x19, and
        // sysBoost 3 then makes it 0x31D.
        if (v1SysBoost > 0) {
            v1Policy |= v1SysBoost << 8 | 4;
        }

        // touchBoost不小于maxFps时视为无效
        if (v1TouchBoost >= maxFps) {
            v1TouchBoost = 0;
        }
        // A remaining touchBoost sets bit 2 and fills bits 16 to 23. Example: 90 with maxFps 120
        // adds 0x5A0002, while 90 with maxFps 60 was already zeroed above.
        if (v1TouchBoost > 0) {
            v1Policy |= v1TouchBoost << 16 | 2;
        }

        // typeId, minFps, renderType and deviceType are not sent on this path; maxFps is the only
        // rate passed.
        return RmsManagerProxy.acquireRefreshRateLegacy(
                nextSequence(), packageName, className, maxFps, width, height, pid,
                displayId, v1WaitMs, wakeup, v1Policy);
    }

    /**
     * Caches 1 or 0 after the first probe, including 0 when the binder was unavailable, so later
     * calls do not probe again.
     */
    public static boolean isRmsSupported() {
        if (sIsRmsSupported == -1) {
            sIsRmsSupported = RmsManagerProxy.createRefreshRateScene() ? 1 : 0;
        }
        return sIsRmsSupported == 1;
    }

    /**
     * Pre-increments under the lock, so values keep rising for the life of the process.
     */
    public static long nextSequence() {
        synchronized (sLock) {
            sequence++;
            return sequence;
        }
    }

    /**
     * 释放刷新率
     *
     * @param sequence 序列号
     *
     * @return 如果释放成功则为true
     */
    public static boolean releaseRefreshRate(long sequence) {
        // Zero and the -1 failure value from acquireRefreshRate count as already released, with no
        // transaction sent.
        if (sequence <= 0L) {
            return true;
        }
        return RmsManagerProxy.releaseRefreshRateBinder(pid, sequence);
    }

    public static abstract class RmsManagerProxy {
        private final static String TAG = "RmsManager";
        public static IBinder rmsBinder;

        /**
         * Fast path without the lock, then a locked re-check so that concurrent first calls look
         * the binder up once. A null lookup result is not kept, so the next call tries again.
         */
        public static IBinder getRmsBinder() {
            if (rmsBinder != null) {
                return rmsBinder;
            }
            synchronized (RmsManagerProxy.class) {
                if (rmsBinder == null) {
                    rmsBinder = ServiceManager.checkService("rms");
                }
            }
            return rmsBinder;
        }

        public static boolean releaseRefreshRateBinder(int pid, long sequence) {
            IBinder binder = getRmsBinder();
            if (binder == null) {
                return false;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeInt(pid);
                data.writeLong(sequence);
                // Flag 1 is IBinder.FLAG_ONEWAY, so there is no reply; true means only that the
                // send raised no exception.
                binder.transact(24, data, null, 1);
                return true;
            } catch(Exception e) {
                LogUtils2.error(TAG, "releaseRefreshRate failed: " + e);
            } finally {
                data.recycle();
            }
            return false;
        }

        /**
         * Probe: a blocking transaction 31 with an empty parcel. The service counts as V2-capable
         * when transact returns true.
         */
        public static boolean createRefreshRateScene() {
            IBinder binder = getRmsBinder();
            if (binder == null) {
                return false;
            }

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                return binder.transact(31, data, reply, 0);
            } catch(Exception e) {
                LogUtils2.error(TAG, "createRefreshRateScene failed: " + e);
            } finally {
                data.recycle();
                reply.recycle();
            }
            return false;
        }

        /**
         * Returns the caller's sequence on success, or -1 when the binder is missing or the send
         * throws. The parcel is recycled in finally on both outcomes.
         */
        public static long acquireRefreshRateLegacy(long sequence, String pkgName, String className, int refreshRate,
                int width, int height, int pid, int displayId, int waitMs, boolean wakeup, int policy) {
            IBinder binder = getRmsBinder();
            if (binder == null) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeLong(sequence);
                data.writeString(pkgName);
                data.writeString(className);
                data.writeInt(refreshRate);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(pid);
                data.writeInt(displayId);
                data.writeInt(waitMs);
                data.writeInt(wakeup ? 1 : 0);
                data.writeInt(policy);
                binder.transact(23, data, null, 1);
                return sequence;
            } catch(Exception e) {
                LogUtils2.error(TAG, "acquireRefreshRate failed: " + e);
                return -1;
            } finally {
                data.recycle();
            }
        }

        /**
         * Same one-way send as the legacy call, but on transaction 31 with sixteen fields.
         * renderType and deviceType from acquireRefreshRate arrive here as dispatchType and level.
         */
        public static long acquireRefreshRateV2(long sequence, String pkgName, String className, int typeId,
                int minFps, int maxFps, int touchBoost, int sysBoost, int waitMs, int width, int height,
                int pid, int displayId, int policy, int dispatchType, int level) {
            IBinder binder = getRmsBinder();
            if (binder == null) {
                return -1;
            }

            Parcel data = Parcel.obtain();
            try {
                data.writeLong(sequence);
                data.writeString(pkgName);
                data.writeString(className);
                data.writeInt(typeId);
                data.writeInt(minFps);
                data.writeInt(maxFps);
                data.writeInt(touchBoost);
                data.writeInt(sysBoost);
                data.writeInt(waitMs);
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(pid);
                data.writeInt(displayId);
                data.writeInt(policy);
                data.writeInt(dispatchType);
                data.writeInt(level);
                binder.transact(31, data, null, 1);
                return sequence;
            } catch(Exception e) {
                LogUtils2.error(TAG, "acquireRefreshRateV2 failed: " + e);
                return -1;
            } finally {
                data.recycle();
            }
        }
    }
}
