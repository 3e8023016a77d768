/*
 * Holder for one comment list row: the comment's ID, author ID, name and icon, text, likes, click
 * value and CD string, the biz ID and type it belongs to, and the reply user's ID, name, icon and
 * text. Some fields are declared after their accessors, which Java allows, so their order in the
 * file has no effect. Unlike BJQBean it is not Serializable, so it cannot be passed whole as a
 * Serializable Intent extra.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

public class CommentListBean {
    private String commentID;
    private String commentUserID;

    /**
     * userID is kept apart from commentUserID and replyUserID; each has its own getter and setter,
     * so setting one leaves the others unchanged.
     */
    private String userID;

    /**
     * Defaults to 1, so a row reports view type 1 until setTypeView is called.
     */
    private int typeView=1;
    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
    }

    public String getCommentUserID() {
        return commentUserID;
    }

    public void setCommentUserID(String commentUserID) {
        this.commentUserID = commentUserID;
    }

    public String getBizID() {
        return bizID;
    }

    public void setBizID(String bizID) {
        this.bizID = bizID;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getCommentDetails() {
        return commentDetails;
    }

    public void setCommentDetails(String commentDetails) {
        this.commentDetails = commentDetails;
    }

    public int getCommentLikes() {
        return commentLikes;
    }

    public void setCommentLikes(int commentLikes) {
        this.commentLikes = commentLikes;
    }

    public int getCommentIsClick() {
        return commentIsClick;
    }

    public void setCommentIsClick(int commentIsClick) {
        this.commentIsClick = commentIsClick;
    }

    public String getCommentCD() {
        return commentCD;
    }

    public void setCommentCD(String commentCD) {
        this.commentCD = commentCD;
    }

    public String getReplyUserID() {
        return replyUserID;
    }

    public void setReplyUserID(String replyUserID) {
        this.replyUserID = replyUserID;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public String getReplyDetails() {
        return replyDetails;
    }

    public void setReplyDetails(String replyDetails) {
        this.replyDetails = replyDetails;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    private String bizID;
    private String bizType;
    private String commentUserName;
    private String commentDetails;
    /**
     * Like count and click value are ints that read as 0 when never set.
     */
    private int commentLikes;
    private int commentIsClick;
    private String commentCD;

    //回复人ID
    private String replyUserID;

    //回复人头像
    private String replyUserIcon;

    //评论人头像
    private String commentUserIcon;
    public String getReplyUserIcon() {
        return replyUserIcon;
    }

    public void setReplyUserIcon(String replyUserIcon) {
        this.replyUserIcon = replyUserIcon;
    }

    public String getCommentUserIcon() {
        return commentUserIcon;
    }

    public void setCommentUserIcon(String commentUserIcon) {
        this.commentUserIcon = commentUserIcon;
    }

    /**
     * Reply name and text go with replyUserID and replyUserIcon; for a row where none were set,
     * all four stay null.
     */
    private String replyUserName;
    private String replyDetails;

    public int getTypeView() {
        return typeView;
    }

    public void setTypeView(int typeView) {
        this.typeView = typeView;
    }


}
