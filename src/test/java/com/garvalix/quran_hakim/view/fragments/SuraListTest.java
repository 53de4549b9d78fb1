/*
 * Covers the main sura list against a local media server. It checks that the list is fetched and
 * bound to rows, and that a pull refreshes it after the served file changes. It also checks that
 * the saved list is read back after an offline restart, that the empty view and error bar show
 * when nothing is saved and the server fails, and that the search box filters by name. Each test
 * starts through start, which waits for an expected row count and sets the activity and list
 * fields read by titles, pull and snackbar. pull sends the drag gesture and then ends the
 * spinner's animation by reflection, so the refresh actually fires.
 */
package com.garvalix.quran_hakim.view.fragments;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.MediaServer;

import static org.junit.Assert.assertEquals;
public class SuraListTest extends AppTestBase {

    /**
     * Path of the list file relative to the served root. The same path is used under the sample
     * data directory and in the temporary copy.
     */
    private static final String JSON = "files/videos/2017/01/01/quranfa/quranvideo.json";

    @Rule
    public TemporaryFolder serverDir = new TemporaryFolder();

    private QuranHakimActivity activity;
    private RecyclerView list;

    @Test
    public void listIsFetchedShownAsRowsAndFetchedAgainOnPull() throws Exception {
        // a copy of the sample list, so that the server's data can change
        Path json = serverDir.getRoot().toPath().resolve(JSON);
        Files.createDirectories(json.getParent());
        // Copies from the directory named by the sample.data.dir system property, which the test
        // run must set.
        Files.copy(new File(System.getProperty("sample.data.dir"), JSON).toPath(), json);
        // Port 0 lets the server pick a free port, which is then passed to useProxy.
        server = MediaServer.start(0, serverDir.getRoot());
        useProxy(server.getPort());

        // The sample list gives three rows, and row index 1 is the second sura.
        start(3);
        View row = list.getChildAt(1);
        assertEquals("Al-Baqara", text(row, R.id.text_view_title));
        assertEquals("Reciter Two", text(row, R.id.text_view_reciter));
        assertEquals("\u06F2", text(row, R.id.text_view_num));
        // The number and the aya count are compared as the exact escaped characters the row shows.
        // The aya count is followed by the aya string resource.
        assertEquals("\u06F2\u06F8\u06F6 " + app.getString(R.string.aya), text(row, R.id.text_view_ayatNum));

        // Rewrites the served file in place, so the next fetch returns a different reciter for the
        // second sura.
        Files.write(json, new String(Files.readAllBytes(json), "UTF-8")
                .replace("Reciter Two", "Reciter Three").getBytes("UTF-8"));
        pull();
        // The refresh runs asynchronously, so the test waits until the second row shows the new
        // value.
        waitUntil(() -> "Reciter Three".equals(text(list.getChildAt(1), R.id.text_view_reciter)));
    }

    @Test
    public void savedListIsReadBackAfterARestartAndShownWithAnErrorOffline() throws Exception {
        serveSampleData();
        // The first run saves the fetched list. The activity then goes through its full teardown
        // before the server is cut off.
        start(3).pause().stop().destroy();
        serverUnreachable();

        // a new process over the same files dir: the Application starts again
        app.onCreate();
        // The saved list is read straight from the data repository. It must still hold three
        // suras, with three videos for the second one.
        List<Sura> saved = DIConfiguration.getInstance().provideDataRepo().getAlreadySavedSuraList();
        assertEquals(3, saved.size());
        assertEquals("Al-Baqara", saved.get(1).getName());
        assertEquals(3, saved.get(1).getVideos().size());

        start(3);
        pull();
        // Offline, a pull shows the check-internet message in a snackbar and keeps the saved rows.
        waitUntil(() -> snackbar() != null);
        assertEquals(app.getString(R.string.error_checkInternet), snackbar());
        // Lets pending list updates settle before the rows are read.
        idle();
        assertEquals(Arrays.asList("Al-Fatiha", "Al-Baqara", "Al-Imran"), titles());
    }

    @Test
    public void nothingSavedAndOfflineShowsTheEmptyView() throws Exception {
        serverUnreachable();
        assertEmptyViewAndOfflineError();
    }

    @Test
    public void aServerErrorIsShownAsOffline() throws Exception {
        // the server holds no list and answers 404
        server = MediaServer.start(0, serverDir.getRoot());
        useProxy(server.getPort());
        assertEmptyViewAndOfflineError();
    }

    private void assertEmptyViewAndOfflineError() throws Exception {
        // With zero rows expected, start returns as soon as the list has no children, before the
        // fetch has failed.
        start(0);
        final TextView empty = (TextView) activity.findViewById(R.id.empty_view);
        // The empty view shows only after the failed fetch, hence the wait.
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.error_no_data_from_server), empty.getText().toString());
        assertEquals(app.getString(R.string.error_checkInternet), snackbar());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void searchFiltersTheSavedListByNameCaseSensitively() throws Exception {
        serveSampleData();
        start(3);
        EditText search = (EditText) activity.findViewById(R.id.inputSearch);
        // Matching is by substring of the name and case-sensitive: "Baq" finds one sura, while
        // lowercase "al" finds none, because every name here starts with "Al-".
        search.setText("Baq");
        idle();
        assertEquals(Arrays.asList("Al-Baqara"), titles());
        search.setText("al");
        idle();
        assertEquals(new ArrayList<String>(), titles());
        // An empty query brings back all three rows, in their original order.
        search.setText("");
        idle();
        assertEquals(Arrays.asList("Al-Fatiha", "Al-Baqara", "Al-Imran"), titles());
    }

    private ActivityController<QuranHakimActivity> start(final int rows) throws Exception {
        ActivityController<QuranHakimActivity> controller = startMainActivity();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Waits for exactly the given number of laid-out rows. With 0 this holds at once.
        waitUntil(() -> list.getChildCount() == rows);
        return controller;
    }

    /**
     * The user's pull-down gesture on the list. Its spinner then settles into place, and the end of
     * that animation starts the refresh: Robolectric runs view animations without telling the view
     * that they ended, so the host does that here.
     */
    private void pull() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout);
        // Every event shares one timestamp. The drag runs straight down from y 20 to y 600 in 40
        // px steps, which makes 15 moves, then lifts at 600.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 600; y += 40)
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
        // View.onAnimationEnd is not public, so it is called by reflection on each child that
        // still holds an animation. That completes the spinner's settle animation, whose end
        // starts the refresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i).getAnimation() != null)
                animationEnd.invoke(swipe.getChildAt(i));
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(text(list.getChildAt(i), R.id.text_view_title));
        return titles;
    }

    private String snackbar() {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Null when no snackbar is in the window.
        return text == null ? null : text.getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
