/*
 * Builds the two widgets shown at the end of a list heading and sets text or colour on them. The
 * setters take a plain View, so a caller may pass either widget, and only a TextView is changed.
 */
package widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.core.utils.TextStyleUtils;

/**
 * The widgets at the end of a list heading: a small spinning progress bar and a text button.
 */
public abstract class ListWidgetHelper {
    public static ProgressBar createLoadingView(Context context) {
        // The small platform style goes in as the default style attribute, and indeterminate makes
        // the bar spin without a progress value.
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        bar.setIndeterminate(true);
        return bar;
    }

    public static View createTextWidget(Context context) {
        TextView view = new TextView(context);
        TextStyleUtils.applyTextStyle(view);
        return view;
    }

    public static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public static void setTextColor(View view, ColorStateList color) {
        // A null colour leaves the current text colour as it is.
        if (view instanceof TextView && color != null) {
            ((TextView) view).setTextColor(color);
        }
    }
}
