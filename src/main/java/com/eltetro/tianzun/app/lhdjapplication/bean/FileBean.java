/*
 * Plain holder for one listed file's ID, alias, name, format, size, prefix, path and CD string.
 * Every field is a String, size included, so numeric use needs parsing first, and nothing here
 * checks or converts values.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

/**
 * Not Serializable, unlike ImgBean and DQImgBean, which share its ID and path fields.
 */
public class FileBean {

     private String filesID;

     private String filesAlias;

     private String filesName;

     private String filesFormat;

     private String filesSize;

     /**
      * Prefix and path are stored apart and nothing in this class joins them, so any full location
      * is built outside it.
      */
     private String filesPrefix;

     private String filesPath;

     private String filesCD;

    public String getFilesID() {
        return filesID;
    }

    public void setFilesID(String filesID) {
        this.filesID = filesID;
    }

    public String getFilesAlias() {
        return filesAlias;
    }

    public void setFilesAlias(String filesAlias) {
        this.filesAlias = filesAlias;
    }

    public String getFilesName() {
        return filesName;
    }

    public void setFilesName(String filesName) {
        this.filesName = filesName;
    }

    public String getFilesFormat() {
        return filesFormat;
    }

    public void setFilesFormat(String filesFormat) {
        this.filesFormat = filesFormat;
    }

    public String getFilesSize() {
        return filesSize;
    }

    public void setFilesSize(String filesSize) {
        this.filesSize = filesSize;
    }

    public String getFilesPrefix() {
        return filesPrefix;
    }

    public void setFilesPrefix(String filesPrefix) {
        this.filesPrefix = filesPrefix;
    }

    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }

    public String getFilesCD() {
        return filesCD;
    }

    public void setFilesCD(String filesCD) {
        this.filesCD = filesCD;
    }




}
