/*
 * Serves as the Gson target for one video part inside a sura item, holding its numeric id, display
 * name and two links. RemoteRepository copies these values into a SuraVideo entity.
 */
package com.garvalix.quran_hakim.model.remote.response_model;

import com.google.gson.annotations.SerializedName;

/**
 * Represent response Video data of Sura
 */

public class SuraVideoData {

    @SerializedName("linkHD")
    private String linkHd;
    private static final String JSON_LINK_HD = "linkHD";

    @SerializedName("name")
    private String name;
    private static final String JSON_NAME = "name";

    @SerializedName("linkSD")
    private String linkSd;
    private static final String JSON_LINK_SD = "linkSD";

    /**
     * This id comes from the server and is separate from the "sura@part" key that RemoteRepository
     * builds for the database.
     */
    @SerializedName("id")
    private int id;
    private static final String JSON_ID = "id";

    public String getLinkHd() {
        return linkHd;
    }

    public void setLinkHd(String linkHd) {
        this.linkHd = linkHd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLinkSd() {
        return linkSd;
    }

    public void setLinkSd(String linkSd) {
        this.linkSd = linkSd;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
