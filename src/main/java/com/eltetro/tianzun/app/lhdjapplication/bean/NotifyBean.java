package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通知 (notice) record. Also the JSON body of a by-id lookup, so unset fields stay null and are
 * left out of it.
 */
public class NotifyBean implements Serializable {
    private String noticeID;
    private String noticeDetails;
    private List<ImgBean> imgList;

    public void setNoticeID(String noticeID) {
        this.noticeID = noticeID;
    }

    public String getNoticeDetails() {
        return noticeDetails;
    }

    public List<ImgBean> getImgList() {
        return imgList;
    }
}
