package com.eltetro.tianzun.app.lhdjapplication.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.AddFriendAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;

import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新的朋友: the friend requests received by push. Opening the screen marks all of them read; each
 * row's button accepts its request.
 */
@ContentView(R.layout.ac_new_friends_msg_layout)
public class NewFriendsMsgActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.lv_new_friends)
    ListView lv_new_friends;

    UserBean userBean;
    List<AddFriendBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        tv_text_title.setText("新的朋友");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
            // findAll gives null while no request was ever stored; the adapter shows no rows then.
            list = MyApplication.getInstance().db.findAll(AddFriendBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        lv_new_friends.setAdapter(new AddFriendAdapter(this, list, userBean));
        markRead();
    }

    /**
     * Sets read_flag to 1 on every shown request, in memory and in the database.
     */
    private void markRead() {
        if (list == null) {
            return;
        }
        try {
            for (AddFriendBean bean : list) {
                bean.setRead_flag(1);
                MyApplication.getInstance().db.update(bean, "read_flag");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event({R.id.ll_left_button, R.id.iv_left_button, R.id.iv_left_buttonimg})
    private void toBack(View view) {
        finish();
    }
}
