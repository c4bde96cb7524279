/*
 * Carries recents privacy and layout settings between devices through the transfer SDK's
 * DataBackupRestore hooks. On the sending side, onInit with mode 4 copies the privacy switches,
 * the per-app privacy list, the speed-up whitelist and the layout choices into fields, and onRead
 * streams them out as a JSON document or as a compact byte layout. On the receiving side, onInit
 * with mode 5 keeps the Context, onWrite buffers incoming chunks, and onWriteFinish parses the
 * buffer with restoreData or writeDataTypeByte. The format is chosen by getSupportStackingType,
 * which reads the device info JSON that setInfo stores in this class's own SharedPreferences and
 * that getInfo clears.
 */
package com.android.quickstep.easytransfer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.android.quickstep.easytransfer.entity.CompatResult;
import com.android.quickstep.easytransfer.entity.DeviceCompatInfo;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.blur.BlurAppChangedUtils;
import com.vivo.recents.recents.utils.RecentsPreferences;
import com.vivo.recents.settings.WhiteListHelper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.VersionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host calls onInit first. Mode 4 must run before onRead yields any data, and restoreData and
 * writeDataTypeByte both use the Context kept by mode 5; writeDataTypeByte returns without
 * restoring anything when that Context is null.
 */
public class BlurBackupRestoreDataChunk extends DataBackupRestore {
    private static final String TAG = "BlurBackupRestoreDataChunk";
    private Context mContext;
    /**
     * Filled by onInit mode 4. On fold devices it also carries an extra "innerLayout" entry, which
     * the byte-format reader treats as a marker.
     */
    private List<String> mSelfPrivacyList;
    /**
     * Filled by onInit mode 4 with flagValue inserted at index 0, so its toString opens the second
     * section of the byte layout.
     */
    private List<String> mSpeedUpWhiteList;
    private boolean mIsPrivacySettingOn = true;
    private boolean mIsDynamicSettingOn = true;
    private boolean mLayoutMode;
    private boolean mLayoutModeInner;
    private boolean mIsStacking;
    private static final String KEY_PRIVACY_SETTING = "privacySettingOn";
    private static final String KEY_DYNAMIC_SETTING = "dynamicSettingOn";
    private static final String KEY_BLUR_APPS = "blurPackages";
    private static final String KEY_WHITELIST_APPS = "lockPackages";
    /**
     * Gates onRead. It is set by onInit mode 4; the byte format clears it once every byte is read,
     * but the JSON format leaves it set.
     */
    private boolean mReaded;
    /**
     * JSON snapshot built once per mode 4 init; onRead's JSON path hands it out in slices.
     */
    private byte[] mBackupDataBytes;
    private static final String KEY_RECENTS_LAYOUT_MODE = "layout_mode";
    private static final String KEY_RECENTS_LAYOUT_MODE_INNER = "layout_mode_inner";

    /**
     * Shared by both read formats; onInit mode 4 resets it to 0.
     */
    private int mReadPosition;//读数据的索引
    /**
     * Info type for which getInfo reports support and clears the stored device info.
     */
    public static final int TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_ENABLE = 0x4000;
    /**
     * Collects every onWrite chunk; onWriteFinish consumes it and sets it back to null, so the
     * next transfer starts empty.
     */
    private ByteArrayOutputStream mRestoreDataBytesBos;
    private int mMode;
    /**
     * Single-byte values of the byte layout: OFF and ON for the two switches, the 0x2 marker for
     * the new hide style, and GRID and PAGE for the layout bytes.
     */
    private static final byte OFF = 0x0;
    private static final byte ON = 0x1;
    private static final byte RECENT_APP_HIDE_NEW_STYLE_FLAG = 0x2;
    private static final byte GRID = 0x4;
    private static final byte PAGE = 0x3;
    private static final byte STACK = 0x5;
    private static final byte TILING = 0x6;


