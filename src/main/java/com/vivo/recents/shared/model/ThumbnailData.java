package com.vivo.recents.shared.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/** A task's snapshot as the host captured it, with what is needed to draw it. */
public class ThumbnailData {
    public Bitmap thumbnail;
    /** The blurred copy shown for tasks whose content is hidden; made on demand. */
    public Bitmap blurredThumbnail;
    public int orientation;
    /** Surface rotation of the snapshot; 0 unless the source reports one. */
    public int rotation;
    public Rect insets;
    public boolean reducedResolution;
    public int mVivoBarAppearance;
    public int systemUiVisibility;
    public int windowingMode;
    public int userId;

    public ThumbnailData(Bitmap thumbnail, int orientation, Rect insets, boolean reducedResolution,
            int vivoBarAppearance, int systemUiVisibility, int windowingMode, int userId) {
        this.thumbnail = thumbnail;
        this.orientation = orientation;
        this.insets = insets == null ? new Rect() : new Rect(insets);
        this.reducedResolution = reducedResolution;
        this.mVivoBarAppearance = vivoBarAppearance;
        this.systemUiVisibility = systemUiVisibility;
        this.windowingMode = windowingMode;
        this.userId = userId;
    }
}
