/*
 * Runs a listening-comprehension vocabulary quiz: the learner plays the prompt word's sound, then
 * picks which of four tiles shows it in the other language. loadData fetches up to ten words for
 * the topic in a background task, plus the current word's row and distractor rows in the tile
 * language, and showWords lays them out with the correct word on a random tile. onClick grades a
 * pick only after the prompt has finished playing (isListened) and while no feedback is running
 * (isBusy). animate then shows the word's image, waits, and either lets the learner retry, moves
 * to the next word or shows the score. switchLanguage swaps the two language codes and restarts
 * the session through loadData.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnDialogButtonClickListener;
import com.android.utils.DialogUtils.SpinnerProgressDialog;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Serves as the click listener for the four answer tiles; the play, switch and sound buttons use
 * their own anonymous listeners.
 */
public class VocabularyListeningComprehensionViewController extends AbstractViewController implements OnClickListener {
	
	/**
	 * Up to ten quiz words in languageCode1, refilled by each loadData; the id of the item at
	 * currentIndex selects each round's rows.
	 */
	public Vector <ListItem> items = new Vector<ListItem>();
	
	public Button topPlayButton = null;
	public TextView titleTextView = null;
	
	/**
	 * Base text sizes from the activity, applied in pixels after multiplying by a font factor;
	 * textSize3 sizes the title and textSize2 the tiles.
	 */
	public float textSize2;
	public float textSize3;
	public float textSize4;
	public float textSize5;
	/**
	 * Font size factors for native and learning text, kept current by onSharedPreferenceChanged.
	 */
	public float factorNative;
	public float factorLearning;
	
	public Bundle args;
	public String topicId;
	
	public View mainView;
	public View mainViewContainer;
	public RelativeLayout relativeLayout1;
	public RelativeLayout relativeLayout2;
	public RelativeLayout relativeLayout3;
	public RelativeLayout relativeLayout4;
	public View container1;
	public View container2;
	public View container3;
	public View container4;
	public ImageView imageView1;
	public ImageView imageView2;
	public ImageView imageView3;
	public ImageView imageView4;
	public ImageView indImgView1;
	public ImageView indImgView2;
	public ImageView indImgView3;
	public ImageView indImgView4;
	public TextView textView1;
	public TextView textView2;
	public TextView textView3;
	public TextView textView4;
	public Button soundToggleButton;
	/**
	 * Swapped by switchLanguage; languageCode1 is the prompt language (the loaded word list and
	 * the played prompt) and languageCode2 the language of the tile texts and tile sounds.
	 */
	public String languageCode2;
	public String languageCode1;
	/**
	 * Both take a zero-padded four-digit word id: for id "7" each yields its language code
	 * followed by "vocab_0007.mp3"; the target format serves tile sounds and the native format the
	 * prompt.
	 */
	public String targetSoundFileFormat;
	public String nativeSoundFileFormat;
	public Typeface typeface1;
	public Typeface typeface2;
	
	/**
	 * Position in items of the word being asked; reset by loadData and advanced by animate after a
	 * correct pick.
	 */
	public int currentIndex;
	/**
	 * Distractor rows for the current round, each a String[] holding id, text and image name at
	 * indices 0, 1 and 2; showWords reads the first three.
	 */
	public List incorrectData;
	/**
	 * The current word's row in languageCode2, with the same id, text, image layout.
	 */
	public String correctData[];
	/**
	 * Tile index 0 to 3 that holds the correct word, drawn again for each round.
	 */
	public int correctWordIndex;
	/**
	 * Counts of correct and wrong picks in the session, used for the final score.
	 */
	public int correctPressed;
	public int inCorrectPressed;
	/**
	 * True from a graded pick until the next showWords, so clicks during feedback are ignored;
	 * after the final round nothing clears it.
	 */
	public boolean isBusy;
	
