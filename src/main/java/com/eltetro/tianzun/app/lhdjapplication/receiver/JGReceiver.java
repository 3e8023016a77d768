/*
 * Handles JPush broadcasts by branching on the intent action. Each broadcast first reads the first
 * stored user and caches the NotificationManager. Registration and custom-message broadcasts only
 * log. A received notification, when a user is stored, is parsed from its extras JSON into an
 * AddFriendBean and marked state "0" and unread. It is saved only if no row already has that
 * userID, and only then is a "chat" MessageEvent posted. Opening a notification starts
 * LoginActivity when no user is stored.
 */
package com.eltetro.tianzun.app.lhdjapplication.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.eltetro.tianzun.app.lhdjapplication.activities.LoginActivity;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.event.MessageEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.xutils.ex.DbException;

public class JGReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	private NotificationManager nm;
	UserBean userBean;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Read again on every broadcast, so the user check below follows the current database;
			// the value is null when no row exists.
			userBean= MyApplication.getInstance().db.findFirst(UserBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的自定义消息");
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的通知");
			if (userBean!=null){
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.i("lc", extras);
				Gson g = new Gson();
				Type lt = new TypeToken<AddFriendBean>() {
				}.getType();
				AddFriendBean pushMsgBean = g.fromJson(extras, lt);
				// New requests are stored with state "0" and read_flag 0.
				pushMsgBean.setState("0");
				pushMsgBean.setRead_flag(0);
				try {
					// Deduplicates by userID; for example, a second push from the same userID
					// finds a count of 1 and saves nothing.
					long count = MyApplication.getInstance().db.selector(AddFriendBean.class).where("userID", "=", pushMsgBean.getUserID()).count();
					if (count <= 0) {
						MyApplication.getInstance().db.save(pushMsgBean);
						// Posted only after a new row is saved, so listeners hear only about new
						// requests.
						EventBus.getDefault().post(new MessageEvent("chat"));
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Only logs the title, alert and extras of a custom message; nothing is stored or shown.
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle
				.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "extras : " + extras);
	}

	private void openNotification(Context context, Bundle bundle) {
		// When a user is stored, the tap does nothing here; without one, the login screen opens.
		if (userBean==null){
			Intent intent = new Intent(context, LoginActivity.class);
			// started from a receiver context, so a new task is required
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
