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
 * Fixed 组织风采 menu (党员服务 tab): one icon-and-text cell per entry of ZS_TEXT and ZS_IMG. The list
 * argument is not used (callers pass null).
 */
public class ZSAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public ZSAdapter(Context context, List<String> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return MConstants.ZS_TEXT.length;
    }

    public Object getItem(int i) {
        return MConstants.ZS_TEXT[i];
    }

    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.item_grid_menu_layout, null);
            x.view().inject((Object) holder, view);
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
            this.tv_text.setText(MConstants.ZS_TEXT[position]);
            this.iv_ico.setImageResource(MConstants.ZS_IMG[position]);
        }
    }
}
