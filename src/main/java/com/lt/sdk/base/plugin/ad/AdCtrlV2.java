/*
 * Builds one ad handler per configured id list, drives the handlers with repeating timers, and
 * chooses which banner, interstitial or video handler to show. onInitSuccess sets initFlag and
 * posts initAd to the main thread. initAd registers activity, SDK and ad listeners, creates
 * handlers through the overridable genAd, gives them one shared listener, registers them with
 * AdControlV2, starts the 5 s AdTickCounter and reports result 240. Once ad parameters are
 * complete (at once, or on SDK result 90), doPopupHandle may start the 3 s PopupTickCounter, which
 * ejects a video as an interstitial. Each resume schedules an inout eject guarded by
 * isRunInoutHandle, which an ad hide or show-failure result releases.
 */
package com.lt.sdk.base.plugin.ad;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.control.AdControlV2;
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

/**
 * 自主控制广告展示
 */
public class AdCtrlV2 {
    /**
     * Set only by onInitSuccess; until then both ejectAd overloads return without showing, and the
     * callback overload reports failure.
     */
    protected boolean initFlag = false;
    /**
     * Id arrays, which must be assigned before initAd runs; each one that is non-null and
     * non-empty at that point yields a handler. splitAndConfuseIds builds such arrays from
     * ";"-separated strings.
     */
    protected String[] bannerIdList;
    protected String[] nativeBannerIdList;
    protected String[] templateBannerIdList;
    protected String[] intersIdList;
    protected String[] nativeIntersIdList;
    protected String[] templateIntersIdList;
    protected String[] videoIdList;
    protected String[] floatBannerIdList;
    protected String[] floatBanner2IdList;
    protected String[] floatBanner3IdList;
    protected String[] specialTemplateBannerIdList;
    protected String[] specialTemplateBanner2IdList;
    protected String[] specialTemplateIntersIdList;
    protected String[] specialNativeBannerIdList;
    protected String[] specialTemplateTransparentIdList;
    protected String[] specialVideoIdList;
    protected String[] specialVideo2IdList;
    protected String[] specialIntersIdList;
    protected String[] specialInters2IdList;

    /**
     * Filled by initAd; a field stays null when its id list is empty, when genAd returns null, or,
     * for the switch-gated types, when isCreateAdNeedSwitch is on and the switch is off.
     */
    protected AdHandlerV2 bannerAd;
    protected AdHandlerV2 nativeBannerAd;
    protected AdHandlerV2 templateBannerAd;
    protected AdHandlerV2 intersAd;
    protected AdHandlerV2 nativeIntersAd;
    protected AdHandlerV2 templateIntersAd;
    protected AdHandlerV2 videoAd;
    protected AdHandlerV2 floatBannerAd;
    protected AdHandlerV2 floatBanner2Ad;
    protected AdHandlerV2 floatBanner3Ad;
    protected AdHandlerV2 specialTemplateBannerAd;
    protected AdHandlerV2 specialTemplateBanner2Ad;
    protected AdHandlerV2 specialTemplateIntersAd;
    protected AdHandlerV2 specialNativeBannerAd;
    protected AdHandlerV2 specialTemplateTransparentAd;
    protected AdHandlerV2 specialVideoAd;
    protected AdHandlerV2 specialVideo2Ad;
    protected AdHandlerV2 specialIntersAd;
    protected AdHandlerV2 specialInters2Ad;

    /**
     * Every created handler; each is ticked every 5 s, gets the shared listener and is the
     * candidate pool passed to getCanEjectAdList.
     */
    protected List<AdHandlerV2> allAdHandlers = new ArrayList<>();
    /**
     * Holds only the Banner, NativeBanner and TemplateBanner handlers; the shared listener uses
     * membership here to apply the banner gating.
     */
    protected List<AdHandlerV2> bannerTypeAdHandlers = new ArrayList<>();
    /**
     * Holds only the Inters, NativeInters and TemplateInters handlers; videoAd is added to copies
     * of this list by getIntersFlag and getVideoFlag, never to the list itself.
     */
    protected List<AdHandlerV2> intersTypeAdHandlers = new ArrayList<>();
    /**
     * Refilled by showBanner, getIntersFlag and getVideoFlag; the show methods take index 0, so
     * the matching flag method must fill the list first.
     */
    protected List<AdHandlerV2> canShowBannerList = new ArrayList<>();
    protected List<AdHandlerV2> canShowIntersList = new ArrayList<>();
    protected List<AdHandlerV2> canShowVideoList = new ArrayList<>();
    protected boolean skipInOut = false;

    // inout变量
    private boolean isRunInoutHandle = false;
    /**
     * Instance type name reported by the last successful inout eject; an ad result releases the
     * inout lock only when its instance type name matches this value.
     */
    private String lastInoutPopupAdType = "";
    /**
     * True while the 200 ms post-resume delay is pending, so several onResume calls inside that
     * window schedule a single inout run.
     */
    protected boolean isDoInout = false;

    // banner逻辑
    protected AdHandlerV2 bannerShowing = null;
    // 插屏逻辑
    protected AdHandlerV2 intersShowing = null;
    /**
     * Written on a successful banner show and when a refresh starts; AdTickCounter compares it
     * with the banner refresh time.
     */
    protected long lastBannerShowTime = 0; // 上次banner展示时间
    /**
     * While true, showInters refuses every new request with result 1002, so at most one delayed
     * show is pending.
     */
    private boolean intersIsDelayShow = false; // 插屏是否正在延迟弹出中
    /**
     * Set by showBanner and cleared by hideBanner; AdTickCounter only auto-shows or refreshes
     * banners while it is true.
     */
    protected boolean hasShowBanner = false; // 是否已调用过showBanner方法
    /**
     * Lets innerShowBanner pass the one-shot guard in showBanner; showBanner clears it again on
     * entry.
     */
    protected boolean showBannerByInner = false; // 是否banner由内部自动弹出
    protected int lastBannerPos = 0; // banner的最后展示位置

