package com.eltetro.tianzun.app.lhdjapplication.bean;

/**
 * JSON body of ADD_LIKE. The field names are the JSON keys.
 */
public class LikeBean {
    private String userID;
    private String bizID;
    private String bizType;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setBizID(String bizID) {
        this.bizID = bizID;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
