package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 每日食谱 (day recipe) record. Also the JSON body of a by-id lookup, so unset fields stay null
 * and are left out of it.
 */
public class DayBean implements Serializable {
    private String dayRecipeID;
    private String dayRecipeDetails;
    private List<ImgBean> imgList;

    public String getDayRecipeID() {
        return dayRecipeID;
    }

    public void setDayRecipeID(String dayRecipeID) {
        this.dayRecipeID = dayRecipeID;
    }

    public String getDayRecipeDetails() {
        return dayRecipeDetails;
    }

    public List<ImgBean> getImgList() {
        return imgList;
    }
}
