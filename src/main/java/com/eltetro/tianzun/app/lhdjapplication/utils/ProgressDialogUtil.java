/*
 * Shows and hides one shared loading dialog, held in the static field dl. The dialog is built from
 * the progressdialog_no_deal layout, with a running animation and a tip text. showProgress
 * replaces any dialog still showing with a fresh one, and dismissProgress cancels whatever dl
 * holds. Because dl is static, a show and its dismiss need not come from the same caller, and a
 * second show closes the first dialog.
 */
package com.eltetro.tianzun.app.lhdjapplication.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetro.tianzun.app.lhdjapplication.R;

public class ProgressDialogUtil {

	private ProgressDialogUtil(){}
	private static ProgressDialog progress;
	public static Dialog dl;
	public static void showProgress(Context ctx, int strResId) {

			try {
				// Each call closes the dialog still showing, then builds a new one in dl, which
				// dismissProgress reaches.
				if (dl!=null&&dl.isShowing()){
					dl.dismiss();
				}
				dl =createLoadingDialog(ctx, "");
				dl.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

	}

	public static void showProgress(Context ctx, int strResId, boolean cancelable, boolean hasProgress){
		dismissProgress(ctx);
	}

	public static void setProgress(int progress){
		if(ProgressDialogUtil.progress!=null&&ProgressDialogUtil.progress.isShowing()){
			ProgressDialogUtil.progress.setProgress(progress);
		}
	}

	public static void dismissProgress(Context ctx){
		if(ctx!=null) {
			// If nothing has been built yet, a dialog is made so that cancel has a target.
			if (dl==null){
				dl=createLoadingDialog(ctx,"");
			}try {
				// If cancel throws, the exception is logged and cancel is called once more on the
				// same dl; a second exception is not caught.
				dl.cancel();
			} catch (Exception e) {
				e.printStackTrace();
				if (dl==null){
					dl=createLoadingDialog(ctx,"");
				}
				dl.cancel();
			}
			}

	}
	/**
	 * Returns a new dialog that is not yet shown; callers here show or cancel it. msg fills the
	 * tip text, and every caller in this class passes "".
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.progressdialog_no_deal, null);
		// main布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// 动画加载
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		// 加载提示信息
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);

		// 使用ImageView显示动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.anim);
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);

		// 设置加载信息
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context,
				R.style.loading_dialog);// 创建自定义样式dialog

		loadingDialog.setCancelable(true);// 是否可以按“返回键”消失
		loadingDialog.setCanceledOnTouchOutside(false);// 触摸的时候是否消失
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		return loadingDialog;

	}
}
