/*
 * Realm entity for one Sura, keyed by its number and holding its name, verse count, audio URL,
 * reciter and a list of SuraVideo parts; the COLUMN_ constants name its fields for queries.
 * generateSeparate splits a Sura into copies not stored in Realm that each carry a single video.
 */
package com.garvalix.quran_hakim.model.local.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Sura extends RealmObject {
    /******************************************table columns**********************************************************************************************/
    public static final String COLUMN_SURA_NUM = "suraNum";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AYAT_COUNT = "ayatCount";
    public static final String COLUMN_AUDIO_URL = "audioUrl";
    public static final String COLUMN_RECITER = "reciter";
    public static final String COLUMN_VIDEOS = "videos";

    /**
     * Primary key: saving another Sura with the same number through copyToRealmOrUpdate updates
     * the stored row instead of adding one.
     */
    @PrimaryKey
    private int suraNum;

    private String name;

    private int ayatCount;

    private String audioUrl;

    private String reciter;

    private RealmList<SuraVideo> videos;

    /**
     * The list starts empty rather than null, which copyWithSeparateVideo relies on when it adds
     * to getVideos().
     */
    public Sura() {
        this.videos = new RealmList<>();
    }

    /**
     * Copies the scalar fields but shares the same videos list object with the source Sura.
     */
    public Sura(Sura sura) {
        this.suraNum = sura.getSuraNum();
        this.name = sura.getName();
        this.ayatCount = sura.getAyatCount();
        this.audioUrl = sura.getAudioUrl();
        this.reciter = sura.getReciter();
        this.videos = sura.getVideos();
    }

    /**
     * videos is stored as given, so passing null leaves the list null.
     */
    public Sura(int suraNum, String name, int ayatCount, String audioUrl, String reciter, RealmList<SuraVideo> videos) {
        this.suraNum = suraNum;
        this.name = name;
        this.ayatCount = ayatCount;
        this.audioUrl = audioUrl;
        this.reciter = reciter;
        this.videos = videos;
    }

    public int getSuraNum() {
        return suraNum;
    }

    public void setSuraNum(int suraNum) {
        this.suraNum = suraNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAyatCount() {
        return ayatCount;
    }

    public void setAyatCount(int ayatCount) {
        this.ayatCount = ayatCount;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getReciter() {
        return reciter;
    }

    public void setReciter(String reciter) {
        this.reciter = reciter;
    }

    public RealmList<SuraVideo> getVideos() {
        return videos;
    }

    public void setVideos(RealmList<SuraVideo> videos) {
        this.videos = videos;
    }

    private Sura copyWithSeparateVideo(SuraVideo video) {
        Sura sura = new Sura();
        sura.setSuraNum(getSuraNum());
        sura.setName(getName());
        sura.setAyatCount(getAyatCount());
        sura.setAudioUrl(getAudioUrl());
        sura.setReciter(getReciter());
        sura.getVideos().add(video);
        return sura;

    }

    /**
     * Example: a Sura with three videos yields three Suras with the same number and one video
     * each; a Sura with no videos yields an empty list.
     */
    public List<Sura> generateSeparate() {
        List<Sura> separateSuraList = new ArrayList<>();
        for (SuraVideo video : getVideos()) {
            Sura temp = copyWithSeparateVideo(video);
            separateSuraList.add(temp);
        }

        return separateSuraList;
    }
}
