/*
 * Keeps the V2 ad handlers, one per AdInstType, plus the handler now on screen for banner, inters
 * and video, and leaves every rule to the AdControl singleton. Filtering and ordering go through
 * AdControl's generic list methods. These methods get INST to read each handler's instType and,
 * for bidding, a function that reads its ecpm. A handler must be stored with saveAdHandle before
 * getAdHandlerByInstType, and so AdManager, can find it. Every plain getter and setter in the
 * lower half reads or writes AdControl's state, not state held here.
 */
package com.lt.sdk.base.control;

import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.ad.AdHandlerV2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * AdControl for AdCtrlV2: keeps the V2 handlers and answers the handler lists by AdControl's rules.
 * Config, times and limits are AdControl's, where AdHandlerV2 writes its close and hide times.
 */
public class AdControlV2 {
    /**
     * Passed to every AdControl list method so that its per-type rules can read a V2 handler's
     * instance type.
     */
    private static final Function<AdHandlerV2, AdInstType> INST = h -> h.instType;
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AdControlV2 instance;

    /**
     * EnumMap keyed by instType: saving a second handler with the same instType replaces the
     * first, and a type never saved looks up as null.
     */
    private final Map<AdInstType, AdHandlerV2> adHandlers = new EnumMap<>(AdInstType.class);
    /**
     * Replaced whole by the bidding setters. The getters never hand back these lists directly,
     * only AdControl's ecpm ordering of them.
     */
    private List<AdHandlerV2> biddingBannerGroups = new ArrayList<>();
    private List<AdHandlerV2> biddingIntersGroups = new ArrayList<>();
    /**
     * The handler whose ad is on screen for that kind, or null when none is; isShowIntersOrVideo
     * reads the inters and video ones.
     */
    private AdHandlerV2 isShowBannerInst;
    private AdHandlerV2 isShowIntersInst;
    private AdHandlerV2 isShowVideoInst;

    public static AdControlV2 getInstance() {
        if (instance == null) {
            instance = new AdControlV2();
        }
        return instance;
    }

    private static AdControl control() {
        return AdControl.getInstance();
    }

    public void saveAdHandle(AdHandlerV2 h) {
        // Keyed by the handler's own instType, so that field must be set before saving.
        adHandlers.put(h.instType, h);
    }

    public AdHandlerV2 getAdHandlerByInstType(AdInstType t) {
        return adHandlers.get(t);
    }

    public void setIsShowBannerInst(AdHandlerV2 h) {
        isShowBannerInst = h;
    }

    public AdHandlerV2 getIsShowBannerInst() {
        return isShowBannerInst;
    }

    public void setIsShowIntersInst(AdHandlerV2 h) {
        isShowIntersInst = h;
    }

    public AdHandlerV2 getIsShowIntersInst() {
        return isShowIntersInst;
    }

    public void setIsShowVideoInst(AdHandlerV2 h) {
        isShowVideoInst = h;
    }

    /**
     * True while either a full-screen inters or a video handler is marked as showing.
     */
    public boolean isShowIntersOrVideo() {
        return isShowIntersInst != null || isShowVideoInst != null;
    }

    public List<AdHandlerV2> getEnableBannerTypes(List<AdHandlerV2> l) {
        // AdControl decides which of the given handlers are enabled as banners, reading each one's
        // type through INST.
        return control().enableBannerTypes(l, INST);
    }

    public List<AdHandlerV2> getEnableIntersTypes(List<AdHandlerV2> l) {
        // Same as the banner case, but filtered by AdControl's inters rules.
        return control().enableIntersTypes(l, INST);
    }

    /** Applies the inters limit unless ignoreLimit. */
    public List<AdHandlerV2> getCanEjectAdList(AdType type, AdInstType instType, boolean ignoreLimit, List<AdHandlerV2> all) {
        // Once the inters interval limit is reached nothing may be ejected, and the answer is a
        // new empty list, not null; ignoreLimit true skips this check.
        if (!ignoreLimit && control().isAttainIntersIntervalLimit()) {
            return new ArrayList<>();
        }
        // Keeps only handlers of the requested AdType and leaves the rest of the choice, including
        // instType, to AdControl.
        return control().canEjectAdList(all, h -> h.type == type, INST, instType);
    }

    public void setBiddingBannerGroups(List<AdHandlerV2> l) {
        biddingBannerGroups = l;
    }

    public List<AdHandlerV2> getBiddingBannerGroups() {
        // The stored list goes to AdControl as it was set and comes back ordered by each handler's
        // ecpm field.
        return control().byEcpm(biddingBannerGroups, INST, h -> h.ecpm);
    }

    public void setBiddingIntersGroups(List<AdHandlerV2> l) {
        biddingIntersGroups = l;
    }

    public List<AdHandlerV2> getBiddingGroupsByEcpm() {
        return control().byEcpm(biddingIntersGroups, INST, h -> h.ecpm);
    }

    // ---- answered by AdControl ----

    public boolean isReqAdParamsComplete() {
        return control().isReqAdParamsComplete();
    }

    public boolean getSwitchByAdInstType(AdInstType t) {
        return control().getSwitchByAdInstType(t);
    }

    public boolean isEnableBidding() {
        return control().isEnableBidding();
    }

    public boolean isOpenTemplateBanner() {
        return control().isOpenTemplateBanner();
    }

    public int getTemplateBannerBeginTime() {
        return control().getTemplateBannerBeginTime();
    }

    public int getTemplateBannerRefreshTime() {
        return control().getTemplateBannerRefreshTime();
    }

    public int getBannerRefreshTime() {
        return control().getBannerRefreshTime();
    }

    /**
     * Hide and close times live in AdControl, so V2 handlers and AdControl share the same banner
     * timing.
     */
    public void setBannerLastHideTime(long t) {
        control().setBannerLastHideTime(t);
    }

    public long getBannerLastBeCloseTime() {
        return control().getBannerLastBeCloseTime();
    }

    public long getVideoLastHideTime() {
        return control().getVideoLastHideTime();
    }

    public void setVideoAsInters(boolean b) {
        control().setVideoAsInters(b);
    }

    public void setIntersAsVideo(boolean b) {
        control().setIntersAsVideo(b);
    }

    public boolean isAttainIntersIntervalLimit() {
        return control().isAttainIntersIntervalLimit();
    }

    public boolean isAttainIntersDelayLimit() {
        return control().isAttainIntersDelayLimit();
    }

    public int getIntersDelayRandomTime() {
        return control().getIntersDelayRandomTime();
    }

    public boolean isOpenInout() {
        return control().isOpenInout();
    }

    public boolean isAttainInoutIntervalLimit() {
        return control().isAttainInoutIntervalLimit();
    }

    public void setInoutLastRunTime() {
        control().setInoutLastRunTime();
    }

    public AdInstType getInoutPopupType() {
        return control().getInoutPopupType();
    }

    public void setInoutShowAdType(AdInstType t) {
        control().setInoutShowAdType(t);
    }
}
