package com.vivo.vcode;

import android.content.Context;

import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.identifier.IIdentifier;

/**
 * Stand-in for the usage tracker SDK's configuration: the tracker records events only once it has
 * been initialised and while it is enabled.
 */
public class TrackerConfig {
    public static void setTrackerEnable(boolean enable) {
        TrackerConfigImpl.getInstance().setEnabled(enable);
    }

    public static void init(Context context, boolean debug, IIdentifier identifier) {
        TrackerConfigImpl.getInstance().init(context, identifier);
    }
}
