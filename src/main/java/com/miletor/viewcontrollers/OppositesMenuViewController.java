/*
 * Shows a three-row menu of word types (nouns, verbs, adjectives) that opens the opposites game
 * for the chosen type, with a licence check on each tap. The constructor caches the licence state
 * and builds the rows. EfficientAdapter binds the rows and sends a tap to onListItemClick by
 * position. The cached isLicensed field drives row colouring in getView and is refreshed by a
 * purchase-change preference, while onListItemClick asks the activity afresh on every tap. The
 * constructor and both overridden handlers print and swallow their exceptions.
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
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Vector;

public class OppositesMenuViewController extends AbstractViewController {

	public View v;
	public ListView listView;
	public TextView titleTextView;
	public EfficientAdapter adap;
	public Vector<ListItem> items = new Vector<ListItem>();

	public String learningLangugaeCode;
	public String learningLangugaeName;

	public float textSize3;
	public float textSize5;
	public float size;

	public boolean isLicensed;
	public boolean isActivated;

	public Bundle args;
	
	/**
	 * Per-position free flags read by getView with the row position, so the array must be at least
	 * as long as items, three here; the first two word types are marked free.
	 */
	public final static boolean[] FREE_INDEXES = {true, true,false} ;

	public OppositesMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_opposites_menu);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			// Recomputed with the other-text factor when that preference changes;
			// notifyDataSetChanged then reapplies it in getView.
			size = getActivity().getOtherTextFontSizeFactor() * textSize5;
			learningLangugaeCode = Utils.getLearingLanguageCode();
			learningLangugaeName = Utils.getLearingLanguageName();
			isLicensed = getActivity().isLicensed();
			isActivated = true;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getNativeLangFontSizeFactor() * textSize3);
			items.add(new ListItem(R.drawable.opposite_noun, getString(R.string.nouns)));
			items.add(new ListItem(R.drawable.opposite_verb, getString(R.string.verbs)));
			items.add(new ListItem(R.drawable.opposite_adjective, getString(R.string.adjectives)));
			adap = new EfficientAdapter(getActivity());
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

	public void onListItemClick(int position) {
		// Unlicensed users are offered the purchase dialog on every third click
		if (!getActivity().isLicensed()) {
			// The dialog shows when startCount plus the value updateCounter() returns is a
			// multiple of 3, e.g. 5 and 4 give 9; that tap then opens nothing.
			if ((getActivity().getStartCount() + getActivity().updateCounter()) % 3 == 0) {
				getActivity().showPurchaseDialog(this);
				return;
			}
		} 

		// Word types are numbered from 1: position 0 (nouns) writes 1, verbs 2, adjectives 3. The
		// value goes into the bundle given to the constructor, and that same args object is handed
		// to the new controller.
		args.putInt(Constants.KEY_WORD_TYPE, position + 1);
		AbstractViewController vc = new OppositesViewController(getTabRootManager(), args);
		pushViewController(vc);
	}

	@Override
	public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, final String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();
				size = textSize5 * factor;
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				adap.notifyDataSetChanged();
			} else if("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
				boolean licensed = getActivity().isLicensed();
				if (licensed == isLicensed) {
					return;
				}
				isLicensed = licensed;
				if (licensed) {
					adap.notifyDataSetChanged();
				}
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
			// Rows are recycled through the ViewHolder tag, so the colour is set in both branches
			// below, or a reused row would keep its previous colour.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((ListItem) items.get(position)).imageId));
			// Locked entries are shown greyed out
			if (!isLicensed && !isActivated && !FREE_INDEXES[position]) {
				holder.listLable.setTextColor(0xff999999);
			} else {
				holder.listLable.setTextColor(0xff000000);
			}
			holder.listLable.setText(((ListItem) items.get(position)).lable);
			// Rebuilt per bind because a recycled row may stand for another position.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			};
			holder.clickableView.setOnClickListener(listener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
			public View clickableView;
		}
	}
	
	public class ListItem
	{
		public int imageId;
		public String lable;
		
		public ListItem(int imageId, String lable)
		{
			this.imageId = imageId;
			this.lable = lable;
		}
	}
}
