/*
 * Shows a banner carousel of server images above a grid, with a click area that broadcasts an
 * event. onCreateView inflates the layout and binds the annotated views. onActivityCreated reads
 * the first stored user, sets the title, attaches the grid adapter and then requests the carousel
 * list. On a successful response the callback parses data.fileSelectList into lbtList and installs
 * a fresh pager adapter. That adapter reads lbtList by position, so the list and the pager stay in
 * step only through that callback.
 */
package com.eltetro.tianzun.app.lhdjapplication.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.adapter.BMFWAdapter;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.LBTBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.event.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TwoFragment extends Fragment {
    /**
     * First stored user row, read in onActivityCreated; toGetLBT sends its user ID, so it must be
     * read before the request is built.
     */
    UserBean userBean;
    @ViewInject(R.id.rollViewpager)
    private RollPagerView rollPagerView;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    /**
     * Filled by the fetch callback and read by rollViewpagerAdapter, whose page count is this
     * list's size.
     */
    List<LBTBean> lbtList=new ArrayList<>();
    @ViewInject(R.id.gv_bmzs)
    NoScrollGridView gv_bmzs;
    BMFWAdapter adapter;
     @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View view= inflater.inflate(R.layout.fg_bmfw_layout,null);
         // The @ViewInject fields and the @Event click handler are bound only by this call,
         // against this inflated view.
         x.view().inject(this,view);
         return view;
     }

     @Override
     public void onResume() {
         super.onResume();
     }

     @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         try {
             // findFirst yields the first UserBean row, or null when the table is empty; a
             // DbException is only logged.
             userBean= MyApplication.getInstance().db.findFirst(UserBean.class);
         } catch (DbException e) {
             e.printStackTrace();
         }
         tv_text_title.setText("党员服务");
         // The grid adapter is given no list here.
         adapter=new BMFWAdapter(getActivity(),null);
         gv_bmzs.setAdapter(adapter);
         // Runs last, after userBean is set, because the request body needs its user ID.
         toGetLBT();
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
     }
    /**
     * 设置轮播图的属性
     * **/
    private  void  rollPagerViewSet(){
        // Slides advance every 3000 ms, and each change animates over 500 ms.
        rollPagerView.setPlayDelay(3000);
        rollPagerView.setAnimationDurtion(500);
        // A new adapter is set after each successful fetch, so the pager rebuilds its pages from
        // the refilled lbtList.
        rollPagerView.setAdapter(new rollViewpagerAdapter());
    }
    //获取网络图片的适配器
    private class rollViewpagerAdapter extends StaticPagerAdapter {
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // The URL is prefix plus path joined with no separator; for example, prefix "P/" and
            // path "x.jpg" give "P/x.jpg".
            GlideUtils.loadImage(container.getContext(),imageView,lbtList.get(position).getFilesPrefix()+lbtList.get(position).getFilesPath());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return imageView;
        }

        @Override
        public int getCount() {
            return  lbtList.size();
        }
    }
    /**
     * 查询轮播图中的图片
     * **/
    private  void  toGetLBT() {
        RequestParams params=new RequestParams(MConstants.QUERY_LBT);
        // Sends bizType BMFW and the user ID as form body fields to the carousel query endpoint.
        params.addBodyParameter("bizType", "BMFW");
        params.addBodyParameter("userID", userBean.getUserID());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Only a result that StringUtil.isOk accepts is parsed; otherwise lbtList and the
                // pager keep their earlier state.
                if (StringUtil.isOk(result)){
                    try {
                        JSONObject jsob = new JSONObject(result);
                        // Expects an object whose data field holds fileSelectList; a missing key
                        // throws JSONException, which is logged below, and the carousel stays
                        // unchanged.
                        JSONArray jsy=jsob.getJSONObject("data").getJSONArray("fileSelectList");
                        Gson g=new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<LBTBean> type,
                        // so Gson builds LBTBean items rather than maps.
                        Type lt=new TypeToken<List<LBTBean>>(){}.getType();
                        List<LBTBean> tempList=g.fromJson(jsy.toString(),lt);
                        // Replaces the slides of an earlier fetch, so a repeated one does not
                        // duplicate them.
                        lbtList.clear();
                        lbtList.addAll(tempList);
                        rollPagerViewSet();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("lc",result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure a short toast is shown, and lbtList is left untouched.
                Toast.show(getActivity(),"服务器异常", 0);
                System.out.println(ex.toString());
                Log.i("lc",ex.toString());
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
     * Bound to clicks on ll_rd by the inject call in onCreateView; it only posts an "rd"
     * MessageEvent on the default EventBus.
     */
    @Event(R.id.ll_rd)
    private  void  toRD(View view){
        EventBus.getDefault().post(new MessageEvent("rd"));
    }
}
