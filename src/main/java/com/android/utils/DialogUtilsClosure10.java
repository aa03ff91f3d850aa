package com.android.utils;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DialogUtilsClosure10 implements OnClickListener {

	public Dialog dialog;
	public DialogUtils.OnDialogButtonClickListener negativeListener;

	DialogUtilsClosure10(Dialog dialog, DialogUtils.OnDialogButtonClickListener negativeListener) {
		this.dialog = dialog;
		this.negativeListener = negativeListener;
	}

	@Override
	public void onClick(View v) {
		DialogUtils.OnDialogButtonClickListener listener = negativeListener;
		if (listener != null) {
			listener.onClick(dialog);
		} else {
			dialog.dismiss();
		}
	}

}
