/*
 * Collects photos of the front and back of an identity card and uploads them for review. Tapping a
 * side records it in position and opens PhotoPicker. onActivityResult uses position to store the
 * returned paths for that side, preview the first one and compress them into the cache directory.
 * Submitting needs compressed files for both sides. It uploads the front to MConstants.ADD_RZ_IMG
 * and, only after that reply is accepted, the back, both with the userID of the first UserBean in
 * the local database. An accepted back upload shows a success message and closes the screen.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dagger.photopicker.PhotoPicker;

import com.eltetro.tianzun.app.lhdjapplication.R;
import com.eltetro.tianzun.app.lhdjapplication.application.MyApplication;
import com.eltetro.tianzun.app.lhdjapplication.base.BaseActivity;
import com.eltetro.tianzun.app.lhdjapplication.base.MConstants;
import com.eltetro.tianzun.app.lhdjapplication.bean.UserBean;
import com.eltetro.tianzun.app.lhdjapplication.utils.FileUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.GlideUtils;
import com.eltetro.tianzun.app.lhdjapplication.utils.ProgressDialogUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.StringUtil;
import com.eltetro.tianzun.app.lhdjapplication.utils.Toast;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 身份验证页面
 */
@ContentView(R.layout.ac_sfyz_layout)
public class SFYZActivity extends BaseActivity {

    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;