    /**
     * Builds the byte layout [privacy switch][dynamic switch][0x2, new style only][privacy list
     * text][whitelist text][inner layout byte, fold only][outer layout byte] and copies the part
     * from mReadPosition into the buffer. Example, non-fold and old style, with privacy list [a]
     * and whitelist [", lockList"]: the 2 switch bytes plus "[a]" give 5 bytes, "[, lockList]"
     * adds 12, and the layout byte makes 18. The whole array is rebuilt on every call, so the
     * fields must stay unchanged between reads.
     */
    private int dataTypeByte(byte[] bytes) {
        byte[] privacyByte;
        // Returns -1 when no privacy list has been loaded.
        if (mSelfPrivacyList == null) {
            LogUtils.e(TAG, "onRead() mSelfPrivacyList == null");
            return -1;
        } else {
            int length;
            privacyByte = mSelfPrivacyList.toString().getBytes(StandardCharsets.UTF_8);
            byte[] total;
            // One extra slot holds the 0x2 marker, which tells a new-style receiver that the text
            // starts at index 3.
            if (VersionUtils.isRecentAppHideNewStyle()) {
                length = privacyByte.length + 3;
            } else {
                length = privacyByte.length + 2;
            }

            total = new byte[length];
            total[0] = mIsPrivacySettingOn ? ON : OFF;
            total[1] = mIsDynamicSettingOn ? ON : OFF;
            if (VersionUtils.isRecentAppHideNewStyle() && total.length > 2) {
                total[2] = RECENT_APP_HIDE_NEW_STYLE_FLAG;
                LogUtils.d(TAG, " total[2] = " + total[2]);
            }
            LogUtils.d(TAG, "onRead ");
            // Copies the text to the end of the array, right after the two or three header bytes.
            System.arraycopy(privacyByte, 0, total, length - privacyByte.length, privacyByte.length);
            privacyByte = total;
        }


        // The flagValue entry at index 0 makes this text start with "[, lockList". Once the
        // receiver strips the brackets, the privacy text joins the marker with ", " between them.
        byte[] speed = mSpeedUpWhiteList.toString().getBytes(StandardCharsets.UTF_8);

        // Trailing layout bytes: inner and outer on fold devices, outer only otherwise.
        int foldLength = VersionUtils.isFold() ? 2 : 1;


        byte[] total1 = new byte[privacyByte.length + speed.length + foldLength];

        System.arraycopy(privacyByte, 0, total1, 0, privacyByte.length);
        // The offset works out to privacyByte.length, so the whitelist text follows the privacy
        // part directly and foldLength bytes stay free at the end.
        System.arraycopy(speed, 0, total1, total1.length - speed.length - foldLength, speed.length);

        if (VersionUtils.isFold()) {
            // The inner byte is GRID when the inner pref equals 4, else PAGE; writeDataTypeByte
            // maps GRID back to 4 and anything else to 0.
            total1[total1.length - 2] = mLayoutModeInner ? GRID : PAGE;
        }

        // The outer byte is PAGE when recents_layout_mode is 0 and GRID otherwise. The receiver
        // saves 0 for any byte other than GRID and 4 for GRID, so a zero setting comes back as 0
        // and any other setting as 4.
        total1[total1.length - 1] = mLayoutMode ? PAGE : GRID;
        // The stream starts at mReadPosition, so read copies at most bytes.length of the remaining
        // bytes.
        ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(total1, mReadPosition, total1.length);

        // Each read goes on from mReadPosition, so longer data comes out over several calls.
        // Clearing mReaded after the last bytes makes every later onRead return -1 until mode 4
        // runs again.
        int length = 0;
        try {
            length += mByteArrayInputStream.read(bytes);
        } catch (IOException e) {
            LogUtils.e(TAG, "SDK read from module failed:" + e);
        }
        mReadPosition += length;
        mReaded = mReadPosition < total1.length;
        LogUtils.d(TAG, "onRead: length = " + length);
        return length;
    }


    /**
     * JSON form of the mode 4 snapshot. A JSONException is only logged, so the object may lack the
     * keys that follow the failing put. The lists go in as built in onInit, including the
     * "innerLayout" and flagValue entries.
     */
    private JSONObject getBackUpData() {
        JSONObject backUpJson = new JSONObject();
        try {

            backUpJson.put(KEY_RECENTS_LAYOUT_MODE, mLayoutMode);
            if (VersionUtils.isFold()) {
                LogUtils.d(TAG, "getBackUpData layoutModeInner = " + mLayoutModeInner);
                backUpJson.put(KEY_RECENTS_LAYOUT_MODE_INNER, mLayoutModeInner);
            }
            backUpJson.put(KEY_PRIVACY_SETTING, mIsPrivacySettingOn);
            backUpJson.put(KEY_DYNAMIC_SETTING, mIsDynamicSettingOn);
            backUpJson.put("recents_view_mode", mIsStacking);

            JSONArray blurapp = new JSONArray(mSelfPrivacyList);
            backUpJson.put(KEY_BLUR_APPS, blurapp);
            JSONArray lockapp = new JSONArray(mSpeedUpWhiteList);
            backUpJson.put(KEY_WHITELIST_APPS, lockapp);

        } catch (JSONException e) {
            LogUtils.d(TAG, "getBackUpData error:" + e);
        }

        return backUpJson;
    }

