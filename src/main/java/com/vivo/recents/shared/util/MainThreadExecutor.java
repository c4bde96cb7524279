package com.vivo.recents.shared.util;

import android.os.Looper;

/** A LooperExecutor on the main thread. */
public class MainThreadExecutor extends LooperExecutor {
    public MainThreadExecutor() {
        super(Looper.getMainLooper());
    }
}
