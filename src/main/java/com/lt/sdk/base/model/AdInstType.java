/*
 * Enumerates every concrete ad slot the SDK can create. AdControlV2 keys its handler map by these
 * values, so each value holds at most one handler there, and AdManager's ready and show checks
 * look handlers up by them.
 */
package com.lt.sdk.base.model;

/**
 * 广告实例类型
 */
public enum AdInstType {
    Banner,
    NativeBanner,
    TemplateBanner,
    TemplateBanner2,
    NativeBig,
    TemplateBig,
    Inters,
    IntersVideo,
    NativeInters,
    TemplateInters,
    Video,
    Video2,
    Video3,
    FloatIcon,
    FloatBanner,
    FloatBanner2,
    FloatBanner3,
    SpecialTemplateBanner,
    SpecialTemplateBanner2,
    SpecialTemplateInters,
    SpecialNativeBanner,
    SpecialTemplateTransparent,
    SpecialVideo,
    SpecialVideo2,
    SpecialInters,
    SpecialInters2,
    SpecialNativeInters,
    SpecialNativeInters2,
    Splash,
    UNKNOWN
}
