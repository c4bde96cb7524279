package responsive;

import android.app.Activity;
import android.content.res.Configuration;

/** A view helper that lays itself out from the ResponsiveState its BaseStateManager works out. */
public interface ResponsiveDelegate {
    void bindResponsive(ResponsiveState responsiveState);

    void onResponsiveLayout(Configuration configuration, ResponsiveState responsiveState, boolean onSizeChanged);

    BaseStateManager getBaseStateManager();

    ResponsiveState getResponsiveState();

    Activity getResponsiveSubject();
}
