package com.bbk.cloud.backupsdk.commondatabean.config;

/**
 * Stand-in for the cloud backup SDK's description of a module an app restores.
 */
public class SubModuleRestoreConfig {
    private int mModuleId;
    private String mModuleName;
    private int mSupportCode;

    public int getModuleId() {
        return mModuleId;
    }

    public static class Builder {
        private final SubModuleRestoreConfig mConfig = new SubModuleRestoreConfig();

        public Builder setModuleId(int moduleId) {
            mConfig.mModuleId = moduleId;
            return this;
        }

        public Builder setModuleName(String name) {
            mConfig.mModuleName = name;
            return this;
        }

        public Builder setSupportCode(int code) {
            mConfig.mSupportCode = code;
            return this;
        }

        public SubModuleRestoreConfig build() {
            return mConfig;
        }
    }
}
