package com.garvalix.quran_hakim.model.local;

import android.net.Uri;
import android.os.Environment;
import android.support.v4.util.Pair;

import com.garvalix.quran_hakim.model.DataSource;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.local.entity.SuraVideo;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalRepository implements DataSource.Local {

    /**
     * Opened once in the constructor and used by every query; a Realm instance is bound to the
     * thread that opened it, so this repository must be used on that thread.
     */
    private Realm mRealm;

    public LocalRepository() {
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void getSuraData(DataSource.GetDataCallback callback) {
        // Passes the live query results, not a detached copy; an empty table is reported through
        // onFailure rather than as an empty list.
        List<Sura> suraList = mRealm.where(Sura.class).findAll();
        if (suraList.size() > 0)
            callback.onSuccess(suraList);
        else
            callback.onFailure();
    }

    @Override
    public Sura getSura(int suraNum) {
        return mRealm.where(Sura.class).equalTo(Sura.COLUMN_SURA_NUM, suraNum).findFirst();
    }

    /**
     * @param suraNum   the num of the Sura
     * @param videoPart the index of the desired video in the videos' list
     * @return a copy of {@param suraNum} sura with it's {@param videoPart} video only.
     */
    private Sura getSuraVideo(int suraNum, int videoPart) {
        Sura sura = getSura(suraNum);
        Sura res = null;
        if (sura != null) {
            RealmList<SuraVideo> videoList = new RealmList<>();
            // videoPart counts from 1, so part 1 reads index 0; a part beyond the list size
            // throws.
            videoList.add(sura.getVideos().get(videoPart - 1));
            // The new Sura is not stored in Realm and holds only the chosen video, so each
            // downloaded part becomes its own entry.
            res = new Sura(sura.getSuraNum(), sura.getName(), sura.getAyatCount(), sura.getAudioUrl(),
                    sura.getReciter(), videoList);
        }

        return res;
    }

    @Override
    public List<Sura> getAlreadySavedSuraList() {
        RealmResults<Sura> results = mRealm.where(Sura.class).findAll();
        // copyFromRealm detaches the rows, so the returned list stays usable independently of the
        // Realm instance.
        return mRealm.copyFromRealm(results);
    }

    @Override
    public void getDownloadedVideoSuraList(DataSource.GetDataCallback callback) {
        File videoDir = new File(buildVideoDirPath());
        if (videoDir.exists() && videoDir.isDirectory()) {
            String[] downloadedSura = videoDir.list();
            if (downloadedSura != null && downloadedSura.length > 0) {
                List<Sura> videoSuraList = new ArrayList<>();
                // Each file name becomes one entry; if no Sura with the parsed number is stored,
                // getSuraVideo returns null and that null is added to the list.
                for (String suraVideoPath : downloadedSura) {
                    Pair<String, String> suraVideo = getVideoSuraIdFromDownloadedSuraPath(suraVideoPath);
                    // parseInt throws NumberFormatException when the parsed part of a file name is
                    // not a number.
                    int suraId = Integer.parseInt(suraVideo.first);
                    int videoPart = Integer.parseInt(suraVideo.second);
                    videoSuraList.add(getSuraVideo(suraId, videoPart));
                }
                // A directory that exists but holds no files reports onFailure, the same as a
                // missing directory.
                callback.onSuccess(videoSuraList);
            } else
                callback.onFailure();
        } else
            callback.onFailure();
    }

    @Override
    public void getDownloadedAudioSuraList(DataSource.GetDataCallback callback) {
        File audioDir = new File(buildAudioDirPath());
        if (audioDir.exists() && audioDir.isDirectory()) {
            String[] downloadedSura = audioDir.list();
            if (downloadedSura != null && downloadedSura.length > 0) {
                List<Sura> audioSuraList = new ArrayList<>();
                for (String suraAudioPath : downloadedSura) {
                    // Example: "Nas_114.mp3" yields "114", then the stored Sura 114 is added, or
                    // null if none is stored.
                    int suraId = Integer.parseInt(getAudioSuraIdFromDownloadedSuraPath(suraAudioPath));
                    audioSuraList.add(getSura(suraId));
                }
                callback.onSuccess(audioSuraList);
            } else
                callback.onFailure();

        } else
            callback.onFailure();
    }

    /**
     * @param downloadedSuraPath a video file name of a downloaded sura
     * @return a pair of (videoSuraId, videoPartNumber)
     */
    private Pair<String, String> getVideoSuraIdFromDownloadedSuraPath(String downloadedSuraPath) {
        //Expected file name: name_1@1.mp4
        String[] pathSplit = downloadedSuraPath.replace(".", "_").split("_");
        pathSplit = pathSplit[1].split("@");
        return new Pair<>(pathSplit[0], pathSplit[1]);
    }

    /**
     * @param downloadedSuraPath an audio file name of a downloaded sura
     * @return an audio sura id
     */
    private String getAudioSuraIdFromDownloadedSuraPath(String downloadedSuraPath) {
        //Expected file name: name_10.mp3
        return downloadedSuraPath.replace(".", "_").split("_")[1];
    }

    @Override
    public String createVideoDestinationPath(Sura sura, int videoPart) {
        // makeVideoDir creates the folder if needed before the path is returned, so a download can
        // write there directly; the file itself is not created.
        return makeVideoDir().getPath() + createVideoFilePath(sura.getName(), sura.getSuraNum(), videoPart);
    }

    @Override
    public String createAudioDestinationPath(Sura sura) {
        return makeAudioDir().getPath() + createAudioFilePath(sura.getName(), sura.getSuraNum());
    }

    @Override
    public boolean isSuraVideoDownloaded(Sura sura, int videoPart) {
        // Uses buildVideoDirPath rather than makeVideoDir, so a check never creates folders; the
        // path equals createVideoDestinationPath for the same arguments.
        File file = new File(buildVideoDirPath() + createVideoFilePath(sura.getName(), sura.getSuraNum(), videoPart));
        return file.isFile() && file.exists();
    }

    @Override
    public boolean isSuraAudioDownloaded(Sura sura) {
        File file = new File(buildAudioDirPath() + createAudioFilePath(sura.getName(), sura.getSuraNum()));
        return file.isFile() && file.exists();
    }

    @Override
    public void deleteDownloadedSuraVideo(Sura sura, int videoPart) {
        String toDeleteFilePath = buildVideoDirPath() +
                createVideoFilePath(sura.getName(), sura.getSuraNum(), videoPart);
        File file = new File(toDeleteFilePath);
        // The boolean result of delete is ignored, so deleting an absent file does nothing and
        // reports nothing to the caller.
        file.delete();
    }

    @Override
    public void deleteDownloadedSuraAudio(Sura sura) {
        File file = new File(buildAudioDirPath() + createAudioFilePath(sura.getName(), sura.getSuraNum()));
        file.delete();
    }

    public void deleteUri(Uri destUri) {
        // The Uri's string form is used directly as a file path.
        File file = new File(destUri.toString());
        file.delete();
    }

    @Override
    public void deleteAllDownloadedAudios() {
        File dir = new File(buildAudioDirPath());
        String[] fileNames = dir.list();
        // Only regular files are removed; subfolders and the directory itself are kept, and a
        // missing directory gives a null list so nothing happens.
        if (fileNames != null && fileNames.length > 0) {
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete();
            }
        }
    }

    @Override
    public void deleteAllDownloadedVideos() {
        File dir = new File(buildVideoDirPath());
        String[] fileNames = dir.list();
        if (fileNames != null && fileNames.length > 0) {
            for (File file : dir.listFiles()) {
                if (file.isFile())
                    file.delete();
            }
        }
    }

    private String createVideoFilePath(String suraName, int suraNum, int videoPart) {
        return File.separator + suraName + "_" + suraNum + "@" + Integer.toString(videoPart) + ".mp4";
    }

    private String createAudioFilePath(String suraName, int suraNum) {
        return File.separator + suraName + "_" + suraNum + ".mp3";
    }

    /**
     * Same pattern as createAudioFilePath, with the extension chosen by the caller.
     */
    private String createMediaFilePath(String suraName, int suraNum, String extension) {
        return File.separator + suraName + "_" + suraNum + "." + extension;
    }

    private File makeVideoDir() {
        File dir = new File(buildVideoDirPath());
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    private File makeAudioDir() {
        File dir = new File(buildAudioDirPath());
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    private File getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    private String buildVideoDirPath() {
        // Video and audio share the quranvideo parent folder under external storage, in subfolders
        // video and sound.
        return getExternalStorageDirectory().getPath() + File.separator + "quranvideo" +
                File.separator + "video";
    }

    private String buildAudioDirPath() {
        return getExternalStorageDirectory().getPath() + File.separator + "quranvideo" +
                File.separator + "sound";
    }

    private String buildMediaDirPath(boolean isVideo) {
        // Yields the same path as buildVideoDirPath when isVideo is true and buildAudioDirPath
        // otherwise.
        String mediaFolderName = isVideo ? "video" : "sound";
        return getExternalStorageDirectory().getPath() + File.separator + "quranvideo" +
                File.separator + mediaFolderName;
    }

    public void saveDataIntoDatabase(List<Sura> suraList) {
        // All rows are written in one transaction; copyToRealmOrUpdate upserts by the suraNum
        // primary key, so a repeated number replaces the earlier row.
        mRealm.beginTransaction();
        for (Sura sura : suraList) {
            mRealm.copyToRealmOrUpdate(sura);
        }
        mRealm.commitTransaction();
    }
}
