package com.torviria.widget.components.indexbar;

/**
 * Animation resource ids: the index bar popup's show animation and its move interpolator, as the
 * app's resources hold them.
 */
public final class R$anim {
    public static final int torviria_indexbar_popup_translate_interpolar_rom14_0 =
            com.vivo.recents.R.anim.torviria_indexbar_popup_translate_interpolar_rom14_0;
    public static final int torviria_indexbar_popup_view_show_rom14_0 =
            com.vivo.recents.R.anim.torviria_indexbar_popup_view_show_rom14_0;

    private R$anim() {
    }
}
