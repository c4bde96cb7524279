/*
 * Computes how a task's thumbnail bitmap is scaled, turned by quarter turns and shifted to fill a
 * recents thumbnail view on a device that can fold, then installs that transform as the shader's
 * local matrix. One path handles one task of a split-screen pair: it finds the part of the view
 * that task covers and stores it in the view's per-task display-bounds map. The other path handles
 * a single task: it flags the task as multi-window or free-form and may shrink the view's clip and
 * draw rects. Both read the measured size, layout rotation and fold-open state, pick a branch,
 * build scale-then-rotate-then-translate on the view's shared matrix and invalidate the view.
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

import com.vivo.recents.compat.WindowManagerWrapper;
import com.vivo.recents.fold.FoldedStateMonitor;
import com.vivo.recents.recents.utils.TaskUtils;
import com.vivo.recents.shared.VivoDisplayHelper;
import com.vivo.recents.shared.model.Task;
import com.vivo.recents.shared.model.ThumbnailData;
import com.vivo.recents.shared.util.SplitConfigurationOptions;

/**
 * Keeps no state of its own; every input and result is read from or written to the wrapped
 * thumbnail view held by the base class as mTaskThumbnailView.
 */
public class FoldTaskThumbnailDrawer extends BaseTaskThumbnailDrawer {

    public FoldTaskThumbnailDrawer(TaskThumbnailView taskThumbnailView) {
        super(taskThumbnailView);
    }

