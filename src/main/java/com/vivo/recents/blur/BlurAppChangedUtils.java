/*
 * Maps integer keys to content URIs under a single blurapp authority and exposes the common ones
 * as precomputed Uri constants. Callers either read these URIs directly or pass a key to
 * notifyBlurAppChanged. That method posts a content-change notification for the key's URI onto the
 * WhiteListHelper handler, so observers registered on that URI are told that the data has changed.
 */
package com.vivo.recents.blur;

import android.content.Context;
import android.net.Uri;

import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.util.LogUtils;

public class BlurAppChangedUtils {
    private static final String TAG = "BlurAppChangedUtils";

    // key for content uri
    public static final int RECENTS_BLUR_APP = 101;

    // uri to get status of privacy setting(self, dynamic)
    public static final int PRIVACY_SETTING_SWITCH = 102;
    public static final int DYNAMIC_SETTING_SWITCH = 103;
    public static final int CLOSED_RECENTS_BLUR_APP = 104;



    /**
     * Has a path in getUri but no precomputed Uri field, so callers reach it through getUri or
     * notifyBlurAppChanged with the key.
     */
    public static final int DYNAMIC_PRIVACY_APP = 105;

    public static final int LOCK_APP = 106;
    public static final int ADD_RECENTS_BLUR_APP = 106;


    // uri to get layout mode
    public static final int LAYOUT_MODE = 107;

    public static final int KILL_RECENTS_PROCESS = 108;

    public static final int ALL_CLOSED_RECENT_BLUR_APP = 109;

    public static final int LAYOUT_MODE_INNER = 110;

    // all uri
    public static final Uri SELF_PRIVACY_LIST_URI = BlurAppChangedUtils.getUri(RECENTS_BLUR_APP);
    public static final Uri PRIVACY_SETTING_URI = BlurAppChangedUtils.getUri(PRIVACY_SETTING_SWITCH);
    public static final Uri DYNAMIC_PRIVACY_SETTING_URI =
            BlurAppChangedUtils.getUri(DYNAMIC_SETTING_SWITCH);
    public static final Uri LAYOUT_MODE_SETTING_URI = BlurAppChangedUtils.getUri(LAYOUT_MODE);
    public static final Uri LAYOUT_MODE_INNER_SETTING_URI = BlurAppChangedUtils.getUri(LAYOUT_MODE_INNER);
    public static final Uri RECENTS_BLUR_APP_SETTING_URI =
            BlurAppChangedUtils.getUri(CLOSED_RECENTS_BLUR_APP);
    public static final Uri KILL_RECENTS_PROCESS_URI = BlurAppChangedUtils.getUri(KILL_RECENTS_PROCESS);
    public static final Uri ALL_CLOSED_RECENT_BLUR_APP_URI = BlurAppChangedUtils.getUri(ALL_CLOSED_RECENT_BLUR_APP);

    public static Uri getUri(int key) {
        LogUtils.d(TAG, "getUri " + key);
        String keyStr = null;
        switch (key) {
            case RECENTS_BLUR_APP:
                keyStr = "/recents_blur_app";
                break;
            case PRIVACY_SETTING_SWITCH:
                keyStr = "/privacy_setting_switch";
                break;
            case DYNAMIC_SETTING_SWITCH:
                keyStr = "/dynamic_setting_switch";
                break;
            case CLOSED_RECENTS_BLUR_APP:
                keyStr = "/closed_recents_blur_app";
                break;
            case DYNAMIC_PRIVACY_APP:
                keyStr = "/dynamic_privacy_app";
                break;
            case LAYOUT_MODE:
                keyStr = "/layout_mode";
                break;
            case LAYOUT_MODE_INNER:
                keyStr = "/layout_mode_inner";
                break;
            case KILL_RECENTS_PROCESS:
                keyStr = "/kill_recents_process";
                break;
            case LOCK_APP:
                keyStr = "/software_lock_app";
                break;
            case ALL_CLOSED_RECENT_BLUR_APP:
                keyStr = "/all_closed_recents_blur_app";
                break;
            // An unlisted key leaves keyStr null, and string concatenation then appends the
            // literal text null directly after the authority.
            default:
                break;
        }
        return Uri.parse("content://com.bbk.launcher2.recents.blurapp" + keyStr);
    }

    /**
     * Returns at once and does the notification later on the handler's thread, so the URI is built
     * inside run(); the context stays referenced until the posted task runs.
     */
    public static void notifyBlurAppChanged(final Context context, final int key) {
        WhiteListHelper helper = WhiteListHelper.getInstance(context, true);
        helper.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A null observer means no registered observer is excluded, so every observer
                // watching this URI is notified.
                context.getContentResolver().notifyChange(
                        BlurAppChangedUtils.getUri(key), null);
            }
        });
    }
}
