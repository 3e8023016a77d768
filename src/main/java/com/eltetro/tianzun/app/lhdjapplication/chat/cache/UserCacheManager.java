package com.eltetro.tianzun.app.lhdjapplication.chat.cache;

import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

/**
 * Nickname and avatar URL per chat user id, kept in the app database (table "user_cache") so the
 * chat screens can show names instead of ids. A database error is only printed.
 */
public class UserCacheManager {

    @Table(name = "user_cache")
    public static class UserCache {
        @Column(name = "userId", isId = true, autoGen = false)
        private String userId;
        @Column(name = "nickName")
        private String nickName;
        @Column(name = "avatarUrl")
        private String avatarUrl;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * Stores the user's nickname and avatar URL, replacing what was kept for that id.
     */
    public static void save(String userId, String nickName, String avatarUrl) {
        UserCache cache = new UserCache();
        cache.setUserId(userId);
        cache.setNickName(nickName);
        cache.setAvatarUrl(avatarUrl);
        try {
            MyApplication.getInstance().db.saveOrUpdate(cache);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * The kept nickname, or null when nothing is kept for the id.
     */
    public static String getNickName(String userId) {
        try {
            UserCache cache = MyApplication.getInstance().db.findById(UserCache.class, userId);
            return cache == null ? null : cache.getNickName();
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void delAll() {
        try {
            MyApplication.getInstance().db.delete(UserCache.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
