package com.eltetro.tianzun.app.lhdjapplication.chat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.hyphenate.easeui.ui.EaseContactListFragment;

import org.xutils.ex.DbException;

/**
 * The contact list with two rows on top: 新的朋友 (friend requests, with the number not yet seen)
 * and 添加好友.
 */
public class ContactListFragment extends EaseContactListFragment {

    private TextView tv_unread;

    public ContactListFragment() {
    }

    @Override
    protected void setUpView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View newFriends = inflater.inflate(R.layout.em_contact_header_row, listView, false);
        ((TextView) newFriends.findViewById(R.id.tv_header_name)).setText("新的朋友");
        tv_unread = (TextView) newFriends.findViewById(R.id.tv_header_unread);
        newFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
            }
        });

        View addFriend = inflater.inflate(R.layout.em_contact_header_row, listView, false);
        ((TextView) addFriend.findViewById(R.id.tv_header_name)).setText("添加好友");
        addFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AddContactActivity.class));
            }
        });

        listView.addHeaderView(newFriends);
        listView.addHeaderView(addFriend);
        // A row click reported by the list (rather than by the row itself) runs the row's own
        // click handler; the parent class passes header positions on to this listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.performClick();
            }
        });
        super.setUpView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests are marked read when their list is opened, so the count drops on return.
        showUnreadCount();
    }

    /**
     * Shows the number of friend requests with read_flag 0; the badge is hidden when there are
     * none.
     */
    private void showUnreadCount() {
        if (tv_unread == null) {
            return;
        }
        long count = 0;
        try {
            count = MyApplication.getInstance().db.selector(AddFriendBean.class).where("read_flag", "=", 0).count();
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (count > 0) {
            tv_unread.setVisibility(View.VISIBLE);
            tv_unread.setText(String.valueOf(count));
        } else {
            tv_unread.setVisibility(View.GONE);
        }
    }
}
