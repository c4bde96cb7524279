/*
 * Runs the recents settings activity under Robolectric. Before each test, fifteen launcher apps
 * are installed, the four preview clips are registered with the shadow media player, and the
 * process singletons are dropped; they are dropped again after. The first test resolves the
 * activity from its manifest action and waits for the background list load. It then checks that a
 * row switch is saved on pause, that the master switch hides the list, that the index bar scrolls
 * the page and that the view-mode picker stores its choice, and it draws the page to a PNG. The
 * second test runs in its own legacy-graphics sandbox with a system property override and checks
 * that a search key passed as an extra starts the click animation only on the matching mode
 * container.
 */
package com.vivo.recents.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.torviria.widget.components.indexbar.VToastThumb;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.selection.VRadioButton;
import com.vivo.recents.R;
import com.vivo.recents.RecentsApplication;
import com.vivo.recents.util.IndexUtils;

import androidx.core.widget.NestedScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import vclick.drawable.ClickDrawable;

/** Start: the settings page that the manifest declares opens; saved as settings.png in the build folder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecentSettingsActivityTest {
    /**
     * The Robolectric application, whose package manager, content resolver and shared preferences
     * the tests set up and read.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void installApps() throws Exception {
        // Clears singletons an earlier test built on its own context, so this test's code creates
        // them afresh.
        AppProcessTestSupport.dropSingletons();
        // 15 launchable apps, more than the 13 rows that the index bar needs
        String[] labels = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot", "Golf", "Hotel",
                "India", "Juliet", "Kilo", "Lima", "Mike", "November", "Oscar"};
        // Each label gives package com.test.<label in lower case> with one activity
        // <package>.Main, registered both as an installed package and as a resolve result for the
        // MAIN/LAUNCHER intent; the labels are already in alphabetical order, which the first-row
        // and index-bar checks rely on.
        for (String label : labels) {
            String pkg = "com.test." + label.toLowerCase();
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = pkg;
            pi.applicationInfo.nonLocalizedLabel = label;
            shadowOf(mApp.getPackageManager()).installPackage(pi);
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = pkg;
            ri.activityInfo.name = pkg + ".Main";
            ri.activityInfo.applicationInfo = pi.applicationInfo;
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
    }

    /** Robolectric's player plays what it is told about: the four preview clips, 1 s each */
    @Before
    public void knowPreviewClips() {
        for (int raw : new int[]{R.raw.recent_mode_stacking_white, R.raw.recent_mode_stacking_black,
                R.raw.recent_mode_tile_white, R.raw.recent_mode_tile_black}) {
            // Builds the same android.resource URI per raw id that the page would hand the player,
            // and gives each clip media info of 1000 ms duration with no preparation delay.
            Uri uri = Uri.parse("android.resource://" + mApp.getPackageName() + "/" + raw);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    @After
    public void tearDown() throws Exception {
        // Dropping again keeps singletons holding this test's activity context out of the next
        // test.
        AppProcessTestSupport.dropSingletons();
    }

    /**
     * Polls the main looper until the loading view is no longer visible or ten seconds of
     * wall-clock time pass; a timeout returns quietly and leaves the item-count assertion to
     * report it.
     */
    private static void waitForList(RecentSettingsActivity activity) {
        View loading = activity.findViewById(R.id.loading);
        // the list loads on a background thread; real time, as Robolectric's clock stands still
        long end = System.nanoTime() + 10_000_000_000L;
        while (loading.getVisibility() == View.VISIBLE && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Measures and lays out the whole window at exactly 1080 px wide and the given height; 600 is
     * used for the scroll checks and 2400 for the screenshot.
     */
    private static void layout(View decor, int height) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, height);
    }

    @Test
    public void theSettingsPageListsTheAppsWithSwitchesAndSavesTheChoiceOnPause() throws Exception {
        // the manifest's application has run its onCreate
        assertSame(mApp, RecentsApplication.getRightApplication());
        // The implicit intent is limited to this package, and the resolveActivity check proves the
        // manifest maps the action to this activity.
        Intent start = new Intent("com.vivo.recents.settings.RecentSettingsActivity").setPackage(mApp.getPackageName());
        assertEquals(RecentSettingsActivity.class.getName(),
                mApp.getPackageManager().resolveActivity(start, 0).activityInfo.name);
        ActivityController<RecentSettingsActivity> controller =
                Robolectric.buildActivity(RecentSettingsActivity.class, start).setup();
        RecentSettingsActivity activity = controller.get();
        waitForList(activity);
        VRecyclerView list = activity.findViewById(R.id.recycler_view);
        // An unspecified height lets the list lay out all fifteen rows, so a view holder exists
        // for position 0 and its row height can be read later.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        assertEquals(15, list.getAdapter().getItemCount());
        VToastThumb indexBar = activity.findViewById(R.id.recent_setting_charindicator);
        assertEquals(View.VISIBLE, indexBar.getVisibility());

        // the first row is Alpha; switching it on puts the app in the blur list when the page pauses
        VListContent row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_main_content);
        assertEquals("Alpha", row.getTitleView().getText().toString());
        VLoadingMoveBoolButton rowSwitch = (VLoadingMoveBoolButton) row.getSwitchView();
        assertFalse(rowSwitch.isChecked());
        // The click goes to the row content, not the switch, and the stored list is only checked
        // after the pause.
        row.performClick();
        controller.pause();
        assertEquals(List.of("com.test.alpha"), WhiteListHelper.getSelfPrivacyListFromSharedPrefs(mApp));

        // the master switch turns the list and the index bar off
        VListContent master = activity.findViewById(R.id.recent_dynamic_privace_content);
        master.performClick();
        // Reading with a default of true means the assertion passes only if false was actually
        // written; the next read uses a default of false for the same reason.
        assertFalse(mApp.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("recent_privacy_setting", true));
        assertEquals(View.GONE, list.getVisibility());
        master.performClick();
        assertTrue(mApp.getSharedPreferences("privacy_settings", Context.MODE_PRIVATE).getBoolean("recent_privacy_setting", false));
        // Resumes after the earlier pause so the scroll and picker checks run on a resumed page.
        controller.resume();

        // a letter of the index bar scrolls the page to the first app under it
        View decor = activity.getWindow().getDecorView();
        layout(decor, 600);
        NestedScrollView scroll = activity.findViewById(R.id.scroll_view);
        // Sliding starts on B and the scroll position there is recorded. Bravo is row 1 and Delta
        // row 3, with one app per letter, so sliding on to D must move the page by exactly two row
        // heights.
        indexBar.slideListener.onSlideStart(indexBar, IndexUtils.sAlphabet.indexOf("B"));
        int atBravo = scroll.getScrollY();
        indexBar.slideListener.onSlide(indexBar, IndexUtils.sAlphabet.indexOf("D"));
        assertEquals(2 * row.getHeight(), scroll.getScrollY() - atBravo);
        scroll.scrollTo(0, 0);

        // the view-mode picker: a fresh device shows the stored default (tile); a tap on stacking stores it
        View stacking = activity.findViewById(R.id.container_1);
        View tile = activity.findViewById(R.id.container_2);
        VRadioButton tileRadio = tile.findViewById(R.id.radio_item);
        assertTrue(tileRadio.isChecked());
        stacking.performClick();
        // Idles the main, background and helper loopers twice, so work queued by the tap has run
        // before the secure setting is read; a default of -1 makes a missing value fail.
        AppProcessTestSupport.idleHelper(mApp);
        assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(), "recents_view_mode", -1));
        assertTrue(((VRadioButton) stacking.findViewById(R.id.radio_item)).isChecked());
        assertFalse(tileRadio.isChecked());

        // Lays the page out again at 2400 px so it fills the 1080 by 2400 bitmap it is drawn into.
        layout(decor, 2400);
        Bitmap shot = Bitmap.createBitmap(1080, 2400, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The folder comes from the build.dir property, or target when unset, and mkdirs creates
        // it if missing.
        File png = new File(System.getProperty("build.dir", "target"), "settings.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Takes the activity through the rest of its lifecycle after the pause.
        controller.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY) // a sandbox of its own, whose VersionUtils reads the flavour set here
    public void aSearchKeyFromSettingsSearchHighlightsItsViewMode() {
        // Set before the activity is built, since this sandbox reads it when the page starts.
        ShadowSystemProperties.override("ro.vivo.product.overseas", "yes"); // export builds read the search key
        Settings.System.putInt(mApp.getContentResolver(), "material_you_overlay_enable", 0);
        // The extra carries the tile mode key, so container_2, the tile option, should animate and
        // container_1, the stacking option, should not.
        Intent start = new Intent("com.vivo.recents.settings.RecentSettingsActivity").setPackage(mApp.getPackageName())
                .putExtra(RecentSettingsActivity.EXTRA_FRAGMENT_ARG_KEY, RecentsSettingPlayingVideoController.MODE_TILE);
        RecentSettingsActivity activity = Robolectric.buildActivity(RecentSettingsActivity.class, start).setup().get();
        // Robolectric's main-looper clock only moves when told, so advancing 600 ms runs any work
        // the page posted with a delay up to that long before the drawables are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(((ClickDrawable) activity.findViewById(R.id.container_2).getBackground()).animatorSet);
        assertNull(((ClickDrawable) activity.findViewById(R.id.container_1).getBackground()).animatorSet);
    }
}
