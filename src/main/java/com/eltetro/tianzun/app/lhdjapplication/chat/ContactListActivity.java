/*
 * Contacts screen that refreshes its list from the server each time it is shown. onCreate tints
 * the status bar on API 21 and up, sets the layout and reads the signed-in user. onResume calls
 * toGetBook, which posts that user's id. On an ok reply it saves each returned contact to UserDao
 * and UserCacheManager, then loadFragment puts a new ContactListFragment into layout_chat. Tapping
 * a listed contact opens ChatActivity for that user.
 */
package com.eltetro.tianzun.app.lhdjapplication.chat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.cache.UserCacheManager;
import com.eltetro.tianzun.app.lhdjapplication.chat.db.UserDao;
import com.eltetro.tianzun.app.lhdjapplication.chat.helper.DemoHelper;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseContactListFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.lang.reflect.Type;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ContactListActivity extends FragmentActivity
{

    /**
     * The first stored UserBean, read in onCreate; toGetBook needs its userID.
     */
    UserBean userBean;
    Map<String, EaseUser> users = new Hashtable<>();

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= 21) {//如果 SDK 版本 >= 21，就设置状态栏颜色
                Window window = getWindow();
                // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set;
                // any failure here is printed and the layout is still set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.main_top_bg));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.chat_layout);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * onResume runs after onCreate and again on each return to this screen, so the contacts are
     * fetched again and the fragment rebuilt each time.
     */
    protected void onResume() {
        super.onResume();
        toGetBook();
    }

private void loadFragment(){
    // Each call makes a new fragment, and replace removes whatever was in layout_chat before.
    ContactListFragment contactListFragment = new ContactListFragment();
    // The fragment gets DemoHelper's contact map rather than the parsed listBean, so what it shows
    // depends on that map.
    contactListFragment.setContactsMap(DemoHelper.getInstance().getContactList());
    contactListFragment.setContactListItemClickListener(new EaseContactListFragment.EaseContactListItemClickListener()
    {
        public void onListItemClicked(EaseUser user)
        {
            // The chat screen receives the contact's user name under the key "userId".
            startActivity(new Intent(ContactListActivity.this, ChatActivity.class).putExtra("userId", user.getUsername()));
        }
    });
    getSupportFragmentManager().beginTransaction().replace(R.id.layout_chat, contactListFragment).commit();
}
    public Map<String, EaseUser> getContactList()
    {
        EaseUser user = new EaseUser("10000000001");
        user.setNickname("demo");
        user.setAvatar("http://img2.imgtn.bdimg.com/it/u=2951377465,2174740253&fm=26&gp=0.jpg");
        EaseCommonUtils.setUserInitialLetter(user);
        users.put("10000000001", user);
        return users;
    }

    private void toGetBook() {
        RequestParams params = new RequestParams(MConstants.QUERY_CONTACT);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.isOk(result)) {
                    Gson g = new Gson();
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONObject data = obj.getJSONObject("data");
                        Type lt = new TypeToken<List<UserBean>>() {
                        }.getType();
                        // The contacts sit in the "ContactsList" array inside "data", and Gson
                        // turns them into UserBean objects.
                        List<UserBean> listBean = g.fromJson(data.getJSONArray("ContactsList").toString(), lt);

                        for (int i = 0; i < listBean.size(); i++) {
                            UserBean contact = listBean.get(i);
                            UserDao userDao = new UserDao(ContactListActivity.this);
                            // The contact is keyed by userID. UserDao gets the raw userInfoIcon,
                            // while the cache gets SERVER_IP plus that path: an icon "/a.png" is
                            // stored as "/a.png" and as SERVER_IP + "/a.png".
                            EaseUser user = new EaseUser(contact.getUserID());
                            user.setNickname(contact.getUserInfoName());
                            user.setAvatar(contact.getUserInfoIcon());
                            EaseCommonUtils.setUserInitialLetter(user);
                            userDao.saveContact(user);
                            UserCacheManager.save(contact.getUserID(), contact.getUserInfoName(), MConstants.SERVER_IP+contact.getUserInfoIcon());
                        }
                        // The fragment loads only after an ok reply parses, and it also loads when
                        // ContactsList is empty; a reply that is not ok or fails to parse leaves
                        // the screen as it was.
                        loadFragment();

                    } catch (JSONException e) {
                        // Only a JSONException is caught here; it is printed, and no fragment is
                        // loaded.
                        e.printStackTrace();
                    }

                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error is only logged; the user sees no message and the current list
                // stays.
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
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
