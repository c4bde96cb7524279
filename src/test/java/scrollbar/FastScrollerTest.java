package scrollbar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.torviria.widget.scrollbar.VFastNestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FastScrollerTest {

    @Test
    public void thumbTopFollowsTheScrollOffsetAlongTheTrack() {
        VFastNestedScrollView view = new VFastNestedScrollView(RuntimeEnvironment.getApplication(), null);
        View content = new View(view.getContext());
        content.setMinimumHeight(3000);
        view.addView(content, new ViewGroup.LayoutParams(100, 3000));
        view.setScrollBarEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 1000);

        // A third of the content shows, so the thumb is a third of the 1000 px track; halfway
        // through the 2000 px scroll range its top is halfway along the free 667 px.
        view.scrollTo(0, 1000);
        Rect thumb = new Rect(view.fastScroller.mThumb.getBounds());
        thumb.offset(0, -view.getScrollY());
        assertEquals(333, thumb.height());
        assertEquals(333, thumb.top);
        assertEquals(100, thumb.right);

        // At the end of the range the thumb sits on the bottom of the track.
        view.scrollTo(0, 2000);
        thumb.set(view.fastScroller.mThumb.getBounds());
        thumb.offset(0, -view.getScrollY());
        assertEquals(1000, thumb.bottom);
    }
}
