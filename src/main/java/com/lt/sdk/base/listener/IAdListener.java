/*
 * Single callback through which ad events arrive together with the handler's state.
 */
package com.lt.sdk.base.listener;

import com.lt.sdk.base.model.AdParams;

/**
 * Ad results (1001-1010) with the handler's params.
 */
public interface IAdListener {
    void onResult(int code, AdParams adParams);
}
