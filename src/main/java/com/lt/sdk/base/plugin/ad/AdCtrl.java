/*
 * Manages the SDK's ad units. It builds one AdHandler per configured placement from
 * semicolon-separated id lists, groups the handlers into banner, interstitial and all-handler
 * lists, and sends every show request through the on/off switches and registry held by AdControl.
 * After onInitSuccess, initAd runs on the main thread: it attaches activity, login and ad-result
 * listeners, creates handlers through the genAd hook, and starts a five-second timer that ticks
 * every handler and refreshes the banner. A three-second popup timer shows a video as an
 * interstitial after a begin delay and then at intervals. Activity resumes can trigger an
 * interstitial, guarded by login, interval and in-progress flags.
 */
package com.lt.sdk.base.plugin.ad;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.listener.IActivityListener;
import com.lt.sdk.base.listener.IEjectAdCallback;
import com.lt.sdk.base.listener.ISDKListener;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdParams;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.pub.SDKAdPlatform;
import com.lt.sdk.base.pub.SDKPlatform;
import com.lt.sdk.base.verify.UToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdCtrl {

    /**
     * Set only by onInitSuccess. Until then both ejectAd overloads refuse every request.
     */
    protected boolean initFlag = false;
    /**
     * When true, initAd creates a handler only if AdControl's switch for that inst type is on.
     * When false, every placement that has ids is created whatever its switch says.
     */
    protected boolean isCreateAdNeedSwitch = false;

    /**
     * Each AdHandler field is paired with the id array it is built from. The arrays must be filled
     * before initAd runs. A handler stays null when its array is null or empty, its switch blocks
     * creation, or genAd returns null.
     */
    protected AdHandler bannerAd;
    protected String[] bannerIdList;
    protected AdHandler nativeBannerAd;
    protected String[] nativeBannerIdList;
    protected AdHandler nativeBanner2Ad;
    protected String[] nativeBanner2IdList;
    protected AdHandler templateBannerAd;
    protected String[] templateBannerIdList;
    protected AdHandler templateBanner2Ad;
    protected String[] templateBanner2IdList;
    protected AdHandler nativeBigAd;
    protected String[] nativeBigIdList;
    protected AdHandler templateBigAd;
    protected String[] templateBigIdList;
    protected AdHandler intersAd;
    protected String[] intersIdList;
    protected AdHandler intersVideoAd;
    protected String[] intersVideoIdList;
    protected AdHandler nativeIntersAd;
    protected String[] nativeIntersIdList;
    protected AdHandler templateIntersAd;
    protected String[] templateIntersIdList;
    protected AdHandler videoAd;
    protected String[] videoIdList;
    protected AdHandler video2Ad;
    protected String[] video2IdList;
    protected AdHandler video3Ad;
    protected String[] video3IdList;
    protected AdHandler floatIconAd;
    protected String[] floatIconIdList;
    protected AdHandler floatBannerAd;
    protected String[] floatBannerIdList;
    protected AdHandler floatBanner2Ad;
    protected String[] floatBanner2IdList;
    protected AdHandler floatBanner3Ad;
    protected String[] floatBanner3IdList;
    protected AdHandler specialTemplateBannerAd;
    protected String[] specialTemplateBannerIdList;
    protected AdHandler specialTemplateBanner2Ad;
    protected String[] specialTemplateBanner2IdList;
    protected AdHandler specialTemplateIntersAd;
    protected String[] specialTemplateIntersIdList;
    protected AdHandler specialNativeBannerAd;
    protected String[] specialNativeBannerIdList;
    protected AdHandler specialTemplateTransparentAd;
    protected String[] specialTemplateTransparentIdList;
    protected AdHandler specialVideoAd;
    protected String[] specialVideoIdList;
    protected AdHandler specialVideo2Ad;
    protected String[] specialVideo2IdList;
    protected AdHandler specialIntersAd;
    protected String[] specialIntersIdList;
    protected AdHandler specialInters2Ad;
    protected String[] specialInters2IdList;
    protected AdHandler specialNativeIntersAd;
    protected String[] specialNativeIntersIdList;
    protected AdHandler specialNativeInters2Ad;
    protected String[] specialNativeInters2IdList;

    /**
     * allAdHandlers holds every created handler; each one is ticked every five seconds and
     * registered with AdControl. Banner, NativeBanner, TemplateBanner, NativeBig and TemplateBig
     * handlers also go in bannerTypeAdHandlers. Inters, IntersVideo, NativeInters and
     * TemplateInters handlers go in intersTypeAdHandlers.
     */
    protected List<AdHandler> allAdHandlers = new ArrayList<>();
    protected List<AdHandler> bannerTypeAdHandlers = new ArrayList<>();
    protected List<AdHandler> intersTypeAdHandlers = new ArrayList<>();
    /**
     * Scratch lists refilled by showBanner, getIntersFlag and getVideoFlag on every call. The show
     * methods take element 0, so the matching check must run immediately before the ad is picked.
     */
    protected List<AdHandler> canShowBannerList = new ArrayList<>();
    protected List<AdHandler> canShowIntersList = new ArrayList<>();
    protected List<AdHandler> canShowVideoList = new ArrayList<>();

    /**
     * Set to true by the shared handler listener whenever an Inters or Video handler is about to
     * show. This class never resets it.
     */
    protected boolean skipInOut = false;

    /**
     * True from a successful resume-triggered eject until the ad listener sees a 1002 result for
     * the same inst type. While true, doInoutHandle does nothing.
     */
    private boolean isRunInoutHandle = false;
    /**
     * Starts true, so resume popups stay blocked until a login or visitor login succeeds.
     * enableLimitInout turns the block back on.
     */
    protected boolean limitInout = true;
    /**
     * Inst type name passed to the resume eject callback on success. The ad listener compares it
     * with the inst type name in AdParams.
     */
    private String lastInoutPopupAdType = "";
    /**
     * Debounce flag that is true during the 200 ms delay after onResume, so only one resume check
     * is queued at a time.
     */
    protected boolean isDoInout = false;
    /**
     * When true, onResume skips the built-in resume popup entirely.
     */
    protected boolean isSupportCustomInout = false;
    /**
     * When true, showInters shows at once and ignores AdControl's delay settings.
     */
    protected boolean isDisableIntersDelay = false;

    /**
     * intersShowing is set by onShow and cleared by onHide. bannerShowing is set by showBanner and
     * onShow, and cleared by hideBanner and by the bidding refresh. nativeBigShowing blocks
     * banners while it is set.
     */
    protected AdHandler bannerShowing = null;
    protected AdHandler intersShowing = null;
    protected AdHandler nativeBigShowing = null;

    /**
     * Wall-clock milliseconds of the last banner show or refresh. The tick compares this with the
     * refresh period.
     */
    protected long lastBannerShowTime = 0;
    /**
     * True while a delayed interstitial is waiting to run. During that time showInters reports
     * failure instead of queuing a second one.
     */
    private boolean intersIsDelayShow = false;

    /**
     * hasShowBanner means the game asked for a banner and has not called hideBanner.
     * showBannerByInner lets the timer's reshow get past the repeat-call guard in showBanner.
     * lastBannerPos keeps the position so a reshow uses the same place.
     */
    protected boolean hasShowBanner = false;
    protected boolean showBannerByInner = false;
    protected int lastBannerPos = 0;
    protected boolean isIntersHideBanner = false;
    /**
     * When true, the tick skips the built-in banner refresh. Handlers are still ticked.
     */
    protected boolean isSupportBannerRefresh = false;

    /**
     * When true, each eligible popup tick calls doCustomPopup instead of the timed video popup.
     */
    protected boolean isSupportCustomPopup = false;
    /**
     * isPause follows activity onPause/onResume, and the popup tick does nothing while it is true.
     * isStartPopup makes doPopupHandle run only once.
     */
    private boolean isPause = false;
    private boolean isStartPopup = false;
    /**
     * popupBeginTime and popupIntervalTime are in seconds; the tick multiplies them by 1000L.
     * intoGameTime is the millisecond time at which the popup timer started.
     */
    protected int popupBeginTime = 0;
    protected int popupIntervalTime = 0;
    protected long intoGameTime = 0;
    protected long lastPopupAdHideTime = 0;
    /**
     * Becomes true after the first timed popup succeeds. The popup tick then switches from the
     * begin-delay rule to the interval rule.
     */
    protected boolean isAttainFirstPopup = false;

    /**
     * Five-second timer created in initAd. It restarts itself when it runs out.
     */
    protected AdTickCounter tickCounter;
    private PopupTickCounter popupTickCounter;
    /**
     * Public stop switch. The next one-second tick cancels the timer and drops it, and no later
     * doSecondTick calls follow.
     */
    public boolean isStopSecondTickCounter = false;
    /**
     * Total 10,000,000 ms with 1000 ms ticks, about 2.8 hours; onFinish starts a fresh one.
     * Android CountDownTimer delivers ticks on the thread that built it, and that thread needs a
     * Looper.
     */
    protected SecondTickCounter secondTickCounter = new SecondTickCounter(10000000, 1000);

    /**
     * The one-second timer starts at construction, before init. doSecondTick therefore runs even
     * if init never succeeds.
     */
    public AdCtrl() {
        secondTickCounter.start();
    }


    /**
     * 初始化参数
     */
    protected void init() {
    }


    /**
     * 初始化参数成功
     */
    protected void onInitSuccess() {
        // The handlers are built on the main thread. Popup handling starts at once if AdControl
        // already has its ad parameters; otherwise it waits for an SDK result with code 90. The
        // listener stays registered, and doPopupHandle's isStartPopup guard makes repeated code-90
        // results harmless.
        Log.e("AdCtrl onInitSuccess");
        initFlag = true;
        SDKPlatform.getInstance().runOnMainThread(this::initAd);
        if(AdControl.getInstance().isReqAdParamsComplete()){
            SDKPlatform.getInstance().runOnMainThread(this::doPopupHandle);
        }else {
            SDKPlatform.getInstance().addSDKListener(new ISDKListener() {
                @Override
                public void onInitResult(int resultCode, String result) {

                }

                @Override
                public void onResult(int resultCode, String result) {
                    // Only result code 90 starts popup handling; every other code is ignored.
                    if(resultCode == 90){
                        SDKPlatform.getInstance().runOnMainThread(()-> doPopupHandle());
                    }
                }

                @Override
                public void onRedeemResult(String result) {

                }

                @Override
                public void onLoginResult(int resultCode, UserInfo userInfo) {
                }

                @Override
                public void onSwitchAccount(UToken token) {
                }

                @Override
                public void onLogout() {
                }

                @Override
                public void onPayResult(int resultCode, String result) {

                }
            });
        }
    }


    /**
     * 根据instType生成AdHandler,请在子类中实现
     */
    protected AdHandler genAd(AdInstType instType) {
        // Returns null here. Without an override, initAd creates no handlers and every show call
        // finds nothing to show.
        return null;
    }


    /**
     * 根据instType生成AdHandler,并初始化配置
     */
    private AdHandler createAd(AdType type, AdInstType instType, String[] idList) {
        // handler.init receives the placement's AdType, inst type and ids before the handler is
        // used. A null from genAd is passed back so initAd leaves that placement out of all lists.
        AdHandler handler = genAd(instType);
        if (handler != null) handler.init(type, instType, idList);
        return handler;
    }


    /**
     * 拆分并打乱顺序
     */
    protected String[] splitAndConfuseIds(String ids) {
        // Null or empty input gives null, which initAd treats as "no placement". Otherwise the ids
        // are split on ';' and shuffled with Fisher–Yates. For "a;b;c", i=2 swaps slot 2 with a
        // random slot 0–2, then i=1 swaps slot 1 with slot 0 or 1, so all six orders are equally
        // likely. String.split drops trailing empty pieces: "a;b;" gives two ids, but ";a" keeps
        // an empty first id.
        if (ids == null || ids.isEmpty()) return null;
        String[] idArr = ids.split(";");
        if(idArr.length == 1) return idArr;
        Random random = new Random();
        for (int i = idArr.length - 1; i > 0; i--) {
            int swapIndex = random.nextInt(i + 1);
            String temp = idArr[swapIndex];
            idArr[swapIndex] = idArr[i];
            idArr[i] = temp;
        }
        return idArr;
    }


    /**
     * addListener runs first, so the resume, login and ad-result listeners exist before any
     * handler can show. Handlers are added to the lists in the order below, which is the order
     * AdControl's filters receive them.
     */
    protected void initAd() {
        addListener();

        if (bannerIdList != null && bannerIdList.length > 0) {
            // When the switch blocks creation, the field keeps whatever value it already had. The
            // null check below then decides whether it is registered.
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.Banner)) {
                bannerAd = createAd(AdType.Banner, AdInstType.Banner, bannerIdList);
            }
            if (bannerAd != null) {
                bannerTypeAdHandlers.add(bannerAd);
                allAdHandlers.add(bannerAd);
            }
        }


        if (nativeBannerIdList != null && nativeBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.NativeBanner)) {
                nativeBannerAd = createAd(AdType.Banner, AdInstType.NativeBanner, nativeBannerIdList);
            }
            if (nativeBannerAd != null) {
                bannerTypeAdHandlers.add(nativeBannerAd);
                allAdHandlers.add(nativeBannerAd);
            }
        }

        // Uses the Special AdType and the SpecialNativeBanner inst type, the same inst type as
        // specialNativeBannerAd further down. It joins only allAdHandlers, so showBanner never
        // picks it and showing it hides no other banner.
        if (nativeBanner2IdList != null && nativeBanner2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialNativeBanner)) {
                nativeBanner2Ad = createAd(AdType.Special, AdInstType.SpecialNativeBanner, nativeBanner2IdList);
            }
            if (nativeBanner2Ad != null) {
                allAdHandlers.add(nativeBanner2Ad);
            }
        }

        if (templateBannerIdList != null && templateBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.TemplateBanner)) {
                templateBannerAd = createAd(AdType.Banner, AdInstType.TemplateBanner, templateBannerIdList);
            }
            if (templateBannerAd != null) {
                bannerTypeAdHandlers.add(templateBannerAd);
                allAdHandlers.add(templateBannerAd);
            }
        }

        // Special AdType and listed only in allAdHandlers. It is reached through
        // showTemplateBanner2Ad and AdControl's inst-type registry, not through showBanner.
        if (templateBanner2IdList != null && templateBanner2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.TemplateBanner2)) {
                templateBanner2Ad = createAd(AdType.Special, AdInstType.TemplateBanner2, templateBanner2IdList);
            }
            if (templateBanner2Ad != null) {
                allAdHandlers.add(templateBanner2Ad);
            }
        }

        // Both large native and template formats belong to the banner group. Showing either one
        // hides the other banner-group ads, and showBanner may pick either of them.
        if (nativeBigIdList != null && nativeBigIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.NativeBig)) {
                nativeBigAd = createAd(AdType.Banner, AdInstType.NativeBig, nativeBigIdList);
            }
            if (nativeBigAd != null) {
                bannerTypeAdHandlers.add(nativeBigAd);
                allAdHandlers.add(nativeBigAd);
            }
        }

        if (templateBigIdList != null && templateBigIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.TemplateBig)) {
                templateBigAd = createAd(AdType.Banner, AdInstType.TemplateBig, templateBigIdList);
            }
            if (templateBigAd != null) {
                bannerTypeAdHandlers.add(templateBigAd);
                allAdHandlers.add(templateBigAd);
            }
        }

        // The four interstitial formats form the group that getIntersFlag checks and that
        // onShow/onHide track through intersShowing.
        if (intersIdList != null && intersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.Inters)) {
                intersAd = createAd(AdType.Inters, AdInstType.Inters, intersIdList);
            }
            if (intersAd != null) {
                intersTypeAdHandlers.add(intersAd);
                allAdHandlers.add(intersAd);
            }
        }

        if (intersVideoIdList != null && intersVideoIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.IntersVideo)) {
                intersVideoAd = createAd(AdType.Inters, AdInstType.IntersVideo, intersVideoIdList);
            }
            if (intersVideoAd != null) {
                intersTypeAdHandlers.add(intersVideoAd);
                allAdHandlers.add(intersVideoAd);
            }
        }

        if (nativeIntersIdList != null && nativeIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.NativeInters)) {
                nativeIntersAd = createAd(AdType.Inters, AdInstType.NativeInters, nativeIntersIdList);
            }
            if (nativeIntersAd != null) {
                intersTypeAdHandlers.add(nativeIntersAd);
                allAdHandlers.add(nativeIntersAd);
            }
        }

        if (templateIntersIdList != null && templateIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.TemplateInters)) {
                templateIntersAd = createAd(AdType.Inters, AdInstType.TemplateInters, templateIntersIdList);
            }
            if (templateIntersAd != null) {
                intersTypeAdHandlers.add(templateIntersAd);
                allAdHandlers.add(templateIntersAd);
            }
        }

        // Video handlers are kept out of the interstitial group. getIntersFlag and getVideoFlag
        // add videoAd to their candidate lists themselves, and ejectAd reaches video, video2 and
        // video3 directly.
        if (videoIdList != null && videoIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.Video)) {
                videoAd = createAd(AdType.Video, AdInstType.Video, videoIdList);
            }
            if (videoAd != null) {
                allAdHandlers.add(videoAd);
            }
        }

        if (video2IdList != null && video2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.Video2)) {
                video2Ad = createAd(AdType.Video, AdInstType.Video2, video2IdList);
            }
            if (video2Ad != null) {
                allAdHandlers.add(video2Ad);
            }
        }

        if (video3IdList != null && video3IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.Video3)) {
                video3Ad = createAd(AdType.Video, AdInstType.Video3, video3IdList);
            }
            if (video3Ad != null) {
                allAdHandlers.add(video3Ad);
            }
        }

        // Float and Special handlers are listed only in allAdHandlers. They are shown through
        // showTargetAd, which finds them in AdControl's registry by inst type.
        if (floatIconIdList != null && floatIconIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatIcon)) {
                floatIconAd = createAd(AdType.Float, AdInstType.FloatIcon, floatIconIdList);
            }
            if (floatIconAd != null) {
                allAdHandlers.add(floatIconAd);
            }
        }

        if (floatBannerIdList != null && floatBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatBanner)) {
                floatBannerAd = createAd(AdType.Float, AdInstType.FloatBanner, floatBannerIdList);
            }
            if (floatBannerAd != null) {
                allAdHandlers.add(floatBannerAd);
            }
        }

        if (floatBanner2IdList != null && floatBanner2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatBanner2)) {
                floatBanner2Ad = createAd(AdType.Float, AdInstType.FloatBanner2, floatBanner2IdList);
            }
            if (floatBanner2Ad != null) {
                allAdHandlers.add(floatBanner2Ad);
            }
        }

        if (floatBanner3IdList != null && floatBanner3IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatBanner3)) {
                floatBanner3Ad = createAd(AdType.Float, AdInstType.FloatBanner3, floatBanner3IdList);
            }
            if (floatBanner3Ad != null) {
                allAdHandlers.add(floatBanner3Ad);
            }
        }

        if (specialTemplateBannerIdList != null && specialTemplateBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateBanner)) {
                specialTemplateBannerAd = createAd(AdType.Special, AdInstType.SpecialTemplateBanner, specialTemplateBannerIdList);
            }
            if (specialTemplateBannerAd != null) {
                allAdHandlers.add(specialTemplateBannerAd);
            }
        }

        if (specialTemplateBanner2IdList != null && specialTemplateBanner2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateBanner2)) {
                specialTemplateBanner2Ad = createAd(AdType.Special, AdInstType.SpecialTemplateBanner2, specialTemplateBanner2IdList);
            }
            if (specialTemplateBanner2Ad != null) {
                allAdHandlers.add(specialTemplateBanner2Ad);
            }
        }

        if (specialTemplateIntersIdList != null && specialTemplateIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateInters)) {
                specialTemplateIntersAd = createAd(AdType.Special, AdInstType.SpecialTemplateInters, specialTemplateIntersIdList);
            }
            if (specialTemplateIntersAd != null) {
                allAdHandlers.add(specialTemplateIntersAd);
            }
        }

        if (specialNativeBannerIdList != null && specialNativeBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialNativeBanner)) {
                specialNativeBannerAd = createAd(AdType.Special, AdInstType.SpecialNativeBanner, specialNativeBannerIdList);
            }
            if (specialNativeBannerAd != null) {
                allAdHandlers.add(specialNativeBannerAd);
            }
        }

        if (specialTemplateTransparentIdList != null && specialTemplateTransparentIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateTransparent)) {
                specialTemplateTransparentAd = createAd(AdType.Special, AdInstType.SpecialTemplateTransparent, specialTemplateTransparentIdList);
            }
            if (specialTemplateTransparentAd != null) {
                allAdHandlers.add(specialTemplateTransparentAd);
            }
        }

        if (specialVideoIdList != null && specialVideoIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialVideo)) {
                specialVideoAd = createAd(AdType.Special, AdInstType.SpecialVideo, specialVideoIdList);
            }
            if (specialVideoAd != null) {
                allAdHandlers.add(specialVideoAd);
            }
        }

        if (specialVideo2IdList != null && specialVideo2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialVideo2)) {
                specialVideo2Ad = createAd(AdType.Special, AdInstType.SpecialVideo2, specialVideo2IdList);
            }
            if (specialVideo2Ad != null) {
                allAdHandlers.add(specialVideo2Ad);
            }
        }

        if (specialIntersIdList != null && specialIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialInters)) {
                specialIntersAd = createAd(AdType.Special, AdInstType.SpecialInters, specialIntersIdList);
            }
            if (specialIntersAd != null) {
                allAdHandlers.add(specialIntersAd);
            }
        }

        if (specialInters2IdList != null && specialInters2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialInters2)) {
                specialInters2Ad = createAd(AdType.Special, AdInstType.SpecialInters2, specialInters2IdList);
            }
            if (specialInters2Ad != null) {
                allAdHandlers.add(specialInters2Ad);
            }
        }

        if (specialNativeIntersIdList != null && specialNativeIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialNativeInters)) {
                specialNativeIntersAd = createAd(AdType.Special, AdInstType.SpecialNativeInters, specialNativeIntersIdList);
            }
            if (specialNativeIntersAd != null) {
                allAdHandlers.add(specialNativeIntersAd);
            }
        }

        if (specialNativeInters2IdList != null && specialNativeInters2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialNativeInters2)) {
                specialNativeInters2Ad = createAd(AdType.Special, AdInstType.SpecialNativeInters2, specialNativeInters2IdList);
            }
            if (specialNativeInters2Ad != null) {
                allAdHandlers.add(specialNativeInters2Ad);
            }
        }

        // One listener is shared by every handler, so the banner exclusion and the showing-state
        // bookkeeping cover all placements the same way.
        AdHandler.AdHandlerListener adHandlerListener = new AdHandler.AdHandlerListener() {
            @Override
            public void hide(AdHandler handler) {

            }

            @Override
            public boolean show(AdHandler handler) {
                // Before a banner-group ad shows, every other banner-group handler is hidden, so
                // at most one banner from this group is on screen. The method returns true for
                // every handler.
                if (bannerTypeAdHandlers.contains(handler)) {
                    // 展示Banner类型广告时隐藏其他Banner类型广告
                    for (AdHandler bannerTypeAdHandler : bannerTypeAdHandlers) {
                        if (bannerTypeAdHandler != handler) {
                            bannerTypeAdHandler.hide();
                        }
                    }
                }
                // Inters and Video shows set skipInOut. Float, Special and Banner shows leave it
                // alone.
                if (handler.type == AdType.Inters || handler.type == AdType.Video) {
                    skipInOut = true;
                }
                return true;
            }

            @Override
            public void onShow(AdHandler handler, boolean isShown) {
                // Updates only when the show succeeded. An interstitial becomes intersShowing,
                // which blocks getIntersFlag. A banner becomes bannerShowing and restarts the
                // refresh countdown through lastBannerShowTime.
                if (isShown) {
                    if (intersTypeAdHandlers.contains(handler)) {
                        intersShowing = handler;
                    } else if (bannerTypeAdHandlers.contains(handler)) {
                        bannerShowing = handler;
                        lastBannerShowTime = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onHide(AdHandler handler) {
                // Only intersShowing is cleared on hide. bannerShowing is left set, so the tick
                // keeps treating the banner as showing until hideBanner or a bidding refresh
                // clears it.
                if (intersTypeAdHandlers.contains(handler)) {
                    intersShowing = null;
                }
            }
        };

        // AdControl.getAdHandlerByInstType, used by showTargetAd and the other target methods, can
        // find only the handlers registered here.
        for (AdHandler adHandler : allAdHandlers) {
            adHandler.setListener(adHandlerListener);
            AdControl.getInstance().saveAdHandle(adHandler);
        }

        // The timer runs 999,999,999 ms (about 11.6 days) in 5000 ms steps and restarts itself
        // when finished. Result 240 is sent only after every handler is built and registered.
        tickCounter = new AdTickCounter(999999999, 5 * 1000);
        tickCounter.start();
        SDKPlatform.getInstance().onResult(240,"");
    }


    /**
     * Reports the outcome through callback before calling show(), so state the callback sets, such
     * as the resume-popup flags, is in place before the ad's own events arrive. Video, Video2 and
     * Video3 requested as an interstitial skip AdControl's filter and use their own fields. Video
     * checks the Video switch, while Video2 and Video3 check the Inters switch.
     */
    public void ejectAd(AdType type, AdInstType instType, boolean check, IEjectAdCallback callback) {
        if (!initFlag) {
            callback.onEjectAdResult(false, "ad not init complete");
            return;
        }
        if(type == AdType.Inters && instType == AdInstType.Video){
            boolean videoFlag = AdControl.getInstance().getSwitchByAdInstType(AdInstType.Video);
            if(!videoFlag || videoAd == null || videoAd.isShow || !videoAd.isReady()){
                callback.onEjectAdResult(false,AdInstType.Video.name());
                return;
            }
            AdControl.getInstance().setVideoAsInters(true);
            videoAd.isVideoAsInters = true;
            callback.onEjectAdResult(true,AdInstType.Video.name());
            videoAd.show();
            return;
        }else if(type == AdType.Inters && instType == AdInstType.Video2){
            boolean interFlag = AdControl.getInstance().getSwitchByAdInstType(AdInstType.Inters);
            if(!interFlag || video2Ad == null || video2Ad.isShow || !video2Ad.isReady()){
                callback.onEjectAdResult(false,AdInstType.Video2.name());
                return;
            }
            AdControl.getInstance().setVideoAsInters(true);
            video2Ad.isVideoAsInters = true;
            callback.onEjectAdResult(true,AdInstType.Video2.name());
            video2Ad.show();
            return;
        }else if(type == AdType.Inters && instType == AdInstType.Video3){
            boolean interFlag = AdControl.getInstance().getSwitchByAdInstType(AdInstType.Inters);
            if(!interFlag || video3Ad == null || video3Ad.isShow || !video3Ad.isReady()){
                callback.onEjectAdResult(false,AdInstType.Video3.name());
                return;
            }
            AdControl.getInstance().setVideoAsInters(true);
            video3Ad.isVideoAsInters = true;
            callback.onEjectAdResult(true,AdInstType.Video3.name());
            video3Ad.show();
            return;
        }
        // All other requests use AdControl's candidate list built from allAdHandlers. The check
        // flag is passed through unchanged.
        List<AdHandler> canEjectAdList = AdControl.getInstance().getCanEjectAdList(type, instType, check, allAdHandlers);
        if (canEjectAdList == null || canEjectAdList.isEmpty()) {
            callback.onEjectAdResult(false, "not exist can eject ad");
            return;
        }
        boolean isReadyFlag = false;
        List<AdHandler> canShowList = new ArrayList<>();
        boolean canShow = true;
        // If any candidate is already showing, the whole request fails, even when another
        // candidate is ready. For example, candidates [A showing, B ready] give "same type ad is
        // showing". Readiness is tested first, so when nothing is ready that message is reported
        // instead.
        for (AdHandler handler : canEjectAdList) {
            if(handler.isShow){
                canShow = false;
            }
            if (handler.isReady()) {
                canShowList.add(handler);
                isReadyFlag =  true;
            }
        }
        if(!isReadyFlag){
            Log.e("ejectAd, not exist load success ad");
            callback.onEjectAdResult(false, "not exist load success ad");
            return;
        }
        if(!canShow){
            Log.e("ejectAd, same type ad is showing");
            callback.onEjectAdResult(false, "same type ad is showing");
            return;
        }
        // canShowList is not empty here because isReadyFlag is true. The first ready candidate
        // wins, so candidate order from AdControl decides which ad shows.
        AdHandler handler = canShowList.get(0);
        if (handler == null) {
            Log.e("ejectAd, can show handler is null");
            callback.onEjectAdResult(false, "can show handler is null");
            return;
        }
        // A video handler picked for an interstitial request is marked as video-as-interstitial,
        // both on the handler and in AdControl. Every other case clears both marks.
        if(type == AdType.Inters && handler.type == AdType.Video){
            AdControl.getInstance().setVideoAsInters(true);
            handler.isVideoAsInters = true;
        }else {
            AdControl.getInstance().setVideoAsInters(false);
            handler.isVideoAsInters = false;
        }
        // The inst type name sent here is what doInoutHandle stores as lastInoutPopupAdType.
        callback.onEjectAdResult(true, handler.instType.name());
        handler.show();
    }


    /**
     * Same checks and choice as the callback overload, but it fails silently. It is used by
     * callers that ignore the outcome.
     */
    public void ejectAd(AdType type, AdInstType instType, boolean check) {
        if (!initFlag) {
            return;
        }
        if(type == AdType.Inters && instType == AdInstType.Video){
            boolean videoFlag = AdControl.getInstance().getSwitchByAdInstType(AdInstType.Video);
            if(!videoFlag || videoAd == null || videoAd.isShow || !videoAd.isReady()){
                return;
            }
            AdControl.getInstance().setVideoAsInters(true);
            videoAd.isVideoAsInters = true;
            videoAd.show();
            return;
        }else if(type == AdType.Inters && instType == AdInstType.Video2){
            boolean interFlag = AdControl.getInstance().getSwitchByAdInstType(AdInstType.Inters);
            if(!interFlag || video2Ad == null || video2Ad.isShow || !video2Ad.isReady()){
                return;
            }
            AdControl.getInstance().setVideoAsInters(true);
            video2Ad.isVideoAsInters = true;
            video2Ad.show();
            return;
        }else if(type == AdType.Inters && instType == AdInstType.Video3){
            boolean interFlag = AdControl.getInstance().getSwitchByAdInstType(AdInstType.Inters);
            if(!interFlag || video3Ad == null || video3Ad.isShow || !video3Ad.isReady()){
                return;
            }
            AdControl.getInstance().setVideoAsInters(true);
            video3Ad.isVideoAsInters = true;
            video3Ad.show();
            return;
        }
        List<AdHandler> canEjectAdList = AdControl.getInstance().getCanEjectAdList(type, instType, check, allAdHandlers);
        if (canEjectAdList == null || canEjectAdList.isEmpty()) {
            return;
        }
        boolean isReadyFlag = false;
        List<AdHandler> canShowList = new ArrayList<>();
        boolean canShow = true;
        for (AdHandler handler : canEjectAdList) {
            if(handler.isShow){
                canShow = false;
            }
            if (handler.isReady()) {
                canShowList.add(handler);
                isReadyFlag =  true;
            }
        }
        if(!isReadyFlag){
            Log.e("ejectAd, not exist load success ad");
            return;
        }
        if(!canShow){
            Log.e("ejectAd, ad is showing");
            return;
        }
        AdHandler handler = canShowList.get(0);
        if (handler == null) {
            Log.e("ejectAd, handler is null");
            return;
        }
        if(type == AdType.Inters && handler.type == AdType.Video){
            handler.isVideoAsInters = true;
            AdControl.getInstance().setVideoAsInters(true);
        }else {
            handler.isVideoAsInters = false;
            AdControl.getInstance().setVideoAsInters(false);
        }
        handler.show();
    }


    /**
     * Runs at most once. The popup timer starts only when AdControl reports the template banner as
     * open, and it takes its begin delay and interval from the template banner's begin and refresh
     * times. The timer runs 100,000,000 ms in 3000 ms steps and restarts when finished.
     */
    private void doPopupHandle() {
        if (isStartPopup) return;
        isStartPopup = true;
        if (AdControl.getInstance().isOpenTemplateBanner()) {
            intoGameTime = System.currentTimeMillis();
            popupBeginTime = AdControl.getInstance().getTemplateBannerBeginTime();
            popupIntervalTime = AdControl.getInstance().getTemplateBannerRefreshTime();
            popupTickCounter = new PopupTickCounter(100000000, 3 * 1000);
            popupTickCounter.start();
        }
    }


    /**
     * Reads AdControl's Splash switch only. No handler or readiness check is involved.
     */
    public boolean getSplashAdSwitch() {
        return AdControl.getInstance().getSwitchByAdInstType(AdInstType.Splash);
    }


    /**
     * Does nothing in this class.
     */
    public void showSplashAd() {
    }


    /**
     * Does nothing in this class.
     */
    public void show(AdType type, String sceneId) {
    }


    /**
     * Does nothing in this class.
     */
    public void hide(AdType type) {
    }


    /**
     * Always returns false in this class.
     */
    public boolean isReady(AdType type, String sceneId) {
        return false;
    }

    // 展示原生大图广告
    public void showNativeBig() {
        // getNativeBigFlag has already made sure nativeBigAd is non-null, switched on and ready.
        // Setting nativeBigShowing stops showBanner until hideNativeBig runs.
        if (!getNativeBigFlag()) return;
        nativeBigShowing = nativeBigAd;
        nativeBigShowing.show();
    }

    /**
     * True only when the handler exists, is not showing, is ready, and its NativeBig switch is on.
     * It is checked in that order, so a null handler returns before any AdControl lookup.
     */
    public boolean getNativeBigFlag() {
        if (nativeBigAd == null) return false;
        boolean isShowing = nativeBigAd.isShow;
        boolean isReady = nativeBigAd.isReady();
        boolean isOpenSwitch = AdControl.getInstance().getSwitchByAdInstType(AdInstType.NativeBig);
        return !isShowing && isReady && isOpenSwitch;
    }

    /**
     * Clearing nativeBigShowing lets showBanner and the tick's reshow put banners up again.
     */
    public void hideNativeBig() {
        if (nativeBigShowing == null) return;
        nativeBigShowing.hide();
        nativeBigShowing = null;
    }


    // 展示浮窗广告
    public void showFloatIcon(double xPer, double yPer) {
    }

    /**
     * Always false in this class, to match showFloatIcon doing nothing.
     */
    public boolean getFloatIconFlag() {
        return false;
    }

    public void hideFloatIcon() {
    }


    // 展示浮窗小图广告
    public void showFloatBanner() {
        // The float banners and the Special placements below all go through showTargetAd and
        // getTargetAdFlag. The handler is looked up in AdControl by inst type, not read from the
        // field.
        showTargetAd(AdInstType.FloatBanner);
    }

    public boolean getFloatBannerFlag() {
        return getTargetAdFlag(AdInstType.FloatBanner);
    }

    public void hideFloatBanner() {
        // Makes the same registry lookup and hide() call as hideTargetAd.
        hideAndDestroyTargetAd(AdInstType.FloatBanner);
    }


    // 展示浮窗小图广告2
    public void showFloatBanner2() {
        showTargetAd(AdInstType.FloatBanner2);
    }

    public boolean getFloatBanner2Flag() {
        return getTargetAdFlag(AdInstType.FloatBanner2);
    }

    public void hideFloatBanner2() {
        hideAndDestroyTargetAd(AdInstType.FloatBanner2);
    }


    // 展示模板Banner广告
    public void showTemplateBannerAd() {
        showTargetAd(AdInstType.TemplateBanner);
    }


    // 展示模板Banner广告2
    public void showTemplateBanner2Ad() {
        showTargetAd(AdInstType.TemplateBanner2);
    }

    public void hideTemplateBanner2Ad() {
        hideAndDestroyTargetAd(AdInstType.TemplateBanner2);
    }


    // 展示原生Banner广告
    public void showNativeBannerAd() {
        showTargetAd(AdInstType.NativeBanner);
    }


    // 展示特殊模板广告
    public void showSpecialTemplateBanner() {
        showTargetAd(AdInstType.SpecialTemplateBanner);
    }

    public boolean getSpecialTemplateBannerFlag() {
        return getTargetAdFlag(AdInstType.SpecialTemplateBanner);
    }


    // 展示特殊模板插屏广告
    public void showSpecialTemplateInters() {
        showTargetAd(AdInstType.SpecialTemplateInters);
    }


    // 展示特殊原生Banner广告
    public void showSpecialNativeBanner() {
        showTargetAd(AdInstType.SpecialNativeBanner);
    }


    // 展示特殊透明模板广告
    public void showSpecialTemplateTransparent() {
        showTargetAd(AdInstType.SpecialTemplateTransparent);
    }

    public boolean getSpecialTemplateTransparentFlag() {
        return getTargetAdFlag(AdInstType.SpecialTemplateTransparent);
    }


    // 展示特殊视频广告
    public void showSpecialVideo() {
        showTargetAd(AdInstType.SpecialVideo);
    }


    // 展示特殊视频广告2
    public void showSpecialVideo2() {
        showTargetAd(AdInstType.SpecialVideo2);
    }


    /**
     * 指定广告能否展示
     */
    public boolean getTargetAdFlag(AdInstType instType) {
        // Runs the same three checks as showTargetAd, in the same order: switch, registered
        // handler, then not showing and ready. Callers can ask before showing and get the same
        // answer, with the same debug log on failure.
        boolean isOpen = AdControl.getInstance().getSwitchByAdInstType(instType);
        if(!isOpen){
            Log.d("showTargetAd:" + instType.name() + " 开关未打开");
            return false;
        }
        AdHandler adHandler = AdControl.getInstance().getAdHandlerByInstType(instType);
        if(adHandler == null){
            Log.d("showTargetAd:" + instType.name() + " 广告对象为空");
            return false;
        }
        if(adHandler.isShow || !adHandler.isReady()){
            Log.d("showTargetAd:" + instType.name() + " 广告正在展示或未准备好");
            return false;
        }
        return true;
    }


    /**
     * 展示指定的广告
     */
    public void showTargetAd(AdInstType instType) {
        // Shows only when the inst type's switch is on, a handler is registered, and that handler
        // is not showing and is ready. Any failure logs the reason and returns without telling the
        // caller.
        boolean isOpen = AdControl.getInstance().getSwitchByAdInstType(instType);
        if(!isOpen){
            Log.d("showTargetAd:" + instType.name() + " 开关未打开");
            return;
        }
        AdHandler adHandler = AdControl.getInstance().getAdHandlerByInstType(instType);
        if(adHandler == null){
            Log.d("showTargetAd:" + instType.name() + " 广告对象为空");
            return;
        }
        if(adHandler.isShow || !adHandler.isReady()){
            Log.d("showTargetAd:" + instType.name() + " 广告正在展示或未准备好");
            return;
        }
        adHandler.show();
    }


    /**
     * 隐藏指定的广告
     */
    public void hideTargetAd(AdInstType instType) {
        // No switch check, so an ad can still be hidden after its switch has been turned off.
        AdHandler adHandler = AdControl.getInstance().getAdHandlerByInstType(instType);
        if(adHandler == null) return;
        adHandler.hide();
    }


    /**
     * 隐藏并销毁指定的广告
     */
    public void hideAndDestroyTargetAd(AdInstType instType) {
        // Looks up the handler through the registry and only calls hide() on it, the same calls as
        // hideTargetAd.
        AdHandler adHandler = AdControl.getInstance().getAdHandlerByInstType(instType);
        if(adHandler == null) return;
        adHandler.hide();
    }


    /**
     * The position is stored before any guard, so a later reshow from the timer uses the latest
     * requested spot even if this call returns early. A repeat request from the game is ignored
     * while a banner request is active. A call blocked by a showing interstitial or video returns
     * before hasShowBanner is set, so the timer will not retry it.
     */
    public void showBanner(int pos) {
        lastBannerPos = pos;
        if (hasShowBanner && !showBannerByInner) return;
        // 插屏或视频正在展示
        if (AdControl.getInstance().isShowIntersOrVideo()) return;

        // From here on, hasShowBanner is true even when nothing shows in the end. The five-second
        // tick then keeps retrying through innerShowBanner.
        showBannerByInner = false;
        hasShowBanner = true;

        // 原生大图展示时，不展示banner
        if (nativeBigShowing != null) {
            Log.e("native big is showing");
            return;
        }
        // In bidding mode the banner group is handed to AdControl and the ranked groups come back.
        // Otherwise AdControl returns the group filtered by switch.
        List<AdHandler> canShowHandlers = new ArrayList<>(bannerTypeAdHandlers);
        if (AdControl.getInstance().isEnableBidding()) {
            AdControl.getInstance().setBiddingBannerGroups(canShowHandlers);
            canShowHandlers = AdControl.getInstance().getBiddingBannerGroups();
        } else {
            canShowHandlers = AdControl.getInstance().getEnableBannerTypes(bannerTypeAdHandlers);
        }
        // If no candidate is left, nothing shows. The request stays active, so the tick tries
        // again once the refresh period has passed since the last close.
        if (canShowHandlers == null || canShowHandlers.isEmpty()) return;
        canShowBannerList.clear();
        boolean canShow = true;
        boolean canShowFlag = false;
        for (AdHandler handler : canShowHandlers) {
            if(handler.isShow){
                canShow = false;
            }
            if (handler.isReady()) {
                canShowBannerList.add(handler);
                canShowFlag =  true;
            }
        }
        if(!canShow || !canShowFlag) return;
        // Picks the first ready candidate. sceneId is cleared and the position passed on before
        // show(); the listener's show callback then hides the other banner-group ads.
        bannerShowing = canShowBannerList.get(0);
        bannerShowing.sceneId = null;
        bannerShowing.bannerShowPos = pos;
        bannerShowing.show();
    }

    /**
     * Marks the call as internal so showBanner's repeat-request guard lets it through. It reuses
     * the last requested position.
     */
    protected void innerShowBanner() {
        showBannerByInner = true;
        showBanner(lastBannerPos);
    }


    /**
     * hasShowBanner is cleared first, so the tick stops refreshing even when no banner is
     * currently showing.
     */
    public void hideBanner() {
        hasShowBanner = false;
        if (bannerShowing == null) return;
        bannerShowing.hide();
        bannerShowing = null;
    }


    /**
     * Also fills canShowIntersList, which showInters reads right afterwards. Any interstitial
     * already showing makes this false at once. In bidding mode the interstitial group is ranked
     * by eCPM. Otherwise videoAd is added before AdControl filters the list by switch.
     */
    public boolean getIntersFlag() {
        if (intersShowing != null) {
            Log.e("正在展示插屏类型广告");
            return false;
        }
        boolean canShowFlag = false;
        List<AdHandler> canShowHandlers = new ArrayList<>(intersTypeAdHandlers);
        if (AdControl.getInstance().isEnableBidding()) {
            AdControl.getInstance().setBiddingIntersGroups(canShowHandlers);
            canShowHandlers = AdControl.getInstance().getBiddingGroupsByEcpm();
        } else {
            canShowHandlers.add(videoAd);
            canShowHandlers = AdControl.getInstance().getEnableIntersTypes(canShowHandlers);
        }
        if (canShowHandlers == null || canShowHandlers.isEmpty()) return false;
        canShowIntersList.clear();
        boolean canShow = true;
        // One showing candidate blocks everything, as in ejectAd. The result is true only when
        // nothing is showing and at least one candidate is ready.
        for (AdHandler handler : canShowHandlers) {
            if(handler.isShow){
                canShow = false;
            }
            if (handler.isReady()) {
                canShowIntersList.add(handler);
                canShowFlag =  true;
            }
        }
        if(!canShow) return false;
        return canShowFlag;
    }


    public void showInters() {
        boolean isCanShow = getIntersFlag();
        if (!isCanShow) {
            // Failures are reported with code 1002 and an AdParams of type Inters, not returned to
            // the caller.
            AdParams adParams = new AdParams().setType(AdType.Inters).setErrorMsg("插屏广告未准备好");
            SDKAdPlatform.getInstance().onResult(1002, adParams);
            return;
        }
        // 是否达到插屏展示限制条件
        boolean isAttainInters = AdControl.getInstance().isAttainIntersIntervalLimit();
        // Fails when AdControl says the interval limit has been reached, or when a delayed show is
        // already waiting.
        if (isAttainInters || intersIsDelayShow) {
            AdParams adParams = new AdParams().setType(AdType.Inters).setErrorMsg("未达到插屏展示条件或将要延迟展示");
            SDKAdPlatform.getInstance().onResult(1002, adParams);
            return;
        }

        // 是否达到延迟展示限制条件
        boolean isAttainIntersDelay = AdControl.getInstance().isAttainIntersDelayLimit();
        // The delay is in milliseconds because postDelayed takes milliseconds. The show happens at
        // once when delays are disabled, when the delay limit has not been reached, or when the
        // random delay is zero or negative.
        int delayTime = AdControl.getInstance().getIntersDelayRandomTime();

        // 处理展示插屏
        if (isDisableIntersDelay || !isAttainIntersDelay || delayTime <= 0) {
            // The first candidate from getIntersFlag is used. A video picked for an interstitial
            // is marked video-as-interstitial; any other type clears that mark.
            final AdHandler handler = canShowIntersList.get(0);
            handler.sceneId = null;
            if(handler.type == AdType.Video){
                AdControl.getInstance().setVideoAsInters(true);
                handler.isVideoAsInters = true;
            }else {
                AdControl.getInstance().setVideoAsInters(false);
                handler.isVideoAsInters = false;
            }
            handler.show();
        } else {
            intersIsDelayShow = true;
            // Example: a delay of 1500 ms shows the ad 1.5 s later, and showInters reports failure
            // until then. new Handler() binds to the calling thread's Looper, so showInters must
            // be called on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // canShowIntersList is read when the delay ends, not when it is scheduled. It
                    // therefore holds whatever the most recent getIntersFlag call left in it; when
                    // that call found nothing ready, the pending show is dropped.
                    if (canShowIntersList.isEmpty()) {
                        intersIsDelayShow = false;
                        return;
                    }
                    final AdHandler handler = canShowIntersList.get(0);
                    handler.sceneId = null;
                    if(handler.type == AdType.Video){
                        AdControl.getInstance().setVideoAsInters(true);
                        handler.isVideoAsInters = true;
                    }else {
                        AdControl.getInstance().setVideoAsInters(false);
                        handler.isVideoAsInters = false;
                    }
                    handler.show();
                    intersIsDelayShow = false;
                }
            }, delayTime);
        }
    }


    /**
     * Fills canShowVideoList for showVideo. In bidding mode videoAd joins the interstitial group
     * before eCPM ranking. Otherwise the switched-on interstitials come first, then videoAd is put
     * in front if its switch is on. Example: enabled [I1] with video ready gives [video, I1], and
     * video is picked. If the video is not ready, I1 is used as the video.
     */
    public boolean getVideoFlag() {
        boolean canShowFlag = false;
        List<AdHandler> canShowHandlers = new ArrayList<>(intersTypeAdHandlers);
        if (AdControl.getInstance().isEnableBidding()) {
            canShowHandlers.add(videoAd);
            AdControl.getInstance().setBiddingIntersGroups(canShowHandlers);
            canShowHandlers = AdControl.getInstance().getBiddingGroupsByEcpm();
        } else {
            canShowHandlers = AdControl.getInstance().getEnableIntersTypes(canShowHandlers);
            // A null filter result is replaced by an empty list, so videoAd can still be added in
            // front.
            if (canShowHandlers == null) {
                canShowHandlers = new ArrayList<>();
            }
            if (videoAd != null) {
                boolean isEnable = AdControl.getInstance().getSwitchByAdInstType(videoAd.instType);
                if (isEnable) {
                    canShowHandlers.add(0, videoAd);
                }
            }
        }
        canShowVideoList.clear();
        boolean canShow = true;
        for (AdHandler handler : canShowHandlers) {
            if(handler.isShow){
                canShow = false;
            }
            if (handler.isReady()) {
                canShowVideoList.add(handler);
                canShowFlag =  true;
            }
        }
        // The same one-showing-blocks-all rule as getIntersFlag applies. Candidates that are not
        // ready are skipped.
        if(!canShow) return false;
        return canShowFlag;
    }


    public void showVideo() {
        boolean isCanShow = getVideoFlag();
        if (!isCanShow) {
            AdParams adParams = new AdParams().setType(AdType.Video).setErrorMsg("视频广告未准备好");
            // Failures are reported with code 1004 and an AdParams of type Video.
            SDKAdPlatform.getInstance().onResult(1004, adParams);
            return;
        }
        final AdHandler handler = canShowVideoList.get(0);
        // An interstitial picked for a video request is marked interstitial-as-video on the
        // handler and in AdControl. A real video clears both marks.
        if(handler.type == AdType.Inters){
            handler.isIntersAsVideo = true;
            AdControl.getInstance().setIntersAsVideo(true);
        }else {
            handler.isIntersAsVideo = false;
            AdControl.getInstance().setIntersAsVideo(false);
        }
        handler.show();
    }

    /**
     * 添加监听
     */
    private void addListener() {
        // Called once per initAd, so each listener below is registered once for the life of this
        // object.
        SDKPlatform.getInstance().addActivityListener(new IActivityListener() {
            @Override
            public void onCreate() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
                // Pausing freezes the popup timer's actions. The timer keeps running but each tick
                // returns early.
                isPause = true;
            }

            @Override
            public void onResume() {
                isPause = false;
                // Custom handling, or a check already queued, skips this resume. The 200 ms delay
                // lets the activity settle before doInoutHandle decides whether to eject an
                // interstitial.
                if (isSupportCustomInout || isDoInout) return;
                isDoInout = true;
                // 延迟200毫秒后处理入出
                new Handler().postDelayed(() -> {
                    isDoInout = false;
                    doInoutHandle();
                }, 200);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });

        SDKPlatform.getInstance().addSDKListener(new ISDKListener() {
            @Override
            public void onInitResult(int resultCode, String result) {

            }

            @Override
            public void onResult(int resultCode, String result) {

            }

            @Override
            public void onRedeemResult(String result) {

            }

            @Override
            public void onLoginResult(int resultCode, UserInfo userInfo) {
                // Only normal and visitor login success lift the resume-popup block. Other login
                // results leave it as it was.
                if(resultCode == SDKPlatform.CODE_LOGIN_SUCCESS || resultCode == SDKPlatform.CODE_VISITOR_LOGIN_SUCCESS){
                    limitInout = false;
                }
            }

            @Override
            public void onSwitchAccount(UToken token) {

            }

            @Override
            public void onLogout() {
            }

            @Override
            public void onPayResult(int resultCode, String result) {

            }
        });


        // Ends an in-progress resume popup when a 1002 ad result arrives whose inst type name
        // matches the stored one. Example: the resume popup showed Inters, so "Inters" was stored,
        // and a later 1002 for Inters clears isRunInoutHandle. Results for other types, or with no
        // inst type, are ignored.
        SDKAdPlatform.getInstance().addAdListener((resultCode, adParams) -> {
            if (!isRunInoutHandle || resultCode != 1002) return;
            AdInstType instType = adParams.getInstType();
            if (instType == null || !instType.name().equals(lastInoutPopupAdType)) return;
            isRunInoutHandle = false;
        });
    }


    /**
     * 开启入出限制
     */
    protected void enableLimitInout() {
        // Blocks resume popups again until the next successful login.
        limitInout = true;
    }


    /**
     * 入出处理
     */
    private void doInoutHandle() {
        // 未开启入出功能
        if (!AdControl.getInstance().isOpenInout()) return;

        // Runs on each resume: the feature switch in AdControl, then the login block, then the
        // in-progress flag, then AdControl's interval limit. It ejects an interstitial only when
        // all of them allow it.
        if (limitInout) {
            Log.d("is limit inout");
            return;
        }

        // 是否正在处理入出
        if (isRunInoutHandle) {
            Log.d("is run inout handle");
            return;
        }

        // 是否达到入出间隔限制条件
        boolean isAttain = AdControl.getInstance().isAttainInoutIntervalLimit();
        if (isAttain) return;

        // On success the shown inst type name is stored, the in-progress flag is set, and
        // AdControl records the run time for its interval limit. On failure the flag is cleared so
        // the next resume can try again.
        IEjectAdCallback callback = (resultFlag, result) -> {
            if (resultFlag) {
                lastInoutPopupAdType = result;
                isRunInoutHandle = true;
                AdControl.getInstance().setInoutLastRunTime();
            } else {
                isRunInoutHandle = false;
            }
        };

        Log.d("doInoutHandle");
        // The configured popup type is recorded in AdControl and then ejected without the check
        // flag. Splash does nothing at all, leaving the flags as they were. Any other type records
        // UNKNOWN and clears the in-progress flag.
        AdInstType type = AdControl.getInstance().getInoutPopupType();
        switch (type) {
            case Inters:
                AdControl.getInstance().setInoutShowAdType(AdInstType.Inters);
                ejectAd(AdType.Inters, AdInstType.Inters, false, callback);
                break;
            case IntersVideo:
                AdControl.getInstance().setInoutShowAdType(AdInstType.IntersVideo);
                ejectAd(AdType.Inters, AdInstType.IntersVideo, false, callback);
                break;
            case NativeInters:
                AdControl.getInstance().setInoutShowAdType(AdInstType.NativeInters);
                ejectAd(AdType.Inters, AdInstType.NativeInters, false, callback);
                break;
            case TemplateInters:
                AdControl.getInstance().setInoutShowAdType(AdInstType.TemplateInters);
                ejectAd(AdType.Inters, AdInstType.TemplateInters, false, callback);
                break;
            case Splash:
                break;
            default:
                AdControl.getInstance().setInoutShowAdType(AdInstType.UNKNOWN);
                isRunInoutHandle = false;
                break;
        }
    }


    /**
     * Every five seconds it ticks all handlers, then refreshes the banner unless custom refresh is
     * on or no banner has been requested. The refresh time from AdControl is in seconds.
     */
    class AdTickCounter extends CountDownTimer {

        public AdTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            for (AdHandler handler : allAdHandlers) {
                handler.tick();
            }
            // 判断是否需要刷新Banner
            if (isSupportBannerRefresh || !hasShowBanner) return;
            long currTime = System.currentTimeMillis();
            int secTime = AdControl.getInstance().getBannerRefreshTime();
            // With no banner showing, the banner is shown again once the refresh time has passed
            // since AdControl's last banner close. Example: a refresh time of 30 and a close 31 s
            // ago calls innerShowBanner. Math.abs makes a clock step in either direction count as
            // elapsed time.
            if (bannerShowing == null) {
                // 判断当前时间是否超过上次banner被关闭的时间
                if (Math.abs(currTime - AdControl.getInstance().getBannerLastBeCloseTime()) >= secTime * 1000L) {
                    SDKPlatform.getInstance().runOnMainThread(() -> innerShowBanner());
                }
                return;
            }
            // 判断当前时间是否超过上次banner展示的时间
            if (Math.abs(currTime - lastBannerShowTime) >= secTime * 1000L) {
                // The timestamp is reset before the main-thread post, so the following ticks wait
                // a full period and do not queue the same refresh again.
                lastBannerShowTime = currTime;
                Log.i("refresh banner:" + bannerShowing.instType);
                // 竞价刷新
                if (AdControl.getInstance().isEnableBidding()) {
                    // Ticks run on the timer's own thread, so hide/show are posted to the main
                    // thread. The null check repeats because hideBanner may run before the post
                    // does. Bidding clears bannerShowing, so a later tick reshows through the
                    // ranked groups by the close-time rule.
                    SDKPlatform.getInstance().runOnMainThread(() -> {
                        if (bannerShowing == null) return;
                        bannerShowing.hide();
                        bannerShowing.tick();
                        bannerShowing = null;
                    });
                } else {
                    // 普通刷新
                    SDKPlatform.getInstance().runOnMainThread(() -> {
                        // Normal refresh hides, ticks and shows the same handler again.
                        // bannerShowing is kept, so the next refresh counts from
                        // lastBannerShowTime.
                        if (bannerShowing == null) return;
                        bannerShowing.hide();
                        bannerShowing.tick();
                        bannerShowing.show();
                    });
                }
            }
        }

        @Override
        public void onFinish() {
            // Replaces the finished timer with a fresh one of the same length, so ticking goes on
            // for as long as the object lives.
            tickCounter = new AdTickCounter(999999999, 5 * 1000);
            tickCounter.start();
        }
    }

    /**
     * Every three seconds it considers a timed popup. A tick is skipped while paused, while
     * AdControl forbids operation, while an interstitial or video is showing, or when the current
     * activity is not the main one.
     */
    class PopupTickCounter extends CountDownTimer {

        public PopupTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isPause) return;
            if (AdControl.getInstance().isImputeBanOperate()) return;
            if (AdControl.getInstance().isShowIntersOrVideo()) return;
            if (SDKPlatform.getInstance().getCurrentActivity() != SDKPlatform.getInstance().getMainActivity()) {
                return;
            }

            // 外部判定
            if (isSupportCustomPopup) {
                // The custom hook replaces the timed logic on every tick that passes the guards.
                // isAttainFirstPopup and the interval rules are then never used.
                doCustomPopup();
                return;
            }

            long currTime = System.currentTimeMillis();
            // Example: a begin time of 60 makes the first tick at least 60 s after the timer
            // started try to show the video as an interstitial. A failure is retried on the next
            // tick three seconds later. On success, interval mode begins and doPopupPostProcessing
            // is called.
            if (!isAttainFirstPopup) {
                long interval = currTime - intoGameTime;
                if (interval >= popupBeginTime * 1000L) {
                    ejectAd(AdType.Inters, AdInstType.Video, false, (success, msg) -> {
                        if(success){
                            isAttainFirstPopup = true;
                            doPopupPostProcessing();
                        }
                    });
                }
            } else {
                //不进行二次间隔弹窗
                if (popupIntervalTime == 0) {
                    // An interval of zero means no repeat popups. The timer is cancelled and
                    // dropped; CountDownTimer.cancel also prevents onFinish, so it does not
                    // restart.
                    popupTickCounter.cancel();
                    popupTickCounter = null;
                    return;
                }

                // The interval counts from AdControl's last video hide time, not from the last
                // popup attempt. Example: an interval of 90 and a video hidden 100 s ago leads to
                // an eject; the result is ignored.
                lastPopupAdHideTime = AdControl.getInstance().getVideoLastHideTime();
                long interval = currTime - lastPopupAdHideTime;
                if (interval >= popupIntervalTime * 1000L) {
                    ejectAd(AdType.Inters, AdInstType.Video, false, (success, msg) -> {

                    });

                }
            }

        }

        @Override
        public void onFinish() {
            // Restarts with the same 100,000,000 ms length and 3000 ms step, so popups continue
            // once the long countdown ends.
            popupTickCounter = new PopupTickCounter(100000000, 3 * 1000);
            popupTickCounter.start();
        }
    }

    class SecondTickCounter extends CountDownTimer {

        public SecondTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Cancels only when the stop flag is set and the timer still exists. The tick that
            // sees the flag does not call doSecondTick.
            if (isStopSecondTickCounter && secondTickCounter != null) {
                secondTickCounter.cancel();
                secondTickCounter = null;
                return;
            }
            doSecondTick();
        }

        @Override
        public void onFinish() {
            // Starts a fresh one-second timer of the same length, so doSecondTick keeps firing
            // until the stop flag is set.
            secondTickCounter = new SecondTickCounter(10000000, 1000);
            secondTickCounter.start();
        }
    }


    /**
     * Called once per second by SecondTickCounter from construction until isStopSecondTickCounter
     * is set. It does nothing in this class.
     */
    protected void doSecondTick() {

    }


    /**
     * Called on every popup tick that passes the pause, operation, showing and main-activity
     * checks while isSupportCustomPopup is true. It does nothing in this class.
     */
    protected void doCustomPopup() {

    }


    /**
     * Called once, after the first timed popup's eject succeeds and interval mode has begun. It
     * does nothing in this class.
     */
    protected void doPopupPostProcessing() {

    }
}
