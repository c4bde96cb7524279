/*
 * Builds the shader matrix that maps a task's thumbnail bitmap onto a phone recents card, for both
 * full-screen and split-screen tasks. Each update method reads the view's measured size, layout
 * rotation and launcher orientation. It then picks a scale that fits one thumbnail side to one
 * view side, a quarter-turn rotation and a translation, and writes them into the view's shared
 * matrix. That matrix becomes the shader's local matrix before the paint is given the shader, and
 * the view is invalidated at the end of every call. Split-screen calls also record, per task id,
 * the rectangle of the view that the task occupies.
 */
package com.vivo.recents.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Surface;

import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.util.SplitConfigurationOptions;
import com.vivo.recents.util.LogUtils;

/**
 * Phone variant of the thumbnail drawer; both overrides read and write state held on
 * mTaskThumbnailView rather than on this object.
 */
public class PhoneTaskThumbnailDrawer extends BaseTaskThumbnailDrawer {

    private static final boolean DEBUG = false;
    private static final String TAG = "PhoneTaskThumbnailDrawer";

    public PhoneTaskThumbnailDrawer(TaskThumbnailView view) {
        super(view);
    }

    /**
     * Maps one half of a split pair. The task's share of the view comes from the split bounds,
     * where snapPercent adds the divider to the first task's share so the second task starts after
     * it. Only the final invalidate runs until the view is measured and split bounds exist.
     */
    @Override
    public void updateSplitScreenTaskThumbnailMatrix(int taskId, ThumbnailData thumbData, Paint drawPaint, BitmapShader shader) {
        TaskThumbnailView dataProvider = mTaskThumbnailView;
        Task mTask = dataProvider.mTask;
        SplitConfigurationOptions.StagedSplitBounds mSplitBounds = dataProvider.mSplitBounds;

        float thumbNailW = 0;
        float thumbNailH = 0;

        final int measuredWidth = dataProvider.getMeasuredWidth();
        if (measuredWidth != 0 && mSplitBounds != null) {

            final int measuredHeight = dataProvider.getMeasuredHeight();
            int current_rotation = dataProvider.getLayoutRotation();

            final boolean isTopLeftTask = mSplitBounds.leftTopTaskId == taskId;
            final boolean stackedVertically = mSplitBounds.appsStackedVertically;
            // Example: stacked vertically with topTaskPercent 0.5 and dividerHeightPercent 0.02
            // gives currentPercent 0.5 and snapPercent 0.52, so in a 1000-pixel-tall view the
            // first task covers 0..500 and the second covers 520..1000.
            final float currentPercent =  stackedVertically ? mSplitBounds.topTaskPercent
                    : mSplitBounds.leftTaskPercent;
            final float snapPercent = currentPercent
                    + (stackedVertically ? mSplitBounds.dividerHeightPercent
                    : mSplitBounds.dividerWidthPercent);

            int thumbNailRotation = 0;
            // With a real thumbnail, the size and rotation come from the bitmap that TaskUtils
            // returns. Otherwise the size is taken from the task's split rectangle, and failing
            // that from the display.
            if (shader != null && thumbData != null && thumbData.thumbnail != null) {
                Bitmap thumbnail = TaskUtils.getTaskThumbnailBitmap(mTask, thumbData);
                thumbNailW = thumbnail.getWidth();
                thumbNailH = thumbnail.getHeight();
                thumbNailRotation = thumbData.rotation;
            } else {
                Rect bounds = null;
                if (isTopLeftTask) {
                    bounds = mSplitBounds.leftTopBounds;
                } else {
                    bounds = mSplitBounds.rightBottomBounds;
                }

                if (bounds != null) {
                    thumbNailW = bounds.width();
                    thumbNailH = bounds.height();
                } else {
                    // Fallback size from the real display size, with width as the short side and
                    // height as the long side. The share is leftTaskPercent for the first task and
                    // whatever lies past the divider for the second. Example: a 1080x2400 display
                    // side by side with leftTaskPercent 0.5 gives the first task 1080 by 1200.
                    Point size = VivoDisplayHelper.get(dataProvider.getContext()).getRealSize();
                    int displayWidth = Math.min(size.x, size.y);
                    int displayHeight = Math.max(size.x, size.y);

                    float tmp = 0;
                    if (isTopLeftTask) {
                        tmp = mSplitBounds.leftTaskPercent;
                    } else {
                        tmp = 1 - snapPercent;
                    }

                    thumbNailW = mSplitBounds.appsStackedVertically ? tmp * displayHeight : displayWidth;
                    thumbNailH = mSplitBounds.appsStackedVertically ? displayWidth : tmp * displayHeight;
                }

                // Without a bitmap, a vertically stacked pair is treated as turned one quarter,
                // which sends it down the rotated branches below.
                if (mSplitBounds.appsStackedVertically) {
                    thumbNailRotation = 1;
                }
            }

            // Surface rotation constants count quarter turns (ROTATION_90 is 1), so even values
            // mean an upright layout; thumbNailRotation is tested the same way.
            boolean currentVerticalLayout = current_rotation == Surface.ROTATION_0 || current_rotation == Surface.ROTATION_180;
            boolean taskVerticalLayout = (thumbNailRotation == 0 || thumbNailRotation == 2);

            // One RectF per task id is created on first use and reused afterwards; each call
            // overwrites it with the part of the view that the task's image covers.
            RectF screenRoundRectDisplayBounds = dataProvider.mSplitScreenDisplayBounds.get(taskId);
            if (screenRoundRectDisplayBounds == null) {
                screenRoundRectDisplayBounds = new RectF();
                dataProvider.mSplitScreenDisplayBounds.put(taskId, screenRoundRectDisplayBounds);
            }

            final int orientation = dataProvider.getContext().getResources().getConfiguration().orientation;
            boolean launcherVertical = orientation == Configuration.ORIENTATION_PORTRAIT;
            // A view wider than it is tall counts as landscape, whatever the configuration says.
            if (measuredWidth > measuredHeight) {
                launcherVertical = false;
            }

            // The launcher orientation wins over a layout rotation that disagrees with it.
            if (currentVerticalLayout != launcherVertical) {
                // Forcing ROTATION_90 here also selects the ROTATION_90 branch of the landscape
                // case below.
                currentVerticalLayout = launcherVertical;
                current_rotation = Surface.ROTATION_90;
            }

            float translationX = 0;
            float translationY = 0;
            float scale = 0.f;

            // In an upright view, the image side that ends up horizontal is fitted to the view
            // width. In a landscape view, the side that ends up vertical is fitted to the view
            // height.
            if (currentVerticalLayout) {
                if (taskVerticalLayout) {
                    if (isTopLeftTask) {
                        screenRoundRectDisplayBounds.set(0, 0, measuredWidth, measuredHeight
                                * currentPercent);
                    } else {
                        screenRoundRectDisplayBounds.set(0, measuredHeight * snapPercent,
                                measuredWidth, measuredHeight);
                    }

                    // Example: a 400-pixel-wide view and a 1080-pixel-wide thumbnail give a scale
                    // of about 0.37; the image is drawn unrotated and shifted down to the task's
                    // slot.
                    scale = measuredWidth / thumbNailW;
                    thumbNailRotation = 0;

                    translationX = 0;
                    if (isTopLeftTask) {
                        translationY = 0;
                    } else {
                        translationY = measuredHeight * snapPercent;
                    }
                } else {
                    scale = measuredWidth / thumbNailH;
                    // A clockwise quarter turn puts the image left of the origin, so it is moved
                    // right by measuredWidth. Other turns are moved down instead, with the first
                    // task's slot at the bottom and the second task's slot at the top.
                    if (thumbNailRotation != Surface.ROTATION_90) {
                        if (isTopLeftTask) {
                            screenRoundRectDisplayBounds.set(0, measuredHeight * (1 - currentPercent),
                                    measuredWidth, measuredHeight);
                            translationY = measuredHeight;
                        } else {
                            screenRoundRectDisplayBounds.set(0, 0, measuredWidth,
                                    measuredHeight * (1 - snapPercent));
                            translationY = measuredHeight * (1 - snapPercent);
                        }
                        translationX = 0;
                    } else {
                        if (isTopLeftTask) {
                            screenRoundRectDisplayBounds.set(0, 0, measuredWidth,
                                    measuredHeight * currentPercent);
                            translationY = 0;
                        } else {
                            screenRoundRectDisplayBounds.set(0, measuredHeight * snapPercent, measuredWidth, measuredHeight);
                            translationY = measuredHeight * snapPercent;
                        }
                        translationX = measuredWidth;
                    }
                }
            } else {
                // Landscape view with a landscape image: the image is unrotated and height-fitted,
                // with the first task on the left and the second starting at snapPercent of the
                // width.
                if (!taskVerticalLayout) {
                    scale = measuredHeight / thumbNailH;
                    if (isTopLeftTask) {
                        screenRoundRectDisplayBounds.set(0, 0, measuredWidth * currentPercent,
                                measuredHeight);
                    } else {
                        screenRoundRectDisplayBounds.set(measuredWidth * snapPercent, 0,
                                measuredWidth, measuredHeight);
                    }
                    thumbNailRotation = 0;
                    translationY = 0;

                    if (isTopLeftTask) {
                        translationX = 0;
                    } else {
                        translationX = measuredWidth * snapPercent;
                    }
                } else {
                    // A negative turn undoes the layout rotation. For layouts other than
                    // ROTATION_90, the first task is placed on the right and the image's right
                    // edge is moved to the slot's right edge. At ROTATION_90, the first task is on
                    // the left and the image is shifted down by measuredHeight.
                    thumbNailRotation = -current_rotation;
                    scale = measuredHeight / thumbNailW;
                    if (current_rotation != Surface.ROTATION_90) {
                        if (isTopLeftTask) {
                            screenRoundRectDisplayBounds.set(measuredWidth - measuredWidth
                                            * currentPercent, 0, measuredWidth,
                                    measuredHeight);
                            translationX = measuredWidth;
                        } else {
                            screenRoundRectDisplayBounds.set(0, 0, measuredWidth
                                            - measuredWidth * snapPercent,
                                    measuredHeight);
                            translationX = measuredWidth - measuredWidth * snapPercent;
                        }
                        translationY = 0;
                    } else {
                        if (isTopLeftTask) {
                            screenRoundRectDisplayBounds.set(0, 0, measuredWidth * currentPercent,
                                    measuredHeight);
                            translationX = 0;
                        } else {
                            screenRoundRectDisplayBounds.set(measuredWidth
                                            * snapPercent, 0, measuredWidth,
                                    measuredHeight);
                            translationX = measuredWidth * snapPercent;
                        }
                        translationY = measuredHeight;
                    }
                }
            }

            // The bounds are updated even without a shader; only the matrix needs one. The order
            // is scale, then rotate about the origin, then translate, so translations are in view
            // pixels.
            if (shader != null) {
                final Matrix scaleAndTransform = dataProvider.mMatrix;
                scaleAndTransform.setScale(scale, scale);
                scaleAndTransform.postRotate(thumbNailRotation * 90);
                scaleAndTransform.postTranslate(translationX, translationY);
                shader.setLocalMatrix(scaleAndTransform);
                drawPaint.setShader(shader);
            }
        }

        // Invalidated even when the view is not yet measured or has no split bounds.
        dataProvider.invalidate();
    }

