/*
 * Reproduces a first launch under Robolectric and dumps the result. The course button's click
 * records an intent, and HomeActivity is built from that intent and made visible. The main looper
 * is then pumped for a fixed three seconds so replies from the local server get handled before the
 * window is drawn to a PNG and its texts printed.
 */
package com.evriro.webdevelopment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evriro.webdevelopment.activities.HomeActivity;
import com.evriro.webdevelopment.activities.SelectCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import evriro.webdevelopment.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, chooses the course and opens HomeActivity
 * under Robolectric as a new user does, lets the answers arrive, saves target/home.png and prints the texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sets the JVM proxy properties before any activity sends a request, so requests reach the
        // local server.
        TestSupport.startServer();
        SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class).setup().get();
        select.findViewById(R.id.btnWebDevelopment).performClick();
        // Robolectric only records the started intent; the test must build the next activity from
        // it.
        Intent next = shadowOf(select).getNextStartedActivity();
        // visible() attaches and lays out the window; createBitmap rejects a zero width or height.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().visible().get();
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View screen = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; FileOutputStream throws if the target
        // directory does not exist.
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen (saved to target/home.png):");
        for (String text : TestSupport.visibleTexts(screen)) System.out.println("  " + text);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The shown-dialog list can keep dialogs that were since dismissed, so only the ones
            // still showing are printed.
            if (!dialog.isShowing()) continue;
            List<String> texts = TestSupport.visibleTexts(dialog.getWindow().getDecorView());
            System.out.println(texts.isEmpty() ? "Dialog over it: a picture" : "Dialog over it:");
            for (String text : texts) System.out.println("  " + text);
        }
    }
}
