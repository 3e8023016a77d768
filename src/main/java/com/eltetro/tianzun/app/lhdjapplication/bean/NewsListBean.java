/*
 * Plain data holder for one news article as it comes from the list: ids, title, body, type, view
 * count, a collecting flag and a navigation-bar name. It has only getters and setters, with no
 * checks, so every String field is null until set and isCollecting starts at 0.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

/**
 *
 * 党建要闻
 */

public class NewsListBean {
  /**
   * The view count is kept as a String, so no arithmetic or number format is applied here.
   */
  private String articlePageViews;

    private String articleCD;
    private String articleID;
    private String articleTitle;
    private String articleDetails;
    private String articleType;
    /**
     * An int flag rather than a boolean; this class gives no meaning to any value, and it is 0
     * until a setter runs.
     */
    private int isCollecting;
    private String navbarName;

    public int getIsCollecting() {
        return isCollecting;
    }

    public void setIsCollecting(int isCollecting) {
        this.isCollecting = isCollecting;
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

    public String getNavbarName() {
        return navbarName;
    }

    public void setNavbarName(String navbarName) {
        this.navbarName = navbarName;
    }

}
