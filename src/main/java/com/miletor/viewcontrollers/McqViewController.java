/*
 * Runs a ten-question multiple-choice listening test for one lesson list. A background task loads
 * the list's word rows and the first four options, and showData puts the correct answer on a
 * random button. The learner must reveal each word by text or audio before choosing. optionPressed
 * colours the result, waits, then loads the next question or, after the tenth, records the test
 * and asks for a name to save a percentage score. The fields are shared between UI callbacks and
 * AsyncTask threads, and the flags decide which clicks are accepted.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.util.Vector;

public class McqViewController extends AbstractViewController implements View.OnClickListener {

	public Bundle args;
	public String nativeLanguageId;
	/**
	 * One row per question, filled by getTestData. Element 0 is read as the numeric word id used
	 * for audio and option queries, and element 1 as the text shown by showText. Elements 2 to 5
	 * are overwritten with the current options in showData, so each row needs at least six
	 * entries.
	 */
	public Vector<String[]> wordlists = new Vector<String[]>();
	public Button showTextButton, playButton;
	public int lessonIndex, fileIndex=0, listIndex;
	public TextView topTextView;
	public TextView titleTextView;

	public TextView errorCountVirew;
	public TextView successCountVirew;

	/**
	 * Four option strings from getTestMCQ; element 0 is copied into row slot 2, which showData
	 * places on the correct button.
	 */
	public String mcqData[];
	public Button mcq1, mcq2, mcq3, mcq4;
	/**
	 * questionGiven must be true (text shown or audio played) before an answer counts; answerGiven
	 * blocks a second answer to the same question; isEnabled drops every click while the
	 * post-answer delay runs.
	 */
	public boolean questionGiven = false, answerGiven = false, isEnabled = true;
	/**
	 * correctIndex is the 0-based button holding the right answer, answerCorrectlyGiven the
	 * running score, currentIndex the 0-based question number from 0 to 9.
	 */
	public int correctIndex = 0, answerCorrectlyGiven = 0, currentIndex;
	public float textSize3;
	
	public View v;
	public TextView hintsTextView;


	public McqViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager,R.layout.rd_mcq_mode);

		try {
			// Portrait is locked here and released in onDestroy.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			textSize3 = getActivity().getTextSize3();

			float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
			float learningLangFontSizeFactor = getActivity().getLearningLangFontSizeFactor();
			float nativeLangFontSizeFactor = getActivity().getNativeLangFontSizeFactor();

			this.args = args;
			
			v = this.getView();
			

			// get the users selected language id
			nativeLanguageId = this.args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID);
			// get lesson number
			lessonIndex = this.args.getInt("LESSON_INDEX", 0);
			// get list number
			listIndex = this.args.getInt("LIST_INDEX", 0);
			// calculate the file index so that we can access the audio files associated with this list
			fileIndex = (lessonIndex * 200 + listIndex * 20);
			// Example: lesson 1, list 2 gives 1*200 + 2*20 = 240, so each list owns a block of 20
			// audio numbers.
			currentIndex = 0;							
			
			// setup the views
			showTextButton = (Button) v.findViewById(R.id.show_text_button);
			playButton    = (Button)    v.findViewById(R.id.play_button);

			hintsTextView =    (TextView) v.findViewById(R.id.hints_text);				
			topTextView   =    (TextView) v.findViewById(R.id.top_text_view);
			
			
			mcq1 = (Button) v.findViewById(R.id.option_one);
			mcq2 = (Button) v.findViewById(R.id.option_two);
			mcq3 = (Button) v.findViewById(R.id.option_three);
			mcq4 = (Button) v.findViewById(R.id.option_four);
			
			titleTextView   = (TextView)v.findViewById(R.id.title_text_view);
			successCountVirew   = (TextView)v.findViewById(R.id.success_count);
			errorCountVirew   = (TextView)v.findViewById(R.id.error_count);
			
			// set the text sizes
			titleTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*otherTextFontSizeFactor);
			successCountVirew.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*otherTextFontSizeFactor);
			errorCountVirew.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*otherTextFontSizeFactor);
			
			hintsTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize2()*otherTextFontSizeFactor);
			topTextView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*learningLangFontSizeFactor);
			mcq1.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*nativeLangFontSizeFactor);
			mcq2.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*nativeLangFontSizeFactor);
			mcq3.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*nativeLangFontSizeFactor);
			mcq4.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, textSize3*nativeLangFontSizeFactor);
						
			// set the click method for the buttons
			showTextButton.setOnClickListener(this);
			playButton.setOnClickListener(this);								
			mcq1.setOnClickListener(this);
			mcq2.setOnClickListener(this);
			mcq3.setOnClickListener(this);
			mcq4.setOnClickListener(this);
			
			topTextView.setTypeface(Utils.getTypeface(getActivity(),Utils.getLearingLanguageCode()));
			mcq1.setTypeface(Utils.getTypeface());
			mcq2.setTypeface(Utils.getTypeface());
			mcq3.setTypeface(Utils.getTypeface());
			mcq4.setTypeface(Utils.getTypeface());
			
			// Database reads run off the UI thread under a spinner; showData then runs on the UI
			// thread.
			new AsyncTask<String, Void, String>(){

				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected String doInBackground(String... params) {
					try {						
						wordlists = getActivity().getDatabaseAccessor()
								 .getTestData(
										 args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID),
										 getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()),
										 lessonIndex, listIndex,
										 Utils.getUserNativeLanguageCode(),Utils.getLearingLanguageCode());

						// The third argument is nativeLanguageId plus lessonIndex*600 plus
						// listIndex*60; for id "3", lesson 1, list 2 it is "723".
						mcqData = getActivity().getDatabaseAccessor()
								.getTestMCQ(
										nativeLanguageId,
										wordlists.get(currentIndex)[0],
										Integer.toString(Integer
												.parseInt(nativeLanguageId)
												+ lessonIndex * 600 + listIndex
												* 60),
												Utils.getUserNativeLanguageCode(),Utils.getLearingLanguageCode());

					
						

					} catch (Exception e) {
						// A failure here is only printed; onPostExecute still calls showData,
						// whose own catch absorbs a missing row or null mcqData.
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
				protected void onPostExecute(String res) {
					try {
						showData();
						spinnerProgressDialog.dismiss();
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.answers_from_different_lessons));
					} catch (Exception e) {
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}
				}}.execute();
		
		} catch (Exception e) {
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		// Between an answer and the next question every button, including play and show text, is
		// ignored.
		if( ! isEnabled )
			return;
		
		boolean option1 = false, option2 = false, option3 = false, option4 = false;

		switch (viewId) {
		case R.id.show_text_button:
			showText();
			break;

		case R.id.play_button:
			playFile(v);
			break;

		case R.id.option_one:
			option1 = true;
			break;
		case R.id.option_two:
			option2 = true;
			break;
		case R.id.option_three:
			option3 = true;
			break;
		case R.id.option_four:
			option4 = true;
			break;
		}

		if (option1)
			optionPressed(0);
		else if (option2)
			optionPressed(1);
		else if (option3)
			optionPressed(2);
		else if (option4)
			optionPressed(3);
	}

	@Override
	public void onDestroy() {
		try {
			// Undoes the constructor's portrait lock; failures are printed so super.onDestroy
			// still runs.
			getActivity().showTabWidget();
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// mark the chosen answer, then move on to the next question
	// or finish the test
	public final void optionPressed(int index) {
		
		
		boolean isCorrect;
		// Until the word is revealed a toast asks for that and nothing is recorded.
		if (!questionGiven) {
			DialogUtils.showToast(getActivity(), StringUtils.getStringPressTextOrSound(),Toast.LENGTH_SHORT);
			return;
		} else if (answerGiven)
			return;

		answerGiven = true;
		isEnabled = false;

		// The correct button turns green whether or not it was chosen.
		switch (correctIndex) {
		case 0:
			mcq1.setTextColor(Color.rgb(0, 127, 0));
			break;
		case 1:
			mcq2.setTextColor(Color.rgb(0, 127, 0));
			break;
		case 2:
			mcq3.setTextColor(Color.rgb(0, 127, 0));
			break;
		case 3:
			mcq4.setTextColor(Color.rgb(0, 127, 0));
			break;
		}

		isCorrect = correctIndex == index;
		
        if( isCorrect )
        	answerCorrectlyGiven++;
        else {
        	// A wrong pick also turns red, so both the pick and the right answer are visible.
        	switch (index) {
			case 0:
				mcq1.setTextColor(Color.RED);
				break;
			case 1:
				mcq2.setTextColor(Color.RED);
				break;
			case 2:
				mcq3.setTextColor(Color.RED);
				break;
			case 3:
				mcq4.setTextColor(Color.RED);
				break;
			}
        }
		// onPreExecute advances the question on the UI thread, doInBackground fetches options and
		// waits, and onPostExecute shows them or ends the test.
		new AsyncTask<String, Void, String>() {
			boolean showNextQuestion;
			@Override
			protected String doInBackground(String... params) {
				try {
					long startingTime = System.currentTimeMillis();					
					if( showNextQuestion )
					mcqData = getActivity().getDatabaseAccessor().getTestMCQ(nativeLanguageId,wordlists.get(currentIndex)[0],
							Integer.toString(Integer.parseInt(nativeLanguageId) + lessonIndex *600 + listIndex *60),
							Utils.getUserNativeLanguageCode(),Utils.getLearingLanguageCode());
					
					// The wait counts from before the database call: a right answer with a 500 ms
					// fetch sleeps the remaining 1500 ms, a wrong one 3500 ms, and a fetch longer
					// than the delay skips the sleep.
					long delayTime = isCorrect?2000L:4000L;
					long endTime = delayTime+startingTime;
					long nowTime = System.currentTimeMillis();
					long sleepTime = endTime-nowTime;
					if( sleepTime > 0 )
					Thread.sleep(sleepTime);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		

			protected void onPostExecute(String r) {
				try {
					if( showNextQuestion )
					showData();
					else{
						// The last question was answered: the list's result is stored under
						// SORT_NO with the value 20 before the name dialog opens.
						getActivity().getDatabaseAccessor().setMultipleChoiceValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
					  DialogUtils.popForName(getActivity(), new DialogUtils.OnNameInputButtonClickListener() {			
								@Override
								public void onClick(Dialog dialog, String playerName) {
									// An empty or null name keeps the dialog open with a toast; a
									// name saves the score, closes this controller and switches to
									// tab 2.
									if( playerName != null && playerName.length() > 0 ){
										dialog.dismiss();											
										saveData(playerName);	 
										finish();
										getActivity().setCurrentTabIndex(2);
									  }else{
										DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name),Toast.LENGTH_SHORT);
									  }				
							}}, new DialogUtils.OnNameInputButtonClickListener() {
								// This second listener closes the dialog and the test without
								// saving a score.
								@Override
								public void onClick(Dialog dialog, String playerName) {
									dialog.dismiss();
									finish();
								}});
					}
					isEnabled = true;
				} catch (Exception e) {
					DialogUtils.showToast(getActivity(), e.getMessage(),Toast.LENGTH_LONG);
				}
			}

			protected void onPreExecute() {
				try {
					// currentIndex stops at 9, giving ten questions; after the tenth answer
					// showNextQuestion is false and the test ends.
					if (currentIndex < 9) {
						showNextQuestion = true;
						currentIndex++;
					}else 
						showNextQuestion = false;

					successCountVirew.setText(Integer.toString(answerCorrectlyGiven));
					errorCountVirew.setText(Integer.toString((currentIndex - answerCorrectlyGiven)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	// play the audio file
		public final void playFile(final View view) {
			// Pressing play counts as revealing the question even if the file later fails to play
			// or download.
			questionGiven = true;
			try {
				Utils.stopPlaying();
				// The button stays disabled until playback completes or a failure path re-enables
				// it, so playback cannot overlap.
				view.setEnabled(false);
				MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						try {						
							view.setEnabled(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				// Word ids are 1-based: with fileIndex 240 and id "5" the file number is 244.
				int index = fileIndex +Integer.parseInt(wordlists.get(currentIndex)[0])-1 ;
				
				File file = FileUtils.getLocalFile(getActivity(), index);
				// A missing or empty local file is downloaded from the lesson URL when online and
				// played on success.
				if (file.exists() && file.length() > 0)
				    Utils.playFile(file, getActivity(), ocl);
				else if (Utils.isDeviceOnline(getActivity())) {								
					// Inform the user
					String text = String.format(getString(R.string.downloading),getString(R.string.audio_file));
					DialogUtils.showToast(getActivity(), text,Toast.LENGTH_SHORT);					
					String url = Constants.getLessonFileURL( index);
					DownloadCompleteListener cal = new DownloadCompleteListener() {

						@Override
						public void success() {
								  Utils.playFile(file, getActivity(), ocl);
								  
						}

						@Override
						public void exception(Exception e) {
							view.setEnabled(true);
							DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(),Toast.LENGTH_LONG);
						}
					};

					FileUtils.downloadFile(getActivity(), file,
							cal, url);
				}else{
                    // With no usable file and no connection, the button is re-enabled and the user
                    // is told to go online.
                    view.setEnabled(true);
                    DialogUtils.showToast(getActivity(), getString(R.string.message_go_online),Toast.LENGTH_LONG);					
				}				
			} catch (Exception e) {
				view.setEnabled(true);
				e.printStackTrace();
			}
		}
	
	public final String removeIllegalChars(String str){
		
		try {
			// Drops square brackets and digits, then trims and removes one final '.', '!', '?' or
			// ':'; "[2] Hello!" becomes "Hello".
			char chars[] = str.toCharArray();
			String morphed = "";
			for( int i=0; i<chars.length; i++ ){
				switch (chars[i]) {
				case '[':
					break;
				case ']':
					break;
				case '0':
					break;
				case '1':
					break;
				case '2':
					break;
				case '3':
					break;
				case '4':
					break;
				case '5':
					break;
				case '6':
					break;
				case '7':
					break;
				case '8':
					break;
				case '9':
					break;
				default:
					morphed=morphed+chars[i];
					break;
				}
			}	
			
			// remove leading and trailing white spaces and a final punctuation mark
			morphed = morphed.trim();
			// If nothing is left after trimming, charAt(-1) throws and the catch returns the
			// unchanged input; a null input likewise returns null.
			char chr = morphed.charAt(morphed.length() - 1);
			if (chr == '.' || chr == '!' || chr == '?' || chr == ':')
				morphed = morphed.substring(0, morphed.length() - 1);
	
			return morphed;
		} catch (Exception e) {
			e.printStackTrace();
			return str;
		}
	}
	
	public final void saveData(String name){		
		// Ten points per correct answer over ten questions, saved as text: 7 correct gives "70 %".
		this.getActivity().getDatabaseAccessor().saveScore( name, Integer.toString(answerCorrectlyGiven*10)+" %", Utils.getLearingLanguageCode(), Integer.toString(lessonIndex));
		// record when the score data last changed
		Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
    }
	
	public final void showData() {
		try {
			// Clears the green and red marks from the previous answer.
			mcq1.setTextColor(Color.BLACK);
			mcq2.setTextColor(Color.BLACK);
			mcq3.setTextColor(Color.BLACK);
			mcq4.setTextColor(Color.BLACK);

			// clear the word on the top of the screen
			topTextView.setText("");
			titleTextView.setText(Integer.toString((currentIndex + 1)) + "/"+ Integer.toString(10));
			// The new question must be revealed again before it can be answered.
			questionGiven = false;
			answerGiven = false;
			isEnabled = true;

			// Math.random()*3 lies in [0, 3), and rounding maps it to 0, 1, 2 or 3, one per
			// button.
			correctIndex = (int) Math.round(Math.random() * 3);

			// Slot 2 holds the correct answer; these lines replace the row's slots 2 to 5 with the
			// freshly loaded options.
			wordlists.get(currentIndex)[2] = mcqData[0];
			wordlists.get(currentIndex)[3] = mcqData[1];
			wordlists.get(currentIndex)[4] = mcqData[2];
			wordlists.get(currentIndex)[5] = mcqData[3];

			// Slot 2 goes to button correctIndex, and that button's own slot moves to button 0's
			// place only when it is swapped; for correctIndex 2, button 1 shows slot 4, button 3
			// shows slot 2, the others keep their own.
			switch (correctIndex) {
			case 0:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				break;
			case 1:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				break;
			case 2:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				break;
			case 3:
				mcq1.setText(removeIllegalChars(wordlists.get(currentIndex)[5]));
				mcq2.setText(removeIllegalChars(wordlists.get(currentIndex)[3]));
				mcq3.setText(removeIllegalChars(wordlists.get(currentIndex)[4]));
				mcq4.setText(removeIllegalChars(wordlists.get(currentIndex)[2]));
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void showText() {
		try {
			// Shows element 1 of the current row and counts as revealing the question, like
			// playing the audio.
			topTextView.setText(wordlists.get(currentIndex)[1]);
			questionGiven = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
