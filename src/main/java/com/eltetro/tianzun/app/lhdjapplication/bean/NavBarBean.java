/*
 * Pair of a navigation bar item's ID and display name, both Strings with plain getters and
 * setters.
 */
package com.eltetro.tianzun.app.lhdjapplication.bean;

public class NavBarBean {
    private String navbarID;
    private String navbarName;

    public String getNavbarID() {
        return navbarID;
    }

    public void setNavbarID(String navbarID) {
        this.navbarID = navbarID;
    }

    public String getNavbarName() {
        return navbarName;
    }

    public void setNavbarName(String navbarName) {
        this.navbarName = navbarName;
    }
}
