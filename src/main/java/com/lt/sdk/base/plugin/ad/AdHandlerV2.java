/*
 * Drives one ad slot with a rotating id list, a load state and show flags, and forwards callbacks
 * to SDKAdPlatform. Loading is paced by a one-second timer started in init. load stops after
 * loadFailMaxTimes consecutive failures, and when isPreload is off it reports success without
 * loading. show calls doShow on a loaded ad, or parks the request until onLoad succeeds when
 * isReady2show allows. onShow and onHide record the on-screen instance in AdControlV2, and the
 * network calls come from subclasses through the do* hooks.
 */
package com.lt.sdk.base.plugin.ad;

import android.os.CountDownTimer;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.control.AdControlV2;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdLoadState;
import com.lt.sdk.base.model.AdParams;
import com.lt.sdk.base.model.AdShowSource;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.stat.StatManager;
import com.lt.sdk.base.plugin.umg.UmengManager;
import com.lt.sdk.base.pub.SDKAdPlatform;

//版本2
public class AdHandlerV2 {

    /**
     * The owner's hooks: show can veto a display, and onShow and onHide report the outcome.
     */
    public interface AdHandlerListener{
        boolean show(AdHandlerV2 adHandler); //判断是否允许show对应的广告
        void hide(AdHandlerV2 adHandler);
        void onShow(AdHandlerV2 adHandler, boolean result);
        void onHide(AdHandlerV2 adHandler);
    }

    public AdType type;
    public AdInstType instType;
    protected String[] idList;
    protected int idIndex;
    protected AdHandlerListener listener;
    //加载状态
    public AdLoadState loadState = AdLoadState.UNLOAD;
    protected int loadFailTimes = 0;//加载失败次数
    /**
     * Set to twice the id count in init. load and secondTick stop at this many consecutive
     * failures until a success or isReady resets the count.
     */
    protected int loadFailMaxTimes = 0;//加载失败最大次数
    protected long lastLoadStartTime = 0;
    /**
     * Stamped on every onLoad. secondTick waits reloadIntervalTime after it before retrying.
     */
    protected long lastLoadEndTime = 0;//上次加载加载结束时间
    protected long reloadIntervalTime = 3000;//失败后再次加载时间间隔

    protected long lastTryShowTime = 0;//上次尝试展示广告时间
    protected long lastOnShowTime = 0;//上次回调广告打开时间
    /**
     * Set only by a successful onShow and cleared by onHide.
     */
    public boolean isShowing = false;//表示广告是否在show中
    public boolean tryShow = false;//表示已请求show，等待回调
    public boolean ready2show = false;//准备要show
    public AdShowSource adShowSource = AdShowSource.CALL;//广告来源

    protected long lastTryHideTime = 0;//上次尝试隐藏广告时间
    protected long lastHideTime = 0;//上次隐藏广告时间

    public boolean isVideoAsInters = false;//视频作为插屏
    public boolean isIntersAsVideo = false;//插屏作为视频

    /**是否接收了奖励*/
    public boolean isReward = false;
    /**价格万次显示*/
    public double ecpm = 0;
    /**预估收益值*/
    public double revenue = 0.0;

    /**广告的参数 接收显示的回调*/
    public AdParams adParams = new AdParams();

    /**
     * Set in load just before doLoad; it keeps the last requested id after the load ends.
     */
    public String currentAdId;//当前正要加载的广告id

    /**
     * When false, load skips the network and reports an immediate success through onLoad.
     */
    protected boolean isPreload = true;//是否预加载

    /**
     * Whether show may park a request until a load succeeds; init turns it on for banners.
     */
    protected boolean isReady2show = false;//是否需要准备好就自动show
    public boolean isShowTrigInout = false;
    public boolean isClickTrigInout = false;
    public boolean isBanSc = false;//ban sc
    public boolean isBanIc = false;//ban ic
    public boolean isBanOnHide = false;//ban 触发hide

    /**
     * Three ids give a failure budget of 6. The timer spans 100,000,000 ms, about 27.8 hours, and
     * calls secondTick every 1000 ms.
     */
    public void init(AdType type, AdInstType instType, String[] idList) {
        this.type = type;
        this.instType = instType;
        this.idList = idList;
        loadFailMaxTimes = 2 * idList.length;
        if(type == AdType.Banner){
            isReady2show = true;
        }
        doInit();
        new AdHandlerSecondTickCounter(100000000, 1000).start();
    }

    public void setListener(AdHandlerListener listener) {
        this.listener = listener;
    }
    public void setIdList(String[] idList) {
        this.idList = idList;
        idIndex = 0;
    }
    protected void logD(String msg) {
        Log.d("[" + type + "] [" + instType + "] " + msg);
    }
    protected void logI(String msg) {
        Log.i("[" + type + "] [" + instType + "] " + msg);
    }
    protected void logE(String msg) {
        Log.e("[" + type + "] [" + instType + "] " + msg);
    }

