/*
 * Starts the app as a launcher does, lets startup and the update check finish, and saves the
 * screen that shows as a PNG. SplashActivity is built from a launcher intent, and whatever
 * activity it starts is built next from that same intent. The main looper then runs two seconds of
 * clock, the test waits for the "need_update" key in the "update_info" preferences, and the decor
 * view is drawn into a bitmap.
 */
package com.obsavel.videoeditor.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import hostmedia.HostMediaProvider;

/**
 * Not a test: the README's start command. Starts the app as a launcher does (SplashActivity,
 * then the screen it opens), lets the startup run, and saves the screen that shows as
 * target/home-screen.png. Its name keeps it out of the normal test run; run it with
 * mvn -B test-compile surefire:test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        // Code that checks external storage sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered under the authority "media", which MediaStore uses, so media
        // queries reach it.
        Robolectric.setupContentProvider(HostMediaProvider.class, "media");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the launcher screen opened nothing", next);
        // The class is loaded by name from the started intent, so the next screen is whichever one
        // the splash screen picked.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Two seconds of clock let delayed startup tasks on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The update check answers on its own thread (at once when no server runs): wait for it.
        SharedPreferences update = screen.getSharedPreferences("update_info", Context.MODE_PRIVATE);
        // At most 300 waits of 50 ms, so 15 s, ending as soon as the key appears.
        for (int i = 0; i < 300 && !update.contains("need_update"); i++) {
            Thread.sleep(50);
        }
        // Runs anything the update thread posted to the main looper before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and native graphics mode draws real
        // pixels into it.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // The path is relative to the working directory, so the target folder must already exist.
        try (OutputStream out = new FileOutputStream("target/home-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Opened " + next.getComponent().getShortClassName()
                + "; its screen is in target/home-screen.png");
    }
}
