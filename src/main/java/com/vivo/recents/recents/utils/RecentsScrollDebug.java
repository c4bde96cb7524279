/*
 * Records the change between consecutive scroll positions of a task stack, keeping the most recent
 * 160 samples, and draws them as a bar chart over the view. The constructor clears the view's
 * will-not-draw flag so its own drawing runs, and that drawing has to call drawScrollPos. The
 * chart is fed through the scroller listener callback.
 */
package com.vivo.recents.recents.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.vivo.recents.views.TaskStackView;
import com.vivo.recents.views.TaskStackViewScroller;

import java.util.LinkedList;

public class RecentsScrollDebug implements TaskStackViewScroller.OnTaskStackScrollChangedListener{

    /**
     * Vertical offset of the chart baseline below the view's centre, in pixels.
     */
    private static final int MAX_HEIGHT = 100;
    /**
     * Number of samples spread across the width. The trimming check uses the same literal, 160.
     */
    private static final int MAX_SIZE = 160;

    private LinkedList<Integer> mPosList = new LinkedList<>();
    private Paint mPointPaint;
    private Paint mLinePaint;
    private TaskStackView mView;

    public RecentsScrollDebug(TaskStackView view) {
        mView = view;
        mView.setWillNotDraw(false);
        mPointPaint = new Paint();
        mPointPaint.setColor(Color.RED);
        mLinePaint = new Paint();
        mLinePaint.setColor(Color.BLUE);
    }

    public void drawScrollPos(Canvas canvas) {
        int width = mView.getMeasuredWidth();
        int heigth = mView.getMeasuredHeight();
        int startX = 0;
        int startY = heigth / 2 + MAX_HEIGHT;
        int sizeX = width - startX;
        int orig = mPosList.size();
        // Example: with a width of 1080, each sample is 6.75 px to the right of the previous one.
        float deltaP = sizeX * 1.0f / MAX_SIZE;
        for (int i = 0; i < orig; i++) {
            int scroll = mPosList.get(i);
            // Positive deltas draw below the baseline and negative deltas draw above it.
            float x = startX + i * deltaP, y = startY + scroll * 1.0f;
            canvas.drawPoint(x, y, mPointPaint);
            canvas.drawLine(x, startY, x, y, mLinePaint);
        }
    }

    @Override
    public void onTaskStackScrollChanged(int oldScroll, int newScroll) {
        // Stores the delta, not the absolute scroll. Once there are more than 160 entries, the
        // oldest is dropped.
        mPosList.add(newScroll - oldScroll);
        if (mPosList.size() > 160) {
            mPosList.removeFirst();
        }
    }
}
