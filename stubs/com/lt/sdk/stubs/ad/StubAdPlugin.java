// Stand-in for an ad network (a whole ad service, not rebuilt here): an AdCtrl plug-in whose ads load at once and show a plain labelled view.
package com.lt.sdk.stubs.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lt.sdk.base.common.utils.AdUtils;
import com.lt.sdk.base.model.AdInstType;
import com.lt.sdk.base.model.AdType;
import com.lt.sdk.base.plugin.ad.AdCtrl;
import com.lt.sdk.base.plugin.ad.AdHandler;
import com.lt.sdk.base.plugin.ad.IAd;
import com.lt.sdk.base.server.ServerManager;

/**
 * Ad ids come from the developer config (AD_*_IDS). A shown ad is a coloured view labelled "AD: type";
 * clicking it reports click, reward (video) and close, then hides it. Banner position 1 is the top,
 * any other the bottom.
 */
public class StubAdPlugin extends AdCtrl implements IAd {
    private Activity activity;

    @Override
    public void init(Activity activity) {
        this.activity = activity;
        bannerIdList = ids("AD_BANNER_IDS");
        nativeBannerIdList = ids("AD_NATIVE_BANNER_IDS");
        templateBannerIdList = ids("AD_TEMPLATE_BANNER_IDS");
        nativeBigIdList = ids("AD_NATIVE_BIG_IDS");
        intersIdList = ids("AD_INTERS_IDS");
        intersVideoIdList = ids("AD_INTERS_VIDEO_IDS");
        nativeIntersIdList = ids("AD_NATIVE_INTERS_IDS");
        templateIntersIdList = ids("AD_TEMPLATE_INTERS_IDS");
        videoIdList = ids("AD_VIDEO_IDS");
        floatIconIdList = ids("AD_FLOAT_ICON_IDS");
        onInitSuccess();
    }

    private String[] ids(String key) {
        return splitAndConfuseIds(ServerManager.getInstance().getStrParamsByKey(key));
    }

    @Override
    protected AdHandler genAd(AdInstType instType) {
        return new StubAdHandler();
    }

    @Override
    public boolean getFloatIconFlag() {
        return getTargetAdFlag(AdInstType.FloatIcon);
    }

    @Override
    public void showFloatIcon(double xPer, double yPer) {
        if (floatIconAd != null) {
            floatIconAd.floatIconRationX = xPer;
            floatIconAd.floatIconRationY = yPer;
        }
        showTargetAd(AdInstType.FloatIcon);
    }

    @Override
    public void hideFloatIcon() {
        hideTargetAd(AdInstType.FloatIcon);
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

    /**
     * Adds the ad's view: banners in a banner container, the float icon at its ratio of the screen,
     * the rest full screen. Answers the container, for AdUtils.destroySelf.
     */
    static ViewGroup showView(Activity activity, AdType type, AdInstType instType, int bannerPos, double x, double y, Runnable onClick) {
        ViewGroup container;
        if (type == AdType.Banner) {
            container = AdUtils.generateBannerViewContainer(activity, bannerPos == 1 ? AdUtils.POS_TOP : "BOTTOM");
        } else if (instType == AdInstType.FloatIcon) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
            params.leftMargin = (int) (x * dm.widthPixels);
            params.topMargin = (int) (y * dm.heightPixels);
            container = AdUtils.generateCustomAdContainer(activity, params);
        } else {
            container = AdUtils.generateFullViewContainer(activity);
        }
        TextView view = new TextView(activity);
        view.setText("AD: " + instType.name());
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setBackgroundColor(type == AdType.Banner ? Color.rgb(21, 101, 192)
                : type == AdType.Video ? Color.rgb(106, 27, 154)
                : type == AdType.Float ? Color.rgb(46, 125, 50) : Color.rgb(191, 54, 12));
        view.setOnClickListener(v -> onClick.run());
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                type == AdType.Banner || type == AdType.Float ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    /** Loads at once; shows the view; a click reports click, reward (video), close and hides. */
    class StubAdHandler extends AdHandler {
        private ViewGroup container;

        @Override
        protected void doLoad(String adId) {
            onLoad(true, "");
        }

        @Override
        protected void doShow() {
            container = showView(activity, type, instType, bannerShowPos, floatIconRationX, floatIconRationY, () -> {
                onClick();
                if (type == AdType.Video) {
                    onReward(true);
                }
                onClose();
                hide();
            });
            onShow(true, "");
        }

        @Override
        protected void doHide() {
            AdUtils.destroySelf(container);
            container = null;
            onHide();
        }
    }
}
