/*
 * Shows the second step of the language quiz menu. The constructor builds four entries, drops the
 * one picked in the first menu (its index is read from the passed Bundle), titles the screen after
 * that pick and binds the rest to a list. A tap maps the visible row back to its four-entry index,
 * writes both picks into the same Bundle and pushes LearnAboutTheWorldMenuViewController with
 * dispatch type 0. Font factor and configuration changes resize or rebind the rows through the
 * shared size field, which the adapter reads on every bind.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Vector;

/**
 * Second language quiz menu: lists the entries not chosen in the first menu.
 */
public class LanguageQuizMenu2ViewController extends AbstractViewController {

	public View v;
	public TextView titleTextView;
	public ListView listView;
	public float textSize3;
	public float textSize5;
	/**
	 * Label text size in pixels for list rows: textSize5 times the other-text font factor, so 20
	 * times 1.5 gives 30. getView applies it on each bind, so changing it and then calling
	 * notifyDataSetChanged resizes the rows.
	 */
	public float size;

	/** items data container */
	public Vector items = new Vector();

	/** selected index of Menu1 */
	public int selectedIndexMenu1;

	/**
	 * Bundle received from the first menu; onListItemClick writes into this same object and hands
	 * it on.
	 */
	public Bundle args;

	/** Custom adapter to the view */
	public EfficientAdapter adap;

	public LanguageQuizMenu2ViewController(
			AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_lan_quiz_menu2);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			final float otherFactor = getActivity()
					.getOtherTextFontSizeFactor();

			size = textSize5 * otherFactor;

			this.args = args;

			v = getView();

			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherFactor);

			// Insertion order fixes the indexes the first menu's selection and the switch below
			// refer to: 0 flag, 1 country, 2 capital, 3 language. The int overload of
			// Vector.remove then deletes by position, leaving three entries.
			items.add(new ListItem(R.drawable.show_flag, StringUtils
					.getStringShowFlag()));
			items.add(new ListItem(R.drawable.show_country, StringUtils
					.getStringShowCountry()));
			items.add(new ListItem(R.drawable.show_capital, StringUtils
					.getStringShowCapital()));
			items.add(new ListItem(R.drawable.show_language, StringUtils
					.getStringShowLanguage()));

			// get the selected index
			selectedIndexMenu1 = this.args.getInt(
					Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, -1);

			// remove the selected index from the items and display the
			// remaining items
			items.remove(selectedIndexMenu1);

			// set the title for the entry selected in menu 1
			switch (selectedIndexMenu1) {

			case 0:
				titleTextView.setText(StringUtils.getStringFindFlag());
				break;
			case 1:
				titleTextView.setText(StringUtils.getStringFindCountry());
				break;
			case 2:
				titleTextView.setText(StringUtils.getStringFindCapital());
				break;
			// Picking language removes the language entry and appends a "show text" entry with the
			// language image, so this case lists four entries, the new one at row 3.
			case 3:
				titleTextView.setText(StringUtils.getStringFindLanguage());
				items.add(new ListItem(R.drawable.show_language, StringUtils
						.getStringShowText()));
				break;

			default:
				break;
			}

			// The adapter reads items and size from this controller, so it is bound only after the
			// list content is final.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			// A fresh adapter makes the ListView rebuild its rows from items and the current size.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onListItemClick(int position) {

		// Dispatch type 0 makes LearnAboutTheWorldMenuViewController open the language quiz when a
		// continent is tapped.
		args.putInt("CONTINENT_DISPATCH_TYPE", 0);
		args.putInt(Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX,
				selectedIndexMenu1);
		// Rows after the removed entry moved up by one, so adding one restores the four-entry
		// index. With country (1) removed, row 1 shows capital and is sent as 1 + 1 = 2. In the
		// language case, the appended entry at row 3 is sent as 4.
		if (position < selectedIndexMenu1) {
			args.putInt(Constants.KEY_LAN_QUIZ_MENU2_SELECTED_INDEX, position);
		} else {
			args.putInt(Constants.KEY_LAN_QUIZ_MENU2_SELECTED_INDEX,
					position + 1);
		}

		LearnAboutTheWorldMenuViewController AboutTheWorldMenuViewController = new LearnAboutTheWorldMenuViewController(
				getTabRootManager(), args);

		pushViewController(AboutTheWorldMenuViewController);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		try {
			// Only the font factor key matters here. The title gets textSize3 and the rows get
			// textSize5, each times the new factor, and notifyDataSetChanged rebinds the visible
			// rows so getView applies the new size.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				final float otherFontFactor = getActivity()
						.getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						otherFontFactor * textSize3);
				size = otherFontFactor * textSize5;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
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

	/**
	 * Adapter for the menu items
	 *
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable {

		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		public Object getItem(int position) {
			if (items != null) {
				return ((ListItem) items.get(position)).lable;
			}
			return null;
		}

		/**
		 * Every row reports id 0, so rows are told apart by position only.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: a row is inflated and its child views cached in a ViewHolder tag
			// only when none is given; otherwise the cached views are reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content,
						null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView
						.findViewById(R.id.list_label);

				holder.clickableView = convertView
						.findViewById(R.id.clickable_view);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The bitmap is decoded from the resource on every bind, recycled rows included.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(),
					((ListItem) items.get(position)).imageId));

			holder.listLable.setText(((ListItem) items.get(position)).lable);

			// The listener is replaced on each bind because a recycled row may now show a
			// different position.
			holder.clickableView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// call on single click here
					onListItemClick(position);
				}
			});

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// clicks are handled by the clickable child view, not the row
			convertView.setOnClickListener(null);
			return convertView;

		}

		public class ViewHolder {

			public View clickableView;
			public ImageView imageView;
			public TextView listLable;

		}

		@Override
		public Filter getFilter() {
			return null;
		}

	}// end EfficientAdapter class
}
