package app.net;

import org.json.JSONObject;

/**
 * 响应处理器。
 */
public interface ResponseParser {
    /**
     * 处理Json结果。
     *
     * @param result 源Json结果
     * @return 处理后的结果（Json对象或解析出的数据）
     */
    Object process(JSONObject result);
}
