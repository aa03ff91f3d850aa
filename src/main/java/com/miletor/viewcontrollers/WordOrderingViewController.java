/*
 * Runs a word-ordering exercise. It loads a lesson's sentence rows in the background and shows one
 * native-language sentence at a time. The target-language words appear as shuffled buttons, mixed
 * with a few distractor words taken from another row. The user taps or drags the words in the
 * right order to build the sentence in the bottom text view. Shared state (currentIndex,
 * testIndex, itemCount, stringIndexes and the success and error counters) flows from processString
 * through setString and setButtons into the tap and drag handlers. Finishing a sentence calls
 * manageNext, and the Next button either advances or, after the last row, records progress and
 * asks for a name to save the score.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Implements OnTouchListener so that a word button can be dragged onto the answer area as well as
 * tapped; both paths apply the same position check against stringIndexes.
 */
public class WordOrderingViewController extends AbstractViewController implements View.OnTouchListener {
    public int bottomGravity;
    public int bottomLayoutHeight;
    public float buttonTextSize;
    public Button nextButton;
    public Button playButton;
    public Button prevButton;
    /**
     * Index into wordlists of the sentence being built; showNextString and showPreviousString
     * clamp it to the range 0 to size minus 1.
     */
    public int currentIndex;
    /**
     * Text of the button most recently tapped or touched, used as the key into stringIndexes.
     */
    public String currentText;
    public int errorCount;
    public TextView errorCountVirew;
    /**
     * Difference between the raw touch Y and the button's top margin at ACTION_DOWN, so the
     * dragged image keeps the point where it was grabbed.
     */
    public float initialY;
    /**
     * Number of words placed correctly in the current sentence, which is also the position
     * expected for the next word; reset() sets it back to 0.
     */
    public int itemCount;
    public int itemHeight;
    public int itemWidth;
    public float initialX;
    public int layoutHeight;
    public TextView lessonNumbers;
    /**
     * Starts as the tab content width minus a margin, then is replaced with the measured layout
     * width once layout has run; setButtons wraps rows against it.
     */
    public int layoutWidth;
    public float lowerTextViewTextSize;
    /**
     * Holds 20 scaled units only long enough to derive layoutWidth and spaceHorizontal, then is
     * reassigned 4 scaled units and used as the inset of the button grid.
     */
    public float marginMiddelLayout;
    /**
     * Full target-language sentence of the current row, shown at a larger size once every word is
     * placed.
     */
    public String targetText;
    /**
     * Set to 0 on ACTION_DOWN and 1 on ACTION_UP; ACTION_MOVE moves the drag image only while it
     * is 0.
     */
    public int status;
    public int successCount;
    public float spaceHorizontal;
    public float spaceVertical;

    public RelativeLayout bottomLayout;
    public View v;
    public RelativeLayout layout;
    public ImageView image;
    public TextView bottomTextView;
    public TextView notice1;
    /**
     * Wrap-content params shared by the drag image; it is positioned through padding rather than
     * through these params' margins.
     */
    public RelativeLayout.LayoutParams params;
    public Bundle args;
    public float textSize5;
    /**
     * Maps each word of the target sentence to the list of positions where it occurs, so a
     * repeated word is accepted at any of its positions. For example, "a b a" gives a to [0, 2]
     * and b to [1].
     */
    public Map stringIndexes;
    public TextView successCountView;
    public TextView titleTextView;
    /**
     * Index of the other row whose words serve as distractors; it is chosen to differ from the row
     * being built whenever the random pick collides.
     */
    public int testIndex;
    /**
     * Number of words in the target sentence, not counting distractors; reaching it with itemCount
     * completes the sentence.
     */
    public int totalItemsCount;
    /**
     * Rows of String[]: column 3 is the native text shown on top, column 8 the target sentence,
     * and columns 2 and 4 feed the audio file number in playSound.
     */
    public Vector wordlists;
    public TextView topTextView;

    public TextView progressTextView;
    public String nativeLanguageId;
    public String targetLanguageId;
    public String nativeLanguageCode;
    public String targetLanguageCode;

