package com.android.utils;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

class DialogUtilsClosure9 implements OnClickListener {

	public Dialog dialog;
	public DialogUtils.OnDialogButtonClickListener positiveListener;

	DialogUtilsClosure9(Dialog dialog, DialogUtils.OnDialogButtonClickListener positiveListener) {
		this.dialog = dialog;
		this.positiveListener = positiveListener;
	}

	@Override
	public void onClick(View v) {
		DialogUtils.OnDialogButtonClickListener listener = positiveListener;
		if (listener != null) {
			listener.onClick(dialog);
		} else {
			dialog.dismiss();
		}
	}

}
