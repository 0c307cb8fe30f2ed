/*
 * Holds a remote configuration that ControlPanelManager turns into JSON with Gson, keeps in shared
 * preferences and reads back. Because Gson uses field names as JSON keys by default, each private
 * field name is also its stored key. MusicService reads two values from it: useGoear() decides how
 * a song's audio address is found, and getSoundCloudId() fills the client slot of the stream
 * request URL. When the stored JSON lacks a key, the field stays null, or 0 for the int fields,
 * and useGoear() returns false.
 */
package com.player.musicwithoutdown.entity;

public class ControlPanelJson {

    private String  playerOrDownloader;
    /**
     * MusicService passes this value as a replaceAll replacement for CCCCCCCCC in
     * Constants.URL_DOWNLOAD, so it must be non-null whenever useGoear() is false.
     */
    private String  soundCloudId;
    private String  bannerType;
    private String  bannerId;
    private String  interstitialType;
    private String  interstitialId;
    /**
     * This is a primitive, so a missing key in the stored JSON leaves it at 0 rather than null.
     * The same holds for clicNinja.
     */
    private int     interstitialPercent;
    private String  crossPromotion;
    private int     clicNinja;
    private String  messageCrossPromotion;
    /**
     * Renaming any field changes its JSON key, so a configuration that was stored before the
     * rename would read back with that field empty.
     */
    private String  onFailedBannerType;
    private String  onFailedBannerId;
    private String  onFailedInterstitialType;
    private String  onFailedInterstitialId;
    /**
     * This is kept as the raw string, with no plain getter, so callers read the flag only through
     * useGoear(). Gson and setUseGoear write it.
     */
    private String  useGoear;

    public String getPlayerOrDownloader() {
        return playerOrDownloader;
    }

    public void setPlayerOrDownloader(String playerOrDownloader) {
        this.playerOrDownloader = playerOrDownloader;
    }

    public String getSoundCloudId() {
        return soundCloudId;
    }

    public void setSoundCloudId(String soundCloudId) {
        this.soundCloudId = soundCloudId;
    }

    public String getBannerType() {
        return bannerType;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getInterstitialType() {
        return interstitialType;
    }

    public void setInterstitialType(String interstitialType) {
        this.interstitialType = interstitialType;
    }

    public String getInterstitialId() {
        return interstitialId;
    }

    public void setInterstitialId(String interstitialId) {
        this.interstitialId = interstitialId;
    }

    public int getInterstitialPercent() {
        return interstitialPercent;
    }

    public void setInterstitialPercent(int interstitialPercent) {
        this.interstitialPercent = interstitialPercent;
    }

    public String getCrossPromotion() {
        return crossPromotion;
    }

    public void setCrossPromotion(String crossPromotion) {
        this.crossPromotion = crossPromotion;
    }

    public int getClicNinja() {
        return clicNinja;
    }

    public void setClicNinja(int clicNinja) {
        this.clicNinja = clicNinja;
    }

    public String getMessageCrossPromotion() {
        return messageCrossPromotion;
    }

    public void setMessageCrossPromotion(String messageCrossPromotion) {
        this.messageCrossPromotion = messageCrossPromotion;
    }

    public String getOnFailedBannerType() {
        return onFailedBannerType;
    }

    public void setOnFailedBannerType(String onFailedBannerType) {
        this.onFailedBannerType = onFailedBannerType;
    }

    public String getOnFailedBannerId() {
        return onFailedBannerId;
    }

    public void setOnFailedBannerId(String onFailedBannerId) {
        this.onFailedBannerId = onFailedBannerId;
    }

    public String getOnFailedInterstitialType() {
        return onFailedInterstitialType;
    }

    public void setOnFailedInterstitialType(String onFailedInterstitialType) {
        this.onFailedInterstitialType = onFailedInterstitialType;
    }

    public String getOnFailedInterstitialId() {
        return onFailedInterstitialId;
    }

    public void setOnFailedInterstitialId(String onFailedInterstitialId) {
        this.onFailedInterstitialId = onFailedInterstitialId;
    }

    /**
     * True only for the exact, case-sensitive value "Y"; "y", "yes" or a missing value count as
     * false. MusicService uses this to choose between playing the song URL directly and resolving a
     * stream URL through the downloader.
     */
    public boolean useGoear() {
        return "Y".equals(useGoear);
    }

    public void setUseGoear(String useGoear) {
        this.useGoear = useGoear;
    }
}
