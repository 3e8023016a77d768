/*
 * Wraps Glide loads into an ImageView. Both methods show the same drawable while loading and on
 * error. The head variant also reshapes the image through GlideCircleTransform.
 */
package com.eltetro.tianzun.app.lhdjapplication.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.view.GlideCircleTransform;

public class GlideUtils {
    /**
     * 加载圆形头像
     */
    public static  void  loadCircleHead(Context ctx, ImageView iv_head,String path ){
        Glide.with(ctx).load(path).placeholder(R.mipmap.img_loding_head)
                .error(R.mipmap.img_loding_head)    .transform(new GlideCircleTransform(ctx))
                .into(iv_head);
    }

    /**
     * 普通的加载图片
     */
    public  static  void  loadImage(Context ctx, ImageView iv_head,String path){
        Glide.with(ctx).load(path).placeholder(R.mipmap.img_loding).error(R.mipmap.img_loding).into(iv_head);
    }

}
