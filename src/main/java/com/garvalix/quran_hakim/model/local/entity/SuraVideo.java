/*
 * Realm entity for one video of a Sura, with an id, a name and HD and SD links; it is held in
 * Sura's videos list, and the COLUMN_ constants give field names for queries.
 */
package com.garvalix.quran_hakim.model.local.entity;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class SuraVideo extends RealmObject {
    /********************************table columns*****************************************************/
    public static final String COLUMN_SURA_NUM = "suraNum";
    public static final String COLUMN_LINK_HD = "linkHd";
    public static final String COLUMN_LINK_SD = "linkSd";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_VIDEO_DOWNLOADED = "video_downloaded";

    /**
     * suraNum is a String here, unlike Sura's int key; as primary key each value identifies one
     * stored row, so saving another video with the same suraNum through copyToRealmOrUpdate
     * updates that row.
     */
    @Index
    @PrimaryKey
    private String suraNum;
    private int id;
    private String name;
    private String linkHd;
    private String linkSd;

    public SuraVideo(String suraNum, int id, String name, String linkHd, String linkSd) {
        this.suraNum = suraNum;
        this.id = id;
        this.name = name;
        this.linkHd = linkHd;
        this.linkSd = linkSd;
    }

    /**
     * Realm needs this empty constructor to create instances when it reads rows back.
     */
    public SuraVideo() {
    }

    public String getSuraNum() {
        return suraNum;
    }

    public void setSuraNum(String suraNum) {
        this.suraNum = suraNum;
    }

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
