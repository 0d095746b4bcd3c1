/*
 * Drives one ad slot. It rotates through a list of ad ids, tracks load and show state, and turns
 * platform callbacks into result codes sent to SDKAdPlatform. Network work goes through the
 * doInit, doLoad, doShow, doHide and doTick hooks. tick starts loads, show asks the listener and
 * either calls doShow or parks the request in ready2show, and externalCall routes callback names
 * to onLoad, onShow, onHide and the rest. AdControl holds shared state: which banner, interstitial
 * or video is on screen, and the hide and close times. init must run before load, tick or
 * getNextAdId, since they all index idList.
 */
package com.lt.sdk.base.plugin.ad;

import com.lt.sdk.base.common.log.Log;
import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdLoadState;
import com.lt.sdk.base.model.AdParams;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.stat.StatManager;
import com.lt.sdk.base.plugin.umg.UmengManager;
import com.lt.sdk.base.pub.SDKAdPlatform;
import com.lt.sdk.base.pub.SDKPlatform;

public class AdHandler {

    /**
     * The owner's hooks: show is asked before each display and can veto it, and onShow and onHide
     * are fired from the matching callbacks.
     */
    public interface AdHandlerListener{
        boolean show(AdHandler adHandler); //判断是否允许show对应的广告
        void hide(AdHandler adHandler);
        void onShow(AdHandler adHandler, boolean result);
        void onHide(AdHandler adHandler);
    }

    public AdType type;
    public AdInstType instType;
    protected String[] idList;
    /**
     * Position of the next id in idList. load and getNextAdId wrap it to 0 at the end of the list
     * and advance it after use.
     */
    protected int idIndex;
    protected AdHandlerListener listener;

    /**
     * Set when the listener approves a show and cleared only in onHide. hide, onHide and the
     * late-onShow check all key off it.
     */
    public boolean isShow = false;

    /**
     * 准备要显示了
     */
    public boolean ready2show = false;

    //表示已请求show，等待回调
    public boolean tryShow = false;

    //表示已成功显示
    protected boolean sucShow = false;

    /**
     * Consecutive failed loads. tick stops calling load once this reaches twice the id count, and
     * a successful load, isReady or show resets it.
     */
    protected int loadFailTimes = 0;
    protected long lastShowTime = 0;
    protected long lastHideTime = 0;
    private long recordShowTime = 0;
    protected long recordShowTimeSpace = 0;
    /**表示后面多长时间内也不进行 doLoad 调用*/
    protected int doLoadIntervalTime = 3000;
    protected  long lastDoLoadTime = 0;
    private long loadStartTime = 0; //用于统计加载耗时
    public int bannerShowPos = 0;
    public double floatIconRationX = 0.0;//浮标坐标x轴 比例
    public double floatIconRationY = 0.0;//浮标坐标y轴 比例

    public String sceneId = "";//场景id

    public int source = 0;

    public boolean isVideoAsInters = false;//视频作为插屏
    public boolean isIntersAsVideo = false;//插屏作为视频
    /**
     * load moves this from UNLOAD to LOADING, and onLoad sets LOADED or UNLOAD. A failed show or a
     * hide returns it to UNLOAD, unless a reload is already LOADING.
     */
    public AdLoadState loadState = AdLoadState.UNLOAD;

    /**广告的参数 接收显示的回调*/
    public AdParams adParams = new AdParams();

    /**是否接收了奖励*/
    public boolean isReward = false;
    /**价格万次显示*/
    public double ecpm = 0;

    /** 是否禁止发SC(自己做特殊处理)*/
    public boolean banSc = false;
    /**是否禁止发IC(自己做特殊处理)*/
    protected boolean banIc = false;
    /**某些情况下，不发送 onHide:1002 事件*/
    public boolean banOnHide = false;
    /**某些情况下，不记录 onClose 的插屏隐藏时间(自己做处理)*/
    protected boolean banOnClose = false;

    /** 某些情况下不发送 onReward*/
    protected boolean banOnReward = false;

