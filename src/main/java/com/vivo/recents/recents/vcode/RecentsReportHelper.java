/*
 * Builds usage events for the recents screen and hands them to Tracker, after two gates:
 * RecentsReportManager must allow network work and the user-experience switch must be on. It is a
 * lazily created singleton. The constructor turns Tracker off and turns it back on through
 * initVCode only when RecentsReportManager allows it. The constructor also watches the
 * screen-pinning setting and reads the starting value of the switch, which RecentsSettingsObserver
 * later updates through setUserExperienceSwitch. Each report method fills a VMap of string values
 * and passes it to reportSingleEvent or reportTraceEvent, and most of them first post the work to
 * VCodeWorkerThread.
 */
package com.vivo.recents.recents.vcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.provider.Settings;
import android.text.TextUtils;

import com.vivo.identifier.IdentifierManager;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.system.ActivityManagerWrapper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.Thread.VCodeWorkerThread;
import com.vivo.recents.views.TaskStackView;
import com.vivo.vcode.Tracker;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcode.bean.TraceEvent;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RecentsReportHelper {

    /**
     * Each event ID begins with the same text as VCODE_MODULE_ID followed by '|'. The report
     * methods pass it together with that module ID when they build a SingleEvent or a TraceEvent.
     */
    public static final String EVENT_ID_ENTER_RECENTS = "097|10005";

    public static final String EVENT_ID_CLICK_TASK = "097|10001";

    public static final String EVENT_ID_CLICK_CLEAN_ALL = "097|10002";

    public static final String EVENT_ID_SLIDE_UP_REMOVE = "097|10003";

    public static final String EVENT_ID_CLICK_TASK_LOCK = "097|10006";

    public static final String EVENT_ID_STATE_LAYOUT_MODE = "097|10008";

    public static final String EVENT_ID_STATE_BLUR_SWITCHER = "097|10010";

    public static final String EVENT_ID_STATE_PRIVACY_SWITCHER = "097|10012";

    public static final String EVENT_ID_STATE_BLUR_PACKAGES = "097|10013";

    public static final String EVENT_ID_CLICK_CHANGE_LAYOUT_MODE = "097|10007";

    public static final String EVENT_ID_CLICK_BLUR_SWITCHER = "097|10009";

    public static final String EVENT_ID_CLICK_PRIVACY_SWITCHER = "097|10011";

    public static final String EVENT_ID_CLICK_TASK_MORE_MENU = "097|10014";

    public static final String EVENT_ID_CLICK_TASK_SPLIT_SCREEN = "097|10016";

    public static final String EVENT_ID_SLIDE_DOWN_LOCK = "097|10017";

    public static final String EVENT_ID_STATE_PIN = "097|10020";

    public static final String EVENT_ID_CLICK_PIN_SWITCHER = "097|10019";

    public static final String EVENT_ID_CLICK_TASK_PIN = "097|10021";

    /** 最近任务页上设置的点击事件 */
    public static final String EVENT_ID_CLICK_RECENT_SETTINGS = "097|10091";

    private static final String TAG = "Recents_RecentsReportHelper";

    private static final boolean DEBUG = false;

    private static final String VCODE_MODULE_ID = "097";

    /**
     * Map key that reportSingleEvent and reportTraceEvent fill with a new random UUID on every
     * send, so any value a caller put under this key is replaced.
     */
    private static final String VCODE_UUID = "uuid";

    /**
     * Values for the "from" parameter: a fromLauncher argument of true becomes "0" and false
     * becomes "1".
     */
    private static final String FROM_LAUNCHER = "0";

    private static final String FROM_APP = "1";

    /**
     * Values for the "screen_direction" parameter in reportClickRecentSetting: portrait is "1" and
     * landscape is "0".
     */
    private static final String LANDSCAPE = "0";

    private static final String PORTRAIT = "1";

    /**
     * Values for the "is_lock" parameter in reportClickRecentSetting: locked is "1" and unlocked
     * is "0".
     */
    private static final String UNLOCK = "0";

    private static final String ISLOCKED = "1";

    /**
     * Volatile so that the unlocked first check in getInstance cannot see a partly built instance.
     */
    private static volatile RecentsReportHelper sInstance;

    private Context mContext;

    /**
     * Kept in a field so that destroy can unregister the same observer instance the constructor
     * registered.
     */
    private ContentObserver mReportClickPinObserver;

    /**
     * Second gate for every send, next to RecentsReportManager.isUserAllowInternetWork. It starts
     * from Settings.System USER_EXPERIENCE and changes only through setUserExperienceSwitch.
     */
    private boolean mUserExperienceSwitch = false;

    private RecentsReportHelper(Context context) {
        // Prefers the application context because the singleton outlives whichever component first
        // asks for it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            // Tracker starts disabled. It is enabled here only if network work is already allowed;
            // otherwise RecentsReportManager calls initVCode once both of its flags turn true.
            TrackerConfig.setTrackerEnable(false);
            if (RecentsReportManager.getInstance().isUserAllowInternetWork()) {
                initVCode();
            }
        } catch (Exception e) {
            // A failure in Tracker setup is only logged, so the observer registration and the
            // switch read below still run.
            LogUtils.d(TAG, "TrackerConfig init error:", e);
        }
        // With a null Handler, onChange is not posted to a looper, so reportClickPinSwitcher moves
        // the work onto VCodeWorkerThread itself.
        mReportClickPinObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                // Every change to lock_to_app_enabled is sent as a pin-switch click. The value
                // sent comes from ActivityManagerWrapper when the posted task runs, not from the
                // setting.
                reportClickPinSwitcher();
            }
        };
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("lock_to_app_enabled"), false,
                mReportClickPinObserver);
        // Only the exact value 1 turns reporting on; an unset value falls back to 0, which means
        // off.
        mUserExperienceSwitch = Settings.System.getInt(mContext.getContentResolver(),
                RecentsSettingsObserver.USER_EXPERIENCE, 0) == 1;
        LogUtils.d(TAG, "init...mUserExperience is " + mUserExperienceSwitch + ", internet allow = " + RecentsReportManager.getInstance().isUserAllowInternetWork());
    }

    /**
     * Double-checked lazy creation. Only the first caller's context is used, and later context
     * arguments are ignored.
     */
    public static RecentsReportHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecentsReportHelper.class) {
                if (sInstance == null) {
                    sInstance = new RecentsReportHelper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Removes only the pin observer. The singleton stays in place, so report calls still work but
     * pin changes are no longer sent.
     */
    public void destroy() {
        try {
            if (mContext != null) {
                mContext.getContentResolver().unregisterContentObserver(mReportClickPinObserver);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "destroy Exception = " + e);
        }
    }

    /**
     * Turns Tracker on and initializes it with the stored context and a RecentIIdentifier. It is
     * reached from the constructor and from RecentsReportManager.checkIfInitNetWorkBehavior, so it
     * can run more than once.
     */
    public void initVCode() {
        LogUtils.d(TAG, "initVCode");
        TrackerConfig.setTrackerEnable(true);
        TrackerConfig.init(mContext, false, new RecentIIdentifier());
    }

    /**
     * Runs on the caller's thread; reportDayEvent calls it from inside its posted task. Package
     * names are joined with "#", so ["a","b"] becomes "a#b". A null list sends nothing, while an
     * empty list still sends an event.
     */
    public void reportBlurPackages() {
        WhiteListHelper whiteListHelper = WhiteListHelper.getInstance(mContext, false);
        List<String> pkgs = whiteListHelper.getAllPrivacyPkgs();
        if (pkgs != null) {
            VMap map = VMap.$("blur_apps", TextUtils.join("#", pkgs));
            reportSingleEvent(EVENT_ID_STATE_BLUR_PACKAGES, map);
        }
    }

    /**
     * The boolean goes through VMap and is sent as "1" for enabled or "0" for disabled.
     */
    public void reportClickBlurSwitcher(final boolean enabled) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("sw_st", enabled);
                reportSingleEvent(EVENT_ID_CLICK_BLUR_SWITCHER, map);
            }
        });
    }

    /**
     * The only report sent as a trace event rather than a single event. The mode is sent as its
     * decimal string, so LAYOUT_MODE_PAGE becomes "1".
     */
    public void reportClickChangeLayoutMode(final @LAYOUT_MODE int mode) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("status", mode);
                reportTraceEvent(EVENT_ID_CLICK_CHANGE_LAYOUT_MODE, map);
            }
        });
    }

    public void reportClickCleanAll(final boolean fromLauncher) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("from", fromLauncher ? FROM_LAUNCHER : FROM_APP);
                reportSingleEvent(EVENT_ID_CLICK_CLEAN_ALL, map);
            }
        });
    }

    /**
     * Takes no argument; the state is read when the posted task runs, so several quick setting
     * changes may each send the latest value.
     */
    public void reportClickPinSwitcher() {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("sw_st",
                        ActivityManagerWrapper.getInstance().isScreenPinningEnabled());
                reportSingleEvent(EVENT_ID_CLICK_PIN_SWITCHER, map);
            }
        });
    }

    /**
     * Unlike most click reports, this one is not posted; it builds and sends the event on the
     * caller's thread.
     */
    public void reportClickPrivacySwitcher(final boolean enabled) {
        VMap map = VMap.$("sw_st", enabled);
        reportSingleEvent(EVENT_ID_CLICK_PRIVACY_SWITCHER, map);
    }

    public void reportClickRecentSetting(final String pkgName, final boolean isPortrait,
                                         final boolean isLock) {
        LogUtils.d(TAG, "reportClickRecentSetting pkgName = " + pkgName
                + ", isPortrait = " + isPortrait + ", isLock = " + isLock);
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                // Example: pkgName "x", portrait and locked give {pkgname: "x", screen_direction:
                // "1", is_lock: "1"}, plus the uuid added when the event is sent.
                VMap map = VMap.$("pkgname", pkgName)
                        .p("screen_direction", isPortrait ? PORTRAIT : LANDSCAPE)
                        .p("is_lock", isLock ? ISLOCKED : UNLOCK);
                reportSingleEvent(EVENT_ID_CLICK_RECENT_SETTINGS, map);
            }
        });
    }

    public void reportClickTaskLock(final String pkgName, final boolean isLock) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                // "click" is always "1". "lock" is "1" when isLock is true and "0" otherwise.
                VMap map = VMap.$("pkgname", pkgName).p("click", 1).p("lock", isLock ? "1" : "0");
                reportSingleEvent(EVENT_ID_CLICK_TASK_LOCK, map);
            }
        });
    }

    public void reportClickTaskMoreMenu(final String pkgName) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("pkgname", pkgName);
                reportSingleEvent(EVENT_ID_CLICK_TASK_MORE_MENU, map);
            }
        });
    }

    public void reportClickTaskPin(final String pkgName) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("pkgname", pkgName);
                reportSingleEvent(EVENT_ID_CLICK_TASK_PIN, map);
            }
        });
    }

    public void reportClickTaskSplitScreen(final String pkgName) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("pkgname", pkgName);
                reportSingleEvent(EVENT_ID_CLICK_TASK_SPLIT_SCREEN, map);
            }
        });
    }

    public void reportClickTaskView(final int position, final String pkgName, final boolean fromLauncher) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                // The position and package are joined with ':', so position 2 and package "x" give
                // "2:x".
                VMap map = VMap.$("card_position", position + ":" + pkgName)
                        .p("from", fromLauncher ? FROM_LAUNCHER : FROM_APP);
                reportSingleEvent(EVENT_ID_CLICK_TASK, map);
            }
        });
    }

    /**
     * Posts a single task that sends five state events in a fixed order. Each state method runs
     * synchronously inside that task, and each one is still checked by the gates in
     * reportSingleEvent.
     */
    public void reportDayEvent() {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "reportDayEvent");
                reportStateLayoutMode();
                reportStateBlurSwitcher();
                reportStatePrivacySwitcher();
                reportBlurPackages();
                reportStatePin();
            }
        });
    }

    /**
     * The layout status is worked out on the caller's thread, before posting, because it reads the
     * live TaskStackView. Stack mode gives "2", page layout gives "3_1" and anything else gives
     * "3_2". With no view, the same choice is made from RecentsPreferences.
     */
    public void reportEnterRecents(final boolean fromLauncher, TaskStackView taskStackView) {
        String layoutState = "3_1";
        if (taskStackView != null) {
            if (taskStackView.isStackMode()) {
                layoutState = "2";
            } else {
                if (taskStackView.isLayoutPage()) {
                    layoutState = "3_1";
                } else {
                    layoutState = "3_2";
                }
            }
        } else {
            if (RecentsPreferences.getInstance(mContext).isStackMode()) {
                layoutState = "2";
            } else {
                if (RecentsPreferences.getInstance(mContext).isPageMode()) {
                    layoutState = "3_1";
                } else {
                    layoutState = "3_2";
                }
            }
        }
        final String layoutStateFinal = layoutState;
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("from", fromLauncher ? FROM_LAUNCHER : FROM_APP)
                        .p("status", layoutStateFinal);
                reportSingleEvent(EVENT_ID_ENTER_RECENTS, map);
            }
        });
    }

    /**
     * Events are dropped unless network work is allowed and the user-experience switch is on, and
     * a null map is also dropped. The caller's map is changed in place when the uuid is added. The
     * timestamp is in milliseconds.
     */
    public void reportSingleEvent(String launcherEvetId, HashMap<String, String> map) {
        if (!RecentsReportManager.getInstance().isUserAllowInternetWork() || !mUserExperienceSwitch) {
            return;
        }
        if (map == null) {
            return;
        }
        map.put(VCODE_UUID, UUID.randomUUID().toString());
        long tiemStamp = System.currentTimeMillis();
        SingleEvent singleEvent = new SingleEvent(VCODE_MODULE_ID, launcherEvetId,
                tiemStamp, 0, map);
        Tracker.onSingleEvent(singleEvent);
    }

    public void reportSlideTaskDownLock(final String pkgName) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("pkgname", pkgName);
                reportSingleEvent(EVENT_ID_SLIDE_DOWN_LOCK, map);
            }
        });
    }

    /**
     * card_inf joins position, package and lock flag with '#', so 0, "x" and locked give "0#x#1".
     */
    public void reportSlideTaskUpRemove(final int position, final String pkgName,
                                        final boolean isLocked, final boolean fromLauncher) {
        VCodeWorkerThread.post(new Runnable() {
            @Override
            public void run() {
                VMap map = VMap.$("card_inf", position + "#" + pkgName + "#" + (isLocked ? "1" : "0"))
                        .p("from", fromLauncher ? FROM_LAUNCHER : FROM_APP);
                reportSingleEvent(EVENT_ID_SLIDE_UP_REMOVE, map);
            }
        });
    }

    /**
     * Reads "recent_privacy_setting" from the "privacy_settings" preferences. When the key was
     * never written it counts as enabled and is sent as "1".
     */
    public void reportStateBlurSwitcher() {
        SharedPreferences prefs = mContext.getSharedPreferences("privacy_settings",
                Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("recent_privacy_setting", true);
        VMap map = VMap.$("sw_st", enabled);
        reportSingleEvent(EVENT_ID_STATE_BLUR_SWITCHER, map);
    }

    /**
     * A stored layout mode of 4 is sent as "0" and any other value as "1".
     */
    public void reportStateLayoutMode() {
        VMap map = VMap.$("status", RecentsPreferences.getInstance(mContext).getLayoutMode()
                == 4 ? 0 : 1);
        reportSingleEvent(EVENT_ID_STATE_LAYOUT_MODE, map);
    }

    public void reportStatePin() {
        VMap map = VMap.$("sw_st", ActivityManagerWrapper.getInstance()
                .isScreenPinningEnabled());
        reportSingleEvent(EVENT_ID_STATE_PIN, map);
    }

    public void reportStatePrivacySwitcher() {
        SharedPreferences prefs = mContext.getSharedPreferences("privacy_settings",
                Context.MODE_PRIVATE);
        // Same file and default as reportStateBlurSwitcher, but it reads the
        // "recent_dynamic_privacy_setting" key.
        boolean enabled = prefs.getBoolean(
                "recent_dynamic_privacy_setting", true);
        VMap map = VMap.$("sw_st", enabled);
        reportSingleEvent(EVENT_ID_STATE_PRIVACY_SWITCHER, map);
    }

    /**
     * Uses the same gates and uuid step as reportSingleEvent, but the TraceEvent is built without
     * a timestamp.
     */
    public void reportTraceEvent(String launcherEvetId, HashMap<String, String> map) {
        if (!RecentsReportManager.getInstance().isUserAllowInternetWork() ||
                !mUserExperienceSwitch) {
            return;
        }
        if (map == null) {
            return;
        }
        map.put(VCODE_UUID, UUID.randomUUID().toString());
        TraceEvent traceEvent = new TraceEvent(VCODE_MODULE_ID, launcherEvetId, map);
        Tracker.onTraceEvent(traceEvent);
    }

    /**
     * RecentsSettingsObserver calls this from its background executor when USER_EXPERIENCE
     * changes.
     */
    public void setUserExperienceSwitch(boolean userExperienceSwitch) {
        mUserExperienceSwitch = userExperienceSwitch;
    }

    /**
     * Has source retention and declares no allowed values, so it only marks the mode parameter and
     * checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LAYOUT_MODE {
    }

    /**
     * Mode values meant for reportClickChangeLayoutMode, and sent as "0" or "1".
     */
    public static final int LAYOUT_MODE_GRID = 0;

    public static final int LAYOUT_MODE_PAGE = 1;

    /**
     * A string map with chained setters: $ creates a map with one entry, and p adds an entry and
     * returns the same map. Ints are stored with String.valueOf, and booleans become 1 or 0
     * through the int form. A repeated key overwrites the earlier value. The private constructor
     * means every map starts from $.
     */
    public static class VMap extends HashMap<String, String> {
        public static VMap $(String key, int value) {
            return new VMap().p(key, value);
        }

        public VMap p(String key, int value) {
            this.put(key, String.valueOf(value));
            return this;
        }

        public static VMap $(String key, String value) {
            return new VMap().p(key, value);
        }

        public VMap p(String key, String value) {
            this.put(key, value);
            return this;
        }

        public static VMap $(String key, boolean value) {
            return new VMap().p(key, value);
        }

        public VMap p(String key, boolean value) {
            return p(key, value ? 1 : 0);
        }

        private VMap() {
        }
    }

    /**
     * Identifier source passed to TrackerConfig.init. Only OAID, AAID and VAID return values,
     * taken from IdentifierManager with the plugin context of
     * LauncherCallbackWrapper.LAUNCHER_CALLBACK. Every other ID returns null.
     */
    public static class RecentIIdentifier implements IIdentifier {

        private RecentIIdentifier() {
        }

        @Override
        public String getGuid() {
            return null;
        }

        @Override
        public String getSN() {
            return null;
        }

        @Override
        public String getGaid() {
            return null;
        }

        @Override
        public String getOaid() {
            return IdentifierManager.getOAID(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext());
        }

        @Override
        public String getAaid() {
            return IdentifierManager.getAAID(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext());
        }

        @Override
        public String getVaid() {
            return IdentifierManager.getVAID(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getPluginContext());
        }

        @Override
        public String getDid() {
            return null;
        }

        @Override
        public String getEmmcid() {
            return null;
        }

        @Override
        public String getAsid() {
            return null;
        }
    }
}