    @ViewInject(R.id.iv_zheng)
    ImageView iv_zheng;
    @ViewInject(R.id.iv_fan)
    ImageView iv_fan;

    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. It also loads userBean, which both uploads need for bizID.
        initView();
    }

    private void initView() {
        tv_text_title.setText("身份验证");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);


        try {
            // Takes the first stored UserBean; a database error is only printed.
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set just before a picker opens and read when its result returns, so a result is routed to
     * the side last tapped.
     */
    int position = 0;//0正面的图片1反面的图片
    /**
     * Handed to the picker through selectedPaths, then replaced by the paths the picker returns.
     */
    private ArrayList<String> drrZheng = new ArrayList<>();//正面
    private ArrayList<String> drrFan = new ArrayList<>();//反面

    /**
     * Each successful pick replaces the side's compressed files, and every collected file is sent
     * on submit. A side's list is emptied once its upload is accepted.
     */
    private ArrayList<File> drrFileZheng = new ArrayList<>();//正面,压缩后用于上传
    private ArrayList<File> drrFileFan = new ArrayList<>();//反面，压缩后用于上传

    /**
     * 提交
     */
    @Event(R.id.tv_gotophone)
    private void toPhoto(View view) {
        // Checks the compressed files, not the picked paths. A side whose compression failed, or
        // whose only path starts with "http", therefore blocks the submit.
        if (drrFileZheng.size() > 0 && drrFileFan.size() > 0) {
            position = 0;
            // The front is sent first, and the back follows from its success callback.
            toPostRZIMG();
        } else {
            Toast.show(this, "身份证正反面都要上传哦", 0);
        }
    }

    /**
     * 正面
     */
    @Event(R.id.ll_zheng)
    private void toZheng(View view) {
        position = 0;
        // maxPickSize(1) caps the selection at one path even in multi mode.
        PhotoPicker.load()
                .gridColumns(4)//图片选择的列数
                .showCamera(true)//是否显示相机按钮
                .multi()//多选模式
                .maxPickSize(1)//支持最多选择图片的个数
                .selectedPaths(drrZheng)
                .start(this);
    }

    /**
     * 反面
     */
    @Event(R.id.ll_fan)
    private void toFan(View view) {
        position = 1;
        PhotoPicker.load()
                .gridColumns(4)//图片选择的列数
                .showCamera(true)//是否显示相机按钮
                .multi()//多选模式
                .maxPickSize(1)//支持最多选择图片的个数
                .selectedPaths(drrFan)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 两种请求码分别对应选择结果的不同返回键
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                if (position == 0) {
                    drrZheng.clear();
                    // The returned list replaces the side's paths. Its first entry is previewed,
                    // and all entries are compressed, replacing that side's earlier files.
                    drrZheng = data.getStringArrayListExtra("select_result");
                    GlideUtils.loadImage(this, iv_zheng, drrZheng.get(0));
                    yasuoImg(drrZheng, drrFileZheng);
                } else {
                    drrFan.clear();
                    drrFan = data.getStringArrayListExtra("select_result");
                    GlideUtils.loadImage(this, iv_fan, drrFan.get(0));
                    yasuoImg(drrFan, drrFileFan);
                }
            }
        } else if (requestCode == 216) {
            // Handled like the branch above, but the paths are read from a different extra key.
            if (resultCode == RESULT_OK) {
                if (position == 0) {
                    drrZheng.clear();
                    drrZheng = data.getStringArrayListExtra("photo_picker_paths");
                    GlideUtils.loadImage(this, iv_zheng, drrZheng.get(0));
                    yasuoImg(drrZheng, drrFileZheng);
                } else {
                    drrFan.clear();
                    drrFan = data.getStringArrayListExtra("photo_picker_paths");
                    GlideUtils.loadImage(this, iv_fan, drrFan.get(0));
                    yasuoImg(drrFan, drrFileFan);
                }
            }
        }
    }

    /**
     * 压缩图片
     */
    private void yasuoImg(ArrayList<String> drr, ArrayList<File> drrFile) {
        // Files compressed for an earlier pick of this side are dropped from the upload.
        drrFile.clear();
        // A single local path, such as a gallery file, gives one JPEG in the cache, and the list
        // ends with one File. A path starting with "http" is skipped and leaves the list empty.
        if (drr.size() > 0) {
            for (int i = 0; i < drr.size(); i++) {
                if (!drr.get(i).startsWith("http")) {
                    try {
                        // Output is held within 1280 by 720 and saved as JPEG at quality 75 in the
                        // app cache, so it can be deleted after upload without touching the
                        // original.
                        File mfile = new Compressor.Builder(this)
                                .setMaxWidth(1280)//相对宽
                                .setMaxHeight(720)//相对高
                                .setQuality(75)//图片质量
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)//设置格式
                                .setDestinationDirectoryPath(getCacheDir().getAbsolutePath())//输出到应用的缓存目录
                                .build()
                                .compressToFile(new File(drr.get(i)));
                        drrFile.add(mfile);
                        Log.d("Compressor", "Compressed image save in " + mfile.getPath());
                    } catch (Exception e) {
                        // A path that fails is left out and the loop goes on with the rest; the
                        // picked preview still shows.
                        Toast.show(this, "图片压缩失败，请重新上传", 0);
                    }
                }
            }
        }
    }

    /**
     * 提交图片
     */
    private void toPostRZIMG() {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams requestParams = new RequestParams(MConstants.ADD_RZ_IMG);
        // Multipart, so the files go as file0, file1 and so on, in list order.
        requestParams.setMultipart(true);
        for (int i = 0; i < drrFileZheng.size(); i++) {
            File mfile = drrFileZheng.get(i);
            requestParams.addBodyParameter("file" + i, mfile);
        }
        // bizID comes from the userBean loaded in initView.
        requestParams.addBodyParameter("bizID", userBean.getUserID());
        //IdentityCardsZ（身份证正面）、IdentityCardsF（身份证反面）
        requestParams.addBodyParameter("bizType", "IdentityCardsZ");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(SFYZActivity.this);
                // Only an accepted reply moves on. Otherwise the dialog closes with nothing shown
                // and the compressed files are kept, so the next submit sends the front again.
                if (StringUtil.isOk(result)) {
                    for (int i = 0; i < drrFileZheng.size(); i++) {
                        FileUtils fUtil = new FileUtils();
                        // Deletes the compressed cache copies, not the picked originals.
                        fUtil.deleteFile(drrFileZheng.get(i).getPath());
                    }
                    // Emptied, so a later submit after a failed back upload is refused until the
                    // front is picked again.
                    drrFileZheng.clear();
                    // The back upload starts here, so the back is sent only after the front is
                    // accepted.
                    toPostRZIMGF();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(SFYZActivity.this);
                Toast.show(SFYZActivity.this, "提交失败", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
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
     * 提交图片反面
     */
    private void toPostRZIMGF() {
        // Opens a new dialog because the front's callback has already closed its own.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams requestParams = new RequestParams(MConstants.ADD_RZ_IMG);
        requestParams.setMultipart(true);
        for (int i = 0; i < drrFileFan.size(); i++) {
            File mfile = drrFileFan.get(i);
            requestParams.addBodyParameter("file" + i, mfile);
        }
        requestParams.addBodyParameter("bizID", userBean.getUserID());
        //IdentityCardsZ（身份证正面）、IdentityCardsF（身份证反面）
        requestParams.addBodyParameter("bizType", "IdentityCardsF");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(SFYZActivity.this);
                // On acceptance the back copies are deleted and the screen closes. On any other
                // reply the files stay, and the front, already emptied, must be picked again
                // before resubmitting.
                if (StringUtil.isOk(result)) {
                    for (int i = 0; i < drrFileFan.size(); i++) {
                        FileUtils fUtil = new FileUtils();
                        fUtil.deleteFile(drrFileFan.get(i).getPath());
                    }
                    Toast.show(SFYZActivity.this, "提交成功，请耐心等待审核", 0);
                    finish();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Either upload failing shows the same message, and the files for that side are
                // kept.
                ProgressDialogUtil.dismissProgress(SFYZActivity.this);
                Toast.show(SFYZActivity.this, "提交失败", 0);
                System.out.println(ex.toString());
                Log.i("lc", ex.toString());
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
     * 返回
     */
    @Event(R.id.iv_left_button)
    private void toBack(View view) {
        // Leaves without uploading; compressed copies already made stay in the cache.
        finish();
    }
}
