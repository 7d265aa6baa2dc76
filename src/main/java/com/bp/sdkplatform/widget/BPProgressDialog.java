/*
 * A centered loading dialog whose style, layout, views and spin animation are all looked up by
 * name through MResource. The spin starts on each window focus change and stops in dismiss, which
 * also drops the cached image view so it is looked up again next time. setMessage returns the
 * dialog so calls can chain.
 */
package com.bp.sdkplatform.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

public class BPProgressDialog extends Dialog {
	private ImageView imageView = null;

	public BPProgressDialog(Context context) {
		super(context, MResource.findStyle(context, "bp_loading_dialog"));
		setContentView(MResource.findLayout(context, "bp_progressdialog"));
		getWindow().getAttributes().gravity = Gravity.CENTER;
		/**
		 * 设置是否可回退
		 */
		setCancelable(true);
	}

	/**
	 * Unlike the one-argument constructor, this sets no layout, gravity or cancelable flag.
	 */
	public BPProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (imageView == null) {
			imageView = findViewById(MResource.findViewId(
					getContext(), "loadingImageView"));
		}
		Animation animation = AnimationUtils.loadAnimation(getWindow()
				.getContext(), MResource.findAnim(getContext(),
				"bp_progress_round"));
		// INFINITE keeps the image spinning until dismiss clears the animation.
		animation.setRepeatCount(Animation.INFINITE);
		if (imageView != null) {
			imageView.startAnimation(animation);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (imageView != null) {
			imageView.clearAnimation();
		}
		// Clearing the cache makes the next onWindowFocusChanged find the view afresh.
		imageView = null;
	}

	/**
	 * Both overloads write to the same message view, e.g. new
	 * BPProgressDialog(ctx).setMessage("...").show().
	 */
	public BPProgressDialog setMessage(String msg) {
		TextView tvMsg = this.findViewById(MResource.findViewId(
				getContext(), "id_tv_loadingmsg"));
		tvMsg.setText(msg);
		return this;
	}

	public BPProgressDialog setMessage(int msgId) {
		TextView tvMsg = this.findViewById(MResource.findViewId(
				getContext(), "id_tv_loadingmsg"));
		tvMsg.setText(msgId);
		return this;
	}
}
