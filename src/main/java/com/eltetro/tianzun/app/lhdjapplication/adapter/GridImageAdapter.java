/*
 * Binds ImgBean records to single-image grid cells, reusing cells through a ViewHolder in the view
 * tag. update builds each image URL by plain string concatenation of SERVER_IP and filesPath and
 * hands it to Glide, with the same loading picture shown while loading and on failure.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.ImgBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * Image cells of a post, loaded from SERVER_IP + filesPath. A null list gives no cells. Cell
 * position equals list index (it is passed on to the image viewer).
 */
public class GridImageAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getCount then reports no cells.
     */
    List<ImgBean> list;

    public GridImageAdapter(Context context, List<ImgBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int i) {
        // Unchecked: only valid for positions below getCount.
        return this.list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.item_grid_image_layout, null);
            // Must run before update, which loads into the injected ImageView.
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.iv_grid_image)
        ImageView iv_image;
        private int position;

        private void update(int position) {
            this.position = position;
            ImgBean bean = GridImageAdapter.this.list.get(position);
            // Calling into again on a recycled ImageView makes Glide drop the earlier request for
            // that view, so a reused cell does not end up showing the previous image.
            Glide.with(GridImageAdapter.this.context).load(MConstants.SERVER_IP + bean.getFilesPath())
                    .placeholder(R.mipmap.img_loding).error(R.mipmap.img_loding).into(this.iv_image);
        }
    }
}
