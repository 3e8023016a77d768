/*
 * Serializable pair of a file ID and a file path for one image; unlike ImgBean it has no prefix
 * field.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.io.Serializable;

public class DQImgBean implements Serializable {
    private String filesID;
    private String filesPath;

    public String getFilesID() {
        return filesID;
    }

    public void setFilesID(String filesID) {
        this.filesID = filesID;
    }

    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

}
