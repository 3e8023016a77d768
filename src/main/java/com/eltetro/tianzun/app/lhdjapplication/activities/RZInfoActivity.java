/*
 * Serves the basic-information step of the party certification in two modes, chosen by the int
 * extra "enable" (default 0). In mode 0, the ten fields start empty and editable, and the submit
 * button posts their trimmed texts with the userID to ADD_RZINFO, closing the screen on an OK
 * reply. In mode 1, the fields are disabled, the button is hidden, and toGetInfo fills them from
 * QUERY_RZINFO, the same request MainActivity uses for the approval state. The stored user row
 * supplies only the userID.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 基本信息 of the party certification. Extra "enable" 0: an editable form sent with ADD_RZINFO;
 * 1: the stored record, read-only.
 */
@ContentView(R.layout.ac_rzinfo_layout)
public class RZInfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.et_party_name)
    EditText et_party_name;
    @ViewInject(R.id.et_party_sex)
    EditText et_party_sex;
    @ViewInject(R.id.et_party_type)
    EditText et_party_type;
    @ViewInject(R.id.et_party_number)
    EditText et_party_number;
    @ViewInject(R.id.et_party_expiry_date)
    EditText et_party_expiry_date;
    @ViewInject(R.id.et_party_nationality)
    EditText et_party_nationality;
    @ViewInject(R.id.et_party_sthte)
    EditText et_party_sthte;
    @ViewInject(R.id.et_party_city)
    EditText et_party_city;
    @ViewInject(R.id.et_party_county)
    EditText et_party_county;
    @ViewInject(R.id.et_party_detailed)
    EditText et_party_detailed;
    @ViewInject(R.id.btn_submit)
    Button btn_submit;

    UserBean userBean;
    /**
     * The ten inputs in form order; they are used only to disable them together in read-only mode.
     */
    EditText[] fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        tv_text_title.setText("基本信息");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        fields = new EditText[]{et_party_name, et_party_sex, et_party_type, et_party_number, et_party_expiry_date,
                et_party_nationality, et_party_sthte, et_party_city, et_party_county, et_party_detailed};
        // Any value other than 1, including a missing extra, gives the editable form, which starts
        // empty.
        if (getIntent().getIntExtra("enable", 0) == 1) {
            // Already submitted: show what the server holds, nothing can be changed.
            for (EditText et : fields) {
                et.setEnabled(false);
            }
            btn_submit.setVisibility(View.GONE);
            // Called after the inputs are disabled, so the values it fills in show but cannot be
            // edited.
            toGetInfo();
        }
    }

    private String text(EditText et) {
        return et.getText().toString().trim();
    }

    @Event(R.id.btn_submit)
    private void toSubmit(View view) {
        // No field is checked before sending; empty inputs go out as empty strings.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_RZINFO);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("partyName", text(et_party_name));
        params.addBodyParameter("partySex", text(et_party_sex));
        params.addBodyParameter("partyType", text(et_party_type));
        params.addBodyParameter("partyNumber", text(et_party_number));
        params.addBodyParameter("partyExpiryDate", text(et_party_expiry_date));
        params.addBodyParameter("partyNationality", text(et_party_nationality));
        params.addBodyParameter("partySthte", text(et_party_sthte));
        params.addBodyParameter("partyCity", text(et_party_city));
        params.addBodyParameter("partyCounty", text(et_party_county));
        params.addBodyParameter("partyDetailed", text(et_party_detailed));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(RZInfoActivity.this);
                if (StringUtil.isOk(result)) {
                    Toast.show(RZInfoActivity.this, "提交成功", 0);
                    // On an OK reply the screen closes and nothing is stored locally; the record
                    // lives only on the server.
                    finish();
                } else {
                    // On a non-OK reply the form stays filled, so the user can correct it and
                    // submit again.
                    StringUtil.failToast(result, RZInfoActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(RZInfoActivity.this);
                Toast.show(RZInfoActivity.this, "服务器异常", 0);
                Log.i("lc", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void toGetInfo() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.QUERY_RZINFO);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(RZInfoActivity.this);
                if (StringUtil.isOk(result)) {
                    try {
                        // The record sits under the reply's "data" object, which is reparsed by
                        // Gson into RZBean.
                        JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                        RZBean bean = new Gson().fromJson(dataObj.toString(), RZBean.class);
                        // A key absent from data stays null in the bean, and TextView.setText
                        // shows null as empty text.
                        et_party_name.setText(bean.getPartyName());
                        et_party_sex.setText(bean.getPartySex());
                        et_party_type.setText(bean.getPartyType());
                        et_party_number.setText(bean.getPartyNumber());
                        et_party_expiry_date.setText(bean.getPartyExpiryDate());
                        et_party_nationality.setText(bean.getPartyNationality());
                        et_party_sthte.setText(bean.getPartySthte());
                        et_party_city.setText(bean.getPartyCity());
                        et_party_county.setText(bean.getPartyCounty());
                        et_party_detailed.setText(bean.getPartyDetailed());
                    } catch (Exception e) {
                        // Bad JSON or a missing data object leaves the fields empty and shows no
                        // message.
                        e.printStackTrace();
                    }
                }
                // A non-OK reply is only logged here; the read-only fields simply stay empty.
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(RZInfoActivity.this);
                Toast.show(RZInfoActivity.this, "服务器异常", 0);
                Log.i("lc", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
