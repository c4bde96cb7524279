/*
 * Recolours the clickable spans of this TextView's text and animates that colour while a span is
 * pressed. A touch-down finds the ClickableSpan under the finger and fades its text from full to
 * 30% alpha. Touch-up or cancel fades it back to full alpha, and each animator starts from
 * wherever the other one was stopped. Colour is changed by replacing the ForegroundColorSpan that
 * exactly covers the clickable range, using the shared spanColor. A touch that leaves the view is
 * turned into one cancel so the pressed colour is released.
 */
package com.torviria.widget.vclickdrawable;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.LogUtils2;

/**
 * ClickableSpan在文字被点击的时候，点击部份的文字会修改颜色
 */


public  class ClickableSpanTextView extends TextView {


    /**
     * Set true on a press that hits a span and false on its release or cancel.
     */
    public boolean pressed;
    /**
     * Created on the first press and reused; its update listener is replaced on every press.
     */
    public ValueAnimator pressAnimator;
    public ValueAnimator releaseAnimator;
    public final Interpolator pressInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    public final Interpolator releaseInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
    /**
     * Full-alpha colour from which every recolouring and animation frame is derived;
     * getSystemColor overwrites it.
     */
    public int spanColor;
    public Context context;
    /**
     * Latest foreground span created; the animators replace it on each frame.
     */
    public ForegroundColorSpan colorSpan;
    /**
     * Limits the synthetic cancel to one per excursion outside the view; cleared as soon as a
     * touch lands inside again.
     */
    public boolean touchCancelled;
    /**
     * Theme main colour captured in init, used when getSystemColor falls back to the view default.
     */
    public int defaultColor;
    public boolean followSystemColor = true;//是否跟随系统颜色


