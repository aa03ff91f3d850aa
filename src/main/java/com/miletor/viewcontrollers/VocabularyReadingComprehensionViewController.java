/*
 * Runs a picture-and-word quiz for one topic: a prompt word is shown in one language and four
 * choices in the other, and the user taps the choice that matches. loadData fetches a batch of
 * prompt words on a background thread, along with the matching row and three other rows for the
 * current prompt. showWords then places the match at a random slot among the four. onClick colors
 * the tapped slot, optionally plays its audio and hands off to animate, which reveals the slot's
 * picture, counts the answer and, after a correct tap, loads the next prompt or shows the final
 * score. The isBusy flag blocks taps while that reveal runs, and switchLanguage swaps the two
 * language codes and reloads from the start.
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
 * Registered as the click listener of the four answer slots only; the switch and sound buttons use
 * their own anonymous listeners.
 */
public class VocabularyReadingComprehensionViewController extends AbstractViewController implements OnClickListener {
    /**
     * Prompt words for the session as ListItem objects, in the order the database returned them;
     * cleared in onPreExecute of loadData and refilled in doInBackground, so it is empty while a
     * load is pending.
     */
    public Vector items = new Vector();
    public TextView titleTextView = null;
    /**
     * Prompt word view; drawn in typeface1, set red for each new question and dark green once the
     * right slot is tapped.
     */
    public TextView wordView = null;
    /**
     * Base pixel sizes from the activity; each use multiplies one of them by factorNative or
     * factorLearning and passes the result with COMPLEX_UNIT_PX.
     */
    public float textSize2;
    public float textSize3;
    public float textSize4;
    public float textSize5;
    /**
     * Font scale factors from the activity, refreshed in onSharedPreferenceChanged when the
     * matching preference key changes.
     */
    public float factorLearning;
    public float factorNative;
    public String[] correctData; // Correct data format is {_id, vocab, imageFileName}
    public String topicId;
    public List incorrectData; // Incorrect data is a list of word rows
    /**
     * Position in items of the word being asked; reset to 0 by loadData and advanced only after a
     * correct answer when another word remains.
     */
    public int currentIndex;
    /**
     * Slot (0 to 3) holding the right answer for the current word; showWords and onClick both read
     * it, so it is set before showWords runs.
     */
    public int correctWordIndex;
    /**
     * Tap counters for the score; each handled tap, right or wrong, increments exactly one of them
     * in animate, and loadData resets both.
     */
    public int correctPressed;
    public int inCorrectPressed;
    /**
     * True while an answer's reveal is running; onClick ignores taps while it is set. Cleared by
     * showWords or when a wrong answer's reveal ends, but left set after the last word so no more
     * taps are counted.
     */
    public boolean isBusy;
    public Bundle args;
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
    public Button soundToggleButton; // Audio on off
    public View mainView;
    public View mainViewContainer;
    /**
     * languageCode1 is the prompt language and languageCode2 the answer language; they start as
     * the user's native and learning codes, and switchLanguage swaps them.
     */
    public String languageCode1;
    public String languageCode2;
    public Typeface typeface1;
    public Typeface typeface2;
    /**
     * Pattern for answer audio file names: languageCode2 followed by vocab_ and the word id padded
     * to four digits, so id 42 gives the code then vocab_0042.mp3.
     */
    public String soundFileFormat;
    /**
     * isAudioAvailable says whether languageCode2 appears in Constants.VOCABULARY_AUDIOS;
     * isPlayingMode is the user's sound toggle, and audio plays only when both are true.
     */
    public boolean isAudioAvailable;
    public boolean isPlayingMode;
    /**
     * Word ids shown in slots 1 to 4, kept parallel to the slot texts and image tags so onClick
     * can build the audio file name for the tapped slot.
     */
    public final String ids[] = new String[4];

