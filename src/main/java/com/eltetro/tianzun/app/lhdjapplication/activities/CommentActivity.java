/*
 * Shows one posted item (author, head image, text, time, pictures) with its comment thread, and
 * posts new comments or replies to it. When the "from" extra matches the system-message marker,
 * the item is fetched by id in toGetById, and setValue fills the item fields before initView and
 * toGetComment run; otherwise the fields come straight from intent extras. initView must run
 * before toGetComment because the load callback refreshes the adapter and the request needs
 * userBean. The reply target lives in sendBean: onReply fills it, toSend completes it,
 * toPostInsertComment sends it and on success clears it, and the back key can also clear it.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.CommentAdapter;
import com.eltetro.tianzun.app.lhdjapplication.adapter.GridImageAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.base.MStaticValue;
import com.eltetro.tianzun.app.lhdjapplication.bean.BJQBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.CommentBean2;
import com.eltetro.tianzun.app.lhdjapplication.bean.CommentListBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.DayBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.ImgBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.NotifyBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.ZuoYeBean;
import com.eltetro.tianzun.app.lhdjapplication.bigphoto.SlideCloseLayoutActivity;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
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

/**
 * 功能: 发表评论
 */
@ContentView(R.layout.ac_comment_layout)
public class CommentActivity extends BaseActivity {

    @ViewInject(R.id.btn_send)
    Button btn_send;

