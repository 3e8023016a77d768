/*
 * Grid menu adapter that pairs a label array with an image resource array by index and binds each
 * pair to an item_grid_menu_layout cell, reusing cells through a ViewHolder in the view tag. The
 * public constructor feeds the DYFW arrays to the protected one, which subclasses call with their
 * own arrays.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * Fixed 党员风采 menu (党员服务 tab): one icon-and-text cell per entry of DYFW_TEXT and DYFW_IMG. The list
 * argument is not used (callers pass null). ZSAdapter and BMFWAdapter are the same grid over their own
 * arrays.
 */
public class DYFWAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Matched to images by index; the cell count comes from this array alone.
     */
    private String[] texts;
    /**
     * Needs at least as many entries as texts, or update throws ArrayIndexOutOfBoundsException for
     * the extra cells.
     */
    private int[] images;

    public DYFWAdapter(Context context, List<String> list) {
        // The list argument is dropped; only the fixed arrays decide the cells.
        this(context, MConstants.DYFW_TEXT, MConstants.DYFW_IMG);
    }

    protected DYFWAdapter(Context context, String[] texts, int[] images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.texts = texts;
        this.images = images;
    }

    public int getCount() {
        // Neither array may be null, since the length is read without a check.
        return texts.length;
    }

    public Object getItem(int i) {
        // The item is the label string at that index.
        return texts[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.item_grid_menu_layout, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.iv_menu_icon)
        ImageView iv_ico;
        @ViewInject(R.id.tv_menu_text)
        TextView tv_text;
        private int position;

        private void update(int position) {
            this.position = position;
            this.tv_text.setText(texts[position]);
            this.iv_ico.setImageResource(images[position]);
        }
    }
}
