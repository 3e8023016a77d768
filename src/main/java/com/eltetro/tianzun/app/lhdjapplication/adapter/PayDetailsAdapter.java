/*
 * Binds a list of plain strings to single-line item_pay_details_layout rows, reusing each row
 * through a ViewHolder stored in its tag; update simply sets the string at the row's position.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

/**
 * 收支明细 rows, one line of text each. A null list gives no rows.
 */
public class PayDetailsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by the ViewHolder through the outer instance; may be null.
     */
    List<String> list;

    public PayDetailsAdapter(Context context, List<String> list) {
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
            view = this.inflater.inflate(R.layout.item_pay_details_layout, null);
            // Fills tv_text from the new row before the holder is stored and used.
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.tv_pay_detail)
        TextView tv_text;
        private int position;

        private void update(int position) {
            this.position = position;
            // A null string in the list shows as an empty row.
            this.tv_text.setText(PayDetailsAdapter.this.list.get(position));
        }
    }
}
