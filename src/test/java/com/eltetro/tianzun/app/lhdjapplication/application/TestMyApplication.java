package com.eltetro.tianzun.app.lhdjapplication.application;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric picks this Application for tests. xUtils keeps its first Application and its open databases
 * in static fields, which outlive a test; they are cleared here so every test starts clean. Screens a
 * test left open are taken off their window and EventBus as the test ends, so a late server reply meant
 * for them cannot lay them out or reach them during the next test.
 */
public class TestMyApplication extends MyApplication {

    private static final List<Activity> LEFT_OPEN = new ArrayList<>();

    @Override
    public void onCreate() {
        try {
            Field app = x.Ext.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
            Field daoMap = Class.forName("org.xutils.db.DbManagerImpl").getDeclaredField("DAO_MAP");
            daoMap.setAccessible(true);
            Map<?, ?> map = (Map<?, ?>) daoMap.get(null);
            for (Object db : new ArrayList<Object>(map.values())) {
                ((java.io.Closeable) db).close();
            }
            map.clear();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                LEFT_OPEN.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                LEFT_OPEN.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    /** Robolectric calls this as a test ends. */
    @Override
    public void onTerminate() {
        for (Activity activity : LEFT_OPEN) {
            View decor = activity.getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(decor);
            }
            if (EventBus.getDefault().isRegistered(activity)) {
                EventBus.getDefault().unregister(activity);
            }
        }
        LEFT_OPEN.clear();
        super.onTerminate();
    }
}
