/*
 * Lists ten fixed lesson blocks of ten lessons each, giving every block a progress rating and a
 * locked or unlocked look, and opens LessonListViewController for the tapped block. The
 * constructor finds and sizes the views, then loads progress on a background thread. It attaches
 * the adapter only after that load, possibly offering a purchase first. onResume reloads progress
 * and redraws. Preference changes update the licence flag or the font sizes. The adapter reads
 * those fields, PROGRESS and the optional native ad whenever it builds a row.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows the lesson indexes 001-010, 011-020 etc.
 */
public class LessonIndexsViewController extends AbstractViewController {

	/**
	 * Row labels. The tapped position in this array becomes LESSON_INDEX, and
	 * LessonListViewController turns position p into lessons p*10+1 to p*10+10, so position 2
	 * shows "021-030" and opens lessons 21 to 30.
	 */
	public static final String[] LESSON_INDEXES = { "001-010", "011-020", "021-030", "031-040", "041-050", "051-060", "061-070", "071-080", "081-090", "091-100" };
	/**
	 * Parallel to LESSON_INDEXES: a true entry gives that block the unlocked look even without a
	 * licence.
	 */
	public static final boolean[] FREE_INDEXES = { true, false, false,true,false,false,true,false,false,false };
	/**
	 * Per-block values fed to each row's RatingBar. Being static, the array is shared by every
	 * instance and is handed to the database accessor by the background tasks rather than
	 * reassigned.
	 */
	public static final int[] PROGRESS = { 0, 0,0,0,0,0,0,0,0,0 };
	public EfficientAdapter adap;
	public ListView listView;
	public String learningLangugaeCode;
	public String learningLangugaeName;
	public View mainViewContainer;
	public boolean isLicensed;
	public boolean isActivated;
	public float textSize2;
	public float textSize3;
	public Bundle args;
	public TextView titleTextView;
	public TextView tvChooseALesson;

	/**
	 * Pixel text size for row labels, textSize3 times the font factor; getView applies it each
	 * time a row is built.
	 */
	public float size;
	public View mainView;
	/**
	 * When non-null, the adapter inserts an ad row at position 0 and shifts every lesson row down
	 * by one.
	 */
	public NativeAd unifiedNativeAd;

