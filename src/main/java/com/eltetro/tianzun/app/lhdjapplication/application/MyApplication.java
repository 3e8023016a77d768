package com.eltetro.tianzun.app.lhdjapplication.application;

import android.app.Application;

import com.eltetro.tianzun.app.lhdjapplication.chat.cache.UserCacheManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import cn.jpush.android.api.JPushInterface;

/**
 * The app's Application. It starts xUtils (which NetUtil and every screen rely on), opens the app
 * database that all screens reach through getInstance().db, and starts the push and chat clients;
 * the chat screens name users by the nicknames that UserCacheManager keeps.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    /**
     * The app database ("lhdj.db"): the user row, the page caches and the friend requests.
     */
    public DbManager db;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // x must be initialised before x.getDb and before NetUtil is first loaded.
        x.Ext.init(this);
        try {
            db = x.getDb(new DbManager.DaoConfig()
                    .setDbName("lhdj.db")
                    .setDbVersion(1));
        } catch (DbException e) {
            e.printStackTrace();
        }
        JPushInterface.init(this);
        EMClient.getInstance().init(this, new EMOptions());
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                EaseUser user = new EaseUser(username);
                user.setNickname(UserCacheManager.getNickName(username));
                return user;
            }
        });
    }
}