    public ViewAnimator mainViewAnimator;
    public String sortNo;
    public Typeface bottomTypeface;
    public float textSize3;

    /**
     * Locks the screen to portrait and hides tabs, sets font sizes, wires the three buttons,
     * computes the lesson range and starts loading rows; every failure is caught and only printed.
     */
    public WordOrderingViewController(final AbstractTabRootManager abstractTabRootManager, Bundle args) {
        super(abstractTabRootManager, R.layout.word_ordering);

        try {
            // Hiding the tabs and forcing portrait are undone in onDestroy.
            getActivity().hideTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            textSize3 = getActivity().getTextSize3();
            final float textSize13 = textSize3;

            textSize5 = getActivity().getTextSize5();
            final float textSize15 = textSize5;

            final float OTHER_FONT_SIZE_FACTOR = getActivity().getOtherTextFontSizeFactor();
            final float LEARNING_LANGUAGE_FONT_SIZE_FACTOR = getActivity().getLearningLangFontSizeFactor();
            final float NATIVE_LANGUAGE_FONT_SIZE_FACTOR = getActivity().getNativeLangFontSizeFactor();

            this.args = args;

            v = this.getView();

            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);

            textSize3 = textSize13;
            // The word buttons and the bottom sentence share one size, derived from textSize3
            // scaled by the learning-language factor.
            buttonTextSize = textSize13 * LEARNING_LANGUAGE_FONT_SIZE_FACTOR;
            lowerTextViewTextSize = textSize13 * LEARNING_LANGUAGE_FONT_SIZE_FACTOR;

            nativeLanguageCode = Utils.getUserNativeLanguageCode();
            targetLanguageCode = Utils.getLearingLanguageCode();

            // Database language ids are resolved from the user's native and learning language
            // codes and used for all later row lookups.
            nativeLanguageId = getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
            targetLanguageId = getActivity().getDatabaseAccessor().getLanguageId(targetLanguageCode);

            layout = (RelativeLayout) v.findViewById(R.id.relative_layout);
            bottomLayout = (RelativeLayout) v.findViewById(R.id.bottom_layout);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            topTextView = (TextView) v.findViewById(R.id.top_text_view);
            bottomTextView = (TextView) v.findViewById(R.id.bottom_text_view);
            successCountView = (TextView) v.findViewById(R.id.success_count);
            errorCountVirew = (TextView) v.findViewById(R.id.error_count);
            notice1 = (TextView) v.findViewById(R.id.notice_1);
            progressTextView = (TextView) v.findViewById(R.id.progress_text_view);
            lessonNumbers = (TextView) v.findViewById(R.id.lesson_numbers);
            prevButton = (Button) v.findViewById(R.id.previous_button);
            nextButton = (Button) v.findViewById(R.id.next_button);
            playButton = (Button) v.findViewById(R.id.play_button);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OTHER_FONT_SIZE_FACTOR * textSize13);
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OTHER_FONT_SIZE_FACTOR * textSize13);

            successCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OTHER_FONT_SIZE_FACTOR * textSize13);
            errorCountVirew.setTextSize(TypedValue.COMPLEX_UNIT_PX, OTHER_FONT_SIZE_FACTOR * textSize13);

            notice1.setTextSize(TypedValue.COMPLEX_UNIT_PX, OTHER_FONT_SIZE_FACTOR * textSize13);
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NATIVE_LANGUAGE_FONT_SIZE_FACTOR * textSize15);

            // Next and Play stay hidden until a sentence is completed; manageNext reveals them and
            // the Next handler hides them again.
            nextButton.setEnabled(true);
            playButton.setEnabled(true);
            nextButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);

            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    showPreviousString();
                }
            });

            // Next stops any audio, then either moves to the following row or, at the last row,
            // ends the test.
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        Utils.stopPlaying();
                        nextButton.setVisibility(View.GONE);
                        playButton.setVisibility(View.GONE);
                        // Rows remain after the current one, so build the next sentence.
                        if (currentIndex < wordlists.size() - 1) {
                            showNextString();
                        } else {
                            // At the last row, stores the value 20 for this lesson's sort number
                            // before asking for a name.
                            getActivity().getDatabaseAccessor().setWordOrderValue(Utils.getLearingLanguageCode(),
                                    WordOrderingViewController.this.args.getString("SORT_NO"),
                                    20);
                            // The first listener handles confirmation and the second handles
                            // dismissal; dismissing closes the screen without saving a score.
                            DialogUtils.popForName(getActivity(),
                                    new DialogUtils.OnNameInputButtonClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, String enteredName) {
                                            // An empty or null name keeps the dialog open and
                                            // shows a toast instead of saving.
                                            if (enteredName != null && enteredName.length() > 0) {
                                                dialog.dismiss();

                                                saveData(enteredName);

                                                finish();
                                                // After saving and finishing, switches the host to
                                                // tab index 2.
                                                getActivity().setCurrentTabIndex(2);
                                            } else {
                                                DialogUtils.showToast(
                                                        getActivity(), getString(R.string.please_enter_your_name),
                                                        Toast.LENGTH_SHORT);
                                            }
                                        }
                                    },
                                    new DialogUtils.OnNameInputButtonClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, String enteredName) {
                                            dialog.dismiss();

                                            finish();
                                        }
                                    });
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    playSound();
                }
            });
            topTextView.setTypeface(Utils.getTypeface());
            topTextView.setGravity(Utils.getGravity());
            // Formats lesson numbers as exactly three digits with no fraction, for example 6
            // becomes "006".
            NumberFormat f = NumberFormat.getNumberInstance();
            f.setMinimumIntegerDigits(3);
            f.setMaximumIntegerDigits(3);
            f.setMinimumFractionDigits(0);
            f.setMaximumFractionDigits(0);
            this.sortNo = this.args.getString("SORT_NO");
            // first lesson of the block of five containing this lesson
            long lIdx = ((Integer.parseInt(this.sortNo) - 1) / 5) * 5 + 1;
            // Worked example: sort number "7" gives (7 - 1) / 5 * 5 + 1 = 6, so the range shown is
            // "006-010".
            lessonNumbers.setText(StringUtils.
                  getStringLessonIndexes(f.format(lIdx) + "-" + f.format(lIdx + 5 - 1)));

            currentIndex = 0;
            bottomTypeface = Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode());
            bottomGravity = Utils.getGravity(getActivity(), Utils.getLearingLanguageCode());
            bottomTextView.setTypeface(bottomTypeface);
            bottomTextView.setGravity(bottomGravity);

            bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize);

            // Proxy view that shows a bitmap of the button being dragged; it starts hidden and
            // onTouch moves it.
            image = new ImageView(getActivity());
            image.setVisibility(View.GONE);
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            float dpiFactor = Utils.getDPIFactor(getActivity());

            // The order matters: the first marginMiddelLayout value is read by the next two lines
            // before it is overwritten with the smaller grid inset.
            stringIndexes = new HashMap();
            marginMiddelLayout = dpiFactor * 20f;
            layoutWidth = getActivity().getTabContentWidth() - Math.round(marginMiddelLayout);
            spaceHorizontal = marginMiddelLayout;
            spaceVertical = 27.0f * dpiFactor;
            marginMiddelLayout = 4.0f * dpiFactor;
            errorCount = 0;
            successCount = 0;

            // Loads the rows off the UI thread; child 0 of the view animator is shown while
            // loading and child 1 once the rows are ready.
            new AsyncTask<String, Void, String>() {
                protected void onPreExecute() {
                    try {
                        mainViewAnimator.setDisplayedChild(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                protected String doInBackground(String... params) {
                    try {
                        // The transliteration preference defaults to true when it has never been
                        // set.
                        wordlists = getActivity().getDatabaseAccessor().getWordOrderData(nativeLanguageId,
                                sortNo,
                                nativeLanguageCode,
                                getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

                        // pick another sentence whose words are mixed in as distractors
                        testIndex = (int) (wordlists.size() * Math.random());

                        // On a collision with the current row, steps forward, or back if the
                        // current row is last. For example, with 5 rows, current 0 and a random
                        // pick of 0, testIndex becomes 1.
                        if (testIndex == currentIndex) {
                            if (testIndex < wordlists.size() - 1) {
                                testIndex++;
                            } else {
                                testIndex--;
                            }
                        }

                        // Loads the target-language data for both the current row and the
                        // distractor row before processString reads them.
                        getActivity().getDatabaseAccessor().loadCorrespondingString((String[]) wordlists.get(
                                currentIndex), targetLanguageId, targetLanguageCode, getSharedPreferences().getBoolean(
                                        "KEY_SHOW_TRANSLITERATION", true));

                        getActivity().getDatabaseAccessor().loadCorrespondingString((String[]) wordlists.get(
                                testIndex), targetLanguageId, targetLanguageCode, getSharedPreferences().getBoolean(
                                        "KEY_SHOW_TRANSLITERATION", true));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(String string) {
                    try {
                        mainViewAnimator.setDisplayedChild(1);

                        // Posting runs after the next layout pass, so the width and heights read
                        // here are real; setButtons wraps against them and onTouch clamps against
                        // them.
                        layout.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    layoutWidth = layout.getWidth();
                                    layoutHeight = layout.getHeight();
                                    bottomLayoutHeight = bottomLayout.getHeight();
                                    processString();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute();

            // Shows the lesson range in an alert right away, while loading continues in the
            // background.
            DialogUtils.showAlertMessage((Context) getActivity(), (Dialog) null,
                    String.format(getString(R.string.test_base), f.format(lIdx) + "-" + f.format(lIdx + 5 - 1)));
        } catch (Exception ez) {
            ez.printStackTrace();
        }
    }

    /**
     * Places a button through top and left margins in the RelativeLayout, rounding the float
     * coordinates to pixels.
     */
    public final void addButton(Button button, float x, float y) {
        try {
            ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(Math.round(x), Math.round(y), 0, 0);
            layout.addView(button, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the drag image after all the buttons, so it is the last child and draws above them.
     */
    public final void addImageView() {
        try {
            layout.addView(image, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the last word of a sentence is placed. It clears the buttons, shows the whole
     * sentence enlarged, preloads the next row and a new distractor row, then shows Next and Play.
     */
    public final void manageNext() {
        try {
            new AsyncTask<String, Void, String>() {
                protected void onPreExecute() {
                    try {
                        layout.removeAllViews();
                        // The sentence is shown at 1.3 times the normal size; showNextString
                        // restores the normal size.
                        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize * 1.3f);
                        bottomTextView.setText(targetText);
                    } catch (Exception ez) {
                        ez.printStackTrace();
                    }
                }

                protected String doInBackground(String... arrayOfString) {
                    try {
                        // At the last row there is nothing to preload, but onPostExecute still
                        // shows Next, whose handler then ends the test.
                        if (currentIndex >= wordlists.size() - 1) {
                            return null;
                        }
                        testIndex = (int) (wordlists.size() * Math.random());
                        // Compares with currentIndex + 1 because the preloaded row becomes current
                        // once Next is pressed.
                        if (testIndex == currentIndex + 1) {
                            if (testIndex < wordlists.size() - 1) {
                                testIndex += 1;
                            } else {
                                testIndex -= 1;
                            }
                        }
                        getActivity().getDatabaseAccessor().loadCorrespondingString((String[]) wordlists.get(
                                currentIndex + 1),
                                targetLanguageId, targetLanguageCode,
                                getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

                        getActivity().getDatabaseAccessor().loadCorrespondingString((String[]) wordlists.get(
                                testIndex),
                                targetLanguageId, targetLanguageCode,
                                getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return null;
                }

                protected void onPostExecute(String string) {
                    try {
                        // Revealed only after the preload finishes, so Next cannot reach a row
                        // whose data is not yet loaded.
                        nextButton.setVisibility(View.VISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                    } catch (Exception ez) {
                        ez.printStackTrace();
                    }
                }

            }.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            getActivity().showTabWidget();
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
        catch (Exception ez) {
            ez.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            status = 0;
            currentText = ((Button) paramView).getText().toString();
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)paramView.getLayoutParams();
            itemWidth = paramView.getWidth();
            itemHeight = paramView.getHeight();
            // Storing raw minus margin means that later raw minus initialX gives the new left
            // edge. For example, margin 40 and raw 100 give 60, and moving to raw 130 gives left
            // 70.
            initialX = event.getRawX() - localLayoutParams.leftMargin;
            initialY = event.getRawY() - localLayoutParams.topMargin;
            // The drawing cache is enabled on every word button in setButtons, which supplies this
            // bitmap.
            image.setImageBitmap(paramView.getDrawingCache());
            image.setPadding(localLayoutParams.leftMargin, localLayoutParams.topMargin, 0, 0);
            paramView.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            image.setVisibility(View.GONE);

            // n becomes itemCount only if this word occurs at the expected next position, which
            // handles repeated words the same way as the tap handler.
            List<Integer> list = (List<Integer>) stringIndexes.get(currentText);
            int n = -1;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if (((Integer) list.get(i)).intValue() == itemCount) {
                        n = itemCount;
                        break;
                    }
                }
            }

            // A release counts as a drop into the answer area only when the event's Y reaches
            // layoutHeight minus bottomLayoutHeight minus the button height; otherwise the button
            // simply reappears.
            if (event.getY() >= layoutHeight - bottomLayoutHeight - paramView.getHeight()) {
                if (n == itemCount) {
                    notice1.setVisibility(View.GONE);
                    bottomTextView.setVisibility(View.VISIBLE);

                    // A correct drop leaves the button invisible, removing the word from the pool.
                    this.itemCount += 1;
                    this.successCount += 1;
                    // The last word triggers manageNext, which replaces the text with the full
                    // sentence; other words are appended with a space, except the first.
                    if (itemCount == totalItemsCount) {
                        manageNext();
                    } else {
                        if (itemCount != 1) {
                            bottomTextView.setText(bottomTextView.getText().toString() + " " + currentText);
                        }
                        else {
                            bottomTextView.setText(currentText);
                        }
                    }
                } else {
                    // A wrong word dropped in the answer area counts as an error and the button is
                    // shown again.
                    errorCount += 1;
                    paramView.setVisibility(View.VISIBLE);
                }
                successCountView.setText(Integer.toString(successCount));
                errorCountVirew.setText(Integer.toString(errorCount));
            }
            else {
                paramView.setVisibility(View.VISIBLE);
            }
            status = 1;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (status == 0) {
                // Clamps the image inside the layout. For example, with layoutWidth 600 and
                // itemWidth 100, the left edge stays between 0 and 500.
                image.setPadding(Math.min(layoutWidth - itemWidth, Math.max(0, (int)(event.getRawX() - initialX))),
                                 Math.min(layoutHeight - itemHeight, Math.max(0, (int)(event.getRawY() - initialY))),
                                 0,
                                 0);
                image.invalidate();
            }
        }
        // Returning false leaves the event unconsumed, so the button's own handling, including its
        // click listener, still runs.
        return false;
    }

    public final void playSound() {
        try {
            // The completion callback does nothing; it only satisfies the playback call.
            MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            };
            Utils.stopPlaying();

            // Audio number is (column 4 minus 1) times 20 plus column 2 minus 1. For example,
            // columns "3" and "5" give 2 * 20 + 4 = 44.
            int fileId =
                    (Integer.parseInt(((String[]) wordlists.get(currentIndex))[4]) - 1) * 20 +
                    Integer.parseInt(((String[]) wordlists.get(currentIndex))[2]) - 1;

            final File file = FileUtils.getLocalFile(getActivity(), fileId);

            // A cached, non-empty local file is played directly. Otherwise it is downloaded when
            // the device is online and played when the download succeeds; failure or being offline
            // only shows a toast.
            if (file.exists() && file.length() > 0) {
                Utils.playFile(file, getActivity(), onCompleteListener);
            }
            else {
                if (Utils.isDeviceOnline(getActivity())) {
                    DialogUtils.showToast(getActivity(),
                            String.format(Locale.ENGLISH, getString(R.string.downloading), getString(R.string.audio_file)),
                            Toast.LENGTH_SHORT);
                    String fileURL = Constants.getLessonFileURL(fileId);
                    DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
                        @Override
                        public void success() {
                            Utils.playFile(file, getActivity(), onCompleteListener);
                        }

                        @Override
                        public void exception(Exception ex) {
                            DialogUtils.showToast(getActivity(),
                                    StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
                        }
                    };
                    FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, fileURL);
                }
                else {
                    DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the position as, for example, "3/10", puts the formatted native sentence on top, and
     * builds word buttons from the target sentences of the current and distractor rows.
     */
    public final void processString() {
        try {
            titleTextView.setText((currentIndex + 1) + "/" + wordlists.size());
            topTextView.setText(StringUtils.
                    getFormattedString(((String[]) wordlists.get(currentIndex))[3], nativeLanguageCode));
            targetText = ((String[]) wordlists.get(currentIndex))[8];
            setString(((String[]) wordlists.get(currentIndex))[8], ((String[]) wordlists.get(testIndex))[8]);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the buttons and the built sentence and restarts itemCount. The success and error
     * counts are kept, so they add up across sentences for the final score.
     */
    public final void reset() {
        try {
            layout.removeAllViews();
            bottomTextView.setText("");
            successCountView.setText(Integer.toString(successCount));
            errorCountVirew.setText(Integer.toString(errorCount));
            itemCount = 0;
        }
        catch (Exception ez) {
            ez.printStackTrace();
        }
    }

    /**
     * The score is an integer percentage. For example, 18 correct and 2 wrong give 1800 / 20 = 90,
     * saved as "90 %" with the lesson index (default 0). It then records the change time.
     */
    public final void saveData(final String name) {
        getActivity().getDatabaseAccessor().saveScore(
                name,
                Integer.toString(Math.round(successCount * 100 / (successCount + errorCount))) + " %",
                targetLanguageCode,
                Integer.toString(args.getInt("LESSON_INDEX", 0)));

        Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());
    }

    /**
     * Lays out the words as buttons in left-to-right rows, wrapping to a new row when a word would
     * pass the right inset, then adds the drag image last.
     */
    public final void setButtons(String[] strings) {
        try {
            reset();

            // Both coordinates start at the inset, which is also the left edge every wrapped row
            // returns to.
            float x = marginMiddelLayout;
            float y = marginMiddelLayout;
            for (int i = 0; i < strings.length; i++) {
                Button button = new Button(getActivity());
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                button.setTypeface(bottomTypeface);
                button.setBackgroundResource(R.drawable.button_word_ordering_background);
                button.setTextColor(Color.WHITE);
                // Keeps a rendered bitmap of the button, which onTouch copies into the drag image.
                button.setDrawingCacheEnabled(true);
                // Each listener captures its own word, so a tap reads that button's text rather
                // than shared state.
                final String text = strings[i];
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        try {
                            currentText = text;
                            { // corner case: repeated words

                                List<Integer> list = (List<Integer>) stringIndexes.get(currentText);
                                int n = -1;
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (((Integer) list.get(i)).intValue() == itemCount) {
                                            n = itemCount;
                                            break;
                                        }
                                    }
                                }

                                // A correct tap hides the button and advances, in the same way as
                                // a correct drop in onTouch.
                                if (n == itemCount) {
                                    paramView.setVisibility(View.INVISIBLE);
                                    notice1.setVisibility(View.GONE);
                                    bottomTextView.setVisibility(View.VISIBLE);

                                    itemCount += 1;
                                    successCount += 1;
                                    if (itemCount == totalItemsCount) {
                                        manageNext();
                                    }
                                    else {
                                        if (itemCount != 1) {
                                            bottomTextView.setText(bottomTextView.getText().toString() + " " + currentText);
                                        }
                                        else {
                                            bottomTextView.setText(currentText);
                                        }
                                    }
                                }
                                else {
                                    // A wrong tap turns the button red for 1000 ms and counts an
                                    // error; the button stays visible.
                                    paramView.setBackgroundResource(R.drawable.button_word_ordering_background_red);
                                    paramView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                paramView.setBackgroundResource(R.drawable.button_word_ordering_background);
                                            }
                                            catch (Exception ez) {
                                                ez.printStackTrace();
                                            }
                                        }
                                    }, 1000L);
                                    errorCount += 1;
                                }

                                successCountView.setText(Integer.toString(successCount));
                                errorCountVirew.setText(Integer.toString(errorCount));
                            }
                        } catch (Exception ez) {
                            ez.printStackTrace();
                        }
                    }
                });
                button.setText(text);

                // Each word takes its measured text width plus spaceHorizontal.
                float textWidth = button.getPaint().measureText(strings[i]) + spaceHorizontal;
                // Wraps when the word would end past layoutWidth minus twice the inset. For
                // example, with width 700 and inset 8 the limit is 684, so x 600 plus 100 wraps. A
                // word wider than a whole row is still placed at the start of a new row.
                if (x + textWidth <= layoutWidth - 2f * marginMiddelLayout) {
                    addButton(button, x, y);
                }
                else {
                    // The next row goes down by the text size plus spaceVertical.
                    y += button.getPaint().getTextSize() + spaceVertical;
                    x = marginMiddelLayout;
                    addButton(button, x, y);
                }
                x += textWidth;
            }
            addImageView();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Splits the target sentence into words, records each word's positions, and shuffles by
     * inserting each word at a random index. It then mixes in distractor words not found in the
     * target sentence and builds the buttons.
     */
    public final void setString(String string, String wrongString) {
        try {
            // Clearing keeps positions from the previous sentence out of the checks.
            stringIndexes.clear();

            String[] strings = StringUtils.getSplittedStrings(string, targetLanguageCode);
            List list = new ArrayList();
            for (int i = 0; i < strings.length; i++) {
                List<Integer> itemList = ((List<Integer>) stringIndexes.get(strings[i]));
                if (itemList == null) {
                    itemList = new ArrayList<>();
                }
                itemList.add(i);
                stringIndexes.put(strings[i], itemList);
                // The insert index is uniform over 0 to size inclusive; for example, with 3 words
                // so far it is 0, 1, 2 or 3.
                int n = (int) ((list.size() + 1) * Math.random());
                list.add(n, strings[i]);
            }
            // Counted before distractors are added, so only real words are needed to complete the
            // sentence.
            totalItemsCount = list.size();
            String[] wrongStrings = StringUtils.getSplittedStrings(wrongString, targetLanguageCode);
            // One distractor is always allowed, and sentences under 8 words get 0 to 4 more,
            // giving 1 to 5 in total.
            int wrongStringCount = 1;
            if (list.size() < 8) {
                wrongStringCount += (int) (5 * Math.random());
            }

            for (int index = 0, itemn = 0; index < wrongStrings.length; index++) {
                // Words present in the target sentence are skipped, because the position check
                // would otherwise treat them as real words.
                if (stringIndexes.containsKey(wrongStrings[index])) {
                    continue;
                }
                if (itemn >= wrongStringCount){
                    break;
                }
                int i = (int) ((list.size() + 1) * Math.random());
                list.add(i, wrongStrings[index]);
                itemn++;
            }

            String[] finalStrings = new String[list.size()];
            list.toArray(finalStrings);
            setButtons(finalStrings);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void showNextString() {
        // Restores the normal size after manageNext enlarged the completed sentence.
        bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lowerTextViewTextSize);
        currentIndex = Math.min(wordlists.size() - 1, currentIndex + 1);
        processString();
    }

    public final void showPreviousString() {
        // Moving back keeps the current testIndex, so distractors come from the same row as
        // before.
        currentIndex = Math.max(0, currentIndex - 1);
        processString();
    }

}
