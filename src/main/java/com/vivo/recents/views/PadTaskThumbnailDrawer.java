/*
 * Computes the bitmap-shader matrix that maps a task's thumbnail onto the measured bounds of its
 * TaskThumbnailView, then invalidates the view so it redraws. For a single task, the windowing
 * mode picks one of three placements: a freeform fit with a border inset, a multi-window scale by
 * the shorter side with a clip rect, or a plain fill from the top-left corner. For a split-screen
 * pair, both tasks share one fill scale, each is offset past the parts before it, and its
 * on-screen rect is stored per task id. Both methods write into the view's mMatrix, clip and draw
 * rects and split bounds map, and lay out only once the view has a non-zero measured width.
 */
package com.vivo.recents.views;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.util.SplitConfigurationOptions;

public class PadTaskThumbnailDrawer extends BaseTaskThumbnailDrawer {
    public PadTaskThumbnailDrawer(TaskThumbnailView thumbnailView) {
        super(thumbnailView);
    }

    @Override
    public void updateThumbnailMatrix(ThumbnailData thumbnailData, Paint mHeaderAndLockPaint, BitmapShader iconShader) {
        Task task = mTaskThumbnailView.mTask;
        Matrix matrix = mTaskThumbnailView.mMatrix;
        int boundsWidth = mTaskThumbnailView.getMeasuredWidth();
        int boundsHeight = mTaskThumbnailView.getMeasuredHeight();
        float drawLeftOffset = 0f;
        float drawTopOffset = 0f;
        float scaleX = 0f;
        // Without a shader or a thumbnail bitmap nothing is recomputed, and the view's flags and
        // matrix keep their previous values.
        if (iconShader != null && thumbnailData != null && thumbnailData.thumbnail != null) {
            // windowing mode 6 is the multi-window mode
            mTaskThumbnailView.mIsMultiWindowTask = thumbnailData.windowingMode == 6;
            mTaskThumbnailView.mIsFreeFormTask = thumbnailData.windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM;
            matrix.reset();
            // An unmeasured view leaves scaleX at 0, so the matrix set below scales the thumbnail
            // to nothing.
            if (boundsWidth != 0) {
                Bitmap thumbnail = TaskUtils.getTaskThumbnailBitmap(task, thumbnailData);
                float thumbnailWidth = (float) thumbnail.getWidth();
                float thumbnailHeight = (float) thumbnail.getHeight();

                // Only freeform tasks get a nonzero border of 6; for the other modes every padding
                // derived from it is 0.
                float freeformWindowBorderPadding = 0f;
                if (mTaskThumbnailView.mIsFreeFormTask) {
                    freeformWindowBorderPadding = 3f * 2;
                }
                RectF mClipRect = mTaskThumbnailView.mClipRect;
                RectF mDrawRect = mTaskThumbnailView.mDrawRect;
                mDrawRect.set(0.0F, 0.0F, (float) boundsWidth, (float) boundsHeight);
                mClipRect.set(0.0F, 0.0F, (float) boundsWidth, (float) boundsHeight);
                // The thumbnail is grown by the border on both sides, fitted by the smaller scale,
                // centred on the other axis, and its border is pushed outside. Example: bounds
                // 300x400 and a 600x600 thumbnail give widthScale 312/600 = 0.52 and heightScale
                // 412/600 ≈ 0.69, so scale is 0.52, the image is 312x312, drawTopOffset is 200 -
                // 156 = 44 and drawLeftOffset is -3.12.
                if (mTaskThumbnailView.mIsFreeFormTask) {
                    float padding = 2.0F * freeformWindowBorderPadding;
                    float widthScale = ((float) boundsWidth + padding) / thumbnailWidth;
                    float heightScale = ((float) boundsHeight + padding) / thumbnailHeight;
                    // the height limits the scale, so the thumbnail is centered horizontally
                    boolean scaleByHeightFirst = heightScale < widthScale;
                    float scale = Math.min(widthScale, heightScale);
                    thumbnailWidth *= scale;
                    thumbnailHeight *= scale;
                    if (scaleByHeightFirst) {
                        drawLeftOffset = (float) boundsWidth / 2.0F - thumbnailWidth / 2.0F;
                        drawTopOffset = -freeformWindowBorderPadding * scale;
                    } else {
                        drawTopOffset = (float) boundsHeight / 2.0F - thumbnailHeight / 2.0F;
                        drawLeftOffset = -freeformWindowBorderPadding * scale;
                    }

                    // The clip spans the full bounds on the limiting axis and the scaled image on
                    // the other, which is (0, 44, 300, 356) in the example above; the draw rect
                    // then copies it.
                    mClipRect.set(scaleByHeightFirst ? drawLeftOffset : 0.0F,
                            scaleByHeightFirst ? 0.0F : drawTopOffset,
                            scaleByHeightFirst ? (float) boundsWidth / 2.0F + thumbnailWidth / 2.0F : (float) boundsWidth,
                            scaleByHeightFirst ? (float) boundsHeight : (float) boundsHeight / 2.0F + thumbnailHeight / 2.0F);
                    mDrawRect.set(mClipRect);
                    scaleX = scale;
                } else if (mTaskThumbnailView.mIsMultiWindowTask) {
                    float padding = freeformWindowBorderPadding * 2.0F;
                    // The scale matches the bounds' shorter side, and the clip on the other axis
                    // is capped by the scaled image length. Example: bounds 400x300 and an 800x400
                    // thumbnail give scaleX 300/400 = 0.75 and a clip width of min(600, 400) =
                    // 400.
                    if (boundsWidth > boundsHeight) {
                        scaleX = (padding + (float) boundsHeight) / thumbnailHeight;
                        drawLeftOffset = -freeformWindowBorderPadding * scaleX;
                        mClipRect.set(0.0F, 0.0F, Math.min(thumbnailWidth * scaleX - freeformWindowBorderPadding * scaleX * 2.0F, (float) boundsWidth), (float) boundsHeight);
                    } else {
                        scaleX = (padding + (float) boundsWidth) / thumbnailWidth;
                        mClipRect.set(0.0F, 0.0F, (float) boundsWidth, Math.min(thumbnailHeight * scaleX - freeformWindowBorderPadding * scaleX * 2.0F, (float) boundsHeight));
                        drawLeftOffset = 0f;
                    }
                    drawTopOffset = drawLeftOffset;
                } else {
                    // The larger ratio makes the image cover the whole bounds from the top-left
                    // corner. For bounds 300x400 and a 600x600 thumbnail, this gives max(0.5,
                    // 0.67) = 0.67 and a 400x400 image that runs 100 px past the right edge.
                    float padding = freeformWindowBorderPadding * 2.0F;
                    scaleX = Math.max(((float) boundsWidth + padding) / thumbnailWidth, ((float) boundsHeight + padding) / thumbnailHeight);
                }
            }

            // Scaling comes before translating, so the offsets are in view pixels, not thumbnail
            // pixels; the zero rotation leaves the mapping unchanged.
            matrix.setScale(scaleX, scaleX);
            matrix.postRotate(0);
            matrix.postTranslate(drawLeftOffset, drawTopOffset);
        }
        // The shader gets the matrix even when the block above was skipped, and a null shader is
        // still handed to the paint, leaving it without a shader.
        if (iconShader != null) {
            iconShader.setLocalMatrix(matrix);
        }
        mHeaderAndLockPaint.setShader(iconShader);
        mTaskThumbnailView.invalidate();
    }

