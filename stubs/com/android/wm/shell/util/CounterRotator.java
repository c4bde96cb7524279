package com.android.wm.shell.util;

import android.view.SurfaceControl;

/**
 * Stand-in for WM Shell's counter-rotator (host side): a container surface that turns its
 * children back by the rotation their parent has just taken.
 */
public class CounterRotator {
    private SurfaceControl mSurface;

    public SurfaceControl getSurface() {
        return mSurface;
    }

    /** rotateDelta is the forward rotation (in quarter turns) that the parent already took. */
    public void setup(SurfaceControl.Transaction t, SurfaceControl parent, int rotateDelta,
            float parentW, float parentH) {
        if (rotateDelta == 0) {
            return;
        }
        mSurface = new SurfaceControl.Builder().setName("Transition Unrotate").setContainerLayer()
                .setParent(parent).build();
        if (rotateDelta == 1) {
            t.setMatrix(mSurface, 0, 1, -1, 0);
            t.setPosition(mSurface, parentW, 0);
        } else if (rotateDelta == 2) {
            t.setMatrix(mSurface, -1, 0, 0, -1);
            t.setPosition(mSurface, parentW, parentH);
        } else if (rotateDelta == 3) {
            t.setMatrix(mSurface, 0, -1, 1, 0);
            t.setPosition(mSurface, 0, parentH);
        }
        t.show(mSurface);
    }

    public void addChild(SurfaceControl.Transaction t, SurfaceControl child) {
        if (mSurface != null) {
            t.reparent(child, mSurface);
        }
    }

    public void cleanUp(SurfaceControl.Transaction finishTransaction) {
        if (mSurface != null) {
            finishTransaction.remove(mSurface);
        }
    }
}
