/*
 * Fills nine editable fields and a round avatar from the user row in the local database, and sends
 * changes back in two separate flows. Saving sends all nine trimmed texts with the userID to
 * UPDATE_INFO and, on an OK reply, writes the same texts into the row. Tapping the avatar opens a
 * one-photo picker. onActivityResult compresses the pick into the cache directory, and toPostHead
 * uploads it as multipart to ADD_PICTURE, stores the returned icon path, reloads the avatar and
 * deletes the compressed copy. Both flows show a progress dialog that onSuccess and onError
 * dismiss.
 */
package com.eltetro.tianzun.app.lhdjapplication.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人信息: the stored user's details, saved with UPDATE_INFO, and the avatar, replaced by a picked
 * photo uploaded to ADD_PICTURE.
 */
@ContentView(R.layout.ac_personal_info_layout)
public class PersonalInfoActivity extends BaseActivity {
    @ViewInject(R.id.tv_text_title)
    private TextView tv_text_title;
    @ViewInject(R.id.iv_left_buttonimg)
    ImageView iv_left_buttonimg;
    @ViewInject(R.id.iv_head)
    ImageView iv_head;
    @ViewInject(R.id.et_info_name)
    EditText et_info_name;
    @ViewInject(R.id.et_info_sex)
    EditText et_info_sex;
    @ViewInject(R.id.et_info_birthday)
    EditText et_info_birthday;
    @ViewInject(R.id.et_info_address)
    EditText et_info_address;
    @ViewInject(R.id.et_info_work_unit)
    EditText et_info_work_unit;
    @ViewInject(R.id.et_info_department)
    EditText et_info_department;
    @ViewInject(R.id.et_info_post)
    EditText et_info_post;
    @ViewInject(R.id.et_info_email)
    EditText et_info_email;
    @ViewInject(R.id.et_info_phone)
    EditText et_info_phone;

