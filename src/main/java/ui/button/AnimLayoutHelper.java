/*
 * Gives a ViewGroup press feedback driven by touch events. The constructor reads durations,
 * interpolators and the scale, alpha, shadow and stroke targets from the AnimLayout styled
 * attributes. onTouchEvent starts a press-down animator set on ACTION_DOWN, and a press-up set on
 * ACTION_UP, ACTION_CANCEL or ACTION_OUTSIDE. Bits of animType choose what moves: 1 for scale, 2
 * for background tint, 4 for alpha, 8 for stroke width. The down listeners record the latest
 * animated values in fields, so the up set starts from where the press stopped. The host calls
 * drawStroke while drawing to paint the outline at the current stroke width.
 */
package ui.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.DensityUtils;
import com.torviria.widget.button.R;

public class AnimLayoutHelper {
    public static final int GRAY_COLOR = Color.parseColor("#B2B2B2");
    /**
     * Held so that startPressUp can read how far the press ran and so that cancelAnimators can
     * stop it.
     */
    public AnimatorSet pressDownAnimator;
    public AnimatorSet pressUpAnimator;
    /**
     * Elapsed play time of the down set at release, in milliseconds; it becomes the up set's
     * duration when positive.
     */
    public long savedPlayTime;
    public boolean strokeAnimEnabled;
    public int strokeColor;
    public Paint strokePaint;
    public int strokeWidth;
    public int strokeEndWidth;
    /**
     * The width drawStroke actually paints; it starts at strokeWidth and is moved only by the
     * stroke animators.
     */
    public float strokeCurrentWidth;
    public boolean strokeEnabled;
    /**
     * Last scale and alpha values written by the down listeners; the up set animates from these
     * back to 1.0.
     */
    public float scaleXStart;
    public float scaleYStart;
    public float alphaStart;
    public float pressAlpha;
    public int shadowColorEnd;
    public int durationDown;
    public int durationUp;
    public boolean enableAnim;
    /**
     * Bit flags picking the animated properties; animations run only when one of the low four bits
     * is set.
     */
    public int animType;
    /**
     * The corner radius for drawStroke; the constructor sets it to 0 and does not read it from
     * attributes.
     */
    public int cornerRadius;
    public int cornerFillet;
    public boolean filletEnabled;
    public Interpolator downInterpolator;
    public Interpolator upInterpolator;
    public ViewGroup targetView;
    public float pressScaleX;
    public float pressScaleY;
    /**
     * Latest tint applied by either color animator; the up color animator starts from it.
     */
    public int currentShadowColor;

