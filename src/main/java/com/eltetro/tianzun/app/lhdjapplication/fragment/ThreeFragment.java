/*
 * Builds a service tab with a white title, two grids of entry points and an image carousel.
 * onCreateView inflates the layout and injects the views, and onActivityCreated does the rest: it
 * loads the stored user, binds a DYFWAdapter to gv_djxx and a ZSAdapter to gv_djzs, and sets up
 * click handlers. Those handlers allow navigation only when the user's userStand or
 * MainActivity.MPartyApprovalState is "1", and otherwise show a toast. Last, it requests carousel
 * items with bizType DYZJ, fills lbtList, and binds rollViewpagerAdapter, whose images have no
 * click action.
 */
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
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.activities.DFPayActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.DWGZActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.MainActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.NewsListActivity;
import com.eltetro.tianzun.app.lhdjapplication.activities.TougaoActivity;
import com.eltetro.tianzun.app.lhdjapplication.adapter.DYFWAdapter;
import com.eltetro.tianzun.app.lhdjapplication.adapter.ZSAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.LBTBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.eltetro.tianzun.app.lhdjapplication.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ThreeFragment extends Fragment {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.gv_djzs)
    NoScrollGridView gv_djzs;
    @ViewInject(R.id.gv_djxx)
    NoScrollGridView gv_djxx;

    //轮播
    @ViewInject(R.id.rollViewpager)
    private RollPagerView rollPagerView;

    /**
     * adapter is bound to gv_djxx and adapter1 to gv_djzs, so the names are crossed relative to
     * the grid ids.
     */
    DYFWAdapter adapter;
    ZSAdapter adapter1;
    /**
     * Loaded in onActivityCreated; the click checks use its userStand and the carousel request
     * sends its userID.
     */
    UserBean userBean;

    /**
     * Carousel entries, refilled on each successful toGetLBT response and read by position in
     * rollViewpagerAdapter.
     */
    List<LBTBean> lbtList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fg_dyfw_layout, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If the query throws, userBean stays null.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_text_title.setText("党员服务");
        tv_text_title.setTextColor(Color.WHITE);
        // Both adapters are created with null as their data argument; only the click handlers
        // below decide what each position does.
        adapter = new DYFWAdapter(getActivity(), null);
        adapter1 = new ZSAdapter(getActivity(), null);
        gv_djxx.setAdapter(adapter);
        gv_djzs.setAdapter(adapter1);
        gv_djxx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigation is allowed when either the user's userStand or the app-wide
                // MainActivity.MPartyApprovalState equals "1"; otherwise only a toast appears.
                if (userBean.getUserStand().equals("1") || MainActivity.MPartyApprovalState.equals("1")) {
                    Intent intent = new Intent();
                    // Positions 0 to 6 open NewsListActivity with a fixed category id and title,
                    // and position 7 opens DWGZActivity; any other position does nothing.
                    switch (position) {
                        case 0:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "507ada7f5ff24a2ca5507bba50c2f771");
                            intent.putExtra("title", "中央精神");
                            startActivity(intent);
                            break;
                        case 1:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "cdccf80ba20c406f9647a0c684663350");
                            intent.putExtra("title", "先进事迹");
                            startActivity(intent);
                            break;
                        case 2:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "d4dbdda30e5f4004aae7d74642e54e2f");
                            intent.putExtra("title", "制度作风");
                            startActivity(intent);
                            break;
                        case 3:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "4a188d9a9b4148b9a5b303841e2ec710");
                            intent.putExtra("title", "反腐倡廉");
                            startActivity(intent);
                            break;
                        case 4:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "bf19f0030f254fc5bd8243e23131d07e");
                            intent.putExtra("title", "活动党课");
                            startActivity(intent);
                            break;
                        case 5:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "cd6876bf351640e59c5dd9b61e15b2ed");
                            intent.putExtra("title", "基层党建");
                            startActivity(intent);
                            break;
                        case 6:
                            intent.setClass(getActivity(), NewsListActivity.class);
                            intent.putExtra("id", "0b6b546c7abe4608bc9b4f9e164f00d3");
                            intent.putExtra("title", "莲湖党史");
                            startActivity(intent);
                            break;
                        case 7:
                            intent.setClass(getActivity(), DWGZActivity.class);
                            intent.putExtra("id", "dcc3c9ea53984058beb4b860a671417b");
                            intent.putExtra("title", "党委规章");
                            startActivity(intent);
                            break;
                    }
                } else {
                    Toast.show(getActivity(), "您还没通过党员认证", 0);
                }
            }
        });
        gv_djzs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions 0, 3, 4, 6 and 7 act: 0 opens DFPayActivity, 7 opens
                // TougaoActivity, and 3, 4 and 6 open NewsListActivity with a category id;
                // positions 1, 2 and 5 do nothing.
                if (userBean.getUserStand().equals("1") || MainActivity.MPartyApprovalState.equals("1")) {
                    if (position == 0) {
                        Intent intent = new Intent(getActivity(), DFPayActivity.class);
                        startActivity(intent);
                    } else if (position == 3) {
                        Intent intent = new Intent(getActivity(), NewsListActivity.class);
                        intent.putExtra("id", "a3342bbe427044ec9ca9d295b7c6d8ea");
                        intent.putExtra("title", "非公党建");
                        startActivity(intent);
                    } else if (position == 4) {
                        Intent intent = new Intent(getActivity(), NewsListActivity.class);
                        intent.putExtra("id", "db4f54b5d0b04c68aa06d2a44f657525");
                        intent.putExtra("title", "精准扶贫");
                        startActivity(intent);
                    } else if (position == 6) {
                        Intent intent = new Intent(getActivity(), NewsListActivity.class);
                        intent.putExtra("id", "83440ecdc4d1423daa06b7f49ae671ed");
                        intent.putExtra("title", "党建专题");
                        startActivity(intent);
                    } else if (position == 7) {
                        Intent intent = new Intent(getActivity(), TougaoActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.show(getActivity(), "您还没通过党员认证", 0);
                }
            }
        });
        // The carousel is requested last, after userBean has been loaded, because the request
        // reads its userID.
        toGetLBT();
    }

    /**
     * Runs after lbtList is refilled; 3000 ms between slides and a 500 ms transition.
     */
    private void rollPagerViewSet() {
        rollPagerView.setPlayDelay(3000);
        rollPagerView.setAnimationDurtion(500);
        rollPagerView.setAdapter(new rollViewpagerAdapter());
    }

    /**
     * Same image building as the carousel in NewsListFragment, except that no click listener is
     * attached, so tapping a slide opens nothing.
     */
    private class rollViewpagerAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            GlideUtils.loadImage(container.getContext(), imageView,
                    lbtList.get(position).getFilesPrefix() + lbtList.get(position).getFilesPath());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }

        @Override
        public int getCount() {
            return lbtList.size();
        }
    }

    /**
     * Carousel request for this tab; the response feeds lbtList and then rollPagerViewSet.
     */
    private void toGetLBT() {
        RequestParams params = new RequestParams(MConstants.QUERY_LBT);
        params.addBodyParameter("bizType", "DYZJ");
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.isOk(result)) {
                    try {
                        // The response must have the shape data.fileSelectList[...]; any other
                        // shape throws JSONException.
                        JSONArray jsy = new JSONObject(result).getJSONObject("data").getJSONArray("fileSelectList");
                        Gson g = new Gson();
                        Type lt = new TypeToken<List<LBTBean>>() {
                        }.getType();
                        List<LBTBean> tempList = g.fromJson(jsy.toString(), lt);
                        // The list is cleared only after parsing succeeds, so a bad response keeps
                        // the previous carousel items.
                        lbtList.clear();
                        lbtList.addAll(tempList);
                        rollPagerViewSet();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The raw result is logged on every success, whether or not it parsed.
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a request error a toast is shown and the carousel keeps whatever it showed
                // before.
                Toast.show(getActivity(), "服务器异常", 0);
                System.out.println(ex.toString());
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
