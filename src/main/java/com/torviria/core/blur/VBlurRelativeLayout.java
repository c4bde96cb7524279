/*
 * Gives a RelativeLayout a blurred background through MaterialBlurUtils and can paint a divider
 * strip along one edge. blurBackground runs on attach, on setBlurEnabled and when uiMode changes.
 * Its callback stores the outcome in blurResult, clears the layout's own background on success and
 * hands the outcome to applyBlurToChildren, which tags children, clears their material and sets or
 * resets their background tint. onMeasure computes the divider rectangle and dispatchDraw paints
 * it over the children. The divider's paint alpha is scaled by dividerAlpha, which setBlurAlpha
 * also drives.
 */
package com.torviria.core.blur;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torviria.core.R;
import com.torviria.core.utils.ColorUtils2;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.MaterialBlurUtils;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.core.utils.ResourceUtils;
import com.torviria.core.utils.RomVersionUtils;
import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.torviria.core.utils.BlurParams;
import callback.BlurTargets;

/**
 * 支持背景模糊,支持分割线显示和颜色设置
 */
public class VBlurRelativeLayout extends RelativeLayout {
    /**
     * Kept from the constructor because initDivider, blurBackground and onConfigurationChanged
     * read resources through this field rather than getContext().
     */
    public Context context;
    //分割线区域
    public int rectTop;
    public int rectBottom;
    public int rectLeft;
    public int rectRight;

    //分割线高度
    public int dividerHeight;
    /**
     * Chosen in initDivider by ROM version and never reread, so only the color resource is
     * refreshed on a uiMode change.
     */
    public int dividerHeightRes;
    //分割线颜色
    public int dividerColor;
    //默认分割线颜色资源
    public int dividerColorRes;
    //是否绘制分割线
    public boolean drawDivider;
    /**
     * Paint alpha is always dividerAlpha times the alpha of the active color, whether that is
     * customDividerColor or dividerColor.
     */
    public Paint dividerPaint;
    //分割线透明度
    public float dividerAlpha;
    //是否底部绘制
    public boolean dividerBottom = true;

    //是否开启模糊
    public boolean blurEnabled;
    /**
     * Passed to applyBlurEffectNoContext, so setMaterial only takes effect on the next
     * blurBackground call.
     */
    public int material;
    /**
     * -1 means no share group; otherwise the callback applies it after a successful blur.
     */
    public int blurShareGroupId;
    //材料模糊黑夜模式
    public int materialNightMode;

    public VBlurRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VBlurRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        // Starts enabled only when both global switches are on; setBlurEnabled can override this
        // later.
        this.blurEnabled = MaterialBlurUtils.isGlobalBlurEnabled(getContext()) && MaterialBlurUtils.isGlobalViewBlurEnabled();
        material = 2;//材料效果类型
        materialNightMode = 0;
        // Recorded so onConfigurationChanged can tell a real uiMode change from other
        // configuration changes.
        uiMode = context.getResources().getConfiguration().uiMode;

        ViewUtils.setOnClickListener(this, new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //xml里面配置的属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout, defStyleAttr, 0);
        blurShareGroupId = array.getInteger(R.styleable.VBlurRelativeLayout_blurShareGroupId, -1);//模糊共享组id
        array.recycle();
        // Must run after the context field is assigned at the top of the constructor, because
        // initDivider resolves resources through it.
        initDivider();
    }

    /**
     * Children inflated from XML get the nested LayoutParams, so their blurEffect is available to
     * applyBlurToChildren. Children added in code with plain RelativeLayout params count as
     * blurEffect 0.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * @return 模糊透明度
     */
    public float getBlurAlpha() {
        return blurAlpha;
    }

    /**
     * Defaults to 0 until setBlurAlpha is called.
     */
    public float blurAlpha;

