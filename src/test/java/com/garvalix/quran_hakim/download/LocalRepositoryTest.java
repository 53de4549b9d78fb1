/*
 * Checks how the local repository lays out downloads under the external storage folders. It covers
 * where an audio or video file for a sura goes, how the repository tells whether that file is
 * present, and how the downloaded lists are built back from file names alone. It also checks that
 * the delete-all calls remove files but keep subfolders. The repository is taken from the
 * dependency container once the activity has started in video mode. A shared callback keeps the
 * last list delivered, or null after a failure, and each repository call is followed by a read of
 * that field.
 */
package com.garvalix.quran_hakim.download;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.DataSource;
import com.garvalix.quran_hakim.model.local.LocalRepository;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocalRepositoryTest extends StorageTestBase {

    private LocalRepository repository;
    private List<Sura> listed;

    /**
     * The tests read listed right after each call, so they rely on the callback having run before
     * the call returns. onFailure clears the field, which marks a folder with nothing to list.
     */
    private final DataSource.GetDataCallback callback = new DataSource.GetDataCallback() {
        @Override
        public void onSuccess(List<Sura> suraList) {
            listed = suraList;
        }

        @Override
        public void onFailure() {
            listed = null;
        }
    };

    private void loadList() throws Exception {
        startInMode(R.id.button_video_mode);
        // The repository is taken only after the activity has started, from the same container the
        // app itself uses.
        repository = DIConfiguration.getInstance().provideLocalDataRepo();
    }

    @Test
    public void pathsAreNameNumberAndPartInTheirFolders() throws Exception {
        loadList();
        Sura baqara = repository.getSura(2);
        File mp3 = new File(repository.createAudioDestinationPath(baqara));
        File mp4 = new File(repository.createVideoDestinationPath(baqara, 3));
        assertEquals(storageFile("sound", "Al-Baqara_2.mp3"), mp3);
        assertEquals(storageFile("video", "Al-Baqara_2@3.mp4"), mp4);
        // Building the two paths also creates their folders, so both parents exist before any file
        // is written.
        assertTrue(mp3.getParentFile().isDirectory() && mp4.getParentFile().isDirectory());

        assertFalse(repository.isSuraAudioDownloaded(baqara));
        // Empty files are enough for the checks that follow. Part 3 of the video counts as
        // downloaded, while part 1, with no file, does not.
        assertTrue(mp3.createNewFile() && mp4.createNewFile());
        assertTrue(repository.isSuraAudioDownloaded(baqara));
        assertTrue(repository.isSuraVideoDownloaded(baqara, 3));
        assertFalse(repository.isSuraVideoDownloaded(baqara, 1));
    }

    @Test
    public void downloadedListsReadTheFileNamesAndDeleteAllKeepsSubfolders() throws Exception {
        loadList();
        repository.getDownloadedAudioSuraList(callback);
        // With no files present, the audio list reports failure rather than delivering an empty
        // list.
        assertNull(listed);

        // An audio file for sura 3 and a video file for sura 2, part 3. Each list holds only its
        // own mode, and the video entry carries one video whose id, 3, comes from the @3 suffix.
        assertTrue(new File(repository.createAudioDestinationPath(repository.getSura(3))).createNewFile());
        assertTrue(new File(repository.createVideoDestinationPath(repository.getSura(2), 3)).createNewFile());
        repository.getDownloadedAudioSuraList(callback);
        assertEquals(1, listed.size());
        assertEquals("Al-Imran", listed.get(0).getName());
        repository.getDownloadedVideoSuraList(callback);
        assertEquals(2, listed.get(0).getSuraNum());
        assertEquals(1, listed.get(0).getVideos().size());
        assertEquals(3, listed.get(0).getVideos().get(0).getId());

        // A subfolder inside the sound folder must survive deleteAllDownloadedAudios. After both
        // deletes, the sound folder holds that subfolder and nothing else.
        File subfolder = storageFile("sound", "keep");
        assertTrue(subfolder.mkdir());
        repository.deleteAllDownloadedAudios();
        repository.deleteAllDownloadedVideos();
        assertEquals(1, subfolder.getParentFile().list().length);
        assertTrue(subfolder.isDirectory());
        repository.getDownloadedVideoSuraList(callback);
        // Once emptied, the video folder also reports failure.
        assertNull(listed);
    }
}
