/*
 * Immutable value holding what the server returned for a created order: its ID, the extension
 * string and the product ID. OrderApi.createOrder hands one to its listener.
 */
package com.lt.sdk.base.verify;

/**
 * An order created on the SDK server.
 */
public class UOrder {
    private final String orderID;
    private final String extension;
    private final String productID;

    public UOrder(String orderID, String extension, String productID) {
        this.orderID = orderID;
        this.extension = extension;
        this.productID = productID;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getExtension() {
        return extension;
    }

    public String getProductID() {
        return productID;
    }
}
