package com.torviria.resmap.attr;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torviria.core.R;
import com.torviria.core.utils.ResourceUtils;

public abstract class ParserUtil {
    /**
     * Resource ids of the four edges, one id for all of them (useEdge), and start/end in place of
     * left/right (fitRtl).
     */
    public static class EdgeParam {
        public boolean useEdge;
        public boolean fitRtl;
        public int edge;
        public int left;
        public int top;
        public int right;
        public int bottom;
        public int start;
        public int end;
    }

    public static boolean isValidResId(int resId) {
        return ResourceUtils.isValidResId(resId);
    }

    /**
     * The attributes recorded for the view, made on first use (TextViewAttr for a text view,
     * ImageViewAttr for an image view); null for no view.
     */
    public static BaseViewAttr getBaseViewAttr(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.tag_view_attr);
        if (tag instanceof BaseViewAttr) {
            return (BaseViewAttr) tag;
        }
        BaseViewAttr attr = view instanceof TextView ? new TextViewAttr() : view instanceof ImageView ? new ImageViewAttr() : new BaseViewAttr();
        view.setTag(R.id.tag_view_attr, attr);
        return attr;
    }

    /**
     * Padding from four dimension resources (left, top, right, bottom); an invalid id gives 0.
     */
    public static void setViewPadding(View view, int left, int top, int right, int bottom) {
        android.content.Context c = view.getContext();
        view.setPadding(ResourceUtils.getDimensionPixelSize2(c, left), ResourceUtils.getDimensionPixelSize2(c, top),
                ResourceUtils.getDimensionPixelSize2(c, right), ResourceUtils.getDimensionPixelSize2(c, bottom));
    }
}
