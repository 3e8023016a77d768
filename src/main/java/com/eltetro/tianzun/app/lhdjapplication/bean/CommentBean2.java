/*
 * Write-only holder for a new comment or a reply to one; callers set fields and the object is
 * serialised, with unset fields left null.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

/**
 * JSON body of ADD_COMMENT. The field names are the JSON keys.
 */
public class CommentBean2 {
    private String commentUserID;
    private String commentDetails;
    private String replyUserID;
    private String replyDetails;
    private String userID;
    private String bizID;
    /**
     * bizID and bizType are the same pair of keys that LikeBean sends with ADD_LIKE.
     */
    private String bizType;

    public void setCommentUserID(String commentUserID) {
        this.commentUserID = commentUserID;
    }

    public void setCommentDetails(String commentDetails) {
        this.commentDetails = commentDetails;
    }

    public void setReplyUserID(String replyUserID) {
        this.replyUserID = replyUserID;
    }

    public void setReplyDetails(String replyDetails) {
        this.replyDetails = replyDetails;
    }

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
