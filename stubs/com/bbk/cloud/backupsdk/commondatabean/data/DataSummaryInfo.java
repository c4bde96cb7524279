package com.bbk.cloud.backupsdk.commondatabean.data;

/**
 * Stand-in for the cloud backup SDK's summary of one module's backup data.
 */
public class DataSummaryInfo {
    private int mModuleId;
    private boolean mHasAttachment;
    private int mDataCount;
    private long mDataSize;
    private DataCompatInfo mDataCompatInfo;

    public int getModuleId() {
        return mModuleId;
    }

    public long getDataSize() {
        return mDataSize;
    }

    public static class Builder {
        private final DataSummaryInfo mInfo = new DataSummaryInfo();

        public Builder setModuleId(int moduleId) {
            mInfo.mModuleId = moduleId;
            return this;
        }

        public Builder setHasAttachment(boolean hasAttachment) {
            mInfo.mHasAttachment = hasAttachment;
            return this;
        }

        public Builder setDataCount(int count) {
            mInfo.mDataCount = count;
            return this;
        }

        public Builder setDataSize(long size) {
            mInfo.mDataSize = size;
            return this;
        }

        public Builder setDataCompatInfo(DataCompatInfo info) {
            mInfo.mDataCompatInfo = info;
            return this;
        }

        public DataSummaryInfo build() {
            return mInfo;
        }
    }
}
