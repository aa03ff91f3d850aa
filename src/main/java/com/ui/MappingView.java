/*
 * Runs a matching exercise in rounds of four entries. Each entry's first string becomes a
 * left-column button, its second string a right-column button that can be dragged, and its third
 * and fourth strings a two-line hint that starts hidden. setData or showExample reset the counters
 * and call showData or showExampleData. Those fill the lookup maps, then build the views in a
 * posted Runnable so the layout already has a size. onTouch drags a bitmap copy of a button,
 * scores the drop against originalMapping, and animates the last remaining button with
 * moveAnimating; when that finishes, the next round starts or the game is reported complete.
 */
package com.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.utils.Utils;
import com.miletor.ko.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own touch listener; only the right-column buttons built by showData register it, so
 * the left buttons and hints never receive drags.
 */
public class MappingView  extends RelativeLayout implements View.OnTouchListener {
    public OnStateChangeListener onStateChangeListener;
    public float fontSize;
    /**
     * Text of the button pressed at ACTION_DOWN, used as the key into nativeDataMapping for the
     * hint passed to onAnimationStarted.
     */
    public String currentText;
    /**
     * Gap between the raw touch X and the button's margin at ACTION_DOWN, so the copy keeps the
     * same grab point; e.g. leftMargin 660 and rawX 700 give 40, and a later rawX of 500 yields
     * margin 460.
     */
    public float initialX;
    public float initialY;
    public int itemWidth;
    public int itemHeight;
    public RelativeLayout.LayoutParams params;
    /**
     * Shared drag image showing the pressed button's drawing cache; it is positioned by padding
     * while a drag lasts.
     */
    public ImageView image;
    public Typeface targetTypeface;
    public Typeface nativeTypeface;
    public OnExampleListener onExampleListener;
    /**
     * Left strings of the current round in shuffled order; index i is row i, so a drop's row index
     * selects its key here.
     */
    public List lData;
    /**
     * Right strings of the round, shuffled separately from lData so the rows don't line up with
     * their answers.
     */
    public List rData;
    /**
     * Every entry as a String array of at least four strings; each round reads four consecutive
     * entries.
     */
    public List allData;
    /**
     * Maps each left string to its correct right string for the round; duplicates within a round
     * overwrite earlier pairs.
     */
    public Map originalMapping = new HashMap();
    public Map answeredMapping = new HashMap();
    /**
     * Maps each right string to its third and fourth strings, which feed both the hint views and
     * onAnimationStarted.
     */
    public Map nativeDataMapping = new HashMap();
    public SparseArray mapping = new SparseArray();
    /**
     * 0 from ACTION_DOWN until ACTION_UP, then 1; ACTION_MOVE only moves the image while it is 0.
     */
    public int status;
    /**
     * Rounds loaded so far; the next round reads entries roundCount*4 through roundCount*4+3.
     */
    public int roundCount;
    public int successCount;
    public int errorCount;
    /**
     * Margins of the three columns as fractions of the width, computed with integer division
     * before widening: width 1000 gives 20, 340 and 660.
     */
    public float dw1;
    public float dw2;
    public float dw3;
    /**
     * Right buttons not yet placed; when its size falls to 1, that button is animated into place
     * automatically.
     */
    public List activeViews = new ArrayList();
    /**
     * Hint views of the round, made visible when moveAnimating reaches its last step.
     */
    public List hiddenViews = new ArrayList();
    /**
     * Each right button's starting margins, used as the origin of its automatic move.
     */
    public Map viewMapping = new HashMap();
    /**
     * Backs the overridden isEnabled and setEnabled; setEnabled only stores it and does not call
     * the superclass.
     */
    public boolean isEnabled;
    /**
     * Position in activeViews of the next button the example sequence moves.
     */
    public int exampleDataIndex;
    /**
     * Row height saved by showExampleData so the example listener can compute target rows after
     * that Runnable has returned.
     */
    public float cellHeight;


    /**
     * Every constructor ends with inti, so image and params exist before any round is built.
     */
    public MappingView(Context context) {
        super(context);
        inti();
    }

