/*
 * Receives the outcome of one typed server call: either the decoded data or a failure code with a
 * message.
 */
package com.lt.sdk.base.api;

/**
 * The result of one server call: its data, or an ApiRequest.R_CODE_* failure.
 */
public interface IApiListener<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