    /**
     * Resets the shared adParams and stamps the current adShowSource; the ad id set in load is
     * kept.
     */
    protected AdParams genAdParams(){
        adParams.setType(type)
                .setInstType(instType)
                .setReady(false)
                .setAdLoadTime(0)
                .setReward(false)
                .setErrorMsg("")
                .setVideoAsInters(false)
                .setIntersAsVideo(false)
                .setAdShowSource(adShowSource);
        return adParams;

    }

    /**
     * 开始加载广告
     */
    public void load(){
        // Skips while loading or loaded, and once the failure budget is used up.
        if( loadState != AdLoadState.UNLOAD || loadFailTimes >= loadFailMaxTimes) {
            return;
        }
        // The slot goes straight to LOADED, so show will call doShow without any doLoad first.
        if(!isPreload){
            onLoad(true, "is not pre load");
            return;
        }
        loadState = AdLoadState.LOADING;

        if (idIndex >= idList.length) {
            idIndex = 0;
        }
        currentAdId = idList[idIndex];
        logD("load:" + idIndex + " : " + currentAdId);

        adParams.setAdId(currentAdId);
        //记录开始加载时间
        lastLoadStartTime = System.currentTimeMillis();
        doLoad(currentAdId);
        // Advancing after doLoad means the next retry uses the next id.
        ++idIndex;
    }

    protected void onLoad(boolean result, String msg){
        logD("onLoad:" + result + ":" + (msg != null ? msg : ""));
        // The end stamp is taken on success and failure alike, so secondTick's retry delay counts
        // from the last result.
        lastLoadEndTime = System.currentTimeMillis();
        if(result) {
            loadFailTimes = 0;
            loadState = AdLoadState.LOADED;
            if(ready2show){
                // The parked show now waits for onShow like any other.
                tryShow = true;
                lastTryShowTime = System.currentTimeMillis();
                doShow();
            }
        }else{
            loadFailTimes++;
            loadState = AdLoadState.UNLOAD;
        }
        // Sends 1007 on success or 1005 on failure, with freshly reset params.
        SDKAdPlatform.getInstance().onResult(result ? 1007 : 1005, genAdParams());
    }

    public void show(){
        // Ignored while showing, awaiting a callback or parked, so repeated calls don't stack
        // requests.
        if(isShowing || tryShow || ready2show){
            return;
        }
        if(listener.show(this)){
            //允许的情况下才往下执行 否则没必要往下执行
        }else{
            return;
        }
        logD("show: " + loadState);
        if(loadState == AdLoadState.LOADED){
            tryShow = true;
            lastTryShowTime = System.currentTimeMillis();
            doShow();
        }else{
            // Without isReady2show, a request for an unloaded ad is dropped and show must be
            // called again.
            if(isReady2show){
                ready2show = true;
            }
        }
    }

    protected void onShow(boolean result, String msg){
        // Drops callbacks no show is waiting for, and repeats once the ad is showing.
        if(!tryShow || isShowing){
            return;
        }
        logD("onShow: " + result + " : " + (null != msg ? msg :""));
        tryShow = false;
        // Both pending flags clear whatever the result, so show can be called again after a
        // failure.
        ready2show = false;
        lastOnShowTime = System.currentTimeMillis();
        if(result) {
            isShowing = true;
            switch (type) {
                case Banner:
                    AdControlV2.getInstance().setIsShowBannerInst(this);
                    break;
                case Inters:
                    AdControlV2.getInstance().setIsShowIntersInst(this);
                    break;
                case Video:
                    AdControlV2.getInstance().setIsShowVideoInst(this);
                    break;
            }

        }else{
            // A failed show returns to UNLOAD, so secondTick reloads once the interval passes.
            loadState = AdLoadState.UNLOAD;
        }
        listener.onShow(this, result);
        SDKAdPlatform.getInstance().onResult(result ? 1001 : 1009, genAdParams().setErrorMsg(msg));
    }

    /**
     * 获取下一个加载的广告id，单纯只获取，不会对状态修正(idList为空时，会报错)
     */
    protected String getNextAdId(){
        if (idIndex >= idList.length) {
            idIndex = 0;
        }
        logD("getNextAdId: " + idIndex + ":" + idList[idIndex]);
        return idList[idIndex++];
    }

    /**
     * Clearing loadFailTimes lets load and secondTick resume after the failure budget ran out.
     */
    public boolean isReady(){
        loadFailTimes = 0;
        if(loadState == AdLoadState.LOADED){
            return true;
        }
        return false;
    }

    /**
     * Only asks the subclass to hide; isShowing is cleared in onHide when the platform reports it.
     */
    public void hide(){
        if(!isShowing){
            return;
        }
        lastHideTime = System.currentTimeMillis();
        if(type == AdType.Banner){
            AdControlV2.getInstance().setBannerLastHideTime(lastHideTime);
        }
        doHide();
    }

