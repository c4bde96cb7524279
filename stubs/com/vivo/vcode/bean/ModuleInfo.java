package com.vivo.vcode.bean;

/**
 * Stand-in for the usage tracker SDK's description of a reporting module.
 */
public class ModuleInfo {
    private final String mModuleId;

    public ModuleInfo(String moduleId) {
        mModuleId = moduleId;
    }

    public String getModuleId() {
        return mModuleId;
    }

    @Override
    public String toString() {
        return "ModuleInfo{" + mModuleId + "}";
    }
}
