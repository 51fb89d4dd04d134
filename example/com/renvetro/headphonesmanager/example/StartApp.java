/*
 * The README's start command: runs the app in its host, Robolectric, on the stand-in phone with a
 * stand-in earphone advertising nearby, lets the given seconds pass (-Dseconds, 2 by default), and
 * writes a screenshot of the screen it reaches (-Dscreenshot, target/screenshot.png by default).
 */
package com.renvetro.headphonesmanager.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvetro.headphonesmanager.controller.FragmentChangeActivity;
import com.renvetro.headphonesmanager.stubs.StandInEarphone;
import com.renvetro.headphonesmanager.stubs.StandInPhone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Robolectric runs the app inside the JVM, so the start command is this single JUnit test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        StandInPhone phone = new StandInPhone();
        // The earphone advertises before launch so that the scan after the splash can list it.
        new StandInEarphone(phone, "11:22:33:44:55:01", "LC50A").advertise();
        FragmentChangeActivity activity = phone.launch().get();
        phone.advance(Duration.ofSeconds(Long.getLong("seconds", 2)));

        // The class qualifiers give a 360 x 640 dp xhdpi screen, which is 720 x 1280 pixels at
        // density 2. NATIVE graphics mode makes draw fill the bitmap with real pixels.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The output folder must already exist, or FileOutputStream throws. PNG ignores the
        // quality value.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
