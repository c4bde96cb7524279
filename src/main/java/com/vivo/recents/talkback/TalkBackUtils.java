/*
 * Joins two accessibility strings as "first-second" and relabels a view's click for the reader.
 * The resource overload reads its text through the application context captured when the class
 * loads. changeTalkBackString passes the view to TalkBackManager, which strips click and
 * long-click and then adds click again with the given label.
 */
package com.vivo.recents.talkback;

import android.content.Context;
import android.view.View;

import com.vivo.recents.R;
import com.vivo.recents.RecentsApplication;

public class TalkBackUtils {
    public static final String CONNECTION_FORMAT_STRING = "%1$s-%2$s";//无障碍字符串链接格式
    private static Context sContext = RecentsApplication.getRightContext();

    //tips:无障碍字符串链接result 格式%1$s-%2$s
    public static String connectionAccessibilityString(int resId, String text) {
        // For example, a resource text "Wi-Fi" with text "on" gives "Wi-Fi-on".
        return String.format(CONNECTION_FORMAT_STRING,
                sContext.getResources().getString(resId), text);
    }

    //tips:无障碍字符串链接result 格式%1$s-%2$s
    public static String connectionAccessibilityString(String first, String second) {
        return String.format(CONNECTION_FORMAT_STRING, first, second);
    }
    //改变TalkBack 描述，并使ACTION_CLICK不可点击
    public static void changeTalkBackString(View view, int res) {
        // A null view is ignored. The label is resolved through the view's own resources, not the
        // stored context.
        if (view != null) {
            TalkBackManager.setInitializeAccessibilityNodeInfo(view, null, view.getResources().getString(res), false);
        }
    }

    //一般面对“开启” “关闭”，“开关” 使用
    public static void setTalkBackStringToOpen(View view) {
        changeTalkBackString(view, R.string.speech_open);
    }

    public static void setTalkBackStringToSwitch(View view) {
        changeTalkBackString(view, R.string.speech_switch);
    }

}
