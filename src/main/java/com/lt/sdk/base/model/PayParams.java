/*
 * Plain mutable holder for one purchase, filled by the game and handed to IChannel.pay through
 * ChannelManager.pay. It carries the game's order id and extension, a notify address, the product,
 * and the buying role and server. No field is checked or defaulted here, so unset strings stay
 * null and price and roleLevel stay 0.
 */
package com.lt.sdk.base.model;

/**
 * 支付参数: what the game pays for. price is in yuan; the order is created in cents.
 */
public class PayParams {
    private String cpOrderId;
    private String extension;
    private String payNotifyUrl;
    /**
     * Whole yuan as an int, so fractions of a yuan cannot be expressed; 6 yuan corresponds to 600
     * cents.
     */
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private String roleId;
    private String roleName;
    /**
     * An int here, while UserExtraData keeps roleLevel as a String.
     */
    private int roleLevel;
    private String serverId;
    private String serverName;
    /**
     * Kept as free text, not a number.
     */
    private String vip;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
