/*
 * Renders a list of posts, each row with the author's avatar, name, text, image grid, relative
 * time, like count and comment count, and wires every row action. getView reuses rows through a
 * ViewHolder whose update() binds one BJQBean and installs click handlers. Those handlers open the
 * image viewer or the comment screen, or call toPostLike, toGetDelLike or toGetDelZY, which send
 * xUtils HTTP requests and then patch the row's button text or notify the OnDelListener. A short
 * AsyncTask defers the four-line fold check on the post text until the TextView has been measured.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.activities.CommentActivity;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.BJQBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.LikeBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.bigphoto.SlideCloseLayoutActivity;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.MyVideoThumbLoader;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.eltetro.tianzun.app.lhdjapplication.view.ActionSheetDialog;
import com.eltetro.tianzun.app.lhdjapplication.view.NoScrollGridView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.lemonsoft.lemonhello.LemonHello;
import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;
import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BrowserBjqAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference from the constructor; getCount and update() read it by index, and nothing
     * in this adapter removes entries, so after a delete the listener's owner has to change the
     * list and refresh the view.
     */
    List<BJQBean> list;
    private PopupWindow mMorePopupWindow;
    private int mShowMorePopupWindowWidth;
    private int mShowMorePopupWindowHeight;
    /**
     * May stay null; toGetDelZY checks it before calling onDel, so a successful delete without a
     * listener only shows the toast.
     */
    private OnDelListener onDelListener;

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    private MyVideoThumbLoader mVideoThumbLoader;

    public BrowserBjqAdapter(Context context, List<BJQBean> beans) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = beans;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, giving zero rows instead of a NullPointerException.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so code that needs a row's data must read list itself
        // rather than go through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its annotated ViewHolder fields are filled by xUtils injection
        // only once; recycled rows reuse the holder stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_browser_film_layout,
                    null);
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bind resets all text, visibility and click handlers, because a recycled row still
        // carries the previous post's listeners and state.
        holder.update(position);
        return convertView;
    }

    /**
     * Sets the full text, installs a toggle on the spread label, and queues the line-count task
     * that decides whether the label is shown at all. The bean's spread flag is read the same way
     * here and in onPostExecute: true means the text is currently folded to four lines, so the
     * next tap expands it.
     */
    private void spread(final BJQBean bean, final TextView tv, final TextView spread) {
        tv.setText(bean.getDynamicsDetails());
        spread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean.isSpread()) {
                    tv.setMaxLines(Integer.MAX_VALUE);
                    spread.setText("收起");
                } else {
                    tv.setMaxLines(4);
                    spread.setText("查看全部");
                }
                // The flag flips after the layout change, so it always describes the state the
                // next tap will leave behind.
                bean.setSpread(!bean.isSpread());
            }
        });
        // Bean, content view and label go in that order; doInBackground casts params[0..2] by
        // position, so the order must match.
        new getLineCountTask().execute(bean, tv, spread);
    }

    private class ViewHolder {
        @ViewInject(R.id.commentSpread)
        private TextView commentSpread;
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.btn_like)
        private Button btn_like;
        @ViewInject(R.id.tv_time)
        private TextView tv_time;
        @ViewInject(R.id.gv_image)
        private NoScrollGridView gv_image;
        @ViewInject(R.id.iv_more)
        private ImageView iv_more;
        @ViewInject(R.id.tv_content)
        private TextView tv_content;
        @ViewInject(R.id.iv_head)
        private ImageView iv_head;
        @ViewInject(R.id.btn_comment)
        private Button btn_comment;
        private int position;
        @ViewInject(R.id.imageButton)
        private ImageButton comment;
        @ViewInject(R.id.iv_film)
        private ImageView iv_film;
        @ViewInject(R.id.iv_film_play)
        private ImageView iv_film_play;

        private void update(final int position) {
            this.position = position;
            // Every listener created below captures this bean and position, so they act on the
            // post that was bound here even after scrolling.
            final BJQBean bean = list.get(position);
            // The icon field is a path that gets appended to the server prefix to make the full
            // image URL.
            GlideUtils.loadCircleHead(context, iv_head, MConstants.SERVER_IP + bean.getUserInfoIcon());
            tv_name.setText(bean.getUserInfoName());
            // An empty post hides the text view, but spread() still runs, and a hidden view
            // reports zero lines, so the label is hidden as well.
            if (StringUtil.isEmpty(bean.getDynamicsDetails())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
            }
            spread(bean, tv_content, commentSpread);
            // A new grid adapter is built on every bind, because the grid may hold another post's
            // images from a recycled row.
            gv_image.setAdapter(new GridImageAdapter(context, bean.getFileList()));
            gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, SlideCloseLayoutActivity.class);
                    // The cast to Serializable throws a ClassCastException at runtime if the list
                    // instance returned does not implement Serializable.
                    intent.putExtra("list", (Serializable) bean.getFileList());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionSheetDialog sheetDialog = new ActionSheetDialog(context);
                    sheetDialog.builder()
                            .setTitle("请选择")
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(false);
                    // Deleting takes two confirmations: the action sheet item, and then a warning
                    // dialog whose red button alone triggers the request.
                    sheetDialog.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LemonHello.getWarningHello("您确认删除这条动态吗？", "")
                                            .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                                                @Override
                                                public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                                    helloView.hide();
                                                }
                                            })).addAction(new LemonHelloAction("确定删除", Color.RED, new LemonHelloActionDelegate() {
                                        @Override
                                        public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction) {
                                            // Passes the row position captured at bind time, and
                                            // that position is what onDel later reports.
                                            toGetDelZY(bean.getDynamicsID(), position);
                                            helloView.hide();
                                        }
                                    })).show(context);
                                }
                            });
                    sheetDialog.show();
                }
            });
            // The creation time is stored as a string of epoch seconds, so it is parsed and
            // multiplied by 1000 for Date, which takes milliseconds; for example "1500000000"
            // becomes 1500000000000. Non-numeric or null text throws NumberFormatException.
            tv_time.setText(DateUtil.getTimeFormatText(new Date(Long.parseLong(bean.getDynamicsCD()) * 1000)));
            btn_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment screen receives the post's images, text, id, type "Dynamics",
                    // formatted time, avatar path, author name and author id as separate extras.
                    Intent intent = new Intent(context, CommentActivity.class);
                    Bundle b = new Bundle();
                    intent.putExtra("testList", (Serializable) bean.getFileList());
                    intent.putExtras(b);
                    intent.putExtra("content", bean.getDynamicsDetails());
                    intent.putExtra("id", bean.getDynamicsID());
                    intent.putExtra("type", "Dynamics");
                    intent.putExtra("time", DateUtil.getTimeFormatText(new Date(Long.parseLong(bean.getDynamicsCD()) * 1000)));
                    intent.putExtra("head", bean.getUserInfoIcon());
                    intent.putExtra("name", bean.getUserInfoName());
                    intent.putExtra("tuid", bean.getUserID());
                    context.startActivity(intent);
                }
            });
            btn_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An isClick value of 0 means this user has not liked the post, so a tap sends
                    // a like; any other value sends an unlike.
                    if (bean.getIsClick() == 0) {
                        toPostLike(bean.getDynamicsID(), position, btn_like, bean);
                    } else {
                        toGetDelLike(bean.getDynamicsID(), position, btn_like, bean);
                    }
                }
            });
            // The icon follows the same isClick rule, so a rebound row shows the liked state
            // stored on the bean.
            if (bean.getIsClick() == 0) {
                Drawable d = context.getResources().getDrawable(R.mipmap.videofeed_icon_unlike);
                btn_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            } else {
                Drawable d = context.getResources().getDrawable(R.mipmap.videofeed_icon_like_highlight);
                btn_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

            }

            // A count of zero or less shows the word label instead of a number; the like callbacks
            // depend on this, because they treat that word as a count of zero.
            if (bean.getDynamicsLikes() <= 0) {
                btn_like.setText("点赞");
            } else {
                btn_like.setText("" + bean.getDynamicsLikes());
            }
            if (bean.getDynamicsComments() <= 0) {
                btn_comment.setText("评论");
            } else
                btn_comment.setText(bean.getDynamicsComments() + "");
        }
    }


    /**
     * Carries the bean and the two views from execute() into onPostExecute, which runs on the UI
     * thread after the post's text has been set.
     */
    private class getLineCountTask extends
            AsyncTask<Object, Integer, Integer> {
        BJQBean bean;
        TextView tv, spread;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        public void start() {
            execute(0);
        }

        @Override
        protected Integer doInBackground(Object... params) {

            bean = (BJQBean) params[0];
            tv = (TextView) params[1];
            spread = (TextView) params[2];
            return 1;
        }

        // Runs after layout so the line count of the text is known
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A row with more than four lines gets the label and the layout the spread flag asks
            // for; otherwise the label is hidden and the text keeps whatever max-lines setting it
            // already had.
            if (tv.getLineCount() > 4) {
                spread.setVisibility(View.VISIBLE);
                if (bean.isSpread()) {
                    tv.setMaxLines(4);
                    spread.setText("查看全部");
                } else {
                    tv.setMaxLines(Integer.MAX_VALUE);
                    spread.setText("收起");
                }
            } else {
                spread.setVisibility(View.GONE);
            }
        }
    }

    public interface OnDelListener {
        void onDel(int position);
    }

    /**
     * Shows a progress dialog and sends a GET whose URL ends in "/" followed by the post id. The
     * dialog is dismissed in both onSuccess and onError.
     */
    private void toGetDelZY(String id, final int position) {
        ProgressDialogUtil.showProgress(context, 0);
        RequestParams params = new RequestParams(MConstants.ADD_USER + "/" + id);
        Log.i("lc", MConstants.ADD_PICTURE + "/" + id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                // The row is reported as deleted only when StringUtil.isOk accepts the response
                // body; any other reply only hides the dialog.
                if (StringUtil.isOk(result)) {
                    if (onDelListener != null) {
                        onDelListener.onDel(position);
                    }
                    Toast.show(context, "删除成功", 1);
                }
                Log.i("lc", result);
            }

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

    /**
     * Sends a form POST naming the current user, the post id and the type "Dynamics". On an
     * accepted reply it marks the bean as not liked and lowers the number shown on the button.
     */
    private void toGetDelLike(String id, final int position, final Button b_like, final BJQBean bean) {
        ProgressDialogUtil.showProgress(context, 0);
        RequestParams params = new RequestParams(MConstants.DEL_LIKE);
        Log.i("lc", MConstants.DEL_LIKE + "/" + id);
        try {
            // The user id comes from the first UserBean row in the local database. If that lookup
            // throws DbException, the stack trace is printed and the request goes out without
            // these body fields.
            params.addBodyParameter("userID", MyApplication.getInstance().db.findFirst(UserBean.class).getUserID());
            params.addBodyParameter("bizID", bean.getDynamicsID());
            params.addBodyParameter("bizType", "Dynamics");
        } catch (DbException e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                if (StringUtil.isOk(result)) {
                    try {
                        // The bean and the icon are updated before the text is parsed, so they
                        // change even if the parse below fails.
                        bean.setIsClick(0);
                        Drawable d = context.getResources().getDrawable(R.mipmap.zan);
                        b_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        // Works on the button's current text: "1" returns to the word label, and
                        // "7" becomes "6". If the text is the word label, parseInt throws, the
                        // exception is caught, and the text stays as it was.
                        if (Integer.parseInt(b_like.getText().toString()) <= 1) {
                            b_like.setText("点赞");
                        } else
                            b_like.setText(String.valueOf(Integer.parseInt(b_like.getText()
                                    .toString()) - 1));

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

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

    /**
     * Sends a like for the post as a JSON body built from a LikeBean. On an accepted reply it
     * highlights the icon, raises the number shown, and sets isClick to 1.
     */
    private void toPostLike(String id, final int position, final Button b_like, final BJQBean bean) {
        ProgressDialogUtil.showProgress(context, 0);
        RequestParams params = new RequestParams(MConstants.ADD_LIKE);
        Gson g = new Gson();
        try {
            UserBean userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
            LikeBean lb = new LikeBean();
            lb.setUserID(userBean.getUserID());
            lb.setBizID(bean.getDynamicsID());
            lb.setBizType("Dynamics");
            // Gson serializes the LikeBean as the raw request body, whereas the unlike request
            // sends the same three values as form fields.
            params.setBodyContent(g.toJson(lb));
        } catch (DbException e) {
            e.printStackTrace();
        }
        Log.i("lc", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(context);
                if (StringUtil.isOk(result)) {
                    try {
                        Drawable d = context.getResources().getDrawable(R.mipmap.videofeed_icon_like_highlight);
                        b_like.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        // The word label stands for zero, so it becomes "1". Numeric text is
                        // incremented, for example "6" becomes "7".
                        if (b_like.getText()
                                .toString().equals("点赞")) {
                            b_like.setText("1");
                        } else
                            b_like.setText(String.valueOf(Integer.parseInt(b_like.getText()
                                    .toString()) + 1));
                        // The flag is set only after the text update succeeds; if parsing throws,
                        // isClick stays 0, and the next tap sends another like instead of an
                        // unlike.
                        bean.setIsClick(1);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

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
