package com.bbk.cloud.backupsdk.commondatabean.config;

/**
 * Stand-in for the cloud backup SDK's description of a module an app offers to back up.
 */
public class SubModuleBackupConfig {
    private int mModuleId;
    private String mBizTag;
    private String mModuleName;
    private int mSupportCode;
    private String mPkgName;

    public int getModuleId() {
        return mModuleId;
    }

    public static class Builder {
        private final SubModuleBackupConfig mConfig = new SubModuleBackupConfig();

        public Builder setModuleId(int moduleId) {
            mConfig.mModuleId = moduleId;
            return this;
        }

        public Builder setBizTag(String bizTag) {
            mConfig.mBizTag = bizTag;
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

        public Builder setPkgName(String pkgName) {
            mConfig.mPkgName = pkgName;
            return this;
        }

        public SubModuleBackupConfig build() {
            return mConfig;
        }
    }
}
