package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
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

public class EmergencyNumbersContinentsViewController extends AbstractViewController{

	public EfficientAdapter adap;

	public Vector items = new Vector();

	public ListView listView;

	public float size;

	public float textSize5;
	
	public TextView titleTextView;
	
	public float textSize3;

	public View v;
	
	public EmergencyNumbersContinentsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_emergency_numbers_continents);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();

			float otherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5*otherFontSizeFactor;
			
			v = getView();
			
			v.findViewById(R.id.button_wikipedia).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try{
					// Opens the external page in whatever app handles ACTION_VIEW. If no app can
					// take it, the exception is caught and nothing happens.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(Constants.EMERGENCY_TELEPHONE_NUMBER_URL));
					getActivity().startActivity(intent);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});

			listView = (ListView) v.findViewById(R.id.list_view);
			
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSizeFactor*textSize3);

			// The order here matters: the row position is passed on as `itemIndex`, so reordering
			// or inserting rows changes the index the countries screen receives.
			items.add(new ListItem(R.drawable.continent_africa, StringUtils.getStringAfrica()));
			items.add(new ListItem(R.drawable.continent_asia, StringUtils.getStringAsia()));
			items.add(new ListItem(R.drawable.continent_australia, StringUtils.getStringAustralia()));
			// This row reuses the generic continent image and takes its label from a string
			// resource, not StringUtils.
			items.add(new ListItem(R.drawable.continent_all, getString(R.string.central_america_and_the_caribbean)));
			items.add(new ListItem(R.drawable.continent_europe, StringUtils.getStringEurope()));
			items.add(new ListItem(R.drawable.continent_north_america, StringUtils.getStringNorthAmerica()));
			items.add(new ListItem(R.drawable.continent_south_america, StringUtils.getStringSouthAmerica()));



			adap = new EfficientAdapter(getActivity());

			listView.setAdapter(adap);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void onListItemClick(int itemIndex) {

		// Passes both the position and the row label to the next screen.
		pushViewController(new EmergencyNumbersCountriesViewController(getTabRootManager(), itemIndex, ((ListItem)items.get(itemIndex)).lable ));
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		try{
			// Only the font factor key triggers a resize. The title changes at once, and rows pick
			// up the new `size` when notifyDataSetChanged rebinds them.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)){
				float otherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();														
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFontSizeFactor*textSize3);
				size = textSize5*otherFontSizeFactor;
				adap.notifyDataSetChanged();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public class ListItem{
		public int imageId;
		public String lable;

		public ListItem(int imageId, String lable){
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			//re-initialize adapter in order to change size of the content 
			adap = new EfficientAdapter(getActivity());

			
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * The number of items in the list is the number of continent entries.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// `items` is created at declaration, so this null check only guards against it being
			// reassigned to null.
			if( items != null){
				return items.size();
			}
			else{
				return 0;
			}
		}

		/**
		 * Returns the label of the continent entry at the given position.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {

			if( items != null){
				return ((ListItem)items.get(position)).lable;
			}
			else{
				return null;
			}
		}

		/**
		 * All items share the id 0.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((ListItem)items.get(position)).imageId));

			holder.listLable.setText(((ListItem)items.get(position)).lable);

			OnClickListener listener = new OnClickListener() {
				
				public void onClick(View v) {
					onListItemClick(position);
				}
			};

			holder.clickableView.setOnClickListener(listener);
			// The text size is reapplied on every bind, so recycled rows follow font factor
			// changes.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			// Only the clickable child responds to taps. Clearing the row's own listener keeps
			// recycled rows from reacting to the whole row.
			convertView.setOnClickListener(null);

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView listLable;
			public View clickableView;
		}
	}

}
