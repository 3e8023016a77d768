/*
 * Backs a list of friend candidates, one row each with avatar, name and an add button whose label
 * and enabled state follow the bean's state. Rows are inflated once and reused through a
 * ViewHolder that xUtils injects with the row views. Pressing add posts a friend request for the
 * row's user on behalf of the UserBean given to the constructor. On an accepted reply the bean is
 * marked added, saved to the local database and the list redrawn, which turns the button into its
 * disabled added form.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.AddFriendBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddFriendAdapter extends BaseAdapter {

    private Context context;
    private List<AddFriendBean> list;
    private LayoutInflater inflater;
    UserBean userBean;

    /**
     * The list is kept by reference, so beans changed in toAdd are the same objects that later
     * rows read.
     */
    public AddFriendAdapter(Context context, List<AddFriendBean> list, UserBean userBean) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.userBean = userBean;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and injected; a recycled convertView already carries its
        // holder as the tag set here on first creation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.em_row_invite_msg, null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.update(position);
        return convertView;
    }

    private class ViewHolder {
        @ViewInject(R.id.avatar)
        ImageView avator;
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.message)
        TextView reason;
        @ViewInject(R.id.ll_group)
        LinearLayout groupContainer;
        @ViewInject(R.id.tv_groupName)
        TextView groupname;
        @ViewInject(R.id.agree)
        Button agree;
        @ViewInject(R.id.user_state)
        Button status;
        private int position;

        /**
         * Rebinds every view for the given position, including a new click listener, so a reused
         * row never acts on the bean it showed before.
         */
        private void update(int position) {

            this.position = position;
            final AddFriendBean bean = list.get(position);
            GlideUtils.loadImage(context, avator, MConstants.SERVER_IP + bean.getIcon());
            name.setText(bean.getName());
            // State "0" means not yet added, so the button is enabled with the add label; any
            // other state shows the added label and disables it.
            if (bean.getState().equals("0")) {
                agree.setEnabled(true);
                agree.setText("添加");
            } else {
                agree.setText("已添加");
                agree.setEnabled(false);
            }

            agree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toAdd(bean, agree);
                }
            });

        }
    }

    private void toAdd(final AddFriendBean fBean, final Button agr) {
        ProgressDialogUtil.showProgress(context, 0);
        RequestParams params = new RequestParams(MConstants.ADD_FRIEND);
        params.addBodyParameter("otherUserID", fBean.getUserID());
        params.addBodyParameter("selfUserID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                // Only a reply accepted by StringUtil.isOk changes anything; otherwise just the
                // dialog is dismissed and the row stays as it was.
                if (StringUtil.isOk(result)){
                    agr.setText("已接受");
                    try {
                        // fBean is the element held in the list, so setting state to "1" changes
                        // the list itself. notifyDataSetChanged then re-runs update, which for
                        // state "1" shows the added label disabled, replacing the text set just
                        // above. If the save throws, the redraw is skipped but the bean already
                        // holds the new state.
                        fBean.setState("1");
                        fBean.setRead_flag(1);
                        MyApplication.getInstance().db.saveOrUpdate(fBean);
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

            // On a network failure the dialog is dismissed and a message shown; the row is left
            // unchanged so the user can press add again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                Toast.show(context, "服务器异常", 1);
                ProgressDialogUtil.dismissProgress(context);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
}
