/*
 * Receives inset bounds as a Rect through setInsets.
 */
package com.vivo.recents;

import android.graphics.Rect;

public interface Insettable {
    void setInsets(Rect rect);
}
