/*
 * Builds a full-screen dialog with no title bar that shows one lesson step. It shows a lesson
 * number in a circular badge, two learning-language sentences with optional transliterations, two
 * native-language sentences, two flags, a lesson image and one play button per sentence. Text
 * sizes are the activity's base sizes multiplied by per-language factors. Each play button plays
 * its audio file if the file exists, or downloads it from the stored path and then plays it.
 * Closing or cancelling stops playback and forwards to the caller's cancel listener, and the close
 * button also notifies the steps controller first.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.miletor.ko.FiftyLanguagesActivity;
import com.miletor.ko.R;

import java.io.File;
import java.util.Locale;

public class StepOpenerDialog extends Dialog {
	private View contentView;
	private AbstractTabRootManager atrm;
	private FiftyLanguagesActivity fla;
	/**
	 * Download source for audio files that are missing locally; while it is null, a missing file
	 * is neither downloaded nor played.
	 */
	private String url;
	private TextView tvLessonNo, tvLearning1, tvLearning2;
	private TextView tvTrLearning1, tvTrLearning2, tvNative1, tvNative2;
	private ImageButton playButtom1, playButtom2;
	private Button buttonClose;
	private float textSize0, textSize4, textSize6;

	/**
	 * learningTexts must hold at least four entries (two sentences, then their two
	 * transliterations) and nativeTexts at least two, and file1 and file2 pair with the first and
	 * second sentence. Any exception during setup is printed and swallowed, which leaves the
	 * dialog partly built.
	 */
	public StepOpenerDialog(final StepsViewController stepsViewController,
			AbstractTabRootManager atrm, final OnCancelListener onCancelListener,
			int lessonNo, Bitmap lessonBitmap, Bitmap nativeFlag,
			Bitmap learningFlag, final File file1, final File file2,
			String pathToExtractContent, String[] learningTexts,
			String[] nativeTexts) {
		super(atrm.getActivity());
		try {
			this.atrm = atrm;
			this.fla = atrm.getActivity();
			// Window features must be requested before setContentView, so this call has to stay
			// ahead of the inflation below.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// make dialog background transparent.
			getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			LayoutInflater inflater = LayoutInflater.from(fla);
			View v = inflater.inflate(R.layout.rd_step_opener, null);
			setContentView(v);

			// Runs after setContentView so the transparent window covers the whole screen rather
			// than wrapping its content.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			setCancelable(true);
			
			url = pathToExtractContent;

			// text size
			textSize0 = fla.getTextSize0();
			textSize4 = fla.getTextSize4();
			textSize6 = fla.getTextSize6();
			float nativeLangFontSizeFactor = fla.getNativeLangFontSizeFactor();
			float learningLangFontSizeFactor = fla
					.getLearningLangFontSizeFactor();
			float otherTextFontSizeFactor = fla.getOtherTextFontSizeFactor();

			tvLessonNo = (TextView) v.findViewById(R.id.tv_lesson_no);
			tvLearning1 = (TextView) v.findViewById(R.id.tv_learning_1);
			tvLearning1.setTypeface(Utils.getTypeface(fla,
					Utils.getLearingLanguageCode()));
			tvLearning2 = (TextView) v.findViewById(R.id.tv_learning_2);
			tvLearning2.setTypeface(Utils.getTypeface(fla,
					Utils.getLearingLanguageCode()));
			tvTrLearning1 = (TextView) v.findViewById(R.id.tv_tr_learning_1);
			tvTrLearning2 = (TextView) v.findViewById(R.id.tv_tr_learning_2);

			// set text size
			tvLessonNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize6
					* learningLangFontSizeFactor);
			tvLearning1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* learningLangFontSizeFactor);
			tvLearning2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* learningLangFontSizeFactor);
			tvLearning1.setText(learningTexts[0]);
			tvLearning2.setText(learningTexts[1]);

			// Transliterations are shown only as a pair: if either entry is null, both views are
			// hidden and neither text is set.
			if (learningTexts[2] != null && learningTexts[3] != null) {
				tvTrLearning1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0
						* otherTextFontSizeFactor);
				tvTrLearning2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize0
						* otherTextFontSizeFactor);
				tvTrLearning1.setText(learningTexts[2]);
				tvTrLearning2.setText(learningTexts[3]);
				tvTrLearning1.setVisibility(View.VISIBLE);
				tvTrLearning2.setVisibility(View.VISIBLE);
			} else {
				tvTrLearning1.setVisibility(View.GONE);
				tvTrLearning2.setVisibility(View.GONE);
			}

			tvNative1 = (TextView) v.findViewById(R.id.tv_native_1);
			tvNative1.setTypeface(Utils.getTypeface(fla,
					Utils.getUserNativeLanguageCode()));
			tvNative1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* nativeLangFontSizeFactor);
			tvNative1.setText(nativeTexts[0]);

			tvNative2 = (TextView) v.findViewById(R.id.tv_native_2);
			tvNative2.setTypeface(Utils.getTypeface(fla,
					Utils.getUserNativeLanguageCode()));
			tvNative2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4
					* nativeLangFontSizeFactor);
			tvNative2.setText(nativeTexts[1]);

			((ImageView) v.findViewById(R.id.iv_lesson))
					.setImageBitmap(lessonBitmap);
			((ImageView) v.findViewById(R.id.iv_flag_native))
					.setImageBitmap(nativeFlag);
			((ImageView) v.findViewById(R.id.iv_flag_learning))
					.setImageBitmap(learningFlag);

			playButtom1 = (ImageButton) v.findViewById(R.id.play_button_1);
			playButtom2 = (ImageButton) v.findViewById(R.id.play_button_2);
			buttonClose = (Button) v.findViewById(R.id.button_close);

			tvLessonNo.setText(Integer.toString(lessonNo));

			// Play icons are two thirds of the learning text size, so textSize4 30 px with a
			// factor of 1.5 gives 2 × 1.5 × 30 / 3 = 30 px, truncated to an int.
			int size = (int) (2.0f * learningLangFontSizeFactor * textSize4 / 3.0f);
			Bitmap bitmap = BitmapFactory.decodeResource(fla.getResources(),
					R.drawable.icon_play);
			playButtom1.setImageBitmap(ImageUtils.getResizeImage(bitmap, size,
					size));
			Bitmap bitmap2 = BitmapFactory.decodeResource(fla.getResources(),
					R.drawable.icon_play);
			playButtom2.setImageBitmap(ImageUtils.getResizeImage(bitmap2,
					size, size));

			// Each button is bound to its own file, so the first play button always plays the
			// audio for the first sentence and the second plays the audio for the second.
			playButtom1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					processPlayback(file1);
				}
			});

			playButtom2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					processPlayback(file2);
				}
			});

			// dismiss() does not fire the dialog's cancel listener, so this handler calls the
			// caller's listener itself. If showStepAlertMessage throws, the remaining steps are
			// skipped, including stopping playback and dismissing.
			buttonClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						stepsViewController.showStepAlertMessage(true, 1);

						Utils.stopPlaying();
						onCancelListener.onCancel(StepOpenerDialog.this);
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Covers back-press and outside-touch cancels, which reach here instead of the close
			// button, so playback is stopped on those paths too.
			setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					try {
						onCancelListener.onCancel(StepOpenerDialog.this);

						Utils.stopPlaying();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Deferred until after layout, because the badge is sized from the measured dimensions
			// of the lesson-number view, which are still zero during construction.
			v.post(new Runnable() {

				@Override
				public void run() {
					setLessonBackground();
				}
			});

			Resources res = fla.getResources();
			int textSize = res.getDimensionPixelSize(R.dimen.text_size_3);
			// The close icon is 1.5 times text_size_3; for example, 20 px gives a 30 px square
			// icon.
			int iconSize = (int) (textSize * 1.5f);
			Bitmap saveDialogIcon = BitmapFactory.decodeResource(
					fla.getResources(), R.drawable.icon_save_language);
			buttonClose
					.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(fla.getResources(), ImageUtils
									.getResizeImage(saveDialogIcon, iconSize,
											iconSize)), null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scales the circle drawable to a width equal to the larger measured dimension of the
	 * lesson-number view and a height equal to its measured height, then sets the result as that
	 * view's background.
	 */
	private void setLessonBackground() {
		try {
			int size = tvLessonNo.getMeasuredHeight();
			// to get a circle
			Bitmap circleBitmap = ImageUtils.getResizeImage(BitmapFactory
					.decodeResource(fla.getResources(), R.drawable.circle), Math
					.max(tvLessonNo.getMeasuredWidth(),
							tvLessonNo.getMeasuredHeight()), size);
			BitmapDrawable circularDrawable = new BitmapDrawable(
					fla.getResources(), circleBitmap);
			// setBackground exists only from API 16; older devices use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				tvLessonNo.setBackground(circularDrawable);
			} else {
				tvLessonNo.setBackgroundDrawable(circularDrawable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A file counts as present only if it exists and is non-empty, so a zero-length file left
	 * behind is downloaded again rather than played.
	 */
	private void processPlayback(final File file) {

		try {
			// Playback completion needs no follow-up here, so the listener is intentionally empty.
			final OnCompletionListener onCompletionListener = new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			};
			if (file.exists() && file.length() > 0) {
				Utils.playFile(file, fla, onCompletionListener);
			} else {
				if (Utils.isDeviceOnline(fla)) {
					// When the device is online but there is no download path, nothing happens and
					// no message is shown.
					if (url != null) {
						// The downloading string is a format pattern that takes the audio-file
						// label as its argument; Locale.ENGLISH keeps the formatting independent
						// of the device locale.
						String message = String.format(Locale.ENGLISH,
								fla.getString(R.string.downloading),
								fla.getString(R.string.audio_file));
						DialogUtils.showToast(fla, message,
								Toast.LENGTH_SHORT);

						DownloadCompleteListener listener = new DownloadCompleteListener() {
							@Override
							public void success() {
								// Playback starts only after the download reports success; on
								// failure the user sees a server-down toast instead.
								Utils.playFile(file, fla, onCompletionListener);
							}

							@Override
							public void exception(Exception e) {
								DialogUtils.showToast(fla,
										StringUtils.getStringServerDown(),
										Toast.LENGTH_LONG);
							}
						};
						FileUtils.downloadFile(fla, file, listener, url);
					}
				} else {
					DialogUtils.showToast(fla, fla
							.getString(R.string.message_go_online),
							Toast.LENGTH_LONG);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
