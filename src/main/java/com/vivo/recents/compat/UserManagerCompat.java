package com.vivo.recents.compat;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.Collections;
import java.util.List;

public class UserManagerCompat {

    private final UserManager mUserManager;

    public UserManagerCompat(Context context) {
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    private static UserManagerCompat sInstance;
    private static final Object sInstanceLock = new Object();

    /**
     * Get an instance for this context.
     */
    public static UserManagerCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance != null) {
                return sInstance;
            }
            sInstance = new UserManagerCompat(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
            return sInstance;
        }
    }

    /**
     * Returns the user handles for all profiles associated with the current user.
     *
     * @return List of UserHandles associated with the current user. Never null.
     */
    public List<UserHandle> getUserProfiles() {
        // A null result from the system becomes an empty immutable list, so callers never get
        // null.
        List<UserHandle> profiles = mUserManager.getUserProfiles();
        return profiles == null ? Collections.emptyList() : profiles;
    }
}