    /**
     * Places one half of a split pair: taskId is matched against the split bounds to decide which
     * half it is, and the part of the view that half covers is written into
     * mSplitScreenDisplayBounds under taskId. When the view is unmeasured or has no split bounds,
     * nothing is computed, but the view is still invalidated. Without thumbnail data the bitmap
     * size is estimated from the split bounds, so the display bounds are still recorded; the
     * shader matrix is only applied when a shader is passed.
     */
    @Override
    public void updateSplitScreenTaskThumbnailMatrix(int taskId, ThumbnailData thumbnailData, Paint thumbnailPaint, BitmapShader thumbnailShader) {
        //<editor-fold  desc="Variable">
        final Task task = mTaskThumbnailView.mTask;
        final SplitConfigurationOptions.StagedSplitBounds splitBounds = mTaskThumbnailView.mSplitBounds;
        //</editor-fold>

        // Only calculate once the view is measured and split bounds are known
        if (mTaskThumbnailView.getMeasuredWidth() != 0 && null != splitBounds) {
            //<editor-fold  desc="Calculate">
            final int thumbnailViewWidth = mTaskThumbnailView.getMeasuredWidth();
            final int thumbnailViewHeight = mTaskThumbnailView.getMeasuredHeight();
            int layoutRotation = mTaskThumbnailView.getLayoutRotation();

            // Any taskId other than leftTopTaskId, including one in neither half, is handled as
            // the right or bottom task.
            final boolean isLeftOrTopTask = splitBounds.leftTopTaskId == taskId;
            final boolean appsStackedVertically = splitBounds.appsStackedVertically;
            final float topTaskPercent =
                    appsStackedVertically ? splitBounds.topTaskPercent
                            : splitBounds.leftTaskPercent;
            // Fraction along the split axis where the second task begins. For example,
            // leftTaskPercent 0.45 with dividerWidthPercent 0.1 gives 0.55, so the right task
            // starts at 55% of the view's width.
            final float divisionPercent =
                    (appsStackedVertically ? splitBounds.dividerHeightPercent
                            : splitBounds.dividerWidthPercent) + topTaskPercent;
            // Size of the left or top task along the split direction
            final Rect leftTopBounds = splitBounds.leftTopBounds;
            final float leftTopSize = appsStackedVertically ? leftTopBounds.height() : leftTopBounds.width();
            // Offset where the right or bottom task starts
            final Rect visualDividerBounds = splitBounds.visualDividerBounds;
            // Pixel position in split-bounds space where the second task begins, e.g. a left/top
            // size of 500 plus a 20-pixel divider gives 520; later scaled by a fill factor to get
            // a view coordinate.
            final float divisionSize =
                    (appsStackedVertically ? visualDividerBounds.height() : visualDividerBounds.width())
                            + leftTopSize;

            final boolean isFoldedOpenState = FoldedStateMonitor.getInstance(mTaskThumbnailView.getContext()).isFoldableOpenState();

            // isSquareLayout compares the view with the whole split area, both tasks plus divider.
            // The argument order differs between the two stacking directions, so the two calls are
            // not mirror images. splitWidth and splitHeight keep that area's unrotated size for
            // the fill factors below.
            final boolean isSquareLayout;
            final float splitWidth;
            final float splitHeight;
            if (appsStackedVertically) {
                isSquareLayout = TaskThumbnailView.isSameRatio(thumbnailViewWidth, thumbnailViewHeight, splitBounds.leftTopBounds.width(), splitBounds.leftTopBounds.height() + splitBounds.visualDividerBounds.height() + splitBounds.rightBottomBounds.height());
                splitWidth = splitBounds.leftTopBounds.width();
                splitHeight = splitBounds.leftTopBounds.height() + splitBounds.visualDividerBounds.height() + splitBounds.rightBottomBounds.height();
            } else {
                isSquareLayout = TaskThumbnailView.isSameRatio(thumbnailViewWidth, thumbnailViewHeight, splitBounds.leftTopBounds.height(), splitBounds.leftTopBounds.width() + splitBounds.visualDividerBounds.width() + splitBounds.rightBottomBounds.width());
                splitWidth = splitBounds.leftTopBounds.width() + splitBounds.visualDividerBounds.width() + splitBounds.rightBottomBounds.width();
                splitHeight = splitBounds.leftTopBounds.height();
            }

            float bitmapWidth;
            float bitmapHeight;
            int rotation;
            // Calculate by thumbnailData
            if (null != thumbnailShader && null != thumbnailData && null != thumbnailData.thumbnail) {
                final Bitmap bitmap = TaskUtils.getTaskThumbnailBitmap(task,
                        thumbnailData);
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                rotation = thumbnailData.rotation;
            }
            // Calculate by splitBounds
            else {
                // Without a thumbnail, the task's own split rect stands in for the bitmap size.
                final Rect boundingBounds = isLeftOrTopTask ? splitBounds.leftTopBounds : splitBounds.rightBottomBounds;
                if (null != boundingBounds) {
                    bitmapWidth = boundingBounds.width();
                    bitmapHeight = boundingBounds.height();
                } else {
                    // Fallback with no rect: the real display size, with its long side multiplied
                    // by the task's share. Side by side, a 1080x2400 display and a share of 0.5
                    // give bitmapHeight 1200 and bitmapWidth 1080.
                    Point displaySize = VivoDisplayHelper.get(mTaskThumbnailView.getContext()).getRealSize();
                    final int shortSize = Math.min(displaySize.x, displaySize.y);
                    final int longSize = Math.max(displaySize.x, displaySize.y);
                    final float weight = isLeftOrTopTask ? splitBounds.leftTaskPercent
                            : 1f - divisionPercent;
                    bitmapHeight = appsStackedVertically ? shortSize : longSize * weight;
                    bitmapWidth = appsStackedVertically ? longSize * weight : shortSize;
                }
                // With no thumbnail, vertically stacked tasks are treated as turned one quarter
                // turn and side-by-side tasks as unturned.
                rotation = appsStackedVertically ? 1 : 0;
            }

            // Layout rotations 0 and 2 count as portrait; every other value counts as landscape.
            boolean isPortraitSplitAll = layoutRotation == 0 || layoutRotation == 2;

            // Reuses the stored RectF for this task, so the map keeps one entry per taskId, each
            // call overwrites it in place, and readers holding the RectF see the update.
            RectF displayBounds = mTaskThumbnailView.mSplitScreenDisplayBounds.get(taskId);
            if (null == displayBounds) {
                displayBounds = new RectF();
                mTaskThumbnailView.mSplitScreenDisplayBounds.put(taskId, displayBounds);
            }

            // The configuration orientation counts as portrait only while the view is not wider
            // than tall.
            boolean isPortraitMode = mTaskThumbnailView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (thumbnailViewWidth > thumbnailViewHeight) {
                isPortraitMode = false;
            }
            // Follow the current orientation when the layout rotation disagrees with it
            if (isPortraitSplitAll != isPortraitMode) {
                isPortraitSplitAll = isPortraitMode;
                layoutRotation = 1;
            }

            // Branches that never assign dx or dy leave them at 0, so the image is anchored at the
            // view's top-left.
            float scale = 0;
            float dx = 0;
            float dy = 0;
            //</editor-fold>

            //<editor-fold  desc="portrait split all">
            if (isPortraitSplitAll) {
                // Portrait, not fold-open. A square layout splits the view by the percentages; a
                // non-square one scales the split area to cover the view.
                if (!isFoldedOpenState) {
                    //<editor-fold  desc="portrait split all with not full">
                    if (isSquareLayout) {
                        if (isLeftOrTopTask) {
                            if (appsStackedVertically) {
                                displayBounds.set(0, 0, thumbnailViewWidth, thumbnailViewHeight * topTaskPercent);
                                scale = thumbnailViewWidth / bitmapWidth;
                                dy = 0;
                                rotation = 0;
                            } else {
                                // Side-by-side tasks are stacked top and bottom in this view, so
                                // the scale maps the bitmap's height onto the view's width. With
                                // rotation 1, a 90-degree turn moves the image to negative x, and
                                // dx equal to the view width brings it back.
                                scale = thumbnailViewWidth / bitmapHeight;
                                if (rotation == 1) {
                                    displayBounds.set(0, 0, thumbnailViewWidth, thumbnailViewHeight * topTaskPercent);
                                    dy = 0;
                                    dx = thumbnailViewWidth;
                                } else {
                                    // For any other rotation, the image is shifted down by the
                                    // full view height and the left task's area is the lower part,
                                    // starting at divisionPercent.
                                    dy = thumbnailViewHeight;
                                    displayBounds.set(0, dy * divisionPercent, thumbnailViewWidth, dy);
                                }
                            }
                        } else if (appsStackedVertically) {
                            dy = thumbnailViewHeight * divisionPercent;
                            displayBounds.set(0, dy, thumbnailViewWidth, thumbnailViewHeight);
                            scale = thumbnailViewWidth / bitmapWidth;
                            rotation = 0;
                        } else {
                            scale = thumbnailViewWidth / bitmapHeight;
                            if (rotation == 1) {
                                displayBounds.set(0, thumbnailViewHeight * divisionPercent, thumbnailViewWidth, thumbnailViewHeight);
                                dx = thumbnailViewWidth;
                                // With rotation 1, the right task's image is shifted right by the
                                // view width and down by the part not covered by the top task's
                                // share.
                                dy = thumbnailViewHeight - thumbnailViewHeight * topTaskPercent;
                            } else {
                                dy = thumbnailViewHeight * topTaskPercent;
                                displayBounds.set(0, 0, thumbnailViewWidth, dy);
                            }
                        }
                    } else {
                        // Cover factor for the whole split area: the larger ratio fills both
                        // dimensions. A 600x1000 view and a 1080x2400 split area give max(0.556,
                        // 0.417) = 0.556, so a 1000-pixel left/top size becomes 556 view pixels.
                        final float fillParent = Math.max(thumbnailViewWidth / splitWidth,
                                thumbnailViewHeight / splitHeight);
                        if (isLeftOrTopTask) {
                            if (appsStackedVertically) {
                                displayBounds.set(0, 0, thumbnailViewWidth, fillParent * leftTopSize);
                            } else {
                                displayBounds.set(0, 0, leftTopSize * fillParent, thumbnailViewHeight);
                            }
                            dy = 0;
                        } else {
                            // Second task's start in view pixels, e.g. divisionSize 1220 times a
                            // fill factor of 0.5 gives 610; it is also used as the translation so
                            // the image begins where its area begins.
                            final float startPosition = divisionSize * fillParent;
                            if (appsStackedVertically) {
                                displayBounds.set(0, startPosition, thumbnailViewWidth, thumbnailViewHeight);
                                dy = displayBounds.top;
                            } else {
                                displayBounds.set(startPosition, 0, thumbnailViewWidth, thumbnailViewHeight);
                                dx = startPosition;
                                dy = 0;
                            }
                        }
                        // The scale makes the bitmap's height equal the area's height, and the
                        // turn is dropped, so the image is drawn upright.
                        scale = displayBounds.height() / bitmapHeight;
                        rotation = 0;
                    }
                    //</editor-fold>
                } else {
                    //<editor-fold  desc="portrait split all with is fold">
                    if (isSquareLayout) {
                        // Fold-open square layout uses the same cover-factor split as the
                        // non-square case above. The scale is then taken from the area's width for
                        // vertical stacking and from its height for side by side.
                        final float fillParent = Math.max(thumbnailViewWidth / splitWidth,
                                thumbnailViewHeight / splitHeight);
                        if (isLeftOrTopTask) {
                            if (appsStackedVertically) {
                                displayBounds.set(0, 0, thumbnailViewWidth, fillParent * leftTopSize);
                            } else {
                                displayBounds.set(0, 0, leftTopSize * fillParent, thumbnailViewHeight);
                            }
                            dy = 0;
                        } else {
                            final float startPosition = divisionSize * fillParent;
                            if (appsStackedVertically) {
                                displayBounds.set(0, startPosition, thumbnailViewWidth, thumbnailViewHeight);
                                dy = startPosition;
                            } else {
                                displayBounds.set(startPosition, 0, thumbnailViewWidth, thumbnailViewHeight);
                                dx = startPosition;
                                dy = 0;
                            }
                        }
                        if (appsStackedVertically) {
                            scale = displayBounds.width() / bitmapWidth;
                        } else {
                            scale = displayBounds.height() / bitmapHeight;
                        }
                    } else {
                        // Fold-open, non-square: the scale fits the bitmap to the full view width
                        // (vertical stack) or height (side by side), and the same scale turns
                        // split-bounds sizes into area edges. Example: view width 800, bitmap
                        // width 1600, scale 0.5, left/top height 1000, area bottom 500.
                        if (isLeftOrTopTask) {
                            if (appsStackedVertically) {
                                scale = thumbnailViewWidth / bitmapWidth;
                                displayBounds.set(0, 0, thumbnailViewWidth, leftTopSize * scale);
                            } else {
                                scale = thumbnailViewHeight / bitmapHeight;
                                displayBounds.set(0, 0, leftTopSize * scale, thumbnailViewHeight);
                            }
                        } else if (appsStackedVertically) {
                            scale = thumbnailViewWidth / bitmapWidth;
                            displayBounds.set(0, divisionSize * scale, thumbnailViewWidth, thumbnailViewHeight);
                        } else {
                            scale = thumbnailViewHeight / bitmapHeight;
                            displayBounds.set(divisionSize * scale, 0, thumbnailViewWidth, thumbnailViewHeight);
                        }
                        dy = 0;
                    }
                    // When fold-open in portrait, the image is always drawn upright, whatever
                    // rotation the thumbnail recorded.
                    rotation = 0;
                    //</editor-fold>
                }
            }
            //</editor-fold>
            //<editor-fold  desc="landscape split all with not full">
            else if (!isFoldedOpenState) {
                // Landscape, not fold-open, non-square: the image turns opposite to the layout
                // rotation. The cover factor pairs the view's width with the split height and the
                // view's height with the split width, because the content lies across the view.
                if (!isSquareLayout) {
                    rotation = -layoutRotation;
                    // Starting dy at the view height brings back an image turned by -90 degrees,
                    // whose x range maps to negative y. Branches for the other layout rotation
                    // overwrite it.
                    dy = thumbnailViewHeight;
                    final float fillParent = Math.max(thumbnailViewWidth / splitHeight,
                            dy / splitWidth);
                    if (appsStackedVertically) {
                        if (!isLeftOrTopTask) {
                            if (layoutRotation == 1) {
                                // Vertically stacked bottom task under layout rotation 1: its area
                                // starts after the scaled top height plus divider, and dx moves
                                // the image to that start.
                                displayBounds.set((splitBounds.leftTopBounds.height() + splitBounds.visualDividerBounds.height())
                                        * fillParent, 0, thumbnailViewWidth, dy);
                                dx = (splitBounds.leftTopBounds.height() + splitBounds.visualDividerBounds.height())
                                        * fillParent;
                            } else {
                                // Under the other rotation the order is mirrored: the bottom task
                                // sits at the left, ending at the scaled top height, and dx equal
                                // to that width brings the image turned by +90 degrees back into
                                // view.
                                displayBounds.set(0, 0, splitBounds.leftTopBounds.height() * fillParent, dy);
                                dx = splitBounds.leftTopBounds.height() * fillParent;
                                dy = 0;
                            }
                        } else if (layoutRotation == 1) {
                            displayBounds.set(0, 0, splitBounds.leftTopBounds.height() * fillParent, dy);
                        } else {
                            // Top task under the mirrored rotation sits against the right edge,
                            // and dx equal to the view width returns the turned image.
                            displayBounds.set(thumbnailViewWidth - splitBounds.leftTopBounds.height() * fillParent, 0, thumbnailViewWidth, dy);
                            dy = 0;
                            dx = thumbnailViewWidth;
                        }
                    } else if (!isLeftOrTopTask) {
                        if (layoutRotation == 1) {
                            // Side by side under rotation 1, the right task is above the left one.
                            // Math.max keeps the area's edges from going negative when the scaled
                            // split area is taller than the view; dy moves the image up by the
                            // scaled left width plus divider.
                            displayBounds.set(0, Math.max(0, dy - splitWidth * fillParent), thumbnailViewWidth,
                                    Math.max(0, dy - splitBounds.leftTopBounds.width() * fillParent));
                            dy -= (splitBounds.leftTopBounds.width() + splitBounds.visualDividerBounds.width()) * fillParent;
                        } else {
                            // Under the mirrored rotation the right task sits below. Math.min
                            // clamps its top to the view height, and dy moves the image down to
                            // that start.
                            final float startPosition = (splitBounds.leftTopBounds.width() + splitBounds.visualDividerBounds.width())
                                    * fillParent;
                            displayBounds.set(0,
                                    Math.min(dy,
                                            (splitBounds.leftTopBounds.width() + splitBounds.visualDividerBounds.width())
                                                    * fillParent), thumbnailViewWidth, dy);
                            dy = startPosition;
                            dx = thumbnailViewWidth;
                        }
                    } else if (layoutRotation == 1) {
                        displayBounds.set(0, Math.max(0, dy - splitBounds.leftTopBounds.width() * fillParent), thumbnailViewWidth, dy);
                    } else {
                        displayBounds.set(0, 0, thumbnailViewWidth, Math.min(dy, splitBounds.leftTopBounds.width() * fillParent));
                        dy = 0;
                        dx = thumbnailViewWidth;
                    }
                } else if (!appsStackedVertically) {
                    // Landscape square layout with tasks side by side: the view is split left and
                    // right by the percentages and the image is not turned.
                    if (isLeftOrTopTask) {
                        displayBounds.set(0, 0, thumbnailViewWidth * topTaskPercent, thumbnailViewHeight);
                        dy = 0;
                    } else {
                        dx = thumbnailViewWidth * divisionPercent;
                        displayBounds.set(dx, 0, thumbnailViewWidth, thumbnailViewHeight);
                        dy = 0;
                    }
                    rotation = 0;
                } else {
                    // Square layout stacked vertically: the image turns opposite to the layout,
                    // and the areas run across the width. Under the mirrored rotation the top task
                    // is at the right: width 1000 and topTaskPercent 0.4 give x 600..1000; a
                    // divisionPercent of 0.45 makes dx 550 and the other area 0..550.
                    rotation = -layoutRotation;
                    dy = thumbnailViewHeight;
                    if (layoutRotation == 1) {
                        if (isLeftOrTopTask) {
                            displayBounds.set(0, 0, thumbnailViewWidth * topTaskPercent, dy);
                        } else {
                            final float startPosition = thumbnailViewWidth * divisionPercent;
                            displayBounds.set(startPosition, 0, thumbnailViewWidth, dy);
                            dx = startPosition;
                        }
                    } else {
                        dx = thumbnailViewWidth;
                        if (isLeftOrTopTask) {
                            displayBounds.set(dx - dx * topTaskPercent, 0, dx, dy);
                        } else {
                            dx -= dx * divisionPercent;
                            displayBounds.set(0, 0, dx, dy);
                        }
                        dy = 0;
                    }
                }
                // In the vertically stacked branches above, the image is turned a quarter turn, so
                // its width lies along the view's height. Side by side, its height does.
                final float displayBoundsHeight = displayBounds.height();
                if (appsStackedVertically) {
                    scale = displayBoundsHeight / bitmapWidth;
                } else {
                    scale = displayBoundsHeight / bitmapHeight;
                }
            }
            //</editor-fold>
            //<editor-fold  desc="landscape split all with is fold">
            else {
                // Landscape and fold-open repeats the portrait fold-open areas. The non-square
                // case computes area edges from the view/bitmap ratio without setting dx, and the
                // final scale follows the area's height (side by side) or width (stacked).
                if (isSquareLayout) {
                    final float fillParent = Math.max(thumbnailViewWidth / splitWidth,
                            thumbnailViewHeight / splitHeight);
                    if (!isLeftOrTopTask) {
                        final float startPosition = divisionSize * fillParent;
                        if (appsStackedVertically) {
                            displayBounds.set(0, startPosition, thumbnailViewWidth, thumbnailViewHeight);
                            dy = startPosition;
                        } else {
                            displayBounds.set(startPosition, 0, thumbnailViewWidth, thumbnailViewHeight);
                            dx = startPosition;
                            dy = 0;
                        }
                    } else {
                        if (!appsStackedVertically) {
                            displayBounds.set(0, 0, leftTopSize * fillParent, thumbnailViewHeight);
                        } else {
                            displayBounds.set(0, 0, thumbnailViewWidth, fillParent * leftTopSize);
                        }
                        dy = 0;
                    }
                } else {
                    if (!isLeftOrTopTask) {
                        if (appsStackedVertically) {
                            // The fit ratio is inlined here; it is the same value the portrait
                            // fold-open branch stores as scale before placing the area.
                            displayBounds.set(0, divisionSize * (thumbnailViewWidth / bitmapWidth), thumbnailViewWidth, thumbnailViewHeight);
                        } else {
                            displayBounds.set(divisionSize * (thumbnailViewHeight / bitmapHeight), 0, thumbnailViewWidth, thumbnailViewHeight);
                        }
                    } else if (!appsStackedVertically) {
                        displayBounds.set(0, 0, thumbnailViewHeight / bitmapHeight * leftTopSize, thumbnailViewHeight);
                    } else {
                        displayBounds.set(0, 0, thumbnailViewWidth, thumbnailViewWidth / bitmapWidth * leftTopSize);
                    }
                    dy = 0;
                }
                if (!appsStackedVertically) {
                    scale = displayBounds.height() / bitmapHeight;
                } else {
                    scale = displayBounds.width() / bitmapWidth;
                }
                rotation = 0;
            }
            //</editor-fold>

            //<editor-fold  desc="Apply">
            if (null != thumbnailShader) {
                mTaskThumbnailView.mMatrix.setScale(scale, scale);
                mTaskThumbnailView.mMatrix.postRotate(rotation * 90);
                mTaskThumbnailView.mMatrix.postTranslate(dx, dy);
                thumbnailShader.setLocalMatrix(mTaskThumbnailView.mMatrix);
                thumbnailPaint.setShader(thumbnailShader);
            }
            //</editor-fold>
        }
        // Runs on every call, even when nothing was computed, so the view redraws with the latest
        // bounds.
        mTaskThumbnailView.invalidate();
    }

