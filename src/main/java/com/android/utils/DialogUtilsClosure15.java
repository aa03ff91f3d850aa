package com.android.utils;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

class DialogUtilsClosure15 implements OnClickListener {

	public Dialog dialog;
	public EditText nameField;
	public DialogUtils.OnNameInputButtonClickListener positiveListener;

	DialogUtilsClosure15(Dialog dialog, EditText nameField, DialogUtils.OnNameInputButtonClickListener positiveListener) {
		this.dialog = dialog;
		this.nameField = nameField;
		this.positiveListener = positiveListener;
	}

	@Override
	public void onClick(View v) {
		positiveListener.onClick(dialog, nameField.getText().toString());
	}

}