    /**
     * doInit runs last, so a subclass sees type, instType and idList already set.
     */
    public void init(AdType type, AdInstType instType, String[] idList) {
        this.type = type;
        this.instType = instType;
        this.idList = idList;
        doInit();
    }

    public void setListener(AdHandlerListener listener) {
        this.listener = listener;
    }
    /**
     * Restarts the rotation at the first id; loadState is untouched, so a load in flight still
     * reports for the old id.
     */
    public void setIdList(String[] idList) {
        this.idList = idList;
        idIndex = 0;
    }
    protected void logD(String msg) {
        Log.d("[" + instType + "] " + msg);
    }

    /**
     * Resets the shared adParams to this handler's type, scene and default flags before each
     * result. Callers chain extra setters on the returned object, and the ad id set in load is
     * kept.
     */
    protected AdParams genAdParams(){
        adParams.setType(type)
                .setInstType(instType)
                .setSceneId(sceneId)
                .setReady(false)
                .setAdLoadTime(0)
                .setReward(false)
                .setErrorMsg("")
                .setVideoAsInters(false);
        return adParams;

    }

    /**
     * 开始加载广告
     */
    public void load(){
        // Only one load at a time: a LOADING or LOADED slot ignores the call.
        if(loadState != AdLoadState.UNLOAD){
            return;
        }
        loadState = AdLoadState.LOADING;

        // Wraps the rotation: with three ids, the fourth load uses idList[0]. idList must not be
        // empty here.
        if (idIndex >= idList.length) {
            idIndex = 0;
        }
        logD("load:" + idIndex + " : " + idList[idIndex]);

        adParams.setAdId(idList[idIndex]);
        //记录开始加载时间
        loadStartTime = System.currentTimeMillis();

        // idIndex advances after doLoad, so a retry moves on: with ids A and B, a failed A makes
        // the next tick load B.
        doLoad(idList[idIndex]);
        ++idIndex;
    }
    public void show(){
        // A repeated call while shown or parked only clears loadFailTimes, so tick resumes
        // loading.
        if(isShow || ready2show){
            loadFailTimes = 0;
            return;
        }
        // isShow is set before the load check, so a parked request already counts as shown for
        // hide and onHide.
        if(listener.show(this)){
            isShow = true;
        }else{
            return;
        }
        if(!sucShow){
            logD("show: " + loadState);

            // Not loaded yet: the request is parked, and onLoad calls doShow once a load succeeds.
            if(loadState != AdLoadState.LOADED){
                ready2show = true;
                loadFailTimes = 0;
                return;
            }
            // AdControl keeps the interstitial awaiting its show callback; onShow clears it.
            if(type == AdType.Inters) {
                //记录正在尝试显示的插屏
                AdControl.getInstance().setTryShowIntersInst(this);
            }
            tryShow = true;

            doShow();

        }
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
     * Also clears loadFailTimes, so polling readiness re-enables tick's reloads after they had
     * stopped.
     */
    public boolean isReady(){
        loadFailTimes = 0;
        if(loadState == AdLoadState.LOADED){
            return true;
        }
        return false;
    }

    /**
     * Only asks the subclass to hide. State is cleared later in onHide, when the platform reports
     * the hide.
     */
    public void hide(){
        if(!isShow){
            return;
        }
        lastHideTime = System.currentTimeMillis();
        if(type == AdType.Banner){
            AdControl.getInstance().setBannerLastHideTime(lastHideTime);
        }
        doHide();

    }

    /**
     * While UNLOAD, load is retried until loadFailTimes reaches twice the id count: 3 ids allow 6
     * failures in a row. After that, or while loading or loaded, only doTick runs.
     */
    public void tick(){
        if(loadState != AdLoadState.UNLOAD){
            //加载状态要跳过
            doTick();
            return;
        }
        if(loadFailTimes < idList.length * 2){
            load();
        }else{
            doTick();
        }
    }

    /**
     * Unknown names are ignored. result is read by onLoad, onShow and onReward, and msg only by
     * onLoad and onShow.
     */
    public void externalCall(String method, boolean result, String msg) {
        if(method.equals("onLoad")){
            onLoad(result, msg);
        }else if(method.equals("onClick")){
            onClick();
        }else if(method.equals("onReward")){
            onReward(result);
        }else if(method.equals("onClose")) {
            onClose();
        }else if(method.equals("hide")){
            hide();
        }else if(method.equals("onShow")){
            onShow(result, msg);
        }else if(method.equals("onHide")){
            onHide();
        }
    }

    protected void onLoad(boolean result, String msg){
        logD("onLoad:" + result + ":" + (msg != null ? msg : ""));
        if(result) {
            loadState = AdLoadState.LOADED;
            loadFailTimes = 0;
            if(ready2show){
                doShow();
            }
        }else{
            loadState = AdLoadState.UNLOAD;
            loadFailTimes++;
        }
        // Load time counts from the stamp taken in load. genAdParams resets the params before time
        // and message are added, then 1007 is sent on success or 1005 on failure.
        long costTime = System.currentTimeMillis() - loadStartTime;
        genAdParams().setAdLoadTime(costTime).setErrorMsg(msg);

        SDKAdPlatform.getInstance().onResult(result ? 1007 : 1005, adParams);
    }
    protected void onShow(boolean result, String msg){
        tryShow = false;
        // A callback for a show that is no longer wanted is dropped, and the late ad is hidden.
        if(!isShow){
            doHide();
            return;
        }
        if(sucShow){
            return;
        }
        logD("onShow: " + result + " : " + (null != msg ? msg :""));
        if(type == AdType.Inters) {
            AdControl.getInstance().setTryShowIntersInst(null);
        }
        // A failed show leaves sucShow false, so a later onShow can still be handled.
        sucShow = result;
        if(result){
            lastShowTime = System.currentTimeMillis();
            switch(type){
                case Banner:
                    AdControl.getInstance().setIsShowBannerInstType(instType);
                    break;
                case Inters:
                    AdControl.getInstance().setIsShowIntersInst(this);
                    break;
                case Video:
                    AdControl.getInstance().setIsShowVideoInst(this);
                    break;
            }
        }else{
            // A failed show returns the slot to UNLOAD. The hide and reload are posted to the main
            // thread and run only if the show is still wanted then.
            loadState = AdLoadState.UNLOAD;
            SDKPlatform.getInstance().runOnMainThread(() -> {
                if(isShow){
                    //展示失败，隐藏
                    hide();
                    //同时重新加载
                    load();
                }
            });
        }

        listener.onShow(this, result);
        //关闭点了就不关闭后的特殊处理
        boolean isScClickNotBeClose = false;
        // A one-shot flag in AdControl: it suppresses the Umeng show report once and is cleared on
        // every onShow, whether it succeeded or not.
        if(AdControl.getInstance().isScClickNotBeClose()){
            isScClickNotBeClose = true;
            AdControl.getInstance().setScClickNotBeClose(false);
        }

        if(result) {
            //展示之后，统计
            if (!isScClickNotBeClose && AdControl.getInstance().isAttributionBuyUser() && !banSc && isBeAllowedScType()) {
                UmengManager.getInstance().report(type.getAdType(), "onShow");
            }

            // StatManager gets show reports only for Banner, Inters, Video and Float.
            if (AdControl.getInstance().isIc() && AdControl.getInstance().isAttributionBuyUser() && !banIc && isBeAllowedIcType()) {
                StatManager.getInstance().report(type.getAdType(), "onShow");
            }
        }

        SDKAdPlatform.getInstance().onResult(result ? 1001 : 1009, genAdParams().setErrorMsg(msg));

    }
    protected void onHide(){
        if(!isShow){
            return;
        }
        sucShow = false;
        logD("onHide");
        // A reload already in progress stays LOADING, so its onLoad result still applies.
        if(loadState != AdLoadState.LOADING) {
            loadState = AdLoadState.UNLOAD;
        }
        ready2show = false;
        isShow = false;
        listener.onHide(this);
        switch(type){
            case Banner:
                AdControl.getInstance().setIsShowBannerInstType(null);
                break;
            case Inters:
                AdControl.getInstance().setIsShowIntersInst(null);
                break;
            case Video:
                AdControl.getInstance().setIsShowVideoInst(null);
                AdControl.getInstance().setShowVideoByInters(true);
                break;
        }
        if (!banSc && AdControl.getInstance().isAttributionBuyUser()) {
            UmengManager.getInstance().report(type.getAdType(), "onHide");
        }
        if (!banIc && AdControl.getInstance().isIc() && AdControl.getInstance().isAttributionBuyUser()) {
            StatManager.getInstance().report(type.getAdType(), "onHide");
        }
        // The video-as-interstitial flag goes out with this hide and is then cleared, so it covers
        // one display only.
        genAdParams().setVideoAsInters(isVideoAsInters);
        if(!banOnHide) {
            SDKAdPlatform.getInstance().onResult(1002, adParams);
        }
        isVideoAsInters = false;
        // An interstitial standing in for a video also sends reward code 1004, with the params
        // switched to Video; the flag is then cleared.
        if(isIntersAsVideo){
            adParams.setType(AdType.Video)
                    .setInstType(AdInstType.Video)
                    .setIntersAsVideo(isIntersAsVideo)
                    .setReward(true)
                    .setErrorMsg("插屏作为视频，回调奖励");
            SDKAdPlatform.getInstance().onResult(1004, adParams);
            isIntersAsVideo = false;
        }
    }
    public void onClick(){
        logD("onClick");
        if (!banSc && AdControl.getInstance().isAttributionBuyUser() ) {
            UmengManager.getInstance().report(type.getAdType(), "onClick");
        }
        if (!banIc && AdControl.getInstance().isIc() && AdControl.getInstance().isAttributionBuyUser() ) {
            StatManager.getInstance().report(type.getAdType(), "onClick");
        }

        SDKAdPlatform.getInstance().onResult(1003, genAdParams());
    }
    /**
     * Records close data in AdControl by type. A video shown as an interstitial also sets the
     * interstitial hide time unless banOnClose is set.
     */
    public void onClose(){
        logD("onClose");
        switch(type){
            case Banner:
                AdControl.getInstance().bannerCloseTimesIncrement();
                AdControl.getInstance().setBannerLastBeCloseTime(System.currentTimeMillis());
                break;
            case Inters:
                if(!banOnClose) {
                    AdControl.getInstance().setIntersLastHideTime();
                }
                break;
            case Video:

                if(!banOnClose && isVideoAsInters) {
                    AdControl.getInstance().setIntersLastHideTime();
                }
                AdControl.getInstance().setVideoLastHideTime();
                break;
        }
        SDKAdPlatform.getInstance().onResult(1010, genAdParams());
    }
    public void onReward(boolean result){

        // banOnReward swallows exactly one reward callback and then turns itself off.
        if(banOnReward){
            banOnReward = false;
            return;
        }

        logD("onReward:" + result + " isVideoAsInters:" + isVideoAsInters + " isIntersAsVideo:" + isIntersAsVideo);
        // A video standing in for an interstitial gives no reward.
        if(isVideoAsInters){
            return;
        }
        genAdParams().setReward(result);
        SDKAdPlatform.getInstance().onResult(1004, adParams);
    }
    /**
     * The do* hooks are no-ops here; doLoad, doShow and doHide must eventually lead to
     * externalCall for state to advance.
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

    private boolean isBeAllowedScType() {
        if (type == AdType.Special && instType != AdInstType.SpecialTemplateBanner) {
            return false;
        }
        return true;
    }

    private boolean isBeAllowedIcType() {
        if (type == AdType.Banner || type == AdType.Inters || type == AdType.Video || type == AdType.Float) {
            return true;
        }
        return false;
    }

}
