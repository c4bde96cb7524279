/*
 * Removes cached TLS client sessions that report themselves invalid from the platform's client
 * session context, using reflection. clearInvalidSessions first resolves and caches the private
 * classes, the sessionsByHostAndPort field and the isValid and removeSession methods; if any
 * lookup fails it logs and does nothing. It then makes two passes. collectInvalidSessions walks
 * the cache map under the map's monitor and copies invalid sessions into invalidSessions, keyed by
 * host and port. removeInvalidSessions then calls removeSession for each, after iteration over the
 * platform's lists has ended.
 */
package app.net;

import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.net.ssl.SSLSessionContext;

public class ClientSessionWrapper {

    /**
     * The context whose cache is inspected; it is the target when reading sessionsField and the
     * receiver for every removeSession call.
     */
    public SSLSessionContext sessionContext;

    /**
     * Scratch map shared by the two passes, from host-and-port key to a list of invalid session
     * objects; it is emptied at the end of removeInvalidSessions.
     */
    public Map invalidSessions = new HashMap();

    public Class clientSessionClass;
    public Class hostAndPortClass;
    public Class sslSessionClass;
    public Field sessionsField;
    public Method removeSessionMethod;
    public Class sslSessionImplClass;
    public Method isValidMethod;

    public ClientSessionWrapper(SSLSessionContext context) {
        this.sessionContext = context;
    }

    /**
     * Synchronized so two clears never interleave on invalidSessions. An exception from either
     * pass is logged and swallowed; if it comes before removeInvalidSessions finishes, the
     * collected entries stay in invalidSessions and a later collect appends to those same lists.
     */
    public synchronized void clearInvalidSessions() {
        if (this.initReflection()) {
            try {
                this.collectInvalidSessions();
                this.removeInvalidSessions();
            } catch (Exception ex) {
                LogUtil.w("ClientSessionContextWrap", "clearInvalidSslSession failed", ex);
            }
        }
    }

    /**
     * Each reference is cached only after its lookup succeeds, so after a partial failure the next
     * call retries just the missing ones. Order matters: clientSessionClass and hostAndPortClass
     * must be set before removeSession is found by its parameter types, and sslSessionImplClass
     * before isValid.
     */
    public final boolean initReflection() {
        try {
            if (this.clientSessionClass == null) {
                this.clientSessionClass = Class.forName("com.android.org.conscrypt.ClientSessionContext");
            }

            if (this.sslSessionImplClass == null) {
                this.sslSessionImplClass = Class.forName("com.android.org.conscrypt.NativeSslSession$Impl");
            }

            if (this.hostAndPortClass == null) {
                this.hostAndPortClass = Class.forName("com.android.org.conscrypt.ClientSessionContext$HostAndPort");
            }

            if (this.sslSessionClass == null) {
                this.sslSessionClass = Class.forName("com.android.org.conscrypt.NativeSslSession");
            }

            if (this.sessionsField == null) {
                this.sessionsField = this.clientSessionClass.getDeclaredField("sessionsByHostAndPort");
                this.sessionsField.setAccessible(true);
            }

            if (this.isValidMethod == null) {
                this.isValidMethod = this.sslSessionImplClass.getDeclaredMethod("isValid");
                this.isValidMethod.setAccessible(true);
            }

            if (this.removeSessionMethod == null) {
                this.removeSessionMethod = this.clientSessionClass.getDeclaredMethod("removeSession", this.hostAndPortClass, this.sslSessionClass);
                this.removeSessionMethod.setAccessible(true);
            }

            return true;
        } catch (Exception ex) {
            LogUtil.w("ClientSessionContextWrap", "can't find class or method or field", ex);
            return false;
        }
    }

    public final void collectInvalidSessions() throws IllegalAccessException, InvocationTargetException {
        Map mapSession = (Map) this.sessionsField.get(this.sessionContext);
        // The platform guards this map and its lists with the map's own monitor.
        synchronized (mapSession) {
        Iterator entryIterator = mapSession.entrySet().iterator();

        while (entryIterator.hasNext()) {
            Entry entry = (Entry) entryIterator.next();
            Object hostAndPort = entry.getKey();
            // A list is created for every key even when none of its sessions are invalid, so
            // removeInvalidSessions may walk empty lists.
            List invalidList = (List) this.invalidSessions.get(entry.getKey());
            if (invalidList == null) {
                invalidList = new ArrayList();
                this.invalidSessions.put(hostAndPort, invalidList);
            }

            List sslSessionList = (List) entry.getValue();
            Iterator sessionIterator = sslSessionList.iterator();

            while (sessionIterator.hasNext()) {
                Object sslSession = sessionIterator.next();
                // The boxed Boolean result is unboxed; an exception thrown inside isValid arrives
                // wrapped in InvocationTargetException.
                boolean isValid = (Boolean) this.isValidMethod.invoke(sslSession);
                if (!isValid) {
                    ((List) invalidList).add(sslSession);
                }
            }

            LogUtil.i("ClientSessionContextWrap", String.format("all SslSession size = %d invalid SslSession size = %d", sslSessionList.size(), ((List) invalidList).size()));
        }
        }

    }

    public final void removeInvalidSessions() throws IllegalAccessException, InvocationTargetException {
        if (!this.invalidSessions.isEmpty()) {
            Iterator entryIterator = this.invalidSessions.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Entry entry = (Entry) entryIterator.next();
                Object hostAndPort = entry.getKey();
                List sslSessionList = (List) entry.getValue();
                Iterator sessionIterator = sslSessionList.iterator();

                while (sessionIterator.hasNext()) {
                    Object sslSession = sessionIterator.next();
                    this.removeSessionMethod.invoke(this.sessionContext, hostAndPort, sslSession);
                    LogUtil.i("ClientSessionContextWrap", "removeInvalidSslSession");
                }
            }
        }

        // Reached only when every removal call returned normally.
        this.invalidSessions.clear();
    }
}
