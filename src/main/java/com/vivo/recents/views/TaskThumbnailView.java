/*
 * Renders a task's thumbnail bitmaps as rounded, shader-filled rectangles over a background fill,
 * with a black dim layer on top. Thumbnails are kept per task id, so a split pair can hold one for
 * each of its tasks. Whenever the thumbnails or the view size change, a fresh Paint with a clamped
 * BitmapShader is built for each thumbnail and handed to a drawer, chosen once by device type, to
 * set up. onDraw then paints the background, each thumbnail in its bounds, and the dim overlay, in
 * that order.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.util.SplitConfigurationOptions;
import com.vivo.recents.util.VersionUtils;

/**
 * Draws a task's thumbnail (both halves for a split pair) with rounded corners, dimmed by the
 * card's dim alpha. Without a thumbnail the task's background colour shows.
 */
public class TaskThumbnailView extends View {
    Task mTask;
    final Matrix mMatrix = new Matrix();
    final RectF mDrawRect = new RectF();
    final RectF mClipRect = new RectF();
    SplitConfigurationOptions.StagedSplitBounds mSplitBounds;
    /**
     * Split-pair bounds keyed by task id; a thumbnail whose id has no entry here is not drawn
     * while split bounds are set.
     */
    final SparseArray<RectF> mSplitScreenDisplayBounds = new SparseArray<>();
    boolean mIsFreeFormTask;
    boolean mIsMultiWindowTask;
    boolean mIsFlipOutTask;

    private final BaseTaskThumbnailDrawer mDrawer;
    /**
     * Thumbnail data and its built Paint share the same task-id keys, so onDraw can look up a
     * paint's bounds by its key.
     */
    private final SparseArray<ThumbnailData> mThumbnails = new SparseArray<>();
    private final SparseArray<Paint> mPaints = new SparseArray<>();
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCornerRadius;
    private float mDimAlpha;

    public TaskThumbnailView(Context context) {
        this(context, null);
    }

    public TaskThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawer is fixed at construction: pad is checked first, then fold, and any other
        // device gets the phone drawer.
        mDrawer = VersionUtils.isPad() ? new PadTaskThumbnailDrawer(this)
                : VersionUtils.isFold() ? new FoldTaskThumbnailDrawer(this)
                : new PhoneTaskThumbnailDrawer(this);
        mDimPaint.setColor(Color.BLACK);
    }

    public void bind(Task task) {
        mTask = task;
        mSplitBounds = task.stagedSplitBounds;
        // Old thumbnails are dropped so a recycled card never shows the previous task's image;
        // they come back through setThumbnail.
        mThumbnails.clear();
        mPaints.clear();
        // A colour of 0 counts as unset and falls back to dark grey, which is what shows until a
        // thumbnail paint covers it.
        mBackgroundPaint.setColor(task.colorBackground != 0 ? task.colorBackground : Color.DKGRAY);
        invalidate();
    }

    /** Takes a new thumbnail of the task (or, for a pair, of one of its two tasks). */
    public void setThumbnail(int taskId, ThumbnailData data) {
        if (data == null) {
            // Passing null removes both the data and its paint, so that task id is no longer
            // drawn.
            mThumbnails.remove(taskId);
            mPaints.remove(taskId);
        } else {
            mThumbnails.put(taskId, data);
        }
        // All paints are rebuilt, not only this task's, because each one is built against the
        // current split bounds and view size.
        updateThumbnailMatrix();
    }

    public ThumbnailData getThumbnailData() {
        return mTask == null ? null : mThumbnails.get(mTask.key.id);
    }

    public boolean hasThumbnail(int taskId) {
        return mThumbnails.get(taskId) != null;
    }

    private void updateThumbnailMatrix() {
        for (int i = 0; i < mThumbnails.size(); i++) {
            int taskId = mThumbnails.keyAt(i);
            ThumbnailData data = mThumbnails.valueAt(i);
            Bitmap bitmap = TaskUtils.getTaskThumbnailBitmap(mTask, data);
            // A thumbnail without a usable bitmap is skipped; any paint already stored for that id
            // stays as it was.
            if (bitmap == null) {
                continue;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
                    Shader.TileMode.CLAMP);
            if (mSplitBounds != null) {
                // With split bounds the drawer also gets the task id, so it can place each half of
                // the pair separately.
                mDrawer.updateSplitScreenTaskThumbnailMatrix(taskId, data, paint, shader);
            } else {
                mDrawer.updateThumbnailMatrix(data, paint, shader);
            }
            mPaints.put(taskId, paint);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both rects follow the full view size; the clip rect is what a single thumbnail is drawn
        // into in onDraw.
        mDrawRect.set(0, 0, w, h);
        mClipRect.set(0, 0, w, h);
        // The shader setup depends on the view size, so a resize rebuilds every paint.
        updateThumbnailMatrix();
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setDimAlpha(float dimAlpha) {
        mDimAlpha = dimAlpha;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background and dim layer always cover the whole view, whatever the thumbnail bounds
        // are.
        RectF full = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(full, mCornerRadius, mCornerRadius, mBackgroundPaint);
        for (int i = 0; i < mPaints.size(); i++) {
            RectF bounds = mSplitBounds != null
                    ? mSplitScreenDisplayBounds.get(mPaints.keyAt(i)) : mClipRect;
            if (bounds != null) {
                canvas.drawRoundRect(bounds, mCornerRadius, mCornerRadius, mPaints.valueAt(i));
            }
        }
        if (mDimAlpha > 0) {
            // Dim alpha is clamped to 1 before scaling, e.g. 0.4 gives alpha 102 and 1.7 gives
            // 255; 0 or less skips the overlay.
            mDimPaint.setAlpha((int) (255 * Math.min(1f, mDimAlpha)));
            canvas.drawRoundRect(full, mCornerRadius, mCornerRadius, mDimPaint);
        }
    }

    public int getLayoutRotation() {
        View parent = (View) getParent();
        // Walks up the parents until it reaches a TaskStackView; when none is found the rotation
        // is 0.
        while (parent != null && !(parent instanceof TaskStackView)) {
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return parent != null ? ((TaskStackView) parent).getLayoutRotation() : 0;
    }

    /** A task shown on the flip phone's outer screen. */
    public boolean isFlipOutTaskOrThumbnail() {
        return mTask != null && (mTask.ext.isFlipTask() || mTask.ext.isFlipOnlyTask());
    }

    public static boolean isSameRatio(float width1, float height1, float width2, float height2) {
        // A zero height makes it false; otherwise the ratios must differ by less than 0.01, e.g.
        // 1080x2400 and 540x1200 both give 0.45 and match.
        return height1 != 0 && height2 != 0
                && Math.abs(width1 / height1 - width2 / height2) < 0.01f;
    }

    public static boolean shouldBlurThumbnail(Task task) {
        return task != null && task.ext.isBlurTask();
    }
}
