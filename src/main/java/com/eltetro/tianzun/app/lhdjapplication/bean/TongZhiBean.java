/*
 * Holds one received notice: its id, a teacher id, the text and a list of ImgBean entries. Each
 * field is declared just below its getter and setter, and all four are null until set. The list is
 * stored and returned by reference.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.util.List;

/**
 * 收到通知的实体类
 */

public class TongZhiBean {

    public String getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(String teacherID) {
        this.teacherID = teacherID;
    }

    private String teacherID;

    public String getNoticeID() {
        return noticeID;
    }

    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    private String noticeID;

    public String getNoticeDetails() {
        return noticeDetails;
    }

    public void setNoticeDetails(String noticeDetails) {
        this.noticeDetails = noticeDetails;
    }

    private String noticeDetails;
    /**
     * The getter returns this same list object, so changes to it through the getter show up in the
     * bean.
     */
    private List<ImgBean> noticeImgList;

    public List<ImgBean> getNoticeImgList() {
        return noticeImgList;
    }

    public void setNoticeImgList(List<ImgBean> noticeImgList) {
        this.noticeImgList = noticeImgList;
    }
}