    /**
     * Loaded once in initView and shared by both requests. Its userID identifies the user, and its
     * fields are updated in place after each OK reply.
     */
    UserBean userBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        tv_text_title.setText("个人信息");
        tv_text_title.setTextColor(Color.parseColor("#FFFFFF"));
        iv_left_buttonimg.setImageResource(R.mipmap.topbar_back_press);
        try {
            userBean = MyApplication.getInstance().db.findFirst(UserBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        et_info_name.setText(StringUtil.emptyString(userBean.getUserInfoName()));
        et_info_sex.setText(StringUtil.emptyString(userBean.getUserInfoSex()));
        et_info_birthday.setText(StringUtil.emptyString(userBean.getUserInfoBirthday()));
        et_info_address.setText(StringUtil.emptyString(userBean.getUserInfoAddress()));
        et_info_work_unit.setText(StringUtil.emptyString(userBean.getUserInfoWorkUnit()));
        et_info_department.setText(StringUtil.emptyString(userBean.getUserInfoDepartment()));
        et_info_post.setText(StringUtil.emptyString(userBean.getUserInfoPost()));
        et_info_email.setText(StringUtil.emptyString(userBean.getUserInfoEmail()));
        et_info_phone.setText(StringUtil.emptyString(userBean.getUserInfoPhone()));
        // The stored icon is joined directly onto SERVER_IP to form the image URL that GlideUtils
        // loads as a circle.
        GlideUtils.loadCircleHead(this, iv_head, MConstants.SERVER_IP + StringUtil.emptyString(userBean.getUserInfoIcon()));
    }

    /**
     * Shared by the request and the local update, so both use the same trimmed form of each field.
     */
    private String text(EditText et) {
        return et.getText().toString().trim();
    }

    @Event(R.id.btn_save)
    private void toSave(View view) {
        // Nothing is validated here; empty fields go out as empty strings.
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.UPDATE_INFO);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("userInfoName", text(et_info_name));
        params.addBodyParameter("userInfoSex", text(et_info_sex));
        params.addBodyParameter("userInfoBirthday", text(et_info_birthday));
        params.addBodyParameter("userInfoAddress", text(et_info_address));
        params.addBodyParameter("userInfoWorkUnit", text(et_info_work_unit));
        params.addBodyParameter("userInfoDepartment", text(et_info_department));
        params.addBodyParameter("userInfoPost", text(et_info_post));
        params.addBodyParameter("userInfoEmail", text(et_info_email));
        params.addBodyParameter("userInfoPhone", text(et_info_phone));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(PersonalInfoActivity.this);
                if (StringUtil.isOk(result)) {
                    try {
                        // The local row changes only after the server has taken the new values.
                        userBean.setUserInfoName(text(et_info_name));
                        userBean.setUserInfoSex(text(et_info_sex));
                        userBean.setUserInfoBirthday(text(et_info_birthday));
                        userBean.setUserInfoAddress(text(et_info_address));
                        userBean.setUserInfoWorkUnit(text(et_info_work_unit));
                        userBean.setUserInfoDepartment(text(et_info_department));
                        userBean.setUserInfoPost(text(et_info_post));
                        userBean.setUserInfoEmail(text(et_info_email));
                        userBean.setUserInfoPhone(text(et_info_phone));
                        // saveOrUpdate writes the changed bean back, so later findFirst reads of
                        // UserBean return the new details.
                        MyApplication.getInstance().db.saveOrUpdate(userBean);
                        // The success toast shows only when the local write also succeeded; a
                        // DbException only prints its trace.
                        Toast.show(PersonalInfoActivity.this, "保存成功", 0);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-OK reply changes neither the row nor the fields; the reply goes whole
                    // to failToast.
                    StringUtil.failToast(result, PersonalInfoActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ProgressDialogUtil.dismissProgress(PersonalInfoActivity.this);
                Toast.show(PersonalInfoActivity.this, "服务器异常", 0);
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

    @Event(R.id.iv_head)
    private void toPickHead(View view) {
        // multi() with maxPickSize(1) allows at most one photo, and the camera tile is hidden; the
        // chosen path comes back in onActivityResult.
        PhotoPicker.load().gridColumns(3).showCamera(false).multi().maxPickSize(1).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 201 with RESULT_OK and non-null data is handled; any other result
        // leaves the avatar as it was.
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            // The paths arrive as a string list under "select_result"; only the first one is used.
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                try {
                    // Same compression as the certification photos: at most 1280x720, JPEG 75. The copy
                    // keeps the picked file's name, so it goes to the cache, not next to the original.
                    File compFile = new Compressor.Builder(this)
                            .setMaxWidth(1280)
                            .setMaxHeight(720)
                            .setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG)
                            .setDestinationDirectoryPath(getCacheDir().getAbsolutePath())
                            .build()
                            .compressToFile(new File(paths.get(0)));
                    toPostHead(compFile);
                } catch (Exception e) {
                    // If compression throws, nothing is uploaded and the user is asked to pick
                    // again.
                    Toast.show(this, "图片压缩错误，请重新操作", 0);
                }
            }
        }
    }

    /**
     * Uploads the avatar; the reply's data.userInfoIcon is the new relative path.
     */
    private void toPostHead(final File file) {
        ProgressDialogUtil.showProgress(this, 0);
        RequestParams params = new RequestParams(MConstants.ADD_PICTURE);
        // Multipart is needed to send the File part alongside the userID text field.
        params.setMultipart(true);
        params.addBodyParameter("userID", userBean.getUserID());
        params.addBodyParameter("file", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ProgressDialogUtil.dismissProgress(PersonalInfoActivity.this);
                if (StringUtil.isOk(result)) {
                    try {
                        // A missing key or bad JSON jumps to the catch. That leaves the old icon
                        // in the row and on screen, and the compressed copy on disk.
                        String icon = new JSONObject(result).getJSONObject("data").getString("userInfoIcon");
                        userBean.setUserInfoIcon(icon);
                        MyApplication.getInstance().db.saveOrUpdate(userBean);
                        // The new avatar is loaded from the server path, not from the local file,
                        // so the screen shows what the server stored.
                        GlideUtils.loadCircleHead(PersonalInfoActivity.this, iv_head, MConstants.SERVER_IP + icon);
                        // The compressed copy is removed only after the server accepted it and the
                        // row was saved.
                        new FileUtils().deleteFile(file.getPath());
                        Toast.show(PersonalInfoActivity.this, "头像上传成功", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    StringUtil.failToast(result, PersonalInfoActivity.this);
                }
                Log.i("lc", result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After a network error, the compressed file stays in the cache.
                ProgressDialogUtil.dismissProgress(PersonalInfoActivity.this);
                Toast.show(PersonalInfoActivity.this, "服务器异常", 0);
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
