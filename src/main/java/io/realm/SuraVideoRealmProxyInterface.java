/*
 * Declares realmGet$/realmSet$ accessor pairs for the stored fields of a sura video record.
 */
package io.realm;

public interface SuraVideoRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    /**
     * Here the sura number is a String, unlike the int suraNum on the sura record.
     */
    public String realmGet$suraNum();
    public void realmSet$suraNum(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$linkSd();
    public void realmSet$linkSd(String value);
    public String realmGet$linkHd();
    public void realmSet$linkHd(String value);
}
