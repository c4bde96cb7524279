/*
 * Sends refresh-rate requests to a system binder service registered as "rms" through raw parcels,
 * using fixed transaction codes and a fixed write order. acquire first asks whether the service
 * understands the V2 request: if it does, all fields are forwarded; if not, they are packed into
 * the older single-word format. Each request is tagged with a handle from a process-wide counter,
 * and that handle is what release later sends back. Acquire and release are one-way calls, so a
 * returned handle only means the request was sent, not that it was granted.
 */
package com.vivo.recents.util;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;

public class RefreshRateRequester
{
    /**
     * Read once when the class loads and sent as the requesting pid on every acquire and release.
     */
    private static final int MY_PID = Process.myPid();
    private static final Object HANDLE_LOCK = new Object();
    /**
     * Starts at 0 and is only pre-incremented under HANDLE_LOCK, so the first handle is 1. Real
     * handles are always positive, which lets release treat 0 and the failure value -1 as nothing
     * to release.
     */
    private static long sNextHandle = 0L;

    /**
     * Defaults to 0 when the property is unset, which leaves FRAME_PACING_SUPPORTED false.
     */
    public static final int VERSION = SystemProperties.getInt("debug.rms.refresh_rate_adjuster_version", 0);
    public static final boolean FRAME_PACING_SUPPORTED = (VERSION >= 220903);

    /**
     * True unless at least one of the two properties is explicitly set to false; both default to
     * true.
     */
    private static final boolean sSupported = SystemProperties.getBoolean("persist.sys.vivo.refresh_rate_adjuster", true) &&
            SystemProperties.getBoolean("persist.sys.vivo.refresh_rate_manager", true);

    /**
     * The deprecated EXTRA_* values make up the legacy packed word built in acquire: flag bits in
     * the low byte, config bits from bit 8 and the app fps from bit 16.
     */
    @Deprecated
    public static final int FLAG_USE_APP_DFPS = 1 << 5;

    @Deprecated
    public static final int EXTRA_FLAG_USE_PRIVATE_FPS = 1;
    @Deprecated
    public static final int EXTRA_FLAG_REQ_DFPS = 2;
    @Deprecated
    public static final int EXTRA_FLAG_CONFIG_BITS = 4;
    @Deprecated
    public static final int EXTRA_FLAG_REJECT_OTHER_BITS = 8;
    @Deprecated
    public static final int EXTRA_FLAG_IGNORE_BRIGHTNESS = 16;
    @Deprecated
    public static final int EXTRA_FLAG_MASK = 255;
    @Deprecated
    public static final int EXTRA_CONFIG_BITS_SHIFT = 8;
    @Deprecated
    public static final int EXTRA_DFPS_SHIFT = 16;

    // 动画场景
    public static final String ANIMATION_SCENE = "Animation";
    public static final int ANIMATION_PRIORITY = 100000;

    public static final String FIX_RATE_SCENE = "FixRate";
    public static final int FIX_RATE_PRIORITY = 105000;

    public static final String ENGINEER_MODE_SCENE = "EngineerMode";
    public static final int ENGINEER_MODE_PRIORITY = 110000;

    // 电源管理场景
    public static final String POWER_SCENE = "Power";
    public static final int POWER_PRIORITY = 90000;

    public static final String APP_REQUEST_SCENE = "AppRequest";
    public static final int APP_REQUEST_PRIORITY = 80000;

    public static final int SETTING_MIN_FPS = -500;
    public static final int SETTING_MAX_FPS = 500;

    public static final int DISPLAY_MIN_FPS = -1000;
    public static final int DISPLAY_MAX_FPS = 1000;

    public static final int MIN_ADJUSTER_PRIORITY = -100;    // 最小范围调整优先级
    public static final int MAX_ADJUSTER_PRIORITY = 100;     // 最大范围调整优先级

    public static final int PRIORITY_POWER_FOR_THERMAL = 50;    // 手机发热

    public static final int PRIORITY_APP_REQUEST_DEFAULT = 0;    // 默认的请求优先级
    public static final int PRIORITY_APP_REQUEST_FOR_WINDOW_PREFERRED = 10;
    public static final int PRIORITY_APP_REQUEST_FOR_APP_SET_FRAMERATE = 20;
    public static final int PRIORITY_APP_REQUEST_FOR_BENCH_MARK = 5;
    public static final int PRIORITY_APP_REQUEST_FOR_GAME_SDK = 40;
    public static final int PRIORITY_APP_REQUEST_FOR_VIDEO_CALL = 50;
    public static final int PRIORITY_APP_REQUEST_FOR_VIDEO_PLAY = 30;
    public static final int PRIORITY_FIX_RATE_FOR_SCREEN_RECORDER = 0;

