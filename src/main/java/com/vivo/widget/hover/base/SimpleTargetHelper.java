package com.vivo.widget.hover.base;

/**
 * The target helper of the simple mode (targets are the parent's children): the plain moves of
 * TargetHelper, coefficients as the caller gives them.
 */
public class SimpleTargetHelper extends TargetHelper {
}
