/*
 * Holds the result of a data-transfer compatibility check as plain fields and turns it into a JSON
 * string. Callers fill support, code, data, permissions and extra through setters, then call
 * toJson, which reads each field. Nothing is validated, so any int may be stored in code, support
 * or data.
 */
package com.android.quickstep.easytransfer.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据传输兼容性呈现对象 （兼容性检测后的结果对象）
 */
public class CompatResult implements Serializable {
    /**
     * 支持
     */
    public static final int SUPPORT_ENABLED = 1;
    /**
     * 不支持
     */
    public static final int SUPPORT_DISABLE = 0;
    /**
     * 数据为空
     */
    public static final int DATA_EMPTY = 0;
    /**
     * 数据不为空
     */
    public static final int DATA_CONTAINS = 1;
    /**
     * 其他数据
     */
    public static final int DATA_OTHERS = -1;

    /**
     * The disable codes are -1, -2, -4, -8, -16, -32 and -64, each the negative of a distinct
     * power of two, so none of them clashes with CODE_DEFAULT (0) or CODE_ENABLED (1).
     */
    public static final int CODE_DISABLE_VERSION_COMPAT_OLD = -1;
    public static final int CODE_DISABLE_DATA_COMPAT_NEW = -8;
    public static final int CODE_DISABLE_DEVICE_COMPAT_NEW = -32;
    public static final int CODE_DISABLE_VERSION_COMPAT_NEW = -2;
    public static final int CODE_DISABLE_DATA_PRIVACY_OLD = -64;
    public static final int CODE_DISABLE_DATA_COMPAT_OLD = -4;
    public static final int CODE_DISABLE_DEVICE_COMPAT_OLD = -16;
    /**
     * 默认
     */
    public static final int CODE_DEFAULT = 0;
    public static final int CODE_ENABLED = 1;
    /**
     * code and data start at 0, which equals CODE_DEFAULT and DATA_EMPTY, while support starts at
     * SUPPORT_ENABLED, so a fresh object serializes support 1, code 0 and data 0.
     */
    private int code;
    private int support = SUPPORT_ENABLED;
    private int data;
    private Object extra;
    private String[] permissions;
    /**
     * 设置权限列表
     *
     * @param permissions 权限列表字符串数组
     */
    public void setPermissions(String[] permissions) {
        // Keeps the caller's array reference, so later edits to that array show up in toJson.
        this.permissions = permissions;
    }

    /**
     * 获取权限数组
     *
     * @return String数组
     */
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 设置状态码
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 设置数据
     */
    public void setData(int data) {
        this.data = data;
    }

    /**
     * 获取状态码
     */
    public int getCode() {
        return code;
    }

    /**
     * 获取data
     */
    public int getData() {
        return data;
    }

    /**
     * 获取额外参数
     */
    public Object getExtra() {
        return extra;
    }

    /**
     * 设置额外参数
     */
    public void setExtra(Object extra) {
        this.extra = extra;
    }

    /**
     * 获取支持参数
     */
    public int getSupport() {
        return support;
    }

    /**
     * 设置支持参数
     */
    public void setSupport(int support) {
        this.support = support;
    }

    public String toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("support", support);
            jobj.put("code", code);
            jobj.put("data", data);
            // The permissions key is written only for a non-null, non-empty array; an empty array
            // leaves the key out rather than writing [].
            if (permissions != null && permissions.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (String permission : permissions) {
                    jsonArray.put(permission);
                }
                jobj.put("permissions", jsonArray);
            }
            // A null extra is not written as JSON null, because org.json's put removes the key
            // when the value is null.
            jobj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

}