    /**
     * 设置模糊透明度，同时作为分割线透明度
     *
     * @param blurAlpha 模糊透明度
     */
    public void setBlurAlpha(float blurAlpha) {
        // The same value is also used as the divider alpha (clamped to [0,1]), is pushed to every
        // registered blur target, and is stored as a tag on each direct child.
        this.blurAlpha = blurAlpha;
        setDividerAlpha(blurAlpha);
        notifyBlurAlphaChanged(blurAlpha);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewUtils.setTag(child, R.id.tag_child_view_material_blur_alpha, this.blurAlpha);
        }
    }

    /**
     * 是否开启模糊
     *
     * @param enabled true打开,false关闭
     */
    public void setBlurEnabled(boolean enabled) {
        // Re-runs the whole blur pass, so the children's tint and tags follow the new state
        // through the callback.
        LogUtils2.debug("VBlurRelativeLayoutBase", "setBlurEnabled:"+enabled);
        this.blurEnabled = enabled;
        blurBackground();
    }

    public int uiMode = -1;//用于区分黑夜白天
    /**
     * Snapshot of each direct child's background, keyed by the view, taken on attach and emptied
     * on detach.
     */
    public Map childBackgrounds = new HashMap<>();

    /**
     * The new child's own children are processed with the current result before it is attached.
     * After a successful blur the whole layout is processed again, so the new child also gets the
     * tags and transparent tint.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        //新增子View时按当前模糊结果处理
        applyBlurToChildren(child, blurResult);
        super.addView(child, index, params);
        if (blurResult) {
            applyBlurToChildren(this, true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //绑定窗口
        childBackgrounds.clear();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            Drawable background = view.getBackground();
            childBackgrounds.put(view, background);
        }
        blurBackground();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //解绑窗口
        childBackgrounds.clear();
        // Registered targets are dropped here, so they have to be added again after the view is
        // reattached.
        blurTargets.clear();
    }

    /**
     * 设置材料效果
     *
     * @param material 材料效果类型
     */
    public void setMaterial(int material) {
        this.material = material;
    }

    /**
     * 设置材料模糊的黑夜模式
     *
     * @param materialNightMode 黑夜模式
     */
    public void setMaterialNightMode(int materialNightMode) {
        this.materialNightMode = materialNightMode;
    }

    /**
     * False until the first blur callback arrives; each later callback overwrites it.
     */
    public boolean blurResult;

    /**
     * Builds a blur config with the theme's corner radius and asks MaterialBlurUtils to apply the
     * material; the outcome arrives through isBlurSuccess.
     */
    public void blurBackground() {
        LogUtils2.debug("VBlurRelativeLayoutBase", "BlurRelativeLayout-blurBackground-blurEnabled:" + blurEnabled + ",global blur enabled:" + MaterialBlurUtils.isGlobalBlurEnabled(getContext()) + ",view blur enabled:" + MaterialBlurUtils.isGlobalViewBlurEnabled());
        float cornerRadius = VThemeIconUtils.getFilletRadius(context, 100, true);
        BlurParams.BlurConfig blurConfig = new BlurParams.BlurConfig();
        blurConfig.setCornerRadius(new BlurParams.BlurCornerRadius(cornerRadius));
        MaterialBlurUtils.applyBlurEffectNoContext(this, material, blurConfig, false, blurEnabled, false, false, materialNightMode, new BlurParams.BlurCallback() {
            @Override
            public void isBlurSuccess(boolean b) {
                blurResult = b;
                LogUtils2.debug("VBlurRelativeLayoutBase", "blurBackground-result:" + b);
                if (b) {
                    MaterialBlurUtils.setMaterialAlphaForView(VBlurRelativeLayout.this, blurAlpha);
                    // Group settings are applied only when an id was configured and the blur
                    // succeeded.
                    if (blurShareGroupId != -1) {
                        MaterialBlurUtils.setMaterialForceUpdateBg(VBlurRelativeLayout.this, false);
                        MaterialBlurUtils.setMaterialGroupId(VBlurRelativeLayout.this, blurShareGroupId);
                    }
                }
                // On success the layout's own background is replaced with a transparent one so it
                // does not cover the blur. On failure the background is left unchanged.
                if (b) {
                    //模糊成功时清除背景
                    VBlurRelativeLayout.this.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
                // Runs for both outcomes. A failed blur resets child tints to null, undoing an
                // earlier success.
                applyBlurToChildren(VBlurRelativeLayout.this, b);
            }
        });
    }

    /**
     * When true, applyBlurToChildren descends into nested ViewGroups. Set it before the blur pass
     * or addView for it to take effect.
     */
    public boolean needClearAllChildBackground = false;

    /**
     * 设置清除所有子View的背景
     *
     * @param needClearAllChildBackground 是否清除所有子View的背景
     */
    public void setNeedClearAllChildBackground(boolean needClearAllChildBackground) {
        this.needClearAllChildBackground = needClearAllChildBackground;
    }

    /**
     * 根据模糊结果处理子View
     *
     * @param view
     * @param blurResult
     */
    public final void applyBlurToChildren(View view, boolean blurResult) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (blurResult) {
                    //设置_子模块需要清除材料_标记
                    ViewUtils.setTag(child, R.id.tag_child_view_clear_material, true);
                    //清除表面材料
                    MaterialBlurUtils.clearMaterial(child);
                }
                ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
                boolean ignoreBlur = false;
                //不受统一透明度模糊影响
                if (layoutParams instanceof LayoutParams) {
                    ignoreBlur = ((LayoutParams) layoutParams).blurEffect == 1;
                }
                if(ignoreBlur){
                    LogUtils2.debug("VBlurRelativeLayoutBase", "child: "+child+" ignore blur");
                }else{
                    ViewUtils.setBackgroundTintList(child, blurResult ? ColorStateList.valueOf(Color.TRANSPARENT) : null);
                }
                ViewUtils.setTag(child, R.id.tag_child_view_material_blur_alpha, blurAlpha);
                // Recursion reaches deeper levels only while the flag is on; each level repeats
                // the same per-child steps.
                if (needClearAllChildBackground) {
                    if (child instanceof ViewGroup) {
                        applyBlurToChildren(group.getChildAt(i), blurResult);
                    }
                }
            }
        }

    }

    /**
     * 是否模糊成功
     *
     * @return true成功,false失败
     */
    public boolean getBlurResult() {
        return blurResult;
    }

    /**
     * 0 means no custom color, and dividerColor is used instead.
     */
    public int customDividerColor;//自定义颜色

    /**
     * 设置自定义分割线颜色
     *
     * @param color 颜色
     */
    public void setCustomDividerColor(int color) {
        // setColor also replaces the paint alpha with the color's own alpha, so the next line
        // rescales it. For example, color alpha 128 with dividerAlpha 0.5 gives 64.
        this.customDividerColor = color;
        dividerPaint.setColor(customDividerColor);
        dividerPaint.setAlpha((int) (dividerAlpha * Color.alpha(customDividerColor)));
        invalidate();
    }

    /**
     * The ROM 13 resources are the defaults, and versions 15 and above switch to the ROM 15 color
     * and height.
     */
    public final void initDivider() {
        dividerColorRes = com.torviria.core.R.color.torviria_vblur_linearlayout_divider_color_rom13_0;
        dividerHeightRes = com.torviria.core.R.dimen.torviria_vblur_linearlayout_divider_height_rom13_0;

        float romVersion = RomVersionUtils.getMergedRomVersion(context);
        if (romVersion >= 15f) {
            dividerColorRes = com.torviria.core.R.color.torviria_vblur_linearlayout_divider_color_rom15_0;
            dividerHeightRes = com.torviria.core.R.dimen.torviria_vblur_linearlayout_divider_height_rom15_0;
        }

        //初始化分割线颜色
        dividerColor = ResourceUtils.getColor2(context, dividerColorRes);
        //初始化分割线高度
        dividerHeight = ResourceUtils.getDimensionPixelSize2(context, dividerHeightRes);
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setStrokeWidth(dividerHeight);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setColor(dividerColor);
        // The divider stays invisible until setDividerAlpha or setCustomDividerColor raises the
        // alpha.
        dividerPaint.setAlpha(0);//默认透明
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ReflectionUtils.setCanvasNightMode(canvas, 0);
        // Drawn after super.dispatchDraw, so the strip lies on top of the children. drawDivider
        // defaults to false.
        if (drawDivider) {
            canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, dividerPaint);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils2.debug("VBlurRelativeLayoutBase", "onConfigurationChanged");
        // Only a changed uiMode triggers the refresh. The color resource is reread and the alpha
        // reapplied, and the material is cleared before blurring again so the blur is rebuilt
        // under the new mode.
        if (newConfig.uiMode != uiMode) {
            //黑白夜发生变化
            uiMode = newConfig.uiMode;
            dividerColor=ResourceUtils.getColor2(context, dividerColorRes);
            int color = customDividerColor == 0 ? dividerColor : customDividerColor;
            dividerPaint.setColor(color);
            dividerPaint.setAlpha((int) (dividerAlpha * Color.alpha(color)));
            MaterialBlurUtils.clearMaterial(this);
            blurBackground();
        }
    }

    /**
     * For a measured height of 200 and dividerHeight 2, a bottom divider spans rows 198 to 200 and
     * a top one spans 0 to 2, across the full measured width.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        rectLeft = 0;
        rectRight = getMeasuredWidth();
        if (dividerBottom) {
            rectTop = getMeasuredHeight() - dividerHeight;
            rectBottom = getMeasuredHeight();
        } else {
            rectTop = 0;
            rectBottom = dividerHeight;
        }
    }

    /**
     * @param alpha 设置分割线透明度 [0,1]
     */
    public void setDividerAlpha(float alpha) {
        // Clamped to [0,1]; for example 1.4 becomes 1 and -0.2 becomes 0. An unchanged value
        // returns early without invalidating.
        alpha = Math.min(1f, Math.max(alpha, 0f));
        if (LogUtils2.isDebug) {
            LogUtils2.debug("VBlurRelativeLayoutBase", "setDividerAlpha-alpha: " + alpha + ",mDividerAlpha:" + dividerAlpha);
        }
        if (alpha == dividerAlpha) {
            return;
        }
        dividerAlpha = alpha;
        int color = customDividerColor == 0 ? dividerColor : customDividerColor;
        // For example, alpha 0.5 on a color with alpha 255 gives paint alpha 127 after truncation.
        dividerPaint.setAlpha((int) (dividerAlpha * Color.alpha(color)));
        invalidate();
    }

    /**
     * @param bottom 分割线是否在底部 默认true，底部 false，顶部
     */
    public void setDividerBottom(boolean bottom) {
        this.dividerBottom = bottom;
        invalidate();
    }

    /**
     * @param height 设置分割线高度
     */
    public void setDividerHeight(int height) {
        this.dividerHeight = height;
        // requestLayout is needed so onMeasure recomputes the rectangle with the new height.
        requestLayout();
        invalidate();
    }

    /**
     * A copy-on-write list, so notifyBlurAlphaChanged can iterate while targets are added or
     * removed.
     */
    public final List blurTargets = new CopyOnWriteArrayList();

    /**
     * Ignores value and passes each registered target to BlurTargets.update.
     */
    public final void notifyBlurAlphaChanged(float value) {
        for (Object blurTarget : blurTargets) {
            BlurTargets.update(blurTarget);
        }
    }

    /**
     * Carries the per-child layout_os50_blur_effect attribute. It defaults to 0, and 1 keeps the
     * child's background tint unchanged during applyBlurToChildren.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        //为1时不受统一透明度模糊影响
        public int blurEffect;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            //获取xml属性值
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.VBlurRelativeLayout_Layout);
            blurEffect = a.getInt(R.styleable.VBlurRelativeLayout_Layout_layout_os50_blur_effect, 0);
            a.recycle();
        }
    }

}
