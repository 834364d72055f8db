/*
 * Follows the app's start-up chain of activities inside one Robolectric test and saves a
 * screenshot of the last one. Each activity is built from the intent the previous one started, and
 * the looper gets one second of time after each. The decor view of the final activity is drawn
 * into a bitmap and written as a PNG beside the test classes.
 */
package com.galledex.iball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galledex.iball.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric with the stand-in server: the Application from the manifest,
 * LaunchActivity as a launcher starts it, its main looper run past the splash, and each screen it
 * opens in turn; the screen in front is named and saved as a PNG in the build directory.
 * Run it on its own: mvn test -Dtest=AppRun (native graphics take a sandbox of their own, and a JVM
 * loads libhellocpp for one class loader only).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        TestSupport.startServer();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start and resume.
        Activity front = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        // One second of looper time lets delayed work, such as the splash's start of the next
        // screen, fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loop ends on the first screen that starts no other activity.
        for (Intent next; (next = shadowOf(front).getNextStartedActivity()) != null; ) {
            // The class is loaded by name from the intent's component.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            front = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View decor = front.getWindow().getDecorView();
        // By now the decor view has been laid out, so its size gives the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build directory holds test-classes (the system class loader's copy of this class knows where).
        File buildDir = new File(ClassLoader.getSystemClassLoader().loadClass(AppRun.class.getName())
                .getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        // The file is named after the screen class, for example app-LaunchActivity.png.
        File png = new File(buildDir, "app-" + front.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen in front: " + front.getClass().getName() + ", saved as " + png);
    }
}
