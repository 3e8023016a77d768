/*
 * Reads the "list" and "position" extras, then pages through the images with a ViewPager whose
 * adapter builds one full-size ImageView per page. Each page loads SERVER_IP plus filesPath
 * through Glide and finishes the activity on tap; pages are added to the container when created
 * and removed when the pager drops them.
 */
package com.eltetro.tianzun.app.lhdjapplication.bigphoto;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.ImgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the "list" images, opened at "position"; a tap on an image closes it.
 */
public class SlideCloseLayoutActivity extends Activity {
    ViewPager vp_photos;
    List<ImgBean> list;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_slide_close_layout);
        // The extra must be a Serializable List of ImgBean; any other list type fails only later,
        // when an element is read.
        list = (List<ImgBean>) getIntent().getSerializableExtra("list");
        // A missing extra gives an empty pager rather than a NullPointerException in getCount.
        if (list == null) {
            list = new ArrayList<>();
        }
        vp_photos = (ViewPager) findViewById(R.id.vp_photos);
        vp_photos.setAdapter(new PhotoAdapter());
        // Runs after setAdapter so the pager knows the count; ViewPager clamps an out-of-range
        // position, so 5 with three images opens the last one.
        vp_photos.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is made for each page; pages are not recycled.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(SlideCloseLayoutActivity.this).load(MConstants.SERVER_IP + list.get(position).getFilesPath())
                    .placeholder(R.mipmap.img_loding).error(R.mipmap.img_loding).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The page must be in the container before it is returned, or it would not be shown.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the ImageView returned by instantiateItem.
            container.removeView((View) object);
        }
    }
}
