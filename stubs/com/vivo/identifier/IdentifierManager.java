package com.vivo.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the phone maker's advertising/anonymous identifier service: each identifier
 * (OAID, AAID, VAID) is a random UUID made on first request and kept in the caller's preferences.
 */
public class IdentifierManager {
    public static String getOAID(Context context) {
        return get(context, "oaid");
    }

    public static String getAAID(Context context) {
        return get(context, "aaid");
    }

    public static String getVAID(Context context) {
        return get(context, "vaid");
    }

    private static synchronized String get(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("identifier_manager", Context.MODE_PRIVATE);
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
