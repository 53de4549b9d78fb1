/*
 * Serves as the Gson target for one item of the sura catalogue array. Each field is filled from
 * the JSON key named in its annotation, and RemoteRepository reads the fields through the getters
 * to build a Sura entity.
 */
package com.garvalix.quran_hakim.model.remote.response_model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represent response Sura data from remote server
 */

public class SuraData {

    /**
     * The JSON key "id" holds the sura number, which RemoteRepository also uses as the prefix of
     * each video key.
     */
    @SerializedName("id")
    private int suraNum;

    /**
     * Holds the same key as the annotation above. The annotation, not this constant, drives the
     * Gson mapping.
     */
    private static final String JSON_SURA_NUM = "id";

    @SerializedName("ayatCount")
    private int ayatCount;

    private static final String JSON_AYAT_COUNT = "ayatCount";

    @SerializedName("name")
    private String name;

    private static final String JSON_NAME = "name";

    /**
     * The singular "video" key maps to a list of parts. If the key is absent, Gson leaves this
     * field null.
     */
    @SerializedName("video")
    private List<SuraVideoData> videos;

    private static final String JSON_VIDEO = "video";

    @SerializedName("audio")
    private String audio;

    private static final String JSON_AUDIO = "audio";

    @SerializedName("reciter")
    private String reciter;

    private static final String JSON_RECITER = "reciter";

    public int getAyatCount() {
        return ayatCount;
    }

    public void setAyatCount(int ayatCount) {
        this.ayatCount = ayatCount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSuraNum() {
        return suraNum;
    }

    public void setSuraNum(int suraNum) {
        this.suraNum = suraNum;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getReciter() {
        return reciter;
    }

    public void setReciter(String reciter) {
        this.reciter = reciter;
    }

    public List<SuraVideoData> getVideos() {
        return videos;
    }

    public void setVideos(List<SuraVideoData> videos) {
        this.videos = videos;
    }
}
