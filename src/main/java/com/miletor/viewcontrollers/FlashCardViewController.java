/*
 * Shows a flash-card screen for one lesson list and lets the user step through cards, reveal their
 * text, play their audio and add or remove them from a study plan. The constructor sizes fonts,
 * wires every button to onClick, and starts an AsyncTask that loads card rows from the database
 * and marks those already in the study plan. It then calls showData and switches the animator from
 * child 0 to child 1. Each card is a String[]: index 0 is an id, 1 the top text, 2 the text
 * revealed by showText, 3 optional extra text, and 4 a "0"/"1" study-plan flag. currentIndex is
 * the state shared by showData, playFile, saveData and both reveal methods.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import java.util.Date;
import java.util.Vector;

public class FlashCardViewController extends AbstractViewController implements View.OnClickListener {
    public View v;
    public ViewAnimator mainViewAnimator;
    public Bundle args;
    /**
     * Base audio file number for this list; the number for a card is this plus currentIndex.
     */
    public int fileIndex = 0;

    /**
     * Raw Vector of String[] rows; it stays the empty Vector from the constructor until the
     * background load replaces it.
     */
    public Vector flashCardData;

    public Button prevButton,
            nextButton, playButton,
            saveToggleButton, showTextButton
            , showTextPlusButton;

    public TextView titleTextView,
            topTextView,
            bottomTextView1,
            bottomTextView2,
            progressTextView;

    /**
     * Zero-based position of the shown card; the prev and next handlers keep it between 0 and
     * size-1.
     */
    public int currentIndex;

    /**
     * Base text sizes in pixels from the activity; every setTextSize call multiplies them by a
     * per-language or "other" font factor.
     */
    public float textSize4;
    public float textSize3;
    public View viewContainer;

    /**
     * All setup runs inside one try block, so an exception part way through is only logged and
     * leaves later fields unset.
     */
    public FlashCardViewController(AbstractTabRootManager parent, Bundle args) {
        super(parent, R.layout.rd_flash_card);
        try {


            textSize3 = getActivity().getTextSize3();
            textSize4 = getActivity().getTextSize4();
            float mLessonOtherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
            this.args = args;
            v = getView();
            mainViewAnimator = (ViewAnimator) v.findViewById(R.id.main_view_flipper);
            viewContainer = v.findViewById(R.id.main_view_flipper_container);
            flashCardData = new Vector();
            // Audio files are numbered 200 per lesson and 20 per list
            fileIndex = this.args.getInt("LESSON_INDEX") * 200 + this.args.getInt("LIST_INDEX", 0) * 20;

            currentIndex = 0;
            prevButton = (Button) v.findViewById(R.id.previous_button);
            nextButton = (Button) v.findViewById(R.id.next_button);
            playButton = (Button) v.findViewById(R.id.play_button);
            saveToggleButton = (Button) v.findViewById(R.id.save_toggle_button);
            showTextButton = (Button) v.findViewById(R.id.show_text_button);
            showTextPlusButton = (Button) v.findViewById(R.id.show_text_plus_button);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            topTextView = (TextView) v.findViewById(R.id.top_text_view);
            bottomTextView1 = (TextView) v.findViewById(R.id.text_view_1);
            bottomTextView2 = (TextView) v.findViewById(R.id.text_view_2);
            progressTextView = (TextView) v.findViewById(R.id.progress_text_view);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 *mLessonOtherFontSizeFactor);
            progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLessonOtherFontSizeFactor*textSize3);

            bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*getActivity().getLearningLangFontSizeFactor());
            topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*getActivity().getNativeLangFontSizeFactor());

            topTextView.setTypeface(Utils.getTypeface());
            topTextView.setGravity(Utils.getGravity());

            bottomTextView1.setTypeface(Utils.getTypeface(getActivity(), Utils.getLearingLanguageCode()));
            bottomTextView1.setGravity(Utils.getGravity(getActivity(), Utils.getLearingLanguageCode()));

            prevButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
            saveToggleButton.setOnClickListener(this);
            showTextButton.setOnClickListener(this);
            showTextPlusButton.setOnClickListener(this);


            // onPreExecute and onPostExecute run on the UI thread and doInBackground off it, so
            // the database work never touches views.
            AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
                @Override
                protected void onPreExecute() {
                    // Child 0 is shown while loading; child 1 holds the card views.
                    mainViewAnimator.setDisplayedChild(0);
                }

                @Override
                protected String doInBackground(String... params) {
                    try {
                        // The transliteration preference defaults to true when it has never been
                        // set.
                        flashCardData = getActivity().getDatabaseAccessor().getFlashCardData(
                                args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID),
                                getActivity().getDatabaseAccessor().getLanguageId(
                                        Utils.getLearingLanguageCode()),
                                args.getString("SORT_NO"),
                                Utils.getUserNativeLanguageCode(),
                                Utils.getLearingLanguageCode(),
                                getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

                        Vector studyPlanLessonDataIds = getActivity().getDatabaseAccessor().getStudyPlanLessonDataIds(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode());

                        // Mark cards that are already in the study plan
                        for (int i = 0; i < flashCardData.size(); i++) {
                            // Each row's id is compared with equals against every study-plan id;
                            // the first match sets the flag to "1" and break stops the inner scan.
                            // Unmatched rows keep the flag the query returned.
                            String id = ((String[]) flashCardData.get(i))[0];
                            for (int j = 0; j < studyPlanLessonDataIds.size(); j++) {

                                if (id.equals(studyPlanLessonDataIds.get(j))) {
                                    ((String[]) flashCardData.get(i))[4] = "1";
                                    break;
                                }
                            }
                        }

                        getActivity().getDatabaseAccessor().setFlashCardValue(
                                Utils.getLearingLanguageCode(), args.getString("SORT_NO"), 20);
                    } catch (Exception e) {
                        // Errors are only logged and null is still returned, so onPostExecute runs
                        // anyway. If the query failed, flashCardData is still empty and showData
                        // throws on get(0), which is reported by the toast there.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        showData();
                        // Reached only when showData did not throw, so the card view is never
                        // shown half-filled.
                        mainViewAnimator.setDisplayedChild(1);
                    } catch (Exception e) {
                        DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                    }
                }
            };
            asyncTask.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        // The parameter v shadows the field v; it is the clicked button, which playFile disables
        // during playback.
        switch (v.getId()) {
            case R.id.previous_button:
                // Ignored on the first card, so currentIndex never goes below 0.
                if (currentIndex > 0) {
                    currentIndex--;
                    showData();
                }
                break;
            case R.id.next_button:
                // Ignored on the last card; with an empty list size()-1 is -1, so nothing moves.
                if (currentIndex < flashCardData.size() - 1) {
                    currentIndex++;
                    showData();
                }
                break;
            case R.id.play_button:
                playFile(v);
                break;
            case R.id.save_toggle_button:
                saveData();
                break;
            case R.id.show_text_button:
                showText();
                break;
            case R.id.show_text_plus_button:
                showTextPlus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // getResources resolves these integers for the current configuration, so the two
            // weights can differ between orientations.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) viewContainer.getLayoutParams();
            param.weight = getResources().getInteger(R.integer.flash_card_hori);
            viewContainer.setLayoutParams(param);

            LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) mainViewAnimator.getLayoutParams();
            param1.weight = getResources().getInteger(R.integer.flash_card_verti);
            mainViewAnimator.setLayoutParams(param1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only these three keys resize text; any other key changes nothing. bottomTextView2 is
            // never resized here.
            if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
                float mLessonOtherFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 *mLessonOtherFontSizeFactor);
                progressTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLessonOtherFontSizeFactor*textSize3);
            } else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
                topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*getActivity().getNativeLangFontSizeFactor());
            } else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
                bottomTextView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize4*getActivity().getLearningLangFontSizeFactor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any playback in progress is stopped first. The button stays disabled until playback
     * completes, the download fails, the device is offline or an exception occurs, so repeated
     * taps cannot start overlapping plays.
     */
    public final void playFile(final View v) {
        try {
            Utils.stopPlaying();
            v.setEnabled(false);
            MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        v.setEnabled(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // For example, fileIndex 640 and currentIndex 5 give file 645, used both for the local
            // path and for the download URL.
            int fileNumber = fileIndex + currentIndex;
            File file = FileUtils.getLocalFile(getActivity(), fileNumber);
            // A zero-length file is treated as missing and is downloaded again into the same File.
            if (file.exists() && file.length() > 0) {
                Utils.playFile(file, getActivity(), onCompletionListener);
            } else {
                if (Utils.isDeviceOnline(getActivity())) {
                    DialogUtils.showToast(getActivity(),
                            String.format(getString(R.string.downloading),
                                    getString(R.string.audio_file)),
                            Toast.LENGTH_SHORT);

                    String url = Constants.getLessonFileURL(fileNumber);
                    DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
                        @Override
                        public void success() {
                            // The button is not re-enabled here; onCompletionListener does that
                            // once playback ends.
                            Utils.playFile(file, getActivity(), onCompletionListener);
                        }

                        @Override
                        public void exception(Exception e) {
                            v.setEnabled(true);
                            DialogUtils.showToast(getActivity(),
                                    StringUtils.getStringServerDown(),
                                    Toast.LENGTH_LONG);
                        }
                    };
                    // The download completes asynchronously, so playFile returns before success or
                    // exception is called.
                    FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, url);
                } else {
                    v.setEnabled(true);
                    DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            v.setEnabled(true);
            DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    public final void saveData() {
        try {
            // Only "0" adds the card; any other flag value, including "1", removes it. The
            // in-memory flag is updated first so that showData shows the new state when the user
            // returns to this card.
            if ("0".equals(((String[]) flashCardData.get(currentIndex))[4])) {
                ((String[]) flashCardData.get(currentIndex))[4] = "1";
                // addToStudyPlan receives the revealed text (index 2), the top text (index 1) and
                // the id (index 0), in that order.
                getActivity().getDatabaseAccessor().addToStudyPlan(
                        Utils.getLearingLanguageCode(),
                        Utils.getUserNativeLanguageCode(),
                        ((String[]) flashCardData.get(currentIndex))[2],
                        ((String[]) flashCardData.get(currentIndex))[1],
                        ((String[]) flashCardData.get(currentIndex))[0]);
                saveToggleButton.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
            } else {
                ((String[]) flashCardData.get(currentIndex))[4] = "0";
                getActivity().getDatabaseAccessor().deleteFromStudyPlan(
                        Utils.getLearingLanguageCode(),
                        Utils.getUserNativeLanguageCode(),
                        ((String[]) flashCardData.get(currentIndex))[0]);
                saveToggleButton.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
            }
            // The current time in milliseconds is stored after either branch, so adding and
            // removing both update it.
            Utils.putValue(Constants.KEY_STUDY_PLAN_DATA_CHANGED_TIME, new Date().getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call resets the reveal state: it clears both bottom texts and shows the reveal buttons
     * again before the per-card checks.
     */
    public final void showData() {
        titleTextView.setText(((currentIndex + 1) + "/" + flashCardData.size()));
        topTextView.setText(((String[]) flashCardData.get(currentIndex))[1]);
        bottomTextView1.setText("");
        bottomTextView2.setText("");
        showTextPlusButton.setVisibility(View.VISIBLE);
        showTextButton.setVisibility(View.VISIBLE);
        // The previous button is hidden on the first card and the next button on the last; with a
        // single card both are hidden.
        if (currentIndex <= 0) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
        if (currentIndex >= flashCardData.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
        // The save button's background shows the action a tap will perform: add when the flag is
        // "0", remove otherwise.
        if ("0".equals(((String[]) flashCardData.get(currentIndex))[4])) {
            saveToggleButton.setBackgroundResource(R.drawable.button_bg_add_to_study_plan);
        } else {
            saveToggleButton.setBackgroundResource(R.drawable.button_bg_remove_f_study_plan);
        }
        // This overrides the VISIBLE set above, so the plus button appears only when index 3 holds
        // non-empty text.
        if (((String[]) flashCardData.get(currentIndex))[3] != null && ((String[]) flashCardData.get(currentIndex))[3].length() > 0) {
            showTextPlusButton.setVisibility(View.VISIBLE);
        } else {
            showTextPlusButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the main text is revealed; the plus button stays visible if the card has extra text.
     */
    public final void showText() {
        showTextButton.setVisibility(View.INVISIBLE);
        bottomTextView1.setText(((String[]) flashCardData.get(currentIndex))[2]);
    }

    /**
     * Reveals both texts at once and hides both reveal buttons until showData runs again for the
     * next card shown.
     */
    public final void showTextPlus() {
        showTextPlusButton.setVisibility(View.INVISIBLE);
        showTextButton.setVisibility(View.INVISIBLE);
        bottomTextView1.setText(((String[]) flashCardData.get(currentIndex))[2]);
        bottomTextView2.setText(((String[]) flashCardData.get(currentIndex))[3]);
    }


}
