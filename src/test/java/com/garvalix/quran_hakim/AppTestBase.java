package com.garvalix.quran_hakim;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerService;
import com.garvalix.quran_hakim.view.util.DownloadManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.MediaServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does for the tests: the server stand-in reached through the JVM proxy setting, the
 * launcher activity from the manifest, the main looper, the media durations and the permissions.
 * Robolectric keeps static fields between tests, so the app's process-wide singletons start fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final int MEDIA_DURATION = 120000;

    protected Application app;
    protected MediaServer server;
    /** The player service the system runs, null while it is not running. */
    protected ServiceController<AudioPlayerService> service;
    private int startId;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(SuraVideoActivity.class, "videoContainerHeightOnXmlLayout", 0);
        AudioPlayerService.audioPlayer = null;
        // every source the app plays lasts MEDIA_DURATION ms and prepares at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0));
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Serves stubs/server/data and points http://media.example at it.
     */
    protected void serveSampleData() throws IOException {
        server = MediaServer.start(0, new File(System.getProperty("sample.data.dir")));
        useProxy(server.getPort());
    }

    /**
     * Points http://media.example at a port where nothing listens.
     */
    protected void serverUnreachable() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            useProxy(socket.getLocalPort());
        }
    }

    protected static File sample(String path) {
        return new File(System.getProperty("sample.data.dir"), "files/" + path);
    }

    protected static void useProxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    protected void grantStoragePermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts the launcher activity named by the manifest, as a device's launcher would.
     */
    protected ActivityController<QuranHakimActivity> startMainActivity() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(QuranHakimActivity.class, launch).setup();
    }

    /**
     * Serves the sample data, starts the launcher activity and waits until the list shows its rows.
     */
    protected QuranHakimActivity startWithList() throws Exception {
        serveSampleData();
        QuranHakimActivity activity = startMainActivity().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 3);
        return activity;
    }

    /**
     * The system's part: every startService the app sent reaches one service instance, created by
     * the first, and a service that stopped itself is destroyed.
     */
    protected void runStartedServices() {
        for (idle(); ; idle()) {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null)
                return;
            if (service == null)
                service = Robolectric.buildService(AudioPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and its clock) until the condition holds, as background work such as
     * network calls and downloads ends on other threads.
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out", condition.call());
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
