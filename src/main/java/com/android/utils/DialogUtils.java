/*
 * Builds and shows the app's custom dialogs and toasts from layout resources. Each text view is
 * scaled by a font factor kept in shared preferences under KEY_FONT_FACTOR_OTHETRS, which is 1.0
 * when absent. The factory methods inflate a layout into a Dialog and look up its title, message
 * and button views by id. They fill those views and attach click handlers that call the caller's
 * listener or, when that listener is null, dismiss the dialog. The progress factories return small
 * wrapper objects that hold the dialog and its views, so callers can update text and progress
 * later. The shorter showAlertMessage overloads only fill in defaults and delegate to the
 * two-button or one-button versions.
 */
package com.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.miletor.ko.R;

public class DialogUtils {

	/**
	 * Callback for a dialog button that receives the dialog. A supplied listener replaces the
	 * default dismiss, so it must close the dialog itself when that is wanted.
	 */
	public static interface OnDialogButtonClickListener {
		public void onClick(Dialog dialog);
	}

	/**
	 * Callback for the name-input dialog that receives the dialog and the field's current text.
	 * Nothing dismisses the dialog on its behalf.
	 */
	public static interface OnNameInputButtonClickListener {
		public void onClick(Dialog dialog, String name);
	}

	/**
	 * Holds a horizontal progress dialog and its views so progress, title and message can be
	 * changed after creation. setMax and setProgress keep the bar and the percent and count labels
	 * in step.
	 */
	public static class HorizontalProgressDialog {
		public Dialog dialog;
		public ProgressBar progressBar;
		public TextView mMessageView;
		public TextView mTitleView;
		public TextView percentView;
		public TextView detailsView;
		/**
		 * Copy of the bar's maximum, used for the label arithmetic. Change it only through setMax
		 * so the bar and the labels agree.
		 */
		public int maxValue = 100;

		public HorizontalProgressDialog(Dialog dialog, ProgressBar progressBar, TextView title, TextView message, TextView percentView,
				TextView detailsView) {
			this.dialog = dialog;
			this.progressBar = progressBar;
			this.mMessageView = message;
			this.mTitleView = title;
			this.percentView = percentView;
			this.detailsView = detailsView;
		}
		public void dismiss() {
			dialog.dismiss();
		}

		public int getProgress() {
			return progressBar.getProgress();
		}

		/**
		 * Re-applies the current progress so the percent and count labels are recomputed against
		 * the new maximum. For example, progress 50 with the max changed from 100 to 200 reads 25
		 * % and 50/200.
		 */
		public void setMax(int max) {
			maxValue = max;
			progressBar.setMax(max);
			setProgress(progressBar.getProgress());
		}

		public void setMessage(String message) {
			mMessageView.setText(message);
		}

		public void setProgress(int value) {
			// Integer division truncates: value 37 with max 200 gives 3700 / 200 = 18 %. When the
			// max is zero or negative the percent label keeps its previous text and no division
			// happens, but the count label is still rewritten.
			if(maxValue > 0) percentView.setText(Integer.toString(value * 100 / maxValue) + " %");
			detailsView.setText(Integer.toString(value) + "/" + Integer.toString(maxValue));
			progressBar.setProgress(value);
		}

		public void setSecondaryProgress(int value) {
			progressBar.setSecondaryProgress(value);
		}

		public void setTitle(String title) {
			// A null title hides the view instead of leaving empty space, and a non-null title
			// makes it visible again.
			this.mTitleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
			this.mTitleView.setText(title);
		}

		public void show() {
			dialog.show();
		}
	}

	/**
	 * Holds an indeterminate spinner dialog with its title and message views, so the text can be
	 * changed while it is showing.
	 */
	public static class SpinnerProgressDialog {
		public Dialog dialog;
		public TextView mMessageView;
		public TextView mTitleView;

		public SpinnerProgressDialog(Dialog dialog, TextView mTitleView, TextView mMessageView) {
			this.dialog = dialog;
			this.mMessageView = mMessageView;
			this.mTitleView = mTitleView;
		}

		public void dismiss() {
			this.dialog.dismiss();
		}

