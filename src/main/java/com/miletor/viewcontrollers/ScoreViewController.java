/*
 * Shows the stored scores for the current learning language as a list, lets the user share one
 * row, and deletes one or all rows after a confirmation dialog. loadData fills the shared
 * scoreLists vector from the database off the UI thread, then manageList picks which child of the
 * view animator shows and whether the remove-all button appears. EfficientAdapter reads scoreLists
 * on every call, so replacing or editing that vector and then calling manageList is what refreshes
 * the rows. Text sizes are base sizes times the font factor, kept in fields that both the
 * constructor and the preference listener update.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Vector;

public class ScoreViewController extends AbstractViewController implements View.OnClickListener {

	/**
	 * Rows are String arrays. Slot 0 is the key passed to deleteScore; slots 1, 2 and 3 are shown
	 * as name, score and date; slot 5 holds the lesson block number. loadData replaces the whole
	 * vector, and the delete dialogs edit it in place.
	 */
	public Vector scoreLists = new Vector();

	public ListView listView;
	public Button removeAllButton = null;

	public ViewAnimator mainViewAnimator;
	public View mainViewContainer;

	public TextView titleTextView, message1TextView, message2TextView, message3TextView, message4TextView;

	/**
	 * Base sizes come from the activity; size and sizeTextViewDefault already include the font
	 * factor and are the values getView applies to each row.
	 */
	public float textSize1, textSize3, textSize4, textSize5, textSizeTextViewDefault, size, sizeTextViewDefault;

	public ScoreViewController(AbstractTabRootManager mgr) {
		super(mgr, R.layout.rd_score);

		// Any failure while looking up views or reading sizes is printed, and the constructor
		// returns with the remaining fields unset.
		try {
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			textSizeTextViewDefault = getActivity().getTextSizeTextViewDefault();
			float fontFactor = getActivity().getOtherTextFontSizeFactor();
			// All sizes are pixel values scaled by the factor; for example, a base of 30 px with
			// factor 1.2 gives 36 px.
			size = textSize5 * fontFactor;
			sizeTextViewDefault = textSizeTextViewDefault * fontFactor;

			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			mainViewContainer = findViewById(R.id.main_view_container);
			listView = (ListView) findViewById(R.id.list_view);

			removeAllButton = (Button) findViewById(R.id.remove_all_button);
			removeAllButton.setOnClickListener(this);
			removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * fontFactor);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontFactor);
			message1TextView = (TextView) findViewById(R.id.message1_text_view);
			message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
			message2TextView = (TextView) findViewById(R.id.message2_text_view);
			message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
			message3TextView = (TextView) findViewById(R.id.message3_text_view);
			message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
			message4TextView = (TextView) findViewById(R.id.message4_text_view);
			message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);

			// The adapter must be set before loadData, since manageList calls notifyDataSetChanged
			// on it.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);

			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public EfficientAdapter adap;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Weights are read again from integer resources so the values resolved for the new
			// configuration apply to the container and the animator.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) mainViewAnimator.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_verti);
			mainViewAnimator.setLayoutParams(lp);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the row position captured when the row was bound; after a deletion, manageList
	 * triggers a rebind so listeners get the new positions.
	 */
	public class DeleteButtonListener implements View.OnClickListener {

		public int index;

		public DeleteButtonListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			deleteConfirmationAlertSingle(this.index);

		}
	}

	public class EfficientAdapter extends BaseAdapter implements Filterable {

		public LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

		}

		public int getCount() {
			return scoreLists.size();
		}

		public Object getItem(int position) {
			// Returns the date slot, the same one shown in dateText.
			return (String) ((String[]) scoreLists.get(position))[3];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored as the tag, so view lookups happen only when a
			// row is first inflated.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.score_list_content, null);

				holder = new ViewHolder();
				holder.deleteButton = (Button) convertView.findViewById(R.id.button_delete);
				holder.shareButton = (Button) convertView.findViewById(R.id.share_button);

				holder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
				holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
				holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
				holder.lessonText = (TextView) convertView.findViewById(R.id.lesson_index);

				convertView.setClickable(false);
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Lesson range of the block, ten lessons per block
			String lesson = "";
			try {
				// The block number from slot 5 gives ten lessons per block: 0 gives 001-010, 2
				// gives 021-030, and any value below 1 also gives 001-010. A non-numeric slot
				// leaves the label empty.
				int index = Integer.parseInt(((String[]) scoreLists.get(position))[5]);
				int maxIndex = index > 0 ? (index + 1) * 10 : 10;
				int minIndex = index > 0 ? index * 10 + 1 : 1;

				lesson = String.format("%03d-%03d", minIndex, maxIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}

			holder.scoreText.setText(((String[]) scoreLists.get(position))[2]);
			holder.nameText.setText(((String[]) scoreLists.get(position))[1]);
			holder.dateText.setText(((String[]) scoreLists.get(position))[3]);
			holder.lessonText.setText(lesson);

			// Share text is built at bind time from the row's name, score and date, so it reflects
			// the row as it was when last drawn.
			String shareText = "In '" + getString(R.string.app_name)
					+ "' ( https://play.google.com/store/apps/details?id=com.miletor.ko ) \n";
			shareText += ((String[]) scoreLists.get(position))[1];
			shareText += " scored ";
			shareText += ((String[]) scoreLists.get(position))[2];
			shareText += " at ";
			shareText += ((String[]) scoreLists.get(position))[3];

			// New listeners are set on every bind because a recycled view may now show a different
			// position.
			holder.deleteButton.setOnClickListener(new DeleteButtonListener(position));
			holder.shareButton.setOnClickListener(new ShareButtonListener(shareText));

			// Passing the position and the list size lets the helper style each row by its place
			// in the list.
			Utils.initListItemBackground(convertView, position, scoreLists.size(), true);

			// Sizes are applied on each bind, so rows pick up a changed font factor once they are
			// drawn again.
			holder.scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextViewDefault);
			holder.lessonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTextViewDefault);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		public class ViewHolder {

			public TextView scoreText;
			public TextView nameText;
			public TextView dateText;
			public TextView lessonText;
			public Button shareButton;
			public Button deleteButton;

		}
	}

	public void deleteConfirmationAlertAll() {

		DialogUtils.showAlertMessage(getActivity(), getString(R.string.delete_all_scores),
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						try {
							dialog.dismiss();
							// Passes null rather than a row key, then empties the in-memory list
							// to match.
							getActivity().getDatabaseAccessor().deleteScore(null);

							scoreLists.clear();

							manageList();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				});

	}

	public void deleteConfirmationAlertSingle(final int index) {

		DialogUtils.showAlertMessage(getActivity(), getString(R.string.delete_single_score),
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						try {

							dialog.dismiss();
							// The database row is deleted by its slot 0 key before the vector
							// entry is removed, so the key is read while index still points to it.
							getActivity().getDatabaseAccessor().deleteScore(
									((String[]) scoreLists.get(index))[0]);

							scoreLists.remove(index);

							manageList();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				});

	}

	public final void loadData() {
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
		// spinner is shown before the query and dismissed after manageList.
		AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

			public DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

			protected void onPreExecute() {

				mainViewAnimator.setDisplayedChild(1);

				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();

			}

			@Override
			protected String doInBackground(String... params) {
				try {

					// If the query throws, the previous list stays; if it returns null, manageList
					// shows the empty child.
					scoreLists = getActivity().getDatabaseAccessor().getScore(
							Utils.getLearingLanguageCode());

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;

			}

			protected void onPostExecute(String result) {
				try {

					manageList();

					spinnerProgressDialog.dismiss();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		task.execute();
	}

	/**
	 * With two or more rows, the list child and the remove-all button are shown. With exactly one
	 * row, the list shows but the button is hidden. With no rows or a null list, child 0 shows and
	 * the button is hidden.
	 */
	public final void manageList() {

		if (scoreLists != null && scoreLists.size() > 0) {

			adap.notifyDataSetChanged();
			mainViewAnimator.setDisplayedChild(1);

			if (scoreLists.size() > 1) {
				removeAllButton.setVisibility(View.VISIBLE);
				return;
			}
		} else
			mainViewAnimator.setDisplayedChild(0);

		removeAllButton.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.remove_all_button) {

			deleteConfirmationAlertAll();
		}
	}

	public class ShareButtonListener implements View.OnClickListener {

		public String text = "";

		public ShareButtonListener(String text) {
			this.text = text;

		}

		@Override
		public void onClick(View v) {

			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
			// Wraps the send intent in a chooser titled by the share string, so the user picks the
			// target app.
			getActivity().startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));

		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// A change to the score data time or to either language code reloads the list from the
			// database.
			if (Constants.KEY_SCORE_DATA_CHANGED_TIME.equals(key) || Constants.KEY_LEARNING_LANGUAGE_CODE.equals(key)
					|| Constants.KEY_USERS_SELECTED_LANGUAGE_CODE.equals(key)) {

				loadData();

			} else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				// Row sizes are only stored here; rows already on screen keep the old size until
				// getView binds them again.
				float fontFactor = getActivity().getOtherTextFontSizeFactor();
				size = textSize5 * fontFactor;
				sizeTextViewDefault = textSizeTextViewDefault * fontFactor;

				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontFactor);
				removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1 * fontFactor);
				message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
				message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
				message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
				message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * fontFactor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
