/*
 * Runs the app inside Robolectric the way a host would launch it. A local MediaServer serves the
 * sample data, and the JVM proxy properties send the app's HTTP traffic to it. The launcher
 * activity named in the manifest is then built and set up, and the main looper is driven until the
 * list fills. Finally it prints each visible row and draws the window into a PNG.
 */
package com.garvalix.quran_hakim;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import stubserver.MediaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -Pstart test): does the host's part only. It serves the sample data, points the JVM
 * proxy setting at that server, starts the Application and the launcher activity from the manifest,
 * runs the main looper until the list has loaded, prints the rows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MediaServer server = MediaServer.start(0, new File(System.getProperty("sample.data.dir")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The activity class is read from the launch intent, so whatever the manifest names as
        // launcher is used. asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Runs up to 100 rounds of 100 ms, about ten seconds. The real sleep lets background
        // loading finish on other threads, and idleFor advances the main looper's clock so the
        // work they posted runs.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Gives the looper one more second for work posted after the first row appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println(application.getClass().getName() + " started " + launcher.getName());
        // Only rows the RecyclerView has laid out are its children, so this prints the visible
        // rows, not every item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.text_view_num) + "  " + text(row, R.id.text_view_title) + "  "
                    + text(row, R.id.text_view_reciter));
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot.dir"), "start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