    /**
     * Bits for the flags argument of acquire. The legacy path reads only the first four (own
     * config bits, private fps, vsync, ignore brightness), while the V2 path forwards the whole
     * value.
     */
    public static final int FLAG_USE_OWN_CONFIG_BITS = 1;
    public static final int FLAG_USE_PRIVATE_FPS = 1 << 1;
    public static final int FLAG_USE_VSYNC_DFPS = 1 << 2;
    public static final int FLAG_IGNORE_BRIGHTNESS = 1 << 3;
    public static final int FLAG_IGNORE_CLIENT_DEATH = 1 << 4;
    public static final int FLAG_SKIP_SET_CONFIG = 1 << 6;

    public static final int FLAG_FP_SET_FLAGS = 1 << 9;
    public static final int FLAG_FP_SET_APP_FPS = 1 << 7;
    public static final int FLAG_FP_SET_LIMIT_FPS = 1 << 8;

    public static final int STATE_NONE              = 0;
    public static final int STATE_FGACTIVITY        = 1 << 0;
    public static final int STATE_VISIBLE           = 1 << 3;
    public static final int STATE_FOCUS             = 1 << 10;

    public static final int FP_FLAGS_ENABLED              = 0x00000001;
    public static final int FP_FLAGS_OPT_BUFFER_JAM       = 0x00000002;
    public static final int FP_FLAGS_OPT_SETTINGS_LIMIT   = 0x00000004;
    public static final int FP_FLAGS_ONLY_SURFACE_VIEW    = 0x00000008;
    public static final int FP_FLAGS_ONLY_FOR_FEATURE     = 0x00000010;
    public static final int FP_FLAGS_LIMIT_DEQUEUE_BUFFER = 0x00000020;
    public static final int FP_FLAGS_SMOOTH_FIRST         = 0x00000040;
    public static final int FP_FLAGS_USE_APP_VSYNC        = 0x00000080;
    public static final int FP_FLAGS_DEBUG                = 0x00000100;
    public static final int FP_FLAGS_QUAD_BUFFER          = 0x00000200;

    /**
     * These masks and shifts match the layout built by buildFramePacingFlagsArg and
     * buildFramePacingFpsArg.
     */
    public static final int FP_ARG1_APP_FPS_MASK      = 0xFF;
    public static final int FP_ARG1_LIMIT_FPS_SHIFT   = 8;
    public static final int FP_ARG2_FLAGS_MASK        = 0xFFFF;
    public static final int FP_ARG2_MASK_SHIFT        = 16;

    /**
     * Returns the handle that identifies this request, or -1 when the service is missing or the
     * transaction throws. Pass that value to release, which ignores -1.
     */
    public static long acquire(String sceneID, String message, int priority, int minFps, int reqFps, int appFps,
            int configBits, int fpsFlags, int enableMask, int displayFlags, int pid,
            int flags, int minType, int reserved) {
        if (isV2Supported()) {
            // The V2 request sends every argument as given, with this process's pid as the
            // requester and pid as the process the request applies to.
            return RmsManager.acquireRefreshRateV2(nextHandle(), sceneID, message,
                    priority, minFps, reqFps, appFps, configBits, fpsFlags, enableMask,
                    displayFlags, MY_PID, pid, flags, minType, reserved);
        }

        // Older service: pack the request into the legacy extra flags word
        int rateVal = reqFps;
        // Only reqFps, the low 8 bits of appFps and configBits, the low 16 bits of fpsFlags and
        // the flag bits below reach the legacy service.
        int targetAppFps = appFps & 0xFF;
        int ownConfigBits = configBits & 0xFF;
        int getFlags = fpsFlags & 0xFFFF;

        boolean isUseFlag = (flags & FLAG_USE_PRIVATE_FPS) != 0;
        boolean isUseOwnConfigBits = (flags & FLAG_USE_OWN_CONFIG_BITS) != 0;
        boolean isUseVsync = (flags & FLAG_USE_VSYNC_DFPS) != 0;
        boolean isIgnoreBritness = (flags & FLAG_IGNORE_BRIGHTNESS) != 0;

        // Example: flags = FLAG_USE_PRIVATE_FPS | FLAG_IGNORE_BRIGHTNESS (2 | 8) gives 1 | 16 =
        // 17; with configBits 3 this becomes (3 << 8) | 17 | 4 = 789.
        int extPriority = 0;
        if (isUseFlag) extPriority |= EXTRA_FLAG_USE_PRIVATE_FPS;
        if (isUseOwnConfigBits) extPriority |= EXTRA_FLAG_REJECT_OTHER_BITS;
        if (isIgnoreBritness) extPriority |= EXTRA_FLAG_IGNORE_BRIGHTNESS;
        if (ownConfigBits > 0) {
            extPriority = (ownConfigBits << EXTRA_CONFIG_BITS_SHIFT) | extPriority | EXTRA_FLAG_CONFIG_BITS;
        }

        // An app fps that is not below the requested rate is dropped. With reqFps 60, appFps 60
        // becomes 0 and nothing is added, while appFps 30 adds (30 << 16) | 2, turning 789 into
        // 1966871.
        if (targetAppFps >= rateVal) {
            targetAppFps = 0;
        }
        if (targetAppFps > 0) {
            extPriority = (targetAppFps << EXTRA_DFPS_SHIFT) | extPriority | EXTRA_FLAG_REQ_DFPS;
        }

        // The vsync flag is sent in the boolean slot of the legacy call, and the packed word goes
        // last.
        return RmsManager.acquireRefreshRate(nextHandle(), sceneID, message,
                rateVal, enableMask, displayFlags, MY_PID,
                pid, getFlags, isUseVsync, extPriority);
    }

