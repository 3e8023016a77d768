package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.CommentListBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.eltetro.tianzun.app.lhdjapplication.view.GlideCircleTransform;

import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists comments and replies. The like button toggles a like on the server, and tapping the time
 * line reports the row to OnReplylListener.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<CommentListBean> list;
    private OnReplylListener onReplylListener;

    /**
     * Receives the position of the row whose time line was tapped.
     */
    public interface OnReplylListener {
        void onReply(int i);
    }

    public void setOnReplyListener(OnReplylListener l) {
        this.onReplylListener = l;
    }

    public CommentAdapter(Context context, List<CommentListBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * A null list counts as empty.
     */
    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * update runs on every call, so a recycled row is rebound to its new position.
     */
    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.item_comment_layout, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    /**
     * Removes the current user's like from a comment. The user ID comes from the first UserBean in
     * the local database. If that lookup throws DbException, none of the three body parameters are
     * added and the request is still posted.
     */
    private void toGetDelLike(final String commentID, final int postion, final TextView b_like, final CommentListBean bean) {
        ProgressDialogUtil.showProgress(this.context, 0);
        RequestParams params = new RequestParams(MConstants.DEL_LIKE);
        Log.i("lc", MConstants.DEL_LIKE + "/" + commentID);
        try {
            params.addBodyParameter("userID", MyApplication.getInstance().db.findFirst(UserBean.class).getUserID());
            params.addBodyParameter("bizID", bean.getCommentID());
            params.addBodyParameter("bizType", "Comment");
        } catch (DbException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CommentAdapter.this.context);
                if (StringUtil.isOk(result)) {
                    // Storing 0 in the bean makes a rebind show the unliked icon, and the next
                    // click posts a like.
                    bean.setCommentIsClick(0);
                    Drawable d = CommentAdapter.this.context.getResources().getDrawable(R.mipmap.videofeed_icon_unlike);
                    b_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    // The displayed count never drops below 0. Any other text must be a plain
                    // integer or parseInt throws.
                    if (!b_like.getText().equals("0")) {
                        b_like.setText("" + (Integer.parseInt(b_like.getText().toString()) - 1));
                    }
                }
                Log.i("lc", result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                Toast.show(CommentAdapter.this.context, "删除失败", 1);
                ProgressDialogUtil.dismissProgress(CommentAdapter.this.context);
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Adds the current user's like to a comment. Unlike toGetDelLike, this request is marked as
     * JSON content.
     */
    private void toPostLike(final String commentID, final int postion, final TextView b_like, final CommentListBean bean) {
        ProgressDialogUtil.showProgress(this.context, 0);
        RequestParams params = new RequestParams(MConstants.ADD_LIKE);
        Log.i("lc", MConstants.ADD_PICTURE);
        try {
            params.addBodyParameter("userID", MyApplication.getInstance().db.findFirst(UserBean.class).getUserID());
            params.addBodyParameter("bizID", bean.getCommentID());
            params.addBodyParameter("bizType", "Comment");
        } catch (DbException e) {
            e.printStackTrace();
        }
        params.setAsJsonContent(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CommentAdapter.this.context);
                if (StringUtil.isOk(result)) {
                    Drawable d = CommentAdapter.this.context.getResources().getDrawable(R.mipmap.videofeed_icon_like_highlight);
                    b_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    // The new count is derived from the button's current text, for example "4"
                    // becomes "5". The text must hold a plain integer.
                    b_like.setText("" + (Integer.parseInt(b_like.getText().toString()) + 1));
                    // Storing 1 makes the next click on this row remove the like.
                    bean.setCommentIsClick(1);
                }
                Log.i("lc", result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                Toast.show(CommentAdapter.this.context, "删除失败", 1);
                ProgressDialogUtil.dismissProgress(CommentAdapter.this.context);
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Binds one CommentListBean row. The fields are filled by x.view().inject.
     */
    private class ViewHolder {
        @ViewInject(R.id.btn_like)
        TextView btn_like;
        @ViewInject(R.id.iv_head)
        private ImageView iv_head;
        private int position;
        @ViewInject(R.id.tv_content)
        private TextView tv_content;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;

        private void update(int position) {
            this.position = position;
            final CommentListBean bean = CommentAdapter.this.list.get(position);
            // commentCD is in seconds and is multiplied by 1000 for Date. The " · 回复" suffix marks
            // this line as the reply tap target set up below.
            this.tv_time.setText(DateUtil.getTimeFormatText(new Date(Long.parseLong(bean.getCommentCD()) * 1000)) + " · 回复");
            // typeView 1 is a reply. It shows the reply text, then "//@commenter:" in color, then
            // the quoted comment, with the replier's name and icon. Html.fromHtml also interprets
            // any markup inside the details.
            if (bean.getTypeView() == 1) {
                this.tv_content.setText(Html.fromHtml(bean.getReplyDetails() + " //<font color ='#365479'>@" + bean.getCommentUserName() + ":</font>" + bean.getCommentDetails()));
                this.tv_name.setText(bean.getReplyUserName());
                // Icon paths are relative, so SERVER_IP is prefixed. The image is cropped to a
                // circle.
                Glide.with(CommentAdapter.this.context).load(MConstants.SERVER_IP + bean.getReplyUserIcon()).placeholder(R.mipmap.img_loding_head).error(R.mipmap.img_loding_head).transform(new GlideCircleTransform(CommentAdapter.this.context)).into(this.iv_head);
            } else {
                this.tv_content.setText(bean.getCommentDetails());
                this.tv_name.setText(bean.getCommentUserName());
                Glide.with(CommentAdapter.this.context).load(MConstants.SERVER_IP + bean.getCommentUserIcon()).placeholder(R.mipmap.img_loding_head).error(R.mipmap.img_loding_head).transform(new GlideCircleTransform(CommentAdapter.this.context)).into(this.iv_head);
            }
            this.tv_time.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (CommentAdapter.this.onReplylListener != null) {
                        // The position comes from the holder field, which update refreshes on each
                        // bind, so a recycled view reports its current row.
                        CommentAdapter.this.onReplylListener.onReply(ViewHolder.this.position);
                    }
                }
            });
            this.btn_like.setText("" + bean.getCommentLikes());
            Drawable d;
            // 0 means the current user has not liked the comment; any other value shows the
            // highlighted icon.
            if (bean.getCommentIsClick() == 0) {
                d = CommentAdapter.this.context.getResources().getDrawable(R.mipmap.videofeed_icon_unlike);
                this.btn_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                d = CommentAdapter.this.context.getResources().getDrawable(R.mipmap.videofeed_icon_like_highlight);
                this.btn_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            }
            this.btn_like.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The bean state is read at click time. The success callbacks update it, so
                    // repeated taps alternate between like and unlike.
                    if (bean.getCommentIsClick() == 0) {
                        CommentAdapter.this.toPostLike(bean.getCommentID(), ViewHolder.this.position, ViewHolder.this.btn_like, bean);
                    } else {
                        CommentAdapter.this.toGetDelLike(bean.getCommentID(), ViewHolder.this.position, ViewHolder.this.btn_like, bean);
                    }
                }
            });
        }
    }
}
