/*
 * Decides whether a recents task belongs to an app with special per-task limits, using a static
 * table that maps a package name to an ordered list of rules. A lookup walks the package's rules
 * in insertion order and returns the first one whose task affinity or base activity class name
 * matches the task, or null. The table starts with the entries filled in below and can change at
 * run time through initLimitMultiTaskApps. That method queries installed activities on a
 * background thread, then adds or removes table entries on the main thread.
 */
package com.vivo.recents.recents.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.vivo.recents.recents.model.RecentsModel;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.system.shared.system.BackgroundExecutor;
import com.vivo.recents.util.Executors;
import com.vivo.recents.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LimitMultiTaskManager {
    private static final String ACTION_ENABLE_MULTI_TASK = "vivo.action.recents.ENABLE_MULTI_TASK";
    private static final String MATCH_ALL = "all";
    private static final String MATCH_ALL_EXCLUDE_MAIN = "all_exclude_main";
    private static final String TAG = "LimitMultiTaskOptsHelper";
    /**
     * Shared mutable table, written by the static block at class load and later by the main-thread
     * callback in initLimitMultiTaskApps, and read by getAppLimitedRule. A second put for the same
     * package replaces the earlier rule list rather than appending to it.
     */
    private static final ArrayMap<String, AppLimitedRuleList> SPECIAL_APP_RULES = new ArrayMap<>();

    static {
        // Each rule is (taskAffinity, cmpName, maxCount). Affinity "all" matches every task,
        // "all_exclude_main" matches tasks whose affinity differs from the package name, and any
        // other non-empty value must be a prefix of the task affinity. cmpName must be a prefix of
        // the base intent's class name, and an empty string switches that half of the test off.
        SPECIAL_APP_RULES.put("com.tencent.mm",
                AppLimitedRuleList.newRuleList()
                .newRule(".AppBrandUI", "com.tencent.mm.plugin.appbrand.ui.AppBrandUI", Integer.MAX_VALUE)
                .newRule("com.tencent.mm.finder", "", Integer.MAX_VALUE)
                .newRule("com.tencent.mm.gamechatroom", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.eg.android.AlipayGphone",
                AppLimitedRuleList.newRuleList()
                .newRule("com.eg.android.AlipayGphone:lite", "com.alipay.mobile.nebulax.integration.mpaas.activity.NebulaActivity$Lite", Integer.MAX_VALUE));
        // With an empty affinity only the component test can match, so a task whose base activity
        // class starts with the RitzActivity name gets this rule and its maxCount of 2.
        SPECIAL_APP_RULES.put("com.google.android.apps.docs.editors.sheets",
                AppLimitedRuleList.newRuleList()
                .newRule("", "com.google.android.apps.docs.editors.ritz.RitzActivity", 2));
        SPECIAL_APP_RULES.put("com.vivo.hybrid", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.vivo.browser",
                AppLimitedRuleList.newRuleList().newRule("com.vivo.browser.independent.task", "", 2)
                .newRule("com.vivo.browser.swan", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.vivo.hiboard",
                AppLimitedRuleList.newRuleList().newRule("com.vivo.hiboard.news", "", 2));
        SPECIAL_APP_RULES.put("cn.wps.moffice_eng", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.excean.maid",
                AppLimitedRuleList.newRuleList().newRule("com.excean.maid:platform", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("info.red.virtual", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.android.incallui", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.hy.clone", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.android.VideoPlayer", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.easy.abroad", AppLimitedRuleList.newRuleList().newRule("all", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.tencent.mobileqq",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.article.news",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.ugc.aweme.lite",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.ugc.live",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.article.news",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.article.lite",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.article.video",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.merchant",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.auto",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.dragon.read",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.xs.fm",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.dragon.read",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.bytedance.ad.crm",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.ss.android.homed",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.cat.readall",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.zb.xapp",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.bly.dkplat",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.excelliance.dualaid",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.tencent.wework",
                AppLimitedRuleList.newRuleList().newRule("all_exclude_main", "", Integer.MAX_VALUE));
        SPECIAL_APP_RULES.put("com.vivo.pcsuite",
                AppLimitedRuleList.newRuleList().newRule("com.vivo.pcsuite.exscreen", "", Integer.MAX_VALUE));
    }

    /**
     * The earliest matching rule wins, so the order of newRule calls matters; null comes back when
     * the package has no entry or no rule matches. Example: a WeChat task with affinity
     * "com.tencent.mm.finder" fails the first rule on affinity, and also on class name unless its
     * base activity starts with the AppBrandUI class, then matches the second rule.
     */
    public static AppLimitedRule getAppLimitedRule(Context context, Task task, String packageName) {
        AppLimitedRuleList ruleList = SPECIAL_APP_RULES.get(packageName);
        if (ruleList != null) {
            ArrayList<AppLimitedRule> rules = ruleList.getRuleList();
            if (rules != null) {
                for (AppLimitedRule rule : rules) {
                    if (isSpecialAppTask(context, task, rule)) {
                        return rule;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up the ActivityInfo for the task key through the shared RecentsModel. It returns null
     * when no info is available, which makes every prefix-based affinity test fail for that task.
     */
    private static String getTaskAffinity(Context context, Task task) {
        ActivityInfo ai = RecentsModel.INSTANCE.get(context).getAndUpdateActivityInfo(task.key);
        if (ai != null) {
            return ai.taskAffinity;
        }
        return null;
    }

    /**
     * Returns null when the task has no base intent or the intent carries no component, so the
     * component test then fails.
     */
    private static String getTaskComponentName(Task task) {
        if (task.key.baseIntent != null && task.key.baseIntent.getComponent() != null) {
            return task.key.baseIntent.getComponent().getClassName();
        }
        return null;
    }

    /**
     * Returns at once without waiting, so lookups made before the main-thread callback runs still
     * see only the built-in table. The package query runs on the background executor, while the
     * map itself is changed only on the main executor.
     */
    public static void initLimitMultiTaskApps(Context context) {
        BackgroundExecutor.get().submit(
                () -> {
                    Intent intent = new Intent(ACTION_ENABLE_MULTI_TASK);
                    List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 128);
                    Executors.MAIN_EXECUTOR.execute(
                            () -> {
                                // When the query finds nothing, the table stays as it was and
                                // nothing is logged.
                                if (infos != null && !infos.isEmpty()) {
                                    for (ResolveInfo info : infos) {
                                        // Results without activity info or a package name are
                                        // skipped instead of ending the loop.
                                        if (info != null && info.activityInfo != null && info.activityInfo.packageName != null) {
                                            // Apps without meta-data are enabled by default
                                            boolean enable = info.activityInfo.metaData != null
                                                    ? info.activityInfo.metaData.getBoolean("enable_multi_task", false)
                                                    : true;
                                            // An enabled package gets a single "all_exclude_main"
                                            // rule that replaces any built-in rules for it. A
                                            // disabled package is removed even if it had a
                                            // built-in entry, so later lookups for it return null.
                                            if (enable) {
                                                SPECIAL_APP_RULES.put(info.activityInfo.packageName,
                                                        AppLimitedRuleList.newRuleList()
                                                                .newRule("all_exclude_main", "", Integer.MAX_VALUE));
                                            } else {
                                                SPECIAL_APP_RULES.remove(info.activityInfo.packageName);
                                            }
                                        }
                                    }
                                    LogUtils.d(TAG, "apps:" + SPECIAL_APP_RULES);
                                }
                            });
                });
    }

    private static boolean isSpecialAppTask(Context context, Task task, AppLimitedRule rule) {
        // "all" matches before any affinity lookup, so no RecentsModel call is made for such
        // packages.
        if (MATCH_ALL.equals(rule.taskAffinity)) {
            return true;
        }
        String affinity = getTaskAffinity(context, task);
        LogUtils.d(TAG, "affinity: " + affinity + ", task: " + task);
        // The main task is the one whose affinity equals the task's package name and it is
        // rejected. Any other affinity, including null, is accepted here, and the component test
        // is never reached for this rule type.
        if (MATCH_ALL_EXCLUDE_MAIN.equals(rule.taskAffinity) && TextUtils.equals(affinity, task.key.getPackageName())) {
            LogUtils.d(TAG, "special task return 0");
            return false;
        } else if (MATCH_ALL_EXCLUDE_MAIN.equals(rule.taskAffinity) && !TextUtils.equals(affinity, task.key.getPackageName())) {
            LogUtils.d(TAG, "special task return 1");
            return true;
        } else if (startWith(affinity, rule.taskAffinity)) {
            LogUtils.d(TAG, "special task return 2");
            return true;
        } else {
            String cmpName = getTaskComponentName(task);
            LogUtils.d(TAG, "cmpName: " + cmpName + ", task: " + task);
            if (startWith(cmpName, rule.cmpName)) {
                LogUtils.d(TAG, "special task return 3");
                return true;
            }
            return false;
        }
    }

    /**
     * Null or empty on either side gives false. An empty rule field therefore never matches, where
     * String.startsWith("") would match everything.
     */
    private static boolean startWith(String str, String subStr) {
        return (TextUtils.isEmpty(str) || TextUtils.isEmpty(subStr)) ? false : str.startsWith(subStr);
    }

    /**
     * One matching rule with final fields set once in the constructor. The key is derived from the
     * other fields by toKey.
     */
    public static class AppLimitedRule {
        public final String cmpName;
        public final String key;
        public final int maxCount;
        public final String taskAffinity;

        public AppLimitedRule(String taskAffinity, String cmpName, int maxCount) {
            this.taskAffinity = taskAffinity;
            this.cmpName = cmpName;
            this.maxCount = maxCount;
            this.key = toKey(taskAffinity, cmpName);
        }

        /**
         * Prefers the affinity, then cmpName, then "". Example: ("",
         * "com.google.android.apps.docs.editors.ritz.RitzActivity", 2) gives the class name, and
         * ("all", "", MAX_VALUE) gives "all".
         */
        private static String toKey(String taskAffinity, String cmpName) {
            if (!TextUtils.isEmpty(taskAffinity)) {
                return taskAffinity;
            }
            return !TextUtils.isEmpty(cmpName) ? cmpName : "";
        }

        @Override
        public String toString() {
            return "AppLimitedRule{taskAffinity='" + this.taskAffinity + '\'' + ", cmpName='" + this.cmpName + '\'' + ", maxCount=" + this.maxCount + ", key='" + this.key + '\'' + '}';
        }
    }

    /**
     * Builder-style holder in which newRule appends and returns this, so calls chain. getRuleList
     * hands out the backing list itself, so changing it changes the rules that lookups see.
     */
    public static class AppLimitedRuleList {
        private ArrayList<AppLimitedRule> appLimitedRuleList = new ArrayList<>();

        public static AppLimitedRuleList newRuleList() {
            return new AppLimitedRuleList();
        }

        public AppLimitedRuleList newRule(String taskAffinity, String cmpName, int maxCount) {
            this.appLimitedRuleList.add(new AppLimitedRule(taskAffinity, cmpName, maxCount));
            return this;
        }

        public ArrayList<AppLimitedRule> getRuleList() {
            return this.appLimitedRuleList;
        }
    }
}
