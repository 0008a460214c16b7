/*
 * Drives a cold start of the app under Robolectric with native graphics. The launcher activity is
 * set up, the services it asked for are created and started, and then the activity it asked to
 * open is built from that same intent. Once pending requests settle, the visible texts of that
 * screen are printed depth-first and its decor view is drawn into a PNG. Drawing is best-effort: a
 * failure there prints a line and does not fail the test.
 */
package com.ixvivel.babynurse;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: does the host's part in Robolectric. It launches LoadingLauncherActivity, runs the
 * services it starts, follows it to the screen it opens (the first-open screen on a fresh install),
 * prints the texts of the visible views and writes target/start.png.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(LoadingLauncherActivity.class).setup().get();
        // Robolectric only records startService calls, so the launcher's queued services are
        // created and started here before the next screen is built.
        TestSupport.runStartedServices();
        // The launcher's next activity is only recorded, not started; if the launcher opened
        // nothing this is null and getComponent below throws.
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        // Class.forName plus asSubclass turns the recorded component name into an activity class,
        // and passing the intent keeps the extras the launcher put on it.
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Lets in-flight requests finish and their callbacks run, so the printed texts show loaded
        // data.
        TestSupport.settle();
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        printTexts(root);
        try {
            // A decor view with zero width or height makes createBitmap throw, which the catch
            // below turns into a printed line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png.getAbsolutePath());
        } catch (Throwable e) {
            // Catching Throwable rather than IOException means errors from the graphics layer, as
            // well as file errors, only print a line.
            System.out.println("no screen picture on this machine: " + e);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed, so blank labels and empty fields add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
