/*
 * Hands out SSL socket factories cached per key, plus a shared hostname verifier. getSocketFactory
 * checks the concurrent map, then checks again under the map's monitor, so racing threads build
 * only one CustomSslSocketFactory per key through this method. The factory is created from the
 * context held by the tracker configuration. DefaultHostnameVerifier is one shared instance.
 */
package app.net;

import android.content.Context;

import com.vivo.vcodeimpl.TrackerConfigImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public abstract class SslFactoryCache {
    public final static Map<String, SSLSocketFactory> factoryCache = new ConcurrentHashMap<>();

    public static SSLSocketFactory getSocketFactory(String key) {
        SSLSocketFactory factory = factoryCache.get(key);
        if(factory == null) {
            synchronized (factoryCache) {
                factory = factoryCache.get(key);
                if(factory == null) {
                    Context context = TrackerConfigImpl.getInstance().getContext();
                    factory = new CustomSslSocketFactory(context);
                    factoryCache.put(key, factory);
                }
            }
        }
        return factory;
    }

    public static HostnameVerifier getHostnameVerifier() {
        return DefaultHostnameVerifier.getInstance();
    }

    public static class DefaultHostnameVerifier implements HostnameVerifier {
        public final static DefaultHostnameVerifier instance = new DefaultHostnameVerifier();

        public static DefaultHostnameVerifier getInstance() {
            return instance;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The platform default is fetched on each check, so a default replaced through
            // HttpsURLConnection later is picked up here.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
