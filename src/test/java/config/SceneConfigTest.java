/*
 * Tests how SceneConfig groups hover targets. After updateRegion, a target that names a scene is
 * answered with that scene, and one without falls back to the config itself. Point checks test
 * against each scene's region. Three targets share one parent bar: two segment icons with 40x40
 * shapes, and a card with no scene.
 */
package config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.scene.SegmentScene;
import com.vivo.widget.hover.view.TargetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SceneConfigTest {

    @Test
    public void eachTargetIsAskedOfItsOwnSceneAndItsRegion() {
        Context context = RuntimeEnvironment.getApplication();
        SceneConfig config = new SceneConfig();
        Scene segment = new SegmentScene();
        View bar = new View(context);
        TargetView back = new TargetView(new View(context), 40, 40, 8, segment, bar);
        TargetView menu = new TargetView(new View(context), 40, 40, 8, segment, bar);
        TargetView card = new TargetView(new View(context), 0, 0, 8, null, bar);
        back.updateRect(new Rect(0, 0, 20, 20));
        menu.updateRect(new Rect(100, 0, 120, 20));
        card.updateRect(new Rect(0, 200, 100, 300));
        Map<View, List<TargetView>> targets = new HashMap<>();
        targets.put(bar, Arrays.asList(back, menu, card));
        config.updateRegion(targets);

        assertSame(segment, config.getSceneFor(back));
        assertSame(config, config.getSceneFor(card));
        // the segment's region spans both icons' 40x40 shapes, the gap between them included
        assertTrue(config.isTargetAllowed(60, 5, segment));
        assertFalse(config.isTargetAllowed(60, 100, segment));
        assertTrue(config.isTargetAllowed(50, 250, config));
        // A null scene matches no region, even at a point inside the segment's.
        assertFalse(config.isTargetAllowed(60, 5, null));
        menu.setMoveCoefficientY(0.2f);
        card.setMoveCoefficientY(0.2f);
        // Both targets get an x coefficient of 0.05, but the y value of 0.2 set on each comes back
        // only for the card, whose scene is the config; the segment scene gives 0 for menu.
        assertArrayEquals(new float[]{0.05f, 0f}, config.getMoveCoefficients(menu), 0f);
        assertArrayEquals(new float[]{0.05f, 0.2f}, config.getMoveCoefficients(card), 0f);
        assertEquals(150, config.getDuration(card));
    }
}