    // 其他变量
    private boolean isPause = false;

    // 默认支持控制项
    private boolean isStartPopup = false; // 开始弹窗
    /**
     * Seconds; multiplied by 1000 before being compared with millisecond clocks.
     */
    protected int popupBeginTime = 0; // 弹窗开始时间
    /**
     * Seconds; a value of zero cancels the popup timer right after the first popup.
     */
    protected int popupIntervalTime = 0; // 弹窗间隔时间
    protected long intoGameTime = 0; // 进入游戏时间
    protected long lastPopupAdHideTime = 0; // 上次弹窗类广告（视频类）隐藏时间
    protected SecondTickCounter secondTickCounter; // 二级时间控制器
    protected AdTickCounter tickCounter; // 广告时间控制器
    private PopupTickCounter popupTickCounter; // 弹窗广告时间控制器
    /**
     * Set only when the first popup eject reports success, which switches PopupTickCounter to
     * interval mode.
     */
    protected boolean isAttainFirstPopup = false; // 是否已经达到首次弹窗

    // 自定义支持控制项
    protected boolean isSupportCustomPopup = false; // 是否不支持默认弹窗逻辑
    /**
     * While true, doInoutHandle returns early; a login success result sets it back to false.
     */
    protected boolean isDisableLimitInout = false; // 是否关闭inout触发限制
    protected boolean isSupportCustomInout = false; // 是否不支持默认inout逻辑
    protected boolean isDisableIntersDelay = false; // 是否关闭插屏延迟功能
    /**
     * Applies only to the video, float and special types; banner and interstitial handlers are
     * created whatever the switches say.
     */
    protected boolean isCreateAdNeedSwitch = false; // 是否只创建开关开启的广告
    protected boolean isSupportBannerRefresh = false; // 是否自定义banner刷新逻辑
    /**
     * Read on every SecondTickCounter tick; once true, the next tick cancels the counter and drops
     * it, and a cancelled CountDownTimer never reaches onFinish, so no new counter is started.
     */
    public boolean isStopSecondTickCounter = false; // 是否停止二级定时器

    /**
     * Starts the one-second ticker as soon as the object exists, before any ad initialisation.
     * 10,000,000 ms is about 2 h 47 min, after which onFinish starts a fresh counter.
     */
    public AdCtrlV2() {
        secondTickCounter = new SecondTickCounter(10000000L, 1000L);
        secondTickCounter.start();
    }

