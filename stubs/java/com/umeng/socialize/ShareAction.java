// Stand-in for the share SDK's share board (the share SDK is served by no registry). The share
// service is not rebuilt: open() shows a dialog with one Button per platform of the display list;
// choosing one reports onStart and then onError, as no platform app is installed here.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void open() {
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.VERTICAL);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("分享到").setView(buttons);
        if (web != null) {
            builder.setMessage(web.getTitle() + ": " + web.getDescription() + "\n" + web.toUrl());
            if (web.getThumbImage() != null) {
                builder.setIcon(web.getThumbImage().getResId());
            }
        }
        final AlertDialog dialog = builder.create();
        for (final SHARE_MEDIA platform : displayList) {
            Button button = new Button(activity);
            button.setText(platform.name());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onStart(platform);
                        listener.onError(platform, new Exception("未安装该应用"));
                    }
                }
            });
            buttons.addView(button);
        }
        dialog.show();
    }
}