    /**
     * Example: flags 0x1 and mask 0x1 give 0x10001. Flags are cut to 16 bits, but the mask is not
     * masked, so its bits above 15 are shifted out of the int.
     */
    public static int buildFramePacingFlagsArg(int flags, int mask) {
        return (flags & 0xFFFF) | (mask << 16);
    }

    /**
     * Example: fps 60 with type 1 gives 60 | 256 = 316. An fps above 255 is truncated, so 300
     * becomes 44.
     */
    public static int buildFramePacingFpsArg(int fps, int type) {
        return (fps & 0xFF) | (type << 8);
    }

    public static boolean createScene(String sceneID, int priority, boolean featureOpen) {
        return RmsManager.createRefreshRateScene(sceneID, priority, featureOpen);
    }

    /**
     * Returns 0 when the service is unavailable or the query fails.
     */
    public static final float getRefreshRate() {
        return RmsManager.getRefreshRate();
    }

    public static boolean isFeatureSupported() { return sSupported; }

    /**
     * Set to -1 until the first query, then 1 or 0 for the rest of the process, so an answer of
     * "not supported" (for example, because the service was not registered yet) is never asked
     * again.
     */
    private static int sIsV2 = -1;
    public static boolean isV2Supported() {
        if (sIsV2 == -1)
            sIsV2 = RmsManager.isV2Supported() ? 1 : 0;
        return sIsV2 == 1;
    }

    private static long nextHandle() {
        synchronized (HANDLE_LOCK) {
            return ++sNextHandle;
        }
    }

    public static boolean release(long handle) {
        // A handle that was never acquired or that failed (0 or -1) counts as released without any
        // IPC.
        if (handle <= 0L) return true;
        return RmsManager.releaseRefreshRate(MY_PID, handle);
    }

    /**
     * Holds the raw binder calls. Each method's order of parcel writes is the wire format the
     * service reads for that transaction code, so reordering or adding a write breaks the request.
     */
    public static class RmsManager
    {
        private static final String TAG = "RmsManager";
        private static final String SERVICE_NAME = "rms";

        private static final int ACQUIRE_REFRESH_RATE           = 23;
        private static final int RELEASE_REFRESH_RATE           = 24;
        private static final int CREATE_REFRESH_RATE_SCENE      = 25;
        private static final int GET_ACTIVE_REFRESH_RATE        = 26;
        private static final int ACQUIRE_REFRESH_RATE_V2        = 31;

        private static IBinder gRMS;

        private RmsManager() {}

        /**
         * checkService returns null rather than waiting when the service is not registered. A null
         * is not cached, so later calls look again; once found, the binder is kept for the life of
         * the process.
         */
        private static IBinder getDefault() {
            if (gRMS != null) {
                return gRMS;
            }

            synchronized (RmsManager.class) {
                if (gRMS == null)
                    gRMS = ServiceManager.checkService(SERVICE_NAME);
            }

            return gRMS;
        }

        /**
         * One-way transaction with no reply parcel. The given handle is returned as soon as the
         * call is sent, and -1 if sending throws.
         */
        public static long acquireRefreshRate(long handle, String sceneID, String message, int freq,
                int enableMask, int displayFlags, int pid, int processPid, int flags, boolean privateFps, int rate_control) {

            final IBinder rmsBinder = getDefault();
            if(rmsBinder == null) return -1L;

            Parcel data = Parcel.obtain();
            try {
                data.writeLong(handle);
                data.writeString(sceneID);
                data.writeString(message);
                data.writeInt(freq);
                data.writeInt(enableMask);
                data.writeInt(displayFlags);
                data.writeInt(pid);
                data.writeInt(processPid);
                data.writeInt(flags);
                data.writeInt(privateFps ? 1 : 0);
                data.writeInt(rate_control);

                gRMS.transact(ACQUIRE_REFRESH_RATE, data, null, IBinder.FLAG_ONEWAY);
            } catch(Exception e) {
                LogUtils.e(TAG, "acquireRefreshRate failed: " + e);
                return -1L;
            } finally {
                // Recycling in finally returns the parcel to the pool on both the success and the
                // exception path.
                data.recycle();
            }

            return handle;
        }

