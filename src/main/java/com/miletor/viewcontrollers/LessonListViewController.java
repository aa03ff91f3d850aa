/*
 * Shows the lessons of one block as a grid of image, title and progress rating, and opens
 * LessonOptionsViewController for the tapped lesson. The constructor reads the block number from
 * args and bumps a stored app start counter that may trigger an in-app review prompt. It then
 * loads the block's lesson records and their progress on a background thread behind a spinner, and
 * attaches the adapter when done. The records live in lessons, also indexed by sort number in map,
 * and the adapter reads them by grid position. onResume reloads progress through map and redraws;
 * a font-factor change rescales the texts.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.ImageUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Shows a grid-view of available lessons in the specified lesson index--001,011,021 etc from LessonIndexsViewController.
 * An option to navigate back to LessonIndexsViewController.
 * @see com.miletor.viewcontrollers.LessonIndexsViewController
 */
public class LessonListViewController extends AbstractViewController {

    /**
     * Each element is a String[] lesson record. This class uses index 0 as LESSON_ID, 1 as the
     * adapter item, 2 as the title and category name, 3 as SORT_NO and map key, and 5 as the
     * rating progress parsed to int. The background load replaces the whole Vector.
     */
    public Vector lessons = new Vector();
    public EfficientAdapter adap;

    public int lessonIndex;
    public String userNativeLanguageCode;
    public String learningLanguageId;

    public Button lessonIndexButton;
    /**
     * Sort number to record, holding the same array objects as lessons rather than copies; it goes
     * to loadAllProgressValue together with the block's lesson range.
     */
    public Map map;
    /**
     * Pixel size for grid titles, textSize1 times the font factor, applied by getView.
     */
    public float size;
    public float textSize1;
    public float textSize2;
    public float textSize3;
    public float textSizeButtonDefault;
    public TextView titleTextView;
    public TextView tvChooseACategory;
    public Bundle args;
    public View v;
    public GridView gridView;
    public String learningLanguageCode;

    public LessonListViewController(AbstractTabRootManager tabRootManager, Bundle args) {
        super(tabRootManager, R.layout.rd_lesson_list);
        try {

            textSize2 = getActivity().getTextSize2();
            textSize3 = getActivity().getTextSize3();
            textSize1 = getActivity().getTextSize1();
            textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

            final float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();
            size = otherTextFontSizeFactor * textSize1;
            v = getView();
            this.args = args;

            gridView = (GridView) findViewById(R.id.gridview);
            lessonIndexButton = (Button) v.findViewById(R.id.button_go_to_lseeon_index);

            // Block position from LessonIndexsViewController; block p covers lessons p*10+1 to
            // p*10+10, so p = 3 means lessons 31 to 40.
            lessonIndex = args.getInt("LESSON_INDEX");
            learningLanguageId = args.getString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID);

            learningLanguageCode = Utils.getLearingLanguageCode();
            userNativeLanguageCode = Utils.getUserNativeLanguageCode();

            // The counter is read, incremented and stored before the rating check, so a stored 4
            // becomes 5 and is compared as 5; it rises each time this screen is built.
            int appStartCounter = Utils.getValue(Constants.KEY_APP_START_COUNTER, 0);
            Utils.putValue(Constants.KEY_APP_START_COUNTER, ++appStartCounter);
            titleTextView = (TextView) v.findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);

            titleTextView.setText(String.format(getString(R.string.lesson_n), args.getString("LESSON_STRING_KEY")));

