/*
 * Adds the text colour and text size resource ids to a view's recorded attributes. Each setter
 * records its id and makes that group active; globalTextColor has no setter here.
 */
package com.torviria.resmap.attr;

public class TextViewAttr extends BaseViewAttr {
    public int textColor;
    public int globalTextColor;
    public int textSize;
    public int textColorActiveMode;
    public int textSizeActiveMode;

    public int getTextColor() { return textColor; }
    public int getGlobalTextColor() { return globalTextColor; }
    public int getTextSize() { return textSize; }
    public int getTextColorActiveMode() { return textColorActiveMode; }
    public int getTextSizeActiveMode() { return textSizeActiveMode; }

    public void setTextColor(int resId) {
        textColor = resId;
        textColorActiveMode = ViewAttrConstant.MODE_ACTIVE;
    }

    public void setTextSize(int resId) {
        textSize = resId;
        // The size is kept as a resource id, not a pixel value.
        textSizeActiveMode = ViewAttrConstant.MODE_ACTIVE;
    }
}
