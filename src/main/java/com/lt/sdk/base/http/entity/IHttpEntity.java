/*
 * Supplies the bytes and Content-Type header that HttpPost sends as a body.
 */
package com.lt.sdk.base.http.entity;

/**
 * A request body with its content type.
 */
public interface IHttpEntity {
    String getContentType();

    byte[] getContent();
}
