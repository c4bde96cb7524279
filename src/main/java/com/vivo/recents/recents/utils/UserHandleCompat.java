/*
 * Static pass-throughs to UserHandle for reading a user id and building a handle from one.
 */
package com.vivo.recents.recents.utils;

import android.os.UserHandle;

public class UserHandleCompat {

    public static int getIdentifier(UserHandle userHandle) {
        return userHandle.getIdentifier();
    }

    public static UserHandle of(int i) {
        return UserHandle.of(i);
    }
}
