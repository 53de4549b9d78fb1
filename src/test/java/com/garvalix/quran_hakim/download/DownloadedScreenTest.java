/*
 * Drives the downloaded-files screen through the main activity as a user would. Sample files are
 * copied into the storage folders before or after the screen opens. Rows are then found by their
 * title text and clicked, swiped or long-pressed. Each test checks the files left on disk, the
 * adapter's removal notices, and the activity or player that was started. openDownloaded grants
 * storage, starts in a mode, opens the screen from the drawer and sets the list field, so it must
 * run before rowTitles or any row lookup.
 */
package com.garvalix.quran_hakim.download;

import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerService;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadedScreenTest extends StorageTestBase {

    /**
     * Set by openDownloaded and null until then. rowTitles and every row lookup read it, so they
     * need that call first.
     */
    private RecyclerView list;

    /** Leaves a sample file on storage as an earlier download would have. */
    private static File downloaded(String sample, String folder, String name) throws Exception {
        File file = storageFile(folder, name);
        // Creates the video or sound folder first, because the copy does not create parent
        // directories.
        Files.createDirectories(file.getParentFile().toPath());
        // Files.copy without a replace option throws if the target already exists, so each folder
        // and name pair can be placed only once per test.
        Files.copy(sample(sample).toPath(), file.toPath());
        return file;
    }

    private void openDownloaded(int modeButton) throws Exception {
        // Permission is granted before the activity starts, so opening the screen does not stop at
        // the storage request that PermissionTest walks through.
        grantStoragePermissions();
        startInMode(modeButton);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.list_navigation_downloaded, 0);
        // Lets work posted by the drawer action run before the list view is looked up.
        idle();
        list = (RecyclerView) activity.findViewById(R.id.downloaded_recyclerView);
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        // Reads only the rows currently laid out as children, not every item the adapter holds.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.sura_name_text)).getText().toString());
        return titles;
    }

    private String emptyText() {
        TextView empty = (TextView) activity.findViewById(R.id.empty_view);
        // Returns null while the empty view is hidden, so assertNull on it means rows are shown.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : null;
    }

    @Test
    public void listsTheDownloadsOfEachModeAndPlaysOne() throws Exception {
        // With no files at all, each mode shows its own empty message. Both are checked by
        // pressing the mode buttons while the screen stays open.
        openDownloaded(R.id.button_video_mode);
        assertEquals(activity.getString(R.string.error_no_downloaded_videos), emptyText());
        activity.findViewById(R.id.button_audio_mode).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_no_downloaded_audio), emptyText());

        downloaded("videos/sd/002-3.mp4", "video", "Al-Baqara_2@3.mp4");
        downloaded("audio/002.mp3", "sound", "Al-Baqara_2.mp3");
        File mp3 = downloaded("audio/003.mp3", "sound", "Al-Imran_3.mp3");
        activity.findViewById(R.id.button_video_mode).performClick();
        idle();
        // A video file is listed as the sura name plus its part, so the one file gives one row.
        assertEquals(Arrays.asList("Al-Baqara Part 3"), rowTitles());
        list.getChildAt(0).performClick();
        assertEquals(SuraVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The click hands the sura to the video player manager. Its first video has id 3, which
        // matches the @3 part in the file name.
        assertEquals(3, DIConfiguration.getInstance().provideVideoPlayerManager().getCurrentPlayingSura()
                .getVideos().get(0).getId());

        activity.findViewById(R.id.button_audio_mode).performClick();
        idle();
        assertNull(emptyText());
        // Compared as sets, because the order of the two audio rows is not part of what is
        // checked.
        assertEquals(new HashSet<>(Arrays.asList("Al-Baqara", "Al-Imran")), new HashSet<>(rowTitles()));
        // The row index is looked up by its title rather than assumed, for the same reason.
        list.getChildAt(rowTitles().indexOf("Al-Imran")).performClick();
        // The click starts the audio service, and runStartedServices runs it so the panel title
        // and data source can be checked.
        runStartedServices();
        assertEquals("Al-Imran", ((TextView) activity.findViewById(R.id.suraName)).getText().toString());
        // The player's data source must be the path of the downloaded file.
        assertEquals(DataSource.toDataSource(mp3.getPath()), shadowOf(AudioPlayerService.audioPlayer).getDataSource());
    }

    @Test
    public void swipingARowDeletesItsFile() throws Exception {
        File part1 = downloaded("videos/sd/002-1.mp4", "video", "Al-Baqara_2@1.mp4");
        File part3 = downloaded("videos/sd/002-3.mp4", "video", "Al-Baqara_2@3.mp4");
        openDownloaded(R.id.button_video_mode);
        // A one-element array lets the anonymous observer add to a count that the test reads
        // afterwards.
        final int[] removed = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed[0] += itemCount;
            }
        });

        View row = list.getChildAt(rowTitles().indexOf("Al-Baqara Part 3"));
        // The touch starts 10 px in from the left, at the row's vertical middle, so the gesture
        // lands on this row.
        float x = 10, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 20 ms apart, each advance a tenth of the list width. On a 480 px list, x goes
        // 58, 106 and so on up to 490: a steady drag to the right across the whole row.
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * list.getWidth() / 10f, y, 0));
        // The up event comes 220 ms after the down, one step after the last move, at a full list
        // width to the right.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + list.getWidth(), y, 0));
        // The deletion is waited for rather than asserted at once, because it can finish after the
        // touch events have been dispatched.
        waitUntil(() -> !part3.exists());
        // Only the swiped part's file is deleted. The other part of the same sura stays on disk.
        assertTrue(part1.exists());
        waitUntil(() -> rowTitles().equals(Arrays.asList("Al-Baqara Part 1")));
        // Exactly one removed item must be counted, so a removal that is notified twice or over a
        // wider range fails the test.
        assertEquals("one removal, told once", 1, removed[0]);
    }

    @Test
    public void longPressSelectsRowsToDeleteOrAllOfThem() throws Exception {
        File fatiha = downloaded("audio/001.mp3", "sound", "Al-Fatiha_1.mp3");
        File baqara = downloaded("audio/002.mp3", "sound", "Al-Baqara_2.mp3");
        File imran = downloaded("audio/003.mp3", "sound", "Al-Imran_3.mp3");
        openDownloaded(R.id.button_audio_mode);

        // select all, then untick one row: the others go
        list.getChildAt(rowTitles().indexOf("Al-Fatiha")).performLongClick();
        // The long press starts the action mode, and the idle lets its menu appear before an
        // action button is looked up.
        idle();
        actionItem(R.string.select_all).performClick();
        idle();
        // In the action mode a row click toggles that row's tick instead of playing it, so after
        // select all this click leaves two rows ticked.
        list.getChildAt(rowTitles().indexOf("Al-Baqara")).performClick();
        actionItem(R.string.delete).performClick();
        idle();
        // Delete removes the files and rows of the ticked rows only.
        assertFalse(fatiha.exists());
        assertFalse(imran.exists());
        assertTrue(baqara.exists());
        assertEquals(Arrays.asList("Al-Baqara"), rowTitles());

        // Second round: only one row is left, and select all and delete are clicked back to back,
        // with no idle between them.
        list.getChildAt(0).performLongClick();
        idle();
        actionItem(R.string.select_all).performClick();
        actionItem(R.string.delete).performClick();
        idle();
        assertFalse(baqara.exists());
        // Once the last audio file is gone, the audio empty message shows again.
        assertEquals(activity.getString(R.string.error_no_downloaded_audio), emptyText());
    }

    /** The shown button of an action mode's menu item, found by its title as the user sees it. */
    private View actionItem(int title) {
        // A title can also match other views, so a view only counts if it is an ActionMenuItemView
        // that is shown. The search matches by content description as well as by text.
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(title),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : views)
            if (view instanceof ActionMenuItemView && view.isShown())
                return view;
        // Fails the test when no such button is shown, for example when the long press did not
        // start the action mode.
        throw new AssertionError("no action item shown");
    }
}
