package com.vivo.recents.shared.util;

import android.graphics.Rect;

/** Split-screen layout data. */
public class SplitConfigurationOptions {

    /** Bounds of the two apps of a split pair, and what follows from them: divider, side, size ratios. */
    public static class StagedSplitBounds {
        public final Rect leftTopBounds;
        public final Rect rightBottomBounds;
        /** The gap between the two apps. */
        public final Rect visualDividerBounds;
        public final int leftTopTaskId;
        public final int rightBottomTaskId;
        /** True when one app is above the other, false when they are side by side. */
        public final boolean appsStackedVertically;
        public final float leftTaskPercent;
        public final float topTaskPercent;
        public final float dividerWidthPercent;
        public final float dividerHeightPercent;

        public StagedSplitBounds(Rect leftTopBounds, Rect rightBottomBounds, int leftTopTaskId, int rightBottomTaskId) {
            this.leftTopBounds = leftTopBounds;
            this.rightBottomBounds = rightBottomBounds;
            this.leftTopTaskId = leftTopTaskId;
            this.rightBottomTaskId = rightBottomTaskId;
            appsStackedVertically = rightBottomBounds.top > leftTopBounds.top;
            visualDividerBounds = appsStackedVertically
                    ? new Rect(leftTopBounds.left, leftTopBounds.bottom, leftTopBounds.right, rightBottomBounds.top)
                    : new Rect(leftTopBounds.right, leftTopBounds.top, rightBottomBounds.left, leftTopBounds.bottom);
            leftTaskPercent = leftTopBounds.width() / (float) rightBottomBounds.right;
            topTaskPercent = leftTopBounds.height() / (float) rightBottomBounds.bottom;
            dividerWidthPercent = visualDividerBounds.width() / (float) rightBottomBounds.right;
            dividerHeightPercent = visualDividerBounds.height() / (float) rightBottomBounds.bottom;
        }

        @Override
        public String toString() {
            return "StagedSplitBounds{" + leftTopBounds + ", " + rightBottomBounds + ", ids " + leftTopTaskId
                    + "/" + rightBottomTaskId + "}";
        }
    }
}
