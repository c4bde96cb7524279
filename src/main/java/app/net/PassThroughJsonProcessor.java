/*
 * Returns each JSON result unchanged, so the parsed value is the JSON object itself.
 */
package app.net;

import org.json.JSONObject;

/**
 * 透传Json数据的直传处理器。
 */
public class PassThroughJsonProcessor implements ResponseParser {
    @Override
    public JSONObject process(JSONObject result) {
        return result;
    }
}
