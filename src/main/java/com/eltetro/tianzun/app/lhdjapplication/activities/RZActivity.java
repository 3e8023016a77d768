/*
 * Serves as the hub for party-member verification, with three entries: basic info, ID photo and
 * party card. Each onResume disables both photo entries and hides the three status labels, then
 * calls toGetInfo. toGetInfo posts the user id and rebuilds that state from the returned RZBean.
 * rzFlag records whether basic info was already submitted, and the basic-info entry passes it to
 * RZInfoActivity as "enable". toDelRZInfo posts a delete for the user's verification, then hides
 * the resubmit button and queries again.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.RZBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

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
 * 党员认证入口
 */
@ContentView(R.layout.fg_renzheng_layout)
public class RZActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.rl_rzinfo)
    RelativeLayout rl_rzinfo;
    @ViewInject(R.id.rl_zjzp)
    RelativeLayout rl_zjzp;
    @ViewInject(R.id.rl_dyzj)
    RelativeLayout rl_dyzj;
    @ViewInject(R.id.tv_jbxx)
    TextView tv_jbxx;
    @ViewInject(R.id.tv_zjzp)
    TextView tv_zjzp;
    @ViewInject(R.id.tv_dyzj)
    TextView tv_dyzj;
    @ViewInject(R.id.btn_resubmit)
    Button btn_resubmit;
    UserBean userBean;
    //基本信息状态不为0时置1
    int rzFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets to a locked state before each query, so returning from a sub-screen shows only
        // what the new response unlocks. A disabled view does not deliver clicks, so those two
        // entries stay inert until the response enables them.
        rl_zjzp.setEnabled(false);
        rl_dyzj.setEnabled(false);
        tv_jbxx.setVisibility(View.GONE);
        tv_zjzp.setVisibility(View.GONE);
        tv_dyzj.setVisibility(View.GONE);
        toGetInfo();
    }

    private void initView() {
        tv_text_title.setText("党员认证");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            // The user id from this record goes with both the status query and the delete. A
            // DbException is only printed.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // rl_rzinfo is never disabled in this class, so basic info can always be opened. rzFlag
        // tells RZInfoActivity how to treat it.
        rl_rzinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RZActivity.this, RZInfoActivity.class);
                intent.putExtra("enable", rzFlag);
                startActivity(intent);
            }
        });
        rl_zjzp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RZActivity.this, SFYZActivity.class);
                startActivity(intent);
            }
        });
        rl_dyzj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RZActivity.this, DZYZActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 返回
     *
     * @param view
     */
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }


    /**
     * Shows a progress dialog and posts the user id to QUERY_RZINFO. The success path dismisses
     * the dialog before parsing, and the error path dismisses it as well.
     */
    private void toGetInfo() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.QUERY_RZINFO);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(RZActivity.this);
                if (StringUtil.isOk(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject dataObj = object.getJSONObject("data");
                        Gson g = new Gson();
                        Type lt = new TypeToken<RZBean>() {
                        }.getType();
                        RZBean rzBean = g.fromJson(dataObj.toString(), lt);
                        // "0" means that part has not been submitted. For example, basicInfo "1",
                        // identityCards "0" and partyCards "2" give the following: the basic-info
                        // label is shown and rzFlag becomes 1, the ID-photo entry is enabled, and
                        // the party-card label is shown while that entry stays disabled.
                        if (!rzBean.getBasicInfo().equals("0")) {
                            tv_jbxx.setVisibility(View.VISIBLE);
                            rzFlag = 1;
                        }
                        // A card part is either clickable or labelled, never both. The enabled
                        // flag and the label are set in opposite branches.
                        if (rzBean.getIdentityCards().equals("0")) {
                            rl_zjzp.setEnabled(true);
                        } else {
                            tv_zjzp.setVisibility(View.VISIBLE);
                        }
                        if (rzBean.getPartyCards().equals("0")) {
                            rl_dyzj.setEnabled(true);
                        } else {
                            tv_dyzj.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                Toast.show(RZActivity.this, "删除失败", 1);
                ProgressDialogUtil.dismissProgress(RZActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Clears the user's verification on the server through DEL_RZ. When the response is accepted,
     * it hides the resubmit button and re-queries, so the labels and entries follow the cleared
     * state.
     */
    private void toDelRZInfo() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.DEL_RZ);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(RZActivity.this);
                if (StringUtil.isOk(result)) {
                    btn_resubmit.setVisibility(View.GONE);
                    toGetInfo();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                ProgressDialogUtil.dismissProgress(RZActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
