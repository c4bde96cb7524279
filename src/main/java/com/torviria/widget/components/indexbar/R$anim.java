package com.torviria.widget.components.indexbar;

/**
 * Animation resource ids. Anim ids cannot be pinned beside the attr type here, so these take the
 * ids that the build gives the resources.
 */
public final class R$anim {
    public static final int torviria_indexbar_popup_translate_interpolar_rom14_0 =
            com.vivo.recents.R.anim.torviria_indexbar_popup_translate_interpolar_rom14_0;
    public static final int torviria_indexbar_popup_view_show_rom14_0 =
            com.vivo.recents.R.anim.torviria_indexbar_popup_view_show_rom14_0;

    private R$anim() {
    }
}
