package app.url;

/** Turns a request's URL into the one to call (e.g. another host); requests may ignore it. */
public interface UrlResolver {
    String resolve(String url);
}
