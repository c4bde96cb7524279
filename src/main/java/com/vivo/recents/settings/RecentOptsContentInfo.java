/*
 * Holds the display data for one launchable activity: package, uid, label, pinyin key, icon and
 * dual flag. setAppInfo fills it. It reads the shared AppLabelCache first and, on a miss, loads,
 * cleans and stores the label. Equality and hashing use only label and package, so a dual entry
 * whose label carries a user badge is not equal to the primary one.
 */
package com.vivo.recents.settings;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.UserHandle;

import com.vivo.recents.util.IndexUtils;
import com.vivo.recents.util.LogUtils;

import java.text.Collator;
import java.util.Objects;

public class RecentOptsContentInfo {

    private static final String TAG = "RecentOptsContentInfo";
    private int mUid;
    private String mPinYin = null;
    private Bitmap mAppIcon = null;
    private String mAppLabel = null;
    private String mAppPkg = null;
    private boolean mIsDual = false;
    private ActivityInfo mActivityInfo = null;

    /**
     * Trims, then removes the first character as long as the whole remaining string collates
     * before "0" under the default Collator. It stops at the first string that does not; if every
     * character goes, the result is "".
     */
    private String getCleanString(String str) {
        String resultStr = str.trim(); // remove blank character.

        while (resultStr != null && resultStr.length() > 0) {
            if (Collator.getInstance().compare(resultStr, "0") < 0) { // remove for getPinYin
                resultStr = resultStr.substring(1);
            } else {
                break;
            }
        }

        return resultStr;
    }

    /**
     * Uid, icon, pinyin and dual flag play no part in equality; label and package decide it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RecentOptsContentInfo contentInfo = (RecentOptsContentInfo) o;
        return Objects.equals(mAppLabel, contentInfo.mAppLabel)
                && Objects.equals(mAppPkg, contentInfo.mAppPkg);
    }

    public ActivityInfo getActivityInfo() {
        return mActivityInfo;
    }

    public Bitmap getAppIcon() {
        return mAppIcon;
    }

    public String getAppLabel() {
        return mAppLabel;
    }

    public String getAppPkg() {
        return mAppPkg;
    }

    public String getPinYin() {
        return mPinYin;
    }

    public int getUid() {
        return mUid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mAppLabel, mAppPkg);
    }

    public boolean isDual() {
        return mIsDual;
    }

    /**
     * Only the icon reference is dropped; label and pinyin stay usable.
     */
    public void releaseResouce() {
        mAppIcon = null;
    }

    /**
     * Set info of specified ActivityInfo
     *
     * @param context        Context
     * @param activityInfo   ActivityInfo
     * @param isDual         true if Dual else false
     * @param pm             PackageManager
     * @param userHandle     UserHandle, to getUserBadgedLabel()
     */
    public void setAppInfo(Context context, ActivityInfo activityInfo,
            boolean isDual, PackageManager pm, UserHandle userHandle) {
        // activityInfo and its applicationInfo must be non-null, or this throws before anything is
        // cached.
        mActivityInfo = activityInfo;
        mAppPkg = mActivityInfo.packageName;
        mUid = mActivityInfo.applicationInfo.uid;

        String languageTag = context.getResources().getConfiguration()
                .locale.toLanguageTag();
        if (languageTag != AppLabelCache.getInstance().getLanguageTag()) {
            AppLabelCache.getInstance().setLanguageTag(languageTag);
            AppLabelCache.getInstance().removeAllAppLabels();
        }
        // The cache holds the cleaned, unbadged label, so the primary and dual entries of one
        // package share it and the badge is added after the lookup.
        mAppLabel = AppLabelCache.getInstance().getAppLabel(mAppPkg);
        if (mAppLabel == null) {
            mAppLabel = mActivityInfo.applicationInfo.loadLabel(pm).toString();
            mAppLabel = getCleanString(mAppLabel);
            AppLabelCache.getInstance().addAppLabel(mAppPkg, mAppLabel);
        }

        if (isDual && userHandle != null) {
            mAppLabel = pm.getUserBadgedLabel(mAppLabel, userHandle).toString();
        } else {
            if (userHandle == null) {
                LogUtils.d(TAG, "setAppInfo: userHandle is null");
            }
        }
        // The pinyin key is taken from the final label, including any user badge.
        mPinYin = IndexUtils.getPinYinByLabel(mAppLabel);

        mIsDual = isDual;
    }

}