    public ClickableSpanTextView(Context context) {
        this(context, null);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // init runs after super so the text and layout machinery exist before spans are
        // recoloured.
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isInsideView(event)) {
            touchCancelled = false;
            return super.dispatchTouchEvent(event);
        } else {
            if (!touchCancelled) {
                // A copy is changed to ACTION_CANCEL so the caller's event is left intact; the
                // copy is recycled once dispatched.
                MotionEvent ev = MotionEvent.obtain(event);
                ev.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(ev);
                ev.recycle();
                touchCancelled = true;
            }
            // While the finger stays outside, events are neither dispatched nor consumed.
            return false;
        }
    }

    /**
     * Spans found at the touch-down offset, kept through move and up so the release recolours the
     * same span as the press; null when the down lands past the end of the text.
     */
    public ClickableSpan[] clickableSpans;

    /**
     * 初始化
     */
    public final void init() {
        // LinkMovementMethod makes ClickableSpans receive clicks; the transparent highlight keeps
        // the selection background from covering the animated colour.
        setMovementMethod(LinkMovementMethod.getInstance());
        setHighlightColor(Color.TRANSPARENT);
        int color = VThemeIconUtils.getThemeMainColor(getContext());
        defaultColor = color;
        spanColor = defaultColor;
        // Applies the theme colour to every clickable range already in the text.
        setSpanColor(defaultColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first so LinkMovementMethod still performs the span's click.
        boolean consumed = super.onTouchEvent(event);
        int action = event.getAction();
        if (!(getText() instanceof Spannable)) {
            return consumed;
        }
        Spannable spannable = (Spannable) getText();

        if (action == MotionEvent.ACTION_DOWN) {
            // 通过手指点击的位置获取对应的字符索引
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates: padding is removed and scroll
            // offset added before asking the layout for line and offset.
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            x += getScrollX();
            y += getScrollY();
            int line = getLayout().getLineForVertical(y);
            int off = getLayout().getOffsetForHorizontal(line, x);

            // 点击位置在文本末尾之后时不处理
            if (off >= getText().length()) {
                // Probes one text-size to the left: if the offset is unchanged the touch is beyond
                // the last character. Example: length 10, touch far right of the last line gives
                // 10 both times, so no span; touching the right half of the last character gives
                // 10 then 9, so the lookup proceeds.
                int offsetForHorizontal = getLayout().getOffsetForHorizontal(line, x - getTextSize());
                if (off == offsetForHorizontal) {
                    clickableSpans = null;
                    return consumed;
                }
            }

            // 根据索引获取对应的ClickableSpan对象
            clickableSpans = spannable.getSpans(off, off, ClickableSpan.class);
            LogUtils2.debug("vclickdrawable_5.0.1.3","OffsetForHorizontal off="+off);
        }
        // Only down, up and cancel change colour; moves just pass super's result through.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_CANCEL) {
            return consumed;
        }
        if (clickableSpans != null && clickableSpans.length > 0) {
            // When several spans overlap, only the first returned is animated.
            ClickableSpan sp = clickableSpans[0];
            // 获取被点击文本的起始和结束位置
            int spanStart = spannable.getSpanStart(sp);
            int spanEnd = spannable.getSpanEnd(sp);
            // A negative bound means the span is no longer attached to the text.
            if (spanStart < 0 || spanEnd < 0) {
                return consumed;
            }
            if (spanEnd < spanStart) {
                return consumed;
            }

            // 判断是否在按下状态下
            if (action == MotionEvent.ACTION_DOWN) {
                // This span is replaced by the press animator's first frame.
                colorSpan = new ForegroundColorSpan(colorWithAlpha(spanColor, 0.30f));
                startPressAnimation(spannable, spanStart, spanEnd);
                pressed = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                colorSpan = new ForegroundColorSpan(spanColor);
                startReleaseAnimation(spannable, spanStart, spanEnd);
                pressed = false;
            }

        }

        // Returning true when a span was hit keeps later events of the gesture coming to this
        // view.
        return consumed || (clickableSpans != null && clickableSpans.length > 0);//textview不是超链接时，返回 super 的结果
    }

    /**
     * For every clickable range, the colour span covering exactly that range is swapped for one in
     * the new colour; colour spans over other ranges are kept. SPAN_INCLUSIVE_INCLUSIVE lets text
     * inserted at either edge take the colour.
     */
    public void setSpanColor(int color) {
        spanColor = color;
        colorSpan = new ForegroundColorSpan(spanColor);

        // 获取Spannable对象
        SpannableString spanString = (SpannableString) getText();
        // 获取文本长度
        int len = spanString.length();

        // 获取所有ClickableSpan对象
        ClickableSpan[] spans = spanString.getSpans(0, len, ClickableSpan.class);

        // 为每个ClickableSpan的范围设置新的文字颜色
        for (ClickableSpan span : spans) {
            int start = spanString.getSpanStart(span);
            int end = spanString.getSpanEnd(span);
            removeColorSpans(spanString, start, end);
            ForegroundColorSpan ncolorSpan = new ForegroundColorSpan(spanColor);
            spanString.setSpan(ncolorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    // 开始动画，使文字颜色渐变为按下后的颜色
    public void startPressAnimation(final Spannable spannable, final int start, final int end) {
        if (pressAnimator == null) {
            pressAnimator = new ValueAnimator();
            pressAnimator.setDuration(200);  //点击动画时长
            pressAnimator.setInterpolator(pressInterpolator);

            // 颜色渐变动画
            pressAnimator.removeAllUpdateListeners();

            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue("alpha");
                    removeColorSpans(spannable, start, end);
                    colorSpan = new ForegroundColorSpan(colorWithAlpha(spanColor, alpha));
                    spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });

        } else {
            // 如果按下动画已经存在，先移除所有监听器
            pressAnimator.removeAllUpdateListeners();
            pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue("alpha");
                    removeColorSpans(spannable, start, end);
                    colorSpan = new ForegroundColorSpan(colorWithAlpha(spanColor, alpha));
                    spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }

        // Starts from full alpha unless a release is still running, in which case it continues
        // from the release's current alpha so the colour does not jump. Example: release stopped
        // at 0.7 gives a 200 ms fade from 0.7 to 0.3.
        float start1 = 1f;

        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            start1 = (float) releaseAnimator.getAnimatedValue("alpha");
            releaseAnimator.cancel();
        }
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", start1, 0.3f);
        pressAnimator.setValues(pvhAlpha);
        pressAnimator.start();
    }


    // 开始反弹动画，使文字颜色渐变为原始颜色
    public void startReleaseAnimation(final Spannable spannable, final int start, final int end) {
        if (releaseAnimator == null) {
            releaseAnimator = new ValueAnimator();
            releaseAnimator.setDuration(250);
            releaseAnimator.setInterpolator(releaseInterpolator);

            // 颜色渐变动画
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue("alpha");
                    removeColorSpans(spannable, start, end);
                    colorSpan = new ForegroundColorSpan(colorWithAlpha(spanColor, alpha));
                    spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });

        } else {
            // 如果释放动画已经存在，先取消所有监听器
            releaseAnimator.removeAllUpdateListeners();
            releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue("alpha");
                    removeColorSpans(spannable, start, end);
                    colorSpan = new ForegroundColorSpan(colorWithAlpha(spanColor, alpha));
                    spannable.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
            });
        }

        float end1 = 0.3f;

        if (pressAnimator != null && pressAnimator.isRunning()) {
            end1 = (float) pressAnimator.getAnimatedValue("alpha");
            pressAnimator.cancel();
        }

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", end1, 1f);
        releaseAnimator.setValues(pvhAlpha);
        releaseAnimator.start();
    }

    /**
     * The bounds are exclusive, so a touch exactly on x 0 or x equal to the width counts as
     * outside.
     */
    public final boolean isInsideView(MotionEvent event) {
        // 判断触摸点是否在子View的区域内
        float x = event.getX();
        float y = event.getY();
        int width = getWidth();
        int height = getHeight();
        return x > 0 && x < width && y > 0 && y < height;
    }

    /**
     * Only colour spans with exactly this start and end are removed. Without this step each
     * animation frame would stack another span on the range, and colour spans that merely overlap
     * it stay in place.
     */
    private void removeColorSpans(Spannable spannable, int start, int end) {
        ForegroundColorSpan[] old = spannable.getSpans(start, end, ForegroundColorSpan.class);
        for (ForegroundColorSpan s : old) {
            if (spannable.getSpanStart(s) == start && spannable.getSpanEnd(s) == end) {
                spannable.removeSpan(s);
            }
        }
    }

    // 设置颜色的透明度
    public final int colorWithAlpha(int color, float alpha) {
        int a = (int) (Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        setSpanColor(getSystemColor());
    }

    /**
     * @return 根据系统版本获取的文字颜色
     */
    public int getSystemColor() {

        VThemeIconUtils.applySystemColor(getContext(), (VThemeIconUtils.isSystemColorEnabled() && followSystemColor),
                new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setSystemColorRom13AndLess(float specialSurfaceAlpha) {
                        spanColor = VThemeIconUtils.getSystemPrimaryColor();
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] colors) {
                        // In night mode the index depends on whether the supplied colours are a
                        // light theme colour.
                        spanColor = (VThemeIconUtils.isLightThemeColor(colors) ? colors[3] : colors[2]);
                    }

                    @Override
                    public void setSystemColorByDayModeRom14(int[] colors) {
                        spanColor = colors[2];
                    }

                    @Override
                    public void setViewDefaultColor() {
                        spanColor = defaultColor;
                    }
                });

        return spanColor;
    }

    /**
     * Only stored; it takes effect the next time getSystemColor falls back to the view default.
     */
    public void setDefaultColor(int color) {
        this.defaultColor = color;
    }

    /**
     * 是否跟随系统主题色
     * @param followSystemColor true 跟随系统  false 不跟随系统
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        this.followSystemColor = followSystemColor;
    }
}