    public MappingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inti();
    }

    public MappingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inti();
    }

    /**
     * Creates the drag image hidden, with wrap-content params; it is attached later by
     * addImageView, after each round's buttons.
     */
    public final void inti(){
        try {
            image = new ImageView(getContext());
            image.setVisibility(GONE);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needed again for each round because removeAllViews in showData and showExampleData also
     * detaches the image.
     */
    public final void addImageView(){
        try{
            addView(image,params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a child at 95% of width w, placed by its top and start margins. Because w is an int,
     * the compound assignment truncates: 333 becomes 316.
     */
    public final void addView(View view, int w, float x, float y){
        ViewGroup.MarginLayoutParams params;
        w *= 0.95;
        try {
            params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);//w*0.95
            // In right-to-left languages x becomes the right margin, so the columns mirror without
            // callers changing their offsets.
            if(Utils.isSystemLanguageLTR()) {
                params.setMargins(Math.round(x), Math.round(y), 0, 0);
            }else {
                params.setMargins(0, Math.round(y), Math.round(x), 0);
            }
            addView(view, params);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public OnExampleListener getOnExampleListener() {
        return onExampleListener;
    }

    public OnStateChangeListener getOnStateChangeListener() {
        return onStateChangeListener;
    }

    public int getSuccessCount() {
        return successCount;
    }


    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Moves animatedView from margins (x1,y1) to (x2,y2) by rewriting p in 20 steps about 15 ms
     * apart, then waits six more seconds before reporting the end and calling listener. The last
     * step counts a success, gives the view the placed background and shows every hint view, so
     * the hints stay visible during the pause. cText must be a key of nativeDataMapping.
     */
    public final void moveAnimating(final View animatedView, final RelativeLayout.LayoutParams p, final int x1, final int y1, final int x2, final int y2, final MarginAnimationListener listener, final String cText){
        new AsyncTask<String, String, String>(){
            // Number of steps; each progress value from 1 to max is one frame of the move.
            private int max = 20;
            @Override
            protected String doInBackground(String... strings) {
                // Only sleeps and publishes step numbers off the UI thread; every layout change
                // happens in onProgressUpdate on the UI thread.
                try {
                    for (int i = 1; i <= max; i++) {
                        publishProgress(Integer.toString(i));
                        Thread.sleep(15);
                    }
                    // This pause keeps the revealed hints on screen before onPostExecute lets the
                    // listener start the next round or example step.
                    Thread.sleep(6 * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                try {
                    if (onStateChangeListener != null) {
                        String[] s = (String[])nativeDataMapping.get(cText);
                        // Reports the hint of the word being moved, formatted as third string, " <
                        // ", fourth string.
                        onStateChangeListener.onAnimationStarted(s[0] + " < " + s[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            protected void onProgressUpdate(String... values) {
                try {
                    int i = Integer.parseInt(values[0]);
                    if (i < max) {
                        // Linear interpolation; the sum is an int, so the division truncates
                        // before Math.round. With x1 660, x2 340 and step 10 of 20: (3400 + 6600)
                        // / 20 = 500.
                        int tm = Math.round((x2 * i + x1 * (max - i)) / max);
                        int rm = Math.round((y2 * i + y1 * (max - i)) / max);
                        if(Utils.isSystemLanguageLTR()) {
                            p.setMargins(tm, rm, 0, 0);
                        } else {
                            p.setMargins(0, rm, tm, 0);
                        }
                        animatedView.requestLayout();

                    } else if (i == max){
                        successCount ++;
                        if(Utils.isSystemLanguageLTR()) {
                            p.setMargins(x2, y2, 0, 0);
                        } else {
                            p.setMargins(0, y2, x2, 0);
                        }

                        animatedView.setBackgroundResource(R.drawable.button_opposite_column_2_background);
                        onStateChangeListener.onScoreChanged();
                        int size = hiddenViews.size();
                        for(int index = 0; index<size; index++){
                            final View tv = (View) hiddenViews.get(index);
                            tv.setVisibility(VISIBLE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onAnimationEnded();
                    }
                    listener.onAnimationCompleted();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                status = 0;
                Button tv = (Button)v;
                currentText = tv.getText().toString();
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) v.getLayoutParams();
                itemWidth = v.getWidth();
                itemHeight = v.getHeight();

                // Works because showData enables the drawing cache on each right button when it
                // creates it.
                Bitmap b = v.getDrawingCache();
                image.setImageBitmap(b);
                float xx = lp.leftMargin;
                float yy = lp.topMargin;
                if(Utils.isSystemLanguageLTR()) {
                    initialX = event.getRawX() - lp.leftMargin;
                    initialY = event.getRawY() - lp.topMargin;
                    image.setPadding(Math.round(xx), Math.round(yy), 0, 0);
                } else {
                    initialX = event.getRawX() + lp.rightMargin;
                    initialY = event.getRawY() - lp.topMargin;
                    image.setPadding(0, Math.round(yy), lp.rightMargin, 0);
                }
                // The real button is hidden, not moved, while the image stands in for it; every
                // ACTION_UP path makes it visible again.
                v.setVisibility( View.INVISIBLE );
                image.setVisibility(View.VISIBLE);

                if(onStateChangeListener != null) {
                    String[] s = (String[])nativeDataMapping.get(currentText);
                    onStateChangeListener.onAnimationStarted(s[0] + " < " + s[1]);
                }
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                image.setVisibility(View.GONE);
                // In this branch y holds the horizontal margin and x the vertical one, each
                // clamped so the button would stay inside the view.
                int y = 0;
                if(Utils.isSystemLanguageLTR()) {
                    y = (int) (event.getRawX() - initialX);
                } else {
                    y = (int) (initialX - event.getRawX());
                }
                y = Math.max(0, y);
                y = Math.min(getWidth() - itemWidth, y);
                // Dropped on the right half: not a drop onto the left column
                if (y > getWidth() / 2) {
                    v.setVisibility(View.VISIBLE);
                    status = 1;
                    return false;
                }
                // Row height from the row count; getHeight and size are ints, so the division
                // truncates before widening: 1000 and 1001 both give 250.
                float dh = getHeight() / lData.size();
                int x = 0;
                x = (int) (event.getRawY() - initialY);
                x = Math.max(0, x);
                x = Math.min(getHeight() - itemHeight, x);

                // The clamped top margin divided by the row height picks the row: with dh 250, a
                // margin of 620 selects row 2.
                x = (int) (x / dh);
                String key = (String) lData.get(x);
                String s = (String)originalMapping.get(key);
                // On a match the button snaps into the middle column of that row, leaves
                // activeViews and loses its listener, so it can't be dragged again. On a mismatch
                // only the error count rises; the button's margins were never changed, so it
                // reappears where it started.
                if (s.equals(currentText)) {
                    activeViews.remove(v);
                    if(Utils.isSystemLanguageLTR()) {
                        ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(Math.round(dw2), Math.round(x * dh + dh / 2 - fontSize / 2),
                                0, 0);
                    } else {
                        ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(0, Math.round(x * dh + dh / 2 - fontSize / 2),
                                Math.round(dw2), 0);
                    }
                    v.setOnTouchListener(null);
                    v.setBackgroundResource(R.drawable.button_opposite_column_2_background);
                    successCount ++;
                } else {
                    errorCount ++;
                }


                if (onStateChangeListener != null) {
                    onStateChangeListener.onScoreChanged();
                    onStateChangeListener.onAnimationEnded();
                    // With one button left its row is fixed, so it is found by matching its text
                    // against originalMapping and moved there automatically; the round ends from
                    // that animation's callback.
                    if (activeViews.size() == 1) {
                        final View lastView = (View) activeViews.get(0);
                        final Button tv = (Button)lastView;
                        final String tC = tv.getText().toString();
                        for (int i = 0; i < lData.size(); i++) {
                            String key1 = (String) lData.get(i);
                            String j = (String) originalMapping.get(key1);
                            if (j.equals(tC)) {
                                activeViews.remove(lastView);
                                lastView.setOnTouchListener(null);
                                Point p = (Point)viewMapping.get(lastView);
                                RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams)lastView.getLayoutParams();
                                // The start point comes from viewMapping, filled when showData
                                // laid out the button.
                                if (p != null) {
                                    moveAnimating(lastView, p1, p.x, p.y, Math.round(dw2), Math.round(i * dh + dh / 2 - fontSize / 2), new MarginAnimationListener() {
                                        @Override
                                        public void onAnimationCompleted() {
                                            try {
                                                // Loads another round only if four more entries
                                                // exist: with 10 entries and roundCount 2, 12 > 10,
                                                // so the game ends and the last two entries are
                                                // never shown.
                                                if (allData.size() >= (roundCount + 1) * 4) {
                                                    showData();
                                                } else {
                                                    onStateChangeListener.onGameCompleted();
                                                }
                                            } catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    },tC);
                                }
                                break;
                            }
                        }
                    }
                }

                // Runs for both a match and a mismatch; status 1 stops later moves from shifting
                // the image.
                v.setVisibility( View.VISIBLE);
                status = 1;
            }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves only during a drag that began with ACTION_DOWN on this listener.
                if (status == 0) {
                    int y = 0;
                    int x = 0;
                    if(Utils.isSystemLanguageLTR()) {
                        y = (int) (event.getRawX() - initialX);
                        y = Math.max(0, y);
                        y = Math.min(getWidth() - itemWidth, y);
                        x = (int) (event.getRawY() - initialY);
                        x = Math.max(0, x);
                        x = Math.min(getHeight() - itemHeight, x);
                        // Padding offsets the bitmap inside the wrap-content image, so the copy
                        // moves without changing any layout margins.
                        image.setPadding(y, x, 0, 0);
                    } else {
                        y = (int) (event.getRawY() - initialY);
                        y = Math.max(0, y);
                        y = Math.min(getHeight() - itemHeight, y);
                        x = ((int) (initialX - event.getRawX()));
                        image.setPadding(0, y, x, 0);
                    }
                    image.invalidate();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a new game by resetting the scores and round count and showing the first round.
     * allData needs at least four entries of at least four strings each; fewer throws inside
     * showData, where it is caught and printed.
     */
    public void setData(List<String[]> allData, Typeface targetTypeface, Typeface nativeTypeface, float fontSize){
        try {
            this.allData = allData;
            lData = new ArrayList();
            rData = new ArrayList();
            roundCount = 0;
            successCount = 0;
            errorCount = 0;
            this.fontSize = fontSize;
            this.targetTypeface = targetTypeface;
            this.nativeTypeface = nativeTypeface;
            showData();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public void setOnExampleListener(OnExampleListener onExampleListener) {
        this.onExampleListener = onExampleListener;
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Loads the next four entries, shuffles both columns and discards the previous round's views
     * and lists. The views are built in a posted Runnable so getWidth and getHeight are measured;
     * the Runnable reads the shuffled lists, so it must not run before this method fills them.
     */
    public final void showData(){
        try {
            lData.clear();
            rData.clear();
            answeredMapping.clear();
            originalMapping.clear();
            mapping.clear();
            nativeDataMapping.clear();
            // Round 0 reads entries 0 to 3 and round 1 reads 4 to 7; a short allData throws here,
            // before any view is removed.
            for (int index = roundCount * 4; index < (roundCount + 1) * 4; index++) {
                lData.add(((String[]) allData.get(index))[0]);
                rData.add(((String[]) allData.get(index))[1]);
                originalMapping.put(((String[]) allData.get(index))[0], ((String[]) allData.get(index))[1]);
                nativeDataMapping.put(((String[]) allData.get(index))[1], new String[]{((String[]) allData.get(index))[2], ((String[]) allData.get(index))[3]});
            }
            // Counted before the views exist, so a completion check of (roundCount + 1) * 4 asks
            // whether one more full round is available.
            roundCount++;

            Collections.shuffle(lData);
            Collections.shuffle(rData);

            removeAllViews();
            activeViews.clear();
            viewMapping.clear();
            hiddenViews.clear();
            if (lData != null && rData != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Integer division again: width 1000 gives offsets 20, 340 and 660 and
                            // a button width of 320, cut to 304 by addView.
                            dw1 = getWidth() / 50;
                            dw2 = getWidth() * 17 / 50;
                            dw3 = getWidth() * 33 / 50;

                            int w = getWidth() * 8 / 25;
                            float dh = getHeight() / lData.size();
                            for (int i = 0; i < lData.size(); i++) {
                                Button tv1 = new Button(getContext());
                                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                tv1.setTypeface(targetTypeface);
                                tv1.setBackgroundResource(R.drawable.button_opposite_column_1_background);
                                tv1.setTextColor(Color.WHITE);
                                tv1.setDrawingCacheEnabled(true);
                                tv1.setText((String) lData.get(i));
                                // Rows are centred by font size, not measured height: with dh 250
                                // and fontSize 40, row 1 is placed at 250 + 125 - 20 = 355.
                                addView(tv1, w, dw1, i * dh + dh / 2 - fontSize / 2);
                                Button tv2 = new Button(getContext());
                                tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                tv2.setTypeface(targetTypeface);
                                tv2.setBackgroundResource(R.drawable.button_opposite_column_3_background);
                                tv2.setTextColor(Color.WHITE);
                                tv2.setDrawingCacheEnabled(true);
                                tv2.setOnTouchListener(MappingView.this);
                                tv2.setText((String) rData.get(i));
                                activeViews.add(tv2);
                                // Records where this button was laid out so the final automatic
                                // move starts from it.
                                viewMapping.put(tv2, new Point(Math.round(dw3), Math.round(i * dh + dh / 2 - fontSize / 2)));
                                addView(tv2, w, dw3, i * dh + dh / 2 - fontSize / 2);
                                TextView tv3 = new TextView(getContext());
                                tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                tv3.setGravity(4);
                                tv3.setTypeface(nativeTypeface);
                                // Reaches the hint through the right string paired with this row's
                                // left string, so each hint sits in the row its button belongs to.
                                String[] s = (String[])nativeDataMapping.get(originalMapping.get(lData.get(i)));

                                tv3.setText(s[0] + "\n" + s[1]);
                                Spannable word = new SpannableString(s[0] + "\n" + s[1]);
                                // The first line gets one style and the newline plus second line
                                // another; the second span ends at the full length of the string.
                                word.setSpan(new TextAppearanceSpan(getContext(), R.style.text_view_span_red), 0, s[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                word.setSpan(new TextAppearanceSpan(getContext(), R.style.text_view_span_opposite_green), s[0].length(), s[0].length() + 1 + s[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                tv3.setText(word);
                                hiddenViews.add(tv3);
                                // Stays invisible until moveAnimating reaches its last step; it
                                // sits half a font size above the right button's row position.
                                tv3.setVisibility(INVISIBLE);
                                addView(tv3, w, dw3, i * dh + dh / 2 - fontSize);
                            }
                            // Added after the buttons so the drag image is drawn above them.
                            addImageView();
                        } catch (Exception e) {
                            Log.i("DREG", "DREG:" + Utils.getException(e));
                            e.printStackTrace();
                        }
                    }
                });
            }
            invalidate();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Prepares the automatic demonstration with the first four entries; the scores are not reset
     * here but by the example listener when it finishes.
     */
    public void showExample(List allData, Typeface targetTypeface, float fontSize){
        try{
            this.allData = allData;
            lData = new ArrayList();
            rData = new ArrayList();
            roundCount = 0;
            this.fontSize = fontSize;
            this.targetTypeface = targetTypeface;
            showExampleData();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call moves the next button in activeViews into its matching row and passes itself as
     * the completion listener, so the next call follows the previous move's six-second pause. Once
     * exampleDataIndex passes the last button it clears activeViews. If an example listener is
     * set, it also zeroes the scores that moveAnimating counted and reports completion.
     */
    public MarginAnimationListener exampleMarginAnimationListener = new MarginAnimationListener() {
        @Override
        public void onAnimationCompleted() {
            try{
                if(exampleDataIndex < activeViews.size()) {
                    final View lastView = (View) activeViews.get(exampleDataIndex);
                    exampleDataIndex ++;
                    final String tC = ((Button) lastView).getText().toString();

                    for (int i = 0; i < lData.size(); i++) {
                        String key1 = (String) lData.get(i);
                        String j = (String) originalMapping.get(key1);
                        if (j.equals(tC)) {
                            lastView.setOnTouchListener(null);
                            Point p = (Point) viewMapping.get(lastView);
                            RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) lastView.getLayoutParams();
                            if (p != null) {
                                // Uses cellHeight because the dh of showExampleData's Runnable no
                                // longer exists when this runs.
                                moveAnimating(lastView, p1, p.x, p.y, Math.round(dw2), Math.round(i * cellHeight + cellHeight / 2 - fontSize / 2), MappingView.this.exampleMarginAnimationListener, tC);
                            }
                            break;
                        }
                    }
                } else {
                    activeViews.clear();
                    if (onExampleListener != null) {
                        errorCount = 0;
                        successCount = 0;
                        onExampleListener.onExampleCompleted();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Lays out a round as showData does but without touch listeners or hints. It then starts the
     * example chain at index 0 by calling the listener directly.
     */
    public final void showExampleData(){
        try {
            lData.clear();
            rData.clear();
            answeredMapping.clear();
            originalMapping.clear();
            nativeDataMapping.clear();
            mapping.clear();
            exampleDataIndex = 0;
            for (int index = roundCount * 4; index < (roundCount + 1) * 4; index++) {
                lData.add(((String[]) allData.get(index))[0]);
                rData.add(((String[]) allData.get(index))[1]);
                originalMapping.put(((String[]) allData.get(index))[0], ((String[]) allData.get(index))[1]);
                nativeDataMapping.put(((String[]) allData.get(index))[1], new String[]{((String[]) allData.get(index))[2], ((String[]) allData.get(index))[3]});
            }
            roundCount++;

            Collections.shuffle(lData);
            Collections.shuffle(rData);

            removeAllViews();
            activeViews.clear();
            viewMapping.clear();

            if (lData != null && rData != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dw1 = getWidth() / 50;
                            dw2 = getWidth() * 17 / 50;
                            dw3 = getWidth() * 33 / 50;

                            int w = getWidth() * 8 / 25;
                            float dh = getHeight() / lData.size();
                            for (int i = 0; i < lData.size(); i++) {
                                Button tv1 = new Button(getContext());
                                tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                tv1.setTypeface(targetTypeface);
                                tv1.setBackgroundResource(R.drawable.button_opposite_column_1_background);
                                tv1.setTextColor(Color.WHITE);
                                tv1.setDrawingCacheEnabled(true);
                                tv1.setText((String) lData.get(i));
                                addView(tv1, w, dw1, i * dh + dh / 2 - fontSize / 2);
                                Button tv2 = new Button(getContext());
                                tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                                tv2.setTypeface(targetTypeface);
                                tv2.setBackgroundResource(R.drawable.button_opposite_column_3_background);
                                tv2.setTextColor(Color.WHITE);
                                tv2.setDrawingCacheEnabled(true);
                                tv2.setText((String) rData.get(i));
                                activeViews.add(tv2);
                                viewMapping.put(tv2, new Point(Math.round(dw3), Math.round(i * dh + dh / 2 - fontSize / 2)));
                                addView(tv2, w, dw3, i * dh + dh / 2 - fontSize / 2);
                            }
                            addImageView();
                            // Must be set before the first listener call just below, which reads
                            // it for the target rows.
                            cellHeight = dh;
                            exampleMarginAnimationListener.onAnimationCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called once per moveAnimating run, from onPostExecute after the move and the pause.
     */
    public interface MarginAnimationListener {
        void onAnimationCompleted();
    }

    public interface OnExampleListener {
        void onExampleCompleted();
    }

    /**
     * onAnimationStarted receives the hint text of the word being dragged or moved. onScoreChanged
     * follows each count change in onTouch and each success counted at the end of moveAnimating.
     */
    public interface OnStateChangeListener {
        void onScoreChanged();

        void onAnimationEnded();

        void onGameCompleted();

        void onAnimationStarted(String word);
    }
}
