/*
 * Singleton facade between the game and the one ad plug-in. initPlugin stores the plug-in and
 * calls its init, and every other call is forwarded only when a plug-in is set. The instance-type
 * checks bypass the plug-in and look handlers up directly: in AdControlV2 when the plug-in is an
 * AdCtrlV2, and in AdControl otherwise. Those handlers must have been saved there first.
 */
package com.lt.sdk.base.plugin.ad;

import android.app.Activity;

import com.lt.sdk.base.control.AdControl;
import com.lt.sdk.base.control.AdControlV2;
import com.lt.sdk.base.model.AdInstType;

/**
 * Holds the ad plug-in and forwards the game's ad calls to it. With no ad plug-in every flag is
 * false and every action does nothing.
 */
public class AdManager {
    private static AdManager instance;
    private IAd ad;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void initPlugin(Activity activity, IAd plugin) {
        ad = plugin;
        // The field is set before init runs; a null plug-in is stored and then throws
        // NullPointerException on this call.
        ad.init(activity);
    }

    public void showBanner(int pos) {
        if (ad != null) {
            ad.showBanner(pos);
        }
    }

    public void hideBanner() {
        if (ad != null) {
            ad.hideBanner();
        }
    }

    public boolean getIntersFlag() {
        // Answers false without touching the plug-in when none is set; the other flag getters work
        // the same way.
        return ad != null && ad.getIntersFlag();
    }

    public void showInters() {
        if (ad != null) {
            ad.showInters();
        }
    }

    public boolean getVideoFlag() {
        return ad != null && ad.getVideoFlag();
    }

    public void showVideo() {
        if (ad != null) {
            ad.showVideo();
        }
    }

    public boolean getNativeBigFlag() {
        return ad != null && ad.getNativeBigFlag();
    }

    public void showNativeBig() {
        if (ad != null) {
            ad.showNativeBig();
        }
    }

    public void hideNativeBig() {
        if (ad != null) {
            ad.hideNativeBig();
        }
    }

    public boolean getFloatIconFlag() {
        return ad != null && ad.getFloatIconFlag();
    }

    public void showFloatIcon(double x, double y) {
        if (ad != null) {
            ad.showFloatIcon(x, y);
        }
    }

    public void hideFloatIcon() {
        if (ad != null) {
            ad.hideFloatIcon();
        }
    }

    public boolean isSupportMethod(String method) {
        return ad != null && ad.isSupportMethod(method);
    }

    public void invokeSpecialMethod(String method) {
        if (ad != null) {
            ad.invokeSpecialMethod(method);
        }
    }

    /**
     * Ready when the type's switch is on and its handler is loaded and not showing. An AdCtrlV2
     * plug-in's handlers are the ones AdControlV2 keeps.
     */
    public boolean isReadyWithAdInstType(AdInstType type) {
        // The instanceof test picks the registry that holds the handlers, and with no plug-in the
        // check falls through to AdControl.
        if (ad instanceof AdCtrlV2) {
            AdHandlerV2 handler = AdControlV2.getInstance().getAdHandlerByInstType(type);
            // All four conditions must hold, so a loaded handler that is currently showing answers
            // false. A null handler answers false before isReady is called.
            return AdControlV2.getInstance().getSwitchByAdInstType(type) && handler != null && !handler.isShowing && handler.isReady();
        }
        AdHandler handler = AdControl.getInstance().getAdHandlerByInstType(type);
        return AdControl.getInstance().getSwitchByAdInstType(type) && handler != null && !handler.isShow && handler.isReady();
    }

    /**
     * True means only that a handler exists and show was called; unlike isReadyWithAdInstType,
     * neither the switch nor readiness is checked here.
     */
    public boolean showWithAdInstType(AdInstType type) {
        if (ad instanceof AdCtrlV2) {
            AdHandlerV2 handler = AdControlV2.getInstance().getAdHandlerByInstType(type);
            if (handler == null) {
                return false;
            }
            handler.show();
            return true;
        }
        AdHandler handler = AdControl.getInstance().getAdHandlerByInstType(type);
        if (handler == null) {
            return false;
        }
        handler.show();
        return true;
    }
}