    /**
     * Reads display settings, binds the views, wires listeners and then starts the first load; an
     * exception anywhere is only printed, and the setup steps after it are not run.
     */
    public VocabularyReadingComprehensionViewController(AbstractTabRootManager tabRootManager, Bundle bundle) {
        super(tabRootManager, R.layout.rd_vocabulary_reading_comrehension);
        try {
            // Initialize the global values
            textSize2 = getActivity().getTextSize2();
            textSize3 = getActivity().getTextSize3();
            textSize4 = getActivity().getTextSize4();
            textSize5 = getActivity().getTextSize5();
            getActivity().getOtherTextFontSizeFactor();
            factorNative = getActivity().getNativeLangFontSizeFactor();
            factorLearning = getActivity().getLearningLangFontSizeFactor();
            this.args = bundle;
            // The topic id scopes every database query made later by loadData and animate.
            this.topicId = bundle.getString(Constants.KEY_TOPICS_ID);

            relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_layout_1);
            relativeLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_2);
            relativeLayout3 = (RelativeLayout) findViewById(R.id.relative_layout_3);
            relativeLayout4 = (RelativeLayout) findViewById(R.id.relative_layout_4);
            container1 = findViewById(R.id.cont_inner_1);
            container2 = findViewById(R.id.cont_inner_2);
            container3 = findViewById(R.id.cont_inner_3);
            container4 = findViewById(R.id.cont_inner_4);
            imageView1 = (ImageView) findViewById(R.id.image_1);
            imageView2 = (ImageView) findViewById(R.id.image_2);
            imageView3 = (ImageView) findViewById(R.id.image_3);
            imageView4 = (ImageView) findViewById(R.id.image_4);
            indImgView1 = (ImageView) findViewById(R.id.ind_img_1);
            indImgView2 = (ImageView) findViewById(R.id.ind_img_2);
            indImgView3 = (ImageView) findViewById(R.id.ind_img_3);
            indImgView4 = (ImageView) findViewById(R.id.ind_img_4);
            textView1 = (TextView) findViewById(R.id.text_view_1);
            textView2 = (TextView) findViewById(R.id.text_view_2);
            textView3 = (TextView) findViewById(R.id.text_view_3);
            textView4 = (TextView) findViewById(R.id.text_view_4);
            soundToggleButton = (Button) findViewById(R.id.sound_button);
            mainView = findViewById(R.id.main_view);
            mainViewContainer = findViewById(R.id.main_view_container);

            // Only the four answer slots route to onClick below, which tells them apart by view
            // id.
            relativeLayout1.setOnClickListener(this);
            relativeLayout2.setOnClickListener(this);
            relativeLayout3.setOnClickListener(this);
            relativeLayout4.setOnClickListener(this);

            titleTextView = (TextView) findViewById(R.id.title_text_view);
            wordView = (TextView) findViewById(R.id.word_view);
            titleTextView.setText(args.getString(Constants.KEY_TOPICS_NAME));
            // The title is in the native language, so it uses factorNative;
            // onSharedPreferenceChanged keeps it in step when that factor changes.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize3));
            String lCode = Utils.getUserNativeLanguageCode();
            // For these native language codes the title gets the typeface from Utils.getTypeface()
            // in place of the one it already has.
            if ("KA".equals(lCode) || "HI".equals(lCode) || "AR".equals(lCode) || "FA".equals(lCode) ||
                    "UR".equals(lCode) || "HE".equals(lCode) || "MR".equals(lCode) || "TE".equals(lCode) ||
                    "BN".equals(lCode) || "TH".equals(lCode)) {
                titleTextView.setTypeface(Utils.getTypeface());
            }

            this.languageCode1 = Utils.getUserNativeLanguageCode();
            this.languageCode2 = Utils.getLearingLanguageCode();

