/*
 * Runs a listening quiz on numbers. Test rows load in the background; each round then plays the
 * sound of one hidden correct row and shows its text among four options, three taken from rows 10,
 * 20 and 30 further on. The shared fields count and correctIndex and the flags isBusy and
 * isListened control the flow: an option is accepted only after the sound has been heard, and no
 * second answer is taken while feedback runs. A correct answer moves to the next round, or after
 * the last one asks for a name and saves a percentage score; a wrong answer lets the user try the
 * same round again.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnNameInputButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.zalnotor.db.DatabaseAccessor;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListeningComprehensionViewController extends AbstractViewController{

	public View mainView;
	public View mainViewContainer;
	/**
	 * True while input must be ignored: from construction until the first round is shown, and from
	 * an answer until its feedback delay ends.
	 */
	public boolean isBusy;
	/**
	 * Set when the prompt sound finishes, or when playback is skipped because the file cannot be
	 * had; showData resets it for every new round.
	 */
	public boolean isListened;
	public TextView successCountVirew;
	public TextView errorCountVirew;
	public Bundle args;
	public TextView titleTextView;
	public TextView bottomTextView;
	public Button topImageButton;
	public TextView option1;
	public TextView option2;
	public TextView option3;
	public TextView option4;
	/**
	 * Rows of String[] where [0] holds the number used to find the audio file and [1] the text
	 * shown; the quiz has size / 4 rounds.
	 */
	public List testData;
	/**
	 * Zero-based index of the current round, which is also the index of its correct row in
	 * testData.
	 */
	public int count;
	/**
	 * Position 0 to 3 of the correct row among the four shown options.
	 */
	public int correctIndex;
	public int errorCount;
	public int successCount;
	/**
	 * Counts offline failures in playNumberFile; once it is above zero, processNext no longer
	 * plays the chosen option's sound.
	 */
	public int messageShowCount;
	public float textSize3;
	public float textSize4;
	
	public ListeningComprehensionViewController(final AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_listening_comprehension);
		
		try{
			
			// The quiz runs without the tab bar and locked to portrait until onDestroy undoes
			// both.
			getActivity().hideTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			
			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			float learningLangFontSizeFactor = getActivity().getLearningLangFontSizeFactor();
			
			this.args = args;
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			
			titleTextView = (TextView)findViewById(R.id.title_text_view);
			bottomTextView = (TextView)findViewById(R.id.bottom_text_view);
			
			successCountVirew = (TextView)findViewById(R.id.success_count);
			errorCountVirew = (TextView)findViewById(R.id.error_count);
			topImageButton = (Button)findViewById(R.id.top_image_button);
			option1 = (TextView)findViewById(R.id.text_view1);
			option2 = (TextView)findViewById(R.id.text_view2);
			option3 = (TextView)findViewById(R.id.text_view3);
			option4 = (TextView)findViewById(R.id.text_view4);
			
			// The title and counters use the other-text factor; the options use the
			// learning-language factor and typeface.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
			successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
			errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);
			option1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			option2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			option3.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			option4.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4 * learningLangFontSizeFactor);
			
			Typeface typeface = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
			option1.setTypeface(typeface);
			option2.setTypeface(typeface);
			option3.setTypeface(typeface);
			option4.setTypeface(typeface);
			bottomTextView.setTypeface(typeface);
			
			
			
			topImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!isBusy){
						// Plays the correct row's number; the completion flag unlocks the options.
						// playNumberFile also calls the listener when it cannot play, so the
						// options unlock then too.
						playNumberFile(Integer.parseInt(((String[])getCurrentData().get(correctIndex))[0]), new OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								isListened = true;
							}
						});
					}
				}
			});
			option1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(0, v);
				}
			});
			option2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(1, v);
				}
			});
			option3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(2, v);
				}
			});
			option4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionClicked(3, v);
				}
			});
			
			count = 0;
			errorCount = 0;
			successCount = 0;
			messageShowCount = 0;
			// Blocks the sound button and the options until showData has filled in the first
			// round.
			isBusy = true;
			new AsyncTask<String, String, String>() {
				
				SpinnerProgressDialog spinnerProgressDialog;
				
				@Override
				protected String doInBackground(String... params) {
					
					// Runs off the UI thread; a failure is only logged and leaves testData as it
					// was.
					try{
						// get test data
						testData = getActivity().getDatabaseAccessor().getNumberTestData(getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()), Utils.getLearingLanguageCode(), getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}
				
				@Override
				protected void onPostExecute(String result) {
					try{
						// show test data
						showData();
						
						spinnerProgressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}.execute();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void optionClicked(int selectedIndex, View v){
		try{
			
			// An answer counts only after the round's sound has been heard; otherwise a toast asks
			// the user to listen first.
			if(!isListened){
				DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), 0);
				return;
			}
			
			if(!isBusy){
				
				// Set before scoring so that a second tap during feedback is ignored; processNext
				// clears it after a wrong answer, and showData clears it for the next round.
				isBusy = true;
				
				if(correctIndex == selectedIndex){
					successCount++;
					successCountVirew.setText(Integer.toString(successCount));
					v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
				}else{
					errorCount++;
					errorCountVirew.setText(Integer.toString(errorCount));
					v.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
				}
				
				boolean isCorrect = correctIndex == selectedIndex;
				
				processNext(isCorrect, selectedIndex, v);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void processNext(final boolean isCorrect, final int selectedIndex, final View clickedView) {
		try{
			if(isCorrect){
				// Shows the correct row's text under the options while the longer success delay
				// runs.
				fillBottomFields(selectedIndex);
			}
			
			// The click time anchors the feedback delay, so the wait is measured from the answer
			// and not from the end of the sound.
			final long time = System.currentTimeMillis();
			
			final OnCompletionListener onPlayed = new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						try{
							boolean isFinished = false;
							if(isCorrect){
								// Advances only while another round exists; with 40 rows there are
								// 10 rounds, count runs 0 to 9, and a correct answer at count 9
								// ends the quiz.
								if(count < testData.size() / 4 - 1){
									count++;
									isFinished = false;
								}else{
									isFinished = true;
								}
							}
							
							// wait some time after the selection
							long sleepTime = isCorrect ? (time + 3000) - System.currentTimeMillis() : (time + 1000) - System.currentTimeMillis();
							// Copied to a final local so the Runnable below can read it.
							final boolean finished = isFinished;
							// The delay tops up the time since the click to 3 s after a right
							// answer or 1 s after a wrong one; if the sound took 1.2 s, a right
							// answer waits about 1.8 s more. A negative delay, when the sound ran
							// longer, makes Handler run the task without waiting.
							clickedView.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										clearBottomFields();
										if(isCorrect){
											if(finished){
												// Last round answered correctly: the first listener
												// needs a non-empty name, then stores the score,
												// closes this screen and selects tab 2; the second
												// listener closes without saving.
												DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {
													@Override
													public void onClick(Dialog dialog, String name) {
														if(name != null && name.length() > 0){
															dialog.dismiss();
															saveData(name);
															finish();
															getActivity().setCurrentTabIndex(2);
														}else{
															DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), 0);
														}
													}
												}, new OnNameInputButtonClickListener() {
													@Override
													public void onClick(Dialog dialog, String name) {
														dialog.dismiss();
														finish();
													}
												});
											}else{
												// Next round: picks a new correctIndex, sets new
												// option texts and reopens input.
												showData();
											}
										}else{
											// Wrong answer: the option loses its error colour and
											// input reopens on the same round; isListened stays
											// true, so no replay is needed.
											clickedView.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
											isBusy = false;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, sleepTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			// Plays the chosen option's own number as feedback; after any offline failure it goes
			// straight to the completion logic instead.
			if(messageShowCount == 0){
				playNumberFile(Integer.parseInt(((String[])getCurrentData().get(selectedIndex))[0]), onPlayed);
			}else{
				onPlayed.onCompletion(null);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void playNumberFile(int number, final OnCompletionListener listener){
		// Stops any running playback so that two sounds never overlap.
		Utils.stopPlaying();
		
		// Local files and download URLs are keyed by the number times 20, so number 7 gives key
		// 140.
		final int index = number * 20;
		final File file = FileUtils.getLocalFile(getActivity(), index);
		// A missing or empty file is downloaded first; a file that is present plays at once.
		if(!file.exists() || file.length() <= 0){
			if(Utils.isDeviceOnline(getActivity())){
				
				DialogUtils.showToast(getActivity(), String.format(Locale.ENGLISH, getString(R.string.downloading), getString(R.string.audio_file)), 0);
				
				String lessonFileURL = Constants.getLessonFileURL(index);
				DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
					@Override
					public void success() {
						Utils.playFile(file, getActivity(), listener);
					}
					
					@Override
					public void exception(Exception ex) {
						// The listener runs even when the download fails, so the options unlock
						// and the feedback delay still proceeds.
						listener.onCompletion(null);
						DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), 1);
					}
				};
				
				FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, lessonFileURL);
			}else{
				// Offline: the listener runs without sound, and the counter makes later answers
				// skip playback.
				listener.onCompletion(null);
				messageShowCount++;
				DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), 1);
			}
		}else{
			Utils.playFile(file, getActivity(), listener);
		}
	}

	public final void fillBottomFields(int selectedIndex) {
		// Reads text [1] of the row at count, which is always the correct row of the round.
		bottomTextView.setText(((String[])testData.get(count))[1]);
	}
	

	public final void clearBottomFields() {
		bottomTextView.setText("");
	}

	public final void showData(){
		try{
			// Picked before getCurrentData, which uses it to place the correct row.
			correctIndex = (int)(Math.random() * 4);
			List currentData = getCurrentData();
			// Shows round progress; for example, count 2 with 40 rows shows "3/10".
			titleTextView.setText(Integer.toString((count + 1)) + "/" + testData.size() / 4);
			
			option1.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option2.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option3.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			option4.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
			
			option1.setText(((String[])currentData.get(0))[1]);
			option2.setText(((String[])currentData.get(1))[1]);
			option3.setText(((String[])currentData.get(2))[1]);
			option4.setText(((String[])currentData.get(3))[1]);
			
			// Input reopens only now, but an answer still has to wait until the sound has been
			// heard.
			isBusy = false;
			isListened = false;
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final List getCurrentData() {
		
		List cd = new ArrayList();
		// Distractors come from rows 10, 20 and 30 past count, so each round needs count + 31
		// rows; with size / 4 rounds this holds for every round once testData has at least 40
		// rows.
		cd.add(testData.get(count + 10));
		cd.add(testData.get(count + 20));
		cd.add(testData.get(count + 30));
		// Inserting at correctIndex shifts the later distractors right; correctIndex 2 gives rows
		// count+10, count+20, count, count+30.
		cd.add(correctIndex, testData.get(count));
		
		return cd;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
			// On each configuration change, both weights are read again from resources and applied
			// to the container and the main view.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void saveData(String name){
		DatabaseAccessor dbAccessor = getActivity().getDatabaseAccessor();
		// The percentage uses integer division: 8 right and 2 wrong give 800 / 10 = 80, stored as
		// "80 %". The code here calls this only after a correct final answer, so the divisor is at
		// least 1. The lesson index defaults to 0.
		dbAccessor.saveScore(name, Integer.toString(Math.round((successCount * 100) / (successCount + errorCount))) + " %", Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));
		// Stores the current time under a shared key to record that the score data changed.
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		
		try{
			
			// Restores the tab bar and free orientation that the constructor changed, before the
			// base teardown.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
}
