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

/**
 * Fixed menu built from DYHD_TEXT and DYHD_IMG. Rows 1 and 2 carry unread badges for chatCount and
 * notifyCount.
 */
public class MainMessageAdapter extends BaseAdapter {
    private Context context;
    int chatCount = 0;
    private LayoutInflater inflater;
    int notifyCount = 0;

    public MainMessageAdapter(Context context, int chatCount, int notifyCount) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatCount = chatCount;
        this.notifyCount = notifyCount;
    }

    public int getCount() {
        // The row count comes from DYHD_TEXT. DYHD_IMG must be at least as long, or update throws
        // ArrayIndexOutOfBoundsException.
        return MConstants.DYHD_TEXT.length;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.item_main_message_layout, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.imageView5)
        ImageView iv_ico;
        private int position;
        @ViewInject(R.id.textView4)
        TextView tv_text;
        @ViewInject(R.id.tv_unredmsg)
        TextView tv_unredmsg;

        private void update(int position) {
            this.position = position;
            // The badge shows only for a positive count, for example 3 shows "3". Rows without a
            // count hide the badge a reused view may still show.
            this.tv_unredmsg.setVisibility(View.GONE);
            if (position == 1) {
                if (MainMessageAdapter.this.chatCount > 0) {
                    this.tv_unredmsg.setVisibility(View.VISIBLE);
                    this.tv_unredmsg.setText("" + MainMessageAdapter.this.chatCount);
                } else {
                    this.tv_unredmsg.setVisibility(View.GONE);
                }
            }
            if (position == 2) {
                if (MainMessageAdapter.this.notifyCount > 0) {
                    this.tv_unredmsg.setVisibility(View.VISIBLE);
                    this.tv_unredmsg.setText("" + MainMessageAdapter.this.notifyCount);
                } else {
                    this.tv_unredmsg.setVisibility(View.GONE);
                }
            }
            this.tv_text.setText(MConstants.DYHD_TEXT[position]);
            this.iv_ico.setImageResource(MConstants.DYHD_IMG[position]);
        }
    }
}
