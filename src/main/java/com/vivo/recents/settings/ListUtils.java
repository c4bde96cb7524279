/*
 * Static helpers that turn lists of app spec strings into '#'-joined package strings and split a
 * separated string back into a list.
 */
package com.vivo.recents.settings;

import android.text.TextUtils;

import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class ListUtils {

    private static final String TAG = "ListUtils";

    /**
     * Convert spec-strings to pkg-strings
     * 将appInfo的app分隔串转换为app分隔串(pkg1#pkg2...)
     */
    public static String convertQuickLaunchAppsToPkgs(List<String> appSpecs) {
        // Each spec gives its text before the first comma, followed by '#': ["a,1", "b,2"] becomes
        // "a#b#", and an empty list gives "".
        StringBuilder result = new StringBuilder();
        if (appSpecs == null) {
            LogUtils.d(TAG, "convertQuickLaunchAppsToPkgs appSpecs is null !");
            return result.toString();
        }
        for (String appSpec : appSpecs) {
            String[] name = appSpec.split(",");
            result.append(name[0]);
            result.append('#');
        }
        return result.toString();
    }

    /**
     * Convert spec-strings to spec-list.
     * 将appInfo的app分隔串转换为appInfo的app串列表
     */
    public static List<String> specStrToSpecList(String appSpecsStr, String theSeparater) {
        // Null or empty input returns a new empty list and never runs split.
        if (TextUtils.isEmpty(appSpecsStr)) {
            return new ArrayList<>();
        }
        List<String> result = new ArrayList<>();
        try {
            // The separator is a regular expression; a pattern that does not compile returns an
            // empty list instead of throwing.
            Collections.addAll(result, appSpecsStr.split(theSeparater));
        } catch (PatternSyntaxException pe) {
            return new ArrayList<>();
        }
        return result;
    }

}
