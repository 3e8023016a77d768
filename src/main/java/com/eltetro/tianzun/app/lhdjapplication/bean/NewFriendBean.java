/*
 * Holds one contact entry: the user's ID, name and icon, plus the contact status.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

public class NewFriendBean {
    private String userID;
    private String userInfoName;
    private String userInfoIcon;
    /**
     * Contact status is a String, not an enum or number, so any value is accepted and checks must
     * compare text.
     */
    private String contactStatus;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserInfoName() {
        return userInfoName;
    }

    public void setUserInfoName(String userInfoName) {
        this.userInfoName = userInfoName;
    }

    public String getUserInfoIcon() {
        return userInfoIcon;
    }

    public void setUserInfoIcon(String userInfoIcon) {
        this.userInfoIcon = userInfoIcon;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }



}
