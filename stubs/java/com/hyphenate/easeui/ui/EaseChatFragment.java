// Stand-in for the chat UI kit's one-to-one chat screen (the kit is not usable here: it needs
// androidx), a support Fragment with its views built in code: the conversation's text messages
// (own ones on the right), a text field and a 发送 button. Messages stay in the in-memory client.
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the conversation's messages as plain text rows, the current user's aligned right and all
 * others left, and sends only text, adding it to the in-memory conversation with the user named by
 * the EXTRA_USER_ID argument; the kit's chat screen also handles messages other than text.
 */
public class EaseChatFragment extends Fragment {

    private String toChatUsername;
    private final List<EMMessage> messages = new ArrayList<>();
    private ArrayAdapter<EMMessage> adapter;
    private ListView listView;
    private EditText inputView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(getActivity());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<EMMessage>(getActivity(), 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(parent.getContext());
                    int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
                    row.setPadding(pad, pad, pad, pad);
                }
                EMMessage message = getItem(position);
                boolean mine = message.getFrom().equals(EMClient.getInstance().getCurrentUser());
                row.setGravity(mine ? Gravity.END : Gravity.START);
                row.setText(message.getText());
                return row;
            }
        };
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        inputView = new EditText(getActivity());
        inputBar.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(getActivity());
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (text.length() > 0) {
                    EMClient.getInstance().chatManager().sendMessage(
                            EMMessage.createTxtSendMessage(text, toChatUsername));
                    inputView.setText("");
                    // The list is rebuilt only here and in onResume, so a message added to the
                    // conversation while the screen is showing stays hidden until one of these
                    // runs, whereas the kit's chat screen listens for incoming messages.
                    refresh();
                }
            }
        });
        inputBar.addView(sendButton);
        root.addView(inputBar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Shows the conversation's messages again and marks them read. */
    private void refresh() {
        messages.clear();
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, false);
        if (conversation != null) {
            messages.addAll(conversation.getAllMessages());
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
    }
}
