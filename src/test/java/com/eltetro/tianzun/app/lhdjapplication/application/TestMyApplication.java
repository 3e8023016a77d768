package com.eltetro.tianzun.app.lhdjapplication.application;

import org.xutils.x;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric picks this Application for tests. xUtils keeps its first Application and its open databases
 * in static fields, which outlive a test; they are cleared here so every test starts clean.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
            Field daoMap = Class.forName("org.xutils.db.DbManagerImpl").getDeclaredField("DAO_MAP");
            daoMap.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) daoMap.get(null);
            for (Object db : new java.util.ArrayList<Object>(map.values())) {
                ((java.io.Closeable) db).close();
            }
            map.clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
