// Stand-in for the taptwo ViewFlow library (org.taptwo.android.widget, android-viewflow), never published to a registry: only the members this app calls.
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows the title of the ViewFlow's current position, as given by its TitleProvider. */
public class TitleFlowIndicator extends TextView {

	private TitleProvider titleProvider;
	private int position = -1;

	public TitleFlowIndicator(Context context) {
		super(context);
	}

	public TitleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleProvider(TitleProvider provider) {
		titleProvider = provider;
		if (position >= 0) onSwitched(position);
	}

	void onSwitched(int position) {
		this.position = position;
		if (titleProvider != null) setText(titleProvider.getTitle(position));
	}
}
