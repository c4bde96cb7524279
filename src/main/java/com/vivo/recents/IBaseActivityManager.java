/*
 * Callbacks an activity forwards to its manager, plus getActivity to reach the held activity.
 * BaseActivityManager implements it.
 */
package com.vivo.recents;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IBaseActivityManager {

    Activity getActivity();

    void onActivityBackPressed();

    void onActivityConfigurationChanged(Configuration configuration);

    void onActivityMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration);

    void onActivityRestart();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onKeyguardStateChanged();
}