    public AnimLayoutHelper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, ViewGroup viewGroup) {
        // These defaults act as fallbacks for the attribute reads below that pass the current
        // field value.
        this.pressAlpha = 0.3f;
        this.pressScaleX = 0.95f;
        this.pressScaleY = 0.95f;
        this.strokeEnabled = false;
        this.strokeAnimEnabled = false;
        this.strokeColor = -11035400;
        this.strokeWidth = DensityUtils.dpToPx(3.0f);
        this.strokeEndWidth = DensityUtils.dpToPx(2.0f);
        this.cornerRadius = 0;
        this.filletEnabled = false;
        this.cornerFillet = 0;
        this.animType = 0;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimLayout, defStyleAttr, defStyleRes);
        this.durationDown = typedArray.getInteger(R.styleable.AnimLayout_durationDown, 200);
        this.durationUp = typedArray.getInteger(R.styleable.AnimLayout_durationUp, 200);
        this.targetView = viewGroup;
        // The loaded interpolators are cast to PathInterpolator, so any other interpolator
        // resource fails here with a ClassCastException.
        this.downInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, typedArray.getResourceId(R.styleable.AnimLayout_interpolatorDown, R.anim.torviria_anim_touch_down_interpolator_rom13_0));
        this.upInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(context, typedArray.getResourceId(R.styleable.AnimLayout_interpolatorUp, R.anim.torviria_anim_touch_up_interpolator_rom13_0));
        this.pressScaleX = typedArray.getFloat(R.styleable.AnimLayout_scaleX, 0.95f);
        this.pressScaleY = typedArray.getFloat(R.styleable.AnimLayout_scaleY, 0.95f);
        this.enableAnim = typedArray.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        this.pressAlpha = typedArray.getFloat(R.styleable.AnimLayout_alpahEnd, this.pressAlpha);
        // The default end color is the same gray as GRAY_COLOR, so unless the attribute is set,
        // the tint animation has no visible change.
        this.shadowColorEnd = typedArray.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        this.animType = typedArray.getInt(R.styleable.AnimLayout_animType, this.animType);
        this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, this.strokeWidth);
        this.strokeEndWidth = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, this.strokeEndWidth);
        this.strokeEnabled = typedArray.getBoolean(R.styleable.AnimLayout_strokeEnable, this.strokeEnabled);
        this.strokeAnimEnabled = typedArray.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, this.strokeAnimEnabled);
        // The drawn width starts at the rest width, so the stroke looks right before any press
        // happens.
        this.strokeCurrentWidth = this.strokeWidth;
        this.filletEnabled = typedArray.getBoolean(R.styleable.AnimLayout_filletEnable, this.filletEnabled);
        this.cornerFillet = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, this.cornerFillet);
        this.strokeColor = typedArray.getColor(R.styleable.AnimLayout_strokeColor, this.strokeColor);
        // The TypedArray is recycled only after every attribute read is done; reading from it
        // afterwards is not allowed.
        typedArray.recycle();
    }

    /**
     * Builds a new set on every press; each property goes from rest (scale and alpha 1.0,
     * GRAY_COLOR, strokeWidth) to its pressed target.
     */
    public AnimatorSet createPressDownAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(GRAY_COLOR, this.shadowColorEnd);
        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(this.strokeWidth, this.strokeEndWidth);
        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.targetView, "scaleX", 1.0f, this.pressScaleX);
        ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.targetView, "scaleY", 1.0f, this.pressScaleY);
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(this.targetView, "alpha", 1.0f, this.pressAlpha);
        // Each playTogether call adds animators with no ordering between them, so every chosen
        // property starts at the same moment.
        if ((this.animType & 1) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }
        if ((this.animType & 4) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }
        if ((this.animType & 2) != 0) {
            animatorSet.playTogether(colorAnimator);
        }
        // The stroke animates only when bit 8 is set and both the stroke and stroke-animation
        // flags are on.
        if ((this.animType & 8) != 0 && this.strokeEnabled && this.strokeAnimEnabled) {
            animatorSet.playTogether(strokeAnimator);
        }
        // Duration and interpolator set on the AnimatorSet apply to every child, overriding
        // per-animator values.
        animatorSet.setDuration(this.durationDown);
        animatorSet.setInterpolator(this.downInterpolator);
        // Listeners are attached even to animators left out of the set; those simply never run, so
        // their fields keep old values.
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The tint is saved before it is applied so that a release can start the reverse
                // color animation from this exact color.
                AnimLayoutHelper.this.currentShadowColor = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                AnimLayoutHelper animLayoutHelper = AnimLayoutHelper.this;
                animLayoutHelper.applyShadowColor(animLayoutHelper.currentShadowColor);
            }
        });
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AnimLayoutHelper.this.strokeCurrentWidth = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // The stroke is painted in drawStroke rather than by a view property, so the view
                // must be invalidated to redraw at the new width.
                AnimLayoutHelper.this.targetView.invalidate();
            }
        });
        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Records the current scale so the up animator can return to 1.0 from wherever the
                // press was released.
                AnimLayoutHelper.this.scaleXStart = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            }
        });
        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AnimLayoutHelper.this.scaleYStart = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            }
        });
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AnimLayoutHelper.this.alphaStart = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            }
        });
        return animatorSet;
    }

    public AnimatorSet createPressUpAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Each property runs back from its recorded value to rest. For example, a release halfway
        // through a 1.0 to 0.95 scale starts the scale at about 0.975.
        ValueAnimator colorAnimator = ValueAnimator.ofArgb(this.currentShadowColor, GRAY_COLOR);
        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(this.strokeCurrentWidth, this.strokeWidth);
        ValueAnimator scaleXAnimator = ObjectAnimator.ofFloat(this.targetView, "scaleX", this.scaleXStart, 1.0f);
        ValueAnimator scaleYAnimator = ObjectAnimator.ofFloat(this.targetView, "scaleY", this.scaleYStart, 1.0f);
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(this.targetView, "alpha", this.alphaStart, 1.0f);
        if ((this.animType & 1) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }
        if ((this.animType & 4) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }
        if ((this.animType & 2) != 0) {
            animatorSet.playTogether(colorAnimator);
        }
        if ((this.animType & 8) != 0 && this.strokeEnabled && this.strokeAnimEnabled) {
            animatorSet.playTogether(strokeAnimator);
        }
        // the release animation lasts as long as the press animation had run
        long duration = this.savedPlayTime;
        // A zero value, when there was no down set or the release came at once, falls back to
        // durationUp. A release 120 ms into a press makes the up set last 120 ms.
        if (duration <= 0) {
            duration = this.durationUp;
        }
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(this.upInterpolator);
        // Scale and alpha need no listeners here, because the next press-down always starts them
        // again from 1.0.
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AnimLayoutHelper.this.currentShadowColor = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                AnimLayoutHelper animLayoutHelper = AnimLayoutHelper.this;
                animLayoutHelper.applyShadowColor(animLayoutHelper.currentShadowColor);
            }
        });
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                AnimLayoutHelper.this.strokeCurrentWidth = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                AnimLayoutHelper.this.targetView.invalidate();
            }
        });
        return animatorSet;
    }

    public void onTouchEvent(MotionEvent motionEvent) {
        // Nothing happens while the view is disabled, animation is off, or none of the four
        // property bits is set.
        if (this.targetView.isEnabled() && this.enableAnim && (this.animType & 15) != 0) {
            int action = motionEvent.getAction();
            // Action 0 is ACTION_DOWN; 1, 3 and 4 are UP, CANCEL and OUTSIDE. Moves and pointer
            // events fall through to the return and are ignored.
            if (action == 0) {
                startPressDown();
            } else {
                if (action != 1 && action != 3 && action != 4) {
                    return;
                }
                startPressUp();
            }
        }
    }

    public final void startPressDown() {
        // Any running up or down set is cancelled first, so two sets never drive the same
        // properties at once.
        cancelAnimators();
        AnimatorSet animatorSet = createPressDownAnimator();
        this.pressDownAnimator = animatorSet;
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public final void startPressUp() {
        AnimatorSet animatorSet = this.pressDownAnimator;
        // The play time is read before cancelAnimators stops the down set, so the value reflects
        // how long the press had actually run.
        this.savedPlayTime = animatorSet != null ? animatorSet.getCurrentPlayTime() : 0L;
        cancelAnimators();
        AnimatorSet upAnimatorSet = createPressUpAnimator();
        this.pressUpAnimator = upAnimatorSet;
        if (upAnimatorSet != null) {
            upAnimatorSet.start();
        }
    }

    public void drawStroke(Canvas canvas) {
        if (this.strokeEnabled) {
            if (this.strokePaint == null) {
                // Flags 3 combine anti-aliasing and bitmap filtering; the paint is created once
                // and reused on later draws.
                this.strokePaint = new Paint(3);
            }
            this.strokePaint.setStyle(Paint.Style.STROKE);
            // A disabled view draws the stroke at 30% of its alpha through withAlpha.
            this.strokePaint.setColor(this.targetView.isEnabled() ? this.strokeColor : withAlpha(this.strokeColor, 0.3f));
            this.strokePaint.setStrokeWidth(this.strokeCurrentWidth);
            int stroke = this.strokeWidth;
            // The rectangle is inset by half the rest width, using integer division, rather than
            // the current width, so the outline's centre line stays fixed while its width
            // animates. A 9 px stroke gives an inset of 4 px.
            canvas.drawRoundRect(stroke / 2, stroke / 2, this.targetView.getWidth() - (this.strokeWidth / 2), this.targetView.getHeight() - (this.strokeWidth / 2), this.cornerRadius, this.cornerRadius, this.strokePaint);
        }
    }

    public final int withAlpha(int color, float alphaFactor) {
        // The RGB bits are kept and the alpha is replaced by alpha times factor, cut down to an
        // int. An opaque color at factor 0.3 gets alpha 255 × 0.3 = 76.5, stored as 76.
        return (16777215 & color) | (((int) (Color.alpha(color) * alphaFactor)) << 24);
    }

    public final void cancelAnimators() {
        AnimatorSet animatorSet = this.pressDownAnimator;
        // Only running sets are cancelled; finished or never-started ones are left as they are.
        if (animatorSet != null && animatorSet.isRunning()) {
            this.pressDownAnimator.cancel();
        }
        AnimatorSet animatorSet2 = this.pressUpAnimator;
        if (animatorSet2 == null || !animatorSet2.isRunning()) {
            return;
        }
        this.pressUpAnimator.cancel();
    }

    public void setEnableAnim(boolean enable) {
        this.enableAnim = enable;
    }

    public void setAnimType(int type) {
        this.animType = type;
    }

    public void applyShadowColor(int color) {
        // MULTIPLY mode combines the tint with the background, so a lighter tint darkens it less;
        // a white tint would leave it as is.
        this.targetView.setBackgroundTintList(ColorStateList.valueOf(color));
        this.targetView.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }
}
