/*
 * Hides the move of the shell's CounterRotator between two packages behind one abstract API.
 * create chooses an implementation from the platform version check, and each subclass forwards
 * every call, with its arguments unchanged, to a rotator it owns. Callers pass their own
 * transaction into each call, so when changes are applied stays with them.
 */
package com.vivo.recents.wm.shell.compat;

import android.view.SurfaceControl;

import com.android.wm.shell.shared.CounterRotator;
import com.vivo.recents.util.Utilities;

public abstract class CounterRotatorCompat {
    /**
     * The version check runs on each call; Api35 wraps the class from the shared package, Api34
     * the one from the util package.
     */
    public static CounterRotatorCompat create() {
        if (Utilities.AndroidVersion.isAtLeastV15()) {
            return new Api35();
        } else {
            return new Api34();
        }
    }

    public abstract void addChild(SurfaceControl.Transaction transaction, SurfaceControl leash);

    public abstract void cleanUp(SurfaceControl.Transaction transaction);

    public abstract SurfaceControl getSurface();

    /**
     * Rotation and display size are passed straight through and interpreted only by the wrapped
     * rotator.
     */
    public abstract void setup(SurfaceControl.Transaction transaction, SurfaceControl parent, int rotation, float displayWidth, float displayHeight);

    public static class Api35 extends CounterRotatorCompat {
        /**
         * Created with the wrapper, so each compat object maps to exactly one underlying rotator
         * for its whole life.
         */
        private CounterRotator mCounterRotator = new CounterRotator();

        @Override
        public void addChild(SurfaceControl.Transaction transaction, SurfaceControl leash) {
            mCounterRotator.addChild(transaction, leash);
        }

        @Override
        public void cleanUp(SurfaceControl.Transaction transaction) {
            mCounterRotator.cleanUp(transaction);
        }

        @Override
        public SurfaceControl getSurface() {
            return mCounterRotator.getSurface();
        }

        @Override
        public void setup(SurfaceControl.Transaction transaction, SurfaceControl parent, int rotation, float displayWidth, float displayHeight) {
            mCounterRotator.setup(transaction, parent, rotation, displayWidth, displayHeight);
        }
    }

    public static class Api34 extends CounterRotatorCompat {
        /**
         * Same forwarding as Api35, but to the util-package class used when the version check
         * fails.
         */
        private com.android.wm.shell.util.CounterRotator mCounterRotator = new com.android.wm.shell.util.CounterRotator();

        @Override
        public void addChild(SurfaceControl.Transaction transaction, SurfaceControl leash) {
            mCounterRotator.addChild(transaction, leash);
        }

        @Override
        public void cleanUp(SurfaceControl.Transaction transaction) {
            mCounterRotator.cleanUp(transaction);
        }

        @Override
        public SurfaceControl getSurface() {
            return mCounterRotator.getSurface();
        }

        @Override
        public void setup(SurfaceControl.Transaction transaction, SurfaceControl parent, int rotation, float displayWidth, float displayHeight) {
            mCounterRotator.setup(transaction, parent, rotation, displayWidth, displayHeight);
        }
    }
}
