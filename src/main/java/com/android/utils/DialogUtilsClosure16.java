package com.android.utils;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

class DialogUtilsClosure16 implements OnClickListener {

	public Dialog dialog;
	public EditText nameField;
	public DialogUtils.OnNameInputButtonClickListener negativeListener;

	DialogUtilsClosure16(Dialog dialog, EditText nameField, DialogUtils.OnNameInputButtonClickListener negativeListener) {
		this.dialog = dialog;
		this.nameField = nameField;
		this.negativeListener = negativeListener;
	}

	@Override
	public void onClick(View v) {
		negativeListener.onClick(dialog, nameField.getText().toString());
	}

}
