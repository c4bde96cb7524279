package com.vivo.vgc.dpm;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone maker's enterprise device policy manager, answered from secure settings
 * that a run can set: the custom build type "vgc_custom_type" (0, a plain build, by default), each
 * restriction policy "vgc_policy_ID" of a user (0, not restricted, by default) and each restriction
 * list "vgc_policy_list_ID" of a user (comma separated, empty by default).
 */
public class VivoDevicePolicyManager {
    private static ContentResolver resolver() {
        return ActivityThread.currentApplication().getContentResolver();
    }

    public int getCustomType() {
        return Settings.Secure.getInt(resolver(), "vgc_custom_type", 0);
    }

    public int getRestrictionPolicy(ComponentName admin, int policyId, int userId) {
        String value = Settings.Secure.getStringForUser(resolver(), "vgc_policy_" + policyId, userId);
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public List<String> getRestrictionInfoList(ComponentName admin, int policyId, int userId) {
        String value = Settings.Secure.getStringForUser(resolver(), "vgc_policy_list_" + policyId, userId);
        return TextUtils.isEmpty(value) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split(",")));
    }
}
