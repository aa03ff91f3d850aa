package com.android.utils;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

class DialogUtilsClosure7 implements OnCheckedChangeListener {

	public TextView checkedMessageView;

	DialogUtilsClosure7(TextView checkedMessageView) {
		this.checkedMessageView = checkedMessageView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		try {
			checkedMessageView.setVisibility(checked ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
