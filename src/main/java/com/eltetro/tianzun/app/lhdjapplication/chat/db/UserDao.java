package com.eltetro.tianzun.app.lhdjapplication.chat.db;

import android.content.Context;

import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.xutils.ex.DbException;

/**
 * Chat contacts kept in the app database (table "contact"). A database error is only printed: a
 * failed save keeps the old row, a failed read gives an empty list.
 */
public class UserDao {

    /**
     * The contacts live in the application's database, so the context is not needed to reach them.
     */
    public UserDao(Context context) {
    }

    /**
     * Inserts the contact, or replaces the stored nickname and avatar when its user name is
     * already saved.
     */
    public void saveContact(EaseUser user) {
        ContactEntity entity = new ContactEntity();
        entity.setUsername(user.getUsername());
        entity.setNickname(user.getNickname());
        entity.setAvatar(user.getAvatar());
        try {
            MyApplication.getInstance().db.saveOrUpdate(entity);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every saved contact keyed by user name, each with its initial letter set for the index.
     */
    public Map<String, EaseUser> getContactList() {
        Map<String, EaseUser> users = new Hashtable<>();
        try {
            // findAll gives null while the table has never been created.
            List<ContactEntity> list = MyApplication.getInstance().db.findAll(ContactEntity.class);
            if (list != null) {
                for (ContactEntity entity : list) {
                    EaseUser user = new EaseUser(entity.getUsername());
                    user.setNickname(entity.getNickname());
                    user.setAvatar(entity.getAvatar());
                    EaseCommonUtils.setUserInitialLetter(user);
                    users.put(entity.getUsername(), user);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return users;
    }

    public void deleteAllContact() {
        try {
            MyApplication.getInstance().db.delete(ContactEntity.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
