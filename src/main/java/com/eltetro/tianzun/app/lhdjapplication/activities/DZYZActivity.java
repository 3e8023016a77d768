/*
 * Lets the stored user pick an image, shows it, compresses it to JPEG and uploads it as a
 * multipart ADD_RZ_IMG request tied to the user's ID. Tapping iv_zheng opens PhotoPicker.
 * onActivityResult takes the returned paths, loads the first one into the ImageView with Glide,
 * and rebuilds the compressed files through yasuoImg. The submit button posts those compressed
 * files, deletes them after an accepted response and closes the screen. The position field picks
 * which of the two path-and-file list pairs a picker result fills.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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

@ContentView(R.layout.ac_dzyz_layout)
public class DZYZActivity extends BaseActivity {
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_zheng)
    ImageView iv_zheng;
    @ViewInject(R.id.iv_fan)
    ImageView iv_fan;
    /**
     * Read once in initView; its user ID becomes the bizID of the upload.
     */
    UserBean userBean;
    /**
     * Picked image paths for each slot; a picker result replaces the list object rather than
     * adding to it.
     */
    private ArrayList<String> drrZheng = new ArrayList<>();
    private ArrayList<String> drrFan = new ArrayList<>();

    /**
     * Compressed copies of the picked images, rebuilt by yasuoImg after each pick and sent by
     * toPostRZIMG.
     */
    private ArrayList<File> drrFileZheng = new ArrayList<>();
    private ArrayList<File> drrFileFan = new ArrayList<>();
    /**
     * 0 selects the drrZheng/drrFileZheng pair and any other value selects the drrFan/drrFileFan
     * pair; the handlers shown set it only to 0.
     */
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        tv_text_title.setText("验证");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    @Event(R.id.toPhoto)
    private void toPhoto(View view){
        // The check looks at the picked paths, but the upload sends the compressed list
        // drrFileZheng.
        if(drrZheng.size()>0){
            position=0;
            toPostRZIMG();
        }else{
            Toast.show(this, "请先上传相关证件", 0);
        }
    }
    @Event(R.id.iv_zheng)
    private void toZheng(View view) {
        position = 0;
        // Allows one pick, offers the camera and pre-selects the current image; the result arrives
        // in onActivityResult.
        PhotoPicker.load().gridColumns(4).showCamera(true).multi().maxPickSize(1).selectedPaths(drrZheng).start(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes are handled, and they differ only in the extra key the path list is
        // read from.
        if (requestCode == 201) {
            if (resultCode == RESULT_OK) {
                if (position == 0) {
                    drrZheng.clear();
                    // The returned list must hold at least one path, because get(0) on the next
                    // line reads the first.
                    drrZheng = data.getStringArrayListExtra("select_result");
                    GlideUtils.loadImage(this, iv_zheng, drrZheng.get(0));
                    // Replaces the files compressed for an earlier pick in drrFileZheng.
                    yasuoImg(drrZheng, drrFileZheng);
                } else {
                    drrFan.clear();
                    drrFan = data.getStringArrayListExtra("select_result");
                    GlideUtils.loadImage(this, iv_fan, drrFan.get(0));
                    yasuoImg(drrFan, drrFileFan);
                }
            }
        } else if (requestCode == 216) {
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
     *
     * @param drr
     * @param drrFile
     */
    private void yasuoImg(ArrayList<String> drr, ArrayList<File> drrFile) {
        // Paths starting with "http" are skipped. Each local image is scaled to fit within
        // 1280x720, saved as JPEG at quality 75 in the public Pictures directory, and added to
        // drrFile in place of the files of an earlier pick. A failure on one image shows a toast
        // and moves on to the next.
        drrFile.clear();
        if (drr.size() > 0) {
            for (int i = 0; i < drr.size(); i++) {
                if (!drr.get(i).startsWith("http")) {
                    try {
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
                    } catch (Exception e) {
                        Toast.show(this, "图片压缩错误，请重新操作", 0);
                    }
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private void toPostRZIMG() {
        // The progress dialog opened here is dismissed in both onSuccess and onError.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_RZ_IMG);
        params.setMultipart(true);
        for (int i = 0; i < drrFileZheng.size(); i++) {
            // Multipart part names run file0, file1, … in list order.
            params.addBodyParameter("file" + i, drrFileZheng.get(i));
        }
        params.addBodyParameter("bizID", userBean.getUserID());
        params.addBodyParameter("bizType", "partyCards");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(DZYZActivity.this);
                // Only an accepted response deletes the compressed copies and closes the screen;
                // otherwise the files stay, and the user can submit again.
                if (StringUtil.isOk(result)) {
                    for (int i = 0; i < drrFileZheng.size(); i++) {
                        FileUtils fUtil = new FileUtils();
                        fUtil.deleteFile(drrFileZheng.get(i).getPath());
                    }
                    Toast.show(DZYZActivity.this, "提交成功，请耐心等待审核", 0);
                    finish();
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(DZYZActivity.this);
                Toast.show(DZYZActivity.this, "提交失败", 0);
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
    @Event(R.id.iv_left_buttonimg)
    private void toBack(View view) {
        finish();
    }
}
