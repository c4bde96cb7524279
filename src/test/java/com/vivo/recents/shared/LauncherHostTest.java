/*
 * Shows the recents screen as the launcher example hosts it, with three fake running tasks, then
 * pushes one snapshot per task. It then draws the window's decor view into a bitmap and writes it
 * as recents.png under the build.dir property, or "target" when that property is unset. The tasks
 * helper also supplies the task lists for the plug-in tests.
 */
package com.vivo.recents.shared;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Start: the launcher example shows the recents screen and saves it as target/recents.png. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h780dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherHostTest {

    /**
     * Task i gets id and persistent id 100 + i and is marked running. Its label is the text after
     * the last dot, so "com.example.maps" at index 1 becomes task 101 titled "maps".
     */
    public static List<RecentTaskInfo> tasks(String... packages) {
        List<RecentTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            RecentTaskInfo t = new RecentTaskInfo();
            t.taskId = t.persistentId = 100 + i;
            t.isRunning = true;
            t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(packages[i], packages[i] + ".Main"));
            t.baseActivity = t.topActivity = t.baseIntent.getComponent();
            String label = packages[i].substring(packages[i].lastIndexOf('.') + 1);
            Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            // The icon colour steps by 0x300000 per index: index 0 is 0xFF2080E0 and index 1 is
            // 0xFF5080E0, so each icon differs.
            icon.eraseColor(0xFF2080E0 + 0x300000 * i);
            t.taskDescription = new ActivityManager.TaskDescription(label, icon, 0xFFFFFFFF);
            tasks.add(t);
        }
        return tasks;
    }

    @Test
    public void showsRecentsAndSavesScreenshot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LauncherHost host = new LauncherHost(app, tasks("com.example.mail", "com.example.maps", "com.example.notes"));
        View decor = host.showRecents(100, "com.example.mail");
        for (int i = 0; i < 3; i++) {
            // the launcher pushes each app's last snapshot
            Bitmap snapshot = Bitmap.createBitmap(160, 320, Bitmap.Config.ARGB_8888);
            // The snapshot colour steps down by 0x302000 per index: index 0 is 0xFFB0D0F0 and
            // index 1 is 0xFF80B0F0.
            snapshot.eraseColor(0xFFB0D0F0 - 0x302000 * i);
            // The ids 100 + i match the ids the tasks helper gave, so each snapshot reaches its
            // own card.
            host.plugin.onTaskThumbnailCaptured(100 + i, snapshot, 1, new Rect(0, 0, 160, 320), false, 0, 0, 1, 0);
        }
        // Math.max keeps each side at least 1, because Bitmap.createBitmap throws on a zero width
        // or height when the decor has not been laid out.
        Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File(System.getProperty("build.dir", "target"), "recents.png");
        // Creates the output directory first, since FileOutputStream does not create missing
        // parent directories.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that the PNG encoding wrote data.
        assertTrue(png.length() > 0);
        host.stop();
    }
}
