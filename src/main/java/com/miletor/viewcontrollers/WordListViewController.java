/*
 * Shows one word list of a lesson as a scrolling list, plays each word's audio from local storage
 * or after downloading it, and can play the whole list and the lists after it in order. The
 * constructor reads the lesson and list positions from its arguments and calls loadData, whose
 * background task fills wordlists, lessonTitle, sortNo and languages; EfficientAdapter then builds
 * one header row plus one row per word. Row taps go through PlayClickListener,
 * OtherLanguagesClickListener and RecordClickListener, and playback runs through playfile,
 * playExistingFile and onFilePlayed, which share fileIndex, isAllPlaying and the adapter. During
 * play-all, onFilePlayed calls playfile again after a pause, and at the end of a list it advances
 * listIndex or lessonIndex and reloads.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.ImageUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.AudioListener;
import com.miletor.ko.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosted by a tab root manager. It implements AudioListener and passes itself to
 * CheckPronunciationDialog when a recording is started.
 */
public class WordListViewController extends AbstractViewController implements AudioListener {

    /**
     * Root view of this controller, taken from getView() in the constructor and used to find the
     * list and the title views.
     */
    public View v;

    public TextView titleTextView;
    /**
     * lessonTitle and sortNo are written by the background task in loadData. sortNo keys the
     * per-language word lookups in the popup, so those lookups assume a load has finished.
     */
    public String lessonTitle;
    public String sortNo;
    /**
     * textSize3 is the base pixel size that the native, learning and other font factors are
     * multiplied by.
     */
    public float textSize3, textSizeButtonDefault;

    /**
     * Each element is a String[]: [0] the native-language text, [1] the learning-language text,
     * [2] an optional middle line, and [3] a marker that enables recording when it equals "S".
     * loadData replaces the whole Vector.
     */
    public Vector wordlists;

    /**
     * Each entry is a String[] with a language code at [1] and a display name at [2], as read by
     * the picker and by LanguageListAdapter.
     */
    public List languages = new ArrayList();

    public ListView listView;
    /**
     * Header image for the current list, decoded from assets in onPreExecute and set on each newly
     * inflated row.
     */
    public Bitmap bm = null;

    public Bundle args;
    /**
     * Audio number of the list's first word. Word i of the list uses fileIndex + i for both its
     * local file and its download address.
     */
    public int fileIndex = 0;
    public int lessonIndex = 0;
    public int listIndex = 0;
    /**
     * Highest list position seen while scrolling. onBackPressed stores it with the learning
     * language and sort number.
     */
    public int maxVisibleItem = 0;

    public EfficientAdapter adap;

    /**
     * Pixel text sizes for native and learning text, each equal to its font factor times
     * textSize3.
     */
    public float sizeNative, sizeLearning;

    public int maxImageHeight;

    /**
     * True while play-all runs. Any single play or popup tap, the stop action, onDestroy and the
     * end of the last lesson clear it, and onFilePlayed only continues while it is true.
     */
    public boolean isAllPlaying;
    /**
     * Pause in milliseconds between words during play-all, taken from a preference stored in
     * seconds.
     */
    public long pauseDuratio;

    /**
     * Language codes for the popup's six slots, read through Utils.getOtherLanguagesCodes; indices
     * 0 to 5 are read.
     */
    public String[] OTHER_CODES;

    /**
     * Menu icons, rebuilt every time the menu popup opens.
     */
    public Drawable settingsDrawable, backContentDrawable, backLessonDrawable, playAllDrawable, stopPlayingDrawable;

    /**
     * Index of the word shown in the other-languages popup. The prev and next buttons keep it
     * between 0 and 19.
     */
    public int popupFileIndex;

    /**
     * Plays one word's audio in the learning language when its row, or the header, is tapped.
     */
    public class PlayClickListener implements OnClickListener {

        public int fIndex;

        public PlayClickListener(int fIndex) {
            this.fIndex = fIndex;
        }

