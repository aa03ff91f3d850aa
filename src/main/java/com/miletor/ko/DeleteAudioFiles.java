/*
 * An activity that lets the user delete downloaded audio folders, one language at a time or all at
 * once. onCreate reads a JSON list of language entries from the launching intent on a background
 * task. It builds allLanguages and a code-keyed map from them, then calls listFiles to fill
 * languages with only the entries whose folders exist, and the adapter shows those rows. Tapping a
 * row asks for confirmation. deleteFiles then clears that language's preference flags and removes
 * its folder off the main thread, and rebuilds the list. Position 0 counts as "delete all" only
 * when languages holds more than one entry, because listFiles adds the All row only in that case.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;

public class DeleteAudioFiles extends Activity
{
	/**
	 * Row label size in pixels: text_size_5 times the user's font factor, set in onCreate and
	 * applied to every row in getView.
	 */
	public float size;
	public EfficientAdapter adap;
	/**
	 * Rows currently shown, each a three-string entry; rebuilt in place by listFiles so the
	 * adapter, which reads this field directly, sees the change.
	 */
	public List languages;
	/**
	 * Maps a language code (entry index 2) to its full entry; listFiles uses it to turn found
	 * folder codes back into rows.
	 */
	public Map codeToLanguaegMap;
	/**
	 * Every language entry passed in the intent, whether or not its folder exists.
	 */
	public List allLanguages;
	/**
	 * Synthetic All row shaped like a language entry; index 1 is replaced with the localized label
	 * in onCreate.
	 */
	public String[] allFiles = new String[] { "-100", "All", "all" };
	public ListView listView;
	public SharedPreferences sharedPreference;
	public float textSize1;
	public float textSize3;
	public float textSize5;
	public TextView titleTextView;

	public final void buildAlertMessageDelete(final int position)
	{
		String message;

		// With two folders, languages is [All, A, B], so size > 1 and row 0 is All; with one
		// folder it is just [A] and row 0 is that language.
		if ((position == 0) && (languages.size() > 1))
		{
			message = getString(R.string.message_delete_all_zio_confirmation);
		}
		else
		{
			// For BN the message uses the literal English name rather than index 1, which onCreate
			// reshaped with BanglaHandler.
			if ("BN".equals(((String[]) languages.get(position))[2]))
			{
				message = String.format(getString(R.string.message_delete_zip_confirmation),
						"Bengali");
			}
			else
			{
				message = String.format(getString(R.string.message_delete_zip_confirmation),
						((String[]) languages.get(position))[1]);
			}
		}

		// The first listener confirms and the second only dismisses; deletion starts after the
		// dialog closes.
		DialogUtils.showAlertMessage(DeleteAudioFiles.this, message, new OnDialogButtonClickListener()
		{
			@Override
			public void onClick(Dialog dialog)
			{
				dialog.dismiss();
				deleteFiles(position);
			}
		}, new OnDialogButtonClickListener()
		{
			@Override
			public void onClick(Dialog dialog)
			{
				dialog.dismiss();
			}
		});
	}

	public final void deleteFiles(final int position)
	{
		try
		{
			new AsyncTask<String, String, String>()
			{
				private SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(DeleteAudioFiles.this);

						// Delete-all walks allLanguages, not just the shown rows, so flags are
						// reset for every known code and the whole code list goes to
						// deleteLanguageFolders.
						if ((position == 0) && (languages.size() > 1))
						{
							List list = new ArrayList();
							String lang;
							int len = allLanguages.size();
							for (int i = 0; i < len; i++)
							{
								lang = ((String[]) allLanguages.get(i))[2];
								list.add(lang);

								// Resets the lesson, vocabulary-audio and download flags stored
								// under this code; commit() writes synchronously, which is
								// acceptable on this background thread.
								Utils.markLessonsNotInSDCard(sp, lang);

								Utils.markVocabularyAudioNotInSDCard(sp, lang);
								sp.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + lang, false).commit();
							}

							FileUtils.deleteLanguageFolders(list);
						}
						else
						{
							String lang = ((String[]) languages.get(position))[2];

							Utils.markLessonsNotInSDCard(sp, lang);

							Utils.markVocabularyAudioNotInSDCard(sp, lang);
							sp.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + lang, false).commit();

							FileUtils.deleteFolder(lang);
						}
					}
					catch (Exception e)
					{
						// A failure is only logged; onPostExecute still rescans the disk, so the
						// list reflects whatever was actually removed.
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try
					{
						// Rescans the folders, so deleted languages drop out; if nothing is left,
						// the list simply becomes empty.
						listFiles();
						adap.notifyDataSetChanged();
						spinnerProgressDialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				protected void onPreExecute()
				{
					try
					{
						spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteAudioFiles.this);
						spinnerProgressDialog.setTitle(StringUtils.getStringDeleting());
						spinnerProgressDialog.setMessage(StringUtils.getStringTakeTime());
						spinnerProgressDialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks FileUtils which of the known codes have folders, then rebuilds languages. For example,
	 * found [FR, DE] gives [All, FR, DE], while found [FR] gives [FR].
	 */
	public final void listFiles()
	{
		try
		{
			String lang;
			List list = new ArrayList();
			int len = allLanguages.size();
			for (int i = 0; i < len; i++)
			{
				lang = ((String[]) allLanguages.get(i))[2];
				list.add(lang);
			}

			list = FileUtils.listLanguageFolders(list);

			languages.clear();

			if (list.size() > 1) languages.add(allFiles);

			if (list.size() > 0)
			{
				for (int i = 0; i < list.size(); i++)
				{
					String[] language = (String[]) codeToLanguaegMap.get(list.get(i));
					languages.add(language);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the adapter so the list re-creates its rows after the change; the language data is
	 * kept.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		try
		{
			adap = new EfficientAdapter(DeleteAudioFiles.this);
			listView.setAdapter(adap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.rd_delete_files);

			sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
			textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);
			textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);
			textSize5 = getResources().getDimensionPixelSize(R.dimen.text_size_5);

			// Defaults to 1.0 when unset. For example, a text_size_5 of 30px with a factor of 1.2
			// gives 36px labels.
			float fontSizeFactor = sharedPreference.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
			size = textSize5 * fontSizeFactor;

			listView = (ListView) findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setText(getString(R.string.delete_file_title));
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * fontSizeFactor);

			// Parsing and the folder scan run off the main thread while a spinner shows; the list
			// is bound only in onPostExecute.
			new AsyncTask<String, String, String>()
			{
				private SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						// Created here but attached to listView only if at least one row is found.
						adap = new EfficientAdapter(DeleteAudioFiles.this);
						allFiles[1] = getString(R.string.all);

						languages = new Vector();
						codeToLanguaegMap = new HashMap();
						allLanguages = new ArrayList();

						// Expects a JSON array of arrays, each holding at least three strings.
						// Index 1 is the display name and index 2 is the code used as folder and
						// map key.
						String langInfo = getIntent().getStringExtra(Constants.KEY_LANG_INFO);
						JSONArray jArray = new JSONArray(langInfo);
						JSONArray jSubArray;
						int len = jArray.length();
						for (int i = 0; i < len; i++)
						{
							jSubArray = jArray.getJSONArray(i);

							String[] stringArray = new String[3];
							stringArray[0] = jSubArray.getString(0);
							stringArray[1] = jSubArray.getString(1);
							stringArray[2] = jSubArray.getString(2);

							// Reshapes the display name for these script codes; names for other
							// codes are kept as given.
							if ("AR".equals(stringArray[2]))
							{
								stringArray[1] = ArabicHandler.formatArabic(stringArray[1]);
							}
							else if ("UR".equals(stringArray[2]))
							{
								stringArray[1] = UrduHandler.formatUrdu2(stringArray[1]);
							}
							else if ("HE".equals(stringArray[2]))
							{
								stringArray[1] = HebrewHandler.formatHebrew(stringArray[1]);
							}
							else if ("HI".equals(stringArray[2]))
							{
								stringArray[1] = HindiHandler.formatHindi(stringArray[1]);
							}
							else if ("BN".equals(stringArray[2]))
							{
								stringArray[1] = BanglaHandler.formatBangla(stringArray[1]);
							}
							else if ("MR".equals(stringArray[2]))
							{
								stringArray[1] = MarathiHandler.formatMarathi(stringArray[1]);
							}
							else if ("TE".equals(stringArray[2]))
							{
								stringArray[1] = TeluguHandler.format(stringArray[1]);
							}

							allLanguages.add(stringArray);
						}

						len = allLanguages.size();

						// If a code appears twice, the later entry wins.
						for (int i = 0; i < len; i++)
						{
							codeToLanguaegMap.put(((String[]) allLanguages.get(i))[2], (String[]) allLanguages.get(i));
						}

						listFiles();
					}
					catch (Exception e)
					{
						// A parse failure leaves the lists partly filled; onPostExecute then
						// decides from whatever languages holds.
						Log.i("DREG", "INFO:" + Utils.getException(e));
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try
					{
						spinnerProgressDialog.dismiss();

						// With no folders found, the alert is shown instead of the list, and its
						// button closes the activity.
						if (languages.size() == 0)
						{
							showNoMP3FilesInSDCardAlert();
						}
						else
						{
							listView.setAdapter(adap);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				protected void onPreExecute()
				{
					spinnerProgressDialog = DialogUtils.getProgressDialog(DeleteAudioFiles.this);
					spinnerProgressDialog.show();
				}

			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onListItemClick(int position)
	{
		buildAlertMessageDelete(position);
	}

	public final void showNoMP3FilesInSDCardAlert()
	{
		DialogUtils.showAlertMessage(DeleteAudioFiles.this, getString(R.string.no_lesson_files_in_sd_card),
				new OnDialogButtonClickListener()
				{
					@Override
					public void onClick(Dialog dialog)
					{
						dialog.dismiss();
						// Closes the activity, since there is nothing to delete.
						finish();
					}
				});
	}

	/**
	 * Reads the outer languages field on every call, so there is no separate copy to keep in sync.
	 */
	public class EfficientAdapter extends BaseAdapter
	{
		public LayoutInflater mInflater;
		public Context context;

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount()
		{
			if (languages != null) return languages.size();
			else return 0;
		}

		public Object getItem(int position)
		{
			if (languages != null) return ((String[]) languages.get(position))[1];
			else return null;
		}

		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;

			// Inflates a row once and caches its child views in the tag, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.rd_rect_imaged_list_content, null);

				holder = new ViewHolder();
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				holder.imageView = (ImageView) convertView.findViewById(R.id.flag_image);
				holder.languageName = (TextView) convertView.findViewById(R.id.language_label);

				convertView.setClickable(true);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// Looks up the flag as a raw resource named by the lower-cased code, so "FR" becomes
			// raw "fr". When no such resource exists (id 0), the image is left as it was.
			String languageCode = ((String[]) languages.get(position))[2].toLowerCase();
			int resID = context.getResources().getIdentifier(languageCode, "raw", getClass().getPackage().getName());
			if (resID != 0)
			{
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resID));
			}

			holder.languageName.setTypeface(Utils.getTypeface(context, ((String[]) languages.get(position))[2]));
			holder.languageName.setText(((String[]) languages.get(position))[1]);

			// A new listener is made on each bind so it captures this row's position; both the row
			// and its inner clickable view use it.
			OnClickListener l = new OnClickListener()
			{
				public void onClick(View v)
				{
					onListItemClick(position);
				}
			};

			convertView.setOnClickListener(l);
			holder.clickableView.setOnClickListener(l);
			holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			return convertView;
		}

		public class ViewHolder
		{
			public View clickableView;
			public ImageView imageView;
			public TextView languageName;
		}
	}
}
