package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作业 (job) record. Also the JSON body of a by-id lookup, so unset fields stay null and are left
 * out of it.
 */
public class ZuoYeBean implements Serializable {
    private String jobID;
    private String jobDetails;
    private List<ImgBean> imgList;

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getJobDetails() {
        return jobDetails;
    }

    public List<ImgBean> getImgList() {
        return imgList;
    }
}
