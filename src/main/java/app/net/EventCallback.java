package app.net;

/**
 * 事件回调。
 */
public interface EventCallback {
    /**
     * 发送事件。
     *
     * @param event   事件代码
     * @param message 内容
     */
    void onEvent(int event, String message);

    /**
     * 发送事件结果。
     *
     * @param result 自定义结果对象
     */
    void onResult(Object result);
}
