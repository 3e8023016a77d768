/*
 * Lets the signed-in user compose a post of text plus up to nine pictures, or one file named by
 * the filmPath extra, and send it to the server in two requests. onCreate fills the top bar and
 * date, picks the endpoint from the intent title, and may prefill text and images from a
 * serialized bean. The grid adapter reads the shared drr path list, which each picker result
 * replaces. On submit, local images are compressed into drrFile and the text is posted first.
 * Files are uploaded only once the server answers with a bizID and bizType; success notifies
 * subscribers over EventBus and closes the screen.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.dagger.photopicker.PhotoPicker;

import com.bumptech.glide.Glide;
import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.DayBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.DayRecipeBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.ImgBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.NotifyBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.bean.ZuoYeBean;
import com.eltetro.tianzun.app.lhdjapplication.event.MessageEvent;
import com.eltetro.tianzun.app.lhdjapplication.utils.DateUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.FileUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.NetUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;
import com.eltetro.tianzun.app.lhdjapplication.view.NoScrollGridView;
import com.google.gson.Gson;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.ac_sendcontent_layout)
public class SendContentActivity extends BaseActivity {
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.tv_text_right)
    TextView tv_text_right;
    @ViewInject(R.id.ll_left_button)
    LinearLayout ll_left_button;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    //显示图片缩略图的GIRDVIEW
    @ViewInject(R.id.noScrollgridview)
    private NoScrollGridView gridview;
    @ViewInject(R.id.iv_film)
    ImageView iv_film;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs before gridviewInit because toLoadBean may already fill drr, so the first
        // grid draw includes any prefilled images.
        initView();
        gridviewInit();
        loadDate();
    }

    /**
     * 初始化总日期
     */
    private void loadDate() {
        Calendar now = Calendar.getInstance();
        StringBuffer sbf = new StringBuffer();
        sbf.append(now.get(Calendar.YEAR));
        sbf.append("年");
        // Calendar.MONTH counts from zero, so March yields 2 and is shown as 3.
        sbf.append(now.get(Calendar.MONTH) + 1);
        sbf.append("月");
        sbf.append(now.get(Calendar.DAY_OF_MONTH));
        sbf.append("日    ");
        // The weekday label comes from DateUtil and follows the date after a run of spaces.
        sbf.append(DateUtil.getWeek(new Date()));
        tv_date.setText(sbf.toString());
    }

    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    UserBean userBean;
    ZuoYeBean zyBean;
    DayBean dayBean;
    NotifyBean notifyBean;
    /**
     * Read from the intent; it is shown in the top bar and decides which endpoint url gets.
     */
    String title = "";
    /**
     * Stays empty unless initView matches the title; toPostMsg posts the text to this address.
     */
    String url = "";
    String updateUrl = "";
    /**
     * Key passed to toLoadBean; it is only ever set to this value, while the cases there use other
     * keys.
     */
    String type = "dynamicsID";
    String key = "jobDetails";
    String idType = "teacherID";
    /**
     * When non-empty, the upload sends this single file in place of the compressed images.
     */
    String filmPath = "";

    private void initView() {
        try {
            // The first stored UserBean is taken as the current user; its ID is sent with every
            // post.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
            title = getIntent().getStringExtra("title");
            filmPath = getIntent().getStringExtra("filmPath");
            tv_text_title.setText(title);
            iv_left_buttonimg.setImageResource(R.drawable.topbar_back_press);
            tv_text_right.setText("发布");
            tv_text_right.setTextColor(Color.parseColor("#FFFFFF"));
            tv_text_right.setVisibility(View.VISIBLE);
            // Only this title selects an endpoint and detail key; with any other title url stays
            // empty.
            if (title.equals("党圈")) {
                type = "dynamicsID";
                url = MConstants.INSERT_DQ;
                key = "dynamicsDetails";
            }
            toLoadBean(type);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Event(R.id.ll_left_button)
    private void toBack(View view) {
        finish();
    }

    @Event(R.id.ll_right_button)
    private void toSubmit(View view) {
        // Text is trimmed first, so whitespace alone counts as empty; a post needs text or at
        // least one image.
        if (et_content.getText().toString().trim().equals("") && drr.size() <= 0) {

            Toast.show(this, "请写点东西或者上传些图片吧！", 0);
            return;
        } else {
            // Without a network the tap is ignored here, before any compression work.
            if (!NetUtil.hasNet(this)) {
                return;
            }
        }
        // Files compressed by an earlier tap (a failed upload, or another selection) are dropped,
        // so only the images now chosen are sent.
        drrFile.clear();
        if (drr.size() > 0) {
            for (int i = 0; i < drr.size(); i++) {
                // Paths starting with "http" are already on the server and are not compressed;
                // picking three local photos yields three files in drrFile.
                if (!drr.get(i).startsWith("http")) {
                    // Each copy is re-encoded as JPEG at quality 75, scaled to fit within 1280 by
                    // 720, and written to the public Pictures directory; these copies are deleted
                    // after a successful upload.
                    File compFile = new Compressor.Builder(this)
                            .setMaxWidth(1280)
                            .setMaxHeight(720)
                            .setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES).getAbsolutePath())
                            .build()
                            .compressToFile(new File(drr.get(i)));
                    drrFile.add(compFile);
                    Log.d("Compressor", "Compressed image save in " + compFile.getPath());
                }
            }
        }
        // The text is posted only when no prefilled bean was loaded; with a loaded bean this tap
        // compresses but sends nothing.
        if (zyBean == null && dayBean == null && notifyBean == null) {
            toPostMsg();
        }
    }

    /**
     * 如果有网络请求先提交数据，在提交图片。
     */
    private void toPostMsg() {
        // The dialog is dismissed in both onSuccess and onError.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("dynamicsDetails", et_content.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(SendContentActivity.this);
                // A result that fails the isOk check dismisses the dialog but leaves the screen
                // open without a message.
                if (StringUtil.isOk(result)) {
                    // The second request is needed only when compressed images or a filmPath
                    // exist.
                    if (drrFile.size() > 0 || !StringUtil.isEmpty(filmPath)) {
                        try {
                            // The reply must contain a data object with bizID and bizType; if it
                            // cannot be parsed, the error is only printed and the screen stays
                            // open.
                            JSONObject data = new JSONObject(result).getJSONObject("data");
                            String bizID = data.getString("bizID");
                            String bizType = data.getString("bizType");
                            toPostZuoYeImg(bizID, bizType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A text-only post is complete here; the empty MessageEvent tells
                        // subscribers to refresh before the screen closes.
                        EventBus.getDefault().post(new MessageEvent(""));
                        finish();
                    }
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                Toast.show(SendContentActivity.this, "提交失败", 1);
                ProgressDialogUtil.dismissProgress(SendContentActivity.this);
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
     * 提交图片
     *
     * @param bizID
     * @param bizType
     */
    private void toPostZuoYeImg(String bizID, String bizType) {
        ProgressDialogUtil.showProgress(this, 0);
        // Multipart post that attaches the files to the record created by toPostMsg, identified by
        // bizID and bizType.
        RequestParams params = new RequestParams(MConstants.INSERT_DQ_IMG);
        params.addBodyParameter("bizID", bizID);
        params.addBodyParameter("bizType", bizType);
        params.setMultipart(true);
        // The file choice is either/or: when filmPath is set, the compressed images are not
        // attached. Two images are sent as parts file0 and file1.
        if (StringUtil.isEmpty(filmPath)) {
            for (int i = 0; i < drrFile.size(); i++) {
                params.addBodyParameter("file" + i, drrFile.get(i));
            }
        } else {
            params.addBodyParameter("file", new File(filmPath));
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(SendContentActivity.this);
                // As with the text post, a result that fails the check leaves the screen open and
                // keeps the compressed files.
                if (StringUtil.isOk(result)) {
                    Toast.show(SendContentActivity.this, "提交成功", 1);
                    //增加完图片 把 临时图片文件删除
                    for (int i = 0; i < drrFile.size(); i++) {
                        // Only the Compressor outputs in drrFile are deleted, never the originals
                        // the user picked.
                        FileUtils fUtil = new FileUtils();
                        fUtil.deleteFile(drrFile.get(i).getPath());
                    }
                    // Subscribers are notified only after both requests succeed.
                    EventBus.getDefault().post(new MessageEvent(""));
                    finish();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("lc", ex.toString());
                Toast.show(SendContentActivity.this, "提交失败", 1);
                ProgressDialogUtil.dismissProgress(SendContentActivity.this);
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
     * 数据初始化
     *
     * @param type
     */
    private void toLoadBean(String type) {
        // Each case reads the "bean" extra as its own class, loads the bean's images and text, and
        // sets updateUrl.
        switch (type) {
            case "jobID":
                zyBean = (ZuoYeBean) getIntent().getSerializableExtra(
                        "bean");
                if (zyBean != null) {
                    for (ImgBean ib : zyBean.getImgList()) {
                        // drr gets the full server address, so Glide can load it and toSubmit
                        // skips compressing it.
                        drr.add(MConstants.SERVER_IP + ib.getFilesPath());
                        ImgBean netBean = new ImgBean();
                        // netBean ends up referring to ib itself, so the prefixed path is written
                        // into the bean's own ImgBean and netDrr holds those same objects.
                        netBean = ib;
                        netBean.setFilesPath(MConstants.SERVER_IP + ib.getFilesPath());
                        netDrr.add(netBean);
                    }
                    et_content.setText(zyBean.getJobDetails());
                }
                updateUrl = MConstants.ADD_PICTURE;
                break;
            case "noticeID":
                notifyBean = (NotifyBean) getIntent().getSerializableExtra(
                        "bean");
                if (notifyBean != null) {
                    for (ImgBean ib : notifyBean.getImgList()) {
                        drr.add(MConstants.SERVER_IP + ib.getFilesPath());
                        ImgBean netBean = new ImgBean();
                        netBean = ib;
                        netBean.setFilesPath(MConstants.SERVER_IP + ib.getFilesPath());
                        netDrr.add(netBean);
                    }
                    et_content.setText(notifyBean.getNoticeDetails());
                }
                updateUrl = MConstants.ADD_PICTURE;
                break;
            case "dayRecipeID":
                dayBean = (DayBean) getIntent().getSerializableExtra(
                        "bean");
                if (dayBean != null) {
                    for (ImgBean ib : dayBean.getImgList()) {
                        drr.add(MConstants.SERVER_IP + ib.getFilesPath());
                        ImgBean netBean = new ImgBean();
                        netBean = ib;
                        netBean.setFilesPath(MConstants.SERVER_IP + ib.getFilesPath());
                        netDrr.add(netBean);
                    }
                    et_content.setText(dayBean.getDayRecipeDetails());
                }
                updateUrl = MConstants.ADD_PICTURE;
                break;
            default:
                break;
        }
    }

    /**
     * Builds JSON only for "dayRecipeID"; any other type returns an empty string. That case needs
     * both userBean and dayBean to be loaded, and each image in the list carries only its file ID
     * taken from netDrr.
     */
    private String toPutBean(String type) {
        Gson gson = new Gson();
        String json = "";
        switch (type) {
            case "dayRecipeID":
                DayRecipeBean  drBean=new DayRecipeBean();
                drBean.setTeacherID(userBean.getUserID());
                drBean.setDayRecipeID(dayBean.getDayRecipeID());
                drBean.setDayRecipeDetails(et_content.getText().toString());
                List<ImgBean> drList = new ArrayList<>();
                for (ImgBean imgB : netDrr) {
                    ImgBean imgBe = new ImgBean();
                    imgBe.setFilesID(imgB.getFilesID());
                    drList.add(imgBe);
                }
                drBean.setDayRecipeImgList(drList);
                json = gson.toJson(drBean);
                break;
            default:
                break;
        }
        return json;

    }

    /**
     * The adapter is created once; later refreshes set the same adapter again so the grid redraws
     * from the current drr.
     */
    public void gridviewInit() {
        adapter = new MyAdapter(this);
        gridview.setAdapter(adapter);
    }

    /**
     * Most images one post can carry.
     */
    private final int DISPLAY_IMG_NUMBER = 9;
    MyAdapter adapter;

    //选择图片
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each handled result replaces drr with the full returned list, because the picker was
        // started with the current selection. Setting the adapter again forces the grid to redraw.
        switch (requestCode) {
            case 201:
                if (resultCode == RESULT_OK) {
                    drr = data.getStringArrayListExtra("select_result");
                    gridview.setAdapter(adapter);
                }
                break;
            // 预览图片
            case 216:
                if (resultCode == RESULT_OK) {
                    drr = data.getStringArrayListExtra("photo_picker_paths");
                    gridview.setAdapter(adapter);
                }
                break;
        }
    }

    //存储选择的图片地址
    private ArrayList<String> drr = new ArrayList<>();
    /**
     * Rebuilt on every submit; holds only the compressed copies made for the current upload.
     */
    private ArrayList<File> drrFile = new ArrayList<>();
    /**
     * Server images of a loaded bean, whose file IDs toPutBean sends back.
     */
    private ArrayList<ImgBean> netDrr = new ArrayList<>();

    /**
     * Shows one cell per path in drr, followed by an add cell while there is room for more images.
     */
    class MyAdapter extends BaseAdapter {
        /**
         * -1 means nothing is selected; the value is only stored and returned.
         */
        private int selectedPosition = -1;// 选中的位置
        private LayoutInflater listContainer; // 视图容器
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public MyAdapter(Context context) {
            this.listContainer = LayoutInflater.from(context);
        }

        public int getCount() {
            // Four images give five cells, the last one the add cell; nine images give nine cells
            // and no add cell.
            return (drr.size() < DISPLAY_IMG_NUMBER) ? drr.size() + 1 : drr.size();
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }


        /**
         * ListView Item设置
         */
        public View getView(final int position,
                            View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are reused through the holder tag, so every branch below must reset the image
            // and its click listener.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = listContainer
                        .inflate(R.layout.item_published_grida, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
        /*如果是最后一张图片则隐藏*/
            if (position == drr.size()) {
                //只有+字号的图片显示
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.release_add));
                // The listener keeps the position it was bound with, so the click checks it
                // against drr again before acting.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == drr.size()) {
                            String sdcardState = Environment.getExternalStorageState();
                            // The picker is started only when external storage is mounted: four
                            // columns, camera enabled, multi-select up to the limit, with the
                            // current paths preselected.
                            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                                // 跳转到图片选择界面
                                PhotoPicker.load().gridColumns(4).showCamera(true).multi().maxPickSize(DISPLAY_IMG_NUMBER).selectedPaths(drr).start(SendContentActivity.this);
                            } else {
                                Toast.show(MyApplication.getInstance(), "sdcard错误", 0);
                            }
                        }
                    }
                });
                if (position == DISPLAY_IMG_NUMBER) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // A path may be a local file or a server address; Glide loads either one.
                Glide.with(SendContentActivity.this).load(drr.get(position)).into(holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The preview opens at the tapped image; its returned path list comes back
                        // through onActivityResult.
                        PhotoPicker.preview().paths(drr).currentItem(position).start(SendContentActivity.this);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }
    }
}