	public LessonIndexsViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_lesson_indexs);
		try {
			this.args = args;
			// These are pixel sizes, hence COMPLEX_UNIT_PX below; the title uses textSize3 and the
			// prompt textSize2, each scaled by the user's font factor.
			textSize2 = getActivity().getTextSize2();
			textSize3 = getActivity().getTextSize3();

			final float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize3 * otherTextFontSizeFactor;
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			listView = (ListView) findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);

			tvChooseALesson = (TextView) findViewById(R.id.tv_choose_a_lesson);
			tvChooseALesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);

			learningLangugaeCode = Utils.getLearingLanguageCode();
			learningLangugaeName = Utils.getLearingLanguageName();
			isLicensed = getActivity().isLicensed();
			isActivated = true;
			adap = new EfficientAdapter(getActivity());
			// Progress is loaded off the UI thread, and the adapter is attached in onPostExecute
			// so the first draw already sees the loaded values; a failed load is only printed.
			new AsyncTask<String, Void, String>() {

				@Override
				public String doInBackground(String... arg0) {
					try{
						getActivity().getDatabaseAccessor().getAllProgressValue(learningLangugaeCode,PROGRESS);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onPostExecute(String result) {
					try{
						// offer the purchase on every third count when not licensed
						if(!getActivity().isLicensed()){
							// Example: a start count of 4 plus an updateCounter result of 2 gives
							// 6, which is divisible by 3, so the dialog is shown before the list
							// gets its adapter.
							if( (getActivity().getStartCount()+getActivity().updateCounter())%3==0 ){
								getActivity().showPurchaseDialog(LessonIndexsViewController.this);
							}
						}
						listView.setAdapter(adap);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.execute();


		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration configuration) {
		try{
			// Both weights come from integer resources, which can differ per configuration, so
			// container and list can split the space differently after a change.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(params);
			LinearLayout.LayoutParams layoutParamsMainView = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			layoutParamsMainView.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(layoutParamsMainView);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(int position) {
		// The same args bundle is changed and passed on, so values already in it travel to
		// LessonListViewController too; position is already the ad-adjusted block index.
		args.putInt("LESSON_INDEX", position);
		args.putString("LESSON_STRING_KEY", LESSON_INDEXES[position]);
		pushViewController(new LessonListViewController(getTabRootManager(), args));
	}

	@Override
	public void onResume()
	{       
		super.onResume();
		try{
			// Re-reads progress each time the controller resumes, then redraws the rows through
			// notifyDataSetChanged.
			new AsyncTask<String, Void, String>() {

				@Override
				public String doInBackground(String... arg0) {
					try{
						getActivity().getDatabaseAccessor().getAllProgressValue(learningLangugaeCode,PROGRESS);
					}catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public void onPostExecute(String result) {
					try {
						adap.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.execute();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

		try{
			if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
				boolean newIsLicensed = getActivity().isLicensed();
				// Only a change to true redraws the rows; an unchanged state returns at once, and
				// a change to false records the new value but returns without redrawing.
				if (newIsLicensed == isLicensed) {
					// no changes
					return;
				} else {
					isLicensed = newIsLicensed;
					if (!isLicensed) {
						return;
					}
				}
				adap.notifyDataSetChanged();
			} else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {

				final float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
				tvChooseALesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
				size = otherTextFontSizeFactor * textSize3;
				adap.notifyDataSetChanged();

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {

		public LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// With an ad loaded the list has one extra row, so 11 rows for the 10 blocks.
			if(unifiedNativeAd==null) {
				return LESSON_INDEXES.length;
			}else{
				return LESSON_INDEXES.length+1;
			}
		}

		public Object getItem(int position) {
			if(unifiedNativeAd==null) {
				return LESSON_INDEXES[position];
			}else {
				return null;
			}
		}

		public long getItemId(int position) {

			return 0;
		}

		public class ViewHolder {
			public TextView lessonIndex;
			public RatingBar ratingBar;
			public ViewFlipper viewFlipper;
		}

		/**
		 * A fresh row is inflated on every call instead of reusing convertView, so the holder is
		 * never stored as a tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if(unifiedNativeAd!=null && position==0) {

				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unified, parent, false);

				NativeAdView adView = (NativeAdView) LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_native_light,null);
				Utils.populateNativeAdView(unifiedNativeAd, adView);
				return convertView;
			}

			convertView = mInflater.inflate(R.layout.rd_lesson_index_content, null);
			convertView.setClickable(true);

			holder = new ViewHolder();
			holder.lessonIndex = (TextView) convertView.findViewById(R.id.lesson_index);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
			holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.view_flipper);

			int adjustedPos=position;
			if(unifiedNativeAd!=null) {
				// With an ad at position 0, list position 3 maps to block 2, that is "021-030".
				adjustedPos--;
			}

			holder.lessonIndex.setText(LESSON_INDEXES[adjustedPos]);
			holder.ratingBar.setProgress(PROGRESS[adjustedPos]);

			// The unlocked look (flipper child 1, black label) is used when licensed, activated or
			// the block is free; otherwise flipper child 0 and the 0xFF999999 label colour.
			if (isLicensed || isActivated || FREE_INDEXES[adjustedPos]) {
				holder.viewFlipper.setDisplayedChild(1);
				holder.lessonIndex.setTextColor(Color.BLACK);
			} else {
				holder.viewFlipper.setDisplayedChild(0);
				holder.lessonIndex.setTextColor(0xFF999999);
			}

			// The click handler captures the adjusted index, so a tap on a lesson row never points
			// into the ad slot.
			final int index = adjustedPos;
			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					onListItemClick(index);
				}
			});
			holder.lessonIndex.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return convertView;
		}
	}

}
