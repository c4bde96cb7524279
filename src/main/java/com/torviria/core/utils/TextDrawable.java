/*
 * Provides a GradientDrawable rectangle whose stroke color is parsed from the text and which
 * paints that text in the same color.
 */
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

/**
 * 绘制文本并带彩色描边的drawable
 */
public class TextDrawable extends GradientDrawable {

    public String text;
    public Paint textPaint;
    public int color;

    public TextDrawable(String text) {
        setText(text);
    }

    public void drawText(Canvas canvas) {
        if (!TextUtils.isEmpty(text)) {
            if (textPaint != null) {
                // Fixed position and size; setText leaves the paint null for empty text, so
                // nothing is drawn.
                canvas.drawText(text, 20, 20, textPaint);
            }
        }
    }

    public final void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            // The stored text is the formatted form, while the color is parsed from the raw
            // argument.
            this.text = StringUtils.formatText(text);
            color = StringUtils.parseColor(text);
            textPaint = new Paint();
            textPaint.setColor(color);
            textPaint.setTextSize(16);
            setShape(RECTANGLE);
            setStroke(5, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The text is painted first, so the gradient shape and stroke are drawn on top of it.
        drawText(canvas);
        super.draw(canvas);
    }
}