    /**
     * True when the recents settings layout value is 0.
     */
    private boolean getIsStacking(Context context) {
        boolean isStacking = RecentsPreferences.getInstance(context).getSettingsLayoutValue()
                == 0 ? true :false;
        return isStacking;
    }

    /**
     * True when recents_layout_mode is 0, which is also its default.
     */
    private boolean getLayoutMode(Context context) {

        int mLayoutModePage = context.getSharedPreferences("pref_recents", Context.MODE_PRIVATE)
                .getInt("recents_layout_mode", 0);
        return mLayoutModePage == 0;
    }

    /**
     * The default of 4 means a device without this pref reports true.
     */
    private boolean getLayoutModeInner(Context context) {
        int mLayoutModePage = context.getSharedPreferences("pref_recents", Context.MODE_PRIVATE)
                .getInt("recents_layout_mode_inner", 4);
        return GRID == mLayoutModePage;
    }

    /**
     * Reads the device info JSON stored by setInfo. An absent or empty value picks the byte format
     * (false); otherwise the JSON's recents_view_mode boolean decides. Malformed JSON or a missing
     * key makes this throw a RuntimeException, which surfaces from onRead or onWriteFinish.
     */
    private boolean getSupportStackingType() {
        Context mContext = RecentsApplication.getRightContext();
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
                TAG, Context.MODE_PRIVATE);