	/**
	 * Whether tile picks also play the tile word's sound; the sound button can only turn it on
	 * while isAudioAvailable.
	 */
	public boolean isPlayingMode;
	public boolean isAudioAvailable;
	/**
	 * Set when the prompt finishes playing and cleared by showWords, so each round needs a full
	 * listen before any pick is graded.
	 */
	public boolean isListened;	
	
	/**
	 * Binds the views and listeners, derives the language setup, then starts the first load; an
	 * exception anywhere is only printed and leaves the screen partly set up.
	 */
	public VocabularyListeningComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_vocabulary_listening_comrehension);
		try{
			textSize2 = getActivity().getTextSize2();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			getActivity().getOtherTextFontSizeFactor();
			factorNative = getActivity().getNativeLangFontSizeFactor();
			factorLearning = getActivity().getLearningLangFontSizeFactor();
			
			this.args = args;
			// The topic id from args limits every word query on this screen.
			this.topicId = args.getString(Constants.KEY_TOPICS_ID);
			
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);					
			relativeLayout1 = (RelativeLayout)findViewById(R.id.relative_layout_1); 
			relativeLayout2 = (RelativeLayout)findViewById(R.id.relative_layout_2);
			relativeLayout3 = (RelativeLayout)findViewById(R.id.relative_layout_3);
			relativeLayout4 = (RelativeLayout)findViewById(R.id.relative_layout_4);
			container1 = findViewById(R.id.cont_inner_1);
			container2 = findViewById(R.id.cont_inner_2);
			container3 = findViewById(R.id.cont_inner_3);
			container4 = findViewById(R.id.cont_inner_4);
			imageView1 = (ImageView)findViewById(R.id.image_1);
			imageView2 = (ImageView)findViewById(R.id.image_2);
			imageView3 = (ImageView)findViewById(R.id.image_3);
			imageView4 = (ImageView)findViewById(R.id.image_4);
			indImgView1 = (ImageView)findViewById(R.id.ind_img_1);
			indImgView2 = (ImageView)findViewById(R.id.ind_img_2);
			indImgView3 = (ImageView)findViewById(R.id.ind_img_3);
			indImgView4 = (ImageView)findViewById(R.id.ind_img_4);
			textView1 = (TextView)findViewById(R.id.text_view_1);
			textView2 = (TextView)findViewById(R.id.text_view_2);
			textView3 = (TextView)findViewById(R.id.text_view_3);
			textView4 = (TextView)findViewById(R.id.text_view_4);
			soundToggleButton = (Button)findViewById(R.id.sound_button);
			topPlayButton = (Button)findViewById(R.id.top_image_button);
			titleTextView = (TextView)findViewById(R.id.title_text_view);					
			
			titleTextView.setText(this.args.getString(Constants.KEY_TOPICS_NAME));
			// The title uses the native factor with textSize3, as onSharedPreferenceChanged does
			// when that factor changes.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.factorNative * this.textSize3);
			
			topPlayButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playButtonClicked();						
				}
			});
			
			relativeLayout1.setOnClickListener(this);
			relativeLayout2.setOnClickListener(this);
			relativeLayout3.setOnClickListener(this);
			relativeLayout4.setOnClickListener(this);
			
			String langCode = Utils.getUserNativeLanguageCode();
			
			// For these native language codes the title gets the typeface returned by
			// Utils.getTypeface().
			if("KA".equals(langCode) ||
					"HI".equals(langCode) ||
					"AR".equals(langCode) ||
					"FA".equals(langCode) ||
					"UR".equals(langCode) ||
					"HE".equals(langCode) ||
					"MR".equals(langCode) ||
					"TE".equals(langCode) ||
					"BN".equals(langCode) ||
					"TH".equals(langCode)){
				titleTextView.setTypeface(Utils.getTypeface());
			}
			
			languageCode2 = Utils.getUserNativeLanguageCode(); //native
			languageCode1 = Utils.getLearingLanguageCode(); //learning
			targetSoundFileFormat = languageCode2 + "vocab_%04d.mp3";
			nativeSoundFileFormat = languageCode1 + "vocab_%04d.mp3";
			// Audio depends on the tile language; switchLanguage recomputes this after a swap.
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);
			
			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);
			
			findViewById(R.id.button_switch).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					switchLanguage();
				}
			});
			
			soundToggleButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Without audio for the tile language the mode is not flipped and an alert is
					// shown instead.
					if(isAudioAvailable){
						isPlayingMode = !isPlayingMode;
						handleMode();
					}else{
						DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
					}	
					
				}
			});
			
			// Sound mode starts on exactly when audio exists for the tile language.
			isPlayingMode = isAudioAvailable;
			this.isListened = false;
			
			handleMode();
			
			loadData();				
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Restarts the session: UI resets run on the main thread before the query, database reads run
	 * in the background, and the first round is shown afterwards. Called from the constructor and
	 * from switchLanguage.
	 */
	public final void loadData(){
		try{
			new AsyncTask<String, String, String>() {
				
				// Progress dialog shown for the whole load and dismissed in onPostExecute.
				public SpinnerProgressDialog spinnerProgressDialog;
				
				@Override
				protected void onPreExecute() {
					try{
						spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
						spinnerProgressDialog.show();
						// Index and counters are reset here, so a language switch mid-session
						// starts a fresh score.
						currentIndex = 0;
						correctPressed = 0;
						inCorrectPressed = 0;
						textView1.setText("");
						textView2.setText("");
						textView3.setText("");
						textView4.setText("");
						textView1.setTypeface(typeface2);
						textView2.setTypeface(typeface2);
						textView3.setTypeface(typeface2);
						textView4.setTypeface(typeface2);
						handleFontSize();
						// Cleared before doInBackground refills it, so repeated loads do not
						// append to old words.
						items.clear();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				@Override
				protected String doInBackground(String... params) {
					try{
						// Each returned row is read as id, text, image at indices 0, 1, 2; note
						// ListItem's argument order is image, text, id.
						List list = getActivity().getDatabaseAccessor().getVocabularyRandomWords(
								topicId, languageCode1, 10);
						for(int i = 0; i < list.size(); i++){
							items.add(
									new ListItem(((String[])list.get(i))[2], ((String[])list.get(i))[1], ((String[])list.get(i))[0]));
						}
						// Round rows are fetched only when words came back; for an empty topic
						// incorrectData and correctData keep whatever they held before.
						if(items.size() > 0){
							incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(
									topicId, languageCode2, items.get(currentIndex).id, 3);
							correctData = getActivity().getDatabaseAccessor().getVocabularyWord(
									topicId, languageCode2, items.get(currentIndex).id);
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try{
						// without words there is nothing to show, but the progress dialog still has to close
						if(items.size() > 0){
							// With three distractors, (3 + 1) * Math.random() truncates to 0..3;
							// e.g. a random 0.62 gives 2.48, so index 2 and the correct word goes
							// on the third tile.
							correctWordIndex = (int)((incorrectData.size() + 1) * Math.random()); //generates index of correct word randomly
							showWords();
						}
						spinnerProgressDialog.dismiss();
						
						// An empty topic disables all four tiles so no pick can be graded.
						if(items.size() == 0){
							relativeLayout1.setEnabled(false);
							relativeLayout2.setEnabled(false);
							relativeLayout3.setEnabled(false);
							relativeLayout4.setEnabled(false);
							DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
						}
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}.execute();
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only mirrors isPlayingMode on the sound button icon; callers change the flag first.
	 */
	public final void handleMode() {
		try{
			if(isPlayingMode){
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
			}
			else{
				soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Tiles show languageCode2 text, so when languageCode1 is the native code (after a switch) the
	 * tiles hold the learning language and take factorLearning; otherwise they take factorNative.
	 */
	public final void handleFontSize() {
		try{			
			if(languageCode1.equals(Utils.getUserNativeLanguageCode())){
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
				textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
				textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorLearning * textSize2);
			}else{
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
				textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
				textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, factorNative * textSize2);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Swaps prompt and tile languages and rebuilds every value derived from them before loadData,
	 * whose query and later clicks read these values.
	 */
	public final void switchLanguage() {
		try{
			String tempLanguageCode = languageCode1;
			languageCode1 = languageCode2;
			languageCode2 = tempLanguageCode;
			
			typeface1 = Utils.getTypeface(getActivity(), languageCode1);
			typeface2 = Utils.getTypeface(getActivity(), languageCode2);
			targetSoundFileFormat = languageCode2 + "vocab_%04d.mp3";
			nativeSoundFileFormat = languageCode1 + "vocab_%04d.mp3";
			isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);
			
			// Sound mode is forced off when the new tile language lacks audio; when audio becomes
			// available the previous mode is kept, so a forced-off mode stays off until toggled.
			if(!isAudioAvailable){
				isPlayingMode = false;
				handleMode();
			}
			loadData();
			
			DialogUtils.showToast(getActivity(), StringUtils.getStringLanguageSwitched(), Toast.LENGTH_SHORT);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Grades a tile pick; picks are ignored while isBusy, and before the prompt has been heard in
	 * full a toast asks the learner to listen first.
	 */
	@Override
	public void onClick(View view) {
		try{
			if(!isBusy){
				if(isListened){
					boolean isCorrect = false;
					ImageView imView = null;
					ImageView indImView = null;
					int delay = 3000;
					switch(view.getId()){
					case R.id.relative_layout_1:
						// Plays the picked tile's word in languageCode2 using the id showWords
						// stored for this tile.
						if(isAudioAvailable && isPlayingMode){
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, 
									String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[0]))), getActivity(), new OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer player) {

								}
							});
						}		
						
						// The pick is correct when this tile's index equals correctWordIndex.
						isCorrect = (correctWordIndex == 0);
						if(isCorrect){
							indImgView1.setImageResource(R.drawable.icon_yes);
							relativeLayout1.setBackgroundResource(R.drawable.green_background);
						}
						else{
							indImgView1.setImageResource(R.drawable.icon_no);
							relativeLayout1.setBackgroundResource(R.drawable.red_background);
						}
						// White text to contrast with the green or red background.
						textView1.setTextColor(Color.WHITE);
						imView = imageView1;
						indImView = indImgView1;
						// A correct pick holds feedback for at least 3000 ms; a wrong one asks for
						// 100 ms, which the fixed one-second wait in animate already exceeds.
						delay = isCorrect ? 3000 : 100;
						break;
					case R.id.relative_layout_2:
						if(isAudioAvailable && isPlayingMode){
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, 
									String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[1]))), getActivity(), new OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer player) {

								}
							});
						}	
						
						isCorrect = (correctWordIndex == 1);
						if(isCorrect){
							indImgView2.setImageResource(R.drawable.icon_yes);
							relativeLayout2.setBackgroundResource(R.drawable.green_background);
						}
						else{
							indImgView2.setImageResource(R.drawable.icon_no);
							relativeLayout2.setBackgroundResource(R.drawable.red_background);
						}
						textView2.setTextColor(Color.WHITE);
						imView = imageView2;
						indImView = indImgView2;
						delay = isCorrect ? 3000 : 100;
						break;
					case R.id.relative_layout_3:
						if(isAudioAvailable && isPlayingMode){
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, 
									String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[2]))), getActivity(), new OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer player) {

								}
							});
						}	
						
						isCorrect = (correctWordIndex == 2);
						if(isCorrect){
							indImgView3.setImageResource(R.drawable.icon_yes);
							relativeLayout3.setBackgroundResource(R.drawable.green_background);
						}
						else{
							indImgView3.setImageResource(R.drawable.icon_no);
							relativeLayout3.setBackgroundResource(R.drawable.red_background);
						}
						textView3.setTextColor(Color.WHITE);
						imView = imageView3;
						indImView = indImgView3;
						delay = isCorrect ? 3000 : 100;
						break;
					case R.id.relative_layout_4:
						if(isAudioAvailable && isPlayingMode){
							Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode2, 
									String.format(Locale.ENGLISH, targetSoundFileFormat, Integer.parseInt(ids[3]))), getActivity(), new OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer player) {

								}
							});
						}			
						
						isCorrect = (correctWordIndex == 3);
						if(isCorrect){
							indImgView4.setImageResource(R.drawable.icon_yes);
							relativeLayout4.setBackgroundResource(R.drawable.green_background);
						}
						else{
							indImgView4.setImageResource(R.drawable.icon_no);
							relativeLayout4.setBackgroundResource(R.drawable.red_background);
						}
						textView4.setTextColor(Color.WHITE);
						imView = imageView4;
						indImView = indImgView4;
						delay = isCorrect ? 3000 : 100;
						break;
					// Clicks from any other view end here without grading or counting.
					default:
						return;
					}
					
					animate(imView, indImView, delay, isCorrect);
					
				}
				else{
					DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Counts the pick, blocks further picks and shows the picked word's image, then after a delay
	 * releases the tiles (wrong pick), shows the next round, or shows the score after the last
	 * word. The image is decoded on the calling thread before the task starts.
	 */
	public final void animate(final ImageView imView, final ImageView indImView, final int delayTime, final boolean isCorrect){
		try{
			
			if(isCorrect)
				correctPressed++;
			else
				inCorrectPressed++;
						
			isBusy = true;
			// Square side for the image: the smaller of the view's current width and height, e.g.
			// 180 for a 240 by 180 view.
			int len = Math.min(imView.getWidth(), imView.getHeight());
			
			// The file is "vocab_" plus the image tag showWords set on this view, looked up with
			// "VOCAB" in place of a language code.
			final Bitmap bitmap = Utils.getResizeImage(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(getActivity(), "VOCAB", 
							"vocab_" + imView.getTag()).getAbsolutePath()), len, len);
			
			new AsyncTask<String, String, String>() {
				
				// Set only for correct picks; read in onPostExecute.
				public boolean hasMoreExercise;
				
				@Override
				protected void onPreExecute() {
					try{
						imView.setImageBitmap(bitmap);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				@Override
				protected void onProgressUpdate(String... values) {
					try{
						// Runs on the main thread after the one-second pause and hides the yes/no
						// indicator.
						indImView.setVisibility(View.INVISIBLE);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				@Override
				protected String doInBackground(String... params) {					
					try{
						long timeDuration = System.currentTimeMillis();
						
						// Keeps the yes/no mark visible for one second before publishProgress
						// hides it.
						Thread.sleep(1000);
						publishProgress();
						if(isCorrect){
							// Advances while currentIndex is below both 9 and the last index of
							// items, capping a session at ten words; with 4 items, rounds 0 to 3
							// are played and a correct pick at index 3 ends it.
							hasMoreExercise = (currentIndex < Math.min(9, items.size() - 1));
							if(hasMoreExercise){
								currentIndex++;
								// The next round's rows are fetched here in the background so
								// onPostExecute only lays them out.
								incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(
										topicId, languageCode2, items.get(currentIndex).id, 3);
								correctData = getActivity().getDatabaseAccessor().getVocabularyWord(
										topicId, languageCode2, items.get(currentIndex).id);	
								}
						}
						// The remaining wait is delayTime minus time already spent, including the
						// pause and queries; e.g. 3000 - 1250 leaves 1750 ms, while a wrong pick's
						// 100 ms goes negative and adds no wait.
						timeDuration = delayTime - (System.currentTimeMillis() - timeDuration);
						if(timeDuration > 0)
							Thread.sleep(timeDuration);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(String result) {
					try{
						// After a wrong pick only the busy flag is cleared; the tile keeps its red
						// background and image, and isListened stays true so another tile can be
						// picked without replaying.
						if(!isCorrect){
							isBusy = false;
							return;
						}
						else if(!hasMoreExercise){
							// Score is the integer percentage of correct picks, e.g. 10 correct
							// and 5 wrong give 1000 / 15 = 66, shown as "66 / 100"; the sum is at
							// least 1 because this correct pick was counted.
							showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(), 
									StringUtils.getStringYourScore(
											Integer.toString(correctPressed * 100 / 
													(correctPressed + inCorrectPressed)) + " / " + 100));							
							return;
						}
						// A fresh random tile for the new word; showWords then clears isBusy and
						// isListened.
						correctWordIndex = (int)((incorrectData.size() + 1) * Math.random()); //generates index of correct word randomly
						showWords();
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}.execute();
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Plays the prompt: the correct word's sound in languageCode1, using the id on the tile at
	 * correctWordIndex. isListened becomes true only when playback completes, which is what
	 * unlocks grading in onClick. Before the first showWords the ids are null, so Integer.parseInt
	 * throws and the catch only prints it.
	 */
	public final void playButtonClicked() {
		try{
			Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), languageCode1, 
					String.format(Locale.ENGLISH, nativeSoundFileFormat, Integer.parseInt(ids[correctWordIndex]))), getActivity(), new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer player) {
					isListened = true;
				}
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Shows the end-of-session dialog; its button dismisses the dialog and then finishes this
	 * controller, leaving the screen.
	 */
	public void showAlertMessage(Context context, String title, String msg){
		
		DialogUtils.showAlertMessage(context, title, msg, new OnDialogButtonClickListener() {
			
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				VocabularyListeningComprehensionViewController.this.finish();				
			}
		});		
	}
	
	/**
	 * Word ids in tile order, filled by showWords, so a tile index maps to that tile's sound and
	 * ids[correctWordIndex] to the prompt.
	 */
	public final String ids[] = new String[4];

	/**
	 * Resets all four tiles to the neutral look and fills them for the current round. Needs
	 * correctData and at least three rows in incorrectData; if reading them throws, the catch
	 * skips the flag resets at the end.
	 */
	public final void showWords(){
		try{
			relativeLayout1.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			relativeLayout2.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			relativeLayout3.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			relativeLayout4.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
			imageView1.setImageBitmap(null);
			imageView2.setImageBitmap(null);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);
			indImgView1.setImageResource(R.drawable.icon_question);
			indImgView2.setImageResource(R.drawable.icon_question);
			indImgView3.setImageResource(R.drawable.icon_question);
			indImgView4.setImageResource(R.drawable.icon_question);
			indImgView1.setVisibility(View.VISIBLE);
			indImgView2.setVisibility(View.VISIBLE);
			indImgView3.setVisibility(View.VISIBLE);
			indImgView4.setVisibility(View.VISIBLE);
			textView1.setTextColor(Color.BLACK);
			textView2.setTextColor(Color.BLACK);
			textView3.setTextColor(Color.BLACK);
			textView4.setTextColor(Color.BLACK);
			// The default layout puts the correct word on tile 1 and distractors 0, 1, 2 on tiles
			// 2, 3, 4; the switch below then moves the correct word to its drawn tile.
			textView1.setText(correctData[1]);			
			textView2.setText(((String[])incorrectData.get(0))[1]);
			textView3.setText(((String[])incorrectData.get(1))[1]);
			textView4.setText(((String[])incorrectData.get(2))[1]);
			imageView1.setTag(correctData[2]);
			imageView2.setTag(((String[])incorrectData.get(0))[2]);
			imageView3.setTag(((String[])incorrectData.get(1))[2]);
			imageView4.setTag(((String[])incorrectData.get(2))[2]);
			
			ids[0] = correctData[0];
			ids[1] = ((String[])incorrectData.get(0))[0];
			ids[2] = ((String[])incorrectData.get(1))[0];
			ids[3] = ((String[])incorrectData.get(2))[0];
			
			// For correctWordIndex k above 0, distractor k-1 moves to tile 1 and the correct word
			// to tile k+1; e.g. k = 2 gives tile 1 distractor 1, tile 2 distractor 0, tile 3 the
			// correct word, tile 4 distractor 2. Text, image tag and id move together so sound,
			// image and grading stay aligned.
			switch(correctWordIndex){
			case 0:					
				break;
			case 1:
				textView1.setText(((String[])incorrectData.get(0))[1]);
				textView2.setText(correctData[1]);
				imageView1.setTag(((String[])incorrectData.get(0))[2]);
				imageView2.setTag(correctData[2]);
				ids[0] = ((String[])incorrectData.get(0))[0];
				ids[1] = correctData[0];
				break;
			case 2:
				textView1.setText(((String[])incorrectData.get(1))[1]);
				textView3.setText(correctData[1]);
				imageView1.setTag(((String[])incorrectData.get(1))[2]);
				imageView3.setTag(correctData[2]);
				ids[0] = ((String[])incorrectData.get(1))[0];
				ids[2] = correctData[0];
				break;
			case 3:
				textView1.setText(((String[])incorrectData.get(2))[1]);
				textView4.setText(correctData[1]);
				imageView1.setTag(((String[])incorrectData.get(2))[2]);					
				imageView4.setTag(correctData[2]);
				ids[0] = ((String[])incorrectData.get(2))[0];
				ids[3] = correctData[0];
				break;
			}
			
			// Unlocks picks, but the new prompt must be heard before any is graded.
			isBusy = false;
			isListened = false;
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Holds one word row from loadData, built from row indices 2, 1, 0; only id is read in this
	 * screen.
	 */
	public class ListItem{
		public String imageFileName;
		public String lable;
		public String id;
		
		public ListItem(String imgName, String lab, String id) {
			this.imageFileName = imgName;
			this.lable = lab;
			this.id = id;
		}
	}

	/**
	 * Re-reads layout weights from integer resources, which can differ per configuration, and
	 * reapplies them to the main area, the four tile containers and the four images. Each cast
	 * requires the view to sit in a LinearLayout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try{
		
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mainViewContainer.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.vocab_comp_hori);
			mainViewContainer.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)mainView.getLayoutParams();
			params.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(params);
			
			// iv weights the tile containers and ih the image views inside them.
			int iv = getResources().getInteger(R.integer.vocab_icon_verti);
			int ih = getResources().getInteger(R.integer.vocab_icon_hori);
			
			params = (LinearLayout.LayoutParams)container1.getLayoutParams();
			params.weight = iv;
			container1.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)container2.getLayoutParams();
			params.weight = iv;
			container2.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)container3.getLayoutParams();
			params.weight = iv;
			container3.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)container4.getLayoutParams();
			params.weight = iv;
			container4.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)imageView1.getLayoutParams();
			params.weight = ih;
			imageView1.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)imageView2.getLayoutParams();
			params.weight = ih;
			imageView2.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)imageView3.getLayoutParams();
			params.weight = ih;
			imageView3.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams)imageView4.getLayoutParams();
			params.weight = ih;
			imageView4.setLayoutParams(params);
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Reacts only to the two font factor keys; other keys return before the tiles are resized. A
	 * native factor change also resizes the title, which is sized with the native factor.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences shPref, String key) {
		try{
			if(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)){
				factorNative = getActivity().getNativeLangFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.factorNative * this.textSize3);
			}		
			else if(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)){
				factorLearning = getActivity().getLearningLangFontSizeFactor();
			}
			else{
				return;
			}		
			// Reapplies tile sizes, which use whichever factor matches the language now on the
			// tiles.
			handleFontSize();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
