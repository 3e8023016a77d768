package com.eltetro.tianzun.app.lhdjapplication.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.activities.CollectActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.MainActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.NoRZActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.PayDetailsActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.PersonalInfoActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.RZActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.SettingActivity;
import com.eltetro.tianzun.app.lhdjapplication.adapter.MainMyAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.RZBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * "Mine" tab: personal info, account, party certification (with its approval state), collection
 * and settings.
 */
public class FiveFragment extends Fragment {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.ll_left_button)
    View ll_left_button;
    @ViewInject(R.id.lv_listview)
    ListView lv_listview;

    MainMyAdapter adapter;
    UserBean userBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_five_layout, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tv_text_title.setText("我的");
        tv_text_title.setTextColor(Color.WHITE);
        ll_left_button.setVisibility(View.INVISIBLE);
        // Until the record arrives the certification row shows no state.
        adapter = new MainMyAdapter(getActivity(), null);
        lv_listview.setAdapter(adapter);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                switch (position) {
                    case 0:
                        intent.setClass(getActivity(), PersonalInfoActivity.class);
                        break;
                    case 1:
                        intent.setClass(getActivity(), PayDetailsActivity.class);
                        break;
                    case 2:
                        if ("2".equals(MainActivity.MPartyApprovalState)) {
                            intent.setClass(getActivity(), NoRZActivity.class);
                        } else {
                            intent.setClass(getActivity(), RZActivity.class);
                        }
                        break;
                    case 3:
                        intent.setClass(getActivity(), CollectActivity.class);
                        break;
                    default:
                        intent.setClass(getActivity(), SettingActivity.class);
                        break;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (userBean != null) {
            toGetRZInfo();
        }
    }

    /**
     * Reads the certification record again, shows its approval state and keeps
     * MainActivity.MPartyApprovalState in step with it.
     */
    private void toGetRZInfo() {
        RequestParams params = new RequestParams(MConstants.QUERY_RZINFO);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RZBean rzBean = null;
                if (StringUtil.isOk(result)) {
                    try {
                        JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                        rzBean = new Gson().fromJson(dataObj.toString(), RZBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                MainActivity.MPartyApprovalState = rzBean == null ? "" : StringUtil.emptyString(rzBean.getPartyApprovalState());
                if (getActivity() != null && lv_listview != null) {
                    adapter = new MainMyAdapter(getActivity(), rzBean);
                    lv_listview.setAdapter(adapter);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
}
