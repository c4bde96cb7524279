/*
 * No-op implementation of IFixedLandInterface: each operation does nothing and isHasFixedLandscape
 * always returns false, so holders never change the launcher's orientation through it.
 */
package com.vivo.recents.recents.landscape;

import android.app.Activity;

public class DummyFixedLandHelper implements IFixedLandInterface {

    public void fixedLandscape(int orientation) {

    }

    public void unFixedLandscape() {

    }

    public void unFixedLandscapeAsync() {
    }

    @Override
    public boolean isHasFixedLandscape() {
        return false;
    }


    public void onFoldedStateChanged(int status) {

    }

    @Override
    public void onAttachedToWindow(Activity activity, boolean isSystemLauncher) {

    }

    @Override
    public void onDetachedFromWindow(Activity activity, boolean isSystemLauncher) {

    }
}
