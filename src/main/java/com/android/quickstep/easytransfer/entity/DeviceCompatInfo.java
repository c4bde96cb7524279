/*
 * Carries one flag saying whether the recents view is in stacking mode. toJson writes it as
 * {"recents_view_mode":true} or false. The field is public, so it can be set directly as well as
 * through setmIsStacking.
 */
package com.android.quickstep.easytransfer.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于设备兼容的实体类
 */
public class DeviceCompatInfo {

    public boolean mIsStacking = false;

    /**
     * 判断是否为堆叠模式
     *
     * @return boolean值
     */
    public boolean ismIsStacking() {
        return mIsStacking;
    }

    /**
     * 设置是否为堆叠模式
     *
     * @param misStacking boolean值
     */
    public void setmIsStacking(boolean misStacking) {
        mIsStacking = misStacking;
    }


    /**
     * 将该实体类 转化为json String
     *
     * @return json String
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("recents_view_mode", ismIsStacking());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
