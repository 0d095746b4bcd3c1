/*
 * Mutable snapshot of one ad's state, passed with each IAdListener result. Every setter returns
 * this, so values chain in one expression, e.g. new
 * AdParams().setType(AdType.Video).setReward(true).
 */
package com.lt.sdk.base.model;

/**
 * The state of one ad handler, handed to the ad listeners with each result.
 */
public class AdParams {
    /**
     * Until a setter runs, fields keep Java defaults: null references, false flags and 0 for
     * adLoadTime.
     */
    private AdType type;
    private AdInstType instType;
    private String sceneId;
    private boolean ready;
    private long adLoadTime;
    private boolean reward;
    private String errorMsg;
    /**
     * videoAsInters and intersAsVideo are independent flags; this class does no cross-check
     * between them.
     */
    private boolean videoAsInters;
    private boolean intersAsVideo;
    /**
     * AdShowSource has only CALL, so this is either CALL or null.
     */
    private AdShowSource adShowSource;
    private String adId;

    public AdType getType() {
        return type;
    }

    /**
     * Returns this for chaining, like every other setter here.
     */
    public AdParams setType(AdType type) {
        this.type = type;
        return this;
    }

    public AdInstType getInstType() {
        return instType;
    }

    public AdParams setInstType(AdInstType instType) {
        this.instType = instType;
        return this;
    }

    public String getSceneId() {
        return sceneId;
    }

    public AdParams setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public boolean isReady() {
        return ready;
    }

    public AdParams setReady(boolean ready) {
        this.ready = ready;
        return this;
    }

    public long getAdLoadTime() {
        return adLoadTime;
    }

    public AdParams setAdLoadTime(long adLoadTime) {
        this.adLoadTime = adLoadTime;
        return this;
    }

    public boolean isReward() {
        return reward;
    }

    public AdParams setReward(boolean reward) {
        this.reward = reward;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public AdParams setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public boolean isVideoAsInters() {
        return videoAsInters;
    }

    public AdParams setVideoAsInters(boolean videoAsInters) {
        this.videoAsInters = videoAsInters;
        return this;
    }

    public boolean isIntersAsVideo() {
        return intersAsVideo;
    }

    public AdParams setIntersAsVideo(boolean intersAsVideo) {
        this.intersAsVideo = intersAsVideo;
        return this;
    }

    public AdShowSource getAdShowSource() {
        return adShowSource;
    }

    public AdParams setAdShowSource(AdShowSource adShowSource) {
        this.adShowSource = adShowSource;
        return this;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * Stored as given, so a null or empty id passes straight through to listeners.
     */
    public AdParams setAdId(String adId) {
        this.adId = adId;
        return this;
    }
}
