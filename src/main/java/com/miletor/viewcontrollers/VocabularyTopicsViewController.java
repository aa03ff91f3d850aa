/*
 * Shows the vocabulary topics for the learning language as a list of rows with a picture, a
 * learning-language label, a native-language label and an optional transliteration line. A tap
 * either opens the topic's menu directly or, in playing mode, plays the topic's clip first. The
 * constructor sizes fonts from the activity's factors and wires the sound toggle. An AsyncTask
 * then reads the topic rows and the language list off the UI thread and installs EfficientAdapter
 * only when that load is done. Row taps go through onListItemClick, which uses the shared isBusy
 * flag to ignore taps while a clip downloads or plays, and ends in showMenu when asked to. The
 * per-row other-languages button opens a full-screen dialog of six comparison-language slots taken
 * from shared preferences; a slot can be played, opened in a detail view, or swapped for another
 * language, which rewrites the stored mapping and rebinds the slots.
 */
package com.miletor.viewcontrollers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class VocabularyTopicsViewController extends AbstractViewController {
    /**
     * Preference key whose boolean (default true) is passed to the topic query in the constructor;
     * no code here writes it.
     */
    private static final String KEY_SHOW_TRANSLITERATION = "KEY_SHOW_TRANSLITERATION";

    /**
     * Cached licence state, compared in onSharedPreferenceChanged so that a purchase notification
     * with an unchanged result does nothing.
     */
    public boolean isLicensed;
    /**
     * Set to true in the constructor; getView treats it, isLicensed or a position below 25 as
     * enough to draw the learning-language label in black.
     */
    public boolean isActivated;


    /**
     * The inflated R.layout.rd_vocabulary_topics tree that the constructor searches for the list,
     * title and sound button.
     */
    public View rootView;

    /**
     * Topic rows in list order; a position in the ListView, in onListItemClick and in the dialog's
     * popupFileIndex is an index into this vector. It is filled by the background task before the
     * adapter exists, so the adapter never sees it half-built.
     */
    public Vector<ListItem> items = new Vector<>();

    /**
     * Replaced by a new instance on each configuration change, and used for notifyDataSetChanged
     * when a licence or font preference changes.
     */
    public EfficientAdapter adap;
    public ListView listView;

    /**
     * Typefaces chosen from the native and learning language codes; getView applies them once per
     * inflated row, and the dialog uses the native one for its topic text.
     */
    public Typeface nativeTypeface;
    public Typeface targetTypeface;

    /**
     * Pixel sizes derived from the base sizes below times the per-language factors, kept in fields
     * so that preference changes can recompute them and refresh the list.
     */
    public float sizeNative;
    /**
     * Learning-language label size, also used for both text views of the language picker rows.
     */
    public float sizeLearning;
    /**
     * Transliteration size: the smaller base textSize3 scaled by the learning-language factor, not
     * by the native one.
     */
    public float transFontSize;


    /**
     * Shows the sound-on or sound-off icon to match isPlayingMode; handleMode keeps the two in
     * step.
     */
    public Button soundToggleButton;
    /**
     * True only when the learning-language code is listed in Constants.VOCABULARY_AUDIOS; without
     * it the toggle never enters playing mode.
     */
    public boolean isAudioAvailable;
    /**
     * When true, row taps play the clip before opening the menu; when false, they go straight to
     * showMenu.
     */
    public boolean isPlayingMode;
    /**
     * Format for the clip file name, filled in onListItemClick with a language code and the topic
     * number.
     */
    public String soundFileFormat;

    /**
     * False only when both the native and the learning language are in Constants.CIRULLIC; getView
     * then hides the transliteration line on every row.
     */
    public boolean showTransliteration;
    public String nativeLanguageCode;
    public String targetLanguageCode;

    public TextView titleTextView;
    /**
     * Base sizes read once from the activity; font-factor changes multiply these again instead of
     * the already scaled values, so repeated changes don't compound.
     */
    public float textSize5;
    public float textSize3;

    /**
     * Builds the screen synchronously and then starts the asynchronous topic load; the whole body
     * is in one try block, so an early exception leaves the later fields and listeners unset and
     * is only printed.
     */
    public VocabularyTopicsViewController(AbstractTabRootManager tabRootManager) {
        super(tabRootManager, R.layout.rd_vocabulary_topics);

        try {
            textSize3 = getActivity().getTextSize3();
            textSize5 = getActivity().getTextSize5();

            float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
            // Example: with textSize5 at 30 px and a native factor of 1.2, sizeNative is 36 px;
            // the learning size uses the same base with its own factor.
            sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
            sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
            // Transliteration follows the learning-language factor, so with textSize3 at 20 px and
            // a learning factor of 1.5 it is 30 px.
            transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();

            rootView = getView();
            listView = (ListView) rootView.findViewById(R.id.listview);

            soundToggleButton = (Button) rootView.findViewById(R.id.sound_button);
            titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
            // The title is scaled by the "other text" factor, which is also the only thing the
            // KEY_FONT_FACTOR_OTHETRS branch of onSharedPreferenceChanged updates.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);

            nativeLanguageCode = Utils.getUserNativeLanguageCode();
            nativeTypeface = Utils.getTypeface(getActivity(), nativeLanguageCode);
            targetLanguageCode = Utils.getLearingLanguageCode();

            List<String> cerillicCodes = Arrays.asList(Constants.CIRULLIC);
            // Example: if both codes are in the Cyrillic list the result is false; if either one
            // is missing from it, the transliteration line stays available.
            showTransliteration = !cerillicCodes.contains(nativeLanguageCode) || !cerillicCodes.contains(targetLanguageCode);

            isAudioAvailable = Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(targetLanguageCode);
            // The %s takes the language code and %02d the topic number padded to two digits, so
            // code "xx" and topic 7 give "xxvocab_x07.mp3".
            soundFileFormat = "%svocab_x%02d.mp3";
            targetTypeface = Utils.getTypeface(getActivity(), targetLanguageCode);

            isLicensed = getActivity().isLicensed();
            // Unlike isLicensed, this flag is not reread from the activity or from preferences
            // anywhere in this class.
            isActivated = true;

            // The toggle only flips the mode when the learning language has audio; otherwise it
            // shows the "sound will be available soon" message and leaves the mode off.
            soundToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isAudioAvailable) {
                        isPlayingMode = !isPlayingMode;
                        handleMode();
                    } else {
                        DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
                    }
                }
            });

            // Taps start unblocked; playing mode starts on exactly when audio exists, and
            // handleMode sets the matching icon before the list appears.
            isBusy = false;
            isPlayingMode = isAudioAvailable;
            handleMode();
            // onPreExecute shows a spinner on the UI thread, doInBackground reads the database and
            // fills items and languages, and onPostExecute sets the adapter and closes the
            // spinner, so the list stays empty until the load completes.
            new AsyncTask<String, String, String>() {
                private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                protected String doInBackground(String... params) {
                    try {

                        // Each row is a String array; by ListItem's parameter order, index 3 is
                        // the image name, 0 the id, 1 and 2 the two labels, 5 the target
                        // transliteration and 4 the native transliteration.
                        List<String[]> vocaTopicsList = getActivity().getDatabaseAccessor().getVocabularyTopics(nativeLanguageCode, targetLanguageCode, getSharedPreferences().getBoolean(KEY_SHOW_TRANSLITERATION, true));
                        for (int index = 0; index < vocaTopicsList.size(); index++) {
                            items.add(new ListItem(vocaTopicsList.get(index)[3], vocaTopicsList.get(index)[0],
                                            vocaTopicsList.get(index)[1],
                                            vocaTopicsList.get(index)[2],
                                            vocaTopicsList.get(index)[5],
                                            vocaTopicsList.get(index)[4]
                                    )
                            );
                        }

                        // Each entry is a String array where index 1 is a language code and index
                        // 2 its display name, as LanguageListAdapter and
                        // showLanguageSelectionPopup read it.
                        languages = getActivity().getDatabaseAccessor().getLanguageCodes();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String s) {
                    try {
                        adap = new EfficientAdapter(getActivity());
                        listView.setAdapter(adap);

                        // The spinner is closed after the adapter is set, so the list is ready
                        // when it disappears.
                        spinnerProgressDialog.dismiss();
                        // For an unlicensed user the purchase dialog appears when the start count
                        // plus updateCounter() is a multiple of 3; for example 4 + 2 = 6 shows it
                        // and 4 + 3 = 7 does not.
                        if (!getActivity().isLicensed()) {
                            if ((getActivity().getStartCount() + getActivity().updateCounter()) % 3 == 0) {
                                getActivity().showPurchaseDialog(VocabularyTopicsViewController.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onPreExecute() {
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw list of language rows filled by the background load; until that finishes it is empty and
     * the language picker offers nothing.
     */
    public List languages = new ArrayList();


    /**
     * Only updates the toggle icon from isPlayingMode; it neither starts nor stops any audio.
     */
    public final void handleMode() {
        try {
            if (isPlayingMode) {
                soundToggleButton.setBackgroundResource(R.drawable.icon_sound_on);
            } else {
                soundToggleButton.setBackgroundResource(R.drawable.icon_sound_off);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new adapter makes the ListView drop its recycled rows and inflate fresh ones for the new
     * configuration; the items themselves are kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            adap = new EfficientAdapter(getActivity());
            listView.setAdapter(adap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while a clip is being fetched or played; cleared when playback completes (after the
     * one-second pause when a menu follows), when the download reports an error, or when the
     * device is offline.
     */
    public boolean isBusy;


    /**
     * position indexes items; learingLanguageCode picks whose clip to play; executeNext opens the
     * topic menu after the clip. List rows pass the learning language and true, the dialog slots
     * their own code and false. Outside playing mode every caller, dialog slots included, goes
     * straight to showMenu.
     */
    public void onListItemClick(final int position, final String learingLanguageCode, final boolean executeNext) {
        if (isBusy) {
            return;
        }

        if (isPlayingMode) {
            // Audio availability is checked for the requested code, not the learning language,
            // because dialog slots can ask for any language.
            List playableAudios = Arrays.asList(Constants.VOCABULARY_AUDIOS);
            if (playableAudios.contains(learingLanguageCode)) {
                // The clip is keyed by the topic's numeric id, not its list position; an id that
                // isn't an integer makes parseInt throw a NumberFormatException out of this
                // method.
                final int topicNumber = Integer.parseInt(items.get(position).id);
                // Locale.ENGLISH keeps the %02d digits in ASCII whatever the device locale is, so
                // the name matches the stored and downloaded file.
                final File file = FileUtils.getFiftyLangFile(getActivity(), learingLanguageCode, String.format(Locale.ENGLISH, soundFileFormat, learingLanguageCode, topicNumber));

                // Set before playback or download starts, so a second tap during a slow download
                // is ignored instead of starting another one.
                isBusy = true;
                // One listener serves both the local and the downloaded playback path, so both end
                // the same way.
                final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (executeNext) {
                            new AsyncTask<String, String, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    try {
                                        // The pause runs on a background thread so the UI stays
                                        // responsive; onPostExecute then opens the menu and
                                        // unblocks taps on the UI thread.
                                        Thread.sleep(1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    showMenu(position);
                                    isBusy = false;
                                }
                            }.execute();
                        } else {
                            isBusy = false;
                        }
                    }
                };

                // A cached file plays immediately; otherwise the clip is fetched only when the
                // device is online.
                if (file.exists()) {
                    Utils.playFile(file, getActivity(), onCompletionListener);
                } else {
                    if (Utils.isDeviceOnline(getActivity())) {
                        DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
                        // The download URL is built from the same language code and topic number
                        // as the local file name.
                        final String vocabTopicsSingleAudioUrl = Constants.getVocabTopicsSingleAudioUrl(learingLanguageCode, topicNumber);
                        final DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
                            @Override
                            public void success() {
                                // The file is checked again after a reported success, and played
                                // only if it now exists on disk.
                                if (file.exists()) {
                                    Utils.playFile(file, getActivity(), onCompletionListener);
                                }
                            }

                            @Override
                            public void exception(Exception e) {
                                // Clearing the flag here lets the user retry after a failed
                                // download.
                                isBusy = false;
                                try {
                                    DialogUtils.showToast(getActivity(), getString(R.string.file_not_found), Toast.LENGTH_LONG);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        };
                        FileUtils.downloadFile(getActivity(),
                                file,
                                downloadCompleteListener,
                                vocabTopicsSingleAudioUrl
                        );
                    } else {
                        // With no file and no connection nothing will ever complete, so the flag
                        // is cleared right away.
                        isBusy = false;
                        DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
                    }
                }
            } else {
                // Languages without audio show the message; isBusy was never set on this path.
                DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringSoundWillBeAvailableSoon());
            }
        } else {
            showMenu(position);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            // Only a change in the licence result matters; gaining a licence redraws the rows so
            // the label colours are recomputed, while losing one leaves the list as drawn.
            if ("IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(key)) {
                boolean isLicensed = getActivity().isLicensed();
                if (isLicensed == this.isLicensed) {
                    return;
                }
                this.isLicensed = isLicensed;
                if (isLicensed) {
                    adap.notifyDataSetChanged();
                } else {
                    return;
                }
            } else if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
                float otherTextFontFactor = getActivity().getOtherTextFontSizeFactor();
                // Only the title uses this factor, so the list is not refreshed.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontFactor);
            } else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {
                // Recomputed from the unscaled base so the new factor replaces the old one; the
                // refresh makes getView apply it to every visible row.
                sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
                adap.notifyDataSetChanged();
            } else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {
                // The learning factor drives both the label size and the transliteration size, so
                // both are recomputed before the refresh.
                sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
                transFontSize = textSize3 * getActivity().getLearningLangFontSizeFactor();
                adap.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the topic menu with the topic's id and its lableTop text, the string that getView
     * shows in the lower, native-typeface label.
     */
    public final void showMenu(final int index) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_TOPICS_ID, items.get(index).id);
        bundle.putString(Constants.KEY_TOPICS_NAME, items.get(index).lableTop);
        pushViewController(new VocabularyMenuViewController(getTabRootManager(), bundle));
    }

    /**
     * Adapter for the language picker; each element of langs is a String array with the code at
     * index 1 and the display name at index 2.
     */
    public class LanguageListAdapter extends BaseAdapter {
        public LayoutInflater mInflater;
        public Context context;
        public List langs;

        public LanguageListAdapter(Context context, List langs) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.langs = langs;
        }

        @Override
        public int getCount() {
            // A null list gives an empty picker instead of an exception.
            return langs != null ? langs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return langs != null ? ((String[]) langs.get(position))[1] : null;
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used by this picker, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated and looked up once, with the holder kept in the tag; recycled
            // rows reuse the holder and only rebind their data.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rd_lan_list_content, null);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.flag_image);
                holder.languageCode = (TextView) convertView.findViewById(R.id.language_code_label);
                holder.languageName = (TextView) convertView.findViewById(R.id.language_label);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String code = ((String[]) langs.get(position))[1].toLowerCase();
            // The flag is a raw resource named after the lowercased code in the activity's
            // package; getIdentifier returns 0 when no such resource exists, and then no image is
            // set.
            int identifier = context.getResources().getIdentifier(code, "raw", context.getClass().getPackage().getName());
            if (identifier != 0) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), identifier));
            }

            // The name is drawn in the typeface chosen for the row's own language code, not the
            // user's native one.
            holder.languageName.setTypeface(Utils.getTypeface(context, ((String[]) langs.get(position))[1]));
            holder.languageCode.setText(((String[]) langs.get(position))[1]);
            holder.languageName.setText(((String[]) langs.get(position))[2]);
            Utils.initListItemBackground(convertView, position, langs.size(), false);
            // Both texts use the learning-language size, so they follow the learning font factor
            // at the time the row is bound.
            holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
            holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
            public TextView languageCode;
            public TextView languageName;
        }
    }

    /**
     * Comparison-language codes read from shared preferences; the dialog's six slots use indices 0
     * to 5, and the picker excludes every code in it. It is reread when a dialog opens and after
     * each swap.
     */
    public String[] OTHER_CODES;

    /**
     * Adapter for the topic list, reading the enclosing items vector and the controller's font,
     * typeface and licence fields at bind time.
     */
    public class EfficientAdapter extends BaseAdapter implements Filterable {
        public LayoutInflater mInflater;
        public Context context;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        public int getCount() {
            // Tracks the size of the shared vector; notifyDataSetChanged makes the list ask again.
            return (items != null) ? items.size() : 0;
        }

        public Object getItem(int position) {
            // Returns the lableTop text, the same string showMenu passes on as the topic name.
            return (items != null) ? items.get(position).lableTop : null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public Filter getFilter() {
            return null;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            try {
                ViewHolder holder = null;
                if (convertView == null) {
                    // Typefaces and the initial transliteration visibility are set only when a row
                    // is inflated, because they don't vary from row to row.
                    convertView = mInflater.inflate(R.layout.rd_vocabulary_topics_content, null);

                    holder = new ViewHolder();
                    holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
                    holder.buttonPlay = (Button) convertView.findViewById(R.id.play_sound_button);
                    holder.buttonOtherLanguages = (Button) convertView.findViewById(R.id.other_languages_button);
                    holder.listLableTop = (TextView) convertView.findViewById(R.id.list_label_top);
                    holder.listLableTop.setTypeface(targetTypeface);
                    holder.listLableBottom = (TextView) convertView.findViewById(R.id.list_label_bottom);
                    holder.listTransTop = (TextView) convertView.findViewById(R.id.list_trans_top);
                    if (!showTransliteration) {
                        // When transliteration is off, the bind code below never touches this
                        // view, so it stays gone on every row.
                        holder.listTransTop.setVisibility(View.GONE);
                    }

                    holder.listLableBottom.setTypeface(nativeTypeface);
                    holder.clickableView = convertView.findViewById(R.id.clickable_view);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The picture is decoded from the file the helper resolves for "VOCAB" and
                // "vocab_" plus the row's image name; BitmapFactory.decodeFile returns null for a
                // missing or unreadable file, which leaves the image view empty.
                holder.imageView.setImageBitmap(BitmapFactory.decodeFile(FileUtils.getFiftyLangFile(context, "VOCAB", "vocab_" + items.get(position).imageFileName).getAbsolutePath()));
                // The fields cross over: the top view, with the learning typeface, shows
                // lableBottom, and the bottom view, with the native typeface, shows lableTop.
                holder.listLableTop.setText(items.get(position).lableBottom);
                holder.listLableBottom.setText(items.get(position).lableTop);

                if (showTransliteration) {
                    // A row with no target transliteration hides the line; otherwise it is sized
                    // with transFontSize and shown, which also resets a recycled row that had
                    // hidden it.
                    if (items.get(position).targetTransliteration != null) {
                        holder.listTransTop.setText(items.get(position).targetTransliteration);
                        holder.listTransTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, transFontSize);
                        holder.listTransTop.setVisibility(View.VISIBLE);
                    } else {
                        holder.listTransTop.setVisibility(View.GONE);
                    }
                }

                // Black when licensed, activated or among the first 25 positions, and grey
                // 0xff999999 otherwise; for example position 30 is grey only when both flags are
                // false.
                if (isLicensed || isActivated || position < 25) {
                    holder.listLableTop.setTextColor(Color.BLACK);
                } else {
                    holder.listLableTop.setTextColor(0xff999999);
                }
                holder.listLableBottom.setTextColor(0xff999999);
                // One listener per bind, shared by the whole-row area and the play button; it asks
                // for the learning language's clip and for the menu to open afterwards.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onListItemClick(position, targetLanguageCode, true);
                    }
                };

                holder.listLableTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
                holder.listLableBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);

                holder.clickableView.setOnClickListener(onClickListener);
                holder.buttonPlay.setOnClickListener(onClickListener);
                // A new listener is bound each time, capturing this row's position, so a recycled
                // view opens the dialog for the topic it now shows.
                holder.buttonOtherLanguages.setOnClickListener(new OtherLanguagesClickListener(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public class ViewHolder {
            public Button buttonPlay;
            public Button buttonOtherLanguages;
            public ImageView imageView;
            public View clickableView;
            public TextView listLableTop;
            public TextView listLableBottom;
            public TextView listTransTop;
        }
    }

    /**
     * One topic row; all values are strings as read from the database, and id is later parsed as
     * the clip's topic number.
     */
    public class ListItem {
        public String imageFileName;
        public String id;
        public String lableTop;
        public String lableBottom;
        public String nativeTransliteration;
        public String targetTransliteration;

        /**
         * The transliteration parameters come in the order target then native, the reverse of the
         * field declarations, and the loader passes row index 5 and then 4 to match.
         */
        public ListItem(String imageFileName,
                        String id,
                        String lableTop,
                        String lableBottom,
                        String targetTransliteration,
                        String nativeTransliteration
        ) {
            this.imageFileName = imageFileName;
            this.id = id;
            this.lableTop = lableTop;
            this.lableBottom = lableBottom;
            this.nativeTransliteration = nativeTransliteration;
            this.targetTransliteration = targetTransliteration;
        }
    }

    /**
     * Index into items of the topic the open dialog shows; the prev and next buttons change it,
     * and the slot listeners read it at click time, so after navigating they act on the new topic.
     */
    public int popupFileIndex;

    /**
     * Opens a full-screen dialog that compares the tapped topic across the user's six comparison
     * languages; each instance keeps its own dialog and view references in the fields declared
     * after setCodes.
     */
    public class OtherLanguagesClickListener implements View.OnClickListener {
        public int fIndex;

        public OtherLanguagesClickListener(final int fIndex) {
            this.fIndex = fIndex;
        }

        @Override
        public void onClick(View view) {
            try {
                // The dialog starts on the tapped row's topic.
                popupFileIndex = fIndex;

                // The dialog fills the screen over a transparent background and cannot be
                // cancelled, so only the close button in the layout dismisses it.
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);

                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.play_sound_language_selection, null);
                dialog.setContentView(dialogView);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent) ;

                dialog.setCancelable(false);

                // The main layout holds the six slots and the secondary layout the detail view of
                // one language; the handlers below switch between them by visibility alone.
                mainLayout = dialog.findViewById(R.id.layout_main);
                secondaryLayout = dialog.findViewById(R.id.layout_secondary);

                tvText = (TextView) dialog.findViewById(R.id.tv_text);
                tvText.setTypeface(nativeTypeface);
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
                // The header shows the topic's lableTop text in the native typeface and size.
                tvText.setText(items.get(popupFileIndex).lableTop);

                viewEdit1 = dialog.findViewById(R.id.button_change_1);
                viewFlag1 = (ImageView) dialog.findViewById(R.id.view_flag_1);
                tvCode1 = (TextView) dialog.findViewById(R.id.tv_code_1);
                viewMic1 = dialog.findViewById(R.id.button_mic_1);


                viewEdit2 = dialog.findViewById(R.id.button_change_2);
                viewFlag2 = (ImageView) dialog.findViewById(R.id.view_flag_2);
                tvCode2 = (TextView) dialog.findViewById(R.id.tv_code_2);
                viewMic2 = dialog.findViewById(R.id.button_mic_2);


                viewEdit3 = dialog.findViewById(R.id.button_change_3);
                viewFlag3 = (ImageView) dialog.findViewById(R.id.view_flag_3);
                tvCode3 = (TextView) dialog.findViewById(R.id.tv_code_3);
                viewMic3 = dialog.findViewById(R.id.button_mic_3);

                viewEdit4 = dialog.findViewById(R.id.button_change_4);
                viewFlag4 = (ImageView) dialog.findViewById(R.id.view_flag_4);
                tvCode4 = (TextView) dialog.findViewById(R.id.tv_code_4);
                viewMic4 = dialog.findViewById(R.id.button_mic_4);


                viewEdit5 = dialog.findViewById(R.id.button_change_5);
                viewFlag5 = (ImageView) dialog.findViewById(R.id.view_flag_5);
                tvCode5 = (TextView) dialog.findViewById(R.id.tv_code_5);
                viewMic5 = dialog.findViewById(R.id.button_mic_5);



                viewEdit6 = dialog.findViewById(R.id.button_change_6);
                viewFlag6 = (ImageView) dialog.findViewById(R.id.view_flag_6);
                tvCode6 = (TextView) dialog.findViewById(R.id.tv_code_6);
                viewMic6 = dialog.findViewById(R.id.button_mic_6);

                viewPre = dialog.findViewById(R.id.button_prev);
                viewNext = dialog.findViewById(R.id.button_next);

                viewFlag = (ImageView) dialog.findViewById(R.id.view_flag);
                tvOtherLanguage = (TextView) dialog.findViewById(R.id.tv_other_language);
                tvOthertransliteration = (TextView) dialog.findViewById(R.id.tv_other_transliteration);
                buttonPlay = (Button) dialog.findViewById(R.id.play_sound_button);

                // Initial arrow state: prev is hidden on the first topic and next is hidden when
                // the starting index is 19 or more.
                viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);

                viewPre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Clamps at 0; the arrows then use items.size() - 1 as the last index,
                            // so with 10 topics next is hidden at index 9.
                            popupFileIndex = Math.max(0, popupFileIndex - 1);
                            viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                            viewNext.setVisibility(popupFileIndex < items.size() - 1 ? View.VISIBLE : View.INVISIBLE);
                            tvText.setText(items.get(popupFileIndex).lableTop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


                viewNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Clamps at the last index, so repeated taps at the end keep the index
                            // at items.size() - 1.
                            popupFileIndex = Math.min(items.size() - 1, popupFileIndex + 1);
                            viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                            viewNext.setVisibility(popupFileIndex < items.size() - 1 ? View.VISIBLE : View.INVISIBLE);
                            tvText.setText(items.get(popupFileIndex).lableTop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Slots are bound from the stored preferences each time the dialog opens, so swaps
                // made in an earlier dialog show up.
                OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
                setCodes(OTHER_CODES);

                // Close acts as back: from the detail view it returns to the slots, and from the
                // slots it dismisses the dialog.
                dialog.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mainLayout.getVisibility() == View.VISIBLE) {
                                dialog.dismiss();
                            } else {
                                secondaryLayout.setVisibility(View.INVISIBLE);
                                mainLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The cross only leaves the detail view; it never dismisses the dialog.
                dialog.findViewById(R.id.button_cross).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            secondaryLayout.setVisibility(View.INVISIBLE);
                            mainLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The edit-button listeners are attached after show(); the user can't tap before
                // they are set, since this all runs on the UI thread.
                dialog.show();

                // Each edit button reads OTHER_CODES at click time, so after a swap it replaces
                // the slot's current code and not the one it showed when the dialog opened.
                viewEdit1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLanguageSelectionPopup(OTHER_CODES[0]);
                    }
                });

                viewEdit2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLanguageSelectionPopup(OTHER_CODES[1]);
                    }
                });
                viewEdit3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLanguageSelectionPopup(OTHER_CODES[2]);
                    }
                });
                viewEdit4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLanguageSelectionPopup(OTHER_CODES[3]);
                    }
                });
                viewEdit5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLanguageSelectionPopup(OTHER_CODES[4]);
                    }
                });
                viewEdit6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLanguageSelectionPopup(OTHER_CODES[5]);
                    }
                });
            } catch (Exception e) {
                // Any failure while building the dialog is shown to the user as a toast with the
                // exception message.
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        }

        /**
         * Binds slots 1 to 6 from codes[0] to codes[5]; each slot shows its code text, and only
         * when a flag resource exists gets a flag image, a mic listener and a detail listener. An
         * exception, such as an array shorter than six, stops binding at that slot.
         */
        public final void setCodes(final String[] codes) {
            try {

                int identifier;

                final String code_1 = codes[0];
                tvCode1.setText(code_1);
                final String loc = code_1.toLowerCase();
                // The resource name is the lowercased code with every "pt" replaced by "px", so
                // "PT" looks up "px"; an identifier of 0 leaves the slot showing just its code
                // text.
                identifier = getActivity().getResources().getIdentifier(loc.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
                if (identifier != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), identifier);
                    viewFlag1.setImageBitmap(bitmap);
                    // Passes executeNext as false so playback leaves the user in the dialog; with
                    // playing mode off, onListItemClick opens the topic menu instead.
                    final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onListItemClick(popupFileIndex, code_1, false);
                        }
                    };
                    viewMic1.setOnClickListener(onButtonClickListener);
                    viewFlag1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                // Switches to the detail view for this language, reusing the
                                // slot's decoded bitmap as the large flag.
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                // Looks the topic up by list position, not by id; index 0 is the
                                // topic text and index 1 an optional transliteration, hidden when
                                // null.
                                String[] atLeastOneVocabularyTopic = getActivity().getDatabaseAccessor().getAVocabularyTopic(code_1, popupFileIndex);
                                tvOtherLanguage.setText(atLeastOneVocabularyTopic[0]);
                                if (atLeastOneVocabularyTopic[1] != null) {
                                    tvOthertransliteration.setText(atLeastOneVocabularyTopic[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                // The detail play button is re-pointed on each opening, so it
                                // plays whichever language was opened last.
                                buttonPlay.setOnClickListener(onButtonClickListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Slot 2 repeats the slot 1 steps for the second code.
                final String code_2 = codes[1];
                tvCode2.setText(code_2);
                final String loc2 = code_2.toLowerCase();
                identifier = getActivity().getResources().getIdentifier(loc2.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
                if (identifier != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), identifier);
                    viewFlag2.setImageBitmap(bitmap);
                    final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onListItemClick(popupFileIndex, code_2, false);
                        }
                    };
                    viewMic2.setOnClickListener(onButtonClickListener);
                    viewFlag2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] atLeastOneVocabularyTopic = getActivity().getDatabaseAccessor().getAVocabularyTopic(code_2, popupFileIndex);
                                tvOtherLanguage.setText(atLeastOneVocabularyTopic[0]);
                                if (atLeastOneVocabularyTopic[1] != null) {
                                    tvOthertransliteration.setText(atLeastOneVocabularyTopic[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(onButtonClickListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                // Slot 3 repeats the slot 1 steps for the third code.
                final String code_3 = codes[2];
                tvCode3.setText(code_3);
                final String loc3 = code_3.toLowerCase();
                identifier = getActivity().getResources().getIdentifier(loc3.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
                if (identifier != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), identifier);
                    viewFlag3.setImageBitmap(bitmap);
                    final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onListItemClick(popupFileIndex, code_3, false);
                        }
                    };
                    viewMic3.setOnClickListener(onButtonClickListener);

                    viewFlag3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] atLeastOneVocabularyTopic = getActivity().getDatabaseAccessor().getAVocabularyTopic(code_3, popupFileIndex);
                                tvOtherLanguage.setText(atLeastOneVocabularyTopic[0]);
                                if (atLeastOneVocabularyTopic[1] != null) {
                                    tvOthertransliteration.setText(atLeastOneVocabularyTopic[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(onButtonClickListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                // Slot 4 repeats the slot 1 steps for the fourth code.
                final String code_4 = codes[3];
                tvCode4.setText(code_4);
                final String loc4 = code_4.toLowerCase();
                identifier = getActivity().getResources().getIdentifier(loc4.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
                if (identifier != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), identifier);
                    viewFlag4.setImageBitmap(bitmap);
                    final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onListItemClick(popupFileIndex, code_4, false);
                        }
                    };
                    viewMic4.setOnClickListener(onButtonClickListener);

                    viewFlag4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] atLeastOneVocabularyTopic = getActivity().getDatabaseAccessor().getAVocabularyTopic(code_4, popupFileIndex);
                                tvOtherLanguage.setText(atLeastOneVocabularyTopic[0]);
                                if (atLeastOneVocabularyTopic[1] != null) {
                                    tvOthertransliteration.setText(atLeastOneVocabularyTopic[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(onButtonClickListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                // Slot 5 repeats the slot 1 steps for the fifth code.
                final String code_5 = codes[4];
                tvCode5.setText(code_5);
                final String loc5 = code_5.toLowerCase();
                identifier = getActivity().getResources().getIdentifier(loc5.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
                if (identifier != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), identifier);
                    viewFlag5.setImageBitmap(bitmap);
                    final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onListItemClick(popupFileIndex, code_5, false);
                        }
                    };
                    viewMic5.setOnClickListener(onButtonClickListener);

                    viewFlag5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] atLeastOneVocabularyTopic = getActivity().getDatabaseAccessor().getAVocabularyTopic(code_5, popupFileIndex);
                                tvOtherLanguage.setText(atLeastOneVocabularyTopic[0]);
                                if (atLeastOneVocabularyTopic[1] != null) {
                                    tvOthertransliteration.setText(atLeastOneVocabularyTopic[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(onButtonClickListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }


                // Slot 6 repeats the slot 1 steps for the sixth code.
                final String code_6 = codes[5];
                tvCode6.setText(code_6);
                final String loc6 = code_6.toLowerCase();
                identifier = getActivity().getResources().getIdentifier(loc6.replace("pt", "px"), "raw", getActivity().getClass().getPackage().getName());
                if (identifier != 0) {
                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), identifier);
                    viewFlag6.setImageBitmap(bitmap);
                    final View.OnClickListener onButtonClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onListItemClick(popupFileIndex, code_6, false);
                        }
                    };
                    viewMic6.setOnClickListener(onButtonClickListener);

                    viewFlag6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                mainLayout.setVisibility(View.INVISIBLE);
                                secondaryLayout.setVisibility(View.VISIBLE);
                                viewFlag.setImageBitmap(bitmap);
                                String[] atLeastOneVocabularyTopic = getActivity().getDatabaseAccessor().getAVocabularyTopic(code_6, popupFileIndex);
                                tvOtherLanguage.setText(atLeastOneVocabularyTopic[0]);
                                if (atLeastOneVocabularyTopic[1] != null) {
                                    tvOthertransliteration.setText(atLeastOneVocabularyTopic[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }
                                buttonPlay.setOnClickListener(onButtonClickListener);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Slots bound before a failure keep their values and listeners; later slots keep
                // whatever they had from an earlier binding.
                e.printStackTrace();
            }
        }

        /**
         * The dialog this listener opened; the close button dismisses it through this reference.
         */
        public Dialog dialog;

        /**
         * The two alternating layouts that close, cross and the flag taps switch between.
         */
        public View mainLayout;
        public View secondaryLayout;

        public TextView tvText;


        /**
         * Per-slot views: an edit button, a flag (also the detail trigger), a code label and a mic
         * button, numbered to match OTHER_CODES indices 0 to 5.
         */
        public View viewEdit1;
        public ImageView viewFlag1;
        public TextView tvCode1;
        public View viewMic1;


        public View viewEdit2;
        public ImageView viewFlag2;
        public TextView tvCode2;
        public View viewMic2;

        public View viewEdit3;
        public ImageView viewFlag3;
        public TextView tvCode3;
        public View viewMic3;

        public View viewEdit4;
        public ImageView viewFlag4;
        public TextView tvCode4;
        public View viewMic4;

        public View viewEdit5;
        public ImageView viewFlag5;
        public TextView tvCode5;
        public View viewMic5;

        public View viewEdit6;
        public ImageView viewFlag6;
        public TextView tvCode6;
        public View viewMic6;

        public View viewPre;
        public View viewNext;

        /**
         * Detail-view widgets shared by all six slots and filled by whichever flag was tapped
         * last.
         */
        public ImageView viewFlag;
        public TextView tvOtherLanguage;
        public TextView tvOthertransliteration;
        public Button buttonPlay;


        /**
         * Offers every loaded language except the current comparison codes and the native and
         * learning codes. The picked code replaces rCode in the stored k/v mapping, which is saved
         * and then used to rebind the slots.
         */
        public final void showLanguageSelectionPopup(final String rCode) {
            try {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.select));

                final List<String[]> filteredLanguages = new ArrayList<String[]>();

                List<String> invalidCodes = new ArrayList<String>();
                // Excluding codes already in use keeps a language from appearing in two slots or
                // duplicating the native or learning language.
                invalidCodes.addAll(Arrays.asList(OTHER_CODES));
                invalidCodes.add(Utils.getUserNativeLanguageCode());
                invalidCodes.add(Utils.getLearingLanguageCode());

                // The candidates keep the order of the loaded languages; before the background
                // load finishes the picker is empty.
                for (int i = 0, length = languages.size(); i < length; i++) {
                    String[] language = (String[]) languages.get(i);
                    if (!invalidCodes.contains(language[1])) {
                        filteredLanguages.add(language);
                    }
                }

                builder.setAdapter(new LanguageListAdapter(getActivity(), filteredLanguages), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {

                                    // The picker adapter is backed by the same filtered list, so
                                    // which indexes straight into it.
                                    final String code = filteredLanguages.get(which)[1];

                                    String langPref = getSharedPreferences().getString("KEY_OTHER_LANG_PREF", null);

                                    JSONArray array = langPref != null ? new JSONArray(langPref) : new JSONArray();
                                    Map<String, String> map = new HashMap<String, String>();
                                    boolean replaced = false;

                                    for (int i = 0, length = array.length(); i < length; i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        // optString yields an empty string for a missing field, so
                                        // a malformed entry never equals rCode and is copied as it
                                        // is.
                                        String key = jsonObject.optString("k");
                                        String val = jsonObject.optString("v");
                                        // Redirects an existing entry: stored A to B, with slot B
                                        // replaced by C, becomes A to C, so one key is never left
                                        // mapping to two values.
                                        if (rCode.equalsIgnoreCase(val)) {
                                            map.put(key, code);
                                            replaced = true;
                                        } else {
                                            map.put(key, val);
                                        }
                                    }
                                    // No stored mapping pointed to the replaced code yet, so map it directly
                                    if (!replaced) {
                                        map.put(rCode, code);
                                    }

                                    // HashMap gives no fixed key order, so the rewritten array's
                                    // order can differ from the stored one; only the pairs matter.
                                    List<String> keys = new ArrayList<String>(map.keySet());
                                    array = new JSONArray();
                                    for (int i = 0, length = keys.size(); i < length; i++) {
                                        String key = keys.get(i);
                                        String val = map.get(key);
                                        // A pair whose value equals its key, ignoring case, is
                                        // dropped; for example, picking A for a slot stored as A
                                        // to C removes the entry and the slot falls back to A.
                                        if (!key.equalsIgnoreCase(val)) {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("k", key);
                                            jsonObject.put("v", val);
                                            array.put(jsonObject);
                                        }
                                    }

                                    // commit() writes synchronously, so the rebinding below reads
                                    // the new mapping.
                                    getSharedPreferences().edit().putString("KEY_OTHER_LANG_PREF", array.toString()).commit();

                                    // Reloading through the helper, rather than patching the array
                                    // in memory, lets the slots reflect the stored mapping exactly
                                    // as the dialog's first binding does.
                                    OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
                                    setCodes(OTHER_CODES);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                ).setCancelable(false)
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            // Cancel closes the picker with no change; since the builder is set
                            // not cancelable, the back key does not dismiss it.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            } catch (Exception e) {
                // Picker errors are only logged under the "DREG" tag; nothing is shown to the
                // user.
                Log.i("DREG", Utils.getException(e));
            }
        }
    }

}
