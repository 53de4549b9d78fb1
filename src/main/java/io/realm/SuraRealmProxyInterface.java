/*
 * Declares getter and setter pairs, in Realm's realmGet$/realmSet$ form, for each stored field of
 * a sura record.
 */
package io.realm;

import com.garvalix.quran_hakim.model.local.entity.SuraVideo;

public interface SuraRealmProxyInterface {
    public String realmGet$reciter();
    public void realmSet$reciter(String value);
    public int realmGet$suraNum();
    public void realmSet$suraNum(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public int realmGet$ayatCount();
    public void realmSet$ayatCount(int value);
    public String realmGet$audioUrl();
    public void realmSet$audioUrl(String value);
    /**
     * Videos are held as a RealmList of SuraVideo records, which links each sura to its videos.
     */
    public RealmList<SuraVideo> realmGet$videos();
    public void realmSet$videos(RealmList<SuraVideo> value);
}
