package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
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

/**
 * Two-entry menu that leads to downloading lessons or listening to them.
 */
public class Mp3MenuViewController extends AbstractViewController {

	// menu that lets the user go to downloading or listening to the lessons

	public ListView listView;
	public EfficientAdapter adap;
	public Vector items = new Vector();
	public TextView titleTextView;
	public float textSize3;
	public float size, textSize5;
	public View v;

	public Mp3MenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager,R.layout.rd_mp3_menu);
		// initialise the list
		
		try {
			
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			size = textSize5*getActivity().getOtherTextFontSizeFactor();
			v = this.getView();
			this.listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*getActivity().getOtherTextFontSizeFactor());
			
			// Order must match the indices in onListItemClick: 0 is download, 1 is listen.
			items.add(new ListItem(R.drawable.icon_download, getString(R.string.download)));
			items.add(new ListItem(R.drawable.icon_hearing, getString(R.string.listen)));
			adap = new EfficientAdapter(getActivity());
			this.listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	   	
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		// Only the adapter is rebuilt; items keep the labels loaded in the constructor.
		try {
			// rebuild the adapter for the new configuration
			adap = new EfficientAdapter(getActivity());
			this.listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class ListItem {
		public String lable; public int imageId;
		public ListItem(int id, String text){
			this.imageId = id; this.lable = text;
		}
	}

	/**
	 * Adapter for the menu list
	 */
	public class EfficientAdapter extends BaseAdapter {
		public LayoutInflater mInflater;
				public Context context;
		// constructor
		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		// the number of menu items
		@Override
		public int getCount() {
			// With no items the list is empty.
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? ((ListItem)items.get(position)).lable : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class ViewHolder {	
			public ImageView imageView;
			public TextView listLable;
			public View clickableView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid un-necessary calls
			// to findViewById() on each row
			ViewHolder holder;			
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);

				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.				
				holder = new ViewHolder();
				
				ImageView imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.imageView = imageView;

				TextView listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.listLable = listLable;
				
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((ListItem)items.get(position)).imageId));
			holder.listLable.setText(((ListItem)items.get(position)).lable);
			// A new listener is made on each bind, because a recycled row may now stand for
			// another position.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}};
			holder.clickableView.setOnClickListener(onClickListener);	
			// Size is reapplied on every bind, so a font-factor change shows up after
			// notifyDataSetChanged.
			holder.listLable.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
			// The row itself has no click action; only clickableView navigates.
			convertView.setOnClickListener(null);
			return convertView;
		}
	
	}
		
	/**
	 * Indices other than 0 and 1 do nothing.
	 */
	public void onListItemClick(int index) {
		AbstractViewController abstractViewController = null; 
		switch( index ){
		            case 0:
			            abstractViewController = new DownloadLessonsViewController(getTabRootManager());
			            break;
		            case 1:
		             	abstractViewController =  new LessonMenuViewController(getTabRootManager());
			            break;			            
		}
		if( abstractViewController != null )
			this.pushViewController(abstractViewController);
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the other-text font factor affects this screen; other keys are ignored.
			if( Constants.KEY_FONT_FACTOR_OTHETRS.equals( key ) ){			
				float factor = getActivity().getOtherTextFontSizeFactor();
			    titleTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*factor);			    
			    size = textSize5*factor;
			    adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
