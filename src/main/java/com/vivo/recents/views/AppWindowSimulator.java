/*
 * Draws a snapshot of a task's window in place of the real window while a gesture moves it.
 * applyTransform takes the rect, radius, alpha and shadow from the caller and finds the bitmap
 * through the taskId-to-TaskView function. It then either moves mRect to the target at once or
 * animates it there over 100 ms. onDraw paints a shadowed round rect, then the bitmap clipped to
 * the same rounded shape, or the task's background colour when no bitmap is known.
 */
package com.vivo.recents.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.vivo.recents.anim.VivoClipAnimationHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;

import java.util.function.IntFunction;

/**
 * Stands in for an app's window while a gesture moves it: draws the task's thumbnail in the
 * window's current rect, with its corner radius, alpha and shadow.
 */
public class AppWindowSimulator extends View {
    private static final long ANIMATE_DURATION = 100;

    /**
     * Asked on every applyTransform, so the bitmap follows whichever card holds the task now; a
     * null card or null data leaves mThumbnail null and the background colour is drawn.
     */
    private final IntFunction<TaskView> mTaskViewProvider;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final RectF mFromRect = new RectF();
    private final RectF mToRect = new RectF();
    private final Path mClip = new Path();
    private ValueAnimator mAnimator;
    private Bitmap mThumbnail;
    private float mRadius;
    private float mShadowAlpha;
    /**
     * Changes only for a task whose colorBackground is non-zero, so a zero colour keeps the
     * previous one.
     */
    private int mBackgroundColor = Color.DKGRAY;

    public AppWindowSimulator(Context context, IntFunction<TaskView> taskViewProvider) {
        super(context);
        mTaskViewProvider = taskViewProvider;
        mShadowPaint.setColor(Color.BLACK);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setVisibility(GONE);
        // Dropping the bitmap means a hidden simulator keeps no snapshot; the next applyTransform
        // looks it up again.
        mThumbnail = null;
    }

    /**
     * Draws task's window at params.currentRect (scaled by scaleX/scaleY about its centre);
     * animate moves it there over a short animation instead of at once.
     */
    public void applyTransform(Task task, int taskId, VivoClipAnimationHelper.TransformParams params,
            float scaleX, float scaleY, boolean animate, float shadowAlpha, int rotation) {
        TaskView tv = mTaskViewProvider.apply(taskId);
        ThumbnailData data = tv != null ? tv.getThumbnailData() : null;
        mThumbnail = data != null ? data.thumbnail : null;
        if (task != null && task.colorBackground != 0) {
            mBackgroundColor = task.colorBackground;
        }
        // A negative radius from the caller is drawn as square corners.
        mRadius = Math.max(0, params.cornerRadius);
        mShadowAlpha = shadowAlpha;
        setAlpha(params.targetAlpha);
        setRotation(0);
        RectF target = new RectF(params.currentRect);
        // Growing each side by half the extra size scales about the centre. A 200-wide rect with
        // scaleX 1.5 gives dx 50, so it becomes 300 wide with the same centre; a scale below 1
        // gives a negative dx and shrinks it.
        float dx = target.width() * (scaleX - 1) / 2;
        float dy = target.height() * (scaleY - 1) / 2;
        target.inset(-dx, -dy);
        // Cancelled first, so an earlier move stops writing mRect once this call has set a new
        // target.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!animate) {
            mRect.set(target);
            invalidate();
            return;
        }
        // The move starts from whatever was last drawn, including a rect stopped part way. Before
        // any transform mRect is empty at (0,0), so the first animated move grows out of the
        // view's top-left corner.
        mFromRect.set(mRect);
        mToRect.set(target);
        mAnimator = ValueAnimator.ofFloat(0, 1).setDuration(ANIMATE_DURATION);
        mAnimator.addUpdateListener(a -> {
            float p = (float) a.getAnimatedValue();
            mRect.set(mFromRect.left + (mToRect.left - mFromRect.left) * p,
                    mFromRect.top + (mToRect.top - mFromRect.top) * p,
                    mFromRect.right + (mToRect.right - mFromRect.right) * p,
                    mFromRect.bottom + (mToRect.bottom - mFromRect.bottom) * p);
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a transform has given a non-empty rect.
        if (mRect.isEmpty()) {
            return;
        }
        if (mShadowAlpha > 0) {
            // shadowAlpha goes in as a 0 to 1 float alpha; the blur is the corner radius plus 8 px
            // and the shadow sits 4 px lower.
            mShadowPaint.setShadowLayer(mRadius + 8, 0, 4, Color.argb(mShadowAlpha, 0, 0, 0));
            canvas.drawRoundRect(mRect, mRadius, mRadius, mShadowPaint);
        }
        mClip.reset();
        // The clip path is rebuilt on each draw from the current rect and radius, so it follows
        // the animated rect frame by frame.
        mClip.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        if (mThumbnail != null) {
            canvas.drawBitmap(mThumbnail, null, mRect, mPaint);
        } else {
            canvas.drawColor(mBackgroundColor);
        }
        canvas.restore();
    }
}
