/*
 * Shows a minus button, a value label and a plus button in a row. Each press moves the value by
 * one, clamped to the range given to setRange, and tells the listener only when the value actually
 * changed.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A value picker: decrement button, current value, increment button.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final TextView text;
	private int start, end, current;
	private String[] displayed;
	private OnChangedListener listener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		addView(button(context, "-", -1));
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(button(context, "+", 1));
	}

	private Button button(Context context, String label, final int step) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int old = current;
				// At a bound the clamp keeps the old value, so no callback fires; for example,
				// current == end with step +1 leaves old == current.
				setCurrent(current + step);
				if (listener != null && old != current) {
					listener.onChanged(NumberPicker.this, old, current);
				}
			}
		});
		return button;
	}

	public void setRange(int start, int end, String[] displayed) {
		this.start = start;
		this.end = end;
		this.displayed = displayed;
		// Re-clamps the kept value into the new range and refreshes the label.
		setCurrent(current);
	}

	public void setCurrent(int value) {
		current = Math.max(start, Math.min(end, value));
		// displayed is indexed from start, so with start 5 the value 7 shows displayed[2]; the
		// array needs end - start + 1 entries.
		text.setText(displayed != null ? displayed[current - start] : String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
