package com.eltetro.tianzun.app.lhdjapplication.chat.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One saved chat contact. The key is the contact's chat user name, which is the server userID, so
 * saving the same contact again updates its row.
 */
@Table(name = "contact")
public class ContactEntity {
    @Column(name = "username", isId = true, autoGen = false)
    private String username;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "avatar")
    private String avatar;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
