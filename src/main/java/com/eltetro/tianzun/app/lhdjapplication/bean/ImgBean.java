/*
 * Serializable holder for one image's ID, path and prefix; being Serializable is what lets BJQBean
 * carry its image list through serialization.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

import java.io.Serializable;

public class ImgBean implements Serializable {
    private String filesID;
    private String filesPath;
    /**
     * Prefix is stored apart from the path and is not joined to it here.
     */
    private String filesPrefix;

    public String getFilesPrefix() {
        return filesPrefix;
    }

    public void setFilesPrefix(String filesPrefix) {
        this.filesPrefix = filesPrefix;
    }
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
