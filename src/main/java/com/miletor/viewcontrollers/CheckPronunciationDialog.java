/*
 * Shows a full-screen pronunciation-practice dialog with a learning-language phrase, an optional
 * translation, native-language text and an optional thumbnail, and lets the user record their own
 * voice and compare it with a reference clip. The constructor builds the views and wires the
 * listeners. The record, stop and replay buttons form a small state machine: onStartClick records
 * to a fixed file, onStopClick ends the recording, and onReplyClick calls processPlayback.
 * processPlayback plays the recording at a raised music volume, then restores the volume and plays
 * the reference clip, downloading it first when needed. The close button and the cancel listener
 * both stop recording, restore the volume and stop playback.
 */
package com.miletor.viewcontrollers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.AudioRecorder;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.miletor.ko.AudioListener;
import com.miletor.ko.FiftyLanguagesActivity;
import com.miletor.ko.R;

import java.io.File;
import java.util.Locale;

public class CheckPronunciationDialog extends Dialog {

	/**
	 * file is the reference clip played after the user's recording and is downloaded from url when
	 * it is missing or empty; outputFile is the user's recording, recreated on each start.
	 */
	public File file, outputFile;
	public String url;
	public AudioRecorder audioRecorder;
	public ImageButton startButton,stopButton,replayButtom;
	public Button buttonClose;
	public TextView topTextView,textViewTr,botomTextView;
	public Bitmap bmStartEnabled,bmStartDisabled,bmStopEnabled, bmStopDisabled, bmReplyEnabled, bmReplyDisabled;
	public AudioManager audioManager;
	/**
	 * Music-stream volume read once in the constructor; setVolume scales from it and restoreVolume
	 * writes it back, so the stream returns to this snapshot rather than to any level set while
	 * the dialog was open.
	 */
	public int deviceCallVol;
	/**
	 * True only between a setVolume that raised the stream and the next restoreVolume, so the
	 * boost is applied and undone at most once per playback.
	 */
	public boolean isVolumeSet;
	public float textSize0;
	public float textSize4;
	public AbstractTabRootManager atrm;
	public FiftyLanguagesActivity fla;
	