    @ViewInject(R.id.et_comment)
    EditText et_comment;

    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.gv_image)
    private GridView gv_image;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Event(value = R.id.btn_quick_orders_record_no)
    private void toLike(View view) {

    }

    /**
     * cList is handed to CommentAdapter by reference, so the load callback refills this same list
     * in place and then calls notifyDataSetChanged instead of creating a new adapter.
     */
    CommentAdapter adapter;
    GridImageAdapter imgAdapter;
    List<CommentListBean> cList = new ArrayList<CommentListBean>();
    List<ImgBean> imgList;

    /**
     * Read from the local database in initView and used for the userID in the list request and as
     * the author or replier of new posts.
     */
    UserBean userBean;

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.tv_content)
    private TextView tv_content;

    @ViewInject(R.id.lv_listview)
    private ListView listView;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;

    /**
     * Item fields filled either from intent extras or by setValue; id and type are sent to the
     * server as bizID and bizType in both the list and insert requests.
     */
    String title = "";
    String content = "";
    String time = "";
    String id = "";
    String type = "";
    String name = "";
    String head_url = "";
    String tuid = "";
    String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("from");
        // Only the exact system-message marker takes the fetch-by-id path; any other value reads
        // the whole item from extras.
        if (StringUtil.emptyString(from).equals(MStaticValue.FROM_SYSTEM_MSG)) {
            postKey = getIntent().getStringExtra("postKey");
            postValueId = getIntent().getStringExtra("postValueId");
            postUrl = getIntent().getStringExtra("postUrl");
            toGetById();
        } else {
            // The "testList" extra must hold a serializable List of ImgBean, since the cast is
            // unchecked.
            imgList = (List<ImgBean>) getIntent().getSerializableExtra("testList");
            content = getIntent().getStringExtra("content");
            time = getIntent().getStringExtra("time");
            id = getIntent().getStringExtra("id");
            type = getIntent().getStringExtra("type");
            name = getIntent().getStringExtra("name");
            tuid = getIntent().getStringExtra("tuid");
            head_url = getIntent().getStringExtra("head");

            initView();
            toGetComment();
        }

    }


    /**
     * Binds the item fields to the views and wires the adapters, so on the fetch-by-id path it
     * must run after setValue, or the views show the empty defaults.
     */
    private void initView() {

        try {
            // findFirst returns the first stored user row; if the lookup throws, userBean keeps
            // its previous value.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // The title is read from the intent on both paths, so the system-message launch also needs
        // a "title" extra.
        title = getIntent().getStringExtra("title");
        tv_name.setText(name);
        // head_url is stored relative and is prefixed with the server address before loading.
        GlideUtils.loadCircleHead(this, iv_head, MConstants.SERVER_IP + head_url);

        tv_text_title.setText(title);
        tv_text_title.setTextColor(Color.parseColor("#8a000000"));
        iv_left_buttonimg.setImageResource(R.drawable.topbar_back_press);
        adapter = new CommentAdapter(this, cList);
        // The grid adapter gets whatever list imgList points to at this moment, which is why
        // setValue replaces imgList before initView is called.
        imgAdapter = new GridImageAdapter(this, imgList);
        listView.setAdapter(adapter);
        gv_image.setAdapter(imgAdapter);
        gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //大图查看
                Intent intent = new Intent(CommentActivity.this, SlideCloseLayoutActivity.class);
                // Passes the whole picture list plus the tapped index so the viewer opens on the
                // same picture.
                intent.putExtra("list", (Serializable) imgList);
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        tv_time.setText(time);
        tv_content.setText(content);

        // Picks the person being answered from the tapped row: a reply row (typeView 1, set during
        // loading) targets its replier, and a top-level row (typeView 2) targets its commenter. In
        // both cases the current user becomes ReplyUserID, and a non-null ReplyUserID is what
        // toSend and onKeyDown later read as "reply mode".
        adapter.setOnReplyListener(new CommentAdapter.OnReplylListener() {
            @Override
            public void onReply(int position) {
                sendBean = new CommentListBean();
                if (cList.get(position).getTypeView() == 1) {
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
    }

    /**
     * Posts bizType, bizID and userID as form fields, then parses the "data" array of the reply
     * into CommentListBean rows and tags each row as a reply or a top-level comment.
     */
    private void toGetComment() {
        ProgressDialogUtil.showProgress(CommentActivity.this, 0);
        RequestParams params = new RequestParams(MConstants.GET_COMMENT_LIST);
        Log.i("lc", MConstants.GET_COMMENT_LIST + "/" + type + "/" + id);
        params.addBodyParameter("bizType", type);
        params.addBodyParameter("bizID", id);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CommentActivity.this);
                // Replies that StringUtil.isOk does not accept are only logged, leaving the list
                // unchanged.
                if (StringUtil.isOk(result)) {
                    Gson g = new Gson();
                    Type lt = new TypeToken<List<CommentListBean>>() {
                    }.getType();
                    try {
                        List<CommentListBean> tempList = g.fromJson(new JSONObject(result).getJSONArray("data").toString(), lt);
                        // Cleared once the reply has parsed, so a reload never shows duplicates
                        // and a bad reply leaves the shown rows as they are.
                        cList.clear();
                        cList.addAll(tempList);
                        for (int i = 0; i < cList.size(); i++) {
                            CommentListBean clb = cList.get(i);
                            // A row counts as a reply when ReplyUserID is non-null, not "0" and
                            // not empty; for example a ReplyUserID of "0" or null gives typeView
                            // 2, while "15" gives 1.
                            if (clb.getReplyUserID() != null && !clb.getReplyUserID().equals("0") && !clb.getReplyUserID().equals("")) {
                                clb.setTypeView(1);
                            } else {
                                clb.setTypeView(2);
                            }
                            cList.set(i, clb);
                        }

                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only the dialog is closed; the list keeps its previous rows.
                Log.i("lc", ex.toString());
                ProgressDialogUtil.dismissProgress(CommentActivity.this);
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
     * Null means no reply target; when non-null with a ReplyUserID, the next send is a reply built
     * from the tapped row.
     */
    CommentListBean sendBean;

    @Event(value = R.id.btn_send)
    private void toSend(View view) {
        // The text is trimmed first, so input made only of spaces is rejected the same as empty
        // input.
        if (StringUtil.isEmpty(et_comment.getText().toString().trim())) {
            Toast.show(CommentActivity.this, "回复内容不能为空", 0);
        } else {
            // When NetUtil.hasNet reports no connection, nothing is sent and sendBean keeps its
            // current state.
            if (NetUtil.hasNet(this)) {
                // With no reply target chosen (no bean, or the bean of a comment whose post
                // failed), this is a new top-level comment by the current user, addressed to the
                // item's author. With a target, the typed text becomes the reply details of the
                // bean built in onReply.
                if (sendBean == null || sendBean.getReplyUserID() == null) {
                    sendBean = new CommentListBean();
                    sendBean.setCommentDetails(et_comment.getText().toString().trim());
                    sendBean.setCommentUserID(userBean.getUserID());
                    sendBean.setUserID(tuid);
                } else {
                    sendBean.setReplyDetails(et_comment.getText().toString().trim());
                }
                toPostInsertComment();
            }
        }
    }

    @Event(value = R.id.iv_left_buttonimg)
    private void toBack(View view) {
        this.finish();
    }


    /**
     * Copies the five comment fields from sendBean into a CommentBean2, adds the item's bizID and
     * bizType, and sends it as a JSON body; sendBean must be non-null here, which toSend
     * guarantees.
     */
    private void toPostInsertComment() {
        ProgressDialogUtil.showProgress(CommentActivity.this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_COMMENT);
        CommentBean2 cBean = new CommentBean2();
        cBean.setCommentUserID(sendBean.getCommentUserID());
        cBean.setCommentDetails(sendBean.getCommentDetails());
        cBean.setReplyUserID(sendBean.getReplyUserID());
        cBean.setReplyDetails(sendBean.getReplyDetails());
        cBean.setUserID(sendBean.getUserID());
        cBean.setBizID(id);
        cBean.setBizType(type);

        try {
            // JSON mode is set before the body so the Gson string goes out as the raw request body
            // rather than as form fields.
            params.setAsJsonContent(true);
            Gson gson = new Gson();
            params.setBodyContent(gson.toJson(cBean));
            Log.i("lc", gson.toJson(cBean));
        } catch (Exception e) {
            e.printStackTrace();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CommentActivity.this);
                if (StringUtil.isOk(result)) {
                    // Success leaves reply mode, resets the hint and input, and reloads the thread
                    // so the new entry appears from the server's copy.
                    sendBean = null;
                    et_comment.setHint("回复...");
                    et_comment.setText("");
                    toGetComment();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                // On failure the typed text and sendBean are kept, so pressing send again retries
                // with the same target.
                Toast.show(CommentActivity.this, "提交失败", 1);
                ProgressDialogUtil.dismissProgress(CommentActivity.this);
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
     * Filled only on the system-message path: postKey picks the request body type, postValueId is
     * the item id and postUrl is the endpoint.
     */
    String postKey = "";
    String postValueId = "";
    String postUrl = "";
    String replyDetails = "";
    String commentDetails = "";

    /**
     * Back while a reply target is set (ReplyUserID non-null, not "0", not empty) only cancels
     * reply mode and consumes the key; a second back then reaches super and leaves the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && null != sendBean && (sendBean.getReplyUserID() != null && !sendBean.getReplyUserID().equals("0") && !sendBean.getReplyUserID().equals(""))) {
            et_comment.setHint("回复...");
            sendBean = null;
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Builds a JSON body holding only the id, using the bean type that matches postKey; a postKey
     * outside the four handled names sends no body.
     */
    private void toGetById() {
        ProgressDialogUtil.showProgress(CommentActivity.this, 0);
        RequestParams params = new RequestParams(postUrl);
        params.setAsJsonContent(true);
        Gson g = new Gson();
        if (postKey.equals("jobID")) {
            ZuoYeBean b = new ZuoYeBean();
            b.setJobID(postValueId);
            params.setBodyContent(g.toJson(b));
        } else if (postKey.equals("noticeID")) {
            NotifyBean b = new NotifyBean();
            b.setNoticeID(postValueId);
            params.setBodyContent(g.toJson(b));
        } else if (postKey.equals("dayRecipeID")) {
            DayBean b = new DayBean();
            b.setDayRecipeID(postValueId);
            params.setBodyContent(g.toJson(b));
        } else if (postKey.equals("dynamicsID")) {
            BJQBean b = new BJQBean();
            b.setDynamicsID(postValueId);
            params.setBodyContent(g.toJson(b));
        }
        Log.i("lc", "通过ID查===" + params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(CommentActivity.this);
                Log.i("lc", result);
                if (StringUtil.isOk(result)) {
                    Gson g = new Gson();
                    try {
                        JSONObject obj = new JSONObject(result);
                        // Only a dynamicsID reply is turned into item fields; for the other keys
                        // initView runs with the empty defaults.
                        if (postKey.equals("dynamicsID")) {
                            Type lt = new TypeToken<BJQBean>() {
                            }.getType();
                            // Takes the first element of the "data" array as the item.
                            BJQBean bjqBean = g.fromJson(obj.getJSONArray("data").get(0).toString(), lt);
                            // The creation time is parsed as seconds and multiplied by 1000 to get
                            // milliseconds, e.g. "1500" becomes 1500000 ms; the fixed "Dynamics"
                            // string becomes the bizType for the comment requests.
                            setValue(bjqBean.getDynamicsDetails(), DateUtil.getTimeFormatText(new Date(Long.parseLong(bjqBean.getDynamicsCD()) * 1000)), bjqBean.getDynamicsID(), "Dynamics", bjqBean.getUserInfoName(), bjqBean.getUserID(),
                                    bjqBean.getUserInfoIcon(), bjqBean.getFileList());
                        }
                        // The view setup and comment load happen only after a successful parse, so
                        // a network error or bad reply leaves the screen unfilled.
                        initView();
                        toGetComment();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                ProgressDialogUtil.dismissProgress(CommentActivity.this);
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
     * Stores a fetched item in the same fields the extras path fills, so initView and both
     * requests work the same way on either path.
     */
    private void setValue(String content, String time, String id, String type, String name, String tuid, String head_url, List<ImgBean> imgList) {
        this.imgList = imgList;
        this.content = content;
        this.time = time;
        this.id = id;
        this.type = type;
        this.name = name;
        this.tuid = tuid;
        this.head_url = head_url;
    }
}
