/*
 * Mutable role snapshot that the game fills and ChannelManager.submitExtraData passes to the
 * channel. Unlike PayParams, the role level here is a String, and nothing in this class checks or
 * defaults a field.
 */
package com.lt.sdk.base.model;

/**
 * The game's role data, handed to the channel.
 */
public class UserExtraData {
    /**
     * Stays 0 until set; this class gives the number no meaning of its own.
     */
    private int dataType;
    private String roleID;
    private String roleName;
    /**
     * A String here but an int in PayParams, so copying between the two needs a conversion.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
