package com.android.utils;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

class DialogUtilsClosure8 implements OnClickListener {

	public CheckBox checkBox;
	public Dialog dialog;
	public SharedPreferences sharedPreferences;

	DialogUtilsClosure8(CheckBox checkBox, Dialog dialog, SharedPreferences sharedPreferences) {
		this.checkBox = checkBox;
		this.dialog = dialog;
		this.sharedPreferences = sharedPreferences;
	}

	@Override
	public void onClick(View v) {
		try {
			sharedPreferences.edit().putBoolean(Constants.KEY_SHOW_STEPS_INSTRUCTION, !checkBox.isChecked()).commit();
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
