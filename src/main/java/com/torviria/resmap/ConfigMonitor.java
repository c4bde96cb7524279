/*
 * Tracks created dialogs so that their views' recorded attributes can be applied again after a
 * configuration change. The first onDialogCreate registers the shared instance once with the
 * application context. Each later change walks the stored references from the end, drops dialogs
 * that have been collected, and runs ConfigAttrParser over every view in each remaining window's
 * decor tree.
 */
package com.torviria.resmap;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.resmap.attr.ConfigAttrParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Re-applies the recorded view attributes of created dialogs when the configuration changes
 * (ConfigAttrParser.onConfigurationChanged on every view of a dialog). Dialogs are held weakly.
 */
public class ConfigMonitor implements ComponentCallbacks {
    public static final ConfigMonitor INSTANCE = new ConfigMonitor();
    public final List<WeakReference<Dialog>> dialogs = new ArrayList<>();
    /**
     * Set once the callbacks are registered, so later dialogs do not register the instance again.
     */
    public boolean registered;

    public static ConfigMonitor get() {
        return INSTANCE;
    }

    public void onDialogCreate(Dialog dialog) {
        if (!registered) {
            dialog.getContext().getApplicationContext().registerComponentCallbacks(this);
            registered = true;
        }
        dialogs.add(new WeakReference<>(dialog));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The loop runs backwards so that remove(i) does not shift entries that have not been
        // visited yet.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i).get();
            if (dialog == null) {
                dialogs.remove(i);
            } else if (dialog.getWindow() != null) {
                applyTree(dialog.getWindow().getDecorView());
            }
        }
    }

    /**
     * Depth-first walk: each parent is handled before its children, in child-index order.
     */
    public static void applyTree(View view) {
        ConfigAttrParser.onConfigurationChanged(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onLowMemory() {
    }
}
