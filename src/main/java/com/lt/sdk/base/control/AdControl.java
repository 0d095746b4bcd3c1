/*
 * Keeps the ad rules that the SDK server sends and answers the ad code's questions from them. init
 * asks AdConfigApi for the config; applyAdConfig then passes each JSON section to its ctrl
 * singleton on the main thread, records the bidding and ic flags, marks the config complete and
 * reports result 90. After that, the filters run handler lists through switchedOn, which drops
 * handlers that are null or switched off, and reorder them with moveFirst or by ecpm. The interval
 * checks count calls and compare against timestamps held here; the weighted draws pick a type.
 * Handlers and shown-ad state are kept in the one instance for the ad code to share.
 */
package com.lt.sdk.base.control;

import android.app.Activity;

import com.lt.sdk.base.api.IApiListener;
import com.lt.sdk.base.api.impl.AdConfigApi;
import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.common.utils.SDKDateUtils;
import com.lt.sdk.base.control.ctrl.AdSwitchCtrl;
import com.lt.sdk.base.control.ctrl.BannerCtrl;
import com.lt.sdk.base.control.ctrl.InoutCtrl;
import com.lt.sdk.base.control.ctrl.IntersCtrl;
import com.lt.sdk.base.control.ctrl.IntersMultipleCtrl;
import com.lt.sdk.base.control.ctrl.JumpCtrl;
import com.lt.sdk.base.control.ctrl.SpecialCtrl;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.ad.AdHandler;
import com.lt.sdk.base.plugin.impute.ImputeManager;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.server.ServerManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Decides when ads may load and show: fetches the ad config from the SDK server into the ctrls,
 * answers switches, times, limits and draws from them, and keeps the shown ad handlers.
 */
public class AdControl {
    private static final List<AdInstType> BANNER_TYPES = Arrays.asList(AdInstType.Banner, AdInstType.NativeBanner, AdInstType.TemplateBanner);
    /**
     * The order must match the rates array in enableIntersTypes: index 0 is Inters and index 4 is
     * Video.
     */
    private static final List<AdInstType> INTERS_TYPES = Arrays.asList(AdInstType.Inters, AdInstType.IntersVideo,
            AdInstType.NativeInters, AdInstType.TemplateInters, AdInstType.Video);
    /**
     * The order must match the arguments of draw in getInoutPopupType; index 4, Splash, takes the
     * splash and native splash rates added together.
     */
    private static final AdInstType[] INOUT_TYPES = {AdInstType.Inters, AdInstType.NativeInters,
            AdInstType.TemplateInters, AdInstType.IntersVideo, AdInstType.Splash};
    /**
     * Daily counter key in SDKDateUtils, compared with BannerCtrl's maximum number of closes.
     */
    private static final String KEY_BANNER_CLOSE_TIMES = "banner_close_times";
    /**
     * Lets the generic filters read the inst type of an AdHandler, so the same code can run over
     * other element types.
     */
    private static final Function<AdHandler, AdInstType> INST = h -> h.instType;
    private static final Random RANDOM = new Random();

    private static AdControl instance;

    /**
     * Becomes true only after a successful config fetch has been applied; a failed fetch leaves it
     * false.
     */
    private boolean reqAdParamsComplete = false;
    private boolean bidding = false;
    private boolean ic = false;
    /**
     * One handler per inst type: saving a second handler of the same type replaces the first.
     */
    private final Map<AdInstType, AdHandler> adHandlers = new EnumMap<>(AdInstType.class);
    private List<AdHandler> biddingBannerGroups = new ArrayList<>();
    private List<AdHandler> biddingIntersGroups = new ArrayList<>();
    private AdHandler tryShowIntersInst;
    private AdInstType isShowBannerInstType;
    private AdHandler isShowIntersInst;
    private AdHandler isShowVideoInst;
    private AdInstType inoutShowAdType = AdInstType.UNKNOWN;
    private boolean scClickNotBeClose = false;
    private boolean showVideoByInters = false;
    private boolean videoAsInters = false;
    private boolean intersAsVideo = false;
    private boolean exitAdMark = false;
    /**
     * Raised once by every isAttainIntersIntervalLimit call, whether or not an ad then shows.
     */
    private int intersCount = 0;
    private int inoutCount = 0;
    /**
     * Times are in milliseconds; they stay 0 until set, so the first interval check always passes
     * the time rule.
     */
    private long bannerLastHideTime = 0;
    private long bannerLastBeCloseTime = 0;
    private long intersLastHideTime = 0;
    private long videoLastHideTime = 0;
    private long inoutLastRunTime = 0;

