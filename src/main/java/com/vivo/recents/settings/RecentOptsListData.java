/*
 * Wraps one RecentOptsContentInfo and returns that same instance from getContentInfo.
 */
package com.vivo.recents.settings;

/**
 * Recently opened list data
 */
public class RecentOptsListData {

    private RecentOptsContentInfo mRecentOptsContentInfo;

    public RecentOptsListData(RecentOptsContentInfo contentInfo) {
        mRecentOptsContentInfo = contentInfo;
    }

    public RecentOptsContentInfo getContentInfo() {
        return this.mRecentOptsContentInfo;
    }

}