        /**
         * Same one-way pattern as acquireRefreshRate, with the V2 field order.
         */
        public static long acquireRefreshRateV2(long handle, String sceneID, String message, int priority, int minFps,
                int targetFps, int appFps, int configBits, int fpsFlags, int enableMask, int displayFlags,
                int pid, int processPid, int bitFlags, int minType, int reserved) {
            final IBinder rmsBinder = getDefault();
            if (rmsBinder == null) return -1L;

            Parcel data = Parcel.obtain();
            try {
                data.writeLong(handle);
                data.writeString(sceneID);
                data.writeString(message);
                data.writeInt(priority);
                data.writeInt(minFps);
                data.writeInt(targetFps);
                data.writeInt(appFps);
                data.writeInt(configBits);
                data.writeInt(fpsFlags);
                data.writeInt(enableMask);
                data.writeInt(displayFlags);
                data.writeInt(pid);
                data.writeInt(processPid);
                data.writeInt(bitFlags);
                data.writeInt(minType);
                data.writeInt(reserved);

                gRMS.transact(ACQUIRE_REFRESH_RATE_V2, data, null, IBinder.FLAG_ONEWAY);
            } catch(Exception e) {
                LogUtils.e(TAG,"acquireRefreshRateV2 failed: " + e);
                return -1L;
            } finally {
                data.recycle();
            }

            return handle;
        }

        /**
         * Writes the pid and then the handle. True only means the one-way call was sent.
         */
        public static boolean releaseRefreshRate(int pid, long handle) {
            final IBinder rmsBinder = getDefault();
            if (rmsBinder == null) return false;

            Parcel data = Parcel.obtain();
            try {
                data.writeInt(pid);
                data.writeLong(handle);

                gRMS.transact(RELEASE_REFRESH_RATE, data, null, IBinder.FLAG_ONEWAY);
            } catch(Exception e) {
                LogUtils.e(TAG,"releaseRefreshRate failed: " + e);
                return false;
            } finally {
                data.recycle();
            }

            return true;
        }

        /**
         * A synchronous call. readException rethrows an error reported in the reply, and the catch
         * turns it into false; otherwise the next int equal to 1 means the scene was created. If
         * transact returns false, the result stays false.
         */
        public static boolean createRefreshRateScene(String sceneID, int priority, boolean featureOpen) {
            final IBinder rmsBinder = getDefault();
            if(rmsBinder == null) return false;

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean ret = false;
            try {
                data.writeString(sceneID);
                data.writeInt(priority);
                data.writeInt(featureOpen ? 1 : 0);

                if (gRMS.transact(CREATE_REFRESH_RATE_SCENE, data, reply, 0)) {
                    reply.readException();
                    ret = (reply.readInt() == 1);
                }
            } catch(Exception e) {
                LogUtils.e(TAG,"createRefreshRateScene failed: " + e);
                return false;
            } finally {
                data.recycle();
                reply.recycle();
            }

            return ret;
        }

        /**
         * Sends an empty request and reads a single float from the reply; every failure path
         * yields 0.
         */
        public static float getRefreshRate() {
            final IBinder rmsBinder = getDefault();
            if(rmsBinder == null) return 0;

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            float ret = 0.0f;

            try {
                if (gRMS.transact(GET_ACTIVE_REFRESH_RATE, data, reply, 0)) {
                    reply.readException();
                    ret = reply.readFloat();
                }
            } catch(Exception e) {
                LogUtils.e(TAG,"createRefreshRateScene failed: " + e);
                return 0.0f;
            } finally {
                data.recycle();
                reply.recycle();
            }

            return ret;
        }

        /**
         * Probes by sending an empty parcel synchronously under the V2 acquire code and returns
         * transact's own result; an exception counts as unsupported.
         */
        public static boolean isV2Supported() {
            final IBinder rmsBinder = getDefault();
            if(rmsBinder == null) return false;

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean ret = false;
            try {
                ret = gRMS.transact(ACQUIRE_REFRESH_RATE_V2, data, reply, 0);
            } catch(Exception e) {
                LogUtils.e(TAG,"createRefreshRateScene failed: " + e);
                return false;
            } finally {
                data.recycle();
                reply.recycle();
            }

            return ret;
        }
    }
}