	/**
	 * Expects atrm.getActivity() to be non-null, since the dialog's context and all resources,
	 * sizes and services come from it.
	 */
	@SuppressLint("CutPasteId")
	public CheckPronunciationDialog(AbstractTabRootManager atrm, final AudioListener audioListener, final File file,
			String url, String topText, String trText, String botomText, Bitmap bitmap) {
		super(atrm.getActivity());
		
		// Any exception during setup is only logged, which can leave the dialog partly built with
		// some views or listeners missing.
		try {
			this.atrm = atrm;
			this.fla = atrm.getActivity();
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The transparent window background plus MATCH_PARENT layout make the inflated layout
			// alone define the visible card.
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			View rlLayout = LayoutInflater.from(fla).inflate(R.layout.rd_practice_pronunciation, null);
			setContentView(rlLayout);
			this.getWindow().setLayout(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			audioManager = (AudioManager)fla.getSystemService(Context.AUDIO_SERVICE);
	        isVolumeSet = false;
			this.file = file;
			this.url = url;
			deviceCallVol = Utils.getStreamVolume(AudioManager.STREAM_MUSIC);
			textSize0 = fla.getTextSize0();
			textSize4 = fla.getTextSize4();
			float langFontSizeFactor1 = fla.getNativeLangFontSizeFactor();
			float langFontSizeFactor2 = fla.getLearningLangFontSizeFactor();
			float langFontSizeFactor3 = fla.getOtherTextFontSizeFactor();
			//Layout
			View container = rlLayout.findViewById(R.id.container_image_and_text);
			View ivThumbContainer = rlLayout.findViewById(R.id.iv_thumb_container);
			ImageView ivThumb = (ImageView) rlLayout.findViewById(R.id.iv_thumb);
			if (bitmap != null) {
				ivThumb.setImageBitmap(bitmap);
				ivThumbContainer.setVisibility(View.VISIBLE);
			} else {
				ivThumbContainer.setVisibility(View.GONE);
			}
			String learnLang = Utils.getLearingLanguageCode();
			String nativeLang = Utils.getUserNativeLanguageCode();
			topTextView = (TextView) rlLayout.findViewById(R.id.top_text_view);
			// The top text uses the learning language's typeface and factor and the bottom text
			// the native language's, both scaled from textSize4 and applied in raw pixels.
			topTextView.setTypeface(Utils.getTypeface(fla, learnLang));
			topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, langFontSizeFactor2 * textSize4);
			topTextView.setText(topText);
			this.textViewTr = (TextView) rlLayout.findViewById(R.id.text_view_tr);
			// A null translation hides the line entirely, while an empty string still leaves it
			// visible.
			if (trText != null) {
				textViewTr.setTextSize(TypedValue.COMPLEX_UNIT_PX, langFontSizeFactor3 * textSize0);
				textViewTr.setText(trText);
				textViewTr.setVisibility(View.VISIBLE);
			} else {
				textViewTr.setVisibility(View.GONE);
			}
			botomTextView = (TextView) rlLayout.findViewById(R.id.text_view_1);
			botomTextView.setTypeface(Utils.getTypeface(fla, nativeLang));
			botomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, langFontSizeFactor1 * textSize4);
			botomTextView.setText(botomText);
			startButton = (ImageButton)rlLayout.findViewById(R.id.start_button);
			stopButton = (ImageButton)rlLayout.findViewById(R.id.stop_button);
			replayButtom = (ImageButton)rlLayout.findViewById(R.id.replay_button);
			buttonClose =(Button)rlLayout.findViewById(R.id.button_close);
			//loading images
			int imageDimension = this.fla.getResources().getDimensionPixelSize(R.dimen.list_stamp_image_dimension);
			// Each icon has a colour and a gray variant, decoded once and resized to a square of
			// list_stamp_image_dimension pixels; the buttons swap between them to mirror their
			// enabled state.
			bmStartEnabled = ImageUtils.getResizeImage(BitmapFactory.decodeResource(fla.getResources(), R.drawable.icon_record), imageDimension, imageDimension);
			bmStartDisabled = ImageUtils.getResizeImage(BitmapFactory.decodeResource(fla.getResources(), R.drawable.icon_record_gray), imageDimension, imageDimension);
			bmStopEnabled = ImageUtils.getResizeImage(BitmapFactory.decodeResource(fla.getResources(), R.drawable.icon_stop), imageDimension, imageDimension);
			bmStopDisabled = ImageUtils.getResizeImage(BitmapFactory.decodeResource(fla.getResources(), R.drawable.icon_stop_gray), imageDimension, imageDimension);
			bmReplyEnabled = ImageUtils.getResizeImage(BitmapFactory.decodeResource(fla.getResources(), R.drawable.icon_play), imageDimension, imageDimension);
			bmReplyDisabled = ImageUtils.getResizeImage(BitmapFactory.decodeResource(fla.getResources(), R.drawable.icon_play_gray), imageDimension, imageDimension);
			//initializing buttons
			startButton.setImageBitmap(bmStartEnabled);
			startButton.setEnabled(true);
			stopButton.setImageBitmap(bmStopDisabled);
			stopButton.setEnabled(false);
			replayButtom.setImageBitmap(bmReplyDisabled);
			replayButtom.setEnabled(false);
			//Listeners
			container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping anywhere on the card acts on the first enabled button in the order
					// start, stop, replay, so repeated taps step through record, stop and replay.
					if (startButton.isEnabled()) {
						onStartClick(audioListener);
					} else if (stopButton.isEnabled()) {
						onStopClick();
					} else if (replayButtom.isEnabled()) {
						onReplyClick();
					}
				}
			});
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onStartClick(audioListener);
				}
			});
			
			stopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onStopClick();
				}
			});
			
			replayButtom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onReplyClick();
				}
			});

			buttonClose.setOnClickListener(new View.OnClickListener()			
			{
				public void onClick(View view) 
				{	
					try
					{
						//stopping audio recorder
						if(audioRecorder != null){
							audioRecorder.stop();
							audioRecorder = null;
						}
						restoreVolume();
						Utils.stopPlaying();
						CheckPronunciationDialog.this.dismiss();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			// Back press or an outside touch cancels the dialog; cancel already dismisses it, so
			// only the same cleanup as the close button runs here.
			setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					try {
						//stopping audio recorder
						if(audioRecorder != null){
							audioRecorder.stop();
							audioRecorder = null;
						}
						restoreVolume();
						Utils.stopPlaying();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any recording still in progress, disables stop, then plays the recording followed by
	 * the reference clip.
	 */
	public final void onReplyClick() {
		try {
			//stopping audio recorder
			if(audioRecorder != null){
				audioRecorder.stop();
				audioRecorder = null;
			}
			stopButton.setEnabled(false);
			processPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Refuses to record while the audioListener reports playback and shows a toast instead, so the
	 * microphone does not pick up the app's own audio.
	 */
	public final void onStartClick(AudioListener audioListener) {
		try {
			if(!audioListener.isPlaying()){
				if (audioRecorder != null) {
					audioRecorder.stop();
					audioRecorder = null;
				}

				// The same path is used every time, so each new recording replaces the previous
				// one; the old file is deleted before the recorder opens it.
				outputFile =
						FileUtils.getFiftyLangFile(this.fla, "REC", "output.mp3");

				if (outputFile.exists()) {
					outputFile.delete();
				}
				audioRecorder = new AudioRecorder(outputFile.getAbsolutePath());

				// Start is disabled before recording begins, and stop is enabled only after
				// audioRecorder.start() returns.
				startButton.setImageBitmap(bmStartDisabled);
				startButton.setEnabled(false);
				audioRecorder.start();

				stopButton.setImageBitmap(bmStopEnabled);
				stopButton.setEnabled(true);
			}else{
				DialogUtils.showToast(fla, fla.getString(R.string.message_listen_first), Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ends the recording and enables replay; start stays disabled until playback finishes, so the
	 * user has to hear the result before recording again.
	 */
	public final void onStopClick() {

		try {

			stopButton.setImageBitmap(bmStopDisabled);
			stopButton.setEnabled(false);
			if (audioRecorder != null) {
				audioRecorder.stop();
				audioRecorder = null;
			}
			
			replayButtom.setImageBitmap(bmReplyEnabled);
			replayButtom.setEnabled(true);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chains two clips: the recording plays at a boosted volume, and its completion listener
	 * starts the reference clip, whose own completion re-enables replay and start.
	 */
	public final void processPlayback() {

		try {
			setVolume();
			Utils.playFile(outputFile,fla, new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					try {
						// The volume is restored before the reference clip starts, so only the
						// user's recording is played boosted.
						restoreVolume();
						OnCompletionListener ocl = new OnCompletionListener(){
							@Override
							public void onCompletion(MediaPlayer mp1) {
								// Buttons are re-enabled only when a MediaPlayer is passed in; a
								// null player leaves them unchanged.
								if (mp1 != null) {
									try {
										replayButtom.setImageBitmap(bmReplyEnabled);
										replayButtom.setEnabled(true);
										startButton.setImageBitmap(bmStartEnabled);
										startButton.setEnabled(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						};
						// The local reference file is used when it exists and is non-empty.
						// Otherwise it is downloaded when the device is online and url is
						// non-null, and a toast asks the user to go online when the device is
						// offline. When url is null, nothing plays.
						if (file.exists() && file.length() > 0) {
							Utils.playFile(file,fla, ocl);
						} else if(Utils.isDeviceOnline(fla)) {
							if (url != null) {
								String message = String.format(Locale.ENGLISH, 
										fla.getString(R.string.downloading), fla.getString(R.string.audio_file));
								DialogUtils.showToast(fla, message,Toast.LENGTH_SHORT);
								// On failure a server-down toast is shown; on success the freshly
								// downloaded file is played with the same completion listener as
								// the local case.
								DownloadCompleteListener o = new DownloadCompleteListener() {
									@Override
									public void exception(Exception e) {
										DialogUtils.showToast(fla, StringUtils.getStringServerDown(), Toast.LENGTH_LONG);	
									}

									@Override
									public void success() {
										Utils.playFile(file,fla, ocl);
									}
								};
								FileUtils.downloadFile(fla, file, o , url);
							}
						} else {
							DialogUtils.showToast(fla, fla.getString(R.string.message_go_online), Toast.LENGTH_LONG);							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This will restore the volume to its previous volume
	 */
	public final void restoreVolume() {
		try {
			// Writes only when setVolume raised the stream, so the extra calls from close, cancel
			// and completion do nothing.
			if (isVolumeSet) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, deviceCallVol,
						0);
				isVolumeSet = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This will set the volume
	 */
	public final void setVolume() {
		try {
			if (isVolumeSet) {
				return;
			}
			// Boosts by half, capped at the stream maximum: a snapshot of 6 with a max of 15 gives
			// 9, and a snapshot of 12 gives 18, which is capped to 15.
			double volume = 1.5 * deviceCallVol;
			int maxStreamVolumne = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volume = Math.min(volume, maxStreamVolumne);
			// The cast truncates, so a snapshot of 5 gives 7.5, which is set as 7; flags 0 changes
			// the volume without showing the system volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)volume, 0);
			isVolumeSet = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