    public void tick(){
        if(loadState != AdLoadState.UNLOAD){
            //加载状态要跳过
            doTick();
            return;
        }
        // Retries while under twice the current id count; otherwise only doTick runs.
        if(loadFailTimes < idList.length * 2){
            load();
        }else{
            doTick();
        }
    }

    /**
     * 尝试加载，判断广告的加载时间
     */
    public void secondTick(){
        if(loadState == AdLoadState.UNLOAD && loadFailTimes < loadFailMaxTimes) {
            long now = System.currentTimeMillis();
            // The 100 ms slack lets a slightly early tick count: with an interval of 3000, a tick
            // 2950 ms after the last result already reloads.
            if (now - lastLoadEndTime >= reloadIntervalTime - 100) {
                load();
            }
        }

        doSecondTick();
    }

    /**
     * Unknown names are ignored.
     */
    public void externalCall(String method, boolean result, String msg) {
        switch (method) {
            case "onLoad":
                onLoad(result, msg);
                break;
            case "onShow":
                onShow(result, msg);
                break;
            case "onClick":
                onClick();
                break;
            case "onReward":
                onReward(result);
                break;
            case "onClose":
                onClose();
                break;
            case "hide":
                hide();
                break;
        }
    }

    protected void onHide(){
        if(isShowing) {
            ready2show = false;
            isShowing = false;
            listener.onHide(this);
            switch (type) {
                case Banner:
                    AdControlV2.getInstance().setIsShowBannerInst(null);
                    break;
                case Inters:
                    AdControlV2.getInstance().setIsShowIntersInst(null);
                    break;
                case Video:
                    AdControlV2.getInstance().setIsShowVideoInst(null);
                    break;
            }
            // The video-as-interstitial flag goes out with this hide and is then cleared, so it
            // covers one display only.
            genAdParams().setVideoAsInters(isVideoAsInters);
            if (!isBanOnHide) {
                SDKAdPlatform.getInstance().onResult(1002, adParams);
            }
            isVideoAsInters = false;
            // An interstitial standing in for a video also sends reward code 1004, with the params
            // switched to Video, and the flag is cleared.
            if (isIntersAsVideo) {
                adParams.setType(AdType.Video)
                        .setInstType(AdInstType.Video)
                        .setIntersAsVideo(isIntersAsVideo)
                        .setReward(true)
                        .setErrorMsg("插屏作为视频，回调奖励");
                SDKAdPlatform.getInstance().onResult(1004, adParams);
                isIntersAsVideo = false;
            }
        }
    }

    /**
     * Click reports read the attribution and IC switches from AdControl, while show state lives in
     * AdControlV2.
     */
    public void onClick(){
        logD("onClick");
        if (!isBanSc && AdControl.getInstance().isAttributionBuyUser() ) {
            UmengManager.getInstance().report(type.getAdType(), "onClick");
        }
        if (!isBanIc && AdControl.getInstance().isIc() && AdControl.getInstance().isAttributionBuyUser() ) {
            StatManager.getInstance().report(type.getAdType(), "onClick");
        }

        SDKAdPlatform.getInstance().onResult(1003, genAdParams());
    }

    /**
     * Records close data in AdControl by type; a video shown as an interstitial also sets the
     * interstitial hide time.
     */
    public void onClose(){
        logD("onClose");
        switch(type){
            case Banner:
                AdControl.getInstance().bannerCloseTimesIncrement();
                AdControl.getInstance().setBannerLastBeCloseTime(System.currentTimeMillis());
                break;
            case Inters:
                AdControl.getInstance().setIntersLastHideTime();
                break;
            case Video:
                if(isVideoAsInters) {
                    AdControl.getInstance().setIntersLastHideTime();
                }
                AdControl.getInstance().setVideoLastHideTime();
                break;
        }
        SDKAdPlatform.getInstance().onResult(1010, genAdParams());
    }

    public void onReward(boolean result){
        logD("onReward:" + result + " isVideoAsInters:" + isVideoAsInters + " isIntersAsVideo:" + isIntersAsVideo);
        // A video standing in for an interstitial gives no reward.
        if(isVideoAsInters){
            return;
        }
        genAdParams().setReward(result);
        SDKAdPlatform.getInstance().onResult(1004, adParams);
    }

    /**
     * The do* hooks are no-ops here; doLoad and doShow must eventually lead to externalCall for
     * state to advance.
     */
    protected void doInit(){

    }
    protected void doTick(){
    }
    protected void doLoad(String adId){

    }
    protected void doShow(){

    }
    protected void doHide(){

    }
    protected void doSecondTick(){

    }

    /**
     * An inner class, so each tick calls this handler's secondTick. onFinish does nothing, so
     * ticking ends when the span set in init runs out.
     */
    class AdHandlerSecondTickCounter extends CountDownTimer {
        public AdHandlerSecondTickCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            secondTick();
        }
        @Override
        public void onFinish() {
        }
    }

}
