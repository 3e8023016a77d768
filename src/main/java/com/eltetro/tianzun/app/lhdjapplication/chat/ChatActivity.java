/*
 * Sets up a bar with a back button and a title, colours the status bar on API 21 and later, and
 * embeds the library's EaseChatFragment for the user given in the "userId" extra. The fragment
 * reads that id from its arguments bundle, so the bundle is set before the fragment is committed
 * into fl_chat_container.
 */
package com.eltetro.tianzun.app.lhdjapplication.chat;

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
import com.eltetro.tianzun.app.lhdjapplication.chat.cache.UserCacheManager;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.ui.EaseChatFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One-to-one chat with the user whose id comes in the "userId" extra. The title shows that user's
 * cached nickname, or the id when none is cached.
 */
@ContentView(R.layout.ac_chat_layout)
public class ChatActivity extends FragmentActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The @ContentView layout is set and the @ViewInject and @Event members are bound here, so
        // it must come before any use of the views.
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

        // May be null when the extra is missing; the same value goes to the title and to the
        // fragment.
        String userId = getIntent().getStringExtra("userId");
        String nickName = UserCacheManager.getNickName(userId);
        tv_text_title.setText(StringUtil.isEmpty(nickName) ? StringUtil.emptyString(userId) : nickName);
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);

        EaseChatFragment chatFragment = new EaseChatFragment();
        Bundle args = new Bundle();
        // The fragment takes its peer from this key, so a different id here would open a different
        // conversation.
        args.putString(EaseConstant.EXTRA_USER_ID, userId);
        chatFragment.setArguments(args);
        // replace, not add, so a second commit into the container never stacks two chat fragments.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_chat_container, chatFragment).commit();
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
