/*
 * Runs process-kill cleanup as a single shared IKillProcess. When onKillProcess is called, it
 * first notifies PrefsManager and then each registered callback in registration order, wrapping
 * each step in trace begin and end markers. Registration skips null and duplicate callbacks. The
 * static list is locked for both registration and notification.
 */
package app.kill;

import com.vivo.vcode.interf.IKillProcess;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.TraceUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import prefs.PrefsManager;

/**
 * 进程被杀死时通知 PrefsManager 及已登记的回调
 */
public class KillProcessRegistry implements IKillProcess {
    /**
     * Static and shared by all instances; every access in this class synchronizes on the list
     * itself.
     */
    public static final ArrayList processes = new ArrayList();
    public static final String tag = RuleUtil.genTag(KillProcessRegistry.class);

    public KillProcessRegistry() {
    }

    /**
     * The holder class creates the instance when getInstance first touches it, relying on the
     * JVM's class initialization.
     */
    public static abstract class SingletonHolder {
        public static final KillProcessRegistry instance = new KillProcessRegistry();

        public static KillProcessRegistry getInstance() {
            return instance;
        }
    }

    public static KillProcessRegistry getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * 登记杀进程方法 用于在进程被清理时回调
     * @param killProcess 待登记的回调
     */
    public void registerKillProcess(IKillProcess killProcess) {
        if (killProcess == null) {
            LogUtil.e(tag, "registerKillProcess invalid params");
            return;
        }
        synchronized (processes) {
            // Duplicates are detected with contains, which uses equals, so a callback already
            // present is not added twice.
            if (!processes.contains(killProcess)) {
                processes.add(killProcess);
            }
        }
    }

    /**
     * 杀进程时通知 PrefsManager 及已登记的回调
     */
    @Override
    public void onKillProcess() {
        TraceUtil.begin(tag, "onKillProcess");
        TraceUtil.begin(tag, "onKillProcess PrefsManager");
        // PrefsManager is notified before any registered callback.
        PrefsManager.onKillProcess();
        TraceUtil.end(tag, "onKillProcess PrefsManager");
        // The lock is held while callbacks run, so a registerKillProcess call on another thread
        // waits until every callback has returned.
        synchronized (processes) {
            Iterator it = processes.iterator();
            while (it.hasNext()) {
                IKillProcess ps = (IKillProcess) it.next();
                if (ps != null) {
                    TraceUtil.begin(tag, "onKillProcess " + ps);
                    ps.onKillProcess();
                    TraceUtil.end(tag, "onKillProcess " + ps);
                }
            }
        }
        TraceUtil.end(tag, "onKillProcess");
    }
}
