/*
 * Converts rectangles and touch events between orientations by swapping the x and y axes and
 * mirroring one of them against a screen dimension. The two RectF methods act only for rotations 1
 * and 3 and return the input otherwise. Each writes its rotated result into its own static RectF,
 * so a result must be used or copied before that method runs again, and calls from different
 * threads share it. transformCurrentAppBounds picks an L2P rotation from a pair of click and
 * pending rotations. The MotionEvent methods load a static Matrix and change the event in place.
 */
package com.vivo.recents.util;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

public class OrientationHandler {
    private static final Matrix MATRIX = new Matrix();
    private static final float[] MATRIX_FOR_ROTATION_0_TO_270 = new float[]{0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] MATRIX_FOR_ROTATION_0_TO_90 = new float[]{0.0f, 1.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] MATRIX_FOR_ROTATION_270 = new float[]{0.0f, 1.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] MATRIX_FOR_ROTATION_90 = new float[]{0.0f, -1.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static RectF sTmpRectFForL2P = new RectF();
    private static RectF sTmpRectFForP2L = new RectF();

    /**
     * Example for rotation 1, screenWidth 1080 and rect (100, 200, 300, 500): left = 1080 - 500 =
     * 580, top = 100, right = 1080 - 200 = 880, bottom = 300. The box that was 200 wide and 300
     * tall becomes 300 wide and 200 tall.
     */
    public static RectF transformBoundsFromL2P(int rotation, RectF rect, float screenWidth, float screenHeight) {
        if (rect == null) {
            return null;
        }
        if (rotation == 1) {
            sTmpRectFForL2P.left = screenWidth - rect.bottom;
            sTmpRectFForL2P.top = rect.left;
            sTmpRectFForL2P.right = screenWidth - rect.top;
            sTmpRectFForL2P.bottom = rect.right;
            return sTmpRectFForL2P;
        } else if (rotation != 3) {
            // Returns the caller's own object, not a copy, so changing the result also changes the
            // input.
            return rect;
        } else {
            sTmpRectFForL2P.left = rect.top;
            sTmpRectFForL2P.top = screenHeight - rect.right;
            sTmpRectFForL2P.right = rect.bottom;
            sTmpRectFForL2P.bottom = screenHeight - rect.left;
            return sTmpRectFForL2P;
        }
    }

    /**
     * Its rotation 1 branch uses the formulas of the L2P rotation 3 branch, and its rotation 3
     * branch uses those of L2P rotation 1.
     */
    public static RectF transformBoundsFromP2L(int rotation, RectF rect, float screenWidth, float screenHeight) {
        if (rect == null) {
            return null;
        }
        if (rotation == 1) {
            sTmpRectFForP2L.left = rect.top;
            sTmpRectFForP2L.top = screenHeight - rect.right;
            sTmpRectFForP2L.right = rect.bottom;
            sTmpRectFForP2L.bottom = screenHeight - rect.left;
            return sTmpRectFForP2L;
        } else if (rotation != 3) {
            return rect;
        } else {
            sTmpRectFForP2L.left = screenWidth - rect.bottom;
            sTmpRectFForP2L.top = rect.left;
            sTmpRectFForP2L.right = screenWidth - rect.top;
            sTmpRectFForP2L.bottom = rect.right;
            return sTmpRectFForP2L;
        }
    }

    /**
     * Six distinct (click, pending) pairs are mapped. (1,0), (3,2) and (0,3) use rotation 3, while
     * (3,0), (1,2) and (0,1) use rotation 1. Because the pairs differ, at most one transform runs,
     * and any other pair returns animatingBounds unchanged.
     */
    public static RectF transformCurrentAppBounds(int clickRotation, int pendingRotation, RectF animatingBounds, RectF screenRect) {
        if (clickRotation == 1 && pendingRotation == 0) {
            animatingBounds = transformBoundsFromL2P(3, animatingBounds, screenRect.width(), screenRect.height());
        }
        if (clickRotation == 3 && pendingRotation == 0) {
            animatingBounds = transformBoundsFromL2P(1, animatingBounds, screenRect.width(), screenRect.height());
        }
        if (clickRotation == 1 && pendingRotation == 2) {
            animatingBounds = transformBoundsFromL2P(1, animatingBounds, screenRect.width(), screenRect.height());
        }
        if (clickRotation == 3 && pendingRotation == 2) {
            animatingBounds = transformBoundsFromL2P(3, animatingBounds, screenRect.width(), screenRect.height());
        }
        if (clickRotation == 0 && pendingRotation == 1) {
            animatingBounds = transformBoundsFromL2P(1, animatingBounds, screenRect.width(), screenRect.height());
        }
        return (clickRotation == 0 && pendingRotation == 3) ? transformBoundsFromL2P(3, animatingBounds, screenRect.width(), screenRect.height()) : animatingBounds;
    }

    public static void transformMotionEventFromL2P(MotionEvent motionEvent, int currentRotation, int displayWidth, int displayHeight) {
        Matrix matrix = MATRIX;
        matrix.reset();
        // For rotation 3 the values map (x, y) to (y, -x), and the translation gives (y,
        // displayHeight - x). Every other rotation, 0 included, takes the else branch, which maps
        // to (-y, x) and then to (displayWidth - y, x); for example (100, 50) with width 1080
        // becomes (1030, 100).
        if (currentRotation == 3) {
            matrix.setValues(MATRIX_FOR_ROTATION_270);
            matrix.postTranslate(0.0f, (float) displayHeight);
        } else {
            matrix.setValues(MATRIX_FOR_ROTATION_90);
            matrix.postTranslate((float) displayWidth, 0.0f);
        }
        motionEvent.transform(matrix);
    }

    public static void transformMotionEventFromP2L270(MotionEvent motionEvent, int currentRotation, int displayWidth, int displayHeight) {
        Matrix matrix = MATRIX;
        // reset leaves the identity matrix, so when currentRotation is not 0 the event keeps its
        // coordinates.
        matrix.reset();
        if (currentRotation == 0) {
            // These values equal MATRIX_FOR_ROTATION_90 and map (x, y) to (-y, x); the translation
            // uses displayHeight, giving (displayHeight - y, x).
            matrix.setValues(MATRIX_FOR_ROTATION_0_TO_270);
            matrix.postTranslate((float) displayHeight, 0.0f);
        }
        motionEvent.transform(matrix);
    }

    public static void transformMotionEventFromP2L90(MotionEvent motionEvent, int currentRotation, int displayWidth, int displayHeight) {
        Matrix matrix = MATRIX;
        matrix.reset();
        if (currentRotation == 0) {
            // These values equal MATRIX_FOR_ROTATION_270 and map (x, y) to (y, -x); adding
            // displayWidth to y gives (y, displayWidth - x).
            matrix.setValues(MATRIX_FOR_ROTATION_0_TO_90);
            matrix.postTranslate(0.0f, (float) displayWidth);
        }
        motionEvent.transform(matrix);
    }
}
