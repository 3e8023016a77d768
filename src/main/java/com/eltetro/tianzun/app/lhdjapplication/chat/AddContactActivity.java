/*
 * Screen for finding another user by name and sending them a friend request. onCreate reads the
 * signed-in user from the local database into myInfo. searchContact checks the entered text and
 * runs toSearchFriend, which posts it to the server and, on an ok reply, parses the found user
 * into uBean and shows the result row. addContact then uses uBean to refuse oneself or an existing
 * contact, and otherwise toSendhFriend posts both user ids. A search must succeed before
 * addContact, because only that sets uBean.
 */
package com.eltetro.tianzun.app.lhdjapplication.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.helper.DemoHelper;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import java.lang.reflect.Type;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddContactActivity extends BaseActivity{
	private EditText editText;
	private RelativeLayout searchedUserLayout;
	private TextView nameText;
	private Button searchBtn;
	private ImageView iv_avatar;
	private String toAddUsername;
	private ProgressDialog progressDialog;
	/**
	 * uBean is set only by a search reply that parses; myInfo is read once in onCreate and stays
	 * null if that read fails.
	 */
	UserBean uBean,myInfo;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		TextView mTextView = (TextView) findViewById(R.id.add_list_friends);
		try {
			// findFirst takes the first stored UserBean row; a DbException is only printed.
			myInfo = MyApplication.getInstance().db.findFirst(UserBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		editText=((EditText) findViewById(R.id.edit_note));
		// The screen title and the input hint both come from string resources.
		String strAdd = getResources().getString(R.string.add_friend);
		mTextView.setText(strAdd);
		String strUserName = getResources().getString(R.string.user_name);
		editText.setHint(strUserName);

		searchedUserLayout=(RelativeLayout) findViewById(R.id.ll_user);
		iv_avatar = (ImageView) findViewById(R.id.avatar);
		nameText=(TextView) findViewById(R.id.name);
		searchBtn=(Button) findViewById(R.id.search);
	}

	/**
	 * 查询
	 * @param v
	 */
	public void searchContact(View v) {
		final String name = editText.getText().toString();
		String saveText = searchBtn.getText().toString();

		// The search runs only while the button's label equals the button_search string; with any
		// other label the tap does nothing.
		if (getString(R.string.button_search).equals(saveText)) {
			// toAddUsername is set before the empty check, so it keeps the raw text even when the
			// search is refused. Text of spaces only counts as empty.
			toAddUsername = name;
			if(TextUtils.isEmpty(name.trim())) {
				new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
				return ;
			}

			toSearchFriend();
		}
	}

	/**
	 * add friend
	 * @param view
	 */
	public void addContact(View view){
		// uBean must already hold a found user. The chat client's current user name is compared
		// with the found userID, so this refuses a request to oneself.
		if(EMClient.getInstance().getCurrentUser().equals(uBean.getUserID())){
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// Known contacts and the blacklist are matched by userID, the chat user name.
		if(DemoHelper.getInstance().getContactList().containsKey(uBean.getUserID())){
			//let the user know the contact already in your contactlist
			if(EMClient.getInstance().contactManager().getBlackListUsernames().contains(uBean.getUserID())){
				// A contact who is also blacklisted gets this message, and any other contact gets
				// the one below; neither case sends a request.
				new EaseAlertDialog(this,R.string.user_already_in_contactlist).show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}

		// Only a user who is not oneself and not yet a contact gets this far.
		toSendhFriend();
	}


	/**
	 * Click handler that closes the screen.
	 */
	public void back(View v) {
		finish();
	}


	private void toSearchFriend() {
		// The progress dialog is dismissed in onSuccess and onError; onCancelled and onFinished
		// leave it open.
		ProgressDialogUtil.showProgress(AddContactActivity.this, 0);
		RequestParams params = new RequestParams(MConstants.FIND_FRIEND);
		// The server gets the trimmed text, which searchContact checked is not empty.
		params.addBodyParameter("userName", editText.getText().toString().trim());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// The dialog closes before parsing, so it also closes when the reply is not ok or
				// cannot be parsed. The earlier hit is hidden until this reply shows a user.
				ProgressDialogUtil.dismissProgress(AddContactActivity.this);
				searchedUserLayout.setVisibility(View.GONE);
				if (StringUtil.isOk(result)) {
					try {
						// The reply must be a JSON object whose "data" object holds the user; if
						// "data" is missing, getJSONObject throws into the catch below.
						JSONObject obj = new JSONObject(result);
						JSONObject jData = obj.getJSONObject("data");
						Gson g = new Gson();
						Type lt = new TypeToken<UserBean>() {
						}.getType();
						// A parse failure is only printed, and the result row stays hidden.
						uBean = g.fromJson(jData.toString(), lt);
						searchedUserLayout.setVisibility(View.VISIBLE);
						// The row shows userInfoName, and the avatar URL is SERVER_IP followed by
						// the userInfoIcon path, so an icon "/a.png" loads SERVER_IP + "/a.png".
						nameText.setText(uBean.getUserInfoName());
						GlideUtils.loadCircleHead(AddContactActivity.this,iv_avatar,MConstants.SERVER_IP+uBean.getUserInfoIcon());
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				} else {
					StringUtil.failToast(result, AddContactActivity.this);
				}
				// The raw reply is logged under "lc" whatever the outcome.
				Log.i("lc", result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ProgressDialogUtil.dismissProgress(AddContactActivity.this);
				Log.i("lc", ex.toString());
				// Every transport error shows the same toast, with no detail from the exception.
				Toast.show(AddContactActivity.this, "服务器异常",1);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}


	private void toSendhFriend() {
		ProgressDialogUtil.showProgress(AddContactActivity.this, 0);
		RequestParams params = new RequestParams(MConstants.SEND_ADD_FRIEND);
		// otherUserID is the found user and selfUserID the stored signed-in user, so both a search
		// and the onCreate read must have succeeded.
		params.addBodyParameter("otherUserID", uBean.getUserID());
		params.addBodyParameter("selfUserID", myInfo.getUserID());

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				ProgressDialogUtil.dismissProgress(AddContactActivity.this);
				// A reply that is not ok shows why, as the search does.
				if (StringUtil.isOk(result)) {
					try {
						// An ok reply means only that the request was sent; the message says the
						// other side still has to confirm it.
						Toast.show(AddContactActivity.this, "发送请求成功,等待对方验证...", 0);
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				} else {
					StringUtil.failToast(result, AddContactActivity.this);
				}
				Log.i("lc", result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ProgressDialogUtil.dismissProgress(AddContactActivity.this);
				Log.i("lc", ex.toString());
				Toast.show(AddContactActivity.this, "服务器异常",1);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
