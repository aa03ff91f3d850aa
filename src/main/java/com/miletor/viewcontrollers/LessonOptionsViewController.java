/*
 * Shows the study options for one lesson category, each with a progress rating, and opens the
 * screen for the option picked. The constructor takes the title from args, then a background task
 * builds the shared items list of ListItem rows using progress values read from the database for
 * the lesson's SORT_NO. The rows are word list, flash card and take test, plus did-you-know when
 * the user's native language is in Constants.DID_YOU_KONOW_LANGUAGES. onResume rebuilds the rows
 * with fresh progress values, and a click routes on each row's image id. Picking did-you-know
 * opens a web page and records a progress value of 20 for it.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

public class LessonOptionsViewController extends AbstractViewController
{
	/**
	 * One option row; imageId is both the icon and the key onListItemClick switches on, so each
	 * option needs a distinct drawable.
	 */
	public class ListItem
	{
		public int imageId;
		public String lable;
		public int progressValue;

		public ListItem(final int imageId, final String lable, final int progressValue)
		{
			this.imageId 		= imageId;
			this.lable 			= lable;
			this.progressValue 	= progressValue;
		}
	}

	public View v;
	public TextView titleTextView;
	public ListView listView;
	public EfficientAdapter adap;
	/**
	 * Created up front so the adapter can read it at any time; the constructor's task fills it and
	 * onResume replaces its contents in place.
	 */
	public Vector items 					= new Vector();
	public Bundle args;
	public float textSize3;
	public float textSize5, size;
	public String learningLanguageCode;
	/**
	 * Set once in the constructor's task and reused by onResume, so both builds decide the
	 * did-you-know row the same way.
	 */
	public boolean isDidYouKnowEnabled;

	public LessonOptionsViewController(final AbstractTabRootManager actv, final Bundle args)
	{
		super(actv, R.layout.rd_lesson_options);
		try {
			textSize3		= getActivity().getTextSize3();
			textSize5		= getActivity().getTextSize5();
			final float ff	= getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * ff;
			this.args = args;
			v 											= getView();
			listView									= (ListView) v.findViewById(R.id.list_view);
			titleTextView								= (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * ff));
			titleTextView.setTypeface(Utils.getTypeface());
			// The title is the category name the caller put in args under KEY_CATEGORY_NAME.
			titleTextView.setText(args.getString("KEY_CATEGORY_NAME"));

			learningLanguageCode	= Utils.getLearingLanguageCode();

			new AsyncTask<String, String, String>()
			{

				@Override
				protected String doInBackground(String... params)
				{
					 try
					 {
						 int[] progressValue;
						 adap 	= new EfficientAdapter(getActivity());

						 isDidYouKnowEnabled	= Arrays.asList(Constants.DID_YOU_KONOW_LANGUAGES).contains(Utils.getUserNativeLanguageCode());

						 // The returned array needs at least three entries, and a fourth when
						 // did-you-know is enabled; its index order matches the row order below.
						 progressValue 			= getActivity().getDatabaseAccessor().getWordListFlashCardTakeTestDidYouKnowProgressValue(learningLanguageCode, args.getString("SORT_NO"));
						 items.add(new ListItem(R.drawable.word_list, getString(R.string.lesson_home_wordlist), progressValue[0]));
						 items.add(new ListItem(R.drawable.flash_card, getString(R.string.lesson_home_flash_card), progressValue[1]));
						 items.add(new ListItem(R.drawable.take_test, getString(R.string.lesson_home_take_test), progressValue[2]));
						 if(isDidYouKnowEnabled) {
							 items.add(new ListItem(R.drawable.did_you_know, getString(R.string.did_you_know), progressValue[3]));
						 }


					} catch(Exception e) {
						e.printStackTrace();
					}

					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try {
							// On failure the exception message is shown to the user as a long
							// toast.
							listView.setAdapter(adap);
					} catch (Exception e) {
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration configuration)
	{
		try {
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(final int id)
	{
		AbstractViewController controller	= null;
		// Routing keys on the row's image id rather than its position; an id matching no case
		// returns without opening anything.
		switch(((ListItem) items.get(id)).imageId)
		{
			case R.drawable.word_list: {
				controller = new WordListViewController(getTabRootManager(), args);
				break;
			}
			case R.drawable.flash_card: {
				controller = new FlashCardViewController(getTabRootManager(), args);
				break;
			}
			case R.drawable.take_test: {
				controller = new TestListViewController(getTabRootManager(), args);
				break;
			}
			case R.drawable.did_you_know: {
				args.putInt("WEB_VIEW_TYPE", 3);
				// The page number is LESSON_INDEX times 10 plus LIST_INDEX plus 1, both defaulting
				// to 0; for example LESSON_INDEX 2 and LIST_INDEX 3 give 2 * 10 + 3 + 1 = 24.
				int index = args.getInt("LESSON_INDEX", 0) * 10;
				index = index + args.getInt("LIST_INDEX", 0) + 1;
				// The URL template is filled with the native language code and the page number;
				// formatting under Locale.ENGLISH keeps numeric fields in ASCII digits whatever
				// the device locale.
				final String url = String.format(Locale.ENGLISH, Constants.DID_YOU_KNOW_URL,Utils.getUserNativeLanguageCode(), index);
				args.putString("KEY_TARGET_URL", url);
				args.putString("KEY_TITLE ", getString(R.string.did_you_know));
				pushViewController(new ShowWebViewController(getTabRootManager(), args));
				// The did-you-know progress is recorded right after the web view is pushed, and
				// this case returns itself, so the shared push below is skipped.
				updateProgressValue();
				return;
			}
			default: {
				return;
			}
		}
		// Reached only by the three cases that build a controller and break.
		pushViewController(controller);
	}

	public class EfficientAdapter extends BaseAdapter
	{
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(final Context context)
		{
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * The number of items in the list is the number of lesson options.
		 *
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount()
		{
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		/**
		 * Returns the label of the option at the given index.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(final int index)
		{
			if (items != null) {
				return ((ListItem) items.get(index)).lable;
			}
			return null;
		}

		/**
		 * Item ids are not used; always returns 0.
		 *
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		@Override
		public long getItemId(final int position)
		{
			return 0;

		}

		public class ViewHolder
		{
			public ImageView imageView;
			public RatingBar ratingBar;
			public TextView listLable;
			public View clickableView;
		}

		/**
		 * Make a view to hold each row.
		 *
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			try {
				final ViewHolder holder;
				if (convertView == null) {
					convertView	= mInflater.inflate(R.layout.rd_lesson_options_content, null);
					holder		= new ViewHolder();

					holder.imageView	= (ImageView) convertView.findViewById(R.id.list_image);
					holder.ratingBar	= (RatingBar) convertView.findViewById(R.id.rating_bar);
					holder.listLable	= (TextView) convertView.findViewById(R.id.list_label);
					holder.clickableView= (View) convertView.findViewById(R.id.clickable_view);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The icon bitmap is decoded from the option's drawable on every bind, and
				// progressValue sets the rating bar's progress.
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), ((ListItem) items.get(position)).imageId));
				holder.ratingBar.setProgress(((ListItem) items.get(position)).progressValue);
				holder.listLable.setText(((ListItem) items.get(position)).lable);
				// A listener per bind captures the current position because recycled rows serve
				// other positions; only the clickable child reacts, and the row's own listener is
				// cleared.
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						onListItemClick(position);
					}
				};
				holder.clickableView.setOnClickListener(ocl);
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			convertView.setOnClickListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String fontSizeKey)
	{
		try {
			// Reacts only to the other-text font factor: the title is rescaled and size updated so
			// getView applies it on the redraw that notifyDataSetChanged triggers.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(fontSizeKey)) {
				final float ff = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * ff));
				size = textSize5 * ff;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try {
			// Rereads the progress values each time the controller resumes and rebuilds the option
			// rows from them.
			new AsyncTask<String, String, String>()
			{

				@Override
				protected String doInBackground(String... params)
				{
					 try
					 {
						 int[] progressValue;
						 progressValue 			= getActivity().getDatabaseAccessor().getWordListFlashCardTakeTestDidYouKnowProgressValue(learningLanguageCode, args.getString("SORT_NO"));
						 // Rows are built into a separate vector on the worker thread and copied
						 // into items only in onPostExecute, on the UI thread, so the adapter
						 // never reads a half-built list here.
						 fresh = new Vector();
						 fresh.add(new ListItem(R.drawable.word_list, getString(R.string.lesson_home_wordlist), progressValue[0]));
						 fresh.add(new ListItem(R.drawable.flash_card, getString(R.string.lesson_home_flash_card), progressValue[1]));
						 fresh.add(new ListItem(R.drawable.take_test, getString(R.string.lesson_home_take_test), progressValue[2]));
						 if(isDidYouKnowEnabled) {
							 fresh.add(new ListItem(R.drawable.did_you_know, getString(R.string.did_you_know), progressValue[3]));
						 }
					} catch(Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				private Vector fresh;

				@Override
				protected void onPostExecute(String result)
				{
					try {
							// If the query threw before fresh was created, fresh is null and the
							// current items are kept; the adapter is notified either way.
							if (fresh != null) {
								items.clear();
								items.addAll(fresh);
							}
							adap.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores a did-you-know value of 20 for this lesson's SORT_NO under the current learning
	 * language, on a background thread with no result handling.
	 */
	private void updateProgressValue()
	{
		new AsyncTask<String, String, String>()
		{

			@Override
			protected String doInBackground(String... params)
			{
				 try {
					getActivity().getDatabaseAccessor().setDidYouKnowValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
				} catch(Exception e) {
					e.printStackTrace();
				}

				return null;
			}

		}.execute();
	}
}
