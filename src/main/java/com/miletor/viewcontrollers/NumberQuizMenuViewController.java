/*
 * Shows a three-row menu whose rows open the learn-numbers, reading-comprehension and
 * listening-comprehension screens. The constructor fills the items vector and attaches
 * EfficientAdapter, which builds one row per entry and sends a row tap back to onListItemClick
 * with its position. The label text size is kept in the size field. The constructor and a
 * font-factor preference change compute it, and getView applies it, so a change only needs the
 * adapter to redraw. The constructor, onConfigurationChanged and onSharedPreferenceChanged print
 * and swallow their exceptions.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Vector;

public class NumberQuizMenuViewController extends AbstractViewController {

	public View v;
	public ListView listView;
	public TextView titleTextView;
	public EfficientAdapter adap;
	public Vector<ListItem> items = new Vector<ListItem>();

	public Bundle args;

	public float textSize3;
	public float textSize5;
	/**
	 * Pixel size for row labels, the other-text font factor times textSize5: a factor of 1.2 and a
	 * textSize5 of 20 give 24 px.
	 */
	public float size;

	public NumberQuizMenuViewController(final AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_number_quiz_menu);
		// Any exception here is printed and swallowed, so a failure part-way leaves later fields
		// null and the list possibly without an adapter.
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = factor * textSize5;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.listview);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
			adap = new EfficientAdapter(getActivity());
			// Order matters: each entry's index is the position onListItemClick switches on, 0 to
			// 2.
			items.add(new ListItem(R.drawable.vocab_wordlist, StringUtils.getStringLearnNumbers()));
			items.add(new ListItem(R.drawable.vocab_reading_com, StringUtils.getStringReadingComprehension()));
			items.add(new ListItem(R.drawable.vocab_listening_com, StringUtils.getStringListeningComprehension()));
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(int id) {
		AbstractViewController vc = null;
		// Any id other than 0, 1 or 2 leaves vc null, so nothing is pushed; each pushed controller
		// receives this controller's args bundle.
		switch (id) {
		case 0:
			vc = new LearnNumberViewController(getTabRootManager(), args);
			break;
		case 1:
			vc = new ReadingComprehensionViewController(getTabRootManager(), args);
			break;
		case 2:
			vc = new ListeningComprehensionViewController(getTabRootManager(), args);
			break;
		}
		if (vc != null) {
			pushViewController(vc);
		}
	}

	@Override
	public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, final String key) {
		try {
			// Only the other-text font factor key is handled. notifyDataSetChanged makes getView
			// run again, which reapplies the new size to each visible label.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = textSize5 * factor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			if (items != null) {
				return ((ListItem) items.get(position)).lable;
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null; otherwise the cached holder is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ListItem item = (ListItem) items.get(position);
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), item.imageId));
			holder.listLable.setText(item.lable);
			// The listener is rebuilt on every bind because a recycled row may now stand for a
			// different position.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(listener);
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Clears any listener on the row root, so taps act only through clickableView.
			convertView.setOnClickListener(null);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
			public View clickableView;
		}
	}

	public class ListItem {

		public int imageId;
		public String lable;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}
}
