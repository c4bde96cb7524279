/*
 * Builds a key/value event record and hands it to a shared background handler, which passes it
 * with a timestamp to ExceptionPolicyManager.recordEvent. The constructor checks version, level (1
 * to 5) and trouble (0 or 1), logging and leaving out any invalid one, and send refuses to post
 * while any of the three is absent. putData, setSubType and setReason add optional fields under
 * prefix rules that tie subtype to the event id and reason to the subtype, so setSubType must come
 * before setReason. All instances share one lazily started handler thread through static fields.
 * Each send queues its own ContentValues built from the current values.
 */
package app.exception;

import android.content.ContentValues;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import vivo.app.epm.ExceptionPolicyManager;
import vivo.util.VLog;

public class PolicyEventBuilder {
    // 事件id int
    public int eventId;
    // 参数容器
    public ContentValues values;

    /**
     * Created once by the first send that runs while enabled, then shared by every instance;
     * volatile so the double-checked read in send sees a fully built handler.
     */
    public static volatile HandlerThread thread;
    public static volatile Handler handler;
    /**
     * When false, send still validates but posts nothing.
     */
    public static boolean enabled = true;

    /**
     * @param eventId 事件id(必填)
     * @param appVersion 应用版本(必填)
     * @param level 级别 1-5(必填)
     * @param trouble 是否故障 0-1(必填)
     */
    public PolicyEventBuilder(int eventId, String appVersion, int level, int trouble) {
        // Invalid constructor arguments are logged and left out of values, so send will later
        // refuse to post.
        values = new ContentValues();
        this.eventId = eventId;
        if (!TextUtils.isEmpty(appVersion)) {
            values.put("version", appVersion);
        } else {
            VLog.e("FFPM", "Error. Your app version should not be empty !");
        }
        if (level >= 1 && level <= 5) {
            values.put("level", level);
        } else {
            VLog.e("FFPM", "Error. Your level param should between 1 to 5!");
        }
        if (trouble >= 0 && trouble <= 1) {
            values.put("trouble", trouble);
        } else {
            VLog.e("FFPM", "Error. Your trouble param value should be 0 or 1!");
        }
    }

    public void send() {
        // level, trouble and version are each checked in turn; the first one missing is logged and
        // send returns without queuing.
        if (values.get("level") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setLevel method!");
            return;
        }
        if (values.get("trouble") == null) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setTrouble method!");
            return;
        }

        if (TextUtils.isEmpty(values.getAsString("version"))) {
            VLog.e("FFPM", "ErrorState. You may have forgotten to call the setAppVersion method!");
            return;
        }
        if (enabled) {
            // Double-checked locking on the class makes concurrent first sends start only one
            // thread.
            if (handler == null) {
                synchronized (PolicyEventBuilder.class) {
                    if (handler == null) {
                        thread = new HandlerThread("FFPMThread");
                        thread.start();
                        Looper looper = thread.getLooper();
                        // With no looper, handler stays null and this send is dropped, so a later
                        // send starts another thread and tries again.
                        if (looper == null) {
                            VLog.e("FFPM", "ErrorState. Can not get Looper!");
                            return;
                        }
                        handler = new EventHandler(looper);
                    }
                }
            }
            Message message = handler.obtainMessage();
            message.arg1 = eventId;
            // Queues a new ContentValues built from values, so setters called after send do not
            // change this message.
            message.obj = new ContentValues(values);
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the handler thread and forwards each message, with the event id from arg1 and the
     * values from obj.
     */
    public static class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // The timestamp is taken when the message is handled, not when send was called.
                ExceptionPolicyManager.getInstance().recordEvent(msg.arg1, System.currentTimeMillis(), (ContentValues) msg.obj);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 添加事件关键数据，最多20个
     * @param index 数据索引 1-20(index不同,数据不会被覆盖，自己注意不要越界)
     * @param data 数据
     */
    public PolicyEventBuilder putData(int index, String data) {
        // Index 3 stores under key data3; calling again with the same index replaces the earlier
        // data.
        if (index >= 1 && index <= 20) {
            values.put("data" + index, data);
        } else {
            VLog.e("FFPM", "Invalid index. Your index should between 1 to 20.");
        }
        return this;
    }

    /**
     * Example: with subtype 12_net, reason 12_net_timeout is stored, while 12_timeout fails the
     * prefix check and 12_net_ fails the length check. A rejected reason leaves any earlier reason
     * in place.
     */
    public PolicyEventBuilder setReason(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            String subType = values.getAsString("subtype");
            if (TextUtils.isEmpty(subType)) {
                VLog.e("FFPM", "Error. You should call setSubType before calling setReason.");
                return this;
            }
            if (!reason.startsWith(subType + "_")) {
                VLog.e("FFPM", "Error. Your reason is not starts with " + subType + "_.");
                return this;
            }
            if (reason.length() == subType.length() + 1) {
                VLog.e("FFPM", "Error. The length of your reason is non-compliant.");
                return this;
            }
            values.put("reason", reason);
        } else {
            VLog.e("FFPM", "Error. Your reason param should not be empty !");
        }
        return this;
    }

    /**
     * Example: with eventId 12, subtype 12_net is stored, while 12_ fails the length check and
     * 13_net fails the prefix check. An empty subtype is ignored without a log, unlike an empty
     * reason.
     */
    public PolicyEventBuilder setSubType(String subType) {
        if (!TextUtils.isEmpty(subType)) {
            if (!subType.startsWith(eventId + "_")) {
                VLog.e("FFPM", "Error. Your subtype is not starts with " + eventId + "_");
                return this;
            }
            if (subType.length() == String.valueOf(eventId).length() + 1) {
                VLog.e("FFPM", "Error. The length of your subtype is non-compliant.");
                return this;
            }
            values.put("subtype", subType);
        }
        return this;
    }
}
