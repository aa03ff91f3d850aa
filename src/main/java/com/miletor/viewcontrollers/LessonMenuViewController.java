/*
 * Shows a list of lesson categories built from the lesson files that FileUtils lists for the
 * learning language, and opens the one chosen. The constructor sizes the title from the activity's
 * text sizes and font factor. It then runs a background task that keeps the names starting with
 * "LESSONS_", reduces them to unique 12-character prefixes and fills the shared items vector,
 * which the inner adapter reads to draw rows. When no matching file comes back, an alert is shown
 * that closes this controller. A row click hands the chosen prefix to a PlayLessonsViewController,
 * and font-factor changes resize the title and rows.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LessonMenuViewController extends AbstractViewController
{
	public View v;
	public TextView titleTextView;
	public ListView listView;
	public EfficientAdapter adap;
	/**
	 * Each element is a String[3] holding the 12-character lesson prefix, the display label and
	 * the category part used for the icon and typeface; it stays null until the background task
	 * finds lesson files.
	 */
	public Vector items;
	public float textSize3;
	/**
	 * size is the row label text size in pixels, textSize5 scaled by the other-text font factor,
	 * and it is recomputed when that factor changes.
	 */
	public float textSize5, size;

	public LessonMenuViewController(final AbstractTabRootManager actv)
	{
		super(actv, R.layout.rd_lessons_menu);
		try {
			textSize3		= getActivity().getTextSize3();
			textSize5		= getActivity().getTextSize5();
			final float ff	= getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * ff;

			v 											= getView();
			listView									= (ListView) v.findViewById(R.id.list_view);
			titleTextView								= (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (textSize3 * ff));

			// Show progress dialog box ..
			new AsyncTask<String, String, String>()
			{
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
				// Kept as a field so onPostExecute can tell whether any lesson file was found; it
				// stays null if the listing throws.
				private String[] lessonFiles	= null;

				@Override
				protected void onPreExecute()
				{
					try {
						spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected String doInBackground(String... params)
				{
					try {
						lessonFiles = FileUtils.getFileList(Utils.getLearingLanguageCode(), new FilenameFilter()
						{
							@Override
							public boolean accept(File dir, String filename)
							{
								return filename.startsWith("LESSONS_");
							}
						});

						if (lessonFiles != null && lessonFiles.length > 0) {
							String fileName	= null;
							String fileName_Display   = null;
							List list				= new ArrayList();

							// items is filled here on the worker thread and only reaches the list
							// through the adapter created in onPostExecute.
							items 		= new Vector();

							for (int i = 0; i < lessonFiles.length; i++) {
								// Only the first 12 characters identify a lesson, so files sharing
								// a prefix collapse into one row; substring(0, 12) requires every
								// matched name to be at least 12 characters long.
								fileName	= lessonFiles[i].substring(0, 12);

								if (!list.contains(fileName)) {
									list.add(fileName);
								}
							}

							for (int i = 0; i < list.size(); i++) {
								// Worked example: prefix "LESSONS_01AB" gives strCategory "01AB"
								// once the 8-character "LESSONS_" part is dropped, strCat "AB",
								// and the display label "01 > AB".
								final String strCategory = ((String) list.get(i)).substring(8);
								final String  	strCat = strCategory.substring(2);
								fileName_Display =strCategory.substring(0,2)+" > "+strCat;
								items.add(new String[] { ((String) list.get(i)), fileName_Display, strCat });
							}

							return null;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try {
						// The same test as in doInBackground chooses between filling the list and
						// showing the no-lessons alert, after which the progress dialog is
						// dismissed.
						if (lessonFiles != null && lessonFiles.length > 0) {
							adap = new EfficientAdapter(getActivity());
							listView.setAdapter(adap);
						} else {
							showNoSoundfileDownloadedAlert();
						}
						spinnerProgressDialog.dismiss();
					} catch (Exception e)
					{
						e.printStackTrace();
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
			// A new adapter makes every row rebuild after a configuration change; while items is
			// still null it shows zero rows.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onListItemClick(final int id)
	{
		try {
			final Bundle args = new Bundle();
			// id is the row position, so it indexes items directly; element 0 is the lesson prefix
			// the next screen receives under KEY_LESSON_PREFIX.
			args.putString(Constants.KEY_LESSON_PREFIX, ((String[]) items.get(id))[0]);
			final AbstractViewController controller = new PlayLessonsViewController(getTabRootManager(), args);
			pushViewController(controller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String fontSizeKey)
	{
		try {
			// Only the other-text font factor key is handled: the title and the size used by
			// getView are rescaled and the rows redrawn.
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

	/**
	 * Adapter over the outer items vector; it holds no data of its own, so changes to items appear
	 * after notifyDataSetChanged or a new adapter.
	 */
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
		 * The number of items in the list is the number of lessons found.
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
		 * Returns the display name of the lesson at the given index.
		 *
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		@Override
		public Object getItem(final int index)
		{
			if (items != null) {
				return ((String[]) items.get(index))[1];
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_listview_content, null);
				holder = new ViewHolder();
				holder.imageView 		= (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable 		= (TextView) convertView.findViewById(R.id.list_label);
				holder.clickableView 	= convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The category part, lowercased, is looked up as a raw resource name in the activity's
			// package; getIdentifier returns 0 when no such resource exists, and then the icon is
			// left unchanged.
			String res = ((String[]) items.get(position))[2];
			res = res.toLowerCase();
			 int resourceId = context.getResources().getIdentifier(res, "raw",
					 getActivity().getClass().getPackage().getName());
			if (resourceId != 0) {
				holder.imageView.setImageResource(resourceId);
			}

			 holder.listLable.setTypeface(Utils.getTypeface(context, ((String[]) items.get(position))[2]));// assigining the type face of lesson

			holder.listLable.setText(((String[]) items.get(position))[1]);
			// A new listener is bound on every call because recycled row views move between
			// positions; only the clickable child view responds, and the row's own listener is
			// cleared below.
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
			return convertView;
		}
	}

	/**
	 * Shown when no lesson file was found; pressing the dialog button dismisses it and calls
	 * finish() on this controller.
	 */
	public final void showNoSoundfileDownloadedAlert()
	{
		try {
			DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringLessonsNotDownloaded(), new DialogUtils.OnDialogButtonClickListener()
			{
				@Override
				public void onClick(Dialog dialog)
				{
					dialog.dismiss();
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
