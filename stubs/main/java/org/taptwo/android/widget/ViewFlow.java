// Stand-in for the taptwo ViewFlow library (org.taptwo.android.widget, android-viewflow), never published to a registry: only the members this app calls.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/** Shows one adapter item at a time, full size; a horizontal fling goes to the next or previous one. */
public class ViewFlow extends FrameLayout {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private final GestureDetector gestureDetector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(position, false);
		}

		@Override
		public void onInvalidated() {
			show(position, false);
		}
	};
	private Adapter adapter;
	private int position;
	private boolean cyclic;
	private TitleFlowIndicator indicator;
	private ViewSwitchListener switchListener;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return Math.abs(velocityX) > Math.abs(velocityY) && move(velocityX < 0 ? 1 : -1);
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		show(initialPosition, true);
	}

	public void setSelection(int position) {
		show(position, true);
	}

	public int getSelectedItemPosition() {
		return position;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setFlowIndicator(TitleFlowIndicator indicator) {
		this.indicator = indicator;
		if (indicator != null && getChildCount() > 0) indicator.onSwitched(position);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	private boolean move(int step) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) return false;
		int next = cyclic ? (position + step + count) % count : position + step;
		if (next < 0 || next >= count) return false;
		show(next, true);
		return true;
	}

	/**
	 * Rebuilds the single child on every call, passing no convertView; the library keeps
	 * neighbouring views loaded and scrolls between them.
	 */
	private void show(int newPosition, boolean notify) {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			position = 0;
			return;
		}
		position = Math.max(0, Math.min(newPosition, count - 1));
		View view = adapter.getView(position, null, this);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (indicator != null) indicator.onSwitched(position);
		if (notify && switchListener != null) switchListener.onSwitched(view, position);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// a fling must not end as a click on the item it swiped away
		if (gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_UP)
			event.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(event);
		return true;
	}
}
