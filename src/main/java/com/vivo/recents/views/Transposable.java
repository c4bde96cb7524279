package com.vivo.recents.views;

import com.vivo.recents.graphics.RotationMode;

/**
 * A view that can be laid out in a rotated frame.
 */
public interface Transposable {
    RotationMode getRotationMode();
}
