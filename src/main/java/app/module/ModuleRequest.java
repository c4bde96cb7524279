/*
 * Sends a POST request for one module id and hands the reply to a ModuleResponseParser built for
 * that same id. The body is the JSON form of a RequestConfigDto filled by RequestConfigFiller. It
 * is sent as UTF-8 JSON to the URL exactly as given, with no encryption and no gzip. When
 * ModuleManager has no ModuleInfo for the id, buildRequestParams returns null and getPostBody then
 * returns a null body.
 */
package app.module;

import android.text.TextUtils;

import app.config.RequestConfigFiller;
import app.net.BaseRequest;
import app.net.EventCallback;
import app.net.RequestConfig;
import app.net.ResponseParser;
import app.url.UrlResolver;

import com.vivo.vcode.bean.ModuleInfo;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.JsonUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.NetConfig;
import com.vivo.vcodeimpl.core.ModuleManager;
import com.vivo.vcodeimpl.net.RequestConfigDto;

import java.io.UnsupportedEncodingException;

public class ModuleRequest extends BaseRequest {
    public static final String TAG = RuleUtil.genTag(ModuleRequest.class);

    public ModuleRequest(String moduleId, EventCallback callback) {
        super(moduleId, null, callback);
    }

    @Override
    public ResponseParser newResponseParser() {
        // A new parser is made for each call and given this request's module id, so any error it
        // reports and any ids it stores are tied to the module that was asked for.
        return new ModuleResponseParser(moduleId);
    }

    @Override
    public String resolveUrl(String url, UrlResolver urlResolver) {
        // The resolver is never consulted, so whatever URL the caller supplies is used unchanged.
        return url;
    }

    @Override
    public RequestConfig buildRequestConfig() {
        // Encryption and gzip are off, so the bytes from getPostBody go out as plain UTF-8 JSON,
        // matching the declared content type; only the connect timeout comes from NetConfig.
        return new RequestConfig.Builder()
                .contentType("application/json;charset=utf-8")
                .connectTimeout(NetConfig.getConnectTimeout())
                .encrypt(false)
                .gzip(false)
                .build();
    }

    @Override
    public byte[] getPostBody() throws UnsupportedEncodingException {
        String builtRequestParams = buildRequestParams();
        // Both a null and an empty parameter string give a null body rather than a zero-length
        // array.
        if (!TextUtils.isEmpty(builtRequestParams)) {
            return builtRequestParams.getBytes("UTF-8");
        }
        return null;
    }

    @Override
    public int getRequestType() {
        return 4;
    }

    public final String buildRequestParams() {
        // The module info is only checked for null and logged; the body itself comes entirely from
        // the filled DTO and does not depend on this module's info.
        ModuleInfo moduleInfo = ModuleManager.getModuleInfo(moduleId);
        LogUtil.i(TAG, "request module " + moduleInfo);
        if (moduleInfo == null) {
            LogUtil.e(TAG, "get post string error");
            return null;
        }
        RequestConfigDto requestConfigDto = new RequestConfigDto();
        RequestConfigFiller.fill(requestConfigDto);
        String requestConfigDto2json = JsonUtil.requestConfigDto2json(requestConfigDto);
        // The full serialized parameters are logged only in the sensitive-log test mode; the
        // normal info log above prints just the module info.
        if (TestUtil.isLogSensitiveTestMode()) {
            String tag = TAG;
            LogUtil.i(tag, "moduleId = " + moduleInfo.getModuleId() + " requestParams = " + requestConfigDto2json);
        }
        return requestConfigDto2json;
    }
}
