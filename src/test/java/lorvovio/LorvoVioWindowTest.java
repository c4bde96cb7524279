/*
 * Shows a LorvoVioWindow tip pointed at a TextView in a real activity, checks that its text is
 * visible, and closes it through its close button. It then sets the animator duration scale to 0
 * and checks that the window can be shown and dismissed repeatedly. The main looper is idled or
 * advanced after each show and dismiss, so the window's state is asserted only after queued work
 * has run.
 */
package lorvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvoVioWindowTest {

    @Test
    public void showsItsTextAndClosesOnItsCloseButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        anchor.setText("App");
        activity.setContentView(anchor);
        // Lets the content view attach and lay out before the window is positioned against the
        // anchor.
        shadowOf(Looper.getMainLooper()).idle();

        // as the task menu's tips controller sets it up
        LorvoVioWindow window = new LorvoVioWindow(activity, 400);
        TipsContents contents = window.setText("Tap to open the task menu");
        window.setClippingEnabled(false);
        window.setCloseClickListener(v -> {
            if (window.isShowing()) {
                window.dismiss();
            }
        });
        window.setArrowGravity(Gravity.TOP | Gravity.START);
        window.showPointToAdaptive(anchor, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(window.isShowing());
        assertEquals("Tap to open the task menu", contents.getTextView().getText().toString());
        assertTrue(contents.getTextView().isShown());

        contents.getCloseButton().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the fade-out runs first
        assertFalse(window.isShowing());

        // with animations off it shows again after each dismiss
        Settings.Global.putString(activity.getContentResolver(), "animator_duration_scale", "0");
        // Runs show and dismiss twice, so a show that follows an immediate dismiss is exercised as
        // well as the first one.
        for (int i = 0; i < 2; i++) {
            window.showPointToAdaptive(anchor, 0, 0);
            // A plain idle is enough here, where the earlier dismiss needed 400 ms of clock time,
            // because the test expects nothing to wait on animation time with the scale at 0.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(window.isShowing());
            window.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(window.isShowing());
        }
    }
}