            // Update file format
            this.soundFileFormat = this.languageCode2 + "vocab_%04d.mp3";
            // Audio belongs to the answer side, so availability is checked against languageCode2;
            // switchLanguage repeats this check after each swap.
            this.isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);
            this.typeface1 = Utils.getTypeface(getActivity(), languageCode1);
            this.typeface2 = Utils.getTypeface(getActivity(), languageCode2);

            findViewById(R.id.button_switch).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchLanguage();
                }
            });
            this.soundToggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling is allowed only when audio exists for the answer language;
                    // otherwise the user gets a notice and the mode stays as it is.
                    if (isAudioAvailable) {
                        isPlayingMode = !isPlayingMode; // Toggle the mode
                        handleMode();
                    } else {
                        DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
                    }
                }
            });

            // Update the initial mode
            this.isPlayingMode = this.isAudioAvailable;
            // Sets the sound icon to match the initial mode; loadData returns at once and fills
            // the views later on the UI thread.
            handleMode();
            loadData(); // Load the data from database and display it
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses font scales by which language is on which side: if languageCode1 still equals the
     * native code, the prompt is native and the four choices are in the learning language,
     * otherwise the factors are swapped. Example: after one switchLanguage, languageCode1 is the
     * learning code, so wordView uses factorLearning times textSize4 and the choices use
     * factorNative times textSize2.
     */
    public final void handleFontSize() {
        try {
            if (languageCode1.equals(Utils.getUserNativeLanguageCode())) {
                this.wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize4));
                this.textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorLearning * textSize2));
                this.textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorLearning * textSize2));
                this.textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorLearning * textSize2));
                this.textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorLearning * textSize2));
            } else {
                this.wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorLearning * textSize4));
                this.textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize2));
                this.textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize2));
                this.textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize2));
                this.textView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps prompt and answer languages and restarts the session from the first word with a fresh
     * batch; loadData resets the scores. Typefaces, the audio pattern and audio availability are
     * recomputed from the swapped codes.
     */
    public final void switchLanguage() {
        try {
            String tempLanguageCode = this.languageCode1;
            this.languageCode1 = this.languageCode2;
            this.languageCode2 = tempLanguageCode;
            this.typeface1 = Utils.getTypeface(getActivity(), languageCode1);
            this.typeface2 = Utils.getTypeface(getActivity(), languageCode2);
            this.soundFileFormat = this.languageCode2 + "vocab_%04d.mp3"; // Update file format
            this.isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(languageCode2);

            // Playing mode is only forced off here, never turned on, so gaining audio after a swap
            // keeps whatever mode was set before.
            if (!isAudioAvailable) { // If audio is not available make sure to disable the option
                this.isPlayingMode = false;
                handleMode();
            }

            loadData();
            DialogUtils.showToast(getActivity(), StringUtils.getStringLanguageSwitched(), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the session: clears the views and counters on the UI thread, queries words in the
     * background, then shows the first question. When nothing comes back, it disables all four
     * slots and shows a notice instead. A spinner dialog stays up for the whole load.
     */
    public final void loadData() {
        try {
            new AsyncTask<String, String, String>() {
                DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                protected void onPreExecute() {
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();

                    // Reset the data
                    currentIndex = 0;
                    correctPressed = inCorrectPressed = 0;
                    wordView.setText("");
                    textView1.setText("");
                    textView2.setText("");
                    textView3.setText("");
                    textView4.setText("");
                    // The prompt uses the prompt language typeface and the choices use the answer
                    // language typeface, which is why switchLanguage recomputes both before
                    // calling here.
                    wordView.setTypeface(typeface1);
                    textView1.setTypeface(typeface2);
                    textView2.setTypeface(typeface2);
                    textView3.setTypeface(typeface2);
                    textView4.setTypeface(typeface2);
                    handleFontSize();
                    // items is cleared before doInBackground refills it, otherwise a reload after
                    // switchLanguage would append to the old words.
                    items.clear();
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Prompt words come in languageCode1; the ListItem takes index 2 of each
                        // row as file name, index 1 as label and index 0 as id.
                        List wordList = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode1, 10);
                        for (int i = 0; i < wordList.size(); ++i) {
                            // Create a list item and add to the container
                            items.add(new ListItem(((String[]) wordList.get(i))[2], ((String[]) wordList.get(i))[1], ((String[]) wordList.get(i))[0]));
                        }
                        if (items.size() > 0) {
                            ListItem listItem = (ListItem) items.get(currentIndex);
                            // The prompt word's id is reused to fetch the matching row and the
                            // three other rows in languageCode2, so the first question is ready
                            // before onPostExecute runs.
                            incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode2, listItem.id, 3);
                            correctData = getActivity().getDatabaseAccessor().getVocabularyWord(topicId, languageCode2, listItem.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    try {
                        if (items.size() > 0) {
                            ListItem listItem = (ListItem) items.get(currentIndex);
                            wordView.setText(listItem.lable);
                            // Correct answer: when correctWordIndex = 0
                            correctWordIndex = (int) ((incorrectData.size() + 1) * Math.random());
                            showWords();
                        }
                        spinnerProgressDialog.dismiss();
                        // With no words, the slots are disabled so onClick never runs for an empty
                        // session.
                        if (items.size() == 0) {
                            relativeLayout1.setEnabled(false);
                            relativeLayout2.setEnabled(false);
                            relativeLayout3.setEnabled(false);
                            relativeLayout4.setEnabled(false);
                            DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the four slots to the unanswered look and fills them with the correct row in slot 1
     * and the three other rows in slots 2 to 4. It then swaps slot 1 with the slot given by
     * correctWordIndex. Texts, image tags and ids move together so each slot stays consistent.
     */
    public final void showWords() {
        try {
            this.relativeLayout1.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
            this.relativeLayout2.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
            this.relativeLayout3.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);
            this.relativeLayout4.setBackgroundResource(R.drawable.dark_gray_bordered_background_white);

            this.imageView1.setImageBitmap(null);
            this.imageView2.setImageBitmap(null);
            this.imageView3.setImageBitmap(null);
            this.imageView4.setImageBitmap(null);
            this.indImgView1.setVisibility(View.VISIBLE);
            this.indImgView2.setVisibility(View.VISIBLE);
            this.indImgView3.setVisibility(View.VISIBLE);
            this.indImgView4.setVisibility(View.VISIBLE);
            this.indImgView1.setImageResource(R.drawable.icon_question);
            this.indImgView2.setImageResource(R.drawable.icon_question);
            this.indImgView3.setImageResource(R.drawable.icon_question);
            this.indImgView4.setImageResource(R.drawable.icon_question);
            this.indImgView1.setVisibility(View.VISIBLE);
            this.indImgView2.setVisibility(View.VISIBLE);
            this.indImgView3.setVisibility(View.VISIBLE);
            this.indImgView4.setVisibility(View.VISIBLE);
            this.wordView.setTextColor(Color.RED);
            this.textView1.setTextColor(Color.BLACK);
            this.textView2.setTextColor(Color.BLACK);
            this.textView3.setTextColor(Color.BLACK);
            this.textView4.setTextColor(Color.BLACK);

            // Default position 1 is the correct answer
            this.textView1.setText(this.correctData[1]);
            this.textView2.setText(((String[]) this.incorrectData.get(0))[1]);
            this.textView3.setText(((String[]) this.incorrectData.get(1))[1]);
            this.textView4.setText(((String[]) this.incorrectData.get(2))[1]);
            this.imageView1.setTag(this.correctData[2]);
            this.imageView2.setTag(((String[]) this.incorrectData.get(0))[2]);
            this.imageView3.setTag(((String[]) this.incorrectData.get(1))[2]);
            this.imageView4.setTag(((String[]) this.incorrectData.get(2))[2]);
            this.ids[0] = this.correctData[0];
            this.ids[1] = ((String[]) this.incorrectData.get(0))[0];
            this.ids[2] = ((String[]) this.incorrectData.get(1))[0];
            this.ids[3] = ((String[]) this.incorrectData.get(2))[0];

            // Swap and change the text content based on the random number generated at postexecute of asynctask
            if (this.correctWordIndex == 1) {
                this.textView2.setText(this.correctData[1]);
                this.textView1.setText(((String[]) this.incorrectData.get(0))[1]);
                this.imageView1.setTag(((String[]) this.incorrectData.get(0))[2]);
                this.imageView2.setTag(this.correctData[2]);
                this.ids[0] = ((String[]) this.incorrectData.get(0))[0];
                this.ids[1] = this.correctData[0];
            } else if (this.correctWordIndex == 2) {
                this.textView3.setText(this.correctData[1]);
                this.textView1.setText(((String[]) this.incorrectData.get(1))[1]);
                this.imageView1.setTag(((String[]) this.incorrectData.get(1))[2]);
                this.imageView3.setTag(this.correctData[2]);
                this.ids[0] = ((String[]) this.incorrectData.get(1))[0];
                this.ids[2] = this.correctData[0];
            } else if (this.correctWordIndex == 3) {
                this.textView4.setText(this.correctData[1]);
                this.textView1.setText(((String[]) this.incorrectData.get(2))[1]);
                this.imageView1.setTag(((String[]) this.incorrectData.get(2))[2]);
                this.imageView4.setTag(this.correctData[2]);
                this.ids[0] = ((String[]) this.incorrectData.get(2))[0];
                this.ids[3] = this.correctData[0];
            }
            // Taps reopen only after the new question is fully laid out; this releases the lock
            // set in animate after a correct answer.
            this.isBusy = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(final View v) {
        try {
            if (this.isBusy == false) {
                boolean isCorrect = false;
                ImageView imageView;
                ImageView indImgView;
                // Delay passed to animate: 100 ms for a wrong tap, raised to 3000 ms below for a
                // right one.
                int delay = 100;

                switch (v.getId()) {
                    case R.id.relative_layout_1:
                        if (this.isAudioAvailable && this.isPlayingMode) {
                            // Builds the file name from the id in this slot, so id 7 becomes the
                            // code followed by vocab_0007.mp3; Locale.ENGLISH keeps the digits
                            // ASCII. If the id is not numeric, parseInt throws and the catch below
                            // skips the rest of this tap.
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), this.languageCode2, String.format(Locale.ENGLISH,
                                    this.soundFileFormat, Integer.parseInt(this.ids[0]))), getActivity(), new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                }
                            });
                        }
                        imageView = this.imageView1;
                        indImgView = this.indImgView1;
                        isCorrect = this.correctWordIndex == 0;
                        if (isCorrect) {
                            // Only a right answer turns the prompt word green; after a wrong tap
                            // it stays red.
                            this.wordView.setTextColor(0xFF009900); // Dark green
                            this.indImgView1.setImageResource(R.drawable.icon_yes);
                            this.relativeLayout1.setBackgroundResource(R.drawable.green_background);
                        } else {
                            this.indImgView1.setImageResource(R.drawable.icon_no);
                            this.relativeLayout1.setBackgroundResource(R.drawable.red_background);
                        }
                        // The tapped slot's text turns white whether the answer was right or
                        // wrong.
                        this.textView1.setTextColor(Color.WHITE);
                        break;
                    case R.id.relative_layout_2:
                        if (this.isAudioAvailable && this.isPlayingMode) {
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), this.languageCode2, String.format(Locale.ENGLISH,
                                    this.soundFileFormat, Integer.parseInt(this.ids[1]))), getActivity(), new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                }
                            });
                        }
                        imageView = this.imageView2;
                        indImgView = this.indImgView2;
                        isCorrect = this.correctWordIndex == 1;
                        if (isCorrect) {
                            this.wordView.setTextColor(0xFF009900); // Dark green
                            this.indImgView2.setImageResource(R.drawable.icon_yes);
                            this.relativeLayout2.setBackgroundResource(R.drawable.green_background);
                        } else {
                            this.indImgView2.setImageResource(R.drawable.icon_no);
                            this.relativeLayout2.setBackgroundResource(R.drawable.red_background);
                        }
                        this.textView2.setTextColor(Color.WHITE);
                        break;
                    case R.id.relative_layout_3:
                        if (this.isAudioAvailable && this.isPlayingMode) {
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), this.languageCode2, String.format(Locale.ENGLISH,
                                    this.soundFileFormat, Integer.parseInt(this.ids[2]))), getActivity(), new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                }
                            });
                        }
                        imageView = this.imageView3;
                        indImgView = this.indImgView3;
                        isCorrect = this.correctWordIndex == 2;
                        if (isCorrect) {
                            this.wordView.setTextColor(0xFF009900); // Dark green
                            this.indImgView3.setImageResource(R.drawable.icon_yes);
                            this.relativeLayout3.setBackgroundResource(R.drawable.green_background);
                        } else {
                            this.indImgView3.setImageResource(R.drawable.icon_no);
                            this.relativeLayout3.setBackgroundResource(R.drawable.red_background);
                        }
                        this.textView3.setTextColor(Color.WHITE);
                        break;
                    case R.id.relative_layout_4:
                        if (this.isAudioAvailable && this.isPlayingMode) {
                            Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), this.languageCode2, String.format(Locale.ENGLISH,
                                    this.soundFileFormat, Integer.parseInt(this.ids[3]))), getActivity(), new OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                }
                            });
                        }
                        imageView = this.imageView4;
                        indImgView = this.indImgView4;
                        isCorrect = this.correctWordIndex == 3;
                        if (isCorrect) {
                            this.wordView.setTextColor(0xFF009900); // Dark green
                            this.indImgView4.setImageResource(R.drawable.icon_yes);
                            this.relativeLayout4.setBackgroundResource(R.drawable.green_background);
                        } else {
                            this.indImgView4.setImageResource(R.drawable.icon_no);
                            this.relativeLayout4.setBackgroundResource(R.drawable.red_background);
                        }
                        this.textView4.setTextColor(Color.WHITE);
                        break;
                    default:
                        // Any other view id is ignored without touching isBusy or the counters.
                        return;
                }
                if (isCorrect) {
                    delay = 3000;
                }
                animate(imageView, indImgView, delay, isCorrect);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the tap, locks further taps, shows the tapped slot's picture and runs a timed task.
     * After one second the yes/no icon is hidden. After delayTime in total, the task shows the
     * next word or the final score for a right tap, or unlocks taps for a wrong one.
     */
    public final void animate(final ImageView imView, final ImageView indImView, final int delayTime, final boolean isCorrect) {
        try {
            if (isCorrect) {
                this.correctPressed++;
            } else {
                this.inCorrectPressed++;
            }
            this.isBusy = true;
            // Resize the image to a square fitting the smaller side of the view
            int imageSize = Math.min(imView.getWidth(), imView.getHeight());
            // The tag set by showWords names the picture; it is read from the VOCAB files with a
            // vocab_ prefix and decoded on the calling thread before the task starts.
            final Bitmap bitmap = Utils.getResizeImage(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(getActivity(), "VOCAB",
                            "vocab_" + imView.getTag()).getAbsolutePath()), imageSize, imageSize);
            new AsyncTask<String, String, String>() { // Start the animation
                // Written in doInBackground and read in onPostExecute; AsyncTask runs them in that
                // order.
                boolean hasMoreExercise;

                @Override
                protected void onPreExecute() {
                    try {
                        imView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        long timeToSleep = System.currentTimeMillis();
                        // The fixed one second before the icon is hidden counts toward delayTime,
                        // so a wrong tap's 100 ms adds no further wait.
                        Thread.sleep(1000);
                        publishProgress();
                        if (isCorrect) { // When current word is exercised
                            // True when another word follows: with 10 items, currentIndex 9 gives
                            // 9 < 9, which is false, so the session ends.
                            hasMoreExercise = currentIndex < items.size() - 1;
                            if (hasMoreExercise) {
                                ++currentIndex;
                                // The next question's rows are fetched here, off the UI thread,
                                // while the reveal is still on screen.
                                incorrectData = getActivity().getDatabaseAccessor().getVocabularyRandomWords(topicId, languageCode2, ((ListItem) items.get(currentIndex)).id, 3);
                                correctData = getActivity().getDatabaseAccessor().getVocabularyWord(topicId, languageCode2, ((ListItem) items.get(currentIndex)).id);
                            }
                        }
                        // Sleep only for whatever remains of the requested delay
                        timeToSleep = delayTime - (System.currentTimeMillis() - timeToSleep);
                        if (timeToSleep > 0) {
                            Thread.sleep(timeToSleep);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    try {
                        indImView.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    try {
                        if (isCorrect) {
                            if (hasMoreExercise) { // Determines should we move to next word
                                wordView.setText(((ListItem) items.get(currentIndex)).lable);
                                // Correct answer: when correctWordIndex = 0
                                correctWordIndex = (int) ((incorrectData.size() + 1) * Math.random());
                                showWords();
                            } else {
                                // The score is right taps as a share of all taps, truncated: 10
                                // right and 5 wrong gives 1000 / 15 = 66. The sum is at least 1
                                // here, since this tap was already counted. isBusy stays set, so
                                // no more taps are taken before the dialog finishes the
                                // controller.
                                showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(), StringUtils.getStringYourScore(Integer.toString(correctPressed * 100 / (correctPressed + inCorrectPressed)) + " / 100"));
                            }
                        } else {
                            // A wrong tap leaves its red slot and picture in place and lets the
                            // user try the other slots for the same word.
                            isBusy = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the sound button icon; callers change isPlayingMode first.
     */
    public final void handleMode() {
        try {
            if (isPlayingMode) {
                this.soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
            } else {
                this.soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
            layoutParams1.weight = getResources().getInteger(R.integer.vocab_comp_hori);
            mainViewContainer.setLayoutParams(layoutParams1);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mainView.getLayoutParams();
            layoutParams2.weight = getResources().getInteger(R.integer.list_verti);
            mainView.setLayoutParams(layoutParams2);

            int vertWeight = getResources().getInteger(R.integer.vocab_icon_verti);
            int horiWeight = getResources().getInteger(R.integer.vocab_icon_hori);

            LinearLayout.LayoutParams layoutParams;
            layoutParams = (LinearLayout.LayoutParams) container1.getLayoutParams();
            layoutParams.weight = vertWeight;
            container1.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) container2.getLayoutParams();
            layoutParams.weight = vertWeight;
            container2.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) container3.getLayoutParams();
            layoutParams.weight = vertWeight;
            container3.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) container4.getLayoutParams();
            layoutParams.weight = vertWeight;
            container4.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView1.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView2.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) imageView3.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView3.setLayoutParams(layoutParams);
            layoutParams = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
            layoutParams.weight = horiWeight;
            imageView4.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
                factorNative = getActivity().getNativeLangFontSizeFactor(); // Update native language font size
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (factorNative * textSize3));
            } else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
                factorLearning = getActivity().getLearningLangFontSizeFactor(); // Update learning language font size
            } else {
                return;
            }
            handleFontSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the end-of-session dialog; its button both closes the dialog and finishes this
     * controller, so the session cannot continue after the score.
     */
    public void showAlertMessage(Context context, String title, final String msg) {
        DialogUtils.showAlertMessage(context, title, msg, new DialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onClick(Dialog dialog) {
                dialog.dismiss();
                VocabularyReadingComprehensionViewController.this.finish();
            }
        });
    }

    /**
     * One prompt word: lable is the text shown in wordView, and id keys the answer queries for
     * that word.
     */
    public class ListItem {
        public String imageFileName;
        public String lable;
        public String id;

        public ListItem(String fileName, String lable, String id) {
            this.imageFileName = fileName;
            this.lable = lable;
            this.id = id;
        }
    }
}
