/*
 * Builds the info and settings tab screen as a list of rows, each an icon and a label, where the
 * drawable id also serves as the action key. The constructor sizes the title and row text,
 * attaches an adapter over the shared items vector, and fills that vector through loadListData,
 * which runs again when either language preference changes. Tapping a row's clickable area calls
 * onListItemClick. That method either starts an activity, opens a browser, pushes another view
 * controller onto the tab, or runs showDeleteFileOption, which loads language info off the UI
 * thread before opening a delete screen.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.DeleteAudioFiles;
import com.miletor.ko.DeleteZipFiles;
import com.miletor.ko.R;
import com.miletor.ko.VolumePreferencesActivity2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class InfoViewController extends AbstractViewController {

	public View v;
	public EfficientAdapter adap;
	/**
	 * Rows of ListItem shown by the adapter; the inner adapter reads this field directly, so it
	 * must be refilled before notifyDataSetChanged is called.
	 */
	public Vector items = new Vector();
	/**
	 * Row label size in pixels, textSize5 scaled by the user's font factor; getView applies it to
	 * every bound row.
	 */
	public float size;
	public float textSize5, textSize3;
	public String grammarTitle, grammarUrl;
	public TextView titleTextView;
	public ListView listView;
	/**
	 * Record whether the optional grammar and pronunciation rows were added on the last load; both
	 * are reset at the start of each load.
	 */
	public boolean isGrammarShowing, isPronunciataionShowing;

	public InfoViewController(AbstractTabRootManager abstractTabRootManager) {
		super(abstractTabRootManager, R.layout.rd_info);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float fontFactor = getActivity()
					.getOtherTextFontSizeFactor();

			// For example, a textSize5 of 30px with a factor of 1.2 gives 36px row labels.
			size = textSize5 * fontFactor;

			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);

			// The sizes are pixel values, so COMPLEX_UNIT_PX keeps them from being scaled a second
			// time as sp.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* fontFactor);
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

			// Runs after the adapter is set; the load ends with notifyDataSetChanged so the list
			// picks up the new rows.
			loadListData();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the rows from scratch, so repeated calls such as on a language change do not
	 * duplicate rows. The two optional rows come first and only when both language codes are
	 * known; the nine fixed rows follow in a set order.
	 */
	public final void loadListData() {
		try {
			items.clear();

			String selectedLanguageCode = Utils.getUserNativeLanguageCode();
			String mainLangCode = Utils.getLearingLanguageCode();

			isGrammarShowing = false;
			isPronunciataionShowing = false;

			if (selectedLanguageCode != null && mainLangCode != null) {

				Map grammerData = getActivity()
						.getDatabaseAccessor().getGrammarData(mainLangCode,
								selectedLanguageCode);

				// The grammar row is added only when the lookup gives both a title and a URL; if
				// either is missing the row is left out.
				grammarTitle = (String) grammerData
						.get(Constants.KEY_GRAMMAR_TITLE);
				grammarUrl = (String) grammerData
						.get(Constants.KEY_GRAMMAR_URL);

				if (grammarTitle != null && grammarUrl != null) {

					items.add(new ListItem(R.drawable.grammar,
							(String) grammerData
									.get(Constants.KEY_GRAMMAR_TITLE)));
					isGrammarShowing = true;
				}

				AssetManager assetManager = getActivity()
						.getResources().getAssets();

				// The pronunciation row appears only when the assets folder holds a page named
				// after the learning language code, for example code fr needs fr.htm.
				List<String> fileList = Arrays.asList(assetManager.list("pronunciataion"));

				if (fileList.contains(mainLangCode + ".htm")) {
					items.add(new ListItem(R.drawable.pronunciation,
							getString(R.string.pronunciation)));
					isPronunciataionShowing = true;
				}

			}

			items.add(new ListItem(R.drawable.mp3,
					getString(R.string.delete_file_menu_title)));

			items.add(new ListItem(R.drawable.zip,
					getString(R.string.delete_zip_file_menu_title)));

			items.add(new ListItem(R.drawable.loudness,
					getString(R.string.volume_setting_menu_title)));

			items.add(new ListItem(R.drawable.transliteration,
					getString(R.string.transliteration_setting_menu_title)));

			items.add(new ListItem(R.drawable.text_size,
					getString(R.string.text_size_settings)));

			items.add(new ListItem(R.drawable.help,
					getString(R.string.help)));
			items.add(new ListItem(R.drawable.book,
					getString(R.string.buy_book)));

			items.add(new ListItem(R.drawable.imprint,
					getString(R.string.impressum)));
			
			items.add(new ListItem(R.drawable.disclaimer,
					getString(R.string.disclaimer)));

			adap.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the adapter so the list inflates fresh rows for the new configuration; the items
	 * vector is kept, so no reload is needed.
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
	 * Dispatches on id, which is the tapped row's drawable id rather than its position. Rows that
	 * open another screen in the tab set pushViewController, which is pushed once after the
	 * switch. Rows that start an activity or the delete task leave it null. Unknown ids do
	 * nothing.
	 */
	public void onListItemClick(int position, int id) {
		try {

			AbstractViewController pushViewController = null;
			Intent intent = null;
			Bundle bundle = null;

			switch (id) {
			case R.drawable.pronunciation:

				bundle = new Bundle();
				// Each web view row passes its own type code: imprint 1, pronunciation 2, help 3.
				bundle.putInt("WEB_VIEW_TYPE", 2);

				pushViewController = new ShowWebViewController(
						getTabRootManager(), bundle);

				break;

			case R.drawable.help:

				bundle = new Bundle();
				bundle.putInt("WEB_VIEW_TYPE", 3);
				bundle.putString("KEY_TARGET_URL", Utils.getHelpURL());
				bundle.putString("KEY_TITLE ", getString(R.string.help));

				pushViewController = new ShowWebViewController(
						getTabRootManager(), bundle);
				break;

			case R.drawable.grammar:
				intent = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse("http://" + grammarUrl));
				getActivity().startActivity(intent);

				break;

			case R.drawable.imprint:
				bundle = new Bundle();
				bundle.putInt("WEB_VIEW_TYPE", 1);

				pushViewController = new ShowWebViewController(
						getTabRootManager(), bundle);
				break;
			case R.drawable.loudness:
				intent = new Intent(getActivity(), VolumePreferencesActivity2.class);
				getActivity().startActivity(intent);
				break;
			case R.drawable.mp3:
				showDeleteFileOption(false);
				break;
			case R.drawable.zip:
				showDeleteFileOption(true);
				break;
			case R.drawable.transliteration:
				pushViewController = new TransliterationSettingsViewController(
						getTabRootManager());

				break;
			case R.drawable.book:
				intent  = new Intent(Intent.ACTION_VIEW,Uri.parse(Constants.BUY_BOOK_URL));
				getActivity().startActivity(intent);
				break;
				
			case R.drawable.disclaimer:
				intent  = new Intent(Intent.ACTION_VIEW,Uri.parse(Constants.DISCLAIMER_URL));
				getActivity().startActivity(intent);
				break;
				
			case R.drawable.text_size:
				pushViewController = new TextSizeSettingsViewController(
						getTabRootManager());

				break;

			default:
				break;
			}

			if (pushViewController != null)
				pushViewController(pushViewController);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * One row: the label text and the drawable id, which is used both as the icon and as the
	 * action key in onListItemClick.
	 */
	public class ListItem {
		public String lable;
		public int imageId;

		public ListItem(int imageId, String lable) {
			this.imageId = imageId;
			this.lable = lable;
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
		 * Reuses the row view when the list supplies one and keeps the child lookups in a
		 * ViewHolder tag, so only new rows call findViewById. Icon, label, size and listener are
		 * set again on every bind because a recycled view may have shown another position.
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
			// The listener captures this bind's position, so it is replaced on each bind instead
			// of being kept in the holder.
			OnClickListener clickListener = new OnClickListener() {

				public void onClick(View view) {
					onListItemClick(position, ((ListItem) items
							.get(position)).imageId);

				}
			};

			holder.clickableView.setOnClickListener(clickListener);

			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Only the inner clickable view responds to taps; any listener left on the row view
			// itself is cleared.
			convertView.setOnClickListener(null); 
			return convertView;
		}

		public class ViewHolder {

			public View clickableView;
			public ImageView imageView;			
			public TextView listLable;
		}
	}

	/**
	 * A change to either language key rebuilds the rows, since the grammar and pronunciation rows
	 * depend on both codes. A font factor change recomputes the title and row sizes and redraws
	 * the rows so getView applies the new size. All other keys are ignored.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		
		try {
			
			if (Constants.KEY_USERS_SELECTED_LANGUAGE_CODE.equals(key)||Constants.KEY_LEARNING_LANGUAGE_CODE.equals(key)) {

				loadListData();
				
			} else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float fontFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3* fontFactor);
				size = textSize5 * fontFactor;
				adap.notifyDataSetChanged();
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs the language info lookup on a background thread while a spinner shows, then opens the
	 * zip or audio delete screen, chosen by isZip. The task result is unused; the info travels
	 * through the fileInfo field, written in doInBackground and read in onPostExecute.
	 */
	public final void showDeleteFileOption(final boolean isZip){
		new AsyncTask() {
			public DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
			public String fileInfo;

			/*
			 * (non-Javadoc)
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */

			@Override
			public void onPostExecute(Object result) {
				// The raw AsyncTask calls the Object overloads, and these cast and forward to the
				// typed versions.
				onPostExecute((String)result);
			}

			public void onPostExecute(String result) {
				try {

					Intent intent=new Intent(getActivity(), isZip?DeleteZipFiles.class : DeleteAudioFiles.class);
					intent.putExtra(Constants.KEY_LANG_INFO, fileInfo);
					getActivity().startActivity(intent);
					spinnerProgressDialog.dismiss();

				} catch (Exception e) {
					DialogUtils.showToast(getActivity(), e.getMessage(),
							Toast.LENGTH_LONG);
				}
			}

			/*
			 * (non-Javadoc)
			 * @see android.os.AsyncTask#doInBackground(Params[])
			 */

			@Override
			public Object doInBackground(Object[] params) {
				// The String[0] passed to execute is the array that arrives here, so the cast to
				// String[] holds.
				return doInBackground((String[]) params);
			}

			public String doInBackground(String... values) {
				try {

					// If the lookup throws, the error is printed and fileInfo stays null, and the
					// delete screen still opens with that null extra.
					fileInfo = getActivity().getDatabaseAccessor().getLanguageInfo();

				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}

			/*
			 * (non-Javadoc)
			 * @see android.os.AsyncTask#onPreExecute()
			 */
			@Override
			public void onPreExecute() {

				// Runs on the UI thread before the background work, so the spinner is showing
				// during the lookup; onPostExecute dismisses it.
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();

			}

		}.execute(new String[0]);
	}

}
