package app.config;

import android.content.Context;
import android.os.Build;

import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.net.RequestConfigDto;

/** Fills a module-config request body with the device model, OS version and the caller's package. */
public class RequestConfigFiller {
    public static void fill(RequestConfigDto dto) {
        dto.model = Build.MODEL;
        dto.osVersion = Build.VERSION.RELEASE;
        Context context = TrackerConfigImpl.getInstance().getContext();
        dto.pkgName = context != null ? context.getPackageName() : null;
    }
}
