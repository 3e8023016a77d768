/*
 * Binds NewsListBean articles to item_news_list_layout rows through a ViewHolder kept in the row
 * tag. For each bind, update sets the text fields, turns articleCD seconds into a relative time
 * with DateUtil, and parses the article HTML with Jsoup to decide whether a thumbnail is shown.
 * The thumbnail branch sets visibility both ways because rows are recycled between articles with
 * and without images.
 */
package com.eltetro.tianzun.app.lhdjapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.bean.NewsListBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.Date;
import java.util.List;

/**
 * Article rows: title, navbar name, relative time, page views, and the article's first image as a
 * thumbnail (hidden when the article has none). Row position equals list index.
 */
public class NewsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; getCount then reports no rows.
     */
    List<NewsListBean> list;

    public NewsListAdapter(Context context, List<NewsListBean> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public int getCount() {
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
            // Inflated with no parent, so any layout params on the row's root element are not
            // applied.
            view = this.inflater.inflate(R.layout.item_news_list_layout, null);
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.update(position);
        return view;
    }

    private class ViewHolder {
        @ViewInject(R.id.iv_left)
        ImageView iv_left;
        @ViewInject(R.id.tv_title)
        TextView tv_title;
        @ViewInject(R.id.tv_navbar)
        TextView tv_navbar;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_lxs)
        TextView tv_lxs;
        private int position;

        private void update(int position) {
            this.position = position;
            // The article HTML is parsed again on every bind, including when a recycled row
            // scrolls back in.
            NewsListBean bean = NewsListAdapter.this.list.get(position);
            this.tv_title.setText(bean.getArticleTitle());
            this.tv_navbar.setText(bean.getNavbarName());
            // articleCD holds seconds since the epoch, as in CollectAdapter.
            this.tv_time.setText(DateUtil.getTimeFormatText(new Date(Long.parseLong(bean.getArticleCD()) * 1000)));
            // Example: articlePageViews "12" shows as "浏览 12".
            this.tv_lxs.setText("浏览 " + bean.getArticlePageViews());
            // The thumbnail is the src of the first img tag in the article HTML, passed to Glide
            // as it stands.
            Elements elements = Jsoup.parse(bean.getArticleDetails()).getElementsByTag("img");
            // Example: details "<p>a</p><img src=\"x.jpg\"><img src=\"y.jpg\">" give two elements,
            // and only "x.jpg" is loaded.
            if (elements.size() > 0) {
                // Restores visibility, since this recycled row may have been hidden for an article
                // with no image.
                this.iv_left.setVisibility(View.VISIBLE);
                String imgSrc = elements.get(0).attr("src");
                Glide.with(NewsListAdapter.this.context).load(imgSrc).placeholder(R.mipmap.img_loding).error(R.mipmap.img_loding).into(this.iv_left);
            } else {
                // Cancels any load still pending for this recycled view, so an image from the
                // row's previous article cannot arrive after it is hidden.
                Glide.clear(this.iv_left);
                this.iv_left.setVisibility(View.GONE);
            }
        }
    }
}
