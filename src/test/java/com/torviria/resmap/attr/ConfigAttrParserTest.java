/*
 * Checks that a text colour set through the view's attribute wrapper is applied again by
 * ConfigAttrParser after a configuration change only when the UI mode has changed. The
 * reapplication goes through the main looper, so each check idles it before reading the colour.
 */
package com.torviria.resmap.attr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.torviria.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigAttrParserTest {

    @Test
    public void recordedTextColourIsAppliedAgainOnlyWhenTheUiModeChanges() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(activity);
        // Posted work runs once the view is attached.
        activity.setContentView(view);
        ((TextViewAttr) ParserUtil.getBaseViewAttr(view)).setTextColor(R.color.torviria_theme_card_press_color);
        int recorded = view.getResources().getColor(R.color.torviria_theme_card_press_color, null);
        ConfigAttrParser.onConfigurationChanged(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recorded, view.getCurrentTextColor());

        // A direct setTextColor bypasses the wrapper, and because the qualifiers are unchanged the
        // next call leaves blue in place.
        view.setTextColor(Color.BLUE);
        ConfigAttrParser.onConfigurationChanged(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLUE, view.getCurrentTextColor());

        // Switching to night qualifiers changes the UI mode, so the recorded resource is applied
        // again and replaces blue with the colour captured earlier.
        RuntimeEnvironment.setQualifiers("+night");
        ConfigAttrParser.onConfigurationChanged(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recorded, view.getCurrentTextColor());
    }
}
