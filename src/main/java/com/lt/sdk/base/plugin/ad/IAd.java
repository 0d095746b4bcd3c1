/*
 * Ad operations the game reaches through AdManager, plus named extra methods. isSupportMethod
 * tells whether a name is known, and invokeSpecialMethod runs it.
 */
package com.lt.sdk.base.plugin.ad;

import com.lt.sdk.base.plugin.IPlugin;

/**
 * An ad plug-in: an AdCtrl or AdCtrlV2 subclass. AdManager forwards these calls to it.
 */
public interface IAd extends IPlugin {
    void showBanner(int pos);

    void hideBanner();

    boolean getIntersFlag();

    void showInters();

    boolean getVideoFlag();

    void showVideo();

    boolean getNativeBigFlag();

    void showNativeBig();

    void hideNativeBig();

    boolean getFloatIconFlag();

    void showFloatIcon(double x, double y);

    void hideFloatIcon();

    boolean isSupportMethod(String method);

    void invokeSpecialMethod(String method);
}