        String infoJson = mSharedPreferences.getString("oldDeviceInfo", "");
        boolean retval;
        if (infoJson == null || "".equals(infoJson)) {
            retval = false;
        } else {
            try {
                JSONObject jsObj = new JSONObject(infoJson);
                retval = jsObj.getBoolean("recents_view_mode");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        LogUtils.d(TAG, "supportStackingType:" + retval);
        return retval;
    }

    /**
     * Marker between the privacy list and the whitelist. writeDataTypeByte strips its commas and
     * spaces in place, so after a restore this instance holds "lockList", and a later backup from
     * it inserts that form.
     */
    private String flagValue = ", lockList";

    /**
     * Parses the byte layout built by dataTypeByte and applies it. Example: "[a]" followed by "[,
     * lockList, c]" loses its brackets to become "a, lockList, c", which splits into a, lockList
     * and c. Entries before the marker go to the privacy list and entries after it to the speed-up
     * whitelist. Any exception is logged and ends parsing, but prefs already applied stay written.
     */
    private void writeDataTypeByte(byte[] data, int offset, int buffsize) {
        LogUtils.d(TAG, "onWrite() called with: bytes = [" + data + "], off = [" + offset + "], len = [" + buffsize + "]");
        if (mContext == null) {
            LogUtils.e(TAG, "onWrite  mContext == null");
            return;
        }
        SharedPreferences.Editor editor = mContext.getSharedPreferences("pref_recents", mContext.MODE_PRIVATE).edit();
        SharedPreferences.Editor editor2 = mContext.getSharedPreferences("privacy_settings", mContext.MODE_PRIVATE).edit();
        ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();


        try {
            mByteArrayOutputStream.write(data, offset, buffsize);
            mByteArrayOutputStream.flush();
            byte[] tmpBytes = mByteArrayOutputStream.toByteArray();
            // At least the two switch bytes are needed.
            if (tmpBytes.length < 2) {
                LogUtils.e(TAG, "onWrite =====  tmpBytes.length < 2 字节数组小于2");
                return;
            }
            boolean isPrivacyOn = (tmpBytes[0] == ON) ? true : false;
            boolean isDynamicOn = (tmpBytes[1] == ON) ? true : false;
            int start = 2;
            // A new-style receiver looks for the 0x2 marker. Without it the text starts at index
            // 2, and a sender with privacy off but dynamic on has dynamic turned off.
            if (VersionUtils.isRecentAppHideNewStyle() && tmpBytes.length > 2) {
                if (tmpBytes[2] != RECENT_APP_HIDE_NEW_STYLE_FLAG && !isPrivacyOn && isDynamicOn) {
                    isDynamicOn = false;
                }
                start = tmpBytes[2] == RECENT_APP_HIDE_NEW_STYLE_FLAG ? 3 : 2;
                LogUtils.d(TAG, "onWrite tmpBytes[2] = " + tmpBytes[2]+", privacySetting = " + isPrivacyOn+", dynamicPrivacySetting = " + isDynamicOn);
            }
            // Only the last byte decides: GRID restores layout 4 below, and any other value
            // restores 0.
            boolean isPage = (tmpBytes[tmpBytes.length - 1] == GRID) ? true : false;
            LogUtils.d(TAG, " onWrite    isPage ===== " + isPage);
            editor2.putBoolean("recent_privacy_setting", isPrivacyOn);
            editor2.putBoolean("recent_dynamic_privacy_setting", isDynamicOn);
            editor2.apply();
            // This editor has no pending changes; the layout is saved through RecentsPreferences
            // at the end.
            editor.apply();
            int layoutMode = isPage ? GRID : 0;
            int textEnd = tmpBytes.length - 1;
            // A fold sender puts its inner layout byte right before the outer one; the text itself ends with ']'.
            if (textEnd > start && (tmpBytes[textEnd - 1] == GRID || tmpBytes[textEnd - 1] == PAGE)) {
                textEnd--;
            }
            // Decodes only the text between the header and the trailing layout byte or bytes.
            String total = StringFactory.newStringFromBytes(tmpBytes, start, textEnd - start, StandardCharsets.UTF_8);
            // Fewer than 3 characters means there is no usable list text, so nothing beyond the
            // two switches is restored.
            if (total.length() < 3) {
                LogUtils.e(TAG, "onWrite =====  total.length() < 3 字符串数组为空");
                return;
            }

            // Removes every bracket so the two list texts merge. With an empty privacy list, "[][,
            // lockList]" becomes ", lockList", whose first split piece is empty and matches no
            // package.
            total = total.replaceAll("[\\[\\]]", "");
            LogUtils.d(TAG, "onWrite ========self privacy app list == " + total);
            List<String> privacyList = new ArrayList<String>();
            List<String> speedUp = new ArrayList<String>();
            PackageManager pm = mContext.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Collects the package names that have a launcher activity on this device; privacy
            // entries outside this set are dropped.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

            Set<String> mLauncherList = new HashSet<String>();
            for (ResolveInfo resolveInfo : resolveInfos) {
                ActivityInfo actInfo = resolveInfo.activityInfo;
                if (actInfo == null) {
                    continue;
                }
                String pkName = actInfo.packageName;
                if (pkName == null) {
                    continue;
                }
                mLauncherList.add(pkName);
            }

            String[] split = total.split(", ");
            boolean flag = false;
            // Turns ", lockList" into "lockList" so it matches a split piece; later calls leave it
            // unchanged.
            flagValue = flagValue.replaceAll("[,\\s]+", "");
            LogUtils.d(TAG, " flagValue   =====  " + flagValue);
            for (String pkg : split) {
                if (!flag) {
                    if (pkg.equals(flagValue)) {
                        flag = true;
                        continue;
                    } else {
                        // On fold devices the "innerLayout" entry restores the inner layout from
                        // the second-to-last byte. This happens before the outer layout is saved
                        // at the end.
                        if (VersionUtils.isFold() &&
                                pkg.equals("innerLayout")) {
                            boolean isPageFlod = (tmpBytes[tmpBytes.length - 2] == 0x4) ? true : false;
                            LogUtils.d(TAG, " onWrite    isPageFold ===== " + isPageFlod);
                            int innerLayoutModeSetting = isPageFlod ? 4: 0;
                            RecentsPreferences.getInstance(mContext).saveLayoutMode(innerLayoutModeSetting);
                        }

                        if (mLauncherList.contains(pkg)) {
                            privacyList.add(pkg);
                        }
                        continue;
                    }
                }
                // Skips repeated markers and empty pieces in the whitelist section.
                if (pkg.equals(flagValue) || pkg.equals("")) {
                    continue;
                }
                LogUtils.d(TAG, " pkg   =====  " + pkg);
                speedUp.add(pkg);
            }

            LogUtils.d(TAG, " matchedPackages   =====  " + privacyList.toString());


            LogUtils.d(TAG, " speedUp.WhiteList  ==== " + speedUp.toString());

            // An empty whitelist still makes one call, passing null.
            if (speedUp.size() > 0) {
                for (int i = 0; i < speedUp.size(); i++) {
                    String tmp = speedUp.get(i);
                    LogUtils.d(TAG, " tmp == " + tmp);
                    WhiteListHelper.getInstance(mContext, true).addAppToSpeedUpWhiteList(tmp, 0);
                }
            } else {
                WhiteListHelper.getInstance(mContext, true).addAppToSpeedUpWhiteList(null, 0);
            }
            WhiteListHelper.getInstance(mContext, true).saveSelfPrivacyPkgnames(privacyList);
            // Sends three change notifications, in this order, after both lists are saved.
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 103);
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 102);
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 101);
            RecentsPreferences.getInstance(mContext).saveLayoutMode(layoutMode);
            // This path writes 1 here, while restoreData writes 0 or 1 taken from the backup.
            Settings.Secure.putInt(mContext.getContentResolver(), "recents_view_mode", 1);
        } catch (Exception e) {
            LogUtils.e(TAG, "SDK write to module failed:" + e);
        }
    }

    /**
     * UTF-8 bytes of getBackUpData's JSON; onInit mode 4 caches them in mBackupDataBytes.
     */
    public byte[] getBackupDataBytes() {
        JSONObject jsonObject = getBackUpData();
        byte[] bytes = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        return bytes;
    }

    @Override
    public String getInfo(int type) {
        LogUtils.d(TAG," getInfo ---   type ===  = " + type);
        if (type == TYPE_DEVICES_COMPAT_EXCHANGE_COMPAT_ENABLE) {
            CompatResult compatResult = new CompatResult();
            compatResult.setSupport(1);
            SharedPreferences mSharedPreferences = RecentsApplication.getRightContext().getSharedPreferences(
                    TAG, Context.MODE_PRIVATE);
            mSharedPreferences.edit().putString("oldDeviceInfo", null).apply();
            return compatResult.toJson();
        } else {
            DeviceCompatInfo deviceCompatInfo = new DeviceCompatInfo();
            deviceCompatInfo.setmIsStacking(true);
            return deviceCompatInfo.toJson();
        }
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        LogUtils.d(TAG, "onBackup() called with: progressCallBack = [" + progressCallBack + "]");
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onClose() {
        LogUtils.d(TAG, "onClose");
        super.onClose();
    }

    @Override
    public boolean onInit(Context context, int mode) {
        LogUtils.d(TAG, "onInit() called with: mode = [" + mode + "]");
        this.mMode = mode;
        switch (mode) {
            case 4: {
                LogUtils.d(TAG, "onInit======DataBackupRestore.MODE_GET_DAT");
                if (context == null) {
                    LogUtils.e(TAG, "context == null");
                    return false;
                }
                SharedPreferences sharedPreferences = context.getSharedPreferences("privacy_settings", context.MODE_PRIVATE);
                mIsPrivacySettingOn = sharedPreferences.getBoolean("recent_privacy_setting", true);
                mIsDynamicSettingOn = sharedPreferences.getBoolean("recent_dynamic_privacy_setting", true);
                mLayoutMode = getLayoutMode(context);
                mIsStacking = getIsStacking(context);
                LogUtils.d(TAG, "isPrivacySettingOn " + mIsPrivacySettingOn + ";" + "isDynamicSettingOn " + mIsDynamicSettingOn + " ;  mLayoutMode == " + mLayoutMode + "; mIsStacking == " + mIsStacking);
                mSelfPrivacyList = WhiteListHelper.getInstance(context, true).getSelfPrivacyPkgnamesFromSharedPrefs();
                if(VersionUtils.isFold()) {
                    mLayoutModeInner = getLayoutModeInner(context);
                    LogUtils.d(TAG, "mLayoutModeInner == " + mLayoutModeInner);
                    // Appends the marker that tells writeDataTypeByte to restore the inner layout.
                    mSelfPrivacyList.add("innerLayout");
                }

                for (int i = 0; i < mSelfPrivacyList.size(); i++) {
                    LogUtils.d(TAG, mSelfPrivacyList.get(i));
                }
                mSpeedUpWhiteList = WhiteListHelper.getInstance(context, true).getSpeedUpWhiteList();
                LogUtils.d(TAG, " mSpeedUpWhiteList.size == " + mSpeedUpWhiteList.size());
                // The marker at index 0 separates this list from the privacy list in the byte
                // layout.
                mSpeedUpWhiteList.add(0, flagValue);
                for (int i = 0; i < mSpeedUpWhiteList.size(); i++) {
                    LogUtils.d(TAG, " SpeedUpWhite == " + mSpeedUpWhiteList.get(i));
                }
                // Enables onRead and rewinds the shared read position. The JSON snapshot is built
                // only after both lists are final, so it includes the added markers.
                mReaded = true;
                mBackupDataBytes = getBackupDataBytes();
                mReadPosition = 0;
                break;
            }
            case 0:
            case 1:
            case 2:
            case 3:
                return true;
            // Only the Context is kept; parsing waits for onWriteFinish.
            case 5: {
                mContext = context;
                break;
            }
            default:
                return false;
        }
        return true;
    }


    @Override
    public int onRead(byte[] bytes) {
        LogUtils.d(TAG, "onRead");
        if (mReaded) {
            int currentReadLength = 0;
            if (getSupportStackingType()) {
                byte[] data = mBackupDataBytes;
                // A missing snapshot ends the read with a RuntimeException instead of -1.
                if (data == null || data.length == 0) {
                    LogUtils.w(TAG, "onBackup no data bytes");
                    mReadPosition = 0;
                    try {
                        throw new IOException("onBackup fail, no data bytes");
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                // At the end it rewinds to 0 and returns -1. mReaded stays set, so a further call
                // starts over from the beginning.
                if (mReadPosition >= data.length) {
                    LogUtils.i(TAG, "onBackup position is longer than data bytes");
                    mReadPosition = 0;
                    return -1;
                }

                // 读取的数据长度（每次读取的数据长度不能大于buffer的长度）
                int length = Math.min(bytes.length, data.length);

                // 读取的数据长度（最后一次读取的数据长度小于buffer的长度）
                int availableCount = data.length - mReadPosition;
                try {
                    // Example: 2500 bytes read with a 1024-byte buffer come out as 1024, 1024 and
                    // 452, then -1.
                    if (availableCount > 0 && availableCount < length) {
                        length = availableCount;
                    } else if (availableCount <= 0) {
                        return -1;
                    }

                    System.arraycopy(data, mReadPosition, bytes, 0, length);
                    mReadPosition += length;
                    currentReadLength = length;
                    LogUtils.i(TAG, " onBackup length = " + currentReadLength);
                } catch (Exception e) {
                    // Any copy failure rewinds the position and is rethrown wrapped in a
                    // RuntimeException.
                    LogUtils.e(TAG, "onBackup error: " + e);
                    mReadPosition = 0;
                    try {
                        throw new IOException("onBackup exception", e);
                    } catch (IOException ioException) {
                        throw new RuntimeException(ioException);
                    }
                }
                return currentReadLength;
            }
            // Without stored device info, the byte layout is streamed instead.
            return dataTypeByte(bytes);
        }
        return -1;
    }

    @Override
    public void onReadFinish(int code) {
        super.onReadFinish(code);
        LogUtils.d(TAG, "onReadFinish() called with: code = [" + code + "]");
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        LogUtils.d(TAG, "onRestore() called with:  progressCallBack = [" + progressCallBack + "]");
        progressCallBack.onStart(0);
        progressCallBack.onFinish(0);
        return true;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        LogUtils.d(TAG, "onWrite() called with: bytes = [" + bytes + "], off = [" + off + "], len = [" + len + "]");
        // Both formats buffer every chunk and parse them once in onWriteFinish. A len of -1
        // carries no data.
        if (mRestoreDataBytesBos == null) {
            mRestoreDataBytesBos = new ByteArrayOutputStream();
        }
        if (len != -1) {
            mRestoreDataBytesBos.write(bytes, off, len);
        }
    }

    @Override
    public void onWriteFinish(int code) {
        super.onWriteFinish(code);
        LogUtils.d(TAG, " onWriteFinish() called with:    ：：：  code = [" + code + "]:::  getSupportStackingType === " + getSupportStackingType());

        // Reads the stored device info again. With it, the buffer is treated as JSON for
        // restoreData; without it, as the byte layout for writeDataTypeByte.
        if (getSupportStackingType()) {
            if (mRestoreDataBytesBos != null) {
                byte[] dataByte = mRestoreDataBytesBos.toByteArray();
                try {
                    mRestoreDataBytesBos.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "ByteArrayOutputStream close" + e);
                }
                // Cleared so the next transfer does not append to this data.
                mRestoreDataBytesBos = null;
                String content = new String(dataByte, StandardCharsets.UTF_8);
                LogUtils.e(TAG, "ByteArrayOutputStream content =======      " + content);

                restoreData(content);
            } else {
                LogUtils.d(TAG, "mRestoreDataBytesBos is null");
            }
        } else if (mRestoreDataBytesBos != null) {
            byte[] dataByte = mRestoreDataBytesBos.toByteArray();
            mRestoreDataBytesBos = null;
            writeDataTypeByte(dataByte, 0, dataByte.length);
        }
    }

    /**
     * Applies a JSON backup using the Context kept by onInit mode 5. Invalid JSON restores
     * nothing. A missing required key stops the restore at that point and leaves earlier steps
     * applied, so the layout is saved even when later keys are absent.
     */
    public void restoreData(String content) {
        LogUtils.i(TAG, "restore content " + content);
        JSONObject backUpJson;

        try {
            backUpJson = new JSONObject(content);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONObject  e ==  " + e.getMessage().toString());
            backUpJson = null;
        }
        if (backUpJson == null) {
            return;
        }
        try {
            boolean isPage = backUpJson.getBoolean(KEY_RECENTS_LAYOUT_MODE);
            LogUtils.d(TAG, "layout_mode = " + isPage);
            // layout_mode true, meaning the sender's outer setting was 0, restores 0; false
            // restores 4.
            int layoutModeSetting = isPage ? 0 : GRID;
            RecentsPreferences.getInstance(mContext).saveLayoutMode(layoutModeSetting);

            if(backUpJson.has(KEY_RECENTS_LAYOUT_MODE_INNER)) {
                boolean isPageFlod = backUpJson.getBoolean(KEY_RECENTS_LAYOUT_MODE_INNER);
                LogUtils.d(TAG, "layout_mode_inner = " + isPageFlod);
                // This mapping is inverted from the outer one: inner true, meaning the sender's
                // inner setting was 4, restores 4.
                int layoutModeSettingFlod = isPageFlod ? GRID : 0;
                RecentsPreferences.getInstance(mContext).saveLayoutMode(layoutModeSettingFlod);
            }

            boolean isPrivacySettingOn = backUpJson.getBoolean(KEY_PRIVACY_SETTING);
            boolean isStacking = backUpJson.getBoolean("recents_view_mode");

            LogUtils.d(TAG, "isPrivacySettingOn = " + isPrivacySettingOn + "  isDynamicSettingOn = " +
                    false + "  isStacking = " + isStacking);

            List<String> selfPrivacyList = new ArrayList<>();
            boolean isDynamicSettingOn = backUpJson.getBoolean(KEY_DYNAMIC_SETTING);
            JSONArray blurPackages = backUpJson.getJSONArray(KEY_BLUR_APPS);
            LogUtils.d(TAG, blurPackages.toString());
            for (int index = 0; index < blurPackages.length(); index++) {
                selfPrivacyList.add(blurPackages.get(index).toString());
            }
            WhiteListHelper.getInstance(mContext, true).saveSelfPrivacyPkgnames(selfPrivacyList);
            WhiteListHelper.getInstance(mContext, true).updateRecentsSettings(isPrivacySettingOn, isDynamicSettingOn);
            // recents_view_mode gets 0 for a stacking sender and 1 otherwise.
            Settings.Secure.putInt(mContext.getContentResolver(), "recents_view_mode",
                    isStacking ? 0 : 1);

            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 103);
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 102);
            BlurAppChangedUtils.notifyBlurAppChanged(mContext, 101);
            // Each entry of lockPackages, as sent, is added to the whitelist one by one.
            JSONArray lockPackages = backUpJson.getJSONArray(KEY_WHITELIST_APPS);
            for (int index = 0; index < lockPackages.length(); index++) {
                String currentApp = lockPackages.get(index).toString();
                LogUtils.d(TAG, currentApp);
                WhiteListHelper.getInstance(mContext, true).addAppToSpeedUpWhiteList(currentApp, 0);
            }

        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONObject " + e);
        }
    }

    @Override
    public boolean setInfo(int type, String info) {
        LogUtils.d(TAG, "setInfo()   ==  " + type + "............ select ======  " + info);
        //存储旧手机设备信息
        SharedPreferences mSharedPreferences = RecentsApplication.getRightContext().getSharedPreferences(
                TAG, Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString("oldDeviceInfo", info).apply();
        return true;
    }
}
