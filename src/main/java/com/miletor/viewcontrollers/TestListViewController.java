/*
 * Shows a list of test types for one lesson, each row with an icon, a label and a progress rating,
 * and opens the matching test screen when a row is tapped. The constructor sizes the title from
 * the activity's text sizes and font factor. It then fills the shared items vector on a background
 * task from database progress values and attaches the adapter in onPostExecute, which AsyncTask
 * runs on the UI thread. onResume rebuilds the rows into a separate vector in the background and
 * swaps them into items on the UI thread. The adapter reads items directly, and the bundle's
 * "SORT_NO" drives the progress query and is passed on to each pushed controller.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Vector;

public class TestListViewController extends AbstractViewController {

	public View v;
	public ListView listView;
	public String learningLanguageCode;
	public EfficientAdapter adap;
	/**
	 * Rows read by the adapter and indexed by position in onListItemClick; filled by the
	 * constructor's task and replaced in onResume's onPostExecute.
	 */
	public Vector<ListItem> items = new Vector<ListItem>();
	public TextView titleTextView;
	public Bundle args;
	public float textSize3;
	public float textSize5;
	/**
	 * Row label size in pixels, textSize5 times the other-text font factor; for example 20 px with
	 * a factor of 1.2 gives 24 px.
	 */
	public float size;
	public TestListViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_test_list);
		try{
			
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * factor;
			
			this.args = args;
			v = getView();
			listView       = (ListView)v.findViewById(R.id.list_view);
			titleTextView = (TextView)v.findViewById(R.id.title_text_view);
			// COMPLEX_UNIT_PX applies the computed value as raw pixels, so the title is textSize3
			// scaled only by the user's factor.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			learningLanguageCode = Utils.getLearingLanguageCode();
			
			
			new AsyncTask<String, Void, String>() {
				public String doInBackground(String... param) {
					try{
						adap = new EfficientAdapter(getActivity());
						// The query takes the learning language code and the lesson's SORT_NO;
						// only indexes 0, 2 and 4 of the result are read below.
						int[] rateValue = getActivity().getDatabaseAccessor().getWrittenMultipleOrderBubbleFillProgressValue(learningLanguageCode, TestListViewController.this.args.getString("SORT_NO"));	
						// The written-test row is skipped when the learning language code is "bn"
						// in any case, which leaves two rows instead of three.
						if(!"bn".equalsIgnoreCase(Utils.getLearingLanguageCode())) items.add(new ListItem(R.drawable.written_test, getString(R.string.written_test), rateValue[0]));
						items.add(new ListItem(R.drawable.wordorder, StringUtils.getStringWordOrder(), rateValue[2]));
						items.add(new ListItem(R.drawable.fillintheblank, StringUtils.getStringFillInTheBlank(), rateValue[4]));
					}catch(Exception e){
						// Rows added before a failure stay in items, and onPostExecute still
						// attaches the adapter with them.
						e.printStackTrace();
						
					}
					return null;
				}
				public void onPostExecute(String result) {
					try{
						// The adapter is attached only after the background step has filled items;
						// if adap is null, the exception message is shown as a toast.
						listView.setAdapter(adap);
					}catch(Exception e){
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}
				
			}.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}

	
	


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		try{
			// The rows are rebuilt from the same items with a new adapter, so each row view is
			// inflated again.
			adap  = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		}catch(Exception e){
			e.printStackTrace();
		}
	}







	/**
	 * One row: imageId is both the icon resource and the key that onListItemClick switches on;
	 * progressValue goes to the RatingBar.
	 */
	public class ListItem
	{
		public int imageId;
		public String lable;
		public int progressValue;
		
		public ListItem(int imageId, String lable, int progressValue)
		{
			this.imageId = imageId;
			this.lable = lable;
			this.progressValue = progressValue;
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

		public int getCount() {
			
			// An empty or null items vector gives zero rows.
			if(items!=null)
				return items.size();
			else
				return 0;
		}

		/**
		 * Returns the label of the item at the given position.
		 */
		public Object getItem(int position) {
			
			if(items!=null)
				return items.get(position).lable;
			else
				return null;
		}

		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell rows apart.
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			try{
				ViewHolder holder;
				// A recycled row keeps its ViewHolder in its tag, so the lookups by id run only
				// when a new row is inflated.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_lesson_options_content, null);
					holder = new ViewHolder();
					holder.imageView = (ImageView)convertView.findViewById(R.id.list_image);
					holder.ratingBar = (RatingBar)convertView.findViewById(R.id.rating_bar);
					holder.listLable = (TextView)convertView.findViewById(R.id.list_label);
					holder.clickableView = convertView.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}		
				// The bitmap is decoded from the drawable resource on every bind.
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
				holder.ratingBar.setProgress(items.get(position).progressValue);
				holder.listLable.setText(items.get(position).lable);
				// A new listener is created on each bind and captures this position, so a recycled
				// row opens the item it currently shows.
				holder.clickableView.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						onListItemClick(position);
					}
				});
				// size is read at bind time, so notifyDataSetChanged after a font-factor change
				// resizes every visible label.
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				// Clears any listener on the whole row; taps are handled by the clickable view's
				// listener above.
				convertView.setOnClickListener(null);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public RatingBar ratingBar;
			public TextView listLable;
			public View clickableView;
		}

	}




	public void onListItemClick(int position) {
		AbstractViewController vc = null;
		// The drawable id picks the screen; for example, a row built with R.drawable.wordorder
		// pushes a WordOrderingViewController with the same args.
		switch(items.get(position).imageId)
		{
			
		case R.drawable.written_test:
			vc = new WrittenTestViewController(getTabRootManager(), args);
			break;
		case R.drawable.mcq:
			vc = new McqViewController(getTabRootManager(), args);
			break;
			
		case R.drawable.wordorder:
			vc = new WordOrderingViewController(getTabRootManager(), args);
			break;		
		case R.drawable.fillintheblank:
			vc = new FillInTheBlankViewController(getTabRootManager(), args);
			break;		

		}
		
		// An id with no matching case leaves vc null, and nothing is pushed.
		if(vc != null)
			pushViewController(vc);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the other-text factor key is handled: the title and row sizes are recomputed,
			// and the rows are rebound.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)){
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				size =  textSize5 * factor;
				adap.notifyDataSetChanged();
			}
				
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try{
			// Rows are gathered into a separate vector off the UI thread, so items, which the
			// adapter reads, changes only in onPostExecute.
			final Vector<ListItem> fresh = new Vector<ListItem>();
			new AsyncTask<String, Void, String>() {
				public String doInBackground(String... param) {
					try{
						int[] rateValue = getActivity().getDatabaseAccessor().getWrittenMultipleOrderBubbleFillProgressValue(learningLanguageCode, TestListViewController.this.args.getString("SORT_NO"));	

						if(!"bn".equalsIgnoreCase(Utils.getLearingLanguageCode())) fresh.add(new ListItem(R.drawable.written_test, getString(R.string.written_test), rateValue[0]));
						fresh.add(new ListItem(R.drawable.wordorder, StringUtils.getStringWordOrder(), rateValue[2]));
						fresh.add(new ListItem(R.drawable.fillintheblank, StringUtils.getStringFillInTheBlank(), rateValue[4]));
					}catch(Exception e){
						e.printStackTrace();
						
					}
					return null;
				}
				public void onPostExecute(String result) {
					try{
						// The clear, addAll and notify all run on the UI thread, so the row count
						// and the adapter agree; if the query failed, fewer rows replace the old
						// ones.
						items.clear();
						items.addAll(fresh);
						adap.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		


	



}
