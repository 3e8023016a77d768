/*
 * Shows one news article from the extras of the launching Intent: its title, its time, its HTML
 * body in a RichText view, and the comments posted under it. On start it loads the local user,
 * posts the article ID to ADD_DJL, and fetches the comment list. The collect icon sends an add or
 * delete request that depends on isCollect, and isCollect flips only after the server accepts.
 * Tapping reply on a row fills sendBean with that row's author, and the send button posts either
 * that reply or a direct comment, then reloads the list. Back first cancels a pending reply, and
 * the share icon opens the UMeng share board.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.CommentAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.CommentBean2;
import com.eltetro.tianzun.app.lhdjapplication.bean.CommentListBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.richtext.RichText;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * 党建新闻详情页面
 *
 * ***/
@ContentView(R.layout.ac_news_details_layout)
public class NewsDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title) private TextView tv_text_title; // top
    @ViewInject(R.id.iv_left_buttonimg) ImageView iv_left_buttonimg;
    @ViewInject(R.id.iv_right_buttonImg) ImageView iv_right_buttonImg;

    @ViewInject(R.id.richtext)
    RichText richtext;

    @ViewInject(R.id.tv_title) TextView tv_title;
    @ViewInject(R.id.tv_time) TextView tv_time;
    @ViewInject(R.id.can_content_view) ListView lv_listview;
    @ViewInject(R.id.et_comment) EditText et_comment;
    @ViewInject(R.id.iv_collect) ImageView iv_collect;

    @ViewInject(R.id.refresh) TwinklingRefreshLayout refreshLayout;

    /**
     * This is the first UserBean row in the local database, and its userID is sent with every
     * collect, comment-list and comment request.
     */
    UserBean userBean;
    CommentAdapter adapter;
    /**
     * The adapter holds this same list object, so toGetComment refills it in place with clear and
     * addAll instead of replacing it.
     */
    List<CommentListBean> cList=new ArrayList<>();

    /**
     * All four come from Intent extras in initView, and the empty defaults apply only until
     * initView runs.
     */
    String details="",articleID="",time="",title="";
    /**
     * 0 means the article is not collected and any other value means it is. The value picks the
     * icon and the request that toCollect sends.
     */
    int isCollect=0;
    /**
     * While this is null, the next send is a direct comment. onReply sets it to a reply target,
     * and it goes back to null after a post is accepted or when back cancels the reply.
     */
    CommentListBean sendBean; // 需要发送的评论或者回复


    /**
     * initView has to run before toPostDJL, because articleID is read from the Intent only inside
     * initView, and an earlier post would send an empty ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        toPostDJL();
    }


    private void initView(){
        try {
            // If the lookup throws, the stack trace is printed and setup goes on.
            userBean=MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_text_title.setText("新闻详情");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        iv_right_buttonImg.setImageResource(R.mipmap.news_more);
        iv_right_buttonImg.setVisibility(View.VISIBLE);

        details=getIntent().getStringExtra("details");
        articleID=getIntent().getStringExtra("articleID");
        time=getIntent().getStringExtra("time");
        title=getIntent().getStringExtra("title");
        isCollect=getIntent().getIntExtra("isCollect", 0);
        tv_title.setText(title);
        // The time extra is a string of epoch seconds, so it is scaled to milliseconds for Date:
        // "1500000000" becomes 1500000000000L. The extra must be numeric, or Long.parseLong
        // throws.
        tv_time.setText(DateUtil.getTimeFormatText(new Date(Long.parseLong(time)*1000L)));
        // A missing isCollect extra defaults to 0, which shows the uncollected icon.
        if(isCollect==0){
            iv_collect.setImageResource(R.mipmap.collect_list_normal);
        }else{
            iv_collect.setImageResource(R.mipmap.collect_list_check);
        }

        richtext.setRichText(details);
        richtext.setOnRichTextImageClickListener(new RichText.OnRichTextImageClickListener() {
            @Override
            public void imageClicked(List<String> imageUrls, int position) {

            }
        });

        // The adapter is bound once to cList, which is still empty here and is filled later by
        // toGetComment.
        adapter=new CommentAdapter(this,cList);
        lv_listview.setAdapter(adapter);

        initRefersh();
        // Each tap replaces sendBean with a new reply target built from the tapped row.
        // commentDetails and commentUserID hold the quoted text and its author, replyUserID is the
        // current user, and userID is the addressee.
        adapter.setOnReplyListener(new CommentAdapter.OnReplylListener() {
            @Override
            public void onReply(int position) {
                sendBean = new CommentListBean();
                // typeView is set in toGetComment, where 1 marks a row that is itself a reply. For
                // such a row the target is the person who replied, not the first commenter.
                if (cList.get(position).getTypeView()==1) {
                    et_comment.setHint("回复:" + cList.get(position).getReplyUserName());
                    sendBean.setCommentDetails(cList.get(position).getReplyDetails());
                    sendBean.setCommentUserID(cList.get(position).getReplyUserID());
                    sendBean.setReplyUserID(userBean.getUserID());
                    sendBean.setUserID(cList.get(position).getReplyUserID());
                } else {
                    et_comment.setHint("回复:" + cList.get(position).getCommentUserName());
                    sendBean.setCommentDetails(cList.get(position).getCommentDetails());
                    sendBean.setCommentUserID(cList.get(position).getCommentUserID());
                    sendBean.setReplyUserID(userBean.getUserID());
                    sendBean.setUserID(cList.get(position).getCommentUserID());
                }

            }
        });

        // This is the first load of comments, and it runs after the adapter and the reply listener
        // are in place.
        toGetComment();
    }


    // 分享
    @Event(R.id.iv_right_buttonImg)
    private void toMore(View view){
        // The share card links to SHARE_SERVER_IP + "News/Index?id=" + articleID, uses the article
        // title as its description, and takes its thumbnail from a bundled image. The board offers
        // four platforms, and every outcome is reported through shareListener.
        UMImage image = new UMImage(this, R.mipmap.share_logo);

        UMWeb web = new UMWeb(MConstants.SHARE_SERVER_IP+"News/Index?id="+articleID);
        web.setTitle("新闻");//标题
        web.setThumb(image);  //缩略图
        web.setDescription(title);//描述

        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE)
                .setCallback(shareListener).open();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of the platform app is forwarded to UMShareAPI, so the SDK can finish the
        // share and call shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    // 分享结果回调
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Only a success or an error shows a toast, and the error toast adds the message of
            // the throwable.
            Toast.makeText(NewsDetailsActivity.this,"分享成功",Toast.LENGTH_LONG).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(NewsDetailsActivity.this,"分享失败"+t.getMessage(),Toast.LENGTH_LONG).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };



    // 收藏
    @Event(R.id.iv_collect)
    private void toCollect(View view){
        // The current isCollect value decides the request, so a tap made while a request is still
        // running sends the same request again.
        if(isCollect==0){
            toPostCollect();
        }else{
            toPostDelCollect();
        }
    }

    // postDJL
    private void toPostDJL(){
        // The request runs in the background with no progress dialog, and its reply and any error
        // are only logged.
        RequestParams params = new RequestParams(MConstants.ADD_DJL);
        params.addBodyParameter("articleID",articleID);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.isOk(result)) {

                }
                Log.i("lc", result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                System.out.println(ex.toString());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }



    // 新增收藏
    private void toPostCollect(){
        // The dialog is dismissed first in both onSuccess and onError. A response that is not ok
        // leaves the icon and isCollect as they were, with no message shown.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_COLLECT);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("collectingBizID", articleID);
        params.addBodyParameter("collectingBizType","Article");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
                if (StringUtil.isOk(result)) {
                    com.eltetro.tianzun.app.lhdjapplication.utils.Toast.show(NewsDetailsActivity.this, "收藏成功", 0);
                    // The icon and the flag change together, and only after the server accepts, so
                    // the next tap sends DEL_COLLECT.
                    iv_collect.setImageResource(R.mipmap.collect_list_check);
                    isCollect=1;
                }
                Log.i("lc", result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
                com.eltetro.tianzun.app.lhdjapplication.utils.Toast.show(NewsDetailsActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 删除收藏
    private void toPostDelCollect(){
        // This request has the same fields as toPostCollect but goes to DEL_COLLECT, and on an
        // accepted response it sets isCollect back to 0.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.DEL_COLLECT);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("collectingBizID", articleID);
        params.addBodyParameter("collectingBizType","Article");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
                if (StringUtil.isOk(result)) {
                    com.eltetro.tianzun.app.lhdjapplication.utils.Toast.show(NewsDetailsActivity.this, "取消收藏成功", 0);
                    iv_collect.setImageResource(R.mipmap.collect_list_normal);
                    isCollect=0;
                }
                Log.i("lc", result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
                com.eltetro.tianzun.app.lhdjapplication.utils.Toast.show(NewsDetailsActivity.this, "服务器异常", 0);
                System.out.println(ex.toString());

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }


    // left_back
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view){
        this.finish();
    }


    // 加载
    private void initRefersh(){
        // The ProgressLayout header is tinted with main_top_bg and floats above the list.
        ProgressLayout headerView = new ProgressLayout(this);
        headerView.setColorSchemeColors(getResources().getColor(R.color.main_top_bg));
        refreshLayout.setHeaderView(headerView);

        //设置悬浮头部
        refreshLayout.setFloatRefresh(true);
        // Both pull to refresh and load-more are switched off, so the layout only wraps the
        // comment list.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOverScrollRefreshShow(false);

        //上拉、下拉监听事件
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                },1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                lv_listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more only closes its indicator after one second and fetches no
                        // data.
                        refreshLayout.finishLoadmore();
                    }
                },1000);
            }
        });

    }

    // 发送
    @Event(R.id.btn_send)
    private void toSend(View view){

        // The input is trimmed first, so text made only of spaces counts as empty and gets the
        // toast.
        if(StringUtil.isEmpty(et_comment.getText().toString().trim())){
            com.eltetro.tianzun.app.lhdjapplication.utils.Toast.show(this,"回复内容不能为空",0);
        }else{
            // When there is no network, nothing is sent and no message is shown.
            if(NetUtil.hasNet(this)){
                // A null sendBean, or the bean of a comment whose post failed (no reply user),
                // means a top-level comment, with userID "0" marking that there is no addressee.
                // Otherwise only replyDetails is filled from the input, and commentDetails keeps
                // the quoted text set in onReply.
                if(sendBean==null||sendBean.getReplyUserID()==null){ // 直评
                    sendBean=new CommentListBean();
                    sendBean.setCommentDetails(et_comment.getText().toString().trim());
                    sendBean.setCommentUserID(userBean.getUserID());
                    sendBean.setUserID("0");
                }else{
                    // In reply mode only replyDetails comes from the input, and the other fields
                    // keep the values set in onReply.
                    sendBean.setReplyDetails(et_comment.getText().toString().trim());

                }

                // The request is built from whatever sendBean holds at this point.
                toPostInsertComment();
            }
        }


    }

    // postInsertComment
    private void toPostInsertComment(){

        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_COMMENT);

        // sendBean is copied field by field into CommentBean2, and bizID and bizType are added so
        // the server can link the comment to this article.
        CommentBean2 cBean=new CommentBean2();
        cBean.setCommentUserID(sendBean.getCommentUserID());
        cBean.setCommentDetails(sendBean.getCommentDetails());
        cBean.setReplyUserID(sendBean.getReplyUserID());
        cBean.setReplyDetails(sendBean.getReplyDetails());
        cBean.setUserID(sendBean.getUserID());
        cBean.setBizID(articleID);
        cBean.setBizType("Article");
        try {
            // With this flag xUtils sends the Gson output as a JSON body instead of form fields.
            params.setAsJsonContent(true);
            Gson gson=new Gson();
            params.setBodyContent(gson.toJson(cBean));
            Log.i("lc",gson.toJson(cBean));
        } catch (Exception e) {
            e.printStackTrace();
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
                // When the response is not ok, only the dialog is dismissed. The input text and
                // sendBean stay, so the user can send again.
                if (StringUtil.isOk(result)) {
                    // sendBean is cleared only after the server accepts the post, so the next send
                    // is a direct comment. On error a reply target is kept as it was.
                    sendBean=null;
                    et_comment.setHint("回复...");
                    et_comment.setText("");
                    // The list is reloaded from the server, so the new comment appears with the
                    // typeView the server data gives it.
                    toGetComment();
                }
                Log.i("lc",result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the typed text and sendBean are kept, and the user sees a
                // toast.
                Log.i("lc",ex.toString());
                com.eltetro.tianzun.app.lhdjapplication.utils.Toast.show(NewsDetailsActivity.this, "提交失败", 1);
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while a reply is pending. Any other key, and back in
        // direct-comment mode, goes to the default handling.
        boolean handled=false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(sendBean!=null){
                // This is the same test toGetComment uses for a reply. A reply built in onReply
                // has replyUserID set to the current user's ID, for example "17", so back clears
                // it and the activity stays open.
                if (sendBean.getReplyUserID()!=null&&!sendBean.getReplyUserID().equals("0")&& !sendBean.getReplyUserID().equals("")) {
                    // The hint is restored with sendBean cleared, which also drops the quoted text
                    // of the earlier onReply.
                    et_comment.setHint("回复...");
                    sendBean=null;
                    handled=true;
                }
            }

        }

        if (!handled) {
            return super.onKeyDown(keyCode, event);
        }else{
            return true;
        }
    }

    // 得到评论
    private void toGetComment(){

        // The request carries bizType "Article", the article ID and the current user's ID.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.GET_COMMENT_LIST);
        params.addBodyParameter("bizType","Article");
        params.addBodyParameter("bizID",articleID);
        params.addBodyParameter("userID",userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
                if (StringUtil.isOk(result)) {
                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<CommentListBean>>() {
                    }.getType();
                    try {
                        // The list is emptied before parsing, so accepted responses replace the
                        // old rows rather than adding to them.
                        cList.clear();
                        JSONObject jb = new JSONObject(result);
                        // The rows are read from the "data" array of the response, and Gson turns
                        // each element into a CommentListBean through the TypeToken list type.
                        List<CommentListBean> tempList = gson.fromJson(jb.getJSONArray("data").toString(), listType);
                        cList.addAll(tempList);
                        for(int i=0;i<cList.size();i++){
                            CommentListBean clb=cList.get(i);
                            // A replyUserID that is null, "" or "0" marks a direct comment (2),
                            // and any other value marks a reply (1). For example, "0" gives 2 and
                            // "17" gives 1.
                            if(clb.getReplyUserID()!=null&&!clb.getReplyUserID().equals("0")&& !clb.getReplyUserID().equals("")){
                                clb.setTypeView(1); // 回复
                            }else{
                                clb.setTypeView(2); // 直评
                            }
                            cList.set(i,clb);
                        }
                        // The adapter is notified once after all rows are tagged, so every view
                        // draws with its final typeView.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                Log.i("lc", result);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc",ex.toString());
                // On an error the dialog is closed and the list keeps its old rows.
                ProgressDialogUtil.dismissProgress(NewsDetailsActivity.this);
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
