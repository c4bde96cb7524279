package com.vivo.vcodeimpl.core;

import android.util.Log;

import com.vivo.vcode.bean.ModuleInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the usage tracker SDK's module registry: a module is known once it has reported an
 * event; the event ids that a module config enables are kept, each with the head of its batch.
 */
public class ModuleManager {
    private static final Map<String, ModuleInfo> sModules = new HashMap<>();
    private static final Map<String, String> sIds = new HashMap<>();

    public static synchronized void register(String moduleId) {
        sModules.computeIfAbsent(moduleId, ModuleInfo::new);
    }

    public static synchronized ModuleInfo getModuleInfo(String moduleId) {
        return sModules.get(moduleId);
    }

    public static synchronized void putIdBatch(Map<String, String> batch) {
        sIds.putAll(batch);
    }

    public static synchronized void onIdsUpdated() {
        Log.i("VCode", "enabled event ids: " + sIds.size());
    }
}
