/*
 * Implements the blur overlay as an ImageView that shows a static drawable obtained from the
 * launcher callback, stretched to fill the view. show() fades in over 200 ms, and only when the
 * config manager reports that blur is supported. dismiss() fades out over 150 ms, then sets the
 * view to GONE, clears the image and runs the caller's end action. mHidden records the requested
 * state, so isHidden() turns true as soon as a dismiss starts. The optional interface hooks are
 * not overridden and do nothing here.
 */
package com.vivo.recents.recents.blur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.vivo.recents.shared.LauncherCallbackWrapper;
import com.vivo.recents.util.LogUtils;
import com.vivo.recents.util.RecentsConfigManager;

@SuppressLint("AppCompatCustomView")
public class VivoStaticBlurView extends ImageView implements IVivoBlurView {

    private static final String TAG = "VivoStaticBlurView";
    /**
     * Set at the start of dismiss, before any fade ends, and cleared in show.
     */
    private boolean mHidden;

    public VivoStaticBlurView(Context context) {
        this(context, null);
    }

    public VivoStaticBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FIT_XY stretches the drawable to the view bounds and ignores its aspect ratio.
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void dismiss(boolean withAnimation, final Runnable endAction) {
        // An already GONE view returns at once without running endAction; an INVISIBLE view still
        // goes through the dismiss.
        if (getVisibility() == View.GONE) {
            return;
        }
        LogUtils.d(TAG, "dismiss animate:" + withAnimation + ",caller:" + Debug.getCallers(6));
        mHidden = true;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
                // Drops the displayed image, so each show must set a drawable again.
                setImageBitmap(null);
                //执行endAction
                if (endAction != null) {
                    endAction.run();
                }
            }
        };
        if (withAnimation) {
            // The runnable runs when the fade ends, and alpha stays 0 afterwards; show resets
            // alpha before making the view visible.
            animate().setDuration(150).alpha(0).withEndAction(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * 获取根View
     */
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isHidden() {
        // True right after dismiss is called, or whenever the view is GONE or INVISIBLE.
        return mHidden || getVisibility() != View.VISIBLE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.i(TAG, "onConfigurationChanged");
    }


    @Override
    public void show(boolean animate) {
        // While an animated dismiss is still fading, the view is still VISIBLE, so show returns
        // here and the pending end action later hides it.
        if (getVisibility() == View.VISIBLE) {
            return;
        }
        // When blur is unsupported nothing changes, including mHidden.
        if (!RecentsConfigManager.getInstance().isSupportBlur()) return;
        mHidden = false;
        setVisibility(View.VISIBLE);
        // Alpha is reset to 0 first, so the fade starts from transparent even after an earlier
        // dismiss; without animation it jumps to 1.
        setAlpha(0);
        if (animate) {
            animate().setDuration(200).alpha(1).start();
        } else {
            setAlpha(1.0f);
        }

        // The drawable is fetched again on every show, because dismiss clears the image.
        setImageDrawable(LauncherCallbackWrapper.LAUNCHER_CALLBACK.getBlurDrawable());
    }



}