    /**
     * Calls doSecondTick once a second for as long as isStopSecondTickCounter stays false.
     */
    class SecondTickCounter extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public SecondTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isStopSecondTickCounter && secondTickCounter != null) {
                secondTickCounter.cancel();
                secondTickCounter = null;
                return;
            }
            doSecondTick();
        }

        @Override
        public void onFinish() {
            // Replaces itself with a new counter so ticking continues beyond one countdown span.
            secondTickCounter = new SecondTickCounter(10000000L, 1000L);
            secondTickCounter.start();
        }
    }


    /**
     * The listener is only added when the ad parameters are not yet complete; result code 90 is
     * the signal that they have arrived.
     */
    protected void onInitSuccess() {
        Log.e("AdCtrl onInitSuccess");
        initFlag = true;
        SDKPlatform.getInstance().runOnMainThread(this::initAd);
        if (AdControlV2.getInstance().isReqAdParamsComplete()) {
            SDKPlatform.getInstance().runOnMainThread(this::doPopupHandle);
        } else {
            SDKPlatform.getInstance().addSDKListener(new ISDKListener() {
                @Override
                public void onInitResult(int code, String msg) {
                }

                @Override
                public void onLoginResult(int code, UserInfo info) {
                }

                @Override
                public void onPayResult(int code, String msg) {
                }

                @Override
                public void onLogout() {
                }

                @Override
                public void onSwitchAccount(UToken token) {
                }

                @Override
                public void onResult(int code, String msg) {
                    // 广告参数请求完成
                    if (code == 90) {
                        SDKPlatform.getInstance().runOnMainThread(() -> doPopupHandle());
                    }
                }

                @Override
                public void onRedeemResult(String msg) {
                }
            });
        }
    }

    /**
     * The isStartPopup guard makes this run at most once, even if both start paths in
     * onInitSuccess fire. The begin and interval times come from the template banner settings, and
     * nothing starts when that switch is closed. The counter ticks every 3 s for 100,000,000 ms
     * (about 27.8 h) and then restarts.
     */
    private void doPopupHandle() {
        if (isStartPopup) return;
        isStartPopup = true;
        if (AdControlV2.getInstance().isOpenTemplateBanner()) {
            intoGameTime = System.currentTimeMillis();
            popupBeginTime = AdControlV2.getInstance().getTemplateBannerBeginTime();
            popupIntervalTime = AdControlV2.getInstance().getTemplateBannerRefreshTime();
            popupTickCounter = new PopupTickCounter(100000000L, 3000L);
            popupTickCounter.start();
        }
    }

    /**
     * Every 3 s, attempts a video-as-interstitial popup, subject to pause, current-activity and
     * already-showing checks.
     */
    class PopupTickCounter extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PopupTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //主页面不可见时不弹出广告
            if (isPause) return;
            //插屏/视频展示中时不弹出广告
            if (AdControlV2.getInstance().isShowIntersOrVideo()) return;
            //当前页面不在主页面，不展示弹出广告
            if (SDKPlatform.getInstance().getCurrentActivity() != SDKPlatform.getInstance().getMainActivity())
                return;
            // The custom hook replaces only the timing logic; the pause, showing and main-activity
            // checks above still apply.
            if (isSupportCustomPopup) {
                doCustomPopup();
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Example: with popupBeginTime 30 the first attempt happens on the first tick at least
            // 30,000 ms after doPopupHandle ran. Failed attempts repeat every tick until one
            // succeeds.
            if (!isAttainFirstPopup) { //如果首次弹窗还没到达，等待到达首次弹窗条件就弹窗
                if (currentTime - intoGameTime >= popupBeginTime * 1000L) {
                    ejectAd(AdType.Inters, AdInstType.Video, false, (success, msg) -> {
                        if (success) {
                            isAttainFirstPopup = true;
                            doPopupPostProcessing();
                        }
                    });
                }
            } else { //首次弹窗已经达到，等待到达弹窗间隔就弹窗
                // A zero interval means there are no repeat popups. Cancelling the counter also
                // stops onFinish from restarting it.
                if (popupIntervalTime == 0) {
                    popupTickCounter.cancel();
                    popupTickCounter = null;
                    return;
                }
                // The interval is measured from the video's last hide time, not from the eject.
                // Example: interval 60 and a hide at H give the next attempt on the first tick at
                // or after H + 60,000 ms.
                lastPopupAdHideTime = AdControlV2.getInstance().getVideoLastHideTime();
                if (currentTime - lastPopupAdHideTime >= popupIntervalTime * 1000L) {
                    ejectAd(AdType.Inters, AdInstType.Video, false, (success, msg) -> {

                    });
                }
            }
        }

        @Override
        public void onFinish() {
            popupTickCounter = new PopupTickCounter(100000000L, 3000L);
            popupTickCounter.start();
        }
    }

    /**
     * Empty hook, called on each qualifying popup tick instead of the default logic when
     * isSupportCustomPopup is true.
     */
    protected void doCustomPopup() {

    }

    /**
     * Empty hook, called once when the first popup eject succeeds.
     */
    protected void doPopupPostProcessing() {

    }

    /**
     * Marks the call as internal, so showBanner bypasses its one-shot guard, and reuses the last
     * position requested.
     */
    protected void innerShowBanner() {
        showBannerByInner = true;
        showBanner(lastBannerPos);
    }

    /**
     * Every 5 s, ticks all handlers and then handles banner auto-show and refresh, unless
     * isSupportBannerRefresh is set or no showBanner call is active.
     */
    class AdTickCounter extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public AdTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            for (AdHandlerV2 adHandler : allAdHandlers) {
                adHandler.tick();
            }
            if (isSupportBannerRefresh || !hasShowBanner) return; // 自定义banner刷新或未调用showBanner
            long currentTime = System.currentTimeMillis();
            int bannerRefreshTime = AdControlV2.getInstance().getBannerRefreshTime(); // 获取banner刷新时间

            if (bannerShowing == null) { // 没有显示
                // With no banner on screen, a re-show waits for the refresh time to pass since
                // AdControlV2's last banner close time; the absolute value also lets the check
                // pass if that time lies in the future by more than the refresh time.
                if (Math.abs(currentTime - AdControlV2.getInstance().getBannerLastBeCloseTime()) < bannerRefreshTime * 1000L) // 是否满足刷新时间
                    return;


                // Goes through innerShowBanner so the full selection in showBanner runs again
                // rather than reusing an old handler.
                SDKPlatform.getInstance().runOnMainThread(AdCtrlV2.this::innerShowBanner);
            } else { // 正在显示
                // Example: refresh time 30 s and a show at S give a refresh on the first 5 s tick
                // at or after S + 30,000 ms.
                if (Math.abs(currentTime - lastBannerShowTime) < bannerRefreshTime * 1000L) // 是否满足刷新时间
                    return;

                // Updated before posting, so later ticks measure from this refresh even if the
                // main-thread work runs late.
                lastBannerShowTime = currentTime;
                Log.i("refresh banner:" + bannerShowing.instType);
                // With bidding, the banner is hidden and cleared, leaving a fresh selection to the
                // no-banner branch on a later tick. Without bidding, the same handler is hidden
                // and shown again.
                if (AdControlV2.getInstance().isEnableBidding()) {
                    SDKPlatform.getInstance().runOnMainThread(() -> {
                        // Re-checked on the main thread because hideBanner may have cleared the
                        // field after the runnable was posted.
                        if (bannerShowing == null) return; // 为空不刷新

                        bannerShowing.hide();
                        bannerShowing.tick();
                        bannerShowing = null;
                    });
                } else {
                    SDKPlatform.getInstance().runOnMainThread(() -> {
                        if (bannerShowing == null) return; // 为空不刷新

                        bannerShowing.hide();
                        bannerShowing.tick();
                        bannerShowing.show();
                    });
                }
            }
        }

        @Override
        public void onFinish() {
            // Restarts after 999,999,999 ms (about 11.6 days) so the 5 s ticks continue.
            tickCounter = new AdTickCounter(999999999L, 5000L);
            tickCounter.start();
        }
    }

    /**
     * 重写该方法，生成对应的广告处理类
     *
     * @param instType 广告实例类型，详细参考AdInstType类
     * @return 广告处理类
     */
    protected AdHandlerV2 genAd(AdInstType instType) {
        // Returning null makes createAd skip every type, so this class creates no handlers unless
        // a subclass overrides genAd.
        return null;
    }

    /**
     * Returns null when genAd has no handler for the instance type; otherwise initialises the
     * handler with its ad type, instance type and ids.
     */
    private AdHandlerV2 createAd(AdType type, AdInstType instType, String[] ids) {
        AdHandlerV2 adHandler = genAd(instType);
        if (adHandler == null) return null;

        adHandler.init(type, instType, ids);
        return adHandler;
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    protected void init() {

    }

    /**
     * 对id进行拆分和打乱
     *
     * @param adIdStr 广告id字符串
     * @return 广告id数组
     */
    protected String[] splitAndConfuseIds(String adIdStr) {
        // Null or empty input gives null, which initAd treats the same as a missing id list.
        if (adIdStr == null || adIdStr.isEmpty()) return null;
        // String.split drops trailing empty pieces but keeps inner ones, so "a;;b" gives three
        // ids, one of them empty.
        String[] idList = adIdStr.split(";");
        if (idList.length == 1) {
            return idList;
        }
        Random random = new Random();

        String temp;
        // Fisher–Yates shuffle in place, so every order is equally likely. Example for three ids:
        // i = 2 swaps slot 2 with a random slot 0..2, then i = 1 swaps slot 1 with slot 0 or 1.
        for (int i = idList.length - 1; i > 0; i--) {
            int randomIndex = random.nextInt(i + 1);
            temp = idList[randomIndex];
            idList[randomIndex] = idList[i];
            idList[i] = temp;
        }
        return idList;
    }

    protected void initAd() {
        // Registers the listeners once per initAd call; a second call adds a second set.
        addListener();
        // 创建广告处理类
        if (bannerIdList != null && bannerIdList.length > 0) {
            bannerAd = createAd(AdType.Banner, AdInstType.Banner, bannerIdList);
            if (bannerAd != null) {
                bannerTypeAdHandlers.add(bannerAd);
                allAdHandlers.add(bannerAd);
            }
        }

        if (nativeBannerIdList != null && nativeBannerIdList.length > 0) {
            nativeBannerAd = createAd(AdType.Banner, AdInstType.NativeBanner, nativeBannerIdList);
            if (nativeBannerAd != null) {
                bannerTypeAdHandlers.add(nativeBannerAd);
                allAdHandlers.add(nativeBannerAd);
            }
        }

        if (templateBannerIdList != null && templateBannerIdList.length > 0) {
            templateBannerAd = createAd(AdType.Banner, AdInstType.TemplateBanner, templateBannerIdList);
            if (templateBannerAd != null) {
                bannerTypeAdHandlers.add(templateBannerAd);
                allAdHandlers.add(templateBannerAd);
            }
        }

        if (intersIdList != null && intersIdList.length > 0) {
            intersAd = createAd(AdType.Inters, AdInstType.Inters, intersIdList);
            if (intersAd != null) {
                intersTypeAdHandlers.add(intersAd);
                allAdHandlers.add(intersAd);
            }
        }

        if (nativeIntersIdList != null && nativeIntersIdList.length > 0) {
            nativeIntersAd = createAd(AdType.Inters, AdInstType.NativeInters, nativeIntersIdList);
            if (nativeIntersAd != null) {
                intersTypeAdHandlers.add(nativeIntersAd);
                allAdHandlers.add(nativeIntersAd);
            }
        }

        if (templateIntersIdList != null && templateIntersIdList.length > 0) {
            templateIntersAd = createAd(AdType.Inters, AdInstType.TemplateInters, templateIntersIdList);
            if (templateIntersAd != null) {
                intersTypeAdHandlers.add(templateIntersAd);
                allAdHandlers.add(templateIntersAd);
            }
        }

        if (videoIdList != null && videoIdList.length > 0) {
            // This switch check asks AdControl, whereas the rest of the class asks AdControlV2.
            // When it fails, videoAd stays unset and nothing is added.
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.Video))
                videoAd = createAd(AdType.Video, AdInstType.Video, videoIdList);
            if (videoAd != null) {
                allAdHandlers.add(videoAd);
            }
        }

        if (floatBannerIdList != null && floatBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatBanner))
                floatBannerAd = createAd(AdType.Float, AdInstType.FloatBanner, floatBannerIdList);
            if (floatBannerAd != null) {
                allAdHandlers.add(floatBannerAd);
            }
        }

        if (floatBanner2IdList != null && floatBanner2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatBanner2))
                floatBanner2Ad = createAd(AdType.Float, AdInstType.FloatBanner2, floatBanner2IdList);
            if (floatBanner2Ad != null) {
                allAdHandlers.add(floatBanner2Ad);
            }
        }

        if (floatBanner3IdList != null && floatBanner3IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.FloatBanner3))
                floatBanner3Ad = createAd(AdType.Float, AdInstType.FloatBanner3, floatBanner3IdList);
            if (floatBanner3Ad != null) {
                allAdHandlers.add(floatBanner3Ad);
            }
        }

        if (specialTemplateBannerIdList != null && specialTemplateBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateBanner))
                specialTemplateBannerAd = createAd(AdType.Special, AdInstType.SpecialTemplateBanner, specialTemplateBannerIdList);
            if (specialTemplateBannerAd != null) {
                allAdHandlers.add(specialTemplateBannerAd);
            }
        }

        if (specialTemplateBanner2IdList != null && specialTemplateBanner2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateBanner2))
                specialTemplateBanner2Ad = createAd(AdType.Special, AdInstType.SpecialTemplateBanner2, specialTemplateBanner2IdList);
            if (specialTemplateBanner2Ad != null) {
                allAdHandlers.add(specialTemplateBanner2Ad);
            }
        }

        if (specialTemplateIntersIdList != null && specialTemplateIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateInters))
                specialTemplateIntersAd = createAd(AdType.Special, AdInstType.SpecialTemplateInters, specialTemplateIntersIdList);
            if (specialTemplateIntersAd != null) {
                allAdHandlers.add(specialTemplateIntersAd);
            }
        }

        if (specialNativeBannerIdList != null && specialNativeBannerIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialNativeBanner))
                specialNativeBannerAd = createAd(AdType.Special, AdInstType.SpecialNativeBanner, specialNativeBannerIdList);
            if (specialNativeBannerAd != null) {
                allAdHandlers.add(specialNativeBannerAd);
            }
        }

        if (specialTemplateTransparentIdList != null && specialTemplateTransparentIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialTemplateTransparent))
                specialTemplateTransparentAd = createAd(AdType.Special, AdInstType.SpecialTemplateTransparent, specialTemplateTransparentIdList);
            if (specialTemplateTransparentAd != null) {
                allAdHandlers.add(specialTemplateTransparentAd);
            }
        }

        if (specialVideoIdList != null && specialVideoIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialVideo))
                specialVideoAd = createAd(AdType.Special, AdInstType.SpecialVideo, specialVideoIdList);
            if (specialVideoAd != null) {
                allAdHandlers.add(specialVideoAd);
            }
        }

        if (specialVideo2IdList != null && specialVideo2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialVideo2))
                specialVideo2Ad = createAd(AdType.Special, AdInstType.SpecialVideo2, specialVideo2IdList);
            if (specialVideo2Ad != null) {
                allAdHandlers.add(specialVideo2Ad);
            }
        }

        if (specialIntersIdList != null && specialIntersIdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialInters))
                specialIntersAd = createAd(AdType.Special, AdInstType.SpecialInters, specialIntersIdList);
            if (specialIntersAd != null) {
                allAdHandlers.add(specialIntersAd);
            }
        }

        if (specialInters2IdList != null && specialInters2IdList.length > 0) {
            if (!isCreateAdNeedSwitch || AdControl.getInstance().getSwitchByAdInstType(AdInstType.SpecialInters2))
                specialInters2Ad = createAd(AdType.Special, AdInstType.SpecialInters2, specialInters2IdList);
            if (specialInters2Ad != null) {
                allAdHandlers.add(specialInters2Ad);
            }
        }

        // The show callback acts as a veto. Banner-type handlers are refused while AdControlV2
        // returns a non-null banner or interstitial instance, and every approved interstitial or
        // video show sets skipInOut.
        AdHandlerV2.AdHandlerListener listener = new AdHandlerV2.AdHandlerListener() {

            @Override
            public boolean show(AdHandlerV2 adHandler) {
                // 展示类型为banner
                if (bannerTypeAdHandlers.contains(adHandler)) {
                    // 模板banner展示时机
                    if (AdControlV2.getInstance().getIsShowBannerInst() != null) return false;
                    // 模板插屏展示时机
                    if (AdControlV2.getInstance().getIsShowIntersInst() != null) return false;
                }

                if (adHandler.type == AdType.Inters || adHandler.type == AdType.Video) {
                    skipInOut = true;
                }
                return true;
            }

            @Override
            public void onShow(AdHandlerV2 adHandler, boolean isShowSuccess) {
                // Only successful banner shows restart the refresh clock used by AdTickCounter.
                if (isShowSuccess && bannerTypeAdHandlers.contains(adHandler)) {
                    lastBannerShowTime = System.currentTimeMillis();
                }
            }

            @Override
            public void hide(AdHandlerV2 adHandler) {

            }

            @Override
            public void onHide(AdHandlerV2 adHandler) {
            }
        };

        // Every handler shares the same listener object and is registered with AdControlV2 in
        // creation order.
        for (AdHandlerV2 adHandler : allAdHandlers) {
            adHandler.setListener(listener);
            AdControlV2.getInstance().saveAdHandle(adHandler);
        }
        tickCounter = new AdTickCounter(999999999L, 5000L);
        tickCounter.start();

        // 广告初始化完成
        SDKPlatform.getInstance().onResult(240, "");
    }

    /**
     * 重写该方法，控制开屏使用哪个渠道的广告
     *
     * @return 是否有开屏开关
     */
    public boolean getSplashAdSwitch() {
        // Reads only the Splash switch from AdControlV2.
        if (AdControlV2.getInstance().getSwitchByAdInstType(AdInstType.Splash))
            return true;
        return false;
    }

    /**
     * Same selection as the callback overload below, but it fails silently.
     */
    public void ejectAd(AdType adType, AdInstType instType, boolean isIgnoreLimit) {
        if (!initFlag) return;

        // A video requested as an interstitial bypasses getCanEjectAdList and isIgnoreLimit and
        // uses videoAd directly.
        if (adType == AdType.Inters && instType == AdInstType.Video) { // 视频当插屏
            if (!AdControlV2.getInstance().getSwitchByAdInstType(AdInstType.Video)) { // 无效配置
                return;
            }

            if (videoAd != null && !videoAd.isShowing && videoAd.isReady()) { // 抽取插屏
                AdControlV2.getInstance().setVideoAsInters(true);
                videoAd.isVideoAsInters = true;
                videoAd.show();
            }
            return;
        }

        // A single candidate that is already showing blocks the eject even if other candidates are
        // ready; otherwise the first ready candidate in the returned order is shown.
        List<AdHandlerV2> canEjectAdList = AdControlV2.getInstance().getCanEjectAdList(adType, instType, isIgnoreLimit, allAdHandlers);
        if (canEjectAdList == null || canEjectAdList.isEmpty()) return;

        boolean isExistCanShowAd = false; // 是否存在可展示广告
        boolean isNotExistShowing = true; // 是否不存在正在展示广告
        List<AdHandlerV2> list = new ArrayList<>();
        for (AdHandlerV2 adHandler : canEjectAdList) {
            if (adHandler.isShowing) {
                isNotExistShowing = false;
            }

            if (adHandler.isReady()) {
                list.add(adHandler);
                isExistCanShowAd = true;
            }
        }

        if (!isExistCanShowAd) { // 不存在可以展示的广告,不弹此广告，等下个广告
            Log.e("ejectAd, not exist load success ad");
            return;
        }

        if (!isNotExistShowing) { // 同类型广告正在展示
            Log.e("ejectAd, ad is showing");
            return;
        }
        AdHandlerV2 canShowAd = list.get(0);
        if (canShowAd == null) {
            Log.e("ejectAd, handler is null");
            return;
        }

        // The video-as-interstitial flag is written on both the handler and AdControlV2 before
        // show(), and is reset for other types so that an earlier value does not carry over.
        if (adType == AdType.Inters && canShowAd.type == AdType.Video) { // 视频当插屏
            canShowAd.isVideoAsInters = true;
            AdControlV2.getInstance().setVideoAsInters(true);
        } else {
            canShowAd.isVideoAsInters = false;
            AdControlV2.getInstance().setVideoAsInters(false);
        }
        canShowAd.show();
    }

    /**
     * The callback is called on every path, before show() on success, with the instance type name
     * as msg. A later show failure is reported separately through the ad listener as code 1009.
     */
    public void ejectAd(AdType adType, AdInstType instType, boolean isIgnoreLimit, IEjectAdCallback callback) {
        // The callback must not be null, because every exit path calls it, including this first
        // one.
        if (!initFlag) {
            callback.onEjectAdResult(false, "ad not init complete");
            return;
        }

        if (adType == AdType.Inters && instType == AdInstType.Video) { // 视频当插屏
            if (!AdControlV2.getInstance().getSwitchByAdInstType(AdInstType.Video)) { // 无效配置
                // On the video path the message is the Video name even on failure; only a success
                // message is kept by the inout callback.
                callback.onEjectAdResult(false, AdInstType.Video.name());
                return;
            }

            if (videoAd != null && !videoAd.isShowing && videoAd.isReady()) { // 抽取插屏
                AdControlV2.getInstance().setVideoAsInters(true);
                videoAd.isVideoAsInters = true;
                callback.onEjectAdResult(true, AdInstType.Video.name());
                videoAd.show();
            } else {
                callback.onEjectAdResult(false, AdInstType.Video.name());
            }
            return;
        }

        List<AdHandlerV2> canEjectAdList = AdControlV2.getInstance().getCanEjectAdList(adType, instType, isIgnoreLimit, allAdHandlers);
        if (canEjectAdList == null || canEjectAdList.isEmpty()) {
            callback.onEjectAdResult(false, "not exist can eject ad");
            return;
        }

        boolean isExistCanShowAd = false; // 是否存在可展示广告
        boolean isNotExistShowing = true; // 是否不存在正在展示广告
        List<AdHandlerV2> list = new ArrayList<>();
        for (AdHandlerV2 adHandler : canEjectAdList) {
            if (adHandler.isShowing) {
                isNotExistShowing = false;
            }

            if (adHandler.isReady()) {
                list.add(adHandler);
                isExistCanShowAd = true;
            }
        }

        if (!isExistCanShowAd) { // 不存在可以展示的广告,不弹此广告，等下个广告
            Log.e("ejectAd, not exist load success ad");
            callback.onEjectAdResult(false, "not exist load success ad");
            return;
        }

        if (!isNotExistShowing) { // 同类型广告正在展示
            Log.e("ejectAd, same type ad is showing");
            callback.onEjectAdResult(false, "same type ad is showing");
            return;
        }
        AdHandlerV2 canShowAd = list.get(0);
        if (canShowAd == null) {
            Log.e("ejectAd, can show handler is null");
            callback.onEjectAdResult(false, "can show handler is null");
            return;
        }

        if (adType == AdType.Inters && canShowAd.type == AdType.Video) { // 视频当插屏
            AdControlV2.getInstance().setVideoAsInters(true);
            canShowAd.isVideoAsInters = true;
        } else {
            AdControlV2.getInstance().setVideoAsInters(false);
            canShowAd.isVideoAsInters = false;
        }
        // Reporting success before show() lets the inout callback set its lock and type name
        // before any hide or failure result from this show can arrive to release it.
        callback.onEjectAdResult(true, canShowAd.instType.name());
        canShowAd.show();
    }

    /**
     * 显示广告
     *
     * @param position banner展示位置
     */
    public void showBanner(int position) {
        lastBannerPos = position;
        if (!hasShowBanner || showBannerByInner) {
            showBannerByInner = false;
            // Set before the early returns, so when no banner is ready AdTickCounter keeps
            // retrying through innerShowBanner.
            hasShowBanner = true;

            List<AdHandlerV2> enableBannerTypes;
            ArrayList<AdHandlerV2> list = new ArrayList<>(bannerTypeAdHandlers);
            // With bidding, a copy of the banner handlers is handed to AdControlV2 and the groups
            // it returns are used; otherwise AdControlV2 filters the handler list.
            if (AdControlV2.getInstance().isEnableBidding()) {
                AdControlV2.getInstance().setBiddingBannerGroups(list);
                enableBannerTypes = AdControlV2.getInstance().getBiddingBannerGroups();
            } else {
                enableBannerTypes = AdControlV2.getInstance().getEnableBannerTypes(bannerTypeAdHandlers);
            }
            if (enableBannerTypes == null || enableBannerTypes.isEmpty()) return;

            boolean isExistShowing = false;
            boolean hasReady = false;
            canShowBannerList.clear();
            for (AdHandlerV2 adHandler : enableBannerTypes) {
                if (adHandler.isShowing) {
                    isExistShowing = true;
                }

                if (adHandler.isReady()) {
                    canShowBannerList.add(adHandler);
                    hasReady = true;
                }
            }

            // Any enabled banner already showing blocks a new one, and bannerShowing is only
            // assigned when show() is actually issued.
            if (isExistShowing || !hasReady) {
                return;
            }
            bannerShowing = canShowBannerList.get(0);
            bannerShowing.show();
        }
    }

    /**
     * 隐藏所有banner广告
     */
    public void hideBanner() {
        // Clearing hasShowBanner stops auto-refresh and lets the next showBanner call go through
        // its guard.
        hasShowBanner = false;
        if (bannerShowing == null) return;
        bannerShowing.hide();
        bannerShowing = null;
    }

    /**
     * 获取插屏展示标志
     */
    public boolean getIntersFlag() {
        //插屏广告正在展示中，跳过本次展示代码
        if (intersShowing != null) {
            Log.e("正在展示插屏类型广告");
            return false;
        }

        List<AdHandlerV2> enableIntersTypes;
        ArrayList<AdHandlerV2> list = new ArrayList<>(intersTypeAdHandlers);
        // The bidding path ranks only the interstitial handlers. The other path appends videoAd,
        // which can be null, so a video can fill an interstitial request.
        if (AdControlV2.getInstance().isEnableBidding()) {
            AdControlV2.getInstance().setBiddingIntersGroups(list);
            enableIntersTypes = AdControlV2.getInstance().getBiddingGroupsByEcpm();
        } else {
            list.add(videoAd);
            enableIntersTypes = AdControlV2.getInstance().getEnableIntersTypes(list);
        }
        if (enableIntersTypes == null || enableIntersTypes.size() == 0) {
            return false;
        }

        boolean isExistShowing = false;
        boolean hasReady = false;
        canShowIntersList.clear();
        for (AdHandlerV2 adHandler : enableIntersTypes) {
            if (adHandler.isShowing) {
                isExistShowing = true;
            }

            if (adHandler.isReady()) {
                canShowIntersList.add(adHandler);
                hasReady = true;
            }
        }

        if (isExistShowing || !hasReady) {
            return false;
        }

        return true;
    }

    /**
     * 展示插屏广告
     */
    public void showInters() {
        // getIntersFlag must run first because the show paths below read canShowIntersList.
        if (!getIntersFlag()) {
            AdParams errorParams = new AdParams().setType(AdType.Inters).setErrorMsg("插屏广告未准备好");
            SDKAdPlatform.getInstance().onResult(1002, errorParams);
            return;
        }

        // 未达到插屏间隔或正在延迟弹出时，不展示
        boolean isAttainLimit = AdControlV2.getInstance().isAttainIntersIntervalLimit() || intersIsDelayShow;
        if (!isAttainLimit) {
            boolean attainIntersDelayLimit = AdControlV2.getInstance().isAttainIntersDelayLimit();
            int randDelayTime = AdControlV2.getInstance().getIntersDelayRandomTime();
            // When the delay limit applies and the random delay is positive, the show is postponed
            // by randDelayTime ms; otherwise it happens immediately below.
            if (attainIntersDelayLimit && randDelayTime > 0) {
                intersIsDelayShow = true;
                // The no-argument Handler binds to the calling thread's Looper, so this path
                // expects showInters to run on a thread that has one. The runnable takes the head
                // of canShowIntersList as it stands when the delay ends, and a later getIntersFlag
                // call may have refilled that list, or emptied it, which drops the pending show.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (canShowIntersList.isEmpty()) {
                            intersIsDelayShow = false;
                            return;
                        }
                        AdHandlerV2 canShowAd = canShowIntersList.get(0);
                        if (canShowAd.type == AdType.Video) { // 视频当插屏
                            AdControlV2.getInstance().setVideoAsInters(true);
                            canShowAd.isVideoAsInters = true;
                        } else {
                            AdControlV2.getInstance().setVideoAsInters(false);
                            canShowAd.isVideoAsInters = false;
                        }
                        canShowAd.show();
                        intersIsDelayShow = false;
                    }
                }, randDelayTime);
                return;
            }
            // Immediate path: shows the head of the list just filled by getIntersFlag, and flags
            // videos as interstitials.
            AdHandlerV2 canShowAd = canShowIntersList.get(0);
            if (canShowAd.type == AdType.Video) { // 视频当插屏
                AdControlV2.getInstance().setVideoAsInters(true);

                canShowAd.isVideoAsInters = true;
            } else {
                AdControlV2.getInstance().setVideoAsInters(false);
                canShowAd.isVideoAsInters = false;
            }
            canShowAd.show();
        } else {
            AdParams errorParams = new AdParams().setType(AdType.Inters).setErrorMsg("未达到插屏展示条件或将要延迟展示");
            SDKAdPlatform.getInstance().onResult(1002, errorParams);
        }
    }

    /**
     * 获取视频展示标志
     */
    public boolean getVideoFlag() {
        // Like getIntersFlag but for rewarded requests. It fills canShowVideoList and has no
        // intersShowing guard.
        List<AdHandlerV2> enableIntersTypes;
        ArrayList<AdHandlerV2> list = new ArrayList<>(intersTypeAdHandlers);
        if (AdControlV2.getInstance().isEnableBidding()) {
            // With bidding, videoAd, which can be null, competes with the interstitial handlers by
            // eCPM order.
            list.add(videoAd);
            AdControlV2.getInstance().setBiddingIntersGroups(list);
            enableIntersTypes = AdControlV2.getInstance().getBiddingGroupsByEcpm();
        } else {
            enableIntersTypes = AdControlV2.getInstance().getEnableIntersTypes(list);
            if (enableIntersTypes == null) {
                enableIntersTypes = new ArrayList<>();
            }

            // Without bidding, an enabled videoAd goes to index 0, so it is preferred over any
            // interstitial; the null check above makes the insert possible even when the filter
            // returns null.
            if (videoAd != null && AdControlV2.getInstance().getSwitchByAdInstType(videoAd.instType)) {
                enableIntersTypes.add(0, videoAd);
            }
        }

        boolean isExistShowing = false;
        boolean hasReady = false;
        canShowVideoList.clear();
        for (AdHandlerV2 adHandler : enableIntersTypes) {
            if (adHandler.isShowing) {
                isExistShowing = true;
            }

            if (adHandler.isReady()) {
                canShowVideoList.add(adHandler);
                hasReady = true;
            }
        }

        if (isExistShowing || !hasReady) {
            return false;
        }
        return true;
    }

    /**
     * 展示视频广告
     */
    public void showVideo() {
        if (!getVideoFlag()) {
            AdParams errorParams = new AdParams().setType(AdType.Video).setErrorMsg("视频广告未准备好");
            SDKAdPlatform.getInstance().onResult(1004, errorParams);
            return;
        }

        AdHandlerV2 canShowAd = canShowVideoList.get(0);
        // An interstitial chosen for a video request is flagged as an interstitial-as-video on
        // both the handler and AdControlV2.
        if (canShowAd.type == AdType.Inters) { // 插屏当视频
            canShowAd.isIntersAsVideo = true;
            AdControlV2.getInstance().setIntersAsVideo(true);
        } else {
            canShowAd.isIntersAsVideo = false;
            AdControlV2.getInstance().setIntersAsVideo(false);
        }
        canShowAd.show();
    }

    /**
     * Does nothing in this class, like hide and showSplashAd below; isReady always returns false.
     */
    public void show(AdType adType, String id) {

    }

    public void hide(AdType adType) {

    }

    public boolean isReady(AdType adType, String id) {
        return false;
    }

    public void showSplashAd() {

    }

    private void addListener() {
        SDKPlatform.getInstance().addActivityListener(new IActivityListener() {

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onResume() {
                // Clearing isPause lets PopupTickCounter resume its attempts.
                isPause = false;

                // Skipped when a subclass handles inout itself, or when a run is already
                // scheduled.
                if (isSupportCustomInout || isDoInout) return;
                isDoInout = true;

                // The 200 ms delay collapses rapid resume events into one inout attempt.
                new Handler().postDelayed(() -> {
                    isDoInout = false;
                    doInoutHandle(); // 处理inout逻辑
                }, 200L);
            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onPause() {
                // While paused, PopupTickCounter ticks return at once.
                isPause = true;
            }

            @Override
            public void onDestroy() {

            }

            @Override
            public void onCreate() {

            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }
        });

        SDKPlatform.getInstance().addSDKListener(new ISDKListener() {

            @Override
            public void onLogout() {

            }

            @Override
            public void onInitResult(int errCode, String msg) {

            }

            @Override
            public void onPayResult(int errCode, String msg) {

            }

            @Override
            public void onRedeemResult(String msg) {

            }

            @Override
            public void onSwitchAccount(UToken token) {

            }

            @Override
            public void onLoginResult(int code, UserInfo sdkUser) {
                // Other result codes leave isDisableLimitInout unchanged.
                switch (code) {
                    case SDKPlatform.CODE_LOGIN_SUCCESS:
                    // Both the normal and the visitor login are treated as login success here.
                    case SDKPlatform.CODE_VISITOR_LOGIN_SUCCESS: { // 登录成功
                        isDisableLimitInout = false; // 关闭限制inout
                        break;
                    }
                }
            }

            @Override
            public void onResult(int errCode, String msg) {

            }
        });

        SDKAdPlatform.getInstance().addAdListener((code, adParams) -> {
            // Only the hide (code 1002) or a show failure (code 1009) of the same instance type as
            // the last successful inout eject releases the inout lock. Every other ad result
            // leaves isRunInoutHandle as it is.
            if (!isRunInoutHandle || (code != 1002 && code != 1009) || adParams.getInstType() == null
                    || !adParams.getInstType().name().equals(lastInoutPopupAdType))
                return;
            isRunInoutHandle = false; // 此次inout弹窗广告展示失败，下次可以run inout handle
        });
    }

    /**
     * The checks run in order: inout switch, login limit, lock, then interval limit; only after
     * all of them is an eject attempted.
     */
    private void doInoutHandle() {
        boolean isOpenInout = AdControlV2.getInstance().isOpenInout(); // 是否开启inout
        if (!isOpenInout) { // 未开启
            return;
        }

        if (isDisableLimitInout) { // 禁用inout限制
            Log.d("is limit inout");
            return;
        }

        if (isRunInoutHandle) { // 正在处理inout
            Log.d("is run inout handle");
            return;
        }

        if (AdControlV2.getInstance().isAttainInoutIntervalLimit()) { // 达到inout间隔限制
            return;
        }

        // The message on success is the instance type name of the handler actually shown, which
        // can differ from the requested type. That name is what the ad listener compares against
        // to release the lock.
        IEjectAdCallback callback = (success, msg) -> {
            if (success) {
                lastInoutPopupAdType = msg;
                isRunInoutHandle = true;

                AdControlV2.getInstance().setInoutLastRunTime(); // 记录inout展示时间
            } else {
                isRunInoutHandle = false;
            }
        };
        Log.d("doInoutHandle");
        // 执行inout逻辑
        switch (AdControlV2.getInstance().getInoutPopupType()) {
            case Inters: {
                AdControlV2.getInstance().setInoutShowAdType(AdInstType.Inters);

                ejectAd(AdType.Inters, AdInstType.Inters, false, callback);
                break;
            }
            case NativeInters: {
                AdControlV2.getInstance().setInoutShowAdType(AdInstType.NativeInters);

                ejectAd(AdType.Inters, AdInstType.NativeInters, false, callback);
                break;
            }
            case TemplateInters: {
                AdControlV2.getInstance().setInoutShowAdType(AdInstType.TemplateInters);

                ejectAd(AdType.Inters, AdInstType.TemplateInters, false, callback);
                break;
            }
            case IntersVideo: {
                AdControlV2.getInstance().setInoutShowAdType(AdInstType.IntersVideo);

                ejectAd(AdType.Inters, AdInstType.IntersVideo, false, callback);
                break;
            }
            case Splash: { // 开屏类型的广告，取消inout处理
                break;
            }
            default: {
                AdControlV2.getInstance().setInoutShowAdType(AdInstType.UNKNOWN);
                isRunInoutHandle = false;
            }
        }
    }

    /**
     * Empty hook, called once a second by SecondTickCounter until isStopSecondTickCounter stops
     * the counter.
     */
    protected void doSecondTick() {

    }
}
