/*
 * Binds a list of FileBean records to rows of item_dwgz_layout, reusing each row through a
 * ViewHolder kept in the row's tag. getView inflates and injects a row only when no recycled view
 * is passed in, then the holder's update fills name, size and a yyyy-MM-dd date from the bean at
 * that position.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.bean.FileBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 党委规章 file rows: file name, size (as the server gives it) and upload date.
 */
public class DWGZAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Package-private and possibly null; the ViewHolder reads it through the outer instance, so
     * rows always show the current list.
     */
    List<FileBean> list;

    public DWGZAdapter(Context context, List<FileBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
        // A null list reports zero rows, so getItem and getView are not asked for any position.
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int i) {
        return this.list.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.item_dwgz_layout, null);
            // Fills the holder's @ViewInject fields from the new row; it must run before update,
            // which writes to those views.
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            // A recycled row still carries the holder stored with setTag when it was first
            // inflated.
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_file_name)
        TextView tv_name;
        @ViewInject(R.id.tv_file_size)
        TextView tv_size;
        @ViewInject(R.id.tv_file_date)
        TextView tv_date;
        private int position;

        /**
         * A filesCD that is null or not a whole number makes Long.parseLong throw, so this row
         * cannot be bound.
         */
        private void update(int position) {
            this.position = position;
            FileBean bean = DWGZAdapter.this.list.get(position);
            this.tv_name.setText(bean.getFilesName());
            this.tv_size.setText(bean.getFilesSize());
            // filesCD holds seconds since the epoch, like the other *CD fields of the server.
            this.tv_date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    .format(new Date(Long.parseLong(bean.getFilesCD()) * 1000)));
        }
    }
}
