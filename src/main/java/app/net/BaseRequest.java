package app.net;

import java.io.UnsupportedEncodingException;

import app.url.UrlResolver;

/** A request of the module service: its URL, body, config and the parser of its reply. */
public abstract class BaseRequest {
    public final String moduleId;
    public final String url;
    public final EventCallback callback;

    public BaseRequest(String moduleId, String url, EventCallback callback) {
        this.moduleId = moduleId;
        this.url = url;
        this.callback = callback;
    }

    public abstract ResponseParser newResponseParser();

    public abstract String resolveUrl(String url, UrlResolver urlResolver);

    public abstract RequestConfig buildRequestConfig();

    public abstract byte[] getPostBody() throws UnsupportedEncodingException;

    public abstract int getRequestType();
}