        @Override
        public void onClick(View v) {

            try {

                // Clearing the flag before playfile means the pending delayed step in onFilePlayed
                // finds isAllPlaying false and does nothing. The new track's completion also no
                // longer chains.
                if (isAllPlaying) {
                    adap.setSelectedIndex(0);
                    adap.notifyDataSetChanged();
                    isAllPlaying = false;
                }

                playfile(fIndex);

            } catch (Exception e) {
                // Any failure is shown to the user as a long toast with the exception message.
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Opens a full-screen popup for one word that shows its native text and six slots. Each slot
     * plays the word or shows it in another language.
     */
    public class OtherLanguagesClickListener implements OnClickListener {

        public int fIndex;

        public OtherLanguagesClickListener(int fIndex) {
            this.fIndex = fIndex;
        }

        @Override
        public void onClick(View v1) {

            try {

                // Opening the popup ends play-all the same way a single play tap does.
                if (isAllPlaying) {
                    adap.setSelectedIndex(0);
                    adap.notifyDataSetChanged();
                    isAllPlaying = false;
                }

                // Stored in the outer field because the prev, next, mic and flag listeners read it
                // at click time, so they follow whichever word the popup currently shows.
                popupFileIndex = fIndex;

                // A new dialog is built on every tap. It is not cancelable, so it only closes
                // through the close button.
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog_NoActionBar);
                View womContent = LayoutInflater.from(getActivity()).inflate(R.layout.play_sound_language_selection, null);

                dialog.setContentView(womContent);
                dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCancelable(false);

                mainLayout = dialog.findViewById(R.id.layout_main);
                secondaryLayout = dialog.findViewById(R.id.layout_secondary);

                tvText = (TextView) dialog.findViewById(R.id.tv_text);

                // The native word is drawn with the typeface and pixel size of the user's native
                // language.
                tvText.setTypeface(Utils.getTypeface(getActivity(), Utils.getUserNativeLanguageCode()));
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
                tvText.setText(StringUtils.getFormattedString(((String[]) wordlists.get(popupFileIndex))[0], Utils.getUserNativeLanguageCode()));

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

                // Prev is hidden on the first word and next on index 19. The bounds are fixed at 0
                // and 19, which is twenty words per list, matching the step of 20 that loadData
                // uses for fileIndex.
                viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);

                viewPre.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // Math.max keeps the index at 0 even if the hidden button still
                            // receives a tap, for example 0 stays 0.
                            popupFileIndex = Math.max(0, popupFileIndex - 1);


                            // Button visibility is recomputed after each move, so moving from 1 to
                            // 0 hides prev and shows next.
                            viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                            viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);

                            // Only the native text is refreshed. The detail panel, if open, keeps
                            // the previous word until a flag is tapped again.
                            tvText.setText(StringUtils.getFormattedString(((String[]) wordlists.get(popupFileIndex))[0], Utils.getUserNativeLanguageCode()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                viewNext.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // Math.min keeps the index at most 19, so 19 stays 19.
                            popupFileIndex = Math.min(19, popupFileIndex + 1);

                            viewPre.setVisibility(popupFileIndex > 0 ? View.VISIBLE : View.INVISIBLE);
                            viewNext.setVisibility(popupFileIndex < 19 ? View.VISIBLE : View.INVISIBLE);

                            tvText.setText(StringUtils.getFormattedString(((String[]) wordlists.get(popupFileIndex))[0], Utils.getUserNativeLanguageCode()));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Read again each time the popup opens, so codes saved by the picker in an earlier
                // popup are used here.
                OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());

                // setCodes needs the slot views found above, so it must run after those lookups.
                setCodes(OTHER_CODES);

                dialog.findViewById(R.id.button_close).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // From the detail panel, close returns to the six-slot grid. Only from
                            // the grid does it dismiss the dialog.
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

                dialog.findViewById(R.id.button_cross).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {

                            // The cross button only leaves the detail panel and never dismisses
                            // the dialog.
                            secondaryLayout.setVisibility(View.INVISIBLE);
                            mainLayout.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The edit listeners below read OTHER_CODES at click time. After the picker
                // replaces the array, each slot therefore passes its new code.
                dialog.show();

                viewEdit1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        // Opens the picker to replace the code in slot 1; slots 2 to 6 do the same
                        // for indices 1 to 5.
                        showLanguageSelectionPopup(OTHER_CODES[0]);
                    }
                });

                viewEdit2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        showLanguageSelectionPopup(OTHER_CODES[1]);
                    }
                });

                viewEdit3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        showLanguageSelectionPopup(OTHER_CODES[2]);
                    }
                });

                viewEdit4.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        showLanguageSelectionPopup(OTHER_CODES[3]);
                    }
                });

                viewEdit5.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        showLanguageSelectionPopup(OTHER_CODES[4]);
                    }
                });

                viewEdit6.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v2) {
                        showLanguageSelectionPopup(OTHER_CODES[5]);
                    }
                });

            } catch (Exception e) {
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        }

        /**
         * These views belong to this listener instance. getView creates a new instance each time
         * it binds a row, so an instance holds the views of the dialog it last built.
         */
        public Dialog dialog;
        public View mainLayout, secondaryLayout;

        /**
         * viewFlag1 to viewFlag6 are the slot flags, and viewFlag is the large flag in the detail
         * panel.
         */
        public ImageView viewFlag1, viewFlag2, viewFlag3, viewFlag4, viewFlag5, viewFlag6, viewFlag;

        public TextView tvText, tvCode1, tvCode2, tvCode3, tvCode4, tvCode5, tvCode6;

        /**
         * Word text and optional transliteration shown in the detail panel for the tapped flag's
         * language.
         */
        public TextView tvOtherLanguage, tvOthertransliteration;

        public View viewEdit1, viewEdit2, viewEdit3, viewEdit4, viewEdit5, viewEdit6;

        public View viewMic1, viewMic2, viewMic3, viewMic4, viewMic5, viewMic6;

        public View viewPre, viewNext;

        public Button buttonPlay;

        /**
         * Fills the six slots in order from codes[0] to codes[5]. All slots share one try, so an
         * exception in one slot leaves the slots after it unchanged.
         */
        public final void setCodes(String[] codes) {

            try {

                final String languageCode = codes[0];

                // The label is set even when no flag resource exists for the code.
                tvCode1.setText(languageCode);

                // The resource name is the lower-cased code with every "pt" replaced by "px".
                // getIdentifier looks it up as a raw resource in the package of the activity's
                // class and returns 0 when there is none.
                String controlName = languageCode.toLowerCase();

                controlName = controlName.replace("pt", "px");

                int rId = getActivity().getResources().getIdentifier(controlName, "raw", getActivity().getClass().getPackage().getName());

                // Only a found resource gets a flag and listeners. Otherwise the slot keeps
                // whatever flag and listeners an earlier call gave it, and only its label changes.
                if (rId != 0) {

                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), rId);

                    viewFlag1.setImageBitmap(bitmap);

                    // One listener is shared by the mic button and the detail panel's play button.
                    // It reads popupFileIndex when clicked, so it plays the word currently shown.
                    final OnClickListener onClickListener = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            playfile(languageCode, popupFileIndex);
                        }
                    };

                    viewMic1.setOnClickListener(onClickListener);

                    viewFlag1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                // Switches the dialog from the grid to the detail panel for this
                                // language.
                                mainLayout.setVisibility(View.INVISIBLE);

                                secondaryLayout.setVisibility(View.VISIBLE);

                                viewFlag.setImageBitmap(bitmap);

                                // The word number passed to the database is 1-based, so
                                // popupFileIndex 0 is requested as "1".
                                String[] wordSet = getActivity().getDatabaseAccessor().getAWordListData(languageCode, sortNo, Integer.toString(popupFileIndex + 1));

                                tvOtherLanguage.setText(wordSet[0]);

                                // The transliteration line is shown only when the database returns
                                // one and is removed from the layout otherwise.
                                if (wordSet[1] != null) {
                                    tvOthertransliteration.setText(wordSet[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                // Rebinds the shared play button so that it plays this slot's
                                // language.
                                buttonPlay.setOnClickListener(onClickListener);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // 2nd
                final String code2 = codes[1];

                // Slot 2 repeats slot 1's steps for codes[1], with its own captured bitmap and
                // listener.
                tvCode2.setText(code2);

                String controlName2 = code2.toLowerCase();

                controlName2 = controlName2.replace("pt", "px");

                int rId2 = getActivity().getResources().getIdentifier(controlName2, "raw", getActivity().getClass().getPackage().getName());

                // No flag, mic or detail listener is set when the resource is missing.
                if (rId2 != 0) {

                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), rId2);

                    viewFlag2.setImageBitmap(bitmap);

                    final OnClickListener onClickListener2 = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            playfile(code2, popupFileIndex);
                        }
                    };

                    viewMic2.setOnClickListener(onClickListener2);

                    viewFlag2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                mainLayout.setVisibility(View.INVISIBLE);

                                secondaryLayout.setVisibility(View.VISIBLE);

                                viewFlag.setImageBitmap(bitmap);

                                // Same 1-based word lookup as slot 1, for code2.
                                String[] wordSet = getActivity().getDatabaseAccessor().getAWordListData(code2, sortNo, Integer.toString(popupFileIndex + 1));

                                tvOtherLanguage.setText(wordSet[0]);

                                if (wordSet[1] != null) {
                                    tvOthertransliteration.setText(wordSet[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                buttonPlay.setOnClickListener(onClickListener2);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // 3rd
                final String code3 = codes[2];

                // Slot 3 repeats the same steps for codes[2].
                tvCode3.setText(code3);

                String controlName3 = code3.toLowerCase();

                controlName3 = controlName3.replace("pt", "px");

                int rId3 = getActivity().getResources().getIdentifier(controlName3, "raw", getActivity().getClass().getPackage().getName());

                if (rId3 != 0) {

                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), rId3);

                    viewFlag3.setImageBitmap(bitmap);

                    final OnClickListener onClickListener3 = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            playfile(code3, popupFileIndex);
                        }
                    };

                    viewMic3.setOnClickListener(onClickListener3);

                    viewFlag3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                mainLayout.setVisibility(View.INVISIBLE);

                                secondaryLayout.setVisibility(View.VISIBLE);

                                viewFlag.setImageBitmap(bitmap);

                                // Same 1-based word lookup for code3.
                                String[] wordSet = getActivity().getDatabaseAccessor().getAWordListData(code3, sortNo, Integer.toString(popupFileIndex + 1));

                                tvOtherLanguage.setText(wordSet[0]);

                                if (wordSet[1] != null) {
                                    tvOthertransliteration.setText(wordSet[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                buttonPlay.setOnClickListener(onClickListener3);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // 4th
                final String code4 = codes[3];

                // Slot 4 repeats the same steps for codes[3].
                tvCode4.setText(code4);

                String controlName4 = code4.toLowerCase();

                controlName4 = controlName4.replace("pt", "px");

                int rId4 = getActivity().getResources().getIdentifier(controlName4, "raw", getActivity().getClass().getPackage().getName());

                if (rId4 != 0) {

                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), rId4);

                    viewFlag4.setImageBitmap(bitmap);

                    final OnClickListener onClickListener4 = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            playfile(code4, popupFileIndex);
                        }
                    };

                    viewMic4.setOnClickListener(onClickListener4);

                    viewFlag4.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                mainLayout.setVisibility(View.INVISIBLE);

                                secondaryLayout.setVisibility(View.VISIBLE);

                                viewFlag.setImageBitmap(bitmap);

                                // Same 1-based word lookup for code4.
                                String[] wordSet = getActivity().getDatabaseAccessor().getAWordListData(code4, sortNo, Integer.toString(popupFileIndex + 1));

                                tvOtherLanguage.setText(wordSet[0]);

                                if (wordSet[1] != null) {
                                    tvOthertransliteration.setText(wordSet[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                buttonPlay.setOnClickListener(onClickListener4);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // 5th
                final String code5 = codes[4];

                // Slot 5 repeats the same steps for codes[4].
                tvCode5.setText(code5);

                String controlName5 = code5.toLowerCase();

                controlName5 = controlName5.replace("pt", "px");

                int rId5 = getActivity().getResources().getIdentifier(controlName5, "raw", getActivity().getClass().getPackage().getName());

                if (rId5 != 0) {

                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), rId5);

                    viewFlag5.setImageBitmap(bitmap);

                    final OnClickListener onClickListener5 = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            playfile(code5, popupFileIndex);
                        }
                    };

                    viewMic5.setOnClickListener(onClickListener5);

                    viewFlag5.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                mainLayout.setVisibility(View.INVISIBLE);

                                secondaryLayout.setVisibility(View.VISIBLE);

                                viewFlag.setImageBitmap(bitmap);

                                // Same 1-based word lookup for code5.
                                String[] wordSet = getActivity().getDatabaseAccessor().getAWordListData(code5, sortNo, Integer.toString(popupFileIndex + 1));

                                tvOtherLanguage.setText(wordSet[0]);

                                if (wordSet[1] != null) {
                                    tvOthertransliteration.setText(wordSet[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                buttonPlay.setOnClickListener(onClickListener5);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // 6th
                final String code6 = codes[5];

                // Slot 6 repeats the same steps for codes[5].
                tvCode6.setText(code6);

                String controlName6 = code6.toLowerCase();

                controlName6 = controlName6.replace("pt", "px");

                int rId6 = getActivity().getResources().getIdentifier(controlName6, "raw", getActivity().getClass().getPackage().getName());

                if (rId6 != 0) {

                    final Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), rId6);

                    viewFlag6.setImageBitmap(bitmap);

                    final OnClickListener onClickListener6 = new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            playfile(code6, popupFileIndex);
                        }
                    };

                    viewMic6.setOnClickListener(onClickListener6);

                    viewFlag6.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {

                                mainLayout.setVisibility(View.INVISIBLE);

                                secondaryLayout.setVisibility(View.VISIBLE);

                                viewFlag.setImageBitmap(bitmap);

                                // Same 1-based word lookup for code6.
                                String[] wordSet = getActivity().getDatabaseAccessor().getAWordListData(code6, sortNo, Integer.toString(popupFileIndex + 1));

                                tvOtherLanguage.setText(wordSet[0]);

                                if (wordSet[1] != null) {
                                    tvOthertransliteration.setText(wordSet[1]);
                                    tvOthertransliteration.setVisibility(View.VISIBLE);
                                } else {
                                    tvOthertransliteration.setVisibility(View.GONE);
                                }

                                buttonPlay.setOnClickListener(onClickListener6);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lets the user replace the language in one slot. rCode is the code the slot shows now,
         * and the choice is saved as a mapping in shared preferences.
         */
        public final void showLanguageSelectionPopup(final String rCode) {

            try {

                // l holds the languages offered. selected lists the codes to leave out: the six
                // current slot codes plus the native and learning languages.
                final List l = new ArrayList();
                List selected = new ArrayList();

                selected.addAll(Arrays.asList(OTHER_CODES));
                selected.add(Utils.getUserNativeLanguageCode());
                selected.add(Utils.getLearingLanguageCode());

                // Keeps only the languages whose code at [1] is not already excluded, so the user
                // cannot pick a language that is on screen or is one of the user's own two.
                for (int i = 0, is = languages.size(); i < is; i++) {

                    String[] lang = (String[]) languages.get(i);

                    if (selected.contains(lang[1]) == false) {
                        l.add(lang);
                    }
                }

                // The dialog's which index refers to l, the filtered list, and not to languages.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.select)).setAdapter(new LanguageListAdapter(getActivity(), l), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            // Code of the chosen language.
                            final String nCode = ((String[]) l.get(which))[1];

                            // The stored mapping is a JSON array of objects, each with a key "k"
                            // and a value "v". A missing preference starts from an empty array.
                            String oldValues = getSharedPreferences().getString("KEY_OTHER_LANG_PREF", null);

                            JSONArray oldArr = null;

                            if (oldValues != null) {
                                oldArr = new JSONArray(oldValues);
                            } else {
                                oldArr = new JSONArray();
                            }

                            Map m = new HashMap();

                            int al = oldArr.length();

                            boolean added = false;

                            // Any entry whose value equals rCode, ignoring case, now maps to
                            // nCode. For example [{k:"FR",v:"DE"}] with rCode "DE" and nCode "IT"
                            // becomes FR→IT, and other entries are copied unchanged.
                            for (int i = 0; i < al; i++) {

                                JSONObject obj = oldArr.getJSONObject(i);

                                String k = obj.optString("k");
                                String v = obj.optString("v");

                                if (rCode.equalsIgnoreCase(v)) {
                                    added = true;
                                    m.put(k, nCode);
                                } else {
                                    m.put(k, v);
                                }
                            }

                            // If no entry had rCode as its value, rCode itself becomes a new key,
                            // for example rCode "ES" and nCode "IT" adds ES→IT.
                            if (added == false) {
                                m.put(rCode, nCode);
                            }

                            // The HashMap decides the order of the rewritten entries, which need
                            // not match the order they were stored in.
                            List keys = new ArrayList(m.keySet());

                            JSONArray oArr = new JSONArray();

                            for (int i = 0, is = keys.size(); i < is; i++) {

                                String k = (String) keys.get(i);
                                String v = (String) m.get(k);

                                // Mappings from a code to itself are dropped. For example,
                                // choosing "FR" again for a slot stored as FR→DE yields FR→FR,
                                // which is not written.
                                if (k.equalsIgnoreCase(v)) {
                                    continue;
                                }

                                JSONObject obj = new JSONObject();

                                obj.put("k", k);
                                obj.put("v", v);

                                oArr.put(obj);
                            }

                            // commit writes synchronously, so the new mapping is stored before
                            // Utils reads the preferences again on the next line.
                            getSharedPreferences().edit().putString("KEY_OTHER_LANG_PREF", oArr.toString()).commit();

                            // Re-reads the slot codes from the saved mapping and redraws the open
                            // dialog's slots with them.
                            OTHER_CODES = Utils.getOtherLanguagesCodes(getSharedPreferences());
                            setCodes(OTHER_CODES);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setCancelable(false).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

            } catch (Exception e) {
                // Failures while building the picker are only logged with the tag "DREG"; no
                // picker appears.
                Log.i("DREG", Utils.getException(e));
            }
        }
    }

    /**
     * Builds the screen for one word list. Args must carry LESSON_INDEX, LIST_INDEX, the
     * selected-language id and SORT_NO.
     */
    public WordListViewController(AbstractTabRootManager tabRootManager, Bundle args) {
        super(tabRootManager, R.layout.rd_word_list);

        try {

            // Keeps the screen on while this controller is shown; onDestroy turns this off.
            Utils.keepScreenOn(getActivity(), true);

            textSize3 = getActivity().getTextSize3();
            textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

            float otherTextFontFactor = getActivity().getOtherTextFontSizeFactor();

            // For example, a native factor of 1.2 and a textSize3 of 40 px give sizeNative = 48
            // px.
            sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize3;
            sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize3;

            this.args = args;

            v = getView();

            listView = (ListView) v.findViewById(R.id.list_view);

            titleTextView = (TextView) v.findViewById(R.id.title_text_view);

            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontFactor);

            wordlists = new Vector();

            // Converts seconds to milliseconds. The default 1.0 gives 1000 ms and a stored 1.5
            // gives 1500 ms.
            pauseDuratio = (long) (getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1.0F) * 1000);

            // Bundle.getInt returns 0 for a missing key, so absent arguments select the first
            // lesson and the first list.
            lessonIndex = this.args.getInt("LESSON_INDEX");
            listIndex = this.args.getInt("LIST_INDEX");

            // Opens a popup menu below the menu button with the play-all, back-to-lessons,
            // back-to-contents and settings actions.
            findViewById(R.id.button_menu).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // The menu dialog is cancelable, and a tap on its outer container also
                    // dismisses it.
                    final Dialog d = new Dialog(getActivity());
                    d.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    View womContent = LayoutInflater.from(getActivity()).inflate(R.layout.rd_lesson_option_menu, null);

                    d.setContentView(womContent);
                    d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    d.setCancelable(true);

                    View layoutMain = d.findViewById(R.id.main_container);
                    View layoutPopup = d.findViewById(R.id.visible_container);

                    Button buttonRef = (Button) d.findViewById(R.id.button_ref);

                    Button buttonLessions = (Button) d.findViewById(R.id.button_go_to_lseeon_index);
                    Button buttonPlayAll = (Button) d.findViewById(R.id.button_play_all);
                    Button buttonContent = (Button) d.findViewById(R.id.button_go_to_contents);
                    Button buttonSettings = (Button) d.findViewById(R.id.button_settings);

                    buttonPlayAll.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The menu closes before the play-all toggle, which may open its own
                            // warning dialog.
                            d.dismiss();

                            startStopPlayAll();
                        }
                    });

                    buttonLessions.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            d.dismiss();

                            back(3);
                        }
                    });

                    buttonContent.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d.dismiss();

                            back(2);
                        }
                    });

                    buttonSettings.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            d.dismiss();

                            // Preference changes made in the pushed settings screen come back
                            // through onSharedPreferenceChanged.
                            pushViewController(new WordlistPreferencesViewController(getTabRootManager()));
                        }
                    });

                    buttonPlayAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontFactor * textSizeButtonDefault);
                    buttonLessions.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontFactor * textSizeButtonDefault);
                    buttonContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontFactor * textSizeButtonDefault);
                    buttonSettings.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontFactor * textSizeButtonDefault);

                    // The label and icon show stop while play-all runs and play all otherwise, as
                    // of the moment the menu opens.
                    buttonPlayAll.setText(isAllPlaying ? getString(R.string.stop) : getString(R.string.play_all));

                    // Icons are square at twice the default button text size, for example 24 px
                    // gives 48 by 48.
                    int is = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default) * 2;

                    settingsDrawable = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_settings), is, is));
                    buttonSettings.setCompoundDrawablesWithIntrinsicBounds(settingsDrawable, null, null, null);

                    playAllDrawable = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_playall), is, is));
                    stopPlayingDrawable = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_stop), is, is));
                    buttonPlayAll.setCompoundDrawablesWithIntrinsicBounds(isAllPlaying ? stopPlayingDrawable : playAllDrawable, null, null, null);

                    // buttonRef gets the play-all icon and no click listener here.
                    buttonRef.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);

                    backContentDrawable = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_back_to_content), is, is));

                    backLessonDrawable = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_back_to_lessons), is, is));

                    buttonLessions.setCompoundDrawablesWithIntrinsicBounds(backLessonDrawable, null, null, null);
                    buttonContent.setCompoundDrawablesWithIntrinsicBounds(backContentDrawable, null, null, null);

                    // Places the menu just below the tapped button: topMargin is the button's top
                    // plus its height, for example 10 + 50 = 60, and leftMargin is its left edge.
                    LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) layoutPopup.getLayoutParams();
                    params.topMargin = v.getTop() + v.getHeight();
                    params.leftMargin = v.getLeft();

                    params = (android.widget.LinearLayout.LayoutParams) d.findViewById(R.id.iv_arrow).getLayoutParams();
                    // Centres the arrow under the button. A 100 px button with a 20 px arrow gives
                    // a left margin of (100 - 20) / 2 = 40.
                    params.leftMargin = (v.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;

                    layoutMain.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });

                    d.show();

                }
            });

            listView.setOnScrollListener(new OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView av, int ss) {
                }

                @Override
                public void onScroll(AbsListView av, int fv, int vis, int ti) {
                    // The last visible position is first + count - 1, so first 5 with 4 visible
                    // gives 8. The max keeps the furthest point reached even after scrolling back
                    // up.
                    maxVisibleItem = Math.max(maxVisibleItem, fv + vis - 1);
                }
            });

            // Runs last, after the list view and its listeners exist, because onPostExecute sets
            // the adapter on listView.
            loadData();

        } catch (Exception e) {
            // Any failure during setup is only printed; the screen stays as far as it was built.
            e.printStackTrace();
        }
    }

    /**
     * Saves reading progress before the normal back handling.
     */
    @Override
    public boolean onBackPressed() {

        try {
            // Uses SORT_NO from the arguments rather than the sortNo field, together with the
            // furthest position from onScroll. A failure is printed and back still proceeds.
            getActivity().getDatabaseAccessor().setWorldListValue(Utils.getLearingLanguageCode(), args.getString("SORT_NO"), maxVisibleItem);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return super.onBackPressed();
    }

    /**
     * Loads the current list, using lessonIndex and listIndex, and rebuilds the list. onFilePlayed
     * calls it again after advancing those indices during play-all.
     */
    public final void loadData() {

        try {

            // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker,
            // so fileIndex and bm are set before any query and the adapter only after all of them.
            new AsyncTask<String, Void, String>() {

                private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                protected String doInBackground(String... params) {

                    try {

                        String lessionId = args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID);

                        // The lesson number is lessonIndex * 10 + 1 + listIndex, so lesson 2, list
                        // 3 asks for 24. The result gives the title at [0] and the sort number at
                        // [1].
                        String[] name = getActivity().getDatabaseAccessor().getLessonName(lessionId, Utils.getUserNativeLanguageCode(), lessonIndex * 10 + 1 + listIndex);

                        lessonTitle = name[0];
                        sortNo = name[1];

                        String learnLang = Utils.getLearingLanguageCode();
                        String learnLang_id = getActivity().getDatabaseAccessor().getLanguageId(learnLang);

                        // The transliteration preference defaults to true when it was never set.
                        wordlists = getActivity().getDatabaseAccessor().getWordListData(lessionId, learnLang_id, sortNo, Utils.getUserNativeLanguageCode(), Utils.getLearingLanguageCode(),
                                getSharedPreferences().getBoolean("KEY_SHOW_TRANSLITERATION", true));

                        languages = getActivity().getDatabaseAccessor().getLanguageCodes();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Failures are only printed. onPostExecute still runs and builds the adapter
                    // from whatever fields were assigned before the failure.
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {

                    try {

                        // A new adapter starts with selectedIndex 0 and rebinds every row from the
                        // new wordlists.
                        adap = new EfficientAdapter(getActivity());

                        listView.setAdapter(adap);

                        // Closes the spinner shown in onPreExecute.
                        spinnerProgressDialog.dismiss();

                        // When play-all caused this reload, playback resumes by selecting row 1
                        // and playing word 0 of the new list.
                        if (isAllPlaying) {
                            adap.setSelectedIndex(1);
                            adap.notifyDataSetChanged();
                            listView.setSelection(1);
                            playfile(0);
                        }

                    } catch (Exception e) {
                        DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
                    }
                }

                @Override
                protected void onPreExecute() {

                    try {

                        // The spinner is shown before loading starts and closed in onPostExecute.
                        spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                        spinnerProgressDialog.show();

                        // Ten lists of 20 words per lesson means 200 audio numbers per lesson.
                        // Lesson 2, list 3 gives 2 * 200 + 3 * 20 = 460.
                        fileIndex = lessonIndex * 200 + listIndex * 20;

                        // The image name is the 1-based list number padded to three digits, so 24
                        // becomes "024.jpg" and 5 becomes "005.jpg"; numbers of 100 or more are
                        // not padded.
                        String filename = Integer.toString(lessonIndex * 10 + listIndex + 1);

                        if (filename.length() == 1) {
                            filename = "00" + filename;
                        } else if (filename.length() == 2) {
                            filename = "0" + filename;
                        }

                        filename = filename + ".jpg";

                        // The image is read from the app's assets under lesson/.
                        bm = Utils.getBitmapFromAsset(getActivity(), "lesson/" + filename);

                        maxImageHeight = bm.getHeight();

                        int maxWidth = getActivity().getTabContentWidth();
                        int maxHeight = getActivity().getTabContentHeight();

                        // The height is first scaled to fit the tab width, so an 800 x 600 image
                        // in a 400 px wide tab gives 400 * 600 / 800 = 300.
                        if (maxWidth < bm.getWidth()) {
                            maxImageHeight = maxWidth * maxImageHeight / bm.getWidth();
                        }

                        // It is then capped at a quarter of the tab height, so with a 1000 px tall
                        // tab 300 becomes min(250, 300) = 250.
                        maxImageHeight = Math.min(maxHeight / 4, maxImageHeight);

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
     * Replaces the adapter so every row is inflated again under the new configuration. This resets
     * selectedIndex to 0.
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
     * Shows one header row and then one row per word, reading wordlists and the outer text sizes
     * each time a row is bound.
     */
    public class EfficientAdapter extends BaseAdapter {

        /**
         * Row number of the word being played, set to fIndex + 1 by playExistingFile, with 0 for
         * the header and after play-all stops.
         */
        public int selectedIndex;

        /**
         * Caches the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {

            public TextView topWord, middleWord, bottomWord, tvCategory;

            public ViewFlipper viewFlipper;

            public View playSoundButton, playOtherSoundButton, recordSoundButton, clickableView;

            public LinearLayout buttonsLayout;

            public ImageView image;
        }

        public LayoutInflater mInflater;
        public Context context;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            selectedIndex = 0;
        }

        @Override
        public int getCount() {
            // Adds one header row, so 20 words give 21 rows. An empty list shows no rows at all,
            // not even the header.
            return wordlists.size() > 0 ? wordlists.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            // Row positions are shifted by the header, so position p holds word p - 1.
            return ((String[]) wordlists.get(position - 1))[0];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // Views are inflated only when none can be recycled. The header image bm is set only
            // then, so a recycled row keeps the image it was inflated with.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.rd_word_list_content, null);

                holder = new ViewHolder();

                holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.view_flipper);

                holder.clickableView = convertView.findViewById(R.id.clickable_view);
                holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.buttons_layout);
                holder.playSoundButton = convertView.findViewById(R.id.play_sound_button);
                holder.playOtherSoundButton = convertView.findViewById(R.id.other_languages_button);
                holder.recordSoundButton = convertView.findViewById(R.id.record_sound_button);

                holder.topWord = (TextView) convertView.findViewById(R.id.top_word_text);
                holder.middleWord = (TextView) convertView.findViewById(R.id.middle_word_text);
                holder.bottomWord = (TextView) convertView.findViewById(R.id.bottom_word_text);

                holder.tvCategory = (TextView) convertView.findViewById(R.id.tv_category);

                holder.tvCategory.setTypeface(Utils.getTypeface());

                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.image.setImageBitmap(bm);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position 0 is the header: the flipper shows its second child with the lesson title
            // and image.
            if (position == 0) {

                holder.viewFlipper.setDisplayedChild(1);

                holder.tvCategory.setText(lessonTitle);

                holder.tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);

                // Tapping the header image or its clickable area plays word 0.
                final View.OnClickListener onClickListener = new PlayClickListener(0);

                holder.image.setOnClickListener(onClickListener);

                holder.clickableView.setOnClickListener(onClickListener);

            } else {

                // Word rows show the flipper's first child.
                holder.viewFlipper.setDisplayedChild(0);

                int index = position - 1;

                // The learning-language text from [1] goes on top, using that language's typeface,
                // size and gravity.
                holder.topWord.setText(StringUtils.getFormattedString(((String[]) wordlists.get(index))[1], Utils.getLearingLanguageCode()));
                holder.topWord.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
                holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
                holder.topWord.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));

                // The native text from [0] goes below, using the native language's typeface, size
                // and gravity.
                holder.bottomWord.setText(StringUtils.getFormattedString(((String[]) wordlists.get(index))[0], Utils.getUserNativeLanguageCode()));
                holder.bottomWord.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
                holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
                holder.bottomWord.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));

                // The play button and the whole clickable area share one listener for this word's
                // index.
                View.OnClickListener onClickListener = new PlayClickListener(index);
                holder.playSoundButton.setOnClickListener(onClickListener);

                View.OnClickListener onClickListener2 = new OtherLanguagesClickListener(index);
                holder.playOtherSoundButton.setOnClickListener(onClickListener2);

                holder.clickableView.setOnClickListener(onClickListener);

                // The "S" marker is set by playExistingFile when a word starts playing, so the
                // record button and middle line appear for a word once its audio has played.
                if ("S".equals(((String[]) wordlists.get(index))[3])) {

                    holder.recordSoundButton.setEnabled(true);

                    // The audio number is fileIndex + position - 1, which equals fileIndex +
                    // index. With fileIndex 460 and position 5 it is "464".
                    String fIndex = Integer.toString(fileIndex + position - 1);
                    holder.recordSoundButton.setOnClickListener(new RecordClickListener(fIndex, ((String[]) wordlists.get(index))[1], ((String[]) wordlists.get(index))[0]));

                    String csmentString = (((String[]) wordlists.get(index))[2]);

                    // The middle line is shown only when [2] holds non-empty text and is removed
                    // from the layout otherwise.
                    if (csmentString != null && csmentString.length() > 0) {

                        holder.middleWord.setText(csmentString);
                        holder.middleWord.setVisibility(View.VISIBLE);

                    } else {
                        holder.middleWord.setVisibility(View.GONE);
                    }

                } else {
                    // Rows without the marker get the button disabled and the middle line hidden.
                    // A recycled row does not keep the state of the word it showed before.
                    holder.recordSoundButton.setEnabled(false);
                    holder.middleWord.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Only stores the value; callers call notifyDataSetChanged themselves to rebind.
         */
        public void setSelectedIndex(int ind) {
            selectedIndex = ind;
        }
    }

    /**
     * Opens pronunciation checking for one word, with that word's audio number and both of its
     * texts.
     */
    public class RecordClickListener implements OnClickListener {

        public String fIndex, topText, bottomText;

        public RecordClickListener(String fIndex, String topText, String bottomText) {
            this.fIndex = fIndex;
            this.topText = topText;
            this.bottomText = bottomText;
        }

        @Override
        public void onClick(View v) {

            // stop playing mp3
            Utils.stopPlaying();

            // When the activity has to ask for the record-audio permission, this tap ends here and
            // the user taps again after granting it.
            if (getActivity().isPermissionRequiredAndRequestRecordAudio()) {
                return;
            }

            // The number was stored as a string and is parsed back for the file and address
            // lookups.
            int fIndex = Integer.parseInt(this.fIndex);

            AbstractTabRootManager tabRootManager = getTabRootManager();
            File mp3File = FileUtils.getLocalFile(getActivity(), fIndex);
            String mp3FileURL = Constants.getLessonFileURL(fIndex);

            // The learning text goes in the top slot and the native text in the bottom slot, and
            // the other two text arguments are null.
            new CheckPronunciationDialog(tabRootManager, WordListViewController.this, mp3File, mp3FileURL, topText, null, bottomText, null).show();
        }
    }

    /**
     * Rows for the language picker, built from the filtered String[] entries with the code at [1]
     * and the name at [2].
     */
    public class LanguageListAdapter extends BaseAdapter {

        public class ViewHolder {

            public ImageView imageView;

            public TextView languageCode, languageName;
        }

        public LayoutInflater mInflater;
        public Context context;
        public List langs;

        public LanguageListAdapter(Context context, List l) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            langs = l;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return langs != null ? langs.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The item is the language code at [1], or null when there is no list.
            return langs != null ? ((String[]) langs.get(position))[1] : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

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

            // The flag resource name is the lower-cased code, without the "pt" replacement used in
            // setCodes. The image is set only when the resource exists.
            String lowerCase = ((String[]) langs.get(position))[1].toLowerCase();

            int rId = context.getResources().getIdentifier(lowerCase, "raw", context.getClass().getPackage().getName());

            if (rId != 0) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), rId));
            }

            // The name is drawn in the typeface for its own language code.
            holder.languageName.setTypeface(Utils.getTypeface(context, ((String[]) langs.get(position))[1]));
            holder.languageCode.setText(((String[]) langs.get(position))[1]);
            holder.languageName.setText(((String[]) langs.get(position))[2]);

            // The row background depends on the row's position and the total count.
            Utils.initListItemBackground(convertView, position, langs.size(), false);

            // Both the code and the name use the learning-language size.
            holder.languageCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
            holder.languageName.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);

            return convertView;
        }
    }

    /**
     * Stops the screen-on setting, play-all and any audio before the base class tears down the
     * controller.
     */
    @Override
    public void onDestroy() {

        try {

            Utils.keepScreenOn(getActivity(), false);
            // Clearing the flag stops any delayed next-word step from playing after destruction.
            isAllPlaying = false;
            Utils.stopPlaying();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Toggles play-all. Starting it needs confirmation in a warning dialog, while stopping takes
     * effect at once.
     */
    public final void startStopPlayAll() {

        if (isAllPlaying) {

            // Stopping selects and scrolls to the header row and stops the current audio. Any
            // delayed step then finds the flag false.
            isAllPlaying = false;
            adap.setSelectedIndex(0);
            listView.setSelection(0);
            adap.notifyDataSetChanged();
            Utils.stopPlaying();

        } else {

            // Play-all starts only from the dialog's button; dismissing the dialog in any other
            // way leaves it off.
            DialogUtils.showAlertMessage(getActivity(), getString(R.string.warning), getString(R.string.driving_warning), new DialogUtils.OnDialogButtonClickListener() {

                @Override
                public void onClick(Dialog dialog) {

                    try {

                        dialog.dismiss();

                        // The flag is set before playfile so that onFilePlayed chains to the next
                        // word when word 0 finishes.
                        isAllPlaying = true;
                        adap.setSelectedIndex(1);
                        adap.notifyDataSetChanged();
                        listView.setSelection(1);
                        playfile(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Plays word fIndex of the current list in the learning language, from disk if present or
     * after downloading it, and reports completion to onFilePlayed.
     */
    public final void playfile(final int fIndex) {

        try {

            // Stops any earlier audio so that only one track plays at a time.
            Utils.stopPlaying();

            final OnCompletionListener ocl = new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    onFilePlayed(fIndex);
                }
            };

            // The file for the word's audio number fileIndex + fIndex, for example 460 + 4 = 464.
            final File mp3File = FileUtils.getLocalFile(getActivity(), fileIndex + fIndex);

            // An empty file counts as missing and is downloaded again.
            if (mp3File.exists() && mp3File.length() > 0) {

                playExistingFile(fIndex, mp3File, ocl);

            } else if (Utils.isDeviceOnline(getActivity())) {

                DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);

                String mp3FileURL = Constants.getLessonFileURL(fileIndex + fIndex);

                // The download writes to the same File object, so success plays it through the
                // same path as a local hit.
                DownloadCompleteListener listener = new DownloadCompleteListener() {

                    @Override
                    public void success() {
                        playExistingFile(fIndex, mp3File, ocl);
                    }

                    @Override
                    public void exception(Exception e) {

                        try {

                            // On a failed download the list scrolls to the header and rebinds, and
                            // a server-down message is shown.
                            listView.setSelection(0);
                            adap.notifyDataSetChanged();

                            DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                };

                FileUtils.downloadFile(getActivity(), mp3File, listener, mp3FileURL);

            } else {
                // With no local file and no connection, only a go-online message appears.
                DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as playfile(int), but the file and download address also depend on the language
     * code, for the popup's slots.
     */
    public final void playfile(final String code, final int fIndex) {

        try {

            Utils.stopPlaying();

            final OnCompletionListener ocl = new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion goes to onFilePlayed with the popup's word index, so it takes
                    // part in play-all only if isAllPlaying is set.
                    onFilePlayed(fIndex);
                }
            };

            // The local file is chosen by both the code and the audio number fileIndex + fIndex.
            final File mp3File = FileUtils.getLocalFile(getActivity(), code, fileIndex + fIndex);

            if (mp3File.exists() && mp3File.length() > 0) {

                playExistingFile(fIndex, mp3File, ocl);

            } else if (Utils.isDeviceOnline(getActivity())) {

                DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);

                String mp3FileURL = Constants.getLessonFileURL(code, fileIndex + fIndex);

                DownloadCompleteListener listener = new DownloadCompleteListener() {

                    @Override
                    public void success() {
                        playExistingFile(fIndex, mp3File, ocl);
                    }

                    @Override
                    public void exception(Exception e) {

                        try {

                            listView.setSelection(0);
                            adap.notifyDataSetChanged();

                            DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);

                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                };

                FileUtils.downloadFile(getActivity(), mp3File, listener, mp3FileURL);

            } else {
                DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when a word finishes. During play-all it schedules the next word or, after the last
     * word, moves to the next list or lesson.
     */
    public final void onFilePlayed(int fIndex) {

        try {

            if (isAllPlaying) {

                // Index 19 is the list's last word, so reaching it ends the list.
                if (fIndex >= 19) {

                    // listIndex runs from 0 to 9, so ten lists per lesson. Below 9 the next list
                    // of the same lesson follows.
                    if (listIndex < 9) {

                        listIndex++;

                        adap.setSelectedIndex(0);
                        listView.setSelection(0);
                        adap.notifyDataSetChanged();

                        // The chime is copied from the raw resource to storage the first time it
                        // is needed and played from there afterwards.
                        File videoFile = FileUtils.getFiftyLangFile("klang.mp3", getActivity());

                        if (videoFile.exists() == false) {
                            FileUtils.copyRAWtoSDCard(getActivity(), R.raw.klang, videoFile);
                        }

                        // Only after the chime finishes does loadData reload. Its onPostExecute
                        // sees isAllPlaying and starts word 0 of the new list.
                        Utils.playFile(videoFile, getActivity(), new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {

                                    loadData();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });

                        // Returns so that the lesson step and the stop below do not also run.
                        return;
                    }

                    // After list 9 the next lesson starts at list 0, so lesson 2, list 9 moves to
                    // lesson 3, list 0. lessonIndex also stops at 9.
                    if (lessonIndex < 9) {

                        listIndex = 0;

                        lessonIndex++;

                        adap.setSelectedIndex(0);
                        listView.setSelection(0);
                        adap.notifyDataSetChanged();

                        File videoFile = FileUtils.getFiftyLangFile("klang.mp3", getActivity());

                        if (videoFile.exists() == false) {
                            FileUtils.copyRAWtoSDCard(getActivity(), R.raw.klang, videoFile);
                        }

                        Utils.playFile(videoFile, getActivity(), new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                try {

                                    loadData();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });

                        return;
                    }

                    // After lesson 9, list 9 play-all ends and the view returns to the header.
                    isAllPlaying = false;
                    adap.setSelectedIndex(0);
                    listView.setSelection(0);

                    adap.notifyDataSetChanged();

                } else {

                    if (isAllPlaying) {
                        // The next word plays after pauseDuratio. run checks the flag again, so
                        // stopping during the pause cancels it.
                        listView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (isAllPlaying) {
                                    playfile(fIndex + 1);
                                }
                            }
                        }, pauseDuratio);
                    } else {
                        listView.setSelection(0);
                        adap.notifyDataSetChanged();
                    }
                }
            } else {
                // Outside play-all the rows are only rebound, which shows the record button that
                // playExistingFile enabled.
                adap.notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Highlights and optionally scrolls to the word's row, marks the word as played, then starts
     * the file with the given completion listener.
     */
    public final void playExistingFile(final int fIndex, final File mp3File, final OnCompletionListener ocl) {

        try {

            // Row numbers are shifted by the header, so word 0 is row 1.
            adap.setSelectedIndex(fIndex + 1);
            adap.notifyDataSetChanged();

            // Only play-all scrolls, so a single tap does not move the list.
            if (isAllPlaying) {
                listView.setSelection(fIndex + 1);
            }

            ((String[]) wordlists.get(fIndex))[3] = "S";

            // By this point the word's [3] slot has been set to "S", which enables its record
            // button on the next bind, whichever language was played.
            Utils.playFile(mp3File, getActivity(), ocl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports not playing to AudioListener callers whatever the audio state.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Applies font and pause preference changes, such as those made in the settings screen, to the
     * open list.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        try {

            // The other-text factor only affects the title here.
            if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {

                float factor = getActivity().getOtherTextFontSizeFactor();

                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

            } else if (Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE.equals(key)) {

                // Recomputes the native size and rebinds, so the rows pick it up. The
                // learning-size branch below works the same way.
                sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize3;
                adap.notifyDataSetChanged();

            } else if (Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE.equals(key)) {

                sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize3;
                adap.notifyDataSetChanged();

            } else if ("PAUSE_DURATION_KEY".equals(key)) {
                // Same seconds-to-milliseconds conversion as in the constructor, with a default of
                // 1.0 seconds.
                pauseDuratio = (long) (getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 1.0F) * 1000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
