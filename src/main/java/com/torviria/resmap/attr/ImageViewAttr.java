/*
 * Adds an image source resource id to the recorded attributes; setSrc also makes that source
 * active.
 */
package com.torviria.resmap.attr;

public class ImageViewAttr extends BaseViewAttr {
    public int src;
    public int srcActiveMode;

    public int getSrc() { return src; }
    public int getSrcActiveMode() { return srcActiveMode; }

    public void setSrc(int resId) {
        src = resId;
        srcActiveMode = ViewAttrConstant.MODE_ACTIVE;
    }
}
