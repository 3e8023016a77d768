// Stand-in for the chat UI kit's conversation list (the kit is not usable here: it needs
// androidx), a support Fragment with its views built in code. One row per conversation of the
// in-memory client: the other user's name from the kit's user-profile provider (its id when
// there is none) and the last message; a tap reports the conversation.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the in-memory client's conversations as rows with the other user's nickname or id and the
 * text of the last message, rebuilt on each resume; unlike the kit's conversation list, rows show
 * no avatar, message time or unread count.
 */
public class EaseConversationListFragment extends Fragment {

    public interface EaseConversationListItemClickListener {
        void onListItemClicked(EMConversation conversation);
    }

    private final List<EMConversation> conversations = new ArrayList<>();
    private ArrayAdapter<EMConversation> adapter;
    private EaseConversationListItemClickListener itemClickListener;

    public void setConversationListItemClickListener(EaseConversationListItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<EMConversation>(getActivity(), 0, conversations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                    int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
                    row.setPadding(pad, pad, pad, pad);
                    TextView name = new TextView(parent.getContext());
                    name.setTextSize(16);
                    row.addView(name);
                    row.addView(new TextView(parent.getContext()));
                }
                EMConversation conversation = getItem(position);
                EMMessage last = conversation.getLastMessage();
                ((TextView) row.getChildAt(0)).setText(nameOf(conversation.conversationId()));
                ((TextView) row.getChildAt(1)).setText(last == null ? "" : last.getText());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onListItemClicked(conversations.get(position));
                }
            }
        });
        return listView;
    }

    private static String nameOf(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null ? null : provider.getUser(username);
        String nickname = user == null ? null : user.getNickname();
        return nickname == null || nickname.isEmpty() ? username : nickname;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Lists the client's conversations again. */
    public void refresh() {
        conversations.clear();
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations().values());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
