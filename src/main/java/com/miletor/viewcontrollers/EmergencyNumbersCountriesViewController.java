/*
 * Lists the countries of one continent from a bundled JSON file and opens a detail screen for the
 * country tapped. The constructor reads the asset, keeps the array at the given index in
 * targetContinent, sizes the title and attaches an EfficientAdapter. The adapter reads
 * targetContinent and size each time a row is drawn, so both must be set before the list renders.
 * Tapping a row's clickable view pushes an EmergencyNumbersViewController for that country object,
 * and a change to the font-factor preference rescales the title and redraws the rows.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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

import org.json.JSONArray;

public class EmergencyNumbersCountriesViewController extends AbstractViewController {
	
	/**
	 * Array of country objects for the chosen continent; each element is read here for "country"
	 * and "flag_id" and is handed whole to the detail screen.
	 */
	public JSONArray targetContinent;
	public ListView listView;
	
	// the root view of the viewcontroller
	public View v;

	// used for changing text size at run time
	public TextView titleTextView;

	// the following two variables hold the standard text size for different type of text
	public float textSize3, textSize5;

	// font size of the list labels: 'textSize5' multiplied by the font size factor
	public float size;
	
	
	/**
	 * Constructor.
	 * 
	 * @param tabRootManager
	 * @param index, the index of the array
	 * @param title
	 */
	public EmergencyNumbersCountriesViewController(AbstractTabRootManager tabRootManager, int index, String title) {
		super(tabRootManager, R.layout.rd_emergency_numbers_countries);
		
		try {
			// The asset is an array of arrays, and the outer index selects the continent; an
			// out-of-range index throws and is caught below, so the list never gets an adapter.
			JSONArray jArr = new JSONArray(new String(Utils.getAssetsFileData(getActivity(), "json/EmergencyNumbers.json")));
			jArr = jArr.getJSONArray(index);
			targetContinent = jArr;
			
			textSize3 = getActivity().getTextSize3();

			textSize5 = getActivity().getTextSize5();

			float factor = getActivity().getOtherTextFontSizeFactor();

			// Sizes are in pixels: for example, a textSize5 of 30 and a factor of 1.2 give 36 px
			// for each row label.
			size = factor * textSize5;

			// get the root view
			v = getView();


			// find views
			View btnWiki = v.findViewById(R.id.button_wikipedia);

			// set listeners
			btnWiki.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Opens the configured reference page in whichever app handles
						// ACTION_VIEW; if no app handles it, the exception is printed instead of
						// crashing the screen.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.EMERGENCY_TELEPHONE_NUMBER_URL));
	                    getActivity().startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			// find views
			listView = (ListView) v.findViewById(R.id.list_view);


			// get the title text view
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			// change font size at run time
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			titleTextView.setText(title);
			
			// Created last, after targetContinent and size are set, because getCount and getView
			// read them.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final Bitmap getBitmapFromResourceID(int id) {
		Bitmap img = null;
		
		try {
			img = BitmapFactory.decodeResource(getActivity().getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return img;
	}
	
	/**
	 * Maps a JSON flag id to a raw resource by prefixing "f", so "12" becomes "f12", looked up in
	 * the package of the activity's class; getIdentifier returns 0 when no such resource exists.
	 */
	public final int getResourceID(String id) {
		String name = "f" + id;
		String type = "raw";
		String packageName = getActivity().getClass().getPackage().getName();

		return getActivity().getResources().getIdentifier(name, type, packageName);
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// reset the adapter of the list view
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	public EfficientAdapter adap;
	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			// One row per country object; getItemId returns 0 for every row.
			return targetContinent.length();
		}

		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = targetContinent.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return obj;
		}
		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			try {
				// A ViewHolder keeps references to children views to avoid unnecessary calls
				// to findViewById() on each row.
				if (convertView == null) {
					// The row is inflated without a parent, so the layout params on the row
					// layout's root are not applied.
					convertView = mInflater.inflate(R.layout.rd_listview_content, null);
					holder = new ViewHolder();

					holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
					holder.listLable = (TextView)convertView.findViewById(R.id.list_label);
					holder.clickableView = convertView.findViewById(R.id.clickable_view);

					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the TextView and the ImageView.
					holder = (ViewHolder) convertView.getTag();
				}
				
				// The flag bitmap is decoded again on every bind, including when a recycled row is
				// reused.
				holder.imageView.setImageBitmap(getBitmapFromResourceID(getResourceID(targetContinent.getJSONObject(position).getString("flag_id"))));
				holder.listLable.setText(targetContinent.getJSONObject(position).getString("country"));
				
				// The listener captures this row's position and is replaced on every bind, so a
				// recycled view never opens the country it showed before.
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						onListItemClick(position);
					}
				};
				
				holder.clickableView.setOnClickListener(ocl);

				// Applied on every bind so that rows pick up a new size after
				// notifyDataSetChanged.
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				// Clears any listener on the row itself so that only the clickable child view
				// reacts to taps.
				convertView.setOnClickListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
			public View clickableView;
		}
	}
	
	public void onListItemClick(int position) {
		try {
			// The detail screen receives the whole country object and reads its own fields from
			// it.
			pushViewController(new EmergencyNumbersViewController(getTabRootManager(), targetContinent.getJSONObject(position)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the font-factor key for other text triggers a resize; other preference keys are
			// ignored.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float factor = getActivity().getOtherTextFontSizeFactor();

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size = factor * textSize5;

				// Row labels are not touched directly; redrawing the rows makes getView apply the
				// new size.
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
