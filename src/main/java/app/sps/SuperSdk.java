/*
 * Process-wide SDK state and startup order. productModel is read once when the class loads; the
 * constructor records the process name, whether it is the sps process, and ROM support. init runs
 * the inner Starter, which captures the base context and package name and chooses appContext. It
 * then runs any extra starters stored under keys 0 and 1. getCleanerClient returns null until the
 * Starter has set baseContext.
 */
package app.sps;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.SparseArray;

import app.log.SpsLog;
import app.system.RomInfo;
import app.system.SystemPropertiesWrapper;
import app.util.ProcessUtils;

public class SuperSdk {
    public static String productModel = SystemPropertiesWrapper.getInstance().get("ro.vivo.product.model", "UNKNOWN");
    public static boolean supported = false;
    public final String processName;
    public final boolean isSpsProcess;
    public String packageName;
    public Context appContext;
    public Context baseContext;
    public final Starter starter = new Starter();
    public SparseArray starters = new SparseArray();

    public SuperSdk() {
        this.processName = ProcessUtils.getProcessName();
        this.isSpsProcess = "com.vivo.sps".equals(this.processName);
        SpsLog.info("SuperSdk, curretnProcessName:" + this.processName);
        supported = RomInfo.getInstance().isSupportedRom();
    }

    public static SuperSdk getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isCleanerSupported() {
        if (this.isSupported() || this.isSpecialModel()) {
            return true;
        }

        SpsLog.warn("cleaner in sps support from ROM13 or is special model");
        return false;
    }

    public final boolean isSpecialModel() {
        return TextUtils.equals(productModel, "DPD2106");
    }

    public synchronized String getPackageName2() {
        return this.packageName;
    }

    public SpCleanerApi getCleanerClient() {
        if (this.baseContext == null) {
            return null;
        }
        return SpClientFactory.getInstance();
    }

    public int init(Application context) {
        return this.initInternal(false, context);
    }

    public final int initInternal(boolean simpleMode, Application context) {
        // Return codes: 4 for a null context, 5 when a starter already ran, 3 when an extra
        // starter reports skipped outside simple mode. Otherwise the first nonzero code a starter
        // returns is passed back, and 0 means all succeeded.
        if (context == null) {
            return 4;
        }
        if (this.starter.isStarted()) {
            return 5;
        }
        // isSpsProcess is passed as the isMainProcess flag, so only the sps process takes the
        // ContextWrapper path in Starter.
        int code = this.starter.start(this.isSpsProcess, context);
        if (code != 0) {
            return code;
        } else {
            // Extra starters are looked up by the fixed keys 0 and 1.
            for (int i = 0; i < 2; ++i) {
                BaseStarter starter = (BaseStarter) this.starters.get(i);
                if (starter != null) {
                    if (starter.isStarted()) {
                        return 5;
                    }
                    // init passes simpleMode false, so there a skipped extra starter stops
                    // initialization with 3.
                    if (!simpleMode && starter.isSkipped()) {
                        return 3;
                    }
                    if ((code = starter.start(this.isSpsProcess, context)) != 0) {
                        return code;
                    }
                }
            }
            return 0;
        }
    }

    public boolean isSupported() {
        return supported;
    }

    public static abstract class InstanceHolder {
        public static final SuperSdk instance = new SuperSdk();

        public static SuperSdk getInstance() {
            return instance;
        }
    }

    public class Starter extends BaseStarter {
        public Starter() {
        }

        @Override
        public int start(boolean isMainProcess, Application context) {
            // baseContext and packageName are set before the possible early return of 2, so a
            // failed start still leaves them set while started stays false, which lets init be
            // retried.
            SuperSdk.this.baseContext = context.getBaseContext();
            SuperSdk.this.packageName = SuperSdk.this.baseContext.getPackageName();
            if (isMainProcess) {
                ContextWrapper baseContext = ProcessUtils.getContextWrapper();
                if (baseContext == null) {
                    return 2;
                }
                SuperSdk.this.appContext = baseContext.getBaseContext();
            } else {
                SuperSdk.this.appContext = SuperSdk.this.baseContext;
            }
            this.started = true;
            return 0;
        }

        @Override
        public boolean isSkipped() {
            return false;
        }
    }
}
