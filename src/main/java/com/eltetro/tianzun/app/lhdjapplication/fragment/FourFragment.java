package com.eltetro.tianzun.app.lhdjapplication.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.activities.DQActivity;
import com.eltetro.tianzun.app.lhdjapplication.adapter.MainMessageAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.chat.ContactListActivity;
import com.eltetro.tianzun.app.lhdjapplication.chat.ConversationListActivity;
import com.hyphenate.chat.EMClient;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Party activity tab: 党圈, 即时信息 (unread chat messages as badge) and 通讯录 (unread friend
 * requests as badge).
 */
public class FourFragment extends Fragment {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.ll_left_button)
    View ll_left_button;
    @ViewInject(R.id.lv_listview)
    ListView lv_listview;

    MainMessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_four_layout, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_text_title.setText("党员活动");
        tv_text_title.setTextColor(Color.WHITE);
        ll_left_button.setVisibility(View.INVISIBLE);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(getActivity(), DQActivity.class);
                        break;
                    case 1:
                        intent.setClass(getActivity(), ConversationListActivity.class);
                        break;
                    default:
                        intent.setClass(getActivity(), ContactListActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
        refreshBadges();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBadges();
    }

    /**
     * Counts the unread chat messages and the unread friend requests again and rebuilds the list.
     */
    public void refreshBadges() {
        if (lv_listview == null || getActivity() == null) {
            return;
        }
        int chatCount = EMClient.getInstance().chatManager().getUnreadMessageCount();
        int notifyCount = 0;
        try {
            notifyCount = (int) MyApplication.getInstance().db.selector(AddFriendBean.class)
                    .where("read_flag", "=", 0).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        adapter = new MainMessageAdapter(getActivity(), chatCount, notifyCount);
        lv_listview.setAdapter(adapter);
    }
}
