/*
 * Shows a topic's vocabulary menu: the title comes from the args bundle under
 * Constants.KEY_TOPICS_NAME, and the list holds three or four entries. Tapping an entry builds a
 * matching view controller with the same args and pushes it onto the tab stack. The entries live
 * in the shared items vector, whose order must match the cases in onListItemClick. The inner
 * adapter reads items and the size field each time it binds a row, so a font-preference change
 * only needs to update size and refresh the adapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Arrays;
import java.util.Vector;

public class VocabularyMenuViewController extends AbstractViewController {

	/**
	 * Index in this vector is the list position passed to onListItemClick, so the order of the
	 * adds in the constructor decides which screen each row opens.
	 */
	public Vector<ListItem> items = new Vector<ListItem>();
	public TextView titleTextView = null;
	public EfficientAdapter adap;
	public ListView listView;
	public Bundle args;
	/**
	 * size is the row label size in pixels, textSize5 times the other-text factor; textSize3 is
	 * the base for the title, scaled by the native-language factor.
	 */
	public float size, textSize3, textSize5;
	public View v;
	public Button buttonBuy;

	public VocabularyMenuViewController(AbstractTabRootManager root, Bundle args) {
		super(root, R.layout.rd_vocabulary_menu);
		// Any exception during setup is only printed, so the screen keeps whatever views and items
		// were set before the failure.
		try {
			this.textSize3 = getActivity().getTextSize3();
			this.textSize5 = getActivity().getTextSize5();
			// For example, textSize5 of 24 px and a factor of 1.5 gives 36 px labels.
			this.size = textSize5 * getActivity().getOtherTextFontSizeFactor();
			this.args = args;

			v = getView();
			listView = (ListView) v.findViewById(R.id.listview);
			buttonBuy = (Button) v.findViewById(R.id.button_buy);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setText(this.args
					.getString(Constants.KEY_TOPICS_NAME));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
					.getNativeLangFontSizeFactor() * textSize3);

			String lang = Utils.getUserNativeLanguageCode();
			// Only these language codes get the typeface from Utils.getTypeface() on the title;
			// any other code keeps the layout's typeface.
			if ("KA".equals(lang) || "HI".equals(lang) || "AR".equals(lang)
					|| "FA".equals(lang) || "UR".equals(lang)
					|| "HE".equals(lang) || "MR".equals(lang)
					|| "TE".equals(lang) || "BN".equals(lang)
					|| "TH".equals(lang)) {

				titleTextView.setTypeface(Utils.getTypeface());
			}

			items.add(new ListItem(R.drawable.vocab_images, StringUtils
					.getStringSlides()));

			items.add(new ListItem(R.drawable.vocab_wordlist, StringUtils
					.getStringListWords()));

			items.add(new ListItem(R.drawable.vocab_reading_com, StringUtils
					.getStringReadingComprehension()));

			// Added last so it lands at position 3, matching case 3; when the code is not listed,
			// the list has three rows and case 3 is never reached.
			if (Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(lang)) {
				items.add(new ListItem(R.drawable.vocab_listening_com,
						StringUtils.getStringListeningComprehension()));
			}

			// Set after items is filled; getCount reads the vector directly, so the list shows
			// every entry added above.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			
			buttonBuy.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A new adapter set on the list makes it build its rows again under the new configuration.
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

		switch (position) {
		case 0:
			vc = new VocabularyWordsSlidesViewController(
					getTabRootManager(), args);
			break;
		case 1:
			vc = new VocabularyWordsViewController(getTabRootManager(),
					args);
			break;

		case 2:
			vc = new VocabularyReadingComprehensionViewController(
					getTabRootManager(), args);
			break;
		case 3:
			vc = new VocabularyListeningComprehensionViewController(
					getTabRootManager(), args);
			break;
		// Positions with no entry return without pushing anything.
		default:
			return;
		}
		pushViewController(vc);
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
			// Inflates a row only when there is no recycled view, caching its child views in the
			// tag so later binds skip findViewById.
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

			ListItem item = items.get(position);

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), item.imageId));
			holder.listLable.setText(item.lable);
			// Made on every bind with the final position captured, so a recycled row opens the
			// entry it now shows.
			View.OnClickListener oc = new View.OnClickListener() {

				public void onClick(View v) {
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(oc);
			// size is read at bind time, which is why notifyDataSetChanged after a preference
			// change is enough to resize labels.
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

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
		try {
			// The native-language factor changes only the title; the other-text factor changes
			// only the row labels.
			if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
						.getNativeLangFontSizeFactor() * textSize3);
			} else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				this.size = textSize5 * getActivity().getOtherTextFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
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
