package com.vivo.recents.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * An animation that is played by a controller (or by touch) and whose end listeners are told
 * whether it completed.
 */
public class PendingAnimation {
    private final ArrayList<Consumer<EndState>> mEndListeners = new ArrayList<>();
    private final long mDuration;
    public final AnimatorSet anim = new AnimatorSet();

    public PendingAnimation(long duration) {
        mDuration = duration;
    }

    public void add(Animator a) {
        anim.play(a);
    }

    /** Tells each end listener once. */
    public void finish(boolean isSuccess) {
        EndState state = new EndState(isSuccess);
        ArrayList<Consumer<EndState>> listeners = new ArrayList<>(mEndListeners);
        mEndListeners.clear();
        for (Consumer<EndState> listener : listeners) {
            listener.accept(state);
        }
    }

    public void addEndListener(Consumer<EndState> listener) {
        mEndListeners.add(listener);
    }

    /** The animation to play as it is, for callers that run it themselves. */
    public AnimatorSet buildAnim() {
        return anim;
    }

    public AnimatorPlaybackController createPlaybackController() {
        return AnimatorPlaybackController.wrap(anim, mDuration);
    }

    public static class EndState {
        public final boolean isSuccess;

        public EndState(boolean isSuccess) {
            this.isSuccess = isSuccess;
        }
    }
}
