/*
 * Shows the countries of one continent as flag markers on a Google map, next to a swipeable
 * ViewFlow of country detail pages, and moves the camera to each country as the user swipes. The
 * constructor sets up sizes and views, then waits for the map. When the map is ready, an AsyncTask
 * reads the country rows and builds scaled flag markers off the UI thread, then installs the
 * adapter, title indicator and markers. The fields ib and isPlaying are shared by the page play
 * buttons, page switches and onDestroy to track anthem playback. Each load ends with the
 * instruction alert and a background anthem download.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadCompleteListener;
import com.android.utils.FileUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.taptwo.android.widget.TitleFlowIndicator;
import org.taptwo.android.widget.TitleProvider;
import org.taptwo.android.widget.ViewFlow;

public class LearnAboutTheWorldViewController extends AbstractViewController {

    /**
     * The bundle's continent index picks an entry here, and that name is passed to getCountryData;
     * index 6 asks for "ALL". An index outside 0..6 throws inside doInBackground, where it is
     * caught, so items stays unset and no pages or markers appear.
     */
    public static final String[ ] CONTINENTS = {"Africa", "Asia", "Oceania", "Europe", "North America", "South America", "ALL"};

    /**
     * Screen density, used only to size the flag bitmaps drawn as map markers.
     */
    public float scale = 1;

    public ViewFlow viewFlow;

    /**
     * Untyped list of String[] country rows. The background task fills it, and the adapter and
     * viewSwitched read it on the UI thread, so it is only safe to read after onPostExecute.
     */
    public List items;

    public ViewFlowAdapter viewFlowAdapter;

    public TextView titleTextView;

    /**
     * Width in pixels of a marker flag; the height derived from it keeps a 3:2 flag shape.
     */
    public int flagIconWidth;

    public int flagIconHeight;

    public float textSize1;

    public float textSize3;

    public SharedPreferences sharedPreferences;

    public int selectedIndex;

    public SupportMapFragment supportMapFragment;

    public GoogleMap mMap;

    /**
     * Play button of the anthem last started, kept so viewSwitched and the completion callback can
     * reset its icon; null when nothing needs resetting.
     */
    public ImageButton ib;

    /**
     * One playback flag for all pages, toggled by PlayClickListener and cleared on page switch or
     * when playback completes.
     */
    public boolean isPlaying;

    public LearnAboutTheWorldViewController(final AbstractTabRootManager navigation, final Bundle bundle) {

        super(navigation, R.layout.rd_learn_about_the_world);

        try {

            sharedPreferences = getSharedPreferences();

            textSize1 = getResources().getDimensionPixelSize(R.dimen.text_size_1);

            textSize3 = getResources().getDimensionPixelSize(R.dimen.text_size_3);

            float fontFactor = sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);

            scale = getResources().getDisplayMetrics().density;

            // Adding 0.5 before the int cast rounds to nearest. With a dimension of 40 and density
            // 2, the width is (int)80.5 = 80 and the height is 160 / 3 = 53 with integer division.
            flagIconWidth = (int) (getResources().getDimension(R.dimen.flag_max_width) * scale + 0.5f);

            flagIconHeight = (flagIconWidth * 2) / 3;

            titleTextView = (TextView) findViewById(R.id.title_text_view);

            viewFlow = (ViewFlow) findViewById(R.id.viewflow);

            // Pixel units because getDimensionPixelSize already gave pixels; the stored font
            // factor, default 1.0, scales only the title.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontFactor * textSize1);

            supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

            // All data loading starts inside this callback, so mMap is already set when
            // onPostExecute adds markers.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    try {
                        mMap = googleMap;
                        try {
                            // A SecurityException from setMyLocationEnabled, raised when location
                            // permission is missing, is caught on its own so the data load below
                            // still runs. The clear() it skips is repeated later in onPostExecute.
                            if (mMap != null) {
                                mMap.getUiSettings().setZoomControlsEnabled(true);
                                mMap.setMyLocationEnabled(true);
                                mMap.clear();
                            }
                        } catch (SecurityException se) {
                            Log.i("DREG", Utils.getException(se));
                        }

                        selectedIndex = bundle.getInt(Constants.KEY_CONTINENT_INDEX, 0);

                        titleTextView.setText(bundle.getString(Constants.KEY_CONTINENT_NAME));

                        new AsyncTask<String, Void, String>() {

                            List<MarkerOptions> dOverlays;

                            DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

                            @Override
                            protected void onPreExecute() {
                                try {
                                    // Runs on the UI thread before doInBackground, so the spinner
                                    // is visible for the whole load and dOverlays exists before
                                    // the loop adds to it.
                                    spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
                                    spinnerProgressDialog.show();
                                    dOverlays = new ArrayList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            protected String doInBackground(String... params) {
                                try {
                                    final long time = System.currentTimeMillis();
                                    items = getActivity().getDatabaseAccessor().getCountryData(CONTINENTS[selectedIndex]);
                                    if (items != null) {
                                        for (int i = 0; i < items.size(); i++) {
                                            MarkerOptions m = new MarkerOptions();
                                            // The flag resource is looked up by name: a row whose
                                            // first field is X resolves the raw resource "fX",
                                            // with R.drawable.pin as the third argument. The
                                            // bitmap is then scaled to the marker size without
                                            // filtering.
                                            m.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(
                                                    BitmapFactory.decodeResource(getResources(), getActivity().getResourceID("raw", "f" + ((String[]) items.get(i))[0], R.drawable.pin))
                                                    , flagIconWidth, flagIconHeight, false)));
                                            // Fields 6 and 7 are latitude and longitude. A value
                                            // that does not parse throws, ending the loop at that
                                            // row. items is already set, so every page still
                                            // shows, but markers after that row are missing.
                                            m.position(new LatLng(Double.parseDouble(((String[]) items.get(i))[6]), Double.parseDouble(((String[]) items.get(i))[7])));
                                            dOverlays.add(m);
                                        }
                                    }
                                    // keep the progress dialog up for at least two seconds
                                    final long duration = (2 * 1000) + time - System.currentTimeMillis();
                                    if (duration > 0) Thread.sleep(duration);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The result is never used; onPostExecute reads the fields filled
                                // above.
                                return null;
                            }

                            protected void onPostExecute(final String result) {
                                try {
                                    // With no rows, no adapter or markers are installed, but the
                                    // spinner is still dismissed and the alert and downloads still
                                    // run.
                                    if (items != null && items.size() > 0) {

                                        viewFlowAdapter = new ViewFlowAdapter(items);

                                        TitleFlowIndicator titleFlowIndicator = (TitleFlowIndicator) findViewById(R.id.viewflowindic);

                                        titleFlowIndicator.setTitleProvider(viewFlowAdapter);

                                        // The adapter also serves as the indicator's
                                        // TitleProvider, so page titles come from field 1 of each
                                        // row.
                                        viewFlow.setAdapter(viewFlowAdapter, 0);

                                        viewFlow.setFlowIndicator(titleFlowIndicator);

                                        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
                                            public void onSwitched(final View view, final int position) {
                                                viewSwitched(view, position);
                                            }
                                        });

                                        // Clearing first means the map holds only this continent's
                                        // markers, even if something was drawn before.
                                        mMap.clear();
                                        for (int i = 0; i < dOverlays.size(); i++) {
                                            mMap.addMarker(dOverlays.get(i));
                                        }

                                        viewFlow.setSelection(0);
                                    }
                                    spinnerProgressDialog.dismiss();
                                    manageInstructionAlert();
                                    manageAnthemDownloading();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }.execute();
                    } catch (Exception e) {
                        Log.i("DREG", Utils.getException(e));
                    }
                }
            });
        } catch (Exception e) {
            Log.i("DREG", Utils.getException(e));
        }
    }

    /**
     * Returns null if decoding throws; getView passes that null on to the ImageView.
     */
    public final Bitmap getBitmapFromResourceID(int resourceID) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), resourceID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final void manageAnthemDownloading() {
        // The flag defaults to true, so downloading is attempted on every visit until one pass
        // completes. It also needs the device to be online.
        if (sharedPreferences.getBoolean(Constants.KEY_SHOULD_DOWNLOAD_ANTHEM_FILES, true) && Utils.isDeviceOnline(getActivity())) {
            new AsyncTask<String, Void, String> () {
                @Override
                protected String doInBackground(final String... params) {
                    try {
                        // Anthem rows hold the country code in field 0, the anthem name in field 1
                        // and the file extension in field 2. The local list hides the items field.
                        final List items = getActivity().getDatabaseAccessor().getAnthemData();
                        String anthemName;
                        String anthemFileName;
                        File file;
                        for (int i = 0; i < items.size(); i++) {
                            anthemName = ((String[]) items.get(i))[1];
                            if (anthemName != null && anthemName.length() > 0) {
                                anthemFileName = ((String[]) items.get(i))[0] + "." + ((String[]) items.get(i))[2];
                                file = FileUtils.getFiftyLangFile(getActivity(), "ANTHEM", anthemFileName);
                                // A missing or zero-length file is fetched, so an empty file left
                                // by an earlier failed download is retried, while complete files
                                // are skipped.
                                if (!file.exists() || file.length() == 0) {
                                    FileUtils.downloadFile(getActivity(), file, FileUtils.getAnthemFileURL(anthemFileName));
                                }
                            }
                        }
                        // Reached only if the whole loop finishes. If anything in it throws, the
                        // flag stays true and a later visit tries again.
                        Utils.putValue(getActivity(), Constants.KEY_SHOULD_DOWNLOAD_ANTHEM_FILES, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }

    public final void manageInstructionAlert() {
        // The counter is stored and increases each time the alert is shown, so it appears for
        // stored counts 1, 2 and 3 only, which is three times in total.
        int count = Utils.getValue(Constants.KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER, 0);
        count++;
        if (count < 4) {
            Utils.putValue(Constants.KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER, count);
            DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringLearnAboutWorldInstruction());
        }
    }

    @Override
    public boolean onBackPressed() {
        try {
            // Removes the map fragment from the fragment manager before the default back handling.
            // A failure is only printed, so back navigation still happens.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(supportMapFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Stops any anthem still playing when the controller is destroyed.
        Utils.stopPlaying();
        super.onDestroy();
    }

    /**
     * Called for every page switch. It first stops playback and resets the last play button, so
     * audio never continues on a page that is no longer shown.
     */
    public final void viewSwitched(View view, int position) {
        try {
            Utils.stopPlaying();
            isPlaying = false;
            if (ib != null) {
                ib.setImageResource(R.drawable.image_button_play);
                ib = null;
            }
            // Guards against positions outside the list. A null items throws and is caught below,
            // so the switch is simply ignored.
            if (position >= 0 && position < items.size()) {
                String[ ] arr = (String[ ])items.get(position);
                // Centres the map on the row's coordinates (fields 6 and 7) at zoom level 7.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(Double.parseDouble(arr[6]), Double.parseDouble(arr[7]))
                        , 7f);
                mMap.animateCamera(cameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * inner adapter class
     */

    public class ViewFlowAdapter extends BaseAdapter implements TitleProvider {

        /**
         * Builds one detail page per country row from the list it is given, reusing convertView.
         * Every visibility change has a matching else branch, so a recycled page never keeps
         * another country's state.
         */
        public LayoutInflater mInflater;

        public List items;

        public ViewFlowAdapter(List items) {
            super();
            this.items = items;
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return items == null ? 0 : items.size();
        }

        public Object getItem(final int position) {
            // Only the upper bound is checked; a negative position is passed straight to get.
            return items != null && items.size() > position ? items.get(position) : null;
        }

        public long getItemId(final int position) {
            return 0;
        }

        public String getTitle(final int position) {
            return ((String[ ])items.get(position))[1];
        }

        public View getView(final int position, View convertView, final ViewGroup viewGroup) {

            // Inflated without a parent; the ViewFlow attaches the returned view itself.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.rd_learn_about_the_world_flow_item, null);

            TextView textView = (TextView) convertView.findViewById(R.id.capital_name);
            textView.setText(((String[]) items.get(position))[4]);

            ((TextView) convertView.findViewById(R.id.language_names)).setText(((String[]) items.get(position))[5]);

            textView.setText(((String[]) items.get(position))[4]);

            ((TextView) convertView.findViewById(R.id.utc_value)).setText(((String[]) items.get(position))[8]);

            ((TextView) convertView.findViewById(R.id.continent_names)).setText(((String[]) items.get(position))[12]);

            // The same variable now points to the anthem name view, which the branch below shows
            // or hides.
            textView = (TextView) convertView.findViewById(R.id.anthem_names);

            // This local button hides the ib field; the field is set only when the button is
            // clicked.
            ImageButton ib = (ImageButton) convertView.findViewById(R.id.anthem_play_button);

            String anthem = ((String[])items.get(position))[10];
            String fileName = ((String[])items.get(position))[11];

            // Both the anthem name (field 10) and the file part (field 11) must be non-empty. The
            // file name is then the code plus "." plus field 11, matching the names the background
            // download writes.
            if (anthem != null && anthem.length() > 0 && fileName != null && fileName.length() > 0) {
                textView.setVisibility(View.VISIBLE);
                ib.setVisibility(View.VISIBLE);
                textView.setText(anthem);
                ib.setOnClickListener(new PlayClickListener(((String[])items.get(position))[0] + "." + fileName));
            } else {
                // INVISIBLE rather than GONE keeps the page layout the same whether or not a
                // country has an anthem.
                textView.setVisibility(View.INVISIBLE);
                ib.setVisibility(View.INVISIBLE);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            try {
                // The page shows the full-size flag resource, unlike the scaled marker bitmaps.
                int resourceID = getActivity().getResourceID("raw", "f" + ((String[]) items.get(position))[0], R.drawable.pin);
                imageView.setImageBitmap(getBitmapFromResourceID(resourceID));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * One listener per page holds that page's anthem file name. Because it toggles the shared
     * isPlaying flag, a click while anything is playing stops playback instead of starting this
     * file.
     */
    public class PlayClickListener implements View.OnClickListener {

        public String fileName;

        public PlayClickListener(final String fileName) {
            this.fileName = fileName;
        }

        @Override
        public void onClick(View view) {
            try {
                // Storing the clicked button lets viewSwitched and the completion callback reset
                // this button's icon later.
                ib = (ImageButton) view;
                if(isPlaying) {
                    Utils.stopPlaying();
                    ib.setImageResource(R.drawable.image_button_play);
                    isPlaying = false;
                } else {
                    ib.setImageResource(R.drawable.image_button_stop);
                    isPlaying = true;
                    final File file = FileUtils.getFiftyLangFile(getActivity(), "ANTHEM", fileName);
                    // Reads the ib field when it runs, so it resets whichever button is stored at
                    // that moment.
                    final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(final MediaPlayer mediaPlayer) {
                            try {
                                ib.setImageResource(R.drawable.image_button_play);
                                isPlaying = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // A local non-empty file plays at once. Otherwise, if the device is online,
                    // the file is downloaded to the same path and played from success(), and a
                    // failed download resets the button and the flag.
                    if (file.exists() && file.length() > 0) {
                        Utils.playFile(file, getActivity(), onCompletionListener);
                    } else if (Utils.isDeviceOnline(getActivity())) {
                        DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
                        String webURL = FileUtils.getAnthemFileURL(fileName);
                        DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
                            public void success() {
                                Utils.playFile(file, getActivity(), onCompletionListener);
                            }

                            public void exception(final Exception e) {
                                ib.setImageResource(R.drawable.image_button_play);
                                isPlaying = false;
                                DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
                            }
                        };
                        FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, webURL);
                    } else {
                        DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
                    }
                }
            } catch (Exception e) {
                // Any exception in the click is shown to the user as a toast with its message.
                DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
            }
        }
    }
}
