/*
 * Builds a ResponsiveState from a Configuration and remembers the last delegate and window width,
 * so later configuration changes can report whether the width moved. refresh has to run first;
 * until then onConfigurationChanged does nothing.
 */
package responsive;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.torviria.core.utils.DeviceUtils;
import com.torviria.core.utils.VivoPhoneUtils;

/**
 * Works out the ResponsiveState of a delegate's window from its configuration: refresh binds the
 * delegate and hands it the current state, a configuration change hands it the new one.
 */
public class BaseStateManager {
    private ResponsiveDelegate mDelegate;
    /**
     * screenWidthDp of the last configuration read, or -1 before any createState call.
     */
    private int mWindowWidth = -1;

    public void refresh(ResponsiveDelegate delegate) {
        mDelegate = delegate;
        Activity activity = delegate.getResponsiveSubject();
        Resources res = activity != null ? activity.getResources() : Resources.getSystem();
        delegate.bindResponsive(createState(res.getConfiguration(), activity));
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (mDelegate == null) {
            return;
        }
        // Read before createState overwrites mWindowWidth, so the flag is true only when
        // screenWidthDp differs from the previous state's, for example 411 then 673.
        int oldWidth = mWindowWidth;
        ResponsiveState state = createState(configuration, mDelegate.getResponsiveSubject());
        mDelegate.onResponsiveLayout(configuration, state, oldWidth != mWindowWidth);
    }

    private ResponsiveState createState(Configuration config, Activity activity) {
        mWindowWidth = config.screenWidthDp;
        // A foldable counts as unfolded from a smallest width of 600 dp; multi-window takes
        // precedence over orientation in windowStatus.
        int deviceType = VivoPhoneUtils.isFoldDevice() ? (config.smallestScreenWidthDp >= 600 ? 8 : 4)
                : DeviceUtils.isPad() ? 2 : 1;
        int windowStatus = activity != null && activity.isInMultiWindowMode() ? 256
                : config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 16 : 1;
        // densityDpi / 160 is the px-per-dp factor, so 480 dpi gives 3.0.
        return new ResponsiveState(deviceType, windowStatus,
                new GridLayoutState(config.densityDpi / 160f, config.screenWidthDp));
    }
}
