/*
 * Records the resource IDs behind a view's background, text color, text size and image source from
 * its XML attributes. It also reapplies resource-backed attributes when the screen or UI mode
 * changes. parserAttrIds fills the BaseViewAttr that ParserUtil returns for the view.
 * onConfigurationChanged compares fresh screen and UI-mode strings with the ones cached in that
 * attr's Config, posts a refresh for each active attribute group, and then caches the new strings.
 * onApplyView walks a view tree and reapplies sizes at once. Every refresh re-reads values from
 * the view's current Resources, so configuration-qualified dimensions, colors and drawables take
 * effect.
 */
package com.torviria.resmap.attr;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.LogUtils2;
import com.torviria.core.utils.ReflectionUtils;
import com.torviria.resmap.R;
import com.torviria.resmap.bridge.ResourcesBridge;

import java.util.Objects;

public class ConfigAttrParser implements BaseAttrParser<View> {

    private static final String TAG = "ConfigAttrParser";

    /**
     * Checks both screen and UI mode.
     */
    public static void onConfigurationChanged(View view) {
        onConfigurationChanged(view, true, true);
    }

    /**
     * Views without a BaseViewAttr are ignored. Each refresh is posted with view.post rather than
     * run inline, so it runs later from the view's message queue. The cached screen and UI-mode
     * strings are updated right away, so a second call before the posted work runs finds no change
     * and posts nothing more.
     */
    public static void onConfigurationChanged(View view, boolean isCheckUimode, boolean isCheckScreen) {
        final BaseViewAttr attr = ParserUtil.getBaseViewAttr(view);
        if (attr == null) {
            return;
        }

        // The screen string is read even when isCheckScreen is false. In that case the cached
        // value is not updated, so a later call that does check the screen still sees the change.
        String newVal = BaseViewAttr.Config.getScreenInfo(view);
        if (isCheckScreen && !Objects.equals(newVal, attr.getConfig().getScreen())) {
            if (ViewAttrConstant.isActive(attr.getSizeActiveMode())) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onSizeChanged(view, attr);
                    }
                });
            }
            if (ViewAttrConstant.isActive(attr.getPaddingActiveMode())) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onPaddingChanged(view, attr);
                    }
                });
            }
            if (ViewAttrConstant.isActive(attr.getMarginActiveMode())) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onMarginChanged(view, attr);
                    }
                });
            }
            // Text size is refreshed only when both the attr and the view are text types.
            if (attr instanceof TextViewAttr && view instanceof TextView) {
                if (ViewAttrConstant.isActive(((TextViewAttr) attr).getTextSizeActiveMode())) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            onTextSizeChanged((TextView) view, attr);
                        }
                    });
                }
            }
            attr.getConfig().setScreen(newVal);
        }


        // UI mode is handled like the screen: compute, compare with the cache, refresh, then
        // store.
        newVal = BaseViewAttr.Config.getUiModeInfo(view);
        if (isCheckUimode && !Objects.equals(newVal, attr.getConfig().getUiMode())) {
            if (ViewAttrConstant.isActive(attr.getBackgroundActiveMode())) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        onBackgroundChanged(view, attr);
                    }
                });
            }

            // A view gets at most one of a text color, image source or blur refresh, chosen by
            // type in this order. The LinearLayout blur refresh runs synchronously through
            // reflection and is not gated by any active mode.
            if (view instanceof TextView) {
                if (attr instanceof TextViewAttr) {
                    if (ViewAttrConstant.isActive(((TextViewAttr) attr).getTextColorActiveMode())) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                onTextColorChanged((TextView) view, attr);
                            }
                        });
                    }
                }
            } else if (view instanceof ImageView) {
                if (attr instanceof ImageViewAttr) {
                    if (ViewAttrConstant.isActive(((ImageViewAttr) attr).getSrcActiveMode())) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                onImageViewChanged((ImageView) view, attr);
                            }
                        });
                    }
                }
            } else if (view instanceof LinearLayout) {
                // 通过反射调用 updateBlur 刷新模糊效果
                ReflectionUtils.invokeMethod(view, "updateBlur", null, null);
            }
            // Stored only after the refreshes are posted; the posted runnables read the attr when
            // they run.
            attr.getConfig().setUiMode(newVal);
        }
    }


    /**
     * Applies the group itself, then recurses depth-first into child groups. For a group A holding
     * group B holding view C, the order is A, B, C, and each view is visited once.
     */
    private static void applyViewGroup(ViewGroup vg) {
        int count = vg.getChildCount();
        onApplySubView(vg);
        for (int i = 0; i < count; i++) {
            View ssc = vg.getChildAt(i);
            if (ssc instanceof ViewGroup) {
                applyViewGroup((ViewGroup) ssc);
            } else {
                onApplySubView(ssc);
            }
        }
    }

    /**
     * An invalid ID yields 0, so edges without a resource resolve to zero pixels rather than being
     * skipped.
     */
    private static int getDimen(Resources res, int resId) {
        return ParserUtil.isValidResId(resId) ? res.getDimensionPixelSize(resId) : 0;
    }

    /**
     * True as soon as any one ID is valid; an empty argument list gives false.
     */
    private static boolean isValidResId(int... resId) {
        for (int i = 0; i < resId.length; i++) {
            if (ParserUtil.isValidResId(resId[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the size group is reapplied here; padding, margins and colors are handled by
     * onConfigurationChanged.
     */
    private static void onApplySubView(View view) {
        BaseViewAttr viewAttr = ParserUtil.getBaseViewAttr(view);
        if (ViewAttrConstant.isActive(viewAttr.getSizeActiveMode())) {
            onSizeChanged(view, viewAttr);
        }
    }

    /**
     * 运行时控件属性分发
     */
    public static void onApplyView(View view) {
        // A plain view is handled directly; a ViewGroup takes its whole subtree with it.
        if (view instanceof ViewGroup) {
            applyViewGroup((ViewGroup) view);
        } else {
            onApplySubView(view);
        }
    }

    /**
     * 背景动态变化
     */
    private static void onBackgroundChanged(View view, BaseViewAttr attr) {
        Resources res = view.getResources();
        // The global background wins when the global theme flag is on and a global ID is valid.
        // Otherwise the local ID is used. If neither is valid, the current background is left
        // alone.
        if (ViewAttrConstant.isGlobalTheme && ParserUtil.isValidResId(attr.getGlobalBackground())) {
            // 使用全局背景
            view.setBackground(res.getDrawable(attr.getGlobalBackground()));
            LogUtils2.debug(TAG, "onBackgroundChanged(), global [config-changed] view:" + view);
        } else if (ParserUtil.isValidResId(attr.getBackground())) {
            view.setBackground(res.getDrawable(attr.getBackground()));
            LogUtils2.debug(TAG, "onBackgroundChanged(), [config-changed] view:" + view);
        }
    }

    /**
     * Reloads the stored source ID so a configuration-qualified drawable is picked up.
     */
    private static void onImageViewChanged(ImageView view, BaseViewAttr attr) {
        if (!(attr instanceof ImageViewAttr)) {
            return;
        }
        ImageViewAttr imageViewAttr = (ImageViewAttr) attr;
        if (ParserUtil.isValidResId(imageViewAttr.getSrc())) {
            view.setImageResource(imageViewAttr.getSrc());
            LogUtils2.debug(TAG, "onImageViewChanged(), [config-changed] view:" + view);
        }
    }

    /**
     * Resolves four margins from the current Resources and writes them into the layout params only
     * if they differ.
     */
    private static void onMarginChanged(View view, BaseViewAttr attr) {
        Resources res = view.getResources();
        int marginBottom = 0;
        int marginTop = 0;
        int marginStart = 0;
        int marginEnd = 0;
        ParserUtil.EdgeParam edge = attr.getMargins();
        // A single valid edge ID overrides every per-side ID.
        if (edge.useEdge && ParserUtil.isValidResId(edge.edge)) {
            marginStart = getDimen(res, edge.edge);
            // For example, an edge dimension of 16px gives 16 on top, bottom, start and end.
            marginEnd = marginTop = marginBottom = marginStart;

        } else if (isValidResId(edge.left, edge.right, edge.top, edge.bottom, edge.start, edge.end)) {
            marginTop = getDimen(res, edge.top);
            marginBottom = getDimen(res, edge.bottom);
            // With fitRtl, start and end IDs are used; otherwise the left and right values are
            // held in the same marginStart and marginEnd variables.
            if (edge.fitRtl) {
                marginStart = getDimen(res, edge.start);
                marginEnd = getDimen(res, edge.end);
            } else {
                marginStart = getDimen(res, edge.left);
                marginEnd = getDimen(res, edge.right);
            }
        }

        // Views whose parent gives them no margin params keep their layout untouched.
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;

        // Comparing first avoids a requestLayout when the configuration change leaves the margins
        // as they were.
        boolean equal = true;
        if (margin.topMargin != marginTop) {
            equal = false;
        } else if (margin.bottomMargin != marginBottom) {
            equal = false;
        } else if (edge.fitRtl) {
            if (margin.getMarginStart() != marginStart) {
                equal = false;
            } else if (margin.getMarginEnd() != marginEnd) {
                equal = false;
            }
        } else {
            if (margin.leftMargin != marginStart) {
                equal = false;
            } else if (margin.rightMargin != marginEnd) {
                equal = false;
            }
        }

        if (equal) {
            return;
        }

        // Top and bottom are direct fields; the horizontal sides go to relative or absolute fields
        // depending on fitRtl, matching the comparison above.
        margin.topMargin = marginTop;
        margin.bottomMargin = marginBottom;
        if (edge.fitRtl) {
            margin.setMarginStart(marginStart);
            margin.setMarginEnd(marginEnd);
        } else {
            margin.leftMargin = marginStart;
            margin.rightMargin = marginEnd;
        }
        view.requestLayout();
        LogUtils2.debug(TAG, "onMarginChanged(), [config-changed] view:" + view);
    }


    /**
     * Unlike margins, padding is left unchanged when neither the edge ID nor any per-side ID is
     * valid.
     */
    private static void onPaddingChanged(View view, BaseViewAttr attr) {
        Resources res = view.getResources();
        ParserUtil.EdgeParam edge = attr.getPaddings();
        // One edge dimension is applied to all four sides.
        if (edge.useEdge && ParserUtil.isValidResId(edge.edge)) {
            final int padding = getDimen(res, edge.edge);
            view.setPadding(padding, padding, padding, padding);

        } else if (isValidResId(edge.left, edge.right, edge.top, edge.bottom, edge.start, edge.end)) {
            int paddingTop = getDimen(res, edge.top);
            int paddingBottom = getDimen(res, edge.bottom);
            if (edge.fitRtl) {
                final int paddingStart = getDimen(res, edge.start);
                final int paddingEnd = getDimen(res, edge.end);
                // Relative padding lets start and end follow the layout direction.
                view.setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);
            } else {
                final int paddingLeft = getDimen(res, edge.left);
                final int paddingRight = getDimen(res, edge.right);
                view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            LogUtils2.debug(TAG, "onPaddingChanged(), [config-changed] view:" + view);
        }
    }

    /**
     * Runs only when the width or height ID is valid. The minimum width and height are then always
     * reset, to 0 when their IDs are invalid.
     */
    private static void onSizeChanged(View view, BaseViewAttr attr) {
        Resources res = view.getResources();

        if (isValidResId(attr.getWidth(), attr.getHeight())) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams != null) {
                // A zero ID keeps the layout value. For example, a valid width ID with a height of
                // 0 updates only the width, leaving a height such as wrap_content as it was.
                if (attr.getWidth() != 0) {
                    layoutParams.width = getDimen(res, attr.getWidth());
                }
                if (attr.getHeight() != 0) {
                    layoutParams.height = getDimen(res, attr.getHeight());
                }
            }
            view.setMinimumWidth(getDimen(res, attr.getMinWidth()));
            view.setMinimumHeight(getDimen(res, attr.getMinHeight()));
            view.requestLayout();
            LogUtils2.debug(TAG, "onSizeChanged(), [config-changed] view:" + view);
        }
    }

    private static void onTextColorChanged(TextView view, BaseViewAttr attr) {
        if (!(attr instanceof TextViewAttr)) {
            return;
        }

        TextViewAttr textViewAttr = (TextViewAttr) attr;
        Resources res = view.getResources();
        // As with backgrounds, a valid global color takes priority when the global theme flag is
        // on; otherwise the local color is used.
        if (ViewAttrConstant.isGlobalTheme && ParserUtil.isValidResId(textViewAttr.getGlobalTextColor())) {
            // 使用全局文字颜色
            view.setTextColor(res.getColor(textViewAttr.getGlobalTextColor()));
            LogUtils2.debug(TAG, "onTextColorChanged(), global [config-changed] view:" + view);
        } else if (ParserUtil.isValidResId(textViewAttr.getTextColor())) {
            view.setTextColor(res.getColor(textViewAttr.getTextColor()));
            LogUtils2.debug(TAG, "onTextColorChanged(), [config-changed] view:" + view);
        }
    }

    private static void onTextSizeChanged(TextView view, BaseViewAttr attr) {
        if (!(attr instanceof TextViewAttr)) {
            return;
        }

        TextViewAttr textViewAttr = (TextViewAttr) attr;
        Resources res = view.getResources();
        if (ParserUtil.isValidResId(textViewAttr.getTextSize())) {
            // The size is passed in pixels because getDimensionPixelSize already converted it, so
            // it is not scaled a second time.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(textViewAttr.getTextSize()));
            LogUtils2.debug(TAG, "onTextSizeChanged(), [config-changed] view:" + view);
        }
    }


    /**
     * Stores the src ID only when none is set yet, so a value recorded earlier is never
     * overwritten.
     */
    private void parserImageViewAttr(View view, TypedArray ta, BaseViewAttr attr) {
        if (!(view instanceof ImageView) || !(attr instanceof ImageViewAttr)) {
            return;
        }
        int src = ta.getResourceId(R.styleable.ViewAttr_android_src, 0);
        if (ParserUtil.isValidResId(src) && ((ImageViewAttr) attr).getSrc() == 0) {
            ((ImageViewAttr) attr).setSrc(src);
        }
    }

    //----------------------------- TextView ---------------------------------
    private void parserTextViewAttr(View view, TypedArray ta, BaseViewAttr attr) {
        if (!(view instanceof TextView) || !(attr instanceof TextViewAttr)) {
            return;
        }
        // Only color resource references are recorded. A literal color gives ID 0 and is ignored,
        // so it is never refreshed.
        int txtColor = ta.getResourceId(R.styleable.ViewAttr_android_textColor, 0);
        if (ParserUtil.isValidResId(txtColor) && ((TextViewAttr) attr).getTextColor() == 0) {
            ((TextViewAttr) attr).setTextColor(txtColor);
        }

        // Text size is recorded as a dimension resource ID, later resolved in pixels by
        // onTextSizeChanged.
        int txtSize = ta.getResourceId(R.styleable.ViewAttr_android_textSize, 0);
        if (ParserUtil.isValidResId(txtSize) && ((TextViewAttr) attr).getTextSize() == 0) {
            ((TextViewAttr) attr).setTextSize(txtSize);
        }
    }

    //----------------------------- 下面是ConfigAttr属于 ---------------------------------
    @Override
    public int[] getStyleableAttr() {
        // The styleable array whose indexes the ViewAttr_android_* constants below read from.
        return R.styleable.ViewAttr;
    }

    /**
     * Records IDs only for fields still at 0, so a value set before this parse wins. Views with no
     * BaseViewAttr are skipped.
     */
    @Override
    public void parserAttrIds(View view, TypedArray ta, ResourcesBridge res) {
        final BaseViewAttr attr = ParserUtil.getBaseViewAttr(view);
        if (attr == null) {
            return;
        }

        // A background given as a plain color has no resource ID and is not recorded for refresh.
        int bgId = ta.getResourceId(R.styleable.ViewAttr_android_background, 0);
        if (ParserUtil.isValidResId(bgId) && attr.getBackground() == 0) {
            attr.setBackground(bgId);
        }

        parserTextViewAttr(view, ta, attr);

        parserImageViewAttr(view, ta, attr);
    }

}
