/*
 * Shows a list of three vocabulary test entries and acts on a tap by list position. Positions 0
 * and 2 build a view controller with the same args and push it onto the tab stack. Position 1
 * starts an ACTION_VIEW intent for Constants.MEMOGAME_URL, leaving the tab stack unchanged. The
 * title and the row labels both scale with the other-text font factor, so one preference key
 * updates both. The inner adapter reads the shared items vector and the size field at bind time.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Vector;

public class VocabularyTestListViewController extends AbstractViewController {

	/**
	 * Positions here must match the cases in onListItemClick: missing word, memo game, catch the
	 * word.
	 */
	public Vector<ListItem> items = new Vector<ListItem>();
	public EfficientAdapter adap;
	public ListView listView;
	public Bundle args;
	/**
	 * size is the row label size in pixels, textSize5 times the other-text factor; the title uses
	 * textSize3 times the same factor.
	 */
	public float size, textSize3, textSize5;
	public View v;
	public TextView titleTextView;

	public VocabularyTestListViewController(AbstractTabRootManager root,
			Bundle args) {
		super(root, R.layout.rd_vocabulary_test_list);

		// Any failure during setup is only printed, leaving the screen with whatever was set
		// before it.
		try {

			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			final float factor = getActivity().getOtherTextFontSizeFactor();
			this.size = textSize5 * factor;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);

			// Built before the items are added, but getCount reads the vector live, so all three
			// rows appear once the adapter is attached below.
			adap = new EfficientAdapter(getActivity());

			items.add(new ListItem(R.drawable.find_the_missing_word,
					getString(R.string.find_missing)));
			items.add(new ListItem(R.drawable.memogame,
					getString(R.string.memo_game)));

			items.add(new ListItem(R.drawable.catch_the_word,
					getString(R.string.catch_the_word)));

			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Setting a new adapter makes the list build its rows again for the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(int position) {
		AbstractViewController vc = null;

		// Each case catches its own exception, so a failure to build or open one target leaves
		// this screen showing.
		switch (position) {
		case 0:

			try {
				vc = new FindMissingViewController(getTabRootManager(), args);
				pushViewController(vc);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
				// Hands the URL to whatever activity handles ACTION_VIEW; a failure to start it is
				// printed and nothing else happens.
				try {
					getActivity().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri
									.parse(Constants.MEMOGAME_URL)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
		case 2:
				try {
					vc = new CatchTheWordViewController(getTabRootManager(),
							args);
					pushViewController(vc);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			break;
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			// Only the other-text factor key is handled; both the title and the label size are
			// recomputed, e.g. factor 1.2 with textSize5 of 20 px gives 24 px labels.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				final float factor = getActivity()
						.getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
				this.size = textSize5 * factor;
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
				// Returns the label string, not the ListItem.
				return items.get(position).lable;
			} else {
				return null;
			}
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled row is given and caches the child views in the tag
			// for reuse.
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

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), items.get(position).imageId));

			holder.listLable.setText(items.get(position).lable);
			// Created on each bind with the final position captured, so a recycled row routes taps
			// to the entry it now shows.
			View.OnClickListener oc = new View.OnClickListener() {

				public void onClick(View v) {
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(oc);
			// Reads size at bind time, so notifyDataSetChanged applies a new font factor.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			convertView.setOnClickListener(null);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
			public View clickableView;
		}
	}

	/**
	 * Pairs a drawable resource id for the row image with the row's label text.
	 */
	public class ListItem {
		public int imageId;
		public String lable;

		public ListItem(int imageId, String level) {
			this.imageId = imageId;
			this.lable = level;
		}

	}

}
