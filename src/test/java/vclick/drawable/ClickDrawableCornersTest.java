/*
 * Checks under Robolectric that a ClickDrawable passes one corner flag to its overlay shape as the
 * bottom-left corner and as none of the other corners checked.
 */
package vclick.drawable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.torviria.core.utils.RoundRectBorderDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickDrawableCornersTest {

    @Test
    public void aBottomLeftCornerIsRoundedBottomLeft() {
        ClickDrawable drawable = new ClickDrawable(RuntimeEnvironment.getApplication(), Color.GRAY);
        // Only the fourth flag is set; the top-right corner is not asserted.
        drawable.setCorners(12, false, false, true, false);
        RoundRectBorderDrawable overlay = drawable.getOverlayShape();
        assertTrue(overlay.mBottomLeftRound);
        assertFalse(overlay.mBottomRightRound);
        assertFalse(overlay.mTopLeftRound);
    }
}
