/*
 * Shows a fixed title with a back button, colours the status bar on API 21 and later, and embeds
 * the library's EaseConversationListFragment in fl_conversation_container. The fragment's
 * item-click listener is the only path to a chat, where it starts ChatActivity with the
 * conversation id as the "userId" extra that ChatActivity reads.
 */
package com.eltetro.tianzun.app.lhdjapplication.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 即时信息: the chat conversations of the signed-in user. A tap opens the chat with that
 * conversation's user.
 */
@ContentView(R.layout.ac_conversation_list_layout)
public class ConversationListActivity extends FragmentActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ContentView layout is set and the @ViewInject and @Event members are bound here, so
        // it must come before the title views are used.
        x.view().inject(this);
        try {
            // setStatusBarColor exists only from API 21; on older systems the default bar stays.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.main_top_bg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tv_text_title.setText("即时信息");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);

        EaseConversationListFragment conversationListFragment = new EaseConversationListFragment();
        // Set before the fragment is committed, so the first tap on a row already has a handler.
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                // The conversation id is passed as the chat peer's user id, which ChatActivity
                // uses for both its title and its fragment.
                startActivity(new Intent(ConversationListActivity.this, ChatActivity.class).putExtra("userId", conversation.conversationId()));
            }
        });
        // replace, not add, so a second commit into the container never stacks two lists.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_conversation_container, conversationListFragment).commit();
    }

    /**
     * All three back views close this screen; xUtils wires this private method to their clicks
     * during inject.
     */
    @Event({R.id.ll_left_button, R.id.iv_left_button, R.id.iv_left_buttonimg})
    private void toBack(View view) {
        finish();
    }
}
