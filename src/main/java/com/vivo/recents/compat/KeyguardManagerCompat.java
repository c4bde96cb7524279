/*
 * Wraps the keyguard system service so that callers can ask whether a given user's device is
 * currently locked.
 */
package com.vivo.recents.compat;

import android.app.KeyguardManager;
import android.content.Context;

public class KeyguardManagerCompat {

    private final KeyguardManager mKeyguardManager;

    public KeyguardManagerCompat(Context context) {
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    }

    public boolean isDeviceLocked(int userId) {
        return mKeyguardManager.isDeviceLocked(userId);
    }
}
