/*
 * Shows the first quiz menu with four rows for finding a flag, country, capital or language, each
 * an icon and label kept in the items vector. The constructor sizes the text, adds the rows and
 * attaches the adapter. Tapping a row's clickable area writes its position into the args bundle
 * from the previous screen. It then pushes the second quiz menu with that same bundle, from which
 * the next screen reads the choice.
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

public class LanguageQuizMenu1ViewController extends AbstractViewController {

	public View v;
	public EfficientAdapter adap;
	/**
	 * Row order is the selection code passed on: 0 flag, 1 country, 2 capital, 3 language;
	 * reordering the adds in the constructor changes what the next menu receives.
	 */
	public Vector items = new Vector();
	public float size;
	public float textSize5, textSize3;
	/**
	 * Bundle passed in by the caller; it is changed in place and handed on to the next controller.
	 */
	public Bundle args;
	public TextView titleTextView;
	public ListView listView;

	public LanguageQuizMenu1ViewController(AbstractTabRootManager abstractTabRootManager, Bundle args) {
		super(abstractTabRootManager, R.layout.rd_lan_quiz_menu1);

		try {

			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float fontFactor = getActivity().getOtherTextFontSizeFactor();

			// Label size in pixels, for example 30px at factor 1.2 gives 36px.
			size = textSize5 * fontFactor;
			
			this.args = args;
			
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontFactor);
			items.add(new ListItem(R.drawable.find_flag, StringUtils.getStringFindFlag()));
			items.add(new ListItem(R.drawable.find_country, StringUtils.getStringFindCountry()));			
			items.add(new ListItem(R.drawable.find_capital, StringUtils.getStringFindCapital()));
			items.add(new ListItem(R.drawable.find_language, StringUtils.getStringFindLanguage()));
			
			

			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A fresh adapter rebuilds the row views for the new configuration; the rows in items stay as
	 * they are.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Because the same bundle is reused, a later tap overwrites the index stored by an earlier
	 * one.
	 */
	public void onListItemClick(int position){
		args.putInt(Constants.KEY_LAN_QUIZ_MENU1_SELECTED_INDEX, position);
		pushViewController(new LanguageQuizMenu2ViewController(getTabRootManager(), args));
		
	}
	
	

	public class ListItem {
		public String lable;
		public int imageId;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
		}

	}

	public class EfficientAdapter extends BaseAdapter implements Filterable {
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items != null ? ((ListItem) (items.get(position))).lable
					: null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled views through the ViewHolder tag. It sets icon, label, size and listener
		 * again on each bind, since a recycled row may have shown another position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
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
					context.getResources(), ((ListItem) (items.get(position))).imageId));
			holder.listLable.setText(((ListItem) (items.get(position))).lable);
			// Captures this bind's position, which becomes the selected index when the row is
			// tapped.
			OnClickListener clickListener = new OnClickListener() {

				public void onClick(View view) {
					onListItemClick(position);

				}
			};

			holder.clickableView.setOnClickListener(clickListener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			convertView.setOnClickListener(null); 
			return convertView;
		}

		public class ViewHolder {

			public View clickableView;
			public ImageView imageView;			
			public TextView listLable;
		}

		/* (non-Javadoc)
		 * @see android.widget.Filterable#getFilter()
		 */

		public Filter getFilter() {
			return null;
		}
	}

	/**
	 * Only the font factor key matters here; it resizes the title and refreshes the rows so
	 * getView applies the new label size.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		
		try {
						
			 if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float fontFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3* fontFactor);
				size = textSize5 * fontFactor;
				adap.notifyDataSetChanged();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
