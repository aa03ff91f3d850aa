/*
 * Lists the languages that have language-dependent zip files in storage and lets the user delete
 * those files for one language or for all of them. A background task in onCreate parses the
 * intent's JSON array into allLanguages and codeToLanguaegMap, then listFiles scans storage and
 * fills languages, which EfficientAdapter renders. A row tap asks for confirmation, then
 * deleteFiles removes the matching files in the background and calls listFiles again to refresh
 * the same list. Whenever languages ends up empty, an alert is shown whose button finishes the
 * activity.
 */
package com.miletor.ko;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

/**
 * Deletes zip files from sdcard
 */
public class DeleteZipFiles extends Activity {

	/**
	 * Created in the first background task but attached to listView only in its onPostExecute;
	 * onConfigurationChanged replaces it.
	 */
	public EfficientAdapter adap;
	public SharedPreferences sharedPreference;
	/**
	 * size is the stored font factor times text_size_5, used in pixels for every row label.
	 */
	public float size, textSize1, textSize3, textSize5;
	public TextView titleTextView;
	// entry representing all languages at once
	public String[] allFiles = new String[] { "-100", "All", "all" };
	/**
	 * Rows currently shown, rebuilt in place by listFiles; index 0 holds allFiles only when more
	 * than one language has files.
	 */
	public List languages;
	/**
	 * Maps a language code (element 2) to its entry; if two entries share a code, the later one
	 * wins.
	 */
	public Map codeToLanguaegMap;
	public ListView listView;
	/**
	 * Every entry from the intent in JSON order, and that order decides the row order in
	 * languages.
	 */
	public List allLanguages;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.rd_delete_files);
			sharedPreference = PreferenceManager
					.getDefaultSharedPreferences(DeleteZipFiles.this);
			textSize1 = getResources().getDimensionPixelSize(
					R.dimen.text_size_1);
			textSize3 = getResources().getDimensionPixelSize(
					R.dimen.text_size_3);
			textSize5 = getResources().getDimensionPixelSize(
					R.dimen.text_size_5);
			// Defaults to 1.0 when no factor is stored; it scales both the title and the row text.
			float factor = sharedPreference.getFloat(
					Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
			size = factor * textSize5;
			listView = (ListView) findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(getString(R.string.delete_zip_file_title));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor
					* textSize1);
			
			// Parsing and file scanning run off the UI thread; onPreExecute shows a spinner that
			// onPostExecute dismisses.
			final AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				@Override
				protected String doInBackground(String... params) {
					try {
						adap = new EfficientAdapter(DeleteZipFiles.this);
						// Replaces the second element of the shared All entry with the localized
						// label before any row is drawn.
						allFiles[1] = getString(R.string.all);
						languages = new Vector();
						codeToLanguaegMap = new HashMap();
						allLanguages = new ArrayList();
						// If the extra is missing or not a JSON array, the constructor throws;
						// languages stays empty and onPostExecute shows the no-files alert.
						String langInfo = getIntent().getStringExtra(Constants.KEY_LANG_INFO);
						JSONArray jArray = new JSONArray(langInfo);
						int length = jArray.length();
						for (int i = 0; i < length; i++) {
							JSONArray array = jArray.getJSONArray(i);
							String[] language = new String[3];
							language[0] = array.getString(0);
							language[1] = array.getString(1);
							language[2] =  array.getString(2);
							// Display names for these codes are reshaped by their script handler;
							// any other code keeps its name unchanged.
							if ("AR".equals(language[2])) {
								language[1] = ArabicHandler.formatArabic(language[1]);
							} else if ("UR".equals(language[2])) {
								language[1] = UrduHandler.formatUrdu2(language[1]);
							} else if ("HE".equals(language[2])) {
								language[1] = HebrewHandler.formatHebrew(language[1]);
							} else if ("HI".equals(language[2])) {
								language[1] = HindiHandler.formatHindi(language[1]);
							} else if ("BN".equals(language[2])) {
								language[1] = BanglaHandler.formatBangla(language[1]);
							} else if ("MR".equals(language[2])) {
								language[1] = MarathiHandler.formatMarathi(language[1]);
							} else if ("TE".equals(language[2])) {
								language[1] = TeluguHandler.format(language[1]);
							}
							allLanguages.add(language);
						}
						
						for (int i = 0; i < allLanguages.size(); i++) {
							codeToLanguaegMap.put(((String[])allLanguages.get(i))[2], ((String[])allLanguages.get(i)));
						}
						
						// Must come after allLanguages and codeToLanguaegMap are filled, since
						// listFiles reads both.
						listFiles();
					} catch (Exception e) {
						Log.i("DREG", "INFO:" + Utils.getException(e));
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						// The adapter is attached only here, after languages has been filled.
						if (languages.size() == 0) {
							showNoMP3FilesInSDCardAlert();
						} else {
							listView.setAdapter(adap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteZipFiles.this);
					spinnerProgressDialog.show();
				}
			};
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from each row's click listeners with that row's position.
	 */
	public void onListItemClick(int position) {
		buildAlertMessageDelete(position);
	}

	/**
	 * Alert message for delete confirmation
	 * 
	 * @param language position of the selected language in the list
	 */
	public final void buildAlertMessageDelete(final int language) {
		String message = null;
		// Position 0 means All only when more than one row exists: with files for two languages,
		// languages is [All, A, B] and 0 deletes everything; with one language it is [A] and 0
		// means A.
		if (language == 0 && languages.size() > 1) {
			message = getString(R.string.message_delete_all_zio_confirmation);
		} else if ("BN".equals(((String[]) languages.get(language))[2])) {
			message = String.format(
				getString(R.string.message_delete_zip_confirmation),
				"Bengali");
		} else {
			message = String.format(
					getString(R.string.message_delete_zip_confirmation),
					((String[]) languages.get(language))[1]);
		}
		
		// The first listener confirms and starts the deletion after closing the dialog; the second
		// only closes it.
		DialogUtils.showAlertMessage(this, message, new DialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				deleteFiles(language);
			}
		}, new DialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Deletes files from sdcard depending on user's selection.
	 * 
	 * @param position
	 */
	public final void deleteFiles(final int position) {
		try {
			final AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
				DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				@Override
				protected String doInBackground(String... invocation) {
					try {
						// Same All rule as the confirmation, so position 0 with several rows
						// removes every language-dependent zip regardless of code.
						if (position == 0 && languages.size() > 1) {
							FileUtils.deleteFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									return Utils.isLanguageDependingZipFile(filename);
								}
							});
						} else {
							// The code is read before the filter is built so the anonymous filter
							// can capture it as a final local.
							final String code = ((String[]) languages.get(position))[2];
							FileUtils.deleteFiles(new FilenameFilter() {
								
								@Override
								public boolean accept(File dir, String filename) {
									return Utils.isLanguageDependingZipFile(filename, code);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// The rescan runs on the UI thread and rewrites the adapter's list in
						// place before notifyDataSetChanged; if no files remain, the alert ends
						// the activity.
						listFiles();
						adap.notifyDataSetChanged();
						spinnerProgressDialog.dismiss();
						if (languages.size() == 0) {
							showNoMP3FilesInSDCardAlert();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onPreExecute() {
					try {
						spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteZipFiles.this);
						// Shows deletion-specific title and message text while the files are
						// removed.
						spinnerProgressDialog.setTitle(StringUtils.getStringDeleting());
						spinnerProgressDialog.setMessage(StringUtils.getStringTakeTime());
						spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the activity's languages list directly and keeps no copy, so it reflects every rebuild
	 * done by listFiles.
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable {
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.rd_rect_imaged_list_content, null);

				// Creates a ViewHolder and store references to the
				// children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.flag_image);
				holder.languageName = (TextView) convertView
						.findViewById(R.id.language_label);

				// prepare view
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			
			{
				// The flag is a raw resource named after the lowercased code, e.g. HI looks up raw
				// resource hi; the image is set only when such a resource exists (resId not 0).
				String code = ((String[]) languages.get(position))[2].toLowerCase();
				int resId = context.getResources().getIdentifier(code, "raw", getClass().getPackage().getName());
				if(resId != 0) 
					holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
				// The typeface is chosen per language code so the formatted name renders in its
				// script.
				holder.languageName.setTypeface(Utils.getTypeface(context, ((String[]) languages.get(position))[2]));
				holder.languageName.setText(((String[]) languages.get(position))[1]);
			}
			// A new listener is set on each bind so a recycled row reports its current position;
			// it goes on both the root and the clickable child so a tap on either opens the
			// confirmation.
			View.OnClickListener clickListener = new View.OnClickListener() {
				public void onClick(View v) {
					int i = position;
					DeleteZipFiles.this.onListItemClick(i);
				}
			};
			convertView.setOnClickListener(clickListener);
			holder.clickableView.setOnClickListener(clickListener);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			return convertView;
		}

		@Override
		public int getCount() {
			// Returns 0 while languages is null, before the background task has created it.
			if (languages != null)
				return languages.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (languages != null)
				return ((String[]) languages.get(position))[1];
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified only by position.
			return 0;
		}

		@Override
		public Filter getFilter() {
			// No filtering is provided; this returns null.
			return null;
		}

		/**
		 * Holds the child views of a list row so that a reused convertView
		 * does not need to look them up again.
		 */
		public class ViewHolder {
			/**
			 * The child that gets the same click listener as the row root.
			 */
			public View clickableView;
			public ImageView imageView;
			public TextView languageName;
		}
	}
	
	/**
	 * List files from sd card and populates this.languages
	 */
	public final void listFiles() {
		try {
			List list = new ArrayList();
			// Names of all language-dependent zip files, used to find which known codes have at
			// least one file.
			String[] allMp3Files = FileUtils.getFileList(new FilenameFilter() {
				
				@Override
				public boolean accept(File file, String filename) {
					return Utils.isLanguageDependingZipFile(filename);
				}
			});
			if(allMp3Files != null) {
				int size = allMp3Files.length;
				int jSize = allLanguages.size();
				// Loops over allLanguages first so the result follows JSON order, and the break
				// adds each code at most once; e.g. two HI files and one TE file with allLanguages
				// [TE, HI] give list [TE, HI].
				for (int j = 0; j < jSize; j++) {
					String code = ((String[])allLanguages.get(j))[2];
					for (int i = 0; i < size; i++) {
						String file = allMp3Files[i];
						if(Utils.isLanguageDependingZipFile(file, code)) {
							list.add(code);
							break;
						}
					}
				}
			}
			// Clears and refills the same list object so the adapter, which holds no copy, sees
			// the new rows.
			languages.clear();
			// The All row is added only for two or more languages, matching the position-0 rule in
			// buildAlertMessageDelete and deleteFiles.
			if(list.size() > 1){
				languages.add(allFiles);
			} 
			if (list.size() > 0) {
				int size = list.size();
				for (int i = 0; i < size; i++) {
					// Each code came from allLanguages, so its entry is present in
					// codeToLanguaegMap.
					languages.add((String[]) codeToLanguaegMap.get(list.get(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shown when no rows remain; its button closes the dialog and finishes the activity.
	 */
	public final void showNoMP3FilesInSDCardAlert() {
		DialogUtils.showAlertMessage(this, getString(R.string.no_lesson_files_in_sd_card), new DialogUtils.OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				DeleteZipFiles.this.finish();
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// A new adapter over the same languages list is attached so rows are inflated again
			// with resources for the new configuration.
			adap = new EfficientAdapter(this);
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