            tvChooseACategory = (TextView) v.findViewById(R.id.tv_choose_a_category);
            tvChooseACategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
            lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherTextFontSizeFactor * textSizeButtonDefault);

            // The break means only the first matching entry counts, and the review flow starts
            // only when KEY_RATING_ENABLED, which defaults to true, is set.
            for(int i=0; i<Constants.RATING_PROMPT_INDEXES.length; i++){

                if(Constants.RATING_PROMPT_INDEXES[i]==appStartCounter){
                    boolean isRatingEnabled = Utils.getValue(Constants.KEY_RATING_ENABLED, true);
                    if(isRatingEnabled){
                        openMarket();

                    }
                    break;
                }

            }

            // Hands a count of 1 to the base controller's back.
            lessonIndexButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    back(1);
                }

            });

            adap = new EfficientAdapter(getActivity());

            new AsyncTask<String, Void, String>() {

                // Created in onPreExecute on the UI thread before the load starts, and dismissed
                // in onPostExecute after the adapter is set.
                public DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                @Override
                public String doInBackground(String... arg0) {
                    try {
                        // Block 0 asks for lessons 1 to 10. An exception here is only printed, so
                        // the later steps are skipped and the grid shows whatever lessons then
                        // holds.
                        lessons = getActivity().getDatabaseAccessor().getLessonInfos(learningLanguageId, userNativeLanguageCode,
                                lessonIndex * 10 + 1, lessonIndex * 10 + 10);
                        map = new HashMap();
                        final int size = lessons.size();
                        for (int i = 0; i < size; i++) {
                            String[] lessonInfo = (String[]) lessons.get(i);
                            map.put(lessonInfo[3], lessonInfo);
                        }
                        getActivity().getDatabaseAccessor().loadAllProgressValue(map, learningLanguageCode, lessonIndex * 10 + 1, lessonIndex * 10 + 10);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {

                    try {
                        if (isLandscape()) {
                            // Landscape uses the resource value minus 2 but at least 3 columns,
                            // and portrait uses minus 1 but at least 2; a value of 6 gives 4 and
                            // 5, and a value of 4 gives 3 and 3.
                            gridView.setNumColumns(Math.max(3, getResources().getInteger(R.integer.number_of_column_main_menu) - 2));
                        } else {
                            gridView.setNumColumns(Math.max(2, getResources().getInteger(R.integer.number_of_column_main_menu) - 1));
                        }
                        gridView.setAdapter(adap);

                        final int percent = getActivity().getResources().getInteger(R.integer.button_drawable_precent);
                        spinnerProgressDialog.dismiss();
                        if (percent > 0) {
                            // Posted so it runs after layout, when the button has a height. The
                            // arrow is a square of height*percent/100 pixels, so a 120 px button
                            // at 50 percent gets a 60 by 60 arrow on its left.
                            lessonIndexButton.post(new Runnable() {
                                public void run() {
                                    int width = lessonIndexButton.getHeight() * percent / 100;
                                    BitmapDrawable d = new BitmapDrawable(getResources(), ImageUtils.getResizeImage(BitmapFactory.decodeResource(
                                            getActivity().getResources(), R.drawable.curved_arrow), width, width));
                                    lessonIndexButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPreExecute() {
                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                    spinnerProgressDialog.show();
                }

            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // Uses the same column rule as the initial load, so a rotation gives the same count a
            // fresh screen would.
            if (isLandscape()) {
                gridView.setNumColumns(Math.max(3, getResources().getInteger(R.integer.number_of_column_main_menu) - 2));
            } else {
                gridView.setNumColumns(Math.max(2, getResources().getInteger(R.integer.number_of_column_main_menu) - 1));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the tapped record's fields into the shared args bundle, which still holds the block
     * values, and opens the options screen. An invalid position or record is only printed, and
     * nothing opens.
     */
    public void onListItemClick(int position) {
        try {
            args.putInt("LIST_INDEX", position);
            args.putString("LESSON_ID", ((String[]) lessons.get(position))[0]);
            args.putString("LESSON_WORD", ((String[]) lessons.get(position))[2]);
            args.putString("SORT_NO", ((String[]) lessons.get(position))[3]);
            args.putString("KEY_CATEGORY_NAME", ((String[]) lessons.get(position))[2]);

            pushViewController(new LessonOptionsViewController(getTabRootManager(), args));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            new AsyncTask<String, Void, String>() {

                @Override
                public String doInBackground(String... arg0) {
                    try {
                        // Passes map and the same block range to the progress loader again, then
                        // redraws the grid.
                        getActivity().getDatabaseAccessor().loadAllProgressValue(map, learningLanguageCode, lessonIndex * 10 + 1,
                                lessonIndex * 10 + 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(String result) {
                    try {
                        adap.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {

                final float otherTextFontSizeFactor = getActivity().getOtherTextFontSizeFactor();

                lessonIndexButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeButtonDefault * otherTextFontSizeFactor);

                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * otherTextFontSizeFactor);

                tvChooseACategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2 * otherTextFontSizeFactor);
                // Grid titles get the new size only through this field, which getView applies
                // after notifyDataSetChanged.
                size = otherTextFontSizeFactor * textSize1;
                adap.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class EfficientAdapter extends BaseAdapter {

        public LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Zero until the background load has replaced lessons.
         */
        public int getCount() {
            return lessons.size();
        }

        public Object getItem(int position) {
            return ((String[]) lessons.get(position))[1];
        }

        public long getItemId(int position) {

            return 0;
        }

        public class ViewHolder {
            public TextView lessontitle;
            public ImageView image;
            public RatingBar ratingBar;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Recycled cells keep their ViewHolder in the tag, so the view lookups run once per
            // cell.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.rd_lesson_list_content, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.lesson_image);
                holder.lessontitle = (TextView) convertView.findViewById(R.id.lesson_label);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                convertView.setTag(holder);
                convertView.setClickable(true);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // image names are the lesson numbers padded to three digits
                String index = Integer.toString(lessonIndex * 10 + position + 1);
                // Example: block 0 at position 4 gives 5 and then 005.jpg; block 9 at position 9
                // gives 100, which is left as is. The name comes from the grid position, not from
                // the record's sort number.
                if (index.length() == 1) {
                    index = "00" + index;
                } else if (index.length() == 2) {
                    index = "0" + index;
                }
                String imageURI = index + ".jpg";

                // Image loading has its own try, so a missing or unreadable asset still lets the
                // title and rating be filled in below.
                Bitmap bitmap;
                bitmap = Utils.getBitmapFromAsset(getActivity(), "lesson/" + imageURI);

                holder.image.setImageBitmap(bitmap);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                holder.lessontitle.setTypeface(Utils.getTypeface());
                holder.lessontitle.setText(((String[]) lessons.get(position))[2]);

                // A recycled cell gets a new listener each time, bound to its current position.
                convertView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        onListItemClick(position);
                    }
                });

                holder.lessontitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                // This runs last in its block, so a non-numeric progress field skips only the
                // rating, after the title, click handler and size are already set.
                holder.ratingBar.setProgress(Integer.parseInt(((String[]) lessons.get(position))[5]));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Uses the Play in-app review API: it requests a ReviewInfo asynchronously and, on success,
     * launches the review flow with it. Both outcomes are only logged; there is no retry on
     * failure and no check on whether a review was written.
     */
    public final void openMarket() {
        try {
            final ReviewManager manager = ReviewManagerFactory.create(getActivity());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    String message;
                    if (task.isSuccessful()) {
                        // We can get the ReviewInfo object
                        ReviewInfo reviewInfo = task.getResult();

                        // Launching needs the ReviewInfo from this request, and its completion
                        // only logs.
                        Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                Log.i("DREG", "COMPLETED.");
                            }
                        });

                        message = reviewInfo.toString();
                    } else {
                        message = "There was some problem, continue regardless of the result.";
                    }
                    Log.i("DREG", message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
