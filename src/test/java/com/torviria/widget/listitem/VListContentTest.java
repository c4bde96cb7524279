package com.torviria.widget.listitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        View switchView = item.getSwitchView();
        assertEquals(View.VISIBLE, switchView.getVisibility());
        assertEquals(View.GONE, item.getArrowView().getVisibility());

        item.setWidgetType(2);
        assertEquals(View.VISIBLE, item.getArrowView().getVisibility());
        assertEquals(View.GONE, switchView.getVisibility());

        View custom = new View(item.getContext());
        item.setCustomWidgetView(custom);
        assertEquals(View.VISIBLE, custom.getVisibility());
        assertEquals(R.id.widget, custom.getId());
        assertEquals(View.GONE, item.getArrowView().getVisibility());

        item.setWidgetType(1);
        assertEquals(View.GONE, custom.getVisibility());
        assertEquals(View.GONE, switchView.getVisibility());
        // A custom widget needs its view, so the plain setter refuses type 4.
        assertThrows(IllegalArgumentException.class, () -> item.setWidgetType(4));
    }
}
