package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.NewsListBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;

import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Lists the articles collected by user uID. Each row has a star icon that adds or removes the
 * article from the collection on the server.
 */
public class CollectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    boolean isDisplay;
    List<NewsListBean> list;
    String uID;

    public CollectAdapter(Context context, List<NewsListBean> list, String uID) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.uID = uID;
    }

    /**
     * A null list counts as empty, so the list shows no rows instead of throwing.
     */
    public int getCount() {
        return this.list == null ? 0 : this.list.size();
    }

    /**
     * Rows are read from list by position inside the holder, so getItem always returns null.
     */
    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Every row reports type 0, so only the ViewHolder branches of getView run.
     */
    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        int type = getItemViewType(position);
        if (view == null) {
            switch (type) {
                case 0:
                    holder = new ViewHolder();
                    view = this.inflater.inflate(R.layout.item_collect_layout, null);
                    // xUtils fills the holder's @ViewInject fields from the inflated view. This
                    // must run before update, which uses those fields.
                    x.view().inject(holder, view);
                    // The holder is stored as the view tag so it can be read back when this view
                    // is passed in again.
                    view.setTag(holder);
                    break;
                case 1:
                    ViewHolder1 holder_Img = new ViewHolder1();
                    view = this.inflater.inflate(R.layout.item_browser_film_layout, null);
                    x.view().inject(holder_Img, view);
                    holder_Img.update(position);
                    view.setTag(holder_Img);
                    break;
            }
        }
        switch (type) {
            case 0:
                holder = (ViewHolder) view.getTag();
                holder.update(position);
                break;
            case 1:
                break;
        }
        return view;
    }

    /**
     * Posts an add-collect request for article id. On an accepted result the icon switches to
     * checked and its tag to 1, so the next click removes the article. The progress dialog is
     * dismissed in both onSuccess and onError.
     */
    private void toPostCollect(final ImageView iv, final String id) {
        ProgressDialogUtil.showProgress(this.context, 0);
        RequestParams params = new RequestParams(MConstants.ADD_COLLECT);
        params.addBodyParameter("userID", this.uID);
        params.addBodyParameter("collectingBizID", id);
        params.addBodyParameter("collectingBizType", "Article");
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CollectAdapter.this.context);
                // Only a result that StringUtil.isOk accepts changes the icon. Otherwise the icon
                // and its tag keep their old state.
                if (StringUtil.isOk(result)) {
                    Toast.show(CollectAdapter.this.context, "收藏成功", 0);
                    iv.setImageResource(R.mipmap.collect_list_check);
                    // The tag must match the image, because the click handler reads it to choose
                    // between add and delete.
                    iv.setTag(1);
                    for (NewsListBean b : CollectAdapter.this.list) {
                        if (b.getArticleID().equals(id)) {
                            b.setIsCollecting(1);
                        }
                    }
                    CollectAdapter.this.notifyDataSetChanged();
                }
                Log.i("lc", result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(CollectAdapter.this.context);
                Toast.show(CollectAdapter.this.context, "服务器异常", 0);
                System.out.println(ex.toString());
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Mirror of toPostCollect against DEL_COLLECT. On success the icon goes back to normal and the
     * tag to 0.
     */
    private void toPostDelCollect(final ImageView iv, final String id) {
        ProgressDialogUtil.showProgress(this.context, 0);
        RequestParams params = new RequestParams(MConstants.DEL_COLLECT);
        params.addBodyParameter("userID", this.uID);
        params.addBodyParameter("collectingBizID", id);
        params.addBodyParameter("collectingBizType", "Article");
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CollectAdapter.this.context);
                if (StringUtil.isOk(result)) {
                    Toast.show(CollectAdapter.this.context, "取消收藏成功", 0);
                    iv.setImageResource(R.mipmap.collect_list_normal);
                    iv.setTag(0);
                    for (NewsListBean b : CollectAdapter.this.list) {
                        if (b.getArticleID().equals(id)) {
                            b.setIsCollecting(0);
                        }
                    }
                    CollectAdapter.this.notifyDataSetChanged();
                }
                Log.i("lc", result);
            }

            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(CollectAdapter.this.context);
                Toast.show(CollectAdapter.this.context, "服务器异常", 0);
                System.out.println(ex.toString());
            }

            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Binds one NewsListBean row. The fields are filled by x.view().inject before update is
     * called.
     */
    private class ViewHolder {
        @ViewInject(R.id.iv_collect)
        ImageView iv_collect;
        @ViewInject(R.id.iv_head)
        ImageView iv_head;
        @ViewInject(R.id.iv_left)
        ImageView iv_left;
        private int position;
        @ViewInject(R.id.tv_lxs)
        TextView tv_lxs;
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_navbar)
        TextView tv_navbar;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_title)
        TextView tv_title;

        private void update(int position) {
            this.position = position;
            final NewsListBean bean = CollectAdapter.this.list.get(position);
            this.tv_name.setText(CollectAdapter.this.context.getResources().getString(R.string.app_name1));
            this.tv_title.setText(bean.getArticleTitle());
            // articleCD holds seconds since the epoch. For example "1500000000" becomes
            // 1500000000000 ms. A null or non-numeric value throws NumberFormatException.
            this.tv_time.setText(DateUtil.getTimeFormatText(new Date(Long.parseLong(bean.getArticleCD()) * 1000)));
            this.tv_navbar.setText(bean.getNavbarName());
            // The thumbnail is the src of the first img tag in the article HTML, passed to Glide
            // as it stands.
            Elements elements = Jsoup.parse(bean.getArticleDetails()).getElementsByTag("img");
            if (elements.size() > 0) {
                String imgSrc = elements.get(0).attr("src");
                Glide.with(CollectAdapter.this.context).load(imgSrc).placeholder(R.mipmap.img_loding).error(R.mipmap.img_loding).into(this.iv_left);
            } else {
                // With no img tag, nothing is loaded into iv_left; only its scale type is set.
                this.iv_left.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // isCollecting 0 means not collected, and any other value shows the checked icon. The
            // tag mirrors the icon for the click handler.
            if (bean.getIsCollecting() == 0) {
                this.iv_collect.setImageResource(R.mipmap.collect_list_normal);
                this.iv_collect.setTag(0);
            } else {
                this.iv_collect.setImageResource(R.mipmap.collect_list_check);
                this.iv_collect.setTag(1);
            }
            this.tv_lxs.setText("浏览 " + bean.getArticlePageViews());
            // The handler reads the icon tag. toPostCollect and toPostDelCollect update the tag and
            // the bean, so a rebind after notifyDataSetChanged keeps the new state.
            this.iv_collect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    // the tag holds 1 when the article is collected, 0 otherwise
                    if (Integer.parseInt(ViewHolder.this.iv_collect.getTag().toString()) == 1) {
                        CollectAdapter.this.toPostDelCollect(ViewHolder.this.iv_collect, bean.getArticleID());
                    } else {
                        CollectAdapter.this.toPostCollect(ViewHolder.this.iv_collect, bean.getArticleID());
                    }
                }
            });
        }
    }

    private class ViewHolder1 {
        private int position;

        private void update(int position) {
            this.position = position;
        }
    }
}
