/*
 * One object carries both an image file, with ID, path and prefix, and an article, with ID, title,
 * details, type, page views, CD string and collecting flag. Every field is a String and starts as
 * null, so a bean filled only with image fields returns null from every article getter, and the
 * other way round.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

public class LBTBean {
    private String filesID;
    private String filesPath;
    private String filesPrefix;
    public String getFilesPath() {
        return filesPath;
    }

    public void setFilesPath(String filesPath) {
        this.filesPath = filesPath;
    }
    public String getFilesID() {
        return filesID;
    }

    public void setFilesID(String filesID) {
        this.filesID = filesID;
    }
    public String getFilesPrefix() {
        return filesPrefix;
    }

    public void setFilesPrefix(String filesPrefix) {
        this.filesPrefix = filesPrefix;
    }

    /**
     * Article fields are declared after the file accessors; Java allows this, and the order
     * changes nothing.
     */
    private String articleID;
    private String articleTitle;
    private String articleDetails;
    private String articleType;
    /**
     * Page views are text, not a number, so counting or sorting by them needs parsing first.
     */
    private String articlePageViews;
    private String articleCD;
    /**
     * isCollecting is a String rather than a boolean, so a check must compare text values.
     */
    private String isCollecting;
    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getArticleDetails() {
        return articleDetails;
    }

    public void setArticleDetails(String articleDetails) {
        this.articleDetails = articleDetails;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public String getArticlePageViews() {
        return articlePageViews;
    }

    public void setArticlePageViews(String articlePageViews) {
        this.articlePageViews = articlePageViews;
    }

    public String getArticleCD() {
        return articleCD;
    }

    public void setArticleCD(String articleCD) {
        this.articleCD = articleCD;
    }

    public String getIsCollecting() {
        return isCollecting;
    }

    public void setIsCollecting(String isCollecting) {
        this.isCollecting = isCollecting;
    }
}
