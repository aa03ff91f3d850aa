/*
 * Runs a multiple-choice quiz screen: a background task loads a list of String[] rows from the
 * database, then showData fills four option views and a prompt for the question at position count.
 * A tap goes through optionClicked and processNext, which color the tapped option, update the
 * counters, play that option's audio (downloading it if needed), and then either move on, finish
 * with a name prompt and saved score, or let the user retry. isBusy is shared by these paths so
 * that only one answer is handled at a time. The constructor also hides the tab widget and locks
 * portrait orientation, and onDestroy undoes both.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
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

public class ReadingComprehensionViewController extends AbstractViewController {
    public View mainViewContainer;

    public View mainView;

    public Bundle args;

    public TextView titleTextView;

    /**
     * Position of the current question; getCurrentData uses it as the base index into testData,
     * and it only advances after a correct answer.
     */
    public int count;

    /**
     * Tallies of correct and wrong taps across the whole session; saveData turns them into the
     * stored percentage.
     */
    public int successCount;

    public TextView successCountVirew;

    public TextView errorCountVirew;

    public int errorCount;

    public TextView option1;

    public TextView option2;

    public TextView option3;

    public TextView option4;


    public float textSize3;
    public float textSize4;
    public float textSize5;

    public TextView topTextView;

    /**
     * Slot from 0 to 3 where the correct row is placed by getCurrentData; showData picks it again
     * at random for each question.
     */
    public int correctIndex;

    public TextView bottomTextView;

    /**
     * Becomes non-zero once playNumberFile finds the device offline, after which processNext skips
     * audio for the rest of the session.
     */
    public int messageShowCount;

    /**
     * Blocks option taps while data is loading, while feedback is shown, and after the last
     * question; showData and the retry path are the only places that clear it.
     */
    public boolean isBusy;

    public ReadingComprehensionViewController(
            final AbstractTabRootManager parent, Bundle args) {
        super(parent, R.layout.rd_reading_comprehension);
        try {
            // Both settings are restored in onDestroy, so the two methods must stay paired.
            getActivity().hideTabWidget();
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            textSize3 = getActivity().getTextSize3();
            textSize4 = getActivity().getTextSize4();
            textSize5 = getActivity().getTextSize5();
            float otherTextFactor = getActivity().getOtherTextFontSizeFactor();
            float lfFactor = getActivity().getLearningLangFontSizeFactor();
            this.args = args;
            titleTextView = (TextView) findViewById(R.id.title_text_view);
            topTextView = (TextView) findViewById(R.id.top_text_view);
            bottomTextView = (TextView) findViewById(R.id.bottom_text_view);
            mainView = findViewById(R.id.main_view);
            mainViewContainer = findViewById(R.id.main_view_container);
            successCountVirew = (TextView) findViewById(R.id.success_count);
            errorCountVirew = (TextView) findViewById(R.id.error_count);
            option1 = (TextView) findViewById(R.id.text_view1);
            option2 = (TextView) findViewById(R.id.text_view2);
            option3 = (TextView) findViewById(R.id.text_view3);
            option4 = (TextView) findViewById(R.id.text_view4);
            // Sizes are applied in raw pixels: the base sizes from the activity are scaled by the
            // user's factor for interface text and by a separate factor for learning-language
            // text.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFactor);
            successCountVirew
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize3 * otherTextFactor);
            errorCountVirew
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize3 * otherTextFactor);

            topTextView
                    .setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize5 * lfFactor);

            option1.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize4 * lfFactor);
            option2.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize4 * lfFactor);
            option3.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize4 * lfFactor);
            option4.setTextSize(TypedValue.COMPLEX_UNIT_PX,  textSize4 * lfFactor);

            // Options, prompt and bottom line are shown in the learning language, so they share
            // the language-specific typeface; the title and counters keep the default typeface.
            Typeface tf = Utils.getTypeface(getActivity(),
                    Utils.getLearingLanguageCode());
            option1.setTypeface(tf);
            option2.setTypeface(tf);
            option3.setTypeface(tf);
            option4.setTypeface(tf);

            topTextView.setTypeface(tf);
            bottomTextView.setTypeface(tf);

            // Each listener passes its slot number, which must match the order of the list
            // returned by getCurrentData.
            option1.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    optionClicked(0, v);

                }
            });

            option2.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    optionClicked(1, v);

                }
            });

            option3.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    optionClicked(2, v);

                }
            });

            option4.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    optionClicked(3, v);

                }
            });

            count = 0;
            errorCount = 0;
            successCount = 0;
            messageShowCount = 0;
            // Stays true until showData finishes for the first question, so taps during loading
            // are ignored.
            isBusy = true;

            (new AsyncTask<String, Void, String>() {
                private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                protected void onPreExecute() {
                    // Shown before the query starts and dismissed in onPostExecute, after the
                    // first question has been drawn.
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();
                }

                @Override
                protected String doInBackground(String... arg0) {
                    try {
                        // Runs off the UI thread; the transliteration preference defaults to true
                        // when it has never been set, and any failure is only printed, leaving
                        // testData unset.
                        testData = getActivity().getDatabaseAccessor()
                                .getNumberTestData(
                                        getActivity().getDatabaseAccessor()
                                                .getLanguageId(Utils
                                                        .getLearingLanguageCode()),
                                        Utils.getLearingLanguageCode(),
                                        getSharedPreferences().getBoolean(
                                                "KEY_SHOW_TRANSLITERATION",
                                                true));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        // Runs on the UI thread once the query has ended, whether or not it
                        // succeeded; showData catches its own errors.
                        showData();
                        spinnerProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void optionClicked(int index, View view) {
        try {
            if (!isBusy) {
                isBusy = true;
                // A tap is correct only when its slot equals correctIndex, the slot where showData
                // placed the current row.
                final boolean isNext = correctIndex == index;
                if (isNext) {
                    successCountVirew.setText(Integer
                            .toString(++successCount));
                    view
                            .setBackgroundResource(R.drawable.button_fill_in_the_blank_background_success);
                } else {
                    errorCountVirew.setText(Integer.toString(++errorCount));
                    view
                            .setBackgroundResource(R.drawable.button_fill_in_the_blank_background_error);
                }
                // Counters and colors are updated before processNext, so the feedback appears
                // while the audio plays.
                processNext(isNext, index, view);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void fillBottomFields(int index) {

        // Always shows element 1 of the current question's own row, testData.get(count), which is
        // the same row placed at correctIndex.
        bottomTextView.setText(((String[]) testData.get(count))[1]);
    }

    public final void clearBottomFields() {

        bottomTextView.setText("");
    }

    public final List getCurrentData() {
        List currentData = new ArrayList();
        // The three wrong answers are taken at fixed offsets 10, 20 and 30 past count, so the list
        // must hold at least count + 31 rows. With 40 rows the quiz has 40 / 4 = 10 questions,
        // count runs from 0 to 9, and the highest index read is 39.
        currentData.add(testData.get(count + 10));
        currentData.add(testData.get(count + 20));
        currentData.add(testData.get(count + 30));
        // Inserting at correctIndex shifts later entries right; for example, correctIndex 2 gives
        // [count+10, count+20, count, count+30].
        currentData.add(correctIndex, testData.get(count));

        return currentData;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        try {
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mainViewContainer
                    .getLayoutParams();
            // The weights are read from resources each time, so they follow whatever values apply
            // to the new configuration. Both casts assume a LinearLayout parent; otherwise the
            // exception is only printed.
            params1.weight = getResources().getInteger(R.integer.list_hori);
            mainViewContainer.setLayoutParams(params1);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainView
                    .getLayoutParams();
            params2.weight = getResources().getInteger(R.integer.list_verti);
            mainView.setLayoutParams(params2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void processNext(final boolean isNext, final int index,
                             final View view) {
        try {
            if (isNext) {
                // The bottom line is filled only on a correct answer, and it stays visible until
                // the delayed runnable clears it.
                fillBottomFields(index);
            }
            // The tap time is captured here so that the pause measured in onPlayed starts from the
            // tap and not from the end of the audio.
            final long time = System.currentTimeMillis();

            final OnCompletionListener onPlayed =
                        new OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                try {
                                    boolean hasNext = false;
                                    if (isNext) {
                                        // count advances only while another question remains; with
                                        // 10 questions it stops at 9, leaving hasNext false so the
                                        // end-of-quiz path runs.
                                        if (count < (testData.size() / 4) - 1) {
                                            count++;
                                            hasNext = true;
                                        }
                                    }
                                    long delay = 0;

                                    if (isNext) {
                                        // The pause lasts until 3 seconds after the tap for a
                                        // correct answer, or 1 second for a wrong one. If the
                                        // audio took longer, the delay is negative and postDelayed
                                        // treats it as zero.
                                        delay = (time + 3000)
                                                - System.currentTimeMillis();
                                    } else {
                                        delay = (time + 1000)
                                                - System.currentTimeMillis();
                                    }
                                    final boolean showNext = hasNext;
                                    // Posting on the tapped view runs the follow-up on the UI
                                    // thread, even when onPlayed is called from a media or
                                    // download callback.
                                    view.postDelayed(new Runnable() {
                                        public void run() {
                                            try {
                                                clearBottomFields();

                                                if (isNext) {
                                                    // For a correct answer that is not the last,
                                                    // showData draws the next question and clears
                                                    // isBusy. After the last question isBusy stays true,
                                                    // so the options remain inactive under the name
                                                    // dialog.
                                                    if (showNext) {
                                                        showData();
                                                    } else {
                                                        DialogUtils
                                                                .popForName(
                                                                        getActivity(),
                                                                        new DialogUtils.OnNameInputButtonClickListener() {
                                                                            public void onClick(
                                                                                    Dialog dialog,
                                                                                    String name) {

                                                                                // An empty or null name keeps the dialog open and
                                                                                // shows a toast. A valid name saves the score,
                                                                                // closes this screen and switches to tab 2.
                                                                                if (name != null
                                                                                        && name.length() > 0) {
                                                                                    dialog
                                                                                            .dismiss();

                                                                                    saveData(name);
                                                                                    finish();
                                                                                    getActivity()
                                                                                            .setCurrentTabIndex(
                                                                                                    2);
                                                                                } else {
                                                                                    DialogUtils
                                                                                            .showToast(
                                                                                                    getActivity(),
                                                                                                    getString(R.string.please_enter_your_name),
                                                                                                    0);
                                                                                }

                                                                            }
                                                                        },
                                                                        new DialogUtils.OnNameInputButtonClickListener() {

                                                                            public void onClick(
                                                                                    Dialog dialog,
                                                                                    String name) {
                                                                                // Cancelling closes the screen without saving a
                                                                                // score.
                                                                                dialog
                                                                                        .dismiss();
                                                                                finish();

                                                                            }
                                                                        });
                                                    }
                                                } else {
                                                    // After a wrong answer the same question stays on
                                                    // screen with the same layout; only the tapped
                                                    // option's color is reset, and taps are enabled
                                                    // again.
                                                    view
                                                            .setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
                                                    isBusy = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, delay);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
            // The audio played is for the tapped option's row, read from element 0 of that row.
            // getCurrentData still returns the same arrangement here because count and
            // correctIndex have not yet changed.
            if (messageShowCount == 0) {
                playNumberFile(Integer.parseInt(((String[]) getCurrentData().get(index))[0]), onPlayed);
            } else {
                // With audio skipped, the listener is called straight away with no player, so only
                // the timed delay separates the tap from the next step.
                onPlayed.onCompletion(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void playNumberFile(int num,
                                final OnCompletionListener onCompletionListener) {
        // Any earlier clip is stopped first, so quick taps never overlap their sounds.
        Utils.stopPlaying();
        final int offset = 20;
        // The local file and the download URL are both keyed by num times 20; for example, num 7
        // uses key 140.
        final File file = FileUtils.getLocalFile(getActivity(), offset * num);
        // A file of zero length counts as missing and is fetched again.
        if (file.exists() && file.length() > 0) {
            Utils.playFile(file, getActivity(), onCompletionListener);
        } else {
            if (Utils.isDeviceOnline(getActivity())) {
                DialogUtils.showToast(getActivity(),
                        String.format(getString(R.string.downloading),
                                getString(R.string.audio_file)),
                        Toast.LENGTH_SHORT);

                final String fileURL = Constants
                        .getLessonFileURL(offset * num);
                final DownloadCompleteListener listener = new DownloadCompleteListener() {
                    /**
                     * {@inheritDoc}
                     */
                    public void success() {
                        Utils
                                .playFile(file, getActivity(),
                                        onCompletionListener);
                    }

                    /**
                     * {@inheritDoc}
                     */
                    public void exception(Exception e) {
                        // A failed download still calls the completion listener so the quiz moves
                        // on, then tells the user the server is unavailable.
                        onCompletionListener.onCompletion(null);
                        DialogUtils.showToast(getActivity(),
                                StringUtils.getStringServerDown(),
                                Toast.LENGTH_LONG);

                    }
                };
                FileUtils.downloadFile(getActivity(), file, listener, fileURL);

            } else {
                // Offline, the quiz continues without sound, and messageShowCount stops later taps
                // from trying to play audio again.
                onCompletionListener.onCompletion(null);
                messageShowCount++;
                DialogUtils.showToast(getActivity(),
                        getString(R.string.message_go_online),
                        Toast.LENGTH_LONG);
            }

        }

    }

    public final void saveData(String name) {
        DatabaseAccessor databaseAccessor = getActivity()
                .getDatabaseAccessor();

        // saveData is only reached after the final question has been answered correctly, so
        // successCount is at least 1 and the divisor cannot be zero.
        int value = successCount + errorCount;
        // Integer division truncates before Math.round sees the value; for example, 10 correct and
        // 3 wrong gives 1000 / 13 = 76, stored as "76 %".
        int percentage = Math.round((successCount * 100) / (value));
        databaseAccessor.saveScore(name, Integer.toString(percentage) + " %",
                Utils.getLearingLanguageCode(), Integer.toString(args.getInt("LESSON_INDEX", 0)));
        // Records when score data last changed, under a shared key in the utility store.
        Utils.putValue(Constants.KEY_SCORE_DATA_CHANGED_TIME, System.currentTimeMillis());

    }

    /**
     * Rows are String[]: element 0 is parsed as the audio number, element 1 is the option text,
     * and element 2 is the prompt shown above the options.
     */
    public List testData;

    public final void showData() {
        try {
            // Math.random returns a value in [0, 1), so the truncated product is always 0, 1, 2 or
            // 3.
            correctIndex = (int) (Math.random() * 4);
            List rowData = getCurrentData();
            // The total shown is testData.size() / 4, the same bound used by processNext to decide
            // whether another question exists.
            titleTextView.setText((count + 1) + "/" + (testData.size() / 4));
            option1
                    .setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
            option2
                    .setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
            option3
                    .setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
            option4
                    .setBackgroundResource(R.drawable.button_fill_in_the_blank_background);
            option1.setText(((String[]) rowData.get(0))[1]);
            option2.setText(((String[]) rowData.get(1))[1]);
            option3.setText(((String[]) rowData.get(2))[1]);
            option4.setText(((String[]) rowData.get(3))[1]);
            // The prompt comes from the correct row, so it matches the option at correctIndex and
            // the bottom line set by fillBottomFields.
            topTextView.setText(((String[]) rowData.get(correctIndex))[2]);
            // Enabling taps only after every option has been redrawn keeps a tap from landing on
            // stale text or colors.
            isBusy = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void onDestroy() {
        try {
            // Undoes the tab hiding and the portrait lock set in the constructor before the base
            // class tears the view down.
            getActivity().showTabWidget();
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_USER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
