/*
 * A two-layer LayerDrawable for clickable rows and cards: layer 0 is the background fill and layer
 * 1 is a transparent overlay, normally both RoundRectBorderDrawable instances sharing cornerRadius
 * and four corner flags. onStateChange turns enabled plus pressed, hovered, selected or activated
 * into setSelectorActive, which starts a HighlightEffect or moves the current one into the effects
 * array; draw then paints the live effects over the layers with a paint colored from pressColor. A
 * separate path, startHighlight, animates the overlay fill from transparent to about 15% alpha and
 * back. Every constructor ends in registerColorListener, whose callbacks set pressColor.
 */
package vclick.drawable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.RoundRectBorderDrawable;
import com.torviria.widget.vclickdrawable.R$color;
import com.torviria.widget.vclickdrawable.R$dimen;
import com.torviria.widget.vclickdrawable.R$styleable;

import java.io.IOException;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClickDrawable extends LayerDrawable {
    public static final boolean DEBUG = LogUtils2.isDebug;
    public Paint paint;
    /**
     * Effects that are exiting. The first effectCount slots are live and in start order; the rest
     * are null. stopEffect creates it lazily with 10 slots.
     */
    public ClickEffect[] effects;
    public int effectCount = 0;
    /**
     * The three levels are copied into the effect each time it starts or stops; nothing here
     * changes them.
     */
    public int enterLevel = 0;
    public int exitLevel = 0;
    public int hoverLevel = 0;
    /**
     * The effect currently entering; null while the selector is inactive.
     */
    public HighlightEffect effect;
    public AnimatorSet animatorSet;
    public final long pressDuration = 350;
    public final long releaseDuration = 350;
    public Bitmap backgroundBitmap;
    public Context context;
    public int clickBackgroundRes;
    public boolean legacyStyle = true;
    /**
     * pressColor gives the paint color per state in getPaint; only backgroundColor's default color
     * is used, as the fill of layer 0 in createBackgroundDrawable.
     */
    public ColorStateList pressColor = ColorStateList.valueOf(0xFFF2F2F2), backgroundColor = ColorStateList.valueOf(0);
    public ColorStateList baseColor;
    public boolean customColor;
    public int pressAlpha = 0;
    public boolean animated = false;
    /**
     * Gates whether the selected and activated states light the selector in onStateChange; pressed
     * and hovered ignore it.
     */
    public boolean selectActive = true;
    public boolean selectorActive = false;
    public PathInterpolator pressInterpolator;
    public PathInterpolator releaseInterpolator;
    public boolean globalTheme;
    public boolean followSystemColor = VThemeIconUtils.isFollowSystemColor();
    /**
     * When false, onStateChange leaves selectorActive and any running effect as they are.
     */
    public boolean stateEffectEnabled = true;
    public int cornerRadius;
    public boolean roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight;


    /**
     * The color resource is chosen by RomVersionUtils.isLegacyRom of RomVersionUtils.getMergedRomVersion. Layer 0 is then a plain ColorDrawable, so
     * getBackgroundShape finds no RoundRectBorderDrawable until updateDrawables replaces it.
     */
    public ClickDrawable(Context context) {
        this(context, ResourceUtils.getColor2(context, RomVersionUtils.isLegacyRom(RomVersionUtils.getMergedRomVersion(context))
                ? R$color.torviria_vclickdrawable_background_rom13_5 : R$color.torviria_vclickdrawable_background_rom15_0));
    }

    /**
     * The ColorDrawable becomes layer 0 and color becomes baseColor; clickBackgroundRes stays 0 on
     * this path, so the default color callback falls back to baseColor.
     */
    public ClickDrawable(Context context, int color) {
        this(context, ColorStateList.valueOf(color), new ColorDrawable());
    }

    // mStyle = 0(直角)、1(圆角)、2(顶端圆角)、3(底端圆角)
    public ClickDrawable(Context context, int style, boolean stateEffectEnabled) {
        // Both layers start as corner drawables for the style, so getBackgroundShape and
        // getOverlayShape find RoundRectBorderDrawable instances and updateDrawables reuses them.
        super(new Drawable[]{
            createCornerDrawable(context, style),
            createCornerDrawable(context, style)});

        // The handler field is declared further down; startHighlight posts its delayed reset to
        // it.
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.stateEffectEnabled = stateEffectEnabled;
        cornerRadius = ResourceUtils.getDimensionPixelSize2(context, R$dimen.torviria_vclickdrawable_radius);
        applyStyle(style);
        this.legacyStyle = RomVersionUtils.isLegacyRom(RomVersionUtils.getMergedRomVersion(context));
        globalTheme = ColorUtils2.isGlobalThemeEnabled(context);
        clickBackgroundRes = R$color.torviria_vclickdrawable_card_click_background;
        int backgroundClickColor = ResourceUtils.getColor2(context, clickBackgroundRes);
        int mBackgroundDefaultRomColor = ResourceUtils.getColor2(context, R$color.torviria_vclickdrawable_card_default_background);
        int customColor = mBackgroundDefaultRomColor;
        // Under a global theme a themed click color is tried first, and if that resolves to 0 the
        // card color is derived from the theme's primary text color through
        // CardStyleUtils.getCardColor; otherwise the default card background stays.
        if (globalTheme) {
            customColor = ResourceUtils.getColor2(context, R$color.torviria_vclickdrawable_card_click_background_global_theme);
            //customColor未获取到值且主显色未获取到值
            if (customColor == 0) {
                int primaryColor = ResourceUtils.getColor2(context, ResourceUtils.getIdentifier2(context, "vigour_text_color_primary_light", "color", "vivo"));
                customColor = CardStyleUtils.getCardColor(context, primaryColor);
            }
        }
        // Only stored here: layer 0 keeps the color from createCornerDrawable until
        // updateDrawables runs.
        backgroundColor = ColorStateList.valueOf(customColor);
        baseColor = ColorStateList.valueOf(backgroundClickColor);
        this.customColor = true;
        registerColorListener(context);

        LogUtils2.debug("vclickdrawable_5.0.1.3", "vclickdrawable_5.0.1.3");
    }

    public ClickDrawable(Context context, ColorStateList baseColor, Drawable maskDrawable) {
        // Layer 1 is a RoundRectBorderDrawable, so startHighlight works without updateDrawables. Here cornerRadius
        // stays 0 and all corner flags stay false.
        super(new Drawable[]{maskDrawable, new RoundRectBorderDrawable(0, 0)});

        handler = new Handler(Looper.getMainLooper());
        this.context = context;
        if (baseColor == null) {
            throw new IllegalArgumentException("VivoListViewSelectorDrawable requires a non-null color");
        }
        this.baseColor = baseColor;
        this.customColor = false;
        registerColorListener(context);
        LogUtils2.debug("vclickdrawable_5.0.1.3", "vclickdrawable_5.0.1.3");
    }

    /**
     * Without a theme, attributes resolve from the resources alone; with one, theme attributes are
     * resolved too, with no default style attribute or resource.
     */
    public static TypedArray obtainAttributes(
            Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * Style 1 keeps the drawable's own corner flags, 2 sets only the top ones and 3 only the
     * bottom ones; any other value gets radius 0 with the bottom flags set.
     */
    public static Drawable createCornerDrawable(Context context, int style) {
        int cornerRadius = ResourceUtils.getDimensionPixelSize2(context, R$dimen.torviria_vclickdrawable_radius);
        int backgroundColor = ResourceUtils.getColor2(context, R$color.torviria_vclickdrawable_card_default_background);
        if (style == 1) {
            return new RoundRectBorderDrawable(cornerRadius, backgroundColor);
        } else if (style == 2) {
            RoundRectBorderDrawable drawable = new RoundRectBorderDrawable(cornerRadius, backgroundColor);
            drawable.setRoundCorners(true, true, false, false);
            return drawable;
        } else {
            RoundRectBorderDrawable drawable = style == 3
                    ? new RoundRectBorderDrawable(cornerRadius, backgroundColor)
                    : new RoundRectBorderDrawable(0, backgroundColor);
            drawable.setRoundCorners(false, false, true, true);
            return drawable;
        }
    }

    /**
     * True when all four flags are false; draw then draws effects without clipping.
     */
    public final boolean hasNoRoundedCorners() {
        return !roundTopLeft && !roundTopRight && !roundBottomLeft && !roundBottomRight;
    }

    /**
     * Compacts in place, keeping order: each unfinished effect moves down by the number of
     * finished ones before it, then the freed tail slots are nulled. Example: count 4 with slots 1
     * and 2 finished moves slot 3 to 1, nulls slots 2 and 3 and leaves effectCount 2. With
     * effectCount 0 a null array is never touched.
     */
    public final void removeFinishedEffects() {
        final ClickEffect[] effects = this.effects;
        final int count = this.effectCount;

        int offset = 0;
        for (int i = 0; i < count; i++) {
            if (effects[i].isFinished()) {
                offset++;
            } else {
                effects[i - offset] = effects[i];
            }
        }

        for (int i = count - offset; i < count; i++) {
            effects[i] = null;
        }

        effectCount -= offset;
    }

    /**
     * The layers are rebuilt, so a transparent default color empties layer 0.
     */
    public void setBackgroundColor(ColorStateList color) {
        backgroundColor = color;
        updateDrawables();
    }

    /**
     * pressAlpha is fixed at set time from the pressed-state color, falling back to the default
     * color; getPaint re-reads pressColor for the current state on each draw.
     */
    public void setPressColor(ColorStateList color) {
        if (color == null)
            throw new IllegalArgumentException("color cannot be null");

        pressColor = color;
        int currentColor = color.getColorForState(new int[]{android.R.attr.state_pressed}, color.getDefaultColor());
        pressAlpha = Color.alpha(currentColor);
        if (DEBUG)
            LogUtils2.debug("vclickdrawable_5.0.1.3", "pressColor:" + Integer.toHexString(currentColor) + "  mPressAlpha:" + pressAlpha + " this:" + this);
        invalidateSelf();
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        updateDrawables();
    }

    /**
     * Rebuilds both layers with the new radius and flags; draw also uses them to clip effects.
     */
    public void setCorners(int radius, boolean roundTopLeft, boolean roundTopRight, boolean roundBottomLeft, boolean roundBottomRight) {
        cornerRadius = radius;
        this.roundTopLeft = roundTopLeft;
        this.roundTopRight = roundTopRight;
        this.roundBottomLeft = roundBottomLeft;
        this.roundBottomRight = roundBottomRight;
        updateDrawables();
    }

    /**
     * startHighlight calls this on every animation frame with the same drawable so each new fill
     * color gets redrawn.
     */
    public final void setOverlayDrawable(Drawable drawable) {
        setDrawable(1, drawable);
        invalidateSelf();
    }

    /**
     * Same mapping as the style constructor, but cornerRadius keeps its current value.
     */
    public void setStyle(int style) {
        applyStyle(style);
        updateDrawables();
    }

    /**
     * Applies from the next state change on; an effect already running is neither started nor
     * stopped.
     */
    public void setStateEffectEnabled(boolean enabled) {
        stateEffectEnabled = enabled;
    }

    /*
     * 处于按压或浮窗状态时选择器是启用
     * */
    public void setSelectorActive(boolean active) {
        if (LogUtils2.isDebug) {
            LogUtils2.debug("vclickdrawable_5.0.1.3", this + " setSelectorActive active=" +
                    active + ",mSelectorActive=" + selectorActive);
        }
        // Only a change starts or stops an effect, so repeated state updates with the same result
        // do nothing.
        if (selectorActive != active) {
            selectorActive = active;
            if (active) {
                startEffect();
            } else {
                stopEffect();
            }
        }
    }

    public final void startEffect() {
        final int count = effectCount;
        //特效数达到10的话直接不启动了，不占用太多资源
        if (count >= 10) return;
        // An effect still entering is reused and restarted rather than replaced, so at most one
        // entering effect exists.
        HighlightEffect effect = this.effect;
        if (effect == null) {
            effect = this.effect = new HighlightEffect(this, animated);
        }
        effect.setEnterLevel(enterLevel);
        effect.setPressInterpolator(pressInterpolator);
        effect.setHoverLevel(hoverLevel);
        effect.restart(); //重新动画
        effect.enter();
    }

    /**
     * Hands the entering effect to the effects array so it keeps drawing while it exits, and
     * clears this.effect so the next startEffect creates a new one; removeFinishedEffects drops it
     * once it reports finished.
     */
    public final void stopEffect() {
        HighlightEffect effect = this.effect;
        if (effect != null) {
            ClickEffect[] effects = this.effects;
            if (effects == null) {
                effects = this.effects = new ClickEffect[10];
            }

            effects[effectCount++] = effect;

            if (effect != null) {
                effect.setExitLevel(exitLevel);
                effect.setReleaseInterpolator(releaseInterpolator);
                effect.setHoverLevel(hoverLevel);
            }
            effect.exit();
            this.effect = null;

        }
    }

    /**
     * Existing RoundRectBorderDrawable layers are reused; resetting layer 1's fill to 0 also
     * clears any highlight currently showing.
     */
    public final void updateDrawables() {
        setDrawable(0, createBackgroundDrawable());
        setDrawable(1, createOverlayDrawable());
        invalidateSelf();
    }

    /**
     * Each callback ends in setPressColor: the day and night system palettes give the entries at
     * indices 12 and 6, older roms give baseColor, and the default callback picks a color from the
     * theme.
     */
    public void registerColorListener(final Context context) {
        VThemeIconUtils.applySystemColor(context, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorRom14ColorArrDay) {
                setPressColor(ColorStateList.valueOf(systemColorRom14ColorArrDay[12]));
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorRom14ColorArrNight) {
                setPressColor(ColorStateList.valueOf(systemColorRom14ColorArrNight[6]));
            }

            @Override
            public void setSystemColorRom13AndLess(float vRom13VersionCode) {
                setPressColor(baseColor);
            }

            @Override
            public void setViewDefaultColor() {
                // When ColorUtils2.isGlobalThemeEnabled is true, the press color is the center
                // pixel of a themed drawable, decoded once and cached in backgroundBitmap; a null
                // result from decodeResource or a failed pixel read throws and lands in the catch,
                // which uses a themed list selector color instead.
                boolean isDarkMode = ColorUtils2.isGlobalThemeEnabled(context);
                final int lightBackgroundColor = legacyStyle ? R$color.torviria_vclickdrawable_background_rom13_5 : R$color.torviria_vclickdrawable_background_rom15_0;
                if (isDarkMode) {
                    try {
                        if (backgroundBitmap == null) {
                            int defaultBgDrawableId = ColorUtils2.resolveThemeResId(ClickDrawable.this.context, R$color.torviria_vclickdrawable_background_rom13_5,
                                    true, "vigour_preference_unround_bg_selected_light", "drawable", "vivo");
                            backgroundBitmap = BitmapFactory.decodeResource(ClickDrawable.this.context.getResources(), defaultBgDrawableId);
                        }
                        int centralPixelColor = computeCenterColor(backgroundBitmap);
                        setPressColor(ColorStateList.valueOf(centralPixelColor));
                    } catch (Exception e) {
                        LogUtils2.error("vclickdrawable_5.0.1.3", "vigour_preference_unround_light not found:", e);
                        int listBackgroundColorResId = ColorUtils2.resolveThemeResId(context, lightBackgroundColor,
                                true, "vigour_color_list_selector_background", "color", "vivo");
                        setPressColor(ResourceUtils.getColorStateList2(context, listBackgroundColorResId));
                    }
                } else {
                    // Outside a global theme, clickBackgroundRes is non-zero only after the style
                    // constructor; the other constructors fall back to baseColor.
                    if (clickBackgroundRes != 0) {
                        setPressColor(ColorStateList.valueOf(ResourceUtils.getColor2(context, clickBackgroundRes)));
                    } else {
                        setPressColor(baseColor);
                    }
                }
            }
        });
    }

    /**
     * Only sets the four flags; callers decide whether the layers are rebuilt.
     */
    public final void applyStyle(int style) {
        switch (style) {
            case 1:
                roundTopLeft = roundTopRight = roundBottomLeft = roundBottomRight = true;
                break;
            case 2:
                roundTopLeft = roundTopRight = true;
                roundBottomLeft = roundBottomRight = false;
                break;
            case 3:
                roundTopLeft = roundTopRight = false;
                roundBottomLeft = roundBottomRight = true;
                break;
            case 0:
            default:
                roundTopLeft = roundTopRight = roundBottomLeft = roundBottomRight = false;
                break;
        }
    }

    /**
     * Assigns the field directly, so pressAlpha is not recomputed and nothing is invalidated; an
     * absent attribute keeps the current pressColor.
     */
    public final void readAttributes(TypedArray a) {
        final ColorStateList pressColor = a.getColorStateList(R$styleable.ColorDrawable_click_color);
        if (pressColor != null)
            this.pressColor = pressColor;
    }

    /**
     * Layers draw first, then finished effects are purged, then the exiting effects in start order
     * and the entering effect last, so the newest effect is on top. getPaint is called once, so
     * every effect uses the color for the current state.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        removeFinishedEffects();
        final int count = effectCount;
        final HighlightEffect effect = this.effect;
        if (effect == null && count <= 0) return;
        Paint paint = getPaint();
        if (count > 0) {
            ClickEffect[] effects = this.effects;
            for (int i = 0; i < count; i++) {
                // Effects draw unclipped when no corner is rounded or on legacyStyle; otherwise
                // they clip to cornerRadius and the four flags.
                if (hasNoRoundedCorners() || legacyStyle) {
                    effects[i].drawOn(canvas, paint);
                } else {
                    effects[i].drawClipped(canvas, paint, cornerRadius, roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight);
                }
            }
        }
        if (effect != null) {
            if (hasNoRoundedCorners() || legacyStyle) {
                effect.drawOn(canvas, paint);
            } else {
                effect.drawClipped(canvas, paint, cornerRadius, roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight);
            }
        }
    }

    /**
     * -3 is PixelFormat.TRANSLUCENT.
     */
    public int getOpacity() {
        return -3;
    }

    /**
     * The outline is the full bounds as a plain rectangle, ignoring corner radius; its alpha is
     * getAlpha scaled from 0 to 255 down to 0 to 1, so 128 gives about 0.5.
     */
    @Override
    public void getOutline(Outline outline) {
        outline.setRect(getBounds());
        float maxAlpha = getAlpha() / 255.0f;
        outline.setAlpha(maxAlpha);
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        TypedArray a = obtainAttributes(r, theme, attrs, R$styleable.ColorDrawable);

        // Stack padding mode is set before the layer items are inflated.
        setPaddingMode(LayerDrawable.PADDING_MODE_STACK);
        super.inflate(r, parser, attrs, theme);

        // Applied after super.inflate, so a click_color from XML replaces the default pressColor;
        // the TypedArray is recycled only after this read.
        readAttributes(a);

        a.recycle();
    }

    @Override
    public void invalidateSelf() {
        invalidateInternal(true);
    }

    /**
     * The flag is ignored; every invalidation goes to LayerDrawable.invalidateSelf.
     */
    public void invalidateInternal(boolean self) {
        super.invalidateSelf();
    }

    /**
     * Always stateful, so state changes reach onStateChange even when no layer is stateful.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Resets every exiting effect, nulls their slots and sets the count to 0; the entering effect
     * is left alone. With effectCount 0 a null array is allowed.
     */
    public final void clearEffects() {
        final int count = effectCount;
        final ClickEffect[] effects = this.effects;
        for (int i = 0; i < count; i++) {
            effects[i].reset();
        }
        if (effects != null) {
            Arrays.fill(effects, 0, count, null);
        }
        effectCount = 0;

        invalidateInternal(false);
    }

    /**
     * The entering effect is reset but kept, unlike resetEffects, which also drops it and clears
     * selectorActive.
     */
    @Override
    public void jumpToCurrentState() {
        super.jumpToCurrentState();

        if (effect != null) {
            effect.reset();
        }
        clearEffects();
    }

    /**
     * setVisible(false) calls this. selectorActive is cleared only when an effect existed, so a
     * later setSelectorActive(true) starts a fresh effect.
     */
    public final void resetEffects() {
        final HighlightEffect effect = this.effect;
        if (effect != null) {
            effect.reset();
            this.effect = null;
            selectorActive = false;
        }
        clearEffects();
    }

    @Override
    public boolean setDrawableByLayerId(int id, Drawable drawable) {
        return super.setDrawableByLayerId(id, drawable);
    }

    @Override
    public void setPaddingMode(int mode) {
        super.setPaddingMode(mode);
    }

    /**
     * Reuses layer 1 if it is a RoundRectBorderDrawable and otherwise makes a new one; either way
     * the fill becomes 0 and the radius and flags are refreshed.
     */
    public final Drawable createOverlayDrawable() {
        RoundRectBorderDrawable overlayDrawable = getOverlayShape();
        if (overlayDrawable == null) {
            overlayDrawable = new RoundRectBorderDrawable(cornerRadius, 0);
        } else {
            overlayDrawable.setRadius(cornerRadius);
            overlayDrawable.setFillColor(0);
        }
        overlayDrawable.setRoundCorners(roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
        return overlayDrawable;
    }

    /**
     * Returns null for a transparent default color, which updateDrawables then sets as layer 0;
     * the state colors of backgroundColor are never used.
     */
    public final Drawable createBackgroundDrawable() {
        if (backgroundColor.getDefaultColor() == Color.TRANSPARENT) {
            return null;
        }
        RoundRectBorderDrawable backgroundDrawable = getBackgroundShape();
        if (backgroundDrawable == null) {
            backgroundDrawable = new RoundRectBorderDrawable(cornerRadius, backgroundColor.getDefaultColor());
        } else {
            backgroundDrawable.setRadius(cornerRadius);
            backgroundDrawable.setFillColor(backgroundColor.getDefaultColor());
        }
        backgroundDrawable.setRoundCorners(roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
        return backgroundDrawable;
    }
    public final RoundRectBorderDrawable getBackgroundShape() {
        Drawable drawable = getDrawable(0);
        if (drawable instanceof RoundRectBorderDrawable) {
            return (RoundRectBorderDrawable) drawable;
        }
        return null;
    }

    /**
     * The center uses rounded halves: a 10x10 bitmap is sampled at (5, 5).
     */
    public final int computeCenterColor(Bitmap bitmap) {
        float centralPixelX = bitmap.getWidth() / 2.0f;
        float centralPixelY = bitmap.getHeight() / 2.0f;
        int pixelValue = getPixelColor(bitmap, Math.round(centralPixelX), Math.round(centralPixelY));
        LogUtils2.info("vclickdrawable_5.0.1.3", "getCentralPixelColorFromBitmap title pixelValue:" + Integer.toHexString(pixelValue));
        return pixelValue;
    }

    /**
     * Every effect, the entering one and each exiting one, recomputes its geometry through
     * ClickEffect.onBoundsChange before the redraw.
     */
    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        final ClickEffect effect = this.effect;
        if (effect != null) {
            effect.onBoundsChange();
        }
        final int count = effectCount;
        if (count > 0) {
            final ClickEffect[] effects = this.effects;
            for (int i = 0; i < count; i++) {
                effects[i].onBoundsChange();
            }
        }

        invalidateSelf();
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean enabled = false;
        boolean focused = false;
        boolean pressed = false;
        boolean hover = false;
        boolean selected = false;
        boolean active = false;

        // state_selected and state_active both count as selected. Example: {enabled, pressed}
        // activates the selector, {pressed} alone deactivates it, and {enabled, selected}
        // activates it only while selectActive is true.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused) {
                focused = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            } else if (state == android.R.attr.state_hovered) {
                hover = true;
            } else if (state == android.R.attr.state_selected || state == android.R.attr.state_active) {
                selected = true;
            } else if (state == android.R.attr.state_activated) {
                active = true;
            }
        }
        if (DEBUG)
            LogUtils2.debug("vclickdrawable_5.0.1.3", "enabled:" + enabled + " focused:" + focused + " pressed:" + pressed + " hovered:" + hover
                    + " selected:" + selected + " activated:" + active + " color:" + Integer.toHexString(pressColor.getColorForState(getState(), 0xFFF2F2F2)));

        if (stateEffectEnabled) {
            setSelectorActive((enabled && pressed) ||
                    (enabled && hover) ||
                    (enabled && selected && selectActive) ||
                    (enabled && active && selectActive));
        }
        // The result comes from the layers alone, so a selector change by itself does not report a
        // state change.
        return super.onStateChange(stateSet);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    public int getPressAlpha() {
        return pressAlpha;
    }

    /**
     * Filters only the effect paint; the layers keep their own filters.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        getPaint().setColorFilter(colorFilter);
        invalidateSelf();
    }

    /**
     * The paint is created once, but its color is set on every call from pressColor for the
     * current state, falling back to 0xFFF2F2F2 when nothing matches.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }
        int currentColor = pressColor.getColorForState(getState(), 0xFFF2F2F2);
        paint.setColor(currentColor);
        return paint;
    }

    /**
     * Hiding drops all effects. When visibility actually turns on, a still-set selectorActive
     * restarts the entering effect, and jumpToCurrentState then resets it and clears the exiting
     * ones.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        final boolean changed = super.setVisible(visible, restart);
        if (!visible) {
            resetEffects();
        } else if (changed) {
            if (selectorActive) {
                startEffect();
            }
            jumpToCurrentState();
        }
        return changed;
    }

    /**
     * Any failure from Bitmap.getPixel, such as coordinates outside the bitmap, becomes a
     * RuntimeException without the original cause.
     */
    public final int getPixelColor(Bitmap bitmap, int xcoord, int ycoord) {
        try {
            return bitmap.getPixel(xcoord, ycoord);
        } catch (Exception e) {
            throw new RuntimeException("Failed to read pixel color from bitmap");
        }
    }

    /**
     * Replaces the alpha byte with percent scaled to 0 to 255 and clamped, keeping the RGB bits.
     * Example: 0.15 gives (int) 38.25 = 38, so 0xFF3366CC becomes 0x263366CC.
     */
    public final int withAlpha(float percent, int baseColor) {
        return (Math.min(255, Math.max(0, (int) (percent * 255))) << 24) + (baseColor & 0xFFFFFF);
    }
    /**
     * Main-thread handler that runs the delayed reset when animations are off.
     */
    public Handler handler;
    /**
     * The two highlight endpoints are the same color at alpha 0 and at alpha 38.
     */
    public int highlightColorStart = 0;
    public int highlightColorEnd = 0;
    /**
     * Replaced from getOverlayShape on each startHighlight; the animator callbacks read this
     * field, so a later call also redirects earlier animations to the current overlay.
     */
    public RoundRectBorderDrawable highlightDrawable = new RoundRectBorderDrawable(0, 0);

    /**
     * Passing 0 makes startHighlight use getHighlightColor.
     */
    public boolean highlightBackground() {
        return startHighlight(0);
    }

    /**
     * 点击时背景色高亮
     *
     * @param param_color 高亮时背景色,如果为0会根据系统获取高亮色
     */
    public boolean startHighlight(int param_color) {
        if (param_color == 0) {
            param_color = getHighlightColor();
        }
        highlightColorStart = withAlpha(0.0f, param_color);
        highlightColorEnd = withAlpha(0.15f, param_color);
        // The highlight animates layer 1 directly. If something other than a RoundRectBorderDrawable was set there, no
        // highlight happens and false is returned.
        highlightDrawable = getOverlayShape();
        // When animations are off, the end color shows at once and is cleared after 700 ms, which
        // is 300 * 2 + 100.
        boolean animatorDurationScaleDisable = isAnimatorDisabled();
        LogUtils2.debug("vclickdrawable_5.0.1.3", "highlightBackgroundInternal: " +
                "animatorDurationScaleDisable = " + animatorDurationScaleDisable +
                ";mHighlightColorStart = " + highlightColorStart +
                ";mHighlightColorEnd = " + highlightColorEnd +
                ";mColorDrawale = " + highlightDrawable);
        if (highlightDrawable == null) {
            return false;
        }
        if (animatorDurationScaleDisable) {
            highlightDrawable.setFillColor(highlightColorEnd);
            setOverlayDrawable(highlightDrawable);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    highlightDrawable.setFillColor(Color.TRANSPARENT);
                    setOverlayDrawable(highlightDrawable);
                }
            }, 300 * 2 + 100);
            return true;
        }
        // Press runs 350 ms from transparent to alpha 38 and release runs 350 ms back, so a full
        // highlight lasts 700 ms, the same as the no-animation delay.
        final PathInterpolator pressInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 0.1f);
        final ValueAnimator pressAnimator = ValueAnimator.ofArgb(highlightColorStart, highlightColorEnd);
        pressAnimator.setInterpolator(pressInterpolator);
        pressAnimator.setDuration(pressDuration);
        pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                highlightDrawable.setFillColor(value);
                setOverlayDrawable(highlightDrawable);
            }
        });
        pressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            // The press animator clears the overlay only on cancel, because its normal end hands
            // over to the release animator.
            @Override
            public void onAnimationCancel(Animator animation) {
                if (highlightDrawable != null) {
                    highlightDrawable.setFillColor(Color.TRANSPARENT);
                    setOverlayDrawable(highlightDrawable);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        final PathInterpolator releaseInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        final ValueAnimator releaseAnimator = ValueAnimator.ofArgb(highlightColorEnd, highlightColorStart);
        releaseAnimator.setInterpolator(releaseInterpolator);
        releaseAnimator.setDuration(releaseDuration);
        releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                highlightDrawable.setFillColor(value);
                setOverlayDrawable(highlightDrawable);
            }
        });
        releaseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // Both end and cancel of the release leave the overlay transparent.
            @Override
            public void onAnimationEnd(Animator animation) {
                if (highlightDrawable != null) {
                    highlightDrawable.setFillColor(Color.TRANSPARENT);
                    setOverlayDrawable(highlightDrawable);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (highlightDrawable != null) {
                    highlightDrawable.setFillColor(Color.TRANSPARENT);
                    setOverlayDrawable(highlightDrawable);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Each call builds a new AnimatorSet and overwrites the field; an earlier set is not
        // cancelled here and keeps writing to highlightDrawable.
        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(pressAnimator, releaseAnimator);
        animatorSet.start();
        return true;
    }

    /**
     * True only when the global animator_duration_scale setting is exactly the string "0"; an
     * unset setting reads as null and counts as animations on.
     */
    public final boolean isAnimatorDisabled() {
        boolean isEnabled;
        String disable = "0";
        ContentResolver contentResolver = context.getContentResolver();
        String key = "animator_duration_scale";
        String animationDuration = Settings.Global.getString(contentResolver, key);
        isEnabled = TextUtils.equals(disable, animationDuration);
        return isEnabled;
    }

    /**
     * The condition also assigns globalTheme. The themed highlight identifier is looked up only
     * under a global theme; otherwise highlightColor stays 0 and goes straight to the
     * ResourceUtils.isValidResId check.
     */
    public final int getHighlightColor() {
        int highlightColor = 0;
        if (globalTheme = ColorUtils2.isGlobalThemeEnabled(context)) {
            highlightColor = ResourceUtils.getIdentifier2(context, "color_list_item_background_highlight", "color", "vivo");
        }
        if (!ResourceUtils.isValidResId(highlightColor)) {
            //未兼容或低版本未适配ListItem的高亮色则给默认的高亮色
            float versionNumber = RomVersionUtils.getMergedRomVersion(context);
            // A RomVersionUtils.getMergedRomVersion value of 15.0 or more picks the rom15_0 resource; anything lower picks the
            // rom13_5 one.
            if (versionNumber >= 15.0f) {
                highlightColor = R$color.torviria_vclickdrawable_item_high_light_background_rom15_0;
            } else {
                highlightColor = R$color.torviria_vclickdrawable_item_high_light_background_rom13_5;
            }
        }
        return ResourceUtils.getColor2(context, highlightColor);
    }

    /**
     * Returns null when layer 1 is missing or is not a RoundRectBorderDrawable.
     */
    public final RoundRectBorderDrawable getOverlayShape() {
        Drawable drawable = getDrawable(1);
        if (drawable instanceof RoundRectBorderDrawable) {
            return (RoundRectBorderDrawable) drawable;
        }
        return null;
    }
}