		public void setMessage(String txt) {
			this.mMessageView.setText(txt);
		}

		public void setTitle(String title) {
			this.mTitleView.setVisibility(title != null ? View.VISIBLE : View.GONE);
			this.mTitleView.setText(title);
		}

		public void show() {
			this.dialog.show();
		}
	}

	/**
	 * Builds a full-screen horizontal progress dialog starting at 0 of 100 but does not show it,
	 * so call show on the result. The optional button appears only when leftButtonText is
	 * non-null, and it uses buttonListener unchanged, with no automatic dismiss. A passed-in
	 * dialog has its content view replaced, so its earlier views and listeners are lost.
	 */
	public static HorizontalProgressDialog getProgressDialog(final Context context, Dialog dialog, String message, String title,
			final String leftButtonText, final OnClickListener buttonListener) {

		// a dialog passed in by the caller is reused without changing its window features
		boolean created = dialog == null;

		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
		}

		if (created) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}
		final LayoutInflater inflater = LayoutInflater.from(context);
		View views = inflater.inflate(R.layout.rd_progress_dialog_one_button, null);
		dialog.setContentView(views);

		// The window fills the screen, and with the transparent background only the layout's own
		// backgrounds are drawn.
		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Set even for a reused dialog, so the back key does not close it and only dismiss does.
		dialog.setCancelable(false);

		// The single button uses the center slot of the one-button layout.
		final Button leftButton = (Button) dialog.findViewById(R.id.button_center);

		if(leftButtonText!=null){
			leftButton.setText(leftButtonText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(buttonListener);
		} else {
			leftButton.setVisibility(View.GONE);	
		}

		final TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
		final TextView messageView = (TextView) dialog.findViewById(R.id.message_text_view);
		final TextView percentView = (TextView) dialog.findViewById(R.id.percent_text_view);
		final TextView detailsView = (TextView) dialog.findViewById(R.id.values_text_view);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progress_bar);

		HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(dialog, progressBar, titleView, messageView, percentView,
				detailsView);
		// A null title falls back to the default title string, so the title view is always visible
		// in this dialog.
		progressDialog.setTitle(title != null ? title : context.getString(R.string.dialog_default_title));
		progressDialog.setMessage(message);
		// Calling setMax(100) and then setProgress(0) makes the labels read 0 % and 0/100 before
		// the first update.
		progressDialog.setMax(100);
		progressDialog.setProgress(0);

		// getDimensionPixelSize rounds each dimension to whole pixels before the factor is
		// applied.
		float defaultTextViewSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
		float defaultButtonSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float defaultTitleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float defaultMessageSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		// Every size below is the resource size in pixels times this factor, e.g. a 40 px title
		// with factor 1.25 becomes 50 px. The sizes are set in pixel units, so they are not scaled
		// by density a second time.
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize * factor);
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMessageSize * factor);
		percentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextViewSize * factor);
		detailsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextViewSize * factor);

		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);

		return progressDialog;
	}

	/**
	 * Same as the full version, with a newly created dialog.
	 */
	public static HorizontalProgressDialog getProgressDialog(final Context context, String message, String title, final String leftButtonText,
			final OnClickListener buttonListener) {
		return getProgressDialog(context, null, message, title, leftButtonText, buttonListener);
	}

	/**
	 * Spinner dialog with the default title, keeping the layout's own message text.
	 */
	public static final SpinnerProgressDialog getProgressDialog(Context context) {
		return getProgressDialog(context, null, null);
	}

	public static final SpinnerProgressDialog getProgressDialog(Context context, String title) {
		return getProgressDialog(context, title, null);
	}

	/**
	 * Builds a full-screen spinner dialog but does not show it. Unlike the other dialogs here it
	 * is cancelable, so the back key can close it. A null title uses the default title string, and
	 * a null message leaves the layout's text in place.
	 */
	public static final SpinnerProgressDialog getProgressDialog(Context context, String title, String message) {

		Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final LayoutInflater inflater = LayoutInflater.from(context);
		View views = inflater.inflate(R.layout.rd_progress_dialog_spinning, null);
		dialog.setContentView(views);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(true);

		TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
		TextView mesgView = (TextView) dialog.findViewById(R.id.message_text_view);

		titleView.setText(title != null ? title : context.getString(R.string.dialog_default_title));
		if (message != null) mesgView.setText(message);

		float defaultTitleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float defaultMessageSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize * factor);
		mesgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMessageSize * factor);

		SpinnerProgressDialog pd = new SpinnerProgressDialog(dialog, titleView, mesgView);
		return pd;
	}

	/**
	 * Shows a non-cancelable dialog that asks for a name, prefilled with the value last saved
	 * under KEY_USER_NAME. The left button saves the field's text under that key and then calls
	 * positiveListener. The right button passes the text to negativeListener without saving it.
	 * Neither button dismisses the dialog, and both listeners are called without a null check, so
	 * both must be supplied.
	 */
	public static void popForName(final Context context, final OnNameInputButtonClickListener positiveListener,
			final OnNameInputButtonClickListener negativeListener) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		final LayoutInflater inflater = LayoutInflater.from(context);
		View views = inflater.inflate(R.layout.rd_name_input, null);
		dialog.setContentView(views);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		final Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		final Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		final EditText nameField = (EditText) dialog.findViewById(R.id.name_field);
		final TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);

		String name = Utils.getValue(Constants.KEY_USER_NAME);

		// With no stored name, the field keeps the layout's initial text.
		if (name != null) {
			nameField.setText(name);
		}

		titleView.setText(StringUtils.getStringSaveResultConfirmation());
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is saved before the callback runs, so the next call prefills with this
				// text whatever the listener does.
				Utils.putValue(Constants.KEY_USER_NAME, nameField.getText().toString());
				positiveListener.onClick(dialog, nameField.getText().toString());
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				negativeListener.onClick(dialog, nameField.getText().toString());
			}
		});

		float defaultButtonSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float defaultTitleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize * factor);

		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);
		// The dialog is shown only after the text sizes are set, whereas the alert builders show
		// first and then resize.
		dialog.show();
	}

	public static Dialog showAlertMessage(Context context, Dialog dialog, String message) {
		return showAlertMessage(context, dialog, context.getString(R.string.dialog_default_title), message, null);
	}

	public static Dialog showAlertMessage(Context context, Dialog dialog, String title, String message, final OnDialogButtonClickListener listener) {
		return showAlertMessageSingleButton(context, dialog, title, message, listener, null);
	}

	/**
	 * Three-button alert whose left, center and right buttons are positive, neutral and negative.
	 * A null button text keeps the layout's label, and a null listener makes that button only
	 * dismiss. A passed-in dialog is refilled with this layout and shown only if it is not already
	 * showing, so one dialog can carry successive messages. Returns the dialog for later
	 * dismissal.
	 */
	public static Dialog showAlertMessage(final Context context, Dialog dialog, String title, String message,
			final OnDialogButtonClickListener positiveListener, final OnDialogButtonClickListener neutralListener,
			final OnDialogButtonClickListener negativeListener, String positiveText, String neutralText, String negativeText) {

		// a dialog passed in by the caller is reused without changing its window features
		boolean created = dialog == null;

		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
		}

		if (created) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		View views = inflater.inflate(R.layout.rd_message_dialog_three_buttons, null);
		dialog.setContentView(views);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Set even on a reused dialog, so these alerts close only through their buttons or an
		// explicit dismiss.
		dialog.setCancelable(false);

		final Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		final Button centerButton = (Button) dialog.findViewById(R.id.button_center);
		final Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		final TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
		final TextView msgView = (TextView) dialog.findViewById(R.id.message_text_view);

		// Final copy for the click handlers, which cannot capture the parameter because it is
		// reassigned above.
		final Dialog d = dialog;

		// A null title removes the title row instead of showing it empty.
		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		// The message is set as plain text, unlike the two-button version, which parses it as
		// HTML.
		msgView.setText(message);

		if (positiveText != null) {
			leftButton.setText(positiveText);
		}
		if (neutralText != null) {
			centerButton.setText(neutralText);
		}
		if (negativeText != null) {
			rightButton.setText(negativeText);
		}

		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(d);
				} else {
					d.dismiss();
				}
			}
		});

		centerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (neutralListener != null) {
					neutralListener.onClick(d);
				} else {
					d.dismiss();
				}
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(d);
				} else {
					d.dismiss();
				}
			}
		});

		// A reused dialog that is already on screen shows the new content without a second show
		// call.
		if (!dialog.isShowing()) {
			dialog.show();
		}

		// The text sizes are applied after show and take effect on the views already on screen.
		float defaultButtonSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float defaultTitleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float defaultMessageSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize * factor);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMessageSize * factor);

		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);
		centerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);

		return dialog;
	}

	/**
	 * Two-button alert whose message is parsed as HTML, so tags such as <b> are rendered and a
	 * literal < must be escaped. Otherwise it follows the three-button rules: null texts keep the
	 * layout labels, null listeners dismiss, and a passed-in dialog is reused and shown only if it
	 * is hidden.
	 */
	public static Dialog showAlertMessage(Context context, Dialog dialog, String title, String message,
			final OnDialogButtonClickListener positiveListener, final OnDialogButtonClickListener negativeListener, String positiveText,
			String negativeText) {

		// a dialog passed in by the caller is reused without changing its window features
		boolean created = dialog == null;

		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
		}

		if (created) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		View views = inflater.inflate(R.layout.rd_message_dialog_two_buttons, null);
		dialog.setContentView(views);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);

		final Button leftButton = (Button) dialog.findViewById(R.id.button_left);
		final Button rightButton = (Button) dialog.findViewById(R.id.button_right);
		final TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
		final TextView msgView = (TextView) dialog.findViewById(R.id.message_text_view);

		final Dialog d = dialog;

		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		msgView.setText(Html.fromHtml(message));

		if (positiveText != null) {
			leftButton.setText(positiveText);
		}
		if (negativeText != null) {
			rightButton.setText(negativeText);
		}

		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(d);
				} else {
					d.dismiss();
				}
			}
		});

		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(d);
				} else {
					d.dismiss();
				}
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

		float defaultButtonSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float defaultTitleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float defaultMessageSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize * factor);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMessageSize * factor);

		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);

		return dialog;
	}

	/**
	 * One-button alert with the default title, whose button only dismisses.
	 */
	public static Dialog showAlertMessage(Context context, String message) {
		return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), message, null);
	}

	/**
	 * One-button alert with the default title. A non-null listener replaces the dismiss.
	 */
	public static Dialog showAlertMessage(Context context, String message, final OnDialogButtonClickListener listener) {
		return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), message, listener);
	}

	/**
	 * Two-button alert with the default title and the layout's button labels. The message is
	 * parsed as HTML.
	 */
	public static Dialog showAlertMessage(Context context, String message, final OnDialogButtonClickListener positiveListener,
			final OnDialogButtonClickListener negativeListener) {
		return showAlertMessage(context, null, context.getString(R.string.dialog_default_title), message, positiveListener, negativeListener,
				null, null);
	}

	/**
	 * One-button alert with the caller's title, or with no title row when the title is null.
	 */
	public static Dialog showAlertMessage(Context context, String title, String message) {
		return showAlertMessage(context, null, title, message, null);
	}

	public static Dialog showAlertMessage(Context context, String title, String message, final OnDialogButtonClickListener listener) {
		return showAlertMessage(context, null, title, message, listener);
	}

	public static Dialog showAlertMessage(Context context, String title, String message, final OnDialogButtonClickListener positiveListener,
			final OnDialogButtonClickListener negativeListener) {
		return showAlertMessage(context, null, title, message, positiveListener, negativeListener, null, null);
	}

	/**
	 * Creates a new two-button dialog with custom button labels.
	 */
	public static Dialog showAlertMessage(Context context, String title, String message, final OnDialogButtonClickListener positiveListener,
			final OnDialogButtonClickListener negativeListener, String positiveText, String negativeText) {
		return showAlertMessage(context, null, title, message, positiveListener, negativeListener, positiveText, negativeText);
	}

	/**
	 * One-button alert whose center button shows positiveText, or the layout label when it is
	 * null. The button calls listener, or dismisses when listener is null. A passed-in dialog is
	 * refilled and shown only if it is not already showing, and the message is plain text.
	 */
	public static Dialog showAlertMessageSingleButton(Context context, Dialog dialog, String title, final String message,
			final OnDialogButtonClickListener listener, String positiveText) {

		// a dialog passed in by the caller is reused without changing its window features
		boolean created = dialog == null;

		if (dialog == null) {
			dialog = new Dialog(context, android.R.style.Theme_Dialog);
		}

		if (created) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		View views = inflater.inflate(R.layout.rd_message_dialog_one_button, null);
		dialog.setContentView(views);

		dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.setCancelable(false);

		final Button centerButton = (Button) dialog.findViewById(R.id.button_center);
		final TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
		final TextView msgView = (TextView) dialog.findViewById(R.id.message_text_view);

		final Dialog d = dialog;

		if (title == null) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		msgView.setText(message);

		if (positiveText != null) {
			centerButton.setText(positiveText);
		}

		centerButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(d);
				} else {
					d.dismiss();
				}
			}
		});

		if (!dialog.isShowing()) {
			dialog.show();
		}

		float defaultButtonSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
		float defaultTitleSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title);
		float defaultMessageSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_3);
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize * factor);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultMessageSize * factor);
		centerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultButtonSize * factor);

		return dialog;
	}

	/**
	 * Hints of a step; with the check box shown, OK can turn the hints off (KEY_SHOW_STEPS_INSTRUCTION)
	 */
	public static Dialog showStepAlertMessage(Context context, int stepIndex, boolean isCheckBoxShown, String hint1, String hint2,
			String checkedMessage, SharedPreferences sharedPreferences) {
		// Built fresh on every call. Unlike the alerts above, the window size is not set, so the
		// dialog keeps the size that the theme and layout give it.
		Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.rd_step_alert_dialog, null));
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		final TextView titleView = (TextView) dialog.findViewById(R.id.title_text_view);
		final TextView msgView = (TextView) dialog.findViewById(R.id.message_text_view);
		final TextView checkedMessageView = (TextView) dialog.findViewById(R.id.tv_checked_message);
		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_do_not_show_again);

		((TextView) dialog.findViewById(R.id.tv_step_circle)).setText(Integer.toString(stepIndex));
		titleView.setText(hint1);
		msgView.setText(hint2);
		checkedMessageView.setText(checkedMessage);
		// The check box is hidden rather than removed, and OK reads its state whether or not it is
		// shown.
		checkBox.setVisibility(isCheckBoxShown ? View.VISIBLE : View.GONE);
		// The checked message starts with whatever visibility the layout gives it and changes only
		// when the box is toggled.
		checkBox.setOnCheckedChangeListener(new ShowCheckedMessage(checkedMessageView));
		// OK writes the opposite of the box's state to KEY_SHOW_STEPS_INSTRUCTION and then
		// dismisses: checked stores false and unchecked stores true.
		dialog.findViewById(R.id.button_center).setOnClickListener(new SaveStepsInstructionChoice(checkBox, dialog, sharedPreferences));

		// The factor is read from the passed preferences rather than the default ones used
		// elsewhere, so it applies only if that preferences file holds the key.
		float factor = sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_dialog_title) * factor);
		msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_3) * factor);

		dialog.show();
		return dialog;
	}

	/**
	 * Shows a custom toast with the app icon and the message, centered vertically. An Activity is
	 * required for its layout inflater. durationFlag goes straight to Toast.setDuration, so it
	 * takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void showToast(Activity context, String message, int durationFlag) {

		LayoutInflater inflater = context.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout, null);

		// set a message
		ImageView imageView = (ImageView) layout.findViewById(R.id.image);
		imageView.setImageResource(R.drawable.icon);
		TextView textView = (TextView) layout.findViewById(R.id.text);
		textView.setText(message);

		float defaultTextViewSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
		float factor = PreferenceManager.getDefaultSharedPreferences(context).getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextViewSize * factor);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(durationFlag);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Shows the checked message while the box is checked and removes it from the layout while
	 * unchecked. Any exception is printed and ignored.
	 */
	static class ShowCheckedMessage implements OnCheckedChangeListener {

		public TextView checkedMessageView;

		ShowCheckedMessage(TextView checkedMessageView) {
			this.checkedMessageView = checkedMessageView;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
			try {
				checkedMessageView.setVisibility(checked ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * OK handler for the step dialog that records the check box choice and then closes the dialog.
	 */
	static class SaveStepsInstructionChoice implements OnClickListener {

		public CheckBox checkBox;
		public Dialog dialog;
		public SharedPreferences sharedPreferences;

		SaveStepsInstructionChoice(CheckBox checkBox, Dialog dialog, SharedPreferences sharedPreferences) {
			this.checkBox = checkBox;
			this.dialog = dialog;
			this.sharedPreferences = sharedPreferences;
		}

		@Override
		public void onClick(View v) {
			try {
				// commit writes synchronously before the dialog closes. If the write throws, the
				// exception is printed and dismiss is skipped, leaving the dialog open.
				sharedPreferences.edit().putBoolean(Constants.KEY_SHOW_STEPS_INSTRUCTION, !checkBox.isChecked()).commit();
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Positive-button handler with the same rule as the inline handlers: a non-null listener is
	 * called instead of dismissing, otherwise the dialog is dismissed.
	 */
	static class PositiveButtonClick implements OnClickListener {

		public Dialog dialog;
		public DialogUtils.OnDialogButtonClickListener positiveListener;

		PositiveButtonClick(Dialog dialog, DialogUtils.OnDialogButtonClickListener positiveListener) {
			this.dialog = dialog;
			this.positiveListener = positiveListener;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.OnDialogButtonClickListener listener = positiveListener;
			if (listener != null) {
				listener.onClick(dialog);
			} else {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Negative-button counterpart of PositiveButtonClick, following the same listener-or-dismiss
	 * rule.
	 */
	static class NegativeButtonClick implements OnClickListener {

		public Dialog dialog;
		public DialogUtils.OnDialogButtonClickListener negativeListener;

		NegativeButtonClick(Dialog dialog, DialogUtils.OnDialogButtonClickListener negativeListener) {
			this.dialog = dialog;
			this.negativeListener = negativeListener;
		}

		@Override
		public void onClick(View v) {
			DialogUtils.OnDialogButtonClickListener listener = negativeListener;
			if (listener != null) {
				listener.onClick(dialog);
			} else {
				dialog.dismiss();
			}
		}

	}

	/**
	 * Forwards the name field's current text to the listener without saving it or dismissing the
	 * dialog. The listener must be non-null.
	 */
	static class NamePositiveButtonClick implements OnClickListener {

		public Dialog dialog;
		public EditText nameField;
		public DialogUtils.OnNameInputButtonClickListener positiveListener;

		NamePositiveButtonClick(Dialog dialog, EditText nameField, DialogUtils.OnNameInputButtonClickListener positiveListener) {
			this.dialog = dialog;
			this.nameField = nameField;
			this.positiveListener = positiveListener;
		}

		@Override
		public void onClick(View v) {
			positiveListener.onClick(dialog, nameField.getText().toString());
		}

	}

	/**
	 * Negative counterpart of NamePositiveButtonClick, with the same requirement that the listener
	 * be non-null.
	 */
	static class NameNegativeButtonClick implements OnClickListener {

		public Dialog dialog;
		public EditText nameField;
		public DialogUtils.OnNameInputButtonClickListener negativeListener;

		NameNegativeButtonClick(Dialog dialog, EditText nameField, DialogUtils.OnNameInputButtonClickListener negativeListener) {
			this.dialog = dialog;
			this.nameField = nameField;
			this.negativeListener = negativeListener;
		}

		@Override
		public void onClick(View v) {
			negativeListener.onClick(dialog, nameField.getText().toString());
		}

	}

}
