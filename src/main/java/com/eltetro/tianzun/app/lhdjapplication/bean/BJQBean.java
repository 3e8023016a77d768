/*
 * Serializable holder for one dynamics entry: its text, the CD and UD strings, like and comment
 * counts, a click value, the poster's ID, name, icon and stand, and the attached images. Because
 * it is Serializable, a whole entry, image list included, can be put into an Intent or Bundle as
 * one value.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.io.Serializable;
import java.util.List;

public class BJQBean implements Serializable{
    private String dynamicsID;
    private String dynamicsDetails;
    private String dynamicsCD;
    private String dynamicsUD;
    /**
     * Counts and isClick default to 0, so an entry built without them reads as zero likes, zero
     * comments and zero clicks.
     */
    private int dynamicsLikes = 0;
    private int isClick = 0;
    private int dynamicsComments = 0;
    private String userID;
    private String userInfoName;
    private String userInfoIcon;
    private String userStand;
    /**
     * Defaults to true; a new entry reports isSpread() as true until setSpread(false) is called.
     */
    private boolean spread=true;

    /**
     * ImgBean is Serializable too, so the list contents do not block serialization, provided the
     * List implementation itself is serializable.
     */
    private List<ImgBean> FileList;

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

    public String getUserStand() {
        return userStand;
    }

    public void setUserStand(String userStand) {
        this.userStand = userStand;
    }

    public String getDynamicsID() {
        return dynamicsID;
    }

    public void setDynamicsID(String dynamicsID) {
        this.dynamicsID = dynamicsID;
    }

    public String getDynamicsDetails() {
        return dynamicsDetails;
    }

    public void setDynamicsDetails(String dynamicsDetails) {
        this.dynamicsDetails = dynamicsDetails;
    }

    public String getDynamicsCD() {
        return dynamicsCD;
    }

    public void setDynamicsCD(String dynamicsCD) {
        this.dynamicsCD = dynamicsCD;
    }

    public String getDynamicsUD() {
        return dynamicsUD;
    }

    public void setDynamicsUD(String dynamicsUD) {
        this.dynamicsUD = dynamicsUD;
    }

    public int getDynamicsLikes() {
        return dynamicsLikes;
    }

    public void setDynamicsLikes(int dynamicsLikes) {
        this.dynamicsLikes = dynamicsLikes;
    }

    /**
     * isClick is an int rather than a boolean, and the setter accepts any value, not only 0 or 1.
     */
    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public int getDynamicsComments() {
        return dynamicsComments;
    }

    public void setDynamicsComments(int dynamicsComments) {
        this.dynamicsComments = dynamicsComments;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    public List<ImgBean> getFileList() {
        return FileList;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getFileList.
     */
    public void setFileList(List<ImgBean> fileList) {
        FileList = fileList;
    }
}
