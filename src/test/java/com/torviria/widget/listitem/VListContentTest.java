/*
 * Covers three behaviours of a list row. Choosing a widget type shows one widget and hides the
 * others, with the same view instances reused across changes. A row with height adjustment
 * disabled keeps its fixed height. A clickable-span text view with no links still passes a plain
 * tap to its click listener.
 */
package com.torviria.widget.listitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torviria.widget.vclickdrawable.ClickableSpanTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VListContentTest {

    @Test
    public void onlyTheSelectedWidgetShows() {
        VListContent item = new VListContent(RuntimeEnvironment.getApplication());

        item.setWidgetType(3);
        // The switch view is fetched once and checked again after later type changes, which shows
        // the row keeps the same instance rather than replacing it.
        View switchView = item.getSwitchView();
        assertEquals(View.VISIBLE, switchView.getVisibility());
        assertEquals(View.GONE, item.getArrowView().getVisibility());

        item.setWidgetType(2);
        assertEquals(View.VISIBLE, item.getArrowView().getVisibility());
        assertEquals(View.GONE, switchView.getVisibility());

        View custom = new View(item.getContext());
        // The custom view takes the widget id and becomes the shown widget, hiding the arrow that
        // type 2 had shown.
        item.setCustomWidgetView(custom);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(R.id.widget, custom.getId());
        assertEquals(View.GONE, item.getArrowView().getVisibility());

        // Type 1 hides both the custom view and the switch, so at most one widget is visible at
        // any time.
        item.setWidgetType(1);
        assertEquals(View.GONE, custom.getVisibility());
        assertEquals(View.GONE, switchView.getVisibility());
        // A custom widget needs its view, so the plain setter refuses type 4.
        assertThrows(IllegalArgumentException.class, () -> item.setWidgetType(4));
    }

    @Test
    public void aRowWithoutHeightAdjustKeepsItsFixedHeight() {
        VListContent item = new VListContent(RuntimeEnvironment.getApplication());
        item.setTitle("Title");
        // The fields are set directly. Both the fixed height and the exact height spec are 20, so
        // the measured height must stay at 20 even with a title present.
        item.disableHeightAdjust = true;
        item.fixItemHeight = 20;
        item.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        assertEquals(20, item.getMeasuredHeight());
    }

    @Test
    public void aTextWithoutLinksStillTakesATapOnItsClickListener() {
        // A real activity attaches the view hierarchy so that touches are hit-tested and delivered
        // as they would be on a device.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        ClickableSpanTextView text = new ClickableSpanTextView(activity);
        text.setText(new SpannableString("Title"));
        int[] clicks = {0};
        text.setOnClickListener(v -> clicks[0]++);
        parent.addView(text);
        activity.setContentView(parent);
        // Idling lets the layout pass place the text view before the touch at (2,2) is dispatched.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a tap; both go through the parent so
        // normal hit testing picks the text view.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        // A view posts its click after the up event, so the looper is idled before the clicks are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
    }
}
