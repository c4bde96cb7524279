package com.bbk.cloud.backupsdk.commondatabean.data;

/**
 * Stand-in for the cloud backup SDK's data format versions: the version that wrote the data and
 * the lowest version that may restore it.
 */
public class DataCompatInfo {
    private int mResolveVersion;
    private int mMinRsvVerWhenRestore;

    public static class Builder {
        private final DataCompatInfo mInfo = new DataCompatInfo();

        public Builder setResolveVersion(int version) {
            mInfo.mResolveVersion = version;
            return this;
        }

        public Builder setMinRsvVerWhenRestore(int version) {
            mInfo.mMinRsvVerWhenRestore = version;
            return this;
        }

        public DataCompatInfo build() {
            return mInfo;
        }
    }
}
