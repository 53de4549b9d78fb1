/*
 * Carries one track request for the player service as a Parcelable, so it can travel in an Intent
 * extra. The service compares requests by URL, shows the title and subtitle in its notification,
 * and looks up the sura by its number.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioRequest implements Parcelable {
    /**
     * A null url makes the service stop rather than prepare playback, and two requests count as
     * the same surah when their urls are equal.
     */
    private String url = null;
    private String title;
    private String subTitle;
    /**
     * The key the service passes to the local repository to fetch the Sura sent with player
     * events.
     */
    private int suraNum;

    /**
     * The read order must match writeToParcel: url, title, subTitle, suraNum.
     */
    AudioRequest(Parcel in) {
        url = in.readString();
        title = in.readString();
        subTitle = in.readString();
        suraNum = in.readInt();
    }

    public static final Creator<AudioRequest> CREATOR = new Creator<AudioRequest>() {
        @Override
        public AudioRequest createFromParcel(Parcel in) {
            return new AudioRequest(in);
        }

        @Override
        public AudioRequest[] newArray(int size) {
            return new AudioRequest[size];
        }
    };

    public AudioRequest(String url, String title, String subTitle, int suraNum) {
        this.url = url;
        this.title = title;
        this.subTitle = subTitle;
        this.suraNum = suraNum;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getSuraNum() {
        return suraNum;
    }

    @Override
    public int describeContents() {
        // Zero, because only strings and an int are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(suraNum);
    }
}
