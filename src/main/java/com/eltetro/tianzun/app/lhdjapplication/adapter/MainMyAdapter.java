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
import com.eltetro.tianzun.app.lhdjapplication.bean.RZBean;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Fixed menu built from MAIN_MY_TEXT and MAIN_MY_IMG. Row 2 also shows the party approval state
 * from the RZBean, which may be null.
 */
public class MainMyAdapter extends BaseAdapter {
    RZBean bean;
    private Context context;
    private LayoutInflater inflater;

    public MainMyAdapter(Context context, RZBean bean) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bean = bean;
    }

    public int getCount() {
        // MAIN_MY_IMG must be at least as long as MAIN_MY_TEXT, or update throws
        // ArrayIndexOutOfBoundsException.
        return MConstants.MAIN_MY_TEXT.length;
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
            view = this.inflater.inflate(R.layout.item_main_my_layout, null);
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
        @ViewInject(R.id.tv_state)
        TextView tv_state;
        @ViewInject(R.id.textView4)
        TextView tv_text;

        private void update(int position) {
            this.position = position;
            this.tv_text.setText(MConstants.MAIN_MY_TEXT[position]);
            this.iv_ico.setImageResource(MConstants.MAIN_MY_IMG[position]);
            if (position == 2) {
                // A null bean or a null state hides the label. "0" shows pending approval, "1"
                // verified and "2" not passed. Any other value hides the label.
                if (MainMyAdapter.this.bean == null || MainMyAdapter.this.bean.getPartyApprovalState() == null) {
                    this.tv_state.setVisibility(View.GONE);
                    return;
                } else if (MainMyAdapter.this.bean.getPartyApprovalState().equals("0")) {
                    this.tv_state.setText("待审批");
                    this.tv_state.setVisibility(View.VISIBLE);
                    return;
                } else if (MainMyAdapter.this.bean.getPartyApprovalState().equals("1")) {
                    this.tv_state.setText("已验证");
                    this.tv_state.setVisibility(View.VISIBLE);
                    return;
                } else if (MainMyAdapter.this.bean.getPartyApprovalState().equals("2")) {
                    this.tv_state.setText("未通过");
                    this.tv_state.setVisibility(View.VISIBLE);
                    return;
                } else {
                    this.tv_state.setVisibility(View.GONE);
                    return;
                }
            }
            // Every row except 2 hides tv_state, so a view recycled from row 2 does not keep its
            // label.
            this.tv_state.setVisibility(View.GONE);
        }
    }
}