    /**
     * Example: side-by-side bounds 500, 10 and 490 wide and 1000 tall, in a 300x400 view, give a
     * scale of max(0.3, 0.4) = 0.4. The left-top task gets (0, 0, 200, 400), and the other task
     * gets offsetX 510 × 0.4 = 204 and (204, 0, 300, 400).
     */
    @Override
    public void updateSplitScreenTaskThumbnailMatrix(int taskId, ThumbnailData thumbnailData, Paint mHeaderAndLockPaint, BitmapShader iconShader) {
        Matrix matrix = mTaskThumbnailView.mMatrix;
        SplitConfigurationOptions.StagedSplitBounds sb = mTaskThumbnailView.mSplitBounds;
        float overallHeight, overallWidth, leftTopTaskWidth;
        float dividerSize, leftTopSize;
        // Until the view is measured and split bounds are set, only the invalidate below runs.
        if (mTaskThumbnailView.getMeasuredWidth() != 0 && sb != null) {
            float boundsWidth = mTaskThumbnailView.getMeasuredWidth();
            float boundsHeight = mTaskThumbnailView.getMeasuredHeight();
            // 判断当前的 task Id 是否是分屏左上角应用
            boolean isLeftTopTask = sb.leftTopTaskId == taskId;
            boolean stackedVertically = sb.appsStackedVertically;
            // 左上角的窗口大小
            leftTopSize = stackedVertically ? sb.leftTopBounds.height()
                    : sb.leftTopBounds.width();
            // 计算分屏的分割线
            dividerSize = stackedVertically
                    ? sb.visualDividerBounds.height()
                    : sb.visualDividerBounds.width();
            // 左上角的宽
            leftTopTaskWidth = sb.leftTopBounds.width();
            // 上下分配布局
            if (stackedVertically) {
                // 总宽度
                overallWidth = leftTopTaskWidth;
                // 总高度为左上角 + 分割线 + 右下角
                overallHeight = sb.leftTopBounds.height() + sb.visualDividerBounds.height() + sb.rightBottomBounds.height();
            } else {
                // 计算总宽度
                overallWidth = leftTopTaskWidth + sb.visualDividerBounds.width()
                        + sb.rightBottomBounds.width();
                // 总高度为左上角高度
                overallHeight = sb.leftTopBounds.height();
            }

            // 获取左上或右下角的 ScreenRect
            RectF displayBound = mTaskThumbnailView.mSplitScreenDisplayBounds.get(taskId);
            // Each task id's rect is created once and updated in place on later calls, so holders
            // of the map see the new bounds.
            if (displayBound == null) {
                displayBound = new RectF();
                mTaskThumbnailView.mSplitScreenDisplayBounds.put(taskId, displayBound);
            }
            float offsetY = 0f;
            float offsetX = 0f;
            // 获取窗口的缩放比例，为了填满缩放
            float allSplitScreenScale = Math.max(boundsWidth / overallWidth, boundsHeight / overallHeight);

            if (isLeftTopTask) {
                // 若为左上角应用
                float scaledLeftTaskSize = leftTopSize * allSplitScreenScale;
                if (stackedVertically) {
                    // 上下布局，左上角应用在顶部，缩放后的高度为 scaledLeftTaskSize。
                    displayBound.set(0, 0, boundsWidth, scaledLeftTaskSize);
                } else {
                    // 左右布局
                    displayBound.set(0, 0, scaledLeftTaskSize, boundsHeight);
                }
            } else {
                // 若为右下角应用
                float scaledLeftTaskSize = (leftTopSize + dividerSize) * allSplitScreenScale;
                if (stackedVertically) {
                    offsetY = scaledLeftTaskSize;
                    // 上下布局，右下角应用在窗口底部
                    displayBound.set(0, scaledLeftTaskSize,
                            boundsWidth,
                            boundsHeight);
                } else {
                    offsetX = scaledLeftTaskSize;
                    // 左右布局
                    displayBound.set(scaledLeftTaskSize, 0,
                            boundsWidth,
                            boundsHeight);
                }
            }
            // Without a shader the display bound is still updated, but the matrix and paint are
            // left as they were.
            if (iconShader != null) {
                matrix.setScale(allSplitScreenScale, allSplitScreenScale);
                matrix.postRotate(0);
                matrix.postTranslate(offsetX, offsetY);
                iconShader.setLocalMatrix(matrix);
                mHeaderAndLockPaint.setShader(iconShader);
            }
        }
        mTaskThumbnailView.invalidate();
    }
}
