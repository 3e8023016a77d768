/*
 * Holds one day-recipe entry: its ID, text, teacher ID and a list of ImgBean images.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.util.List;

public class DayRecipeBean {
    private String dayRecipeID;

    private String dayRecipeDetails;

    /**
     * The class itself is not Serializable even though ImgBean is, and the setter stores the
     * caller's list reference rather than a copy.
     */
    private List<ImgBean> dayRecipeImgList;

    private String teacherID;
    public String getTeacherID() {
        return teacherID;
    }

    public void setTeacherID(String teacherID) {
        this.teacherID = teacherID;
    }
    public String getDayRecipeID() {
        return dayRecipeID;
    }

    public void setDayRecipeID(String dayRecipeID) {
        this.dayRecipeID = dayRecipeID;
    }

    public String getDayRecipeDetails() {
        return dayRecipeDetails;
    }

    public void setDayRecipeDetails(String dayRecipeDetails) {
        this.dayRecipeDetails = dayRecipeDetails;
    }

    public List<ImgBean> getDayRecipeImgList() {
        return dayRecipeImgList;
    }

    public void setDayRecipeImgList(List<ImgBean> dayRecipeImgList) {
        this.dayRecipeImgList = dayRecipeImgList;
    }




}
