/*
 * Runs a fill-in-the-blank quiz screen. Each item shows a native-language sentence above a
 * target-language sentence with one word replaced by "___", and the learner picks the missing word
 * from four buttons. The constructor wires the views and starts a background load that moves
 * forward through the item rows until generateData succeeds; the item is drawn once the layout has
 * been measured. A tap goes from onClick to changeButtonColor and then manageNext, which reveals
 * the full sentence and shows the next and play buttons. onNextClick then calls showNextString, or
 * after the last item asks for a name and saves a percentage score.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DialogUtils.OnNameInputButtonClickListener;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FillInTheBlankViewController extends AbstractViewController implements OnClickListener {

    /**
     * Show successCount and errorCount; reset and onClick rewrite them after every change.
     */
    public TextView successCountVirew, errorCountVirew;

    /**
     * Both stay hidden while a question is open and appear only after manageNext's post-execute
     * step.
     */
    public Button nextButton, playButton;

    /**
     * correctString is the fragment cut out of targetText for the current item; currentText is the
     * label of the button the learner tapped.
     */
    public String correctString, currentText;

    /**
     * Full target-language sentence, taken from column 8 of the current wordlists row.
     */
    public String targetText;
    
    /**
     * targetText with the first occurrence of correctString replaced by "___"; it is only updated
     * when generateData succeeds.
     */
    public String modifiedTargetText;

    /**
     * wordlists holds one String[] row per quiz item; testData holds String[] rows of
     * target-language words that loadTextStrings draws distractors from.
     */
    public Vector wordlists, testData;

    /**
     * Index into wordlists of the item on screen; the constructor's loader and showNextString both
     * advance it past rows that could not be turned into a question.
     */
    public int currentIndex;
    
    /**
     * Pixel sizes, both textSize3 times the learning-language font factor; manageNext temporarily
     * shows the bottom text at 1.3 times lowerTextViewTextSize.
     */
    public float lowerTextViewTextSize, buttonTextSize;

    /**
     * Lesson sort number from the "SORT_NO" argument, passed to every lesson query.
     */
    public String sortNo;
    
    public String nativeLanguageCode, targetLanguageCode;
    
    /**
     * Native-language sentence from column 3 of the current row; chooseRandomWord rejects
     * fragments that also appear in it.
     */
    public String nativeText;
    
    /**
     * The four choices for the current item, with correctString placed in a random slot.
     */
    public String[] buttonLabels;
    
    public String nativeLanguageId, targetLanguageId;
    
    public TextView lessonNumbers;
    
    /**
     * Tallies for the whole run; saveData turns them into a percentage.
     */
    public int successCount, errorCount;
    
    public TextView messageTitleTextView, messageBodyTextView;
    
    public float textSize2, textSize3, textSize5;

    /**
     * Child 0 shows the instruction message while loading and child 1 shows the quiz.
     */
    public ViewAnimator mainViewAnimator;

    public View v;

    public Bundle args;

    public ImageView image;
    
    /**
     * Wrap-content layout params reused every time addImageView re-adds the image after the
     * buttons.
     */
    public RelativeLayout.LayoutParams params;

    /**
     * About 4dp scaled by the DPI factor; used as the inset for the first button in each row and
     * twice as the right-hand limit.
     */
    public float marginMiddelLayout;
    
    /**
     * About 20dp scaled; added to each button's measured text width to get its horizontal step.
     */
    public float spaceHorizontal;
    
    /**
     * About 27dp scaled; added to the text size to get the step between button rows.
     */
    public float spaceVertical;

    /**
     * Starts as the tab content width minus 20dp, then is replaced by the measured layout width
     * before the first buttons are placed.
     */
    public int layoutWidth;
    
    public TextView bottomTextView, topTextView, titleTextView;
    
    public RelativeLayout layout;
    
    /**
     * Learning-language typeface and gravity, shared by the bottom sentence and every answer
     * button.
     */
    public Typeface bottomTypeface;
    
    public int bottomGravity;
    
    /**
     * Set on the first answer tap so that later taps on the same item are ignored; setButtons
     * clears it for each new item.
     */
    private boolean isAnswered;
    
    public FillInTheBlankViewController(AbstractTabRootManager tabRootManager, Bundle args) {
        super(tabRootManager, R.layout.fill_in_the_blank);
        try {
            // Hides the tab bar and locks portrait for the quiz; onDestroy restores both.
            getActivity().hideTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            
            textSize2 = getActivity().getTextSize2();
            textSize3 = getActivity().getTextSize3();
            textSize5 = getActivity().getTextSize5();
            float otherLangFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
            float targetLangFontSizeFactor = getActivity().getLearningLangFontSizeFactor();
            float nativeLangFontSizeFactor = getActivity().getNativeLangFontSizeFactor();
            
            this.args = args;
            v = getView();
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            messageTitleTextView = (TextView) v.findViewById(R.id.info_title_text_view);
            messageBodyTextView = (TextView) v.findViewById(R.id.message_text_view);
            buttonTextSize = getActivity().getResources().getDimension(R.dimen.text_size_3);
            getActivity().getResources().getDimension(R.dimen.text_size_3);
            buttonTextSize = textSize3 * targetLangFontSizeFactor;
            lowerTextViewTextSize = textSize3 * targetLangFontSizeFactor;
            nativeLanguageCode = Utils.getUserNativeLanguageCode();
            targetLanguageCode = Utils.getLearingLanguageCode();
                
            // Database ids for the two languages, used by the loaders below.
            nativeLanguageId = getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
            targetLanguageId = getActivity().getDatabaseAccessor().getLanguageId(targetLanguageCode);
            
            layout = (RelativeLayout) v.findViewById(R.id.relative_layout);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            topTextView = (TextView) v.findViewById(R.id.top_text_view);
            bottomTextView = (TextView) v.findViewById(R.id.bottom_text_view);
            successCountVirew = (TextView) v.findViewById(R.id.success_count);
            errorCountVirew = (TextView) v.findViewById(R.id.error_count);
            
            lessonNumbers = (TextView) v.findViewById(R.id.lesson_numbers);
            nextButton = (Button) v.findViewById(R.id.next_button);
            playButton = (Button) v.findViewById(R.id.play_button);

            // The next and play buttons are enabled but hidden until an answer has been given.
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            nextButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            
            nextButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    onNextClick();
                }
            });

            playButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    playSound();
                }
            });
            
            topTextView.setTypeface(Utils.getTypeface());
            topTextView.setGravity(Utils.getGravity());
            
            // Pads lesson numbers to exactly three digits with no fraction, so 6 prints as "006".
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMinimumIntegerDigits(3);
            nf.setMaximumIntegerDigits(3);
            nf.setMinimumFractionDigits(0);
            nf.setMaximumFractionDigits(0);
            
            // Lessons are grouped in blocks of five. For example, SORT_NO "7" gives lesson 6,
            // 6/5*5 = 5, startIndex 6 and endIndex 10, so the label reads "006-010". A missing or
            // non-numeric SORT_NO throws here, and the outer catch then skips the rest of setup,
            // including the load.
            int lesson = Integer.parseInt(sortNo = this.args.getString("SORT_NO")) -1;
            int startIndex = lesson/5*5 + 1;
            int endIndex = startIndex + 5 - 1;
            
            lessonNumbers.setText(StringUtils.getStringLessonIndexes(nf.format(startIndex) + "-" + nf.format(endIndex)));
            
            currentIndex = 0;
            
            bottomTypeface = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
            bottomGravity = Utils.getGravity(getActivity(), Utils.getLearingLanguageCode());
            
            bottomTextView.setTypeface(bottomTypeface);
            bottomTextView.setGravity(bottomGravity);
            bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5*nativeLangFontSizeFactor);
            
            image = new ImageView(getActivity());
            image.setVisibility(View.GONE);
            params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            float tempVal;
            float factor = Utils.getDPIFactor(getActivity());
            
            // For example, with a DPI factor of 1.5 tempVal is 30, so 30 pixels come off the tab
            // width and spaceHorizontal becomes 30.
            layoutWidth = getActivity().getTabContentWidth() - (Math.round(tempVal = (20.0f * factor))); // 20dp
            spaceHorizontal = tempVal;
            
            spaceVertical = 27.0f * factor; //27dp
            marginMiddelLayout = 4.0f * factor; //4dp
            
            errorCount = 0;
            successCount = 0;        
            
            messageTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherLangFontSizeFactor);
            messageBodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherLangFontSizeFactor);
            lessonNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*otherLangFontSizeFactor);
            successCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherLangFontSizeFactor);
            errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherLangFontSizeFactor);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*otherLangFontSizeFactor);
            
            
            // onPreExecute shows the instructions, doInBackground loads rows and builds the first
            // question off the UI thread, and onPostExecute switches to the quiz or reports too
            // little material.
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        // Each pass refetches the rows for the current index. If generateData
                        // cannot build a question, currentIndex advances and the loop retries. It
                        // ends on success or once the index reaches the row count; an empty list
                        // breaks out at once.
                        do {
                            wordlists = getActivity().getDatabaseAccessor().getFillInTheBlankData(nativeLanguageId, sortNo, nativeLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

                            if (wordlists.size() <= currentIndex)
                                break;
                            
                            testData = getActivity().getDatabaseAccessor().getTargetLanguageData(targetLanguageId, sortNo, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                            
                            getActivity().getDatabaseAccessor().loadCorrespondingString((String[]) wordlists.get(currentIndex), targetLanguageId, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                        } while (!generateData(currentIndex) && ++currentIndex < wordlists.size());
                    } catch (Exception e) {
                        Log.i("DREG", Utils.getException(e));
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        mainViewAnimator.setDisplayedChild(1);
                        
                        // currentIndex is still inside the list only when a question was built;
                        // otherwise the loop ran past the last row.
                        if (wordlists.size() > currentIndex) {
                            // Posting waits for a layout pass, so getWidth returns the real width
                            // that setButtons uses for wrapping.
                            layout.post(new Runnable() {
                                
                                @Override
                                public void run() {
                                    try {
                                        layoutWidth = layout.getWidth();
                                        
                                        bottomTextView.setText(modifiedTargetText);
                                        
                                        titleTextView.setText((currentIndex+1) + "/" + wordlists.size()); 
                                        topTextView.setText(nativeText);
                                        setButtons(buttonLabels);
                                        // Tells the learner which lesson range, such as "006-010",
                                        // this test covers.
                                        DialogUtils.showAlertMessage(getActivity(), (Dialog) null, String.format(getString(R.string.test_base), nf.format(startIndex) + "-" + nf.format(endIndex)));
                                    } catch (Exception e) {
                                        Log.i("DREG", Utils.getException(e));
                                    }
                                }
                            });
                        } else {
                            // With no usable item, dismissing the alert closes this controller.
                            DialogUtils.showAlertMessage(getActivity(), getString(R.string.not_enough_material), new DialogUtils.OnDialogButtonClickListener() {
                                
                                @Override
                                public void onClick(Dialog dialog) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.i("DREG", Utils.getException(e));
                    }
                }

                @Override
                protected void onPreExecute() {
                    try {
                        mainViewAnimator.setDisplayedChild(0);
                        messageTitleTextView.setText(getString(R.string.fill_in_the_blank_instrunction_title));
                        messageBodyTextView.setText(StringUtils.getStringFillInTheBlankInstruction());
                    } catch (Exception e) {
                        Log.i("DREG", Utils.getException(e));
                    }
                }

            }.execute();

        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }
    
    /**
     * Shows the success or error background on the tapped button for about 500 ms, then restores
     * the normal background and calls manageNext. onPreExecute runs on the UI thread before the
     * sleep, and onPostExecute runs after it.
     */
    public final void changeButtonColor(final View view, final boolean isCorrect) {
        try {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
                        manageNext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPreExecute() {
                    try {
                        if (isCorrect)
                            view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
                        else
                            view.setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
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
     * Re-adds the hidden image with the shared params; reset removes all children, so this runs
     * after every button layout.
     */
    public final void addImageView(){
        try{
            layout.addView(image, params);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Places the button by its top and left margins inside the RelativeLayout, rounding the float
     * coordinates to whole pixels.
     */
    public final void addButton(Button button, float x, float y){
        try{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(Math.round(x), Math.round(y), 0, 0);
            layout.addView(button, params);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    /**
     * Makes up to six random picks, since the counter runs from 1 to 6. A fragment is accepted
     * only if it is absent from nativeText and present in targetText; after six misses it returns
     * null. For the codes AR, HE, FA and UR, index 0 is never chosen, so with 5 fragments i falls
     * in 1..4; for other languages it falls in 0..4. nativeText and targetText must already be
     * set.
     */
    public final String chooseRandomWord(String[] splittedString){
        int counter = 0;
        boolean isTraverseInBackword = false;
        if(targetLanguageCode.equals("AR") || 
                targetLanguageCode.equals("HE") || 
                targetLanguageCode.equals("FA") || 
                targetLanguageCode.equals("UR")){
            isTraverseInBackword = true;
        }
        
        do {
            counter++;
            int i = 0;
            if(isTraverseInBackword){
                i = 1+(int) (Math.random()*(splittedString.length-1));
            }else{
                i = (int) (Math.random()*(splittedString.length));
            }
            
            String fragment = splittedString[i];
            if (nativeText.indexOf(fragment) == -1 && targetText.indexOf(fragment) != -1) {
                return splittedString[i];
            }
        } while (counter <= 5);
        return null;
    }
    
    /**
     * Builds a question for row index in up to four tries. It returns false at once if no fragment
     * can be chosen, or if an exception is thrown.
     */
    public final boolean generateData(int index){
        boolean result = false;
        try {
            nativeText = ((String[]) wordlists.get(index))[3];
            targetText = ((String[]) wordlists.get(index))[8];
            
            // Splits the sentence according to the target language; chooseRandomWord picks the
            // blank from these fragments.
            String[] splittedString = StringUtils.getSplittedStrings(targetText, targetLanguageCode);
            
            int counter = 0;
            do {
                counter++;
                correctString = chooseRandomWord(splittedString);
                if (correctString == null) {
                    return false;
                }
                // Only the first occurrence of correctString is blanked.
                StringBuffer targetTextBuffer = new StringBuffer(targetText);
                int charStartIndex = targetTextBuffer.indexOf(correctString);
                targetTextBuffer.replace(charStartIndex, charStartIndex + correctString.length(), "___");
                
                List tempList = new ArrayList();
                tempList.add(correctString); // adding correct string in first index
                // Asks for three more fragments with the same length and capital-first status as
                // the answer, making four entries in total.
                if (loadTextStrings(tempList, correctString.length(), 4, Character.isUpperCase(correctString.charAt(0)))) {
                    modifiedTargetText = targetTextBuffer.toString();
                    // Swaps the answer at index 0 into the chosen slot. For example, slot 2 gives
                    // the labels [tempList[2], tempList[1], correct, tempList[3]].
                    int correctStringIndex = (int) (Math.random() * 4);
                    buttonLabels = new String[4];
                    switch (correctStringIndex) {
                    case 0:
                        buttonLabels[0] = (String) tempList.get(0);
                        buttonLabels[1] = (String) tempList.get(1);
                        buttonLabels[2] = (String) tempList.get(2);
                        buttonLabels[3] = (String) tempList.get(3);
                        break;
                    case 1:
                        buttonLabels[0] = (String) tempList.get(1);
                        buttonLabels[1] = (String) tempList.get(0);
                        buttonLabels[2] = (String) tempList.get(2);
                        buttonLabels[3] = (String) tempList.get(3);
                        break;
                    case 2:
                        buttonLabels[0] = (String) tempList.get(2);
                        buttonLabels[1] = (String) tempList.get(1);
                        buttonLabels[2] = (String) tempList.get(0);
                        buttonLabels[3] = (String) tempList.get(3);
                        break;
                    case 3:
                        buttonLabels[0] = (String) tempList.get(3);
                        buttonLabels[1] = (String) tempList.get(1);
                        buttonLabels[2] = (String) tempList.get(2);
                        buttonLabels[3] = (String) tempList.get(0);
                        break;
                    }
                    result = true;
                    break;
                }
            } while (counter <= 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills tempList up to sizeTarget with distinct words from random testData rows, loosening the
     * match as counter grows. For counter 0 to 20 a word needs the same length and the same
     * capital-first status. From 21 to 40 the same length is enough, and above 40 any new word is
     * taken. It gives up with false after counter passes 60, or on an exception such as an empty
     * testData.
     */
    public final boolean loadTextStrings(List tempList, int length, int sizeTarget, boolean isCapital) {
        try {
            int counter = 0;
            do {
                if (tempList.size() >= sizeTarget) {
                    return true;
                }

                String[] wordsData = (String[]) testData.get((int) (Math.random() * (double) testData.size()));

                for (int i = 0; i < wordsData.length; i++) {
                    if (tempList.size() >= sizeTarget)
                        break;
                    // Skips words already present, so the answer and the distractors stay
                    // distinct.
                    if (tempList.contains(wordsData[i]))
                        continue;
                    if (counter > 40) {
                        tempList.add(wordsData[i]);
                        continue;
                    }
                    if (counter > 20) {
                        if (wordsData[i].length() == length) {
                            tempList.add(wordsData[i]);
                            continue;
                        }
                    }
                    if (wordsData[i].length() == length && Character.isUpperCase(wordsData[i].charAt(0)) == isCapital)
                        tempList.add(wordsData[i]);
                }
                counter++;
            } while (counter <= 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * onPreExecute clears the answer buttons and shows the complete sentence at 1.3 times the
     * size. The background step either prepares the next row or, after the last row, records the
     * lesson's result with the value 20. Finally the next and play buttons are shown.
     */
    public final void manageNext() {
        try {
            new AsyncTask<String, Integer, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        long startTime = System.currentTimeMillis();
                        // There is a following row only while currentIndex is below the last
                        // index.
                        if (currentIndex < wordlists.size() - 1) {
                            getActivity().getDatabaseAccessor().loadCorrespondingString((String[]) wordlists.get(currentIndex + 1), targetLanguageId, targetLanguageCode, getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));
                        } else {
                            getActivity().getDatabaseAccessor().setFillInTheBlankValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
                        }
                        long remaining = startTime + 0L - System.currentTimeMillis();
                        if (remaining > 0L) {
                            Thread.sleep(remaining);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        nextButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPreExecute() {
                    try {
                        layout.removeAllViews();
                        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize * 1.3f);
                        bottomTextView.setText(targetText);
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
     * Undoes the tab hiding and the portrait lock set in the constructor before the base cleanup.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().showTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
    /**
     * Stops audio and hides the next and play buttons. With rows left it shows the next one; after
     * the last row it asks for a name. A non-empty name saves the score, closes the quiz and
     * switches to tab index 2. An empty name keeps the dialog open with a toast, and the second
     * button closes without saving.
     */
    public final void onNextClick(){
        try {
            Utils.stopPlaying();
            nextButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            if (currentIndex < wordlists.size() - 1)
                showNextString();
            else {
                DialogUtils.popForName(getActivity(), new OnNameInputButtonClickListener() {
                    
                    @Override
                    public void onClick(Dialog dialog, String name) {
                        if (name != null && name.length() > 0) {
                            dialog.dismiss();
                            saveData(name);
                            finish();
                            getActivity().setCurrentTabIndex(2);
                        } else {
                            DialogUtils.showToast(getActivity(), getString(R.string.please_enter_your_name), Toast.LENGTH_SHORT);
                        }
                    }
                }, new OnNameInputButtonClickListener() {
                    
                    @Override
                    public void onClick(Dialog dialog, String name) {
                        dialog.dismiss();
                        finish();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores the whole-number percentage of correct answers, rounded down by integer division. For
     * example, 2 right and 1 wrong give 200/3 = 66, saved as "66 %" with the LESSON_INDEX
     * argument, which defaults to 0. It then stamps the change time so that score readers can
     * notice it.
     */
    public final void saveData(String name) {
        getActivity().getDatabaseAccessor().saveScore(name, Integer.toString(Math.round((successCount * 100) / (successCount + errorCount))) + " %", targetLanguageCode, Integer.toString(args.getInt("LESSON_INDEX", 0)));
        Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
    }
    
    public final void playSound(){
        try{
            // The audio index comes from columns 4 and 2 of the current row, at 20 entries per
            // group. For example, "2" and "5" give (2-1)*20 + 5 - 1 = 24.
            int fileIndex = (Integer.parseInt(((String[])wordlists.get(currentIndex))[4])-1)*20 + Integer.parseInt(((String[])wordlists.get(currentIndex))[2]) - 1;
            final File file = FileUtils.getLocalFile(getActivity(), fileIndex);
            OnCompletionListener onCompletionListener = new OnCompletionListener() {
                
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            };
            // A local file is played only if it exists and is non-empty. Otherwise it is
            // downloaded to that same path when the device is online and played on success, and a
            // toast asks the learner to go online when it is not.
            if (file.exists() && file.length() > 0) {
                Utils.playFile(file, getActivity(), onCompletionListener);
            }else if(Utils.isDeviceOnline(getActivity())){
                DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
                String mp3Url = Constants.getLessonFileURL(fileIndex);
                DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
                    
                    @Override
                    public void success() {
                        Utils.playFile(file, getActivity(), onCompletionListener);
                    }
                    
                    @Override
                    public void exception(Exception e) {
                        DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
                    }
                };
                FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, mp3Url);
            }else{
                DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset screen
     */
    public final void reset(){
        // Also removes the image view, which setButtons re-adds after the new buttons.
        try{
            layout.removeAllViews();
            successCountVirew.setText(Integer.toString(successCount));
            errorCountVirew.setText(Integer.toString(errorCount));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out one button per label, wrapping to a new row when the width is exceeded.
     */
    public final void setButtons(String[] buttonLabels){
        // Each button's step is its measured label width plus spaceHorizontal, and it fits while x
        // + width stays within layoutWidth minus two margins. For example, with layoutWidth 400
        // and margin 4 the limit is 392. Widths of 150 place buttons at x 4 and 154, and the third
        // (304 + 150 > 392) wraps to the next row at x 4. Only the row advances, so a label wider
        // than a row is still placed at the margin.
        try{
            reset();
            isAnswered = false;
            
            float x = marginMiddelLayout;
            float y = marginMiddelLayout;
            
            float width = 0;
            for (int i = 0; i < buttonLabels.length; i++) {
                Button button = new Button(getActivity());
                button.setTypeface(bottomTypeface);
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                button.setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
                button.setTextColor(Color.WHITE);
                button.setDrawingCacheEnabled(true);
                button.setOnClickListener(this);
                button.setText(buttonLabels[i]);
                
                width = button.getPaint().measureText(buttonLabels[i])+spaceHorizontal;
                if ((x+width) <= layoutWidth-marginMiddelLayout*2) {
                    addButton(button, x, y);
                    x+=width;
                }else{
                    y+=spaceVertical+button.getPaint().getTextSize();
                    addButton(button, marginMiddelLayout, y);
                    x=marginMiddelLayout + width;
                }
            }
            addImageView();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Advances to the next row and tries generateData up to four times on it, each try with new
     * random picks. On success it restores the normal sentence size after manageNext's
     * enlargement. If every try fails, onNextClick skips ahead, or ends the quiz if this was the
     * last row.
     */
    public final void showNextString()
    {
        try {
            
            currentIndex++;
            int counter = 0;
            for (counter = 0; counter <= 3; counter++) {
                if (generateData(currentIndex)) {
                    bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize);
                    bottomTextView.setText(modifiedTargetText);
                    titleTextView.setText((currentIndex+1) + "/" + wordlists.size()); 
                    topTextView.setText(nativeText);
                    setButtons(buttonLabels);
                    return;
                }
            }
            onNextClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    @Override
    public void onClick(View view) {
        try{
            if (isAnswered)
                return;
            isAnswered = true;
            currentText = ((Button) view).getText().toString();
            boolean isCorrect = correctString.equals(currentText);
            if(isCorrect){
                successCount++;
            }else{
                errorCount++;
            }
            successCountVirew.setText(Integer.toString(successCount));
            errorCountVirew.setText(Integer.toString(errorCount));
            
          changeButtonColor(view, isCorrect);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
