/*
 * Lists six continents plus an "all" entry and, on a tap, pushes the next screen chosen by the
 * CONTINENT_DISPATCH_TYPE value in the Bundle it was built with. Type 0 writes the tapped position
 * and label into that same Bundle and opens LanguageQuizViewController. Type 1 first checks
 * location permission, then opens LearnAboutTheWorldViewController with a copy of the Bundle. The
 * inner adapter binds rows from the shared items list and size field, and preference and
 * configuration changes resize or rebind them.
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
 * Learn about the world menu view.
 */
public class LearnAboutTheWorldMenuViewController extends
		AbstractViewController {

	public View v;
	public TextView titleTextView;
	public ListView listView;

	public float textSize3;
	public float textSize5;
	/**
	 * Row label size in pixels: textSize5 times the other-text factor, read by getView on each
	 * bind.
	 */
	public float size;

	/** items data container */
	public Vector items = new Vector();

	/**
	 * Bundle passed in by the previous screen. It carries the dispatch type and, for type 0, also
	 * receives the tapped continent.
	 */
	public Bundle args;

	/** Custom adapter to the view */
	public EfficientAdapter adap;

	public LearnAboutTheWorldMenuViewController(
			AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_learn_about_the_world_menu);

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

			// List order is the continent index passed on: 0 Africa through 5 South America, with
			// 6 for the "all" entry taken from this controller's own string resource.
			items.add(new ListItem(R.drawable.continent_africa, StringUtils
					.getStringAfrica()));
			items.add(new ListItem(R.drawable.continent_asia, StringUtils
					.getStringAsia()));
			items.add(new ListItem(R.drawable.continent_australia, StringUtils
					.getStringAustralia()));
			items.add(new ListItem(R.drawable.continent_europe, StringUtils
					.getStringEurope()));
			items.add(new ListItem(R.drawable.continent_north_america,
					StringUtils.getStringNorthAmerica()));
			items.add(new ListItem(R.drawable.continent_south_america,
					StringUtils.getStringSouthAmerica()));
			items.add(new ListItem(R.drawable.continent_all, this
					.getString(R.string.all)));

			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			// A new adapter makes the list rebuild its rows from items and the current size.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onListItemClick(int position) {

		AbstractViewController ctrl = null;
		// A missing key reads as 0, the language quiz path.
		int dispatchType = args.getInt("CONTINENT_DISPATCH_TYPE", 0);
		switch (dispatchType) {
		case 0:
			// language quiz dispatch type
			args.putInt(Constants.KEY_CONTINENT_INDEX, position);
			args.putString(Constants.KEY_CONTINENT_NAME,
					((ListItem) items.get(position)).lable);
			ctrl = new LanguageQuizViewController(getTabRootManager(), args);
			break;
		case 1:
			// continue only if no location permission request is needed
			if (!getActivity().isPermissionRequiredAndRequestLocation()) {
				// learn about the world.
				Bundle b = new Bundle(args);
				b.putInt(Constants.KEY_CONTINENT_INDEX, position);
				b.putString(Constants.KEY_CONTINENT_NAME,
						((ListItem) items.get(position)).lable);
				ctrl = new LearnAboutTheWorldViewController(getTabRootManager(),
						b);
			}
			break;

		default:
			break;
		}

		// Unknown dispatch types and a pending permission request both leave ctrl null, so no
		// screen is pushed.
		if (null != ctrl) {
			pushViewController(ctrl);
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {

			// The title is resized from textSize3 and the rows from textSize5, each times the new
			// factor; notifyDataSetChanged makes getView reapply size to the visible rows.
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
			// A row is inflated and its child views cached in a ViewHolder tag only when no
			// recycled row is given.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rd_learn_about_the_world_menu_list_content,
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

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(),
					((ListItem) items.get(position)).imageId));

			holder.listLable.setText(((ListItem) items.get(position)).lable);

			// The listener is set again on each bind because a recycled row may now show another
			// position.
			holder.clickableView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// call on single click here
					onListItemClick(position);
				}
			});

			// Setting the size on every bind lets a font factor change reach recycled rows too.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return convertView;

		}

		public class ViewHolder {

			public View clickableView;
			public ImageView imageView;
			public TextView listLable;

		}

	}// end EfficientAdapter class
}
