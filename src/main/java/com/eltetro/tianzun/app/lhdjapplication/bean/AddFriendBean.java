package com.eltetro.tianzun.app.lhdjapplication.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A friend request, stored in the local "add_friend" table. It arrives as push JSON whose keys are
 * the field names below (userID, name, icon). state "0" is waiting, "1" accepted; read_flag 0 is
 * unread, 1 read.
 */
@Table(name = "add_friend")
public class AddFriendBean {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "userID")
    private String userID;
    @Column(name = "name")
    private String name;
    @Column(name = "icon")
    private String icon;
    @Column(name = "state")
    private String state;
    @Column(name = "read_flag")
    private int read_flag;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getRead_flag() {
        return read_flag;
    }

    public void setRead_flag(int read_flag) {
        this.read_flag = read_flag;
    }
}
