// Stand-in for an ad network (a whole ad service, not rebuilt here): an AdCtrlV2 plug-in whose ads load at once and show a plain labelled view.
package com.lt.sdk.stubs.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.lt.sdk.base.common.utils.AdUtils;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdLoadState;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.ad.AdCtrlV2;
import com.lt.sdk.base.plugin.ad.AdHandlerV2;
import com.lt.sdk.base.plugin.ad.IAd;
import com.lt.sdk.base.server.ServerManager;

/**
 * The V2 form of StubAdPlugin. AdCtrlV2 has no native big or float icon ads: those answer false and do nothing.
 */
public class StubAdPluginV2 extends AdCtrlV2 implements IAd {
    private Activity activity;

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        bannerIdList = ids("AD_BANNER_IDS");
        nativeBannerIdList = ids("AD_NATIVE_BANNER_IDS");
        templateBannerIdList = ids("AD_TEMPLATE_BANNER_IDS");
        intersIdList = ids("AD_INTERS_IDS");
        nativeIntersIdList = ids("AD_NATIVE_INTERS_IDS");
        templateIntersIdList = ids("AD_TEMPLATE_INTERS_IDS");
        videoIdList = ids("AD_VIDEO_IDS");
        onInitSuccess();
    }

    private String[] ids(String key) {
        return splitAndConfuseIds(ServerManager.getInstance().getStrParamsByKey(key));
    }

    @Override
    protected AdHandlerV2 genAd(AdInstType instType) {
        return new StubAdHandler();
    }

    @Override
    public boolean getNativeBigFlag() {
        return false;
    }

    @Override
    public void showNativeBig() {
    }

    @Override
    public void hideNativeBig() {
    }

    @Override
    public boolean getFloatIconFlag() {
        return false;
    }

    @Override
    public void showFloatIcon(double x, double y) {
    }

    @Override
    public void hideFloatIcon() {
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    @Override
    public void invokeSpecialMethod(String method) {
    }

    @Override
    public void onAppCreate(Context context) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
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

    /** Loads at once; shows the view (a banner at the last requested position); a click reports and hides. */
    class StubAdHandler extends AdHandlerV2 {
        private ViewGroup container;

        @Override
        protected void doLoad(String adId) {
            onLoad(true, "");
        }

        @Override
        protected void doShow() {
            container = StubAdPlugin.showView(activity, type, instType, lastBannerPos, 0, 0, () -> {
                onClick();
                if (type == AdType.Video) {
                    onReward(true);
                }
                onClose();
                hide();
            });
            onShow(true, "");
        }

        /** A shown ad is used up: the next tick loads another. */
        @Override
        protected void doHide() {
            AdUtils.destroySelf(container);
            container = null;
            loadState = AdLoadState.UNLOAD;
            onHide();
        }
    }
}
