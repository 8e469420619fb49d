/*
 * Starts the backend and launches MainActivity from the launcher intent on a 360x640 dp xxhdpi
 * screen with native graphics. It then feeds one GPS location and lets about three seconds pass in
 * both real and looper time. Afterwards it prints the text of each shown TextView, depth-first,
 * and renders the decor view into an ARGB bitmap that it saves as PNG.
 */
package com.lantalio.atom.gloryhome;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's run command: Android (Robolectric) starts the app from the launcher intent with the
 * backend stand-in running; the screen's texts are printed and the screen saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void run() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the device: one GPS fix in Beijing
        fix.setLatitude(39.93);
        fix.setLongitude(116.45);
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Thirty rounds of a 100 ms real sleep plus 100 ms of looper time, about 3 seconds in all,
        // so that HTTP answers from other threads and posted timers both get to run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Native graphics mode makes draw produce real pixels; the bitmap takes the laid-out decor
        // view's size in pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/screen.png");
    }

    private static void printTexts(View view) {
        // isShown skips TextViews with a hidden ancestor; only ViewGroups have their children
        // visited, so other views end the recursion.
        if (view instanceof TextView && view.isShown()) System.out.println("text: " + ((TextView) view).getText());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
