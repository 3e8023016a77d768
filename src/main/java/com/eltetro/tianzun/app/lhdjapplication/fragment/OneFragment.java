package com.eltetro.tianzun.app.lhdjapplication.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.NavBarBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

/**
 * Party news tab: one page of news per navbar from the server, with the navbar names in a tab
 * strip; the first page carries the carousel.
 */
public class OneFragment extends Fragment {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.ll_left_button)
    View ll_left_button;
    @ViewInject(R.id.vp_news)
    ViewPager vp_news;
    @ViewInject(R.id.pts_navbar)
    PagerTabStrip pts_navbar;

    UserBean userBean;
    List<NavBarBean> navList = new ArrayList<>();
    NavPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_one_layout, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_text_title.setText("党建资讯");
        tv_text_title.setTextColor(Color.WHITE);
        ll_left_button.setVisibility(View.INVISIBLE);
        pts_navbar.setTabIndicatorColorResource(R.color.main_top_bg);
        pts_navbar.setDrawFullUnderline(false);
        adapter = new NavPagerAdapter();
        vp_news.setAdapter(adapter);
        toGetNavBar();
    }

    private class NavPagerAdapter extends FragmentStatePagerAdapter {
        NavPagerAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int i) {
            return NewsListFragment.newInstance(navList.get(i).getNavbarID(), i == 0 ? 1 : 0);
        }

        @Override
        public int getCount() {
            return navList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return navList.get(position).getNavbarName();
        }
    }

    /**
     * Loads the navbars; data is the list of NavBarBean.
     */
    private void toGetNavBar() {
        RequestParams params = new RequestParams(MConstants.GET_TITLEBAR);
        params.addBodyParameter("userID", userBean.getUserID());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (StringUtil.isOk(result)) {
                    try {
                        JSONArray jsy = new JSONObject(result).getJSONArray("data");
                        Type lt = new TypeToken<List<NavBarBean>>() {
                        }.getType();
                        List<NavBarBean> tempList = new Gson().fromJson(jsy.toString(), lt);
                        navList.clear();
                        navList.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.show(getActivity(), "服务器异常", 0);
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
