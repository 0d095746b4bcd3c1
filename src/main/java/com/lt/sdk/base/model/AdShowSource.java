/*
 * Where an ad display was requested from; CALL is the only source.
 */
package com.lt.sdk.base.model;

/**
 * 广告展示来源
 */
public enum AdShowSource {
    CALL
}
