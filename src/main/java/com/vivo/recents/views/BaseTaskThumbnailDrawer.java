package com.vivo.recents.views;

import android.graphics.BitmapShader;
import android.graphics.Paint;

import com.vivo.recents.shared.model.ThumbnailData;

/**
 * Fits a thumbnail bitmap into a TaskThumbnailView: sets the shader's matrix and the view's
 * draw and clip rects. The phone, fold and pad drawers differ in how they rotate and crop.
 */
public abstract class BaseTaskThumbnailDrawer {
    protected final TaskThumbnailView mTaskThumbnailView;

    public BaseTaskThumbnailDrawer(TaskThumbnailView taskThumbnailView) {
        mTaskThumbnailView = taskThumbnailView;
    }

    public abstract void updateThumbnailMatrix(ThumbnailData thumbnailData, Paint paint,
            BitmapShader shader);

    /** One task of a split pair; its place goes into mSplitScreenDisplayBounds under taskId. */
    public abstract void updateSplitScreenTaskThumbnailMatrix(int taskId,
            ThumbnailData thumbnailData, Paint paint, BitmapShader shader);
}
