package com.torviria.resmap.attr;

import android.content.res.TypedArray;

import com.torviria.resmap.bridge.ResourcesBridge;

/**
 * Records the resource ids of a view's layout attributes (getStyleableAttr) so that they can be
 * applied again after a configuration change.
 */
public interface BaseAttrParser<T> {
    int[] getStyleableAttr();

    void parserAttrIds(T view, TypedArray ta, ResourcesBridge res);
}