    public static AdControl getInstance() {
        // Created lazily on first use and then shared by every caller.
        if (instance == null) {
            instance = new AdControl();
        }
        return instance;
    }

    /**
     * Fetches the ad config; on success it feeds the ctrls on the main thread and sends result 90.
     */
    public void init(Activity activity) {
        String proxyHost = System.getProperty("http.proxyHost");
        // The proxy flag is true only when the http.proxyHost system property is set and not
        // empty.
        AdConfigApi.queryAdConfig(SDKDateUtils.getInstance().getRegisterDays(), proxyHost != null && !proxyHost.isEmpty(),
                ServerManager.getInstance().getSDKVersionCode(), "", new IApiListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The ctrls are fed on the main thread, where the ad code reads them.
                        SDKPlatform.getInstance().runOnMainThread(() -> applyAdConfig(data));
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure only a log line is written; reqAdParamsComplete stays false
                        // and result 90 is not sent.
                        Log.e("query ad config failed. code:" + code + ";msg:" + msg);
                    }
                });
    }

    private void applyAdConfig(JSONObject data) {
        JSONObject jo;
        // A section missing from the response leaves that ctrl as it was.
        if ((jo = data.optJSONObject("adSwitch")) != null) AdSwitchCtrl.getInstance().initCtrl(jo);
        if ((jo = data.optJSONObject("banner")) != null) BannerCtrl.getInstance().initCtrl(jo);
        if ((jo = data.optJSONObject("inters")) != null) IntersCtrl.getInstance().initCtrl(jo);
        if ((jo = data.optJSONObject("inout")) != null) InoutCtrl.getInstance().initCtrl(jo);
        if ((jo = data.optJSONObject("intersMultiple")) != null) IntersMultipleCtrl.getInstance().initCtrl(jo);
        if ((jo = data.optJSONObject("jump")) != null) JumpCtrl.getInstance().initCtrl(jo);
        if ((jo = data.optJSONObject("special")) != null) SpecialCtrl.getInstance().initCtrl(jo);
        // optBoolean gives false when the key is absent, so a response without bidding turns
        // bidding off.
        bidding = data.optBoolean("bidding");
        ic = data.optBoolean("ic");
        reqAdParamsComplete = true;
        // Sent only after every ctrl and flag has been set, so a listener that hears 90 sees the
        // full config.
        SDKPlatform.getInstance().onResult(90, "");
    }

    public boolean isReqAdParamsComplete() {
        return reqAdParamsComplete;
    }

    public boolean getSwitchByAdInstType(AdInstType t) {
        AdSwitchCtrl s = AdSwitchCtrl.getInstance();
        switch (t) {
            case Banner: return s.isBannerSwitch();
            case NativeBanner: return s.isNativeBannerSwitch();
            case TemplateBanner: case TemplateBanner2: return s.isTemplateBannerSwitch();
            case NativeBig: case TemplateBig: return s.isNativeBigSwitch();
            case Inters: return s.isIntersSwitch();
            case IntersVideo: return s.isIntersVideoSwitch();
            case NativeInters: return s.isNativeIntersSwitch();
            case TemplateInters: return s.isTemplateIntersSwitch();
            case Video: case Video2: case Video3: return s.isVideoSwitch();
            case Splash: return s.isSplashSwitch();
            case FloatIcon: return s.isFloatIconSwitch();
            case FloatBanner: case FloatBanner2: case FloatBanner3: return s.isFloatBannerSwitch();
            case SpecialTemplateTransparent: return s.isNativeTransparentSwitch();
            // UNKNOWN is always off, so an unknown type is never loaded or shown.
            case UNKNOWN: return false;
            // Any other inst type uses the first customize switch.
            default: return s.isCustomizeSwitch1();
        }
    }

    public void saveAdHandle(AdHandler h) {
        adHandlers.put(h.instType, h);
    }

    public AdHandler getAdHandlerByInstType(AdInstType t) {
        return adHandlers.get(t);
    }

    // ---- banner ----

    public List<AdHandler> getEnableBannerTypes(List<AdHandler> l) {
        return enableBannerTypes(l, INST);
    }

    /** Switched-on banner handlers, BannerCtrl's priority type first; none once today's closes reach the cap. */
    <T> List<T> enableBannerTypes(List<T> list, Function<T, AdInstType> inst) {
        int maxCloseTimes = BannerCtrl.getInstance().getMaxCloseTimes();
        // A maximum of 0 or less means no limit. With a maximum of 3 and 3 closes already today,
        // no banner type is returned until the day changes.
        if (maxCloseTimes > 0 && SDKDateUtils.getInstance().getPerDayInt(KEY_BANNER_CLOSE_TIMES) >= maxCloseTimes) {
            return new ArrayList<>();
        }
        // Keeps only the switched-on banner kinds and drops other inst types.
        List<T> result = switchedOn(list, inst, BANNER_TYPES);
        switch (BannerCtrl.getInstance().getBannerPriorityType()) {
            case TEMPLATE: moveFirst(result, inst, AdInstType.TemplateBanner); break;
            case NATIVE: moveFirst(result, inst, AdInstType.NativeBanner); break;
            // Any priority other than TEMPLATE or NATIVE puts the plain Banner first.
            default: moveFirst(result, inst, AdInstType.Banner); break;
        }
        return result;
    }

    public void bannerCloseTimesIncrement() {
        SDKDateUtils dates = SDKDateUtils.getInstance();
        // Adds one to today's close count, which enableBannerTypes compares with the maximum.
        dates.setPerDayInt(KEY_BANNER_CLOSE_TIMES, dates.getPerDayInt(KEY_BANNER_CLOSE_TIMES) + 1);
    }

    public int getBannerRefreshTime() {
        return BannerCtrl.getInstance().getBannerRefreshTime();
    }

    public boolean isOpenTemplateBanner() {
        return BannerCtrl.getInstance().isOpenTemplateBanner();
    }

    public int getTemplateBannerBeginTime() {
        return BannerCtrl.getInstance().getTemplateBannerBeginTime();
    }

    public int getTemplateBannerRefreshTime() {
        return BannerCtrl.getInstance().getTemplateBannerRefreshTime();
    }

    public void setBannerLastHideTime(long t) {
        bannerLastHideTime = t;
    }

    public void setBannerLastBeCloseTime(long t) {
        bannerLastBeCloseTime = t;
    }

    public long getBannerLastBeCloseTime() {
        return bannerLastBeCloseTime;
    }

    public void setIsShowBannerInstType(AdInstType t) {
        isShowBannerInstType = t;
    }

    // ---- inters and video ----

    public List<AdHandler> getEnableIntersTypes(List<AdHandler> l) {
        return enableIntersTypes(l, INST);
    }

    /** Switched-on inters-slot handlers; one drawn by IntersMultipleCtrl's rates goes first. */
    <T> List<T> enableIntersTypes(List<T> list, Function<T, AdInstType> inst) {
        List<T> result = switchedOn(list, inst, INTERS_TYPES);
        IntersMultipleCtrl c = IntersMultipleCtrl.getInstance();
        // Rates follow the order of INTERS_TYPES, so a rate lines up with an index.
        int[] rates = {c.getIntersRate(), c.getIntersVideoRate(), c.getNativeIntersRate(), c.getTemplateIntersRate(), c.getVideoRate()};
        int[] present = new int[rates.length];
        for (T h : result) {
            // Every handler in result has passed the INTERS_TYPES filter, so i is never -1.
            int i = INTERS_TYPES.indexOf(inst.apply(h));
            // Types with no switched-on handler keep weight 0 and cannot be drawn. For example,
            // with only Inters (rate 20) and Video (rate 60) present, Video goes first three times
            // in four.
            present[i] = rates[i];
        }
        int drawn = draw(present);
        // With all weights 0, the list keeps its input order.
        if (drawn >= 0) {
            moveFirst(result, inst, INTERS_TYPES.get(drawn));
        }
        return result;
    }

    public List<AdHandler> getCanEjectAdList(AdType type, AdInstType instType, boolean check, List<AdHandler> all) {
        // Passing check=false skips the limit and also leaves intersCount unchanged; when the
        // limit applies, the list is empty.
        if (check && isAttainIntersIntervalLimit()) {
            return new ArrayList<>();
        }
        return canEjectAdList(all, h -> h.type == type, INST, instType);
    }

    /** Switched-on handlers of the wanted type, the one of instType first. */
    <T> List<T> canEjectAdList(List<T> all, Predicate<T> ofType, Function<T, AdInstType> inst, AdInstType first) {
        List<T> result = new ArrayList<>();
        for (T h : switchedOn(all, inst, null)) {
            if (ofType.test(h)) result.add(h);
        }
        // Moves only the first handler of that inst type; if none is present, the order is left as
        // it is.
        moveFirst(result, inst, first);
        return result;
    }

    /** True (do not show) before beginQty calls, off the intervalQty beat, or within intervalSeconds of the last close. */
    public boolean isAttainIntersIntervalLimit() {
        IntersCtrl c = IntersCtrl.getInstance();
        // The count is raised before the test, so the first call is count 1; the time rule uses
        // the last inters close.
        return isLimited(++intersCount, c.getIntersBeginTimes(), c.getIntersIntervalTimes(), c.getIntersIntervalTime(), intersLastHideTime);
    }

    public boolean isAttainIntersDelayLimit() {
        return IntersMultipleCtrl.getInstance().isDelay();
    }

    /** Random ms in [popupBeginTime, popupEndTime]; 0 when the end is not set. */
    public int getIntersDelayRandomTime() {
        int begin = IntersMultipleCtrl.getInstance().getDelayBeginTime();
        int end = IntersMultipleCtrl.getInstance().getDelayEndTime();
        // With begin 1000 and end 3000, the result is anywhere from 1000 to 3000. If end is below
        // begin, the bound is clamped to 0 and the result is exactly begin.
        return end <= 0 ? 0 : begin + RANDOM.nextInt(Math.max(end - begin, 0) + 1);
    }

    public void setIntersLastHideTime() {
        intersLastHideTime = System.currentTimeMillis();
    }

    public void setVideoLastHideTime() {
        videoLastHideTime = System.currentTimeMillis();
    }

    public long getVideoLastHideTime() {
        return videoLastHideTime;
    }

    public void setTryShowIntersInst(AdHandler h) {
        tryShowIntersInst = h;
    }

    public void setIsShowIntersInst(AdHandler h) {
        isShowIntersInst = h;
    }

    public void setIsShowVideoInst(AdHandler h) {
        isShowVideoInst = h;
    }

    public boolean isShowIntersOrVideo() {
        // True while either an inters or a video handler is recorded as showing.
        return isShowIntersInst != null || isShowVideoInst != null;
    }

    public void setVideoAsInters(boolean b) {
        videoAsInters = b;
    }

    public void setIntersAsVideo(boolean b) {
        intersAsVideo = b;
    }

    public void setShowVideoByInters(boolean b) {
        showVideoByInters = b;
    }

    public boolean isScClickNotBeClose() {
        return scClickNotBeClose;
    }

    public void setScClickNotBeClose(boolean b) {
        scClickNotBeClose = b;
    }

    // ---- bidding ----

    public boolean isEnableBidding() {
        return bidding;
    }

    public void setBiddingBannerGroups(List<AdHandler> l) {
        biddingBannerGroups = l;
    }

    public List<AdHandler> getBiddingBannerGroups() {
        // Returns a new sorted list; the stored groups keep their order.
        return byEcpm(biddingBannerGroups, INST, h -> h.ecpm);
    }

    public void setBiddingIntersGroups(List<AdHandler> l) {
        biddingIntersGroups = l;
    }

    public List<AdHandler> getBiddingGroupsByEcpm() {
        return byEcpm(biddingIntersGroups, INST, h -> h.ecpm);
    }

    /** Switched-on handlers, highest ecpm first. */
    <T> List<T> byEcpm(List<T> list, Function<T, AdInstType> inst, ToDoubleFunction<T> ecpm) {
        List<T> result = switchedOn(list, inst, null);
        // Highest ecpm first; List.sort is stable, so handlers with equal ecpm keep their relative
        // order.
        result.sort(Comparator.comparingDouble(ecpm).reversed());
        return result;
    }

    // ---- inout and virtual exit ----

    public boolean isOpenInout() {
        return InoutCtrl.getInstance().isOpen();
    }

    /** The inters interval rule over InoutCtrl's counts and seconds since the last inout run. */
    public boolean isAttainInoutIntervalLimit() {
        InoutCtrl c = InoutCtrl.getInstance();
        // Counts inout attempts separately from inters and measures the time rule from the last
        // inout run, not from the last close.
        return isLimited(++inoutCount, c.getInoutBeginTimes(), c.getInoutIntervalTimes(), c.getInoutIntervalTime(), inoutLastRunTime);
    }

    public void setInoutLastRunTime() {
        inoutLastRunTime = System.currentTimeMillis();
    }

    /** Drawn by InoutCtrl's rates; UNKNOWN when all are 0. */
    public AdInstType getInoutPopupType() {
        InoutCtrl c = InoutCtrl.getInstance();
        int drawn = draw(c.getIntersRate(), c.getNativeIntersRate(), c.getTemplateIntersRate(), c.getIntersVideoRate(),
                c.getSplashRate() + c.getNativeSplashRate());
        // The drawn index maps through INOUT_TYPES, so both splash weights lead to Splash.
        return drawn < 0 ? AdInstType.UNKNOWN : INOUT_TYPES[drawn];
    }

    public void setInoutShowAdType(AdInstType t) {
        inoutShowAdType = t;
    }

    /** Inout is open and, for an exit, no exit ad has shown yet. */
    public boolean isInvokeVirtual(boolean isExit) {
        // For exits, true only while no exit ad has been marked; for other calls, only whether
        // inout is open matters.
        return isOpenInout() && !(isExit && exitAdMark);
    }

    public AdInstType getVirtualPopupType() {
        return getInoutPopupType();
    }

    public void triggerExitAdMark() {
        // No reset is shown here, so after one exit ad the later exits skip the virtual ad for the
        // life of this instance.
        exitAdMark = true;
    }

    // ---- other config ----

    public boolean isAttributionBuyUser() {
        return SpecialCtrl.getInstance().isOpenAdAttribution();
    }

    public boolean isIc() {
        return ic;
    }

    public boolean isImputeBanOperate() {
        return ImputeManager.getInstance().isBanOperate();
    }

    // ---- helpers shared with AdControlV2 ----

    private static boolean isLimited(int count, int beginQty, int intervalQty, int intervalSeconds, long lastTime) {
        // Limited while count is below beginQty, off the beat of every intervalQty counts after
        // it, or within intervalSeconds of lastTime. With begin 2, interval 3 and 30 s, counts 2
        // and 5 pass the count rules and 1, 3 and 4 do not; count 5 still waits if lastTime was
        // under 30 s ago. An intervalQty of 1 or less means every count from beginQty on passes
        // the beat.
        return count < beginQty || (intervalQty > 1 && (count - beginQty) % intervalQty != 0)
                || System.currentTimeMillis() - lastTime < intervalSeconds * 1000L;
    }

    /** Index drawn with the given weights (0 or less never drawn); -1 when all are 0. */
    private static int draw(int... rates) {
        int sum = 0;
        // Negative weights count as 0, so they cannot shrink the sum or be drawn.
        for (int rate : rates) sum += Math.max(rate, 0);
        if (sum <= 0) return -1;
        // With weights {2, 0, 3} the sum is 5: n 0–1 gives index 0 and n 2–4 gives index 2, so
        // index 1 is never picked.
        int n = RANDOM.nextInt(sum);
        for (int i = 0; i < rates.length; i++) {
            n -= Math.max(rates[i], 0);
            if (n < 0) return i;
        }
        return -1;
    }

    /** Non-null handlers whose switch is on and, when types is given, whose inst type is one of them. */
    private <T> List<T> switchedOn(List<T> list, Function<T, AdInstType> inst, List<AdInstType> types) {
        List<T> result = new ArrayList<>();
        for (T h : list) {
            // A null types list accepts every inst type, and null entries are always dropped; the
            // result is a new list, so the caller's list is never changed.
            if (h != null && (types == null || types.contains(inst.apply(h))) && getSwitchByAdInstType(inst.apply(h))) {
                result.add(h);
            }
        }
        return result;
    }

    private static <T> void moveFirst(List<T> list, Function<T, AdInstType> inst, AdInstType first) {
        for (int i = 0; i < list.size(); i++) {
            if (inst.apply(list.get(i)) == first) {
                // Removing and reinserting keeps the relative order of the other elements, and the
                // return ensures only the first match moves.
                list.add(0, list.remove(i));
                return;
            }
        }
    }
}
