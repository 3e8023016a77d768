/*
 * Shows a document from the server inside an embedded WebView under a fixed title, with a back
 * image that closes the screen. initView configures the WebView settings, starts loading an
 * address built from MConstants.SERVER_IP, and installs the client that keeps link navigation
 * inside the same view.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.ac_webview_layout)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;

    @ViewInject(R.id.webview)
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        tv_text_title.setText("关于我们");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        WebSettings webSettings = webview.getSettings();
        //设置与js交互的权限
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        // Built-in zoom controls let the user zoom the loaded page.
        webSettings.setBuiltInZoomControls(true);
        //加载需要显示的网页
        webview.loadUrl(MConstants.SERVER_IP + "Upload/111.docx");
        //设置WebView不跳转到系统浏览器
        webview.setWebViewClient(new webViewClient());
    }

    //设置WebView不跳转到系统浏览器
    private class webViewClient extends WebViewClient {
        /**
         * Loading the clicked URL into the same WebView and returning true tells the WebView the
         * navigation is handled here, so links open in place rather than being passed to another
         * app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //在当前的webview中跳转到新的url
            view.loadUrl(url);

            return true;
        }
    }

    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