    /**
     * Maps a full-screen, multi-window, freeform or flip-out thumbnail onto the whole card. The
     * flag fields on the view are refreshed here and read by the branches below. clipRect and
     * drawRect start as the full view and shrink when the image is centred or clipped.
     */
    @Override
    public void updateThumbnailMatrix(ThumbnailData thumbData, Paint drawPaint, BitmapShader shader) {
        final TaskThumbnailView dataProvider = mTaskThumbnailView;
        Task mTask = dataProvider.mTask;
        Context context = dataProvider.getContext();
        final Matrix scaleAndTranslate = dataProvider.mMatrix;
        final RectF clipRect = dataProvider.mClipRect;
        final RectF drawRect = dataProvider.mDrawRect;
        // The flip-out and freeform flags are cleared first, so a call without a thumbnail leaves
        // them false.
        dataProvider.mIsFlipOutTask = false;
        dataProvider.mIsFreeFormTask = false;
        Bitmap thumbnail = null;
        if (shader != null && thumbData != null && thumbData.thumbnail != null) {
            // The blurred bitmap is used only when the task calls for blur and one exists; its
            // size then drives the scale.
            thumbnail = TaskThumbnailView.shouldBlurThumbnail(mTask)
                    && (thumbData.blurredThumbnail != null) ? thumbData.blurredThumbnail
                    : thumbData.thumbnail;
            dataProvider.mIsMultiWindowTask = thumbData.windowingMode == 6;
            dataProvider.mIsFreeFormTask =
                    thumbData.windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM;
            dataProvider.mIsFlipOutTask = dataProvider.isFlipOutTaskOrThumbnail();
            final boolean isMultiWindowTask = dataProvider.mIsMultiWindowTask;
            final boolean isFreeformTask = dataProvider.mIsFreeFormTask;
            final boolean isFlipOutTask = dataProvider.mIsFlipOutTask;

            float thumbNailW = thumbnail.getWidth();
            float thumbNailH = thumbnail.getHeight();

            int rotation = 0;
            float scale = 0.f;
            float translationX = 0.f;
            float translationY = 0.f;

            final int measuredWidth = dataProvider.getMeasuredWidth();
            final int measuredHeight = dataProvider.getMeasuredHeight();
            final int currentLayoutRotation = dataProvider.getLayoutRotation();
            final int currentTaskRotation = thumbData.rotation;
            final int currentTaskOrientation = thumbData.orientation;
            boolean currentLayoutVerticalLayout = currentLayoutRotation == Surface.ROTATION_0
                    || currentLayoutRotation == Surface.ROTATION_180;

            // Image orientation follows a portrait configuration by default. Flip-out tasks use
            // rotation 90 or 270 instead, and freeform tasks always count as upright.
            boolean taskImageVerticalLayout = currentTaskOrientation == Configuration.ORIENTATION_PORTRAIT;
            if (isFlipOutTask) {
                taskImageVerticalLayout = (currentTaskRotation == Surface.ROTATION_90 || currentTaskRotation == Surface.ROTATION_270);
            } else if (isFreeformTask) {
                taskImageVerticalLayout = true;
            }

            int orientation = context.getResources().getConfiguration().orientation;
            // If the view is taller than it is wide, the launcher is treated as portrait and the
            // mismatch is logged.
            if (orientation != Configuration.ORIENTATION_PORTRAIT && measuredWidth < measuredHeight) {
                LogUtils.e(TAG, "launcher orientation is wrong, orientation: " + orientation);
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }

            boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

            scaleAndTranslate.reset();
            // With no measured width, scale stays 0, so the matrix built below collapses the
            // bitmap.
            if (measuredWidth == 0) {
                translationX = 0;
                translationY = 0;
                rotation = 0;
            } else {
                // Freeform and flip-out thumbnails are centered inside the view.
                final boolean isFreeformOrFlipOut = isFreeformTask || isFlipOutTask;
                final int displayRotation = VivoDisplayHelper.get(context).getDisplayRotaion();
                drawRect.set(0, 0, measuredWidth, measuredHeight);
                clipRect.set(0, 0, measuredWidth, measuredHeight);
                // padding is zero, so every padding term below adds nothing to its sum.
                final float padding = 0;
                if (currentLayoutVerticalLayout) {
                    // Upright layout whose orientation disagrees with the image: the image is
                    // turned. A task rotation of 0 becomes one clockwise quarter in portrait, or
                    // the inverse of the display rotation otherwise. Freeform and flip-out always
                    // use the inverse of the display rotation.
                    if (portrait != (taskImageVerticalLayout || isMultiWindowTask || isFlipOutTask)) {
                        rotation = currentTaskRotation;
                        if (rotation == Surface.ROTATION_0) {
                            rotation = portrait ? 1 : -displayRotation;
                        }
                        if (isFreeformOrFlipOut) {
                            rotation = -displayRotation;
                        }
                        // The image height is fitted to the view width. For freeform and flip-out,
                        // the scale is also capped so the image width fits the view height, and
                        // the clip and draw rects shrink to the centred image.
                        scale = (measuredWidth + padding * 2) / thumbNailH;
                        final float scaledPadding = padding * scale;
                        if (isFreeformOrFlipOut) {
                            scale = Math.min(scale, (padding * 2 + measuredHeight) / thumbNailW);
                            final float drawWidth = thumbNailH * scale;
                            clipRect.set((measuredWidth - drawWidth) * 0.5f, 0, (drawWidth + measuredWidth) * 0.5f,
                                    Math.min(thumbNailW * scale - scaledPadding * 2, measuredHeight));
                            drawRect.set(clipRect);
                        }
                        // ROTATION_90 and -ROTATION_270 are both clockwise quarter turns, which
                        // place the image left of the origin, so it is moved right. Otherwise the
                        // image is moved down, either by its scaled width or by measuredHeight.
                        if (rotation != Surface.ROTATION_90 && rotation != -Surface.ROTATION_270) {
                            translationX = isFreeformOrFlipOut ? (measuredWidth - thumbNailH * scale) * 0.5f
                                    : -padding * scale;
                            translationY = isFreeformOrFlipOut ? thumbNailW * scale - padding * scale
                                    : measuredHeight;
                        } else {
                            translationX = isFreeformOrFlipOut ? (measuredWidth + thumbNailH * scale) * 0.5f
                                    : measuredWidth + padding * scale;
                            translationY = -padding * scale;
                        }
                    } else {
                        // Same orientation: width is fitted to width. Example: a 400x800 view and
                        // a 1000x1500 freeform thumbnail give a scale of 0.4 and a drawn height of
                        // 600, so translationY is 100 and the clip spans 100..700.
                        scale = (padding * 2 + measuredWidth) / thumbNailW;
                        final float scaledPadding = padding * scale;
                        final float drawHeight = thumbNailH * scale;
                        final float currentth = drawHeight - 2 * scaledPadding;

                        // Multi-window images stay top-aligned and are clipped to the shorter of
                        // their drawn height and the view height.
                        if (isMultiWindowTask) {
                            clipRect.set(0, 0, measuredWidth, Math.min(currentth, measuredHeight));
                            translationY = 0;
                        } else if (isFreeformOrFlipOut) {
                            translationY = (measuredHeight - drawHeight) * 0.5f;

                            clipRect.set(0, translationY + scaledPadding, measuredWidth,
                                    (measuredHeight + drawHeight) * 0.5f - scaledPadding);

                            drawRect.set(clipRect);
                            translationX = -scaledPadding;
                        } else {
                            translationY = 0;
                        }
                        rotation = 0;
                    }
                } else if (taskImageVerticalLayout || isMultiWindowTask) {
                    rotation = -currentLayoutRotation;

                    scale = (measuredHeight + padding * 2) / thumbNailW;
                    final float scaledPadding = padding * scale;

                    // At ROTATION_90 the turn is counter-clockwise, so the image lies above the
                    // origin and is moved down by measuredHeight, starting at the left.
                    // Multi-window clips to the drawn width; freeform and flip-out are centred
                    // horizontally.
                    if (currentLayoutRotation == Surface.ROTATION_90) {
                        translationX = -padding * scale;
                        translationY = measuredHeight + scaledPadding;
                        if (isMultiWindowTask) {
                            clipRect.set(0, 0, Math.min(thumbNailH * scale - scaledPadding * 2, measuredWidth),
                                    measuredHeight);
                        } else if (isFreeformOrFlipOut) {
                            final float drawWidth = thumbNailH * scale;
                            translationX = (measuredWidth - drawWidth) * 0.5f;

                            clipRect.set(translationX + scaledPadding, 0,
                                    (measuredWidth + drawWidth) * 0.5f - scaledPadding, measuredHeight);

                            drawRect.set(clipRect);
                        }
                    } else {
                        // For the other landscape rotation, the image lies left of the origin and
                        // is moved right by measuredWidth, so it is right-aligned. Multi-window
                        // clips to the drawn part at the right.
                        translationX = measuredWidth + scaledPadding;
                        translationY = -padding * scale;

                        if (isMultiWindowTask) {
                            clipRect.set(measuredWidth - thumbNailH * scale + padding * 2 * scale, 0,
                                    measuredWidth, measuredHeight);
                        } else if (isFreeformOrFlipOut) {
                            final float drawWidth = thumbNailH * scale;
                            translationX = (measuredWidth + drawWidth) * 0.5f;

                            clipRect.set((measuredWidth - drawWidth) * 0.5f + scaledPadding, 0,
                                    translationX - scaledPadding, measuredHeight);

                            drawRect.set(clipRect);
                        }
                    }
                } else {
                    // Landscape layout and landscape image: no turn, and height is fitted to
                    // height. Multi-window images are right-aligned except at ROTATION_90, where
                    // they are left-aligned and clipped; freeform and flip-out are centred.
                    // Example: a 900-wide view with a drawn width of 600 gives displayLeft 300.
                    scale = (padding * 2 + measuredHeight) / thumbNailH;
                    final float scaledPadding = padding * scale;
                    translationY = -scaledPadding;

                    if (isMultiWindowTask) {
                        if (currentLayoutRotation != Surface.ROTATION_90) {
                            final float displayLeft = measuredWidth - thumbNailW * scale;
                            clipRect.set(displayLeft + scaledPadding * 2, 0, measuredWidth, measuredHeight);
                            translationX = displayLeft + scaledPadding;
                        } else {
                            translationX = -padding * scale;
                            final float displayRightRound = thumbNailW * scale - scaledPadding * 2;
                            clipRect.set(0, 0, Math.min(displayRightRound, measuredWidth),
                                    measuredHeight);
                        }
                    } else if (isFreeformOrFlipOut) {
                        final float drawWidth = thumbNailW * scale;
                        translationX = (measuredWidth - drawWidth) * 0.5f;

                        clipRect.set(translationX + scaledPadding, 0,
                                (measuredWidth + drawWidth) * 0.5f - scaledPadding, measuredHeight);

                        drawRect.set(clipRect);
                    }
                    rotation = 0;
                }
            }
            // Scale, then turn about the origin, then translate in view pixels; the shader samples
            // the bitmap through this matrix.
            scaleAndTranslate.setScale(scale, scale);
            scaleAndTranslate.postRotate(rotation * 90);
            scaleAndTranslate.postTranslate(translationX, translationY);
            shader.setLocalMatrix(scaleAndTranslate);
            drawPaint.setShader(shader);
        }
        dataProvider.invalidate();
    }
}