    /**
     * Places a single task's thumbnail. The matrix is rebuilt only when the shader, the data and
     * its bitmap are all present. Otherwise the matrix keeps its previous contents, is still set
     * on a non-null shader, and the paint's shader is replaced with whatever was passed, which
     * clears it when null.
     */
    @Override
    public void updateThumbnailMatrix(ThumbnailData thumbnailData, Paint thumbnailPaint, BitmapShader thumbnailShader) {
        final Task task = mTaskThumbnailView.mTask;
        final Context context = mTaskThumbnailView.getContext();
        final Matrix matrix = mTaskThumbnailView.mMatrix;
        final float viewWidth = mTaskThumbnailView.getMeasuredWidth();
        final float viewHeight = mTaskThumbnailView.getMeasuredHeight();

        if (null != thumbnailShader && null != thumbnailData && null != thumbnailData.thumbnail) {
            final int windowingMode = thumbnailData.windowingMode;
            // 6 is the multi-window windowing mode
            mTaskThumbnailView.mIsMultiWindowTask = windowingMode == 6;
            // The multi-window and free-form flags are only updated when a thumbnail is present,
            // so they keep earlier values otherwise.
            mTaskThumbnailView.mIsFreeFormTask = windowingMode == WindowManagerWrapper.WINDOWING_MODE_FREEFORM;
            matrix.reset();

            float scale;
            float dx;
            float dy;
            int rotation;

            // Before measurement, scale 0 collapses the bitmap to nothing; a later call after
            // layout is needed to show it.
            if (viewWidth == 0) {
                // <editor-fold  desc="measure not complete">
                scale = 0;
                dx = 0;
                dy = 0;
                rotation = 0;
                // </editor-fold>
            } else {
                // <editor-fold  desc="measure complete">
                final Bitmap bitmap = TaskUtils.getTaskThumbnailBitmap(task, thumbnailData);
                final boolean isMultiWindowTask = mTaskThumbnailView.mIsMultiWindowTask;
                final float bitmapWidth = bitmap.getWidth();
                final float bitmapHeight = bitmap.getHeight();
                final int layoutRotation = mTaskThumbnailView.getLayoutRotation();
                rotation = thumbnailData.rotation;
                final int thumbnailOrientation = thumbnailData.orientation;
                final boolean isPortraitLayout = layoutRotation == 0 || layoutRotation == 2;
                final boolean isPortraitOrientation = thumbnailOrientation == Configuration.ORIENTATION_PORTRAIT;
                final boolean isFoldedOpenState = FoldedStateMonitor.getInstance(context).isFoldableOpenState();
                final boolean isFreeFormTask = mTaskThumbnailView.mIsFreeFormTask;
                // Only free-form tasks get a nonzero margin, so in every branch reached by a
                // non-free-form task the margin terms are 0 and the formulas reduce to plain
                // scaling.
                final float saveDrawMargin = isFreeFormTask ? 6f : 0f;
                final RectF clipRect = mTaskThumbnailView.mClipRect;
                final RectF drawRect = mTaskThumbnailView.mDrawRect;
                // Clip and draw rects start as the whole view on each call; only the multi-window
                // and free-form branches shrink them, and the draw rect follows the clip rect.
                drawRect.set(0, 0, viewWidth, viewHeight);
                clipRect.set(0, 0, viewWidth, viewHeight);
                // Unlike the split path, squareness here compares the view with the bitmap itself.
                final boolean isSquareLayout = TaskThumbnailView.isSameRatio(viewWidth, viewHeight, bitmapWidth, bitmapHeight);

                if (isPortraitLayout) {
                    //<editor-fold  desc="portrait">
                    if (isFoldedOpenState) {
                        if (!isFreeFormTask) {
                            if (isMultiWindowTask) {
                                // Fold-open multi-window: the bitmap's height is fitted to the
                                // view. The clip is cut to the scaled bitmap width so the area
                                // past the image is not drawn. Example: view 800x1000, bitmap
                                // 1200x2000, scale 0.5, clip right min(600, 800) = 600.
                                scale = (saveDrawMargin * 2f + viewHeight) / bitmapHeight;
                                dy = -saveDrawMargin * scale;
                                clipRect.set(0, 0, Math.min(bitmapWidth * scale - saveDrawMargin * scale * 2f, viewWidth), viewHeight);
                                dx = dy;
                            } else {
                                // Cover scaling: the larger ratio fills both dimensions, and with
                                // zero translation the overflow is cropped at the right or bottom.
                                scale = Math.max((viewWidth + saveDrawMargin * 2f) / bitmapWidth,
                                        (viewHeight + saveDrawMargin * 2f) / bitmapHeight);
                                dx = 0;
                                dy = 0;
                            }
                        } else {
                            // Fit the free-form task inside the view and clip to it
                            final float fitWidth = (viewWidth + 2f * saveDrawMargin) / bitmapWidth;
                            // Example: view 800x1000, bitmap 1600x1600, margin 6 give ratios
                            // 0.5075 and 0.6325, so the width ratio wins. dx = 400 - 406 = -6
                            // centres the 812-pixel image, and the clip spans x -6..806 over the
                            // full height.
                            final float fitHeight = (viewHeight + 2f * saveDrawMargin) / bitmapHeight;
                            final boolean fitWidthClipHeight = fitHeight < fitWidth;
                            scale = Math.min(fitWidth, fitHeight);
                            dx = fitWidthClipHeight ? viewWidth * 0.5f - bitmapWidth * scale * 0.5f : -saveDrawMargin * scale;
                            dy = fitWidthClipHeight ? -saveDrawMargin * scale : viewHeight * 0.5f - bitmapHeight * scale * 0.5f;
                            clipRect.set(
                                    fitWidthClipHeight ? dx : 0,// left
                                    fitWidthClipHeight ? 0 : dy,// top
                                    fitWidthClipHeight ? viewWidth * 0.5f + bitmapWidth * scale * 0.5f : viewWidth,// right
                                    fitWidthClipHeight ? viewHeight : viewHeight * 0.5f + bitmapHeight * scale * 0.5f// bottom
                            );
                            drawRect.set(clipRect);
                        }
                        rotation = 0;
                    } else if (!isFreeFormTask) {
                        if (isSquareLayout) {
                            if (isPortraitOrientation) {
                                scale = Math.max((viewWidth + saveDrawMargin * 2f) / bitmapWidth,
                                        (viewHeight + saveDrawMargin * 2f) / bitmapHeight);
                                dx = 0;
                                dy = 0;
                                rotation = 0;
                            } else {
                                // The thumbnail is landscape but the layout is portrait, so the
                                // bitmap's dimensions are swapped for the cover ratio. With
                                // rotation 1, a 90-degree turn sends the image to negative x and
                                // dx restores it. Otherwise dy restores an image turned the other
                                // way, which sits at negative y.
                                scale = Math.max((viewWidth + 2f * saveDrawMargin) / bitmapHeight,
                                        (viewHeight + 2f * saveDrawMargin) / bitmapWidth);
                                if (rotation == 1) {
                                    dx = (bitmapHeight + saveDrawMargin) * scale;
                                    dy = -saveDrawMargin * scale;
                                } else {
                                    dx = -saveDrawMargin * scale;
                                    dy = (bitmapWidth + saveDrawMargin) * scale;
                                }
                            }
                        } else {
                            if (isMultiWindowTask) {
                                // Non-square multi-window: the width is fitted, and the clip is
                                // cut to the scaled bitmap height when that is shorter than the
                                // view.
                                scale = (saveDrawMargin * 2f + viewWidth) / bitmapWidth;
                                clipRect.set(0, 0, viewWidth, Math.min(bitmapHeight * scale - saveDrawMargin * scale * 2f, viewHeight));
                            } else {
                                scale = Math.max((viewWidth + saveDrawMargin * 2f) / bitmapWidth,
                                        (viewHeight + saveDrawMargin * 2f) / bitmapHeight);
                            }
                            dx = 0;
                            dy = 0;
                            rotation = 0;
                        }
                    } else {
                        // Fit the free-form task inside the view and clip to it
                        final float fitWidth = (viewWidth + 2f * saveDrawMargin) / bitmapWidth;
                        final float fitHeight = (viewHeight + 2f * saveDrawMargin) / bitmapHeight;
                        final boolean fitWidthClipHeight = fitHeight < fitWidth;
                        scale = Math.min(fitWidth, fitHeight);
                        dx = fitWidthClipHeight ? viewWidth * 0.5f - bitmapWidth * scale * 0.5f : -saveDrawMargin * scale;
                        dy = fitWidthClipHeight ? -saveDrawMargin * scale : viewHeight * 0.5f - bitmapHeight * scale * 0.5f;
                        clipRect.set(
                                fitWidthClipHeight ? dx : 0,// left
                                fitWidthClipHeight ? 0 : dy,// top
                                fitWidthClipHeight ? viewWidth * 0.5f + bitmapWidth * scale * 0.5f : viewWidth,// right
                                fitWidthClipHeight ? viewHeight : viewHeight * 0.5f + bitmapHeight * scale * 0.5f// bottom
                        );
                        drawRect.set(clipRect);
                        rotation = 0;
                    }
                    //</editor-fold>
                } else if (!isFoldedOpenState) {
                    //<editor-fold  desc="landscape with not full">
                    if (isFreeFormTask) {
                        // Landscape free-form: the image turns opposite to the layout and its
                        // width is fitted to the view's height. It is centred across the width,
                        // with the clip trimming the scaled margin from each side. Example: view
                        // height 1000, bitmap 2000x1000, margin 6 give scale 0.506 and a scaled
                        // height of 506.
                        rotation = -layoutRotation;
                        scale = (viewHeight + 2f * saveDrawMargin) / bitmapWidth;
                        final float scaledMargin = saveDrawMargin * scale;
                        final float scaledHeight = bitmapHeight * scale;
                        if (layoutRotation == 1) {
                            dx = (viewWidth - scaledHeight) * 0.5f;
                            // Under layout rotation 1 the turn is -90 degrees, which sends the
                            // image to negative y; dy equal to its scaled width brings it back.
                            dy = bitmapWidth * scale;
                            clipRect.set(dx + scaledMargin, 0, (viewWidth + scaledHeight) * 0.5f - scaledMargin, viewHeight);
                            drawRect.set(clipRect);
                        } else {
                            dx = (viewWidth + scaledHeight) * 0.5f;
                            clipRect.set((viewWidth - scaledHeight) * 0.5f + scaledMargin, 0, dx - scaledMargin, viewHeight);
                            drawRect.set(clipRect);
                            dy = 0;
                        }
                    } else if (!isSquareLayout) {
                        // Non-square landscape layout: cover scaling with swapped dimensions,
                        // because the image is drawn a quarter turn away from the layout. Each
                        // direction adds the translation that returns the turned image into view.
                        rotation = -layoutRotation;
                        scale = Math.max((viewWidth + 2f * saveDrawMargin) / bitmapHeight,
                                (viewHeight + 2f * saveDrawMargin) / bitmapWidth);
                        if (layoutRotation == 1) {
                            dx = -saveDrawMargin * scale;
                            dy = (bitmapWidth + saveDrawMargin) * scale;
                        } else {
                            dx = (bitmapHeight + saveDrawMargin) * scale;
                            dy = -saveDrawMargin * scale;
                        }
                    } else if (isPortraitOrientation) {
                        // A portrait thumbnail in a square landscape layout gets the same turned
                        // cover placement as the non-square case.
                        rotation = -layoutRotation;
                        scale = Math.max((viewWidth + 2f * saveDrawMargin) / bitmapHeight,
                                (viewHeight + 2f * saveDrawMargin) / bitmapWidth);
                        if (layoutRotation == 1) {
                            dx = -saveDrawMargin * scale;
                            dy = (bitmapWidth + saveDrawMargin) * scale;
                        } else {
                            dx = (bitmapHeight + saveDrawMargin) * scale;
                            dy = -saveDrawMargin * scale;
                        }
                    } else {
                        // A landscape thumbnail in a square landscape layout is drawn upright with
                        // plain cover scaling; the translations are 0 because the margin is 0
                        // here.
                        scale = Math.max((viewWidth + 2f * saveDrawMargin) / bitmapWidth,
                                (viewHeight + 2f * saveDrawMargin) / bitmapHeight);
                        dx = -saveDrawMargin * scale;
                        dy = dx;
                        rotation = 0;
                    }
                    //</editor-fold>
                } else {
                    //<editor-fold  desc="landscape with is fold">
                    if (!isFreeFormTask) {
                        // Fold-open landscape matches fold-open portrait, except multi-window
                        // tasks get no clip.
                        scale = Math.max((viewWidth + saveDrawMargin * 2f) / bitmapWidth,
                                (viewHeight + saveDrawMargin * 2f) / bitmapHeight);
                        dx = 0;
                        dy = 0;
                    } else {
                        // Fit the free-form task inside the view and clip to it
                        final float fitWidth = (viewWidth + 2f * saveDrawMargin) / bitmapWidth;
                        final float fitHeight = (viewHeight + 2f * saveDrawMargin) / bitmapHeight;
                        final boolean fitWidthClipHeight = fitHeight < fitWidth;
                        scale = Math.min(fitWidth, fitHeight);
                        dx = fitWidthClipHeight ? viewWidth * 0.5f - bitmapWidth * scale * 0.5f : -saveDrawMargin * scale;
                        dy = fitWidthClipHeight ? -saveDrawMargin * scale : viewHeight * 0.5f - bitmapHeight * scale * 0.5f;
                        clipRect.set(
                                fitWidthClipHeight ? dx : 0,// left
                                fitWidthClipHeight ? 0 : dy,// top
                                fitWidthClipHeight ? viewWidth * 0.5f + bitmapWidth * scale * 0.5f : viewWidth,// right
                                fitWidthClipHeight ? viewHeight : viewHeight * 0.5f + bitmapHeight * scale * 0.5f// bottom
                        );
                        drawRect.set(clipRect);
                    }
                    rotation = 0;
                    //</editor-fold>
                }
                //</editor-fold>
            }

            //<editor-fold  desc="apply">
            matrix.setScale(scale, scale);
            matrix.postRotate(rotation * 90);
            matrix.postTranslate(dx, dy);
            //</editor-fold>
        }

        if (null != thumbnailShader) {
            thumbnailShader.setLocalMatrix(matrix);
        }

        // Runs even when thumbnailShader is null, which removes any shader from the paint.
        thumbnailPaint.setShader(thumbnailShader);

        // Redraws on every call so the new matrix, clip and draw rects take effect.
        mTaskThumbnailView.invalidate();
    }
}
