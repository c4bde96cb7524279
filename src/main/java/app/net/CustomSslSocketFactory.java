/*
 * Wraps one TLS socket factory and forwards every cipher-suite query and every socket creation to
 * it unchanged. The only decision is made in the constructor, which picks that delegate once. Each
 * socket from one instance therefore comes from the same TLS context.
 */
package app.net;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/** TLS socket factory of the platform's default TLS context, made once per cache key. */
public class CustomSslSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    public CustomSslSocketFactory(Context context) {
        SSLSocketFactory factory;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // With three nulls, init makes JSSE use the installed default key managers, trust
            // managers and random source, so no custom keys or trust are added.
            sslContext.init(null, null, null);
            factory = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // When a TLS context cannot be obtained or initialised, the process-wide default
            // factory is used instead, so the constructor does not throw.
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
        delegate = factory;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
