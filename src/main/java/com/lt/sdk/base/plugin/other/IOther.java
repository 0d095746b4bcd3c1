/*
 * Queried by OtherManager, which calls visitorLogin only on a plug-in whose isSupportVisitorLogin
 * is true.
 */
package com.lt.sdk.base.plugin.other;

/**
 * The visitor sign-in plug-in.
 */
public interface IOther {
    boolean isSupportVisitorLogin();

    void visitorLogin();
}
