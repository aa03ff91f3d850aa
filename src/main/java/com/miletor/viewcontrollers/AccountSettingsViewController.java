/*
 * Builds an account-settings screen whose list of actions depends on the sign-in state and on
 * which purchased plans are active. The constructor sets text sizes, the banner and two scaled
 * flag images, installs the inner adapter over the shared items vector, and then calls updateUI to
 * fill that vector. updateUI runs again whenever a preference change reports a sign-in or purchase
 * update; it rebuilds items in place and notifies the adapter. A tap on a row is dispatched by
 * comparing the row's label with string resources, so the label decides which action runs.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.FiftyLanguagesActivity;
import com.miletor.ko.R;

import java.util.Vector;

public class AccountSettingsViewController extends AbstractViewController {

    private TextView titleTextView;
    private ListView listView;
    private ImageView ivFlag1;
    private ImageView ivFlag2;

    private String targetLanguageCode;
    private String nativeLanguageCode;

    /**
     * Shared list backing the adapter. updateUI clears and refills it, and both getView and
     * onListItemClick index into it by position.
     */
    private Vector<String> items = new Vector<String>();

    private Bitmap bmFlag1;
    private Bitmap bmFlag2;
    private FiftyLanguagesActivity fiftyLanguagesActivity;
    /**
     * Pixel text size for the list rows. The constructor computes it once from the activity's
     * fifth text size times the font factor, and getView applies it to every row.
     */
    private float size = 0.0f;
    /**
     * Read in updateUI and kept so that a later log-out tap knows which sign-out call to make.
     */
    private int signinType;
    private EfficientAdapter adap;

    public AccountSettingsViewController(AbstractTabRootManager tabRoot) {
        super(tabRoot, R.layout.rd_account_settings);

        try {
            fiftyLanguagesActivity = (FiftyLanguagesActivity) getActivity();

            targetLanguageCode = Utils.getLearingLanguageCode();
            nativeLanguageCode = Utils.getUserNativeLanguageCode();

            ImageView banner = (ImageView) findViewById(R.id.iv_banner_logo);
            int bannerResID = Utils
                    .getBannerResourceID(targetLanguageCode);
            banner.setImageResource(bannerResID);

            // The same factor scales both the title and the row text, so both follow the
            // activity's font setting.
            float factor = ((FiftyLanguagesActivity) getActivity())
                    .getOtherTextFontSizeFactor();
            size = ((FiftyLanguagesActivity) getActivity())
                    .getTextSize5() * factor;

            titleTextView = (TextView) findViewById(R.id.title_text_view);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ((FiftyLanguagesActivity) getActivity())
                            .getTextSize3() * factor);

            listView = (ListView) findViewById(R.id.list_view);
            ivFlag1 = (ImageView) findViewById(R.id.iv_flag_1);
            ivFlag2 = (ImageView) findViewById(R.id.iv_flag_2);

            Resources r = getResources();
            int imageHeightTemp = r
                    .getDimensionPixelSize(R.dimen.text_size_1);

            // Flags are looked up as raw resources named by the lowercased language code, in the
            // activity's package. The native language goes on the first flag and the learning
            // language on the second.
            int rawResourceId = getResourceID((nativeLanguageCode.toLowerCase()));
            Bitmap tempBitmap = getBitmapFromResourceID(rawResourceId);
            // Scales to the text_size_1 pixel height and keeps the aspect ratio using integer
            // math. For example, a 120x80 image with a 40 px height becomes 120*40/80 = 60 by 40.
            bmFlag1 = Bitmap.createScaledBitmap(tempBitmap,
                    tempBitmap.getWidth() * imageHeightTemp / tempBitmap.getHeight(), imageHeightTemp,
                    false);

            rawResourceId = getResourceID((targetLanguageCode.toLowerCase()));
            tempBitmap = getBitmapFromResourceID(rawResourceId);
            bmFlag2 = Bitmap.createScaledBitmap(tempBitmap,
                    tempBitmap.getWidth() * imageHeightTemp / tempBitmap.getHeight(), imageHeightTemp,
                    false);

            ivFlag1.setImageBitmap(bmFlag1);
            ivFlag2.setImageBitmap(bmFlag2);

            // The adapter must exist before updateUI, which ends by notifying it. An exception
            // earlier in this block skips both steps, so the list is left with no adapter.
            adap = new EfficientAdapter(fiftyLanguagesActivity);

            listView.setAdapter(adap);

            updateUI();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getIdentifier returns 0 when no raw resource has this name.
     */
    private int getResourceID(String resourceName) {
        return getActivity().getResources().getIdentifier(resourceName, "raw",
                getActivity().getClass().getPackage().getName());
    }

    private Bitmap getBitmapFromResourceID(int resourceId) {
        Bitmap myBitmap = null;

        try {
            myBitmap = BitmapFactory.decodeResource(getActivity()
                    .getResources(), resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myBitmap;
    }

    private void updateUI() {
        try {
            // Clearing first makes each call rebuild the whole list instead of appending to it.
            items.clear();

            boolean goldPlanActivated = getActivity().isPurchased("steps_gold");
            boolean silverPlanActivated = getActivity().isPurchased("steps_silver");
            boolean bronzePlanActivated = getActivity().isPurchased("steps_bronze");

            SharedPreferences sp = getSharedPreferences();

            boolean userHasRegistered = sp.getBoolean(
                    "KEY_EVER_REGISTER", false);

            // 3 means the user is not signed in
            signinType = sp.getInt("KEY_SIGNIN_TYPE", 3);
            // When signed out, the screen offers register plus log in. The register label mentions
            // removing ads only when no plan is active and the user has never registered. When
            // signed in, it offers only log out.
            if(signinType == 3){
                if(goldPlanActivated || silverPlanActivated || bronzePlanActivated || userHasRegistered){
                    items.add(getString(R.string.register));
                }
                else {
                    items.add(getString(R.string.register_to_remove_ads));
                }
                items.add(getString(R.string.login));
            } else {
                items.add(getString(R.string.log_out));
            }

            // The upgrade offer depends on the highest active plan: none with gold, gold with
            // silver, silver or gold with bronze, and otherwise the ad-removal offer. For example,
            // a signed-out user with only bronze who never registered gets register, login, buy
            // silver or gold, and cancel.
            if(!goldPlanActivated){
                if(silverPlanActivated){
                    items.add(getString(R.string.buy_gold_plan));
                } else if(bronzePlanActivated){
                    items.add(getString(R.string.buy_silver_or_gold_plan));
                }
                else {
                    items.add(getString(R.string.buy_to_remove_ads));
                }
            }

            items.add(getString(R.string.cancel));

            // Redraws the list from the refilled items.
            adap.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {

        try {
            // Only these two keys can change the sign-in or purchase state shown here, so other
            // preference changes are ignored.
            if ("KEY_SIGININ_STATUS_UPDATE".equals(arg1) || "IN_APP_PURCHASED_ITEM_CHANGED_TIME".equals(arg1)) {
                updateUI();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class EfficientAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private Context context;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            if (items != null)
                return items.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null)
                return items.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are recycled. A new row is inflated only when no convertView is supplied, and
            // its child views are cached in a ViewHolder stored as the tag.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.rd_listview_content,
                        null);

                holder = new ViewHolder();

                convertView.findViewById(R.id.list_image).setVisibility(
                        View.GONE);

                holder.listLable = (TextView) convertView
                        .findViewById(R.id.list_label);

                holder.clickableView = convertView
                        .findViewById(R.id.clickable_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String listItem = items.get(position);

            holder.listLable.setText(listItem);

            // A new listener is bound on every call because a recycled row may now show a
            // different position.
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onListItemClick(position);
                }
            };

            holder.clickableView.setOnClickListener(listener);

            holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            // Clears any handler on the whole row so that only the clickable child view reacts to
            // taps.
            convertView.setOnClickListener(null);

            return convertView;
        }

        class ViewHolder {

            TextView listLable;
            View clickableView;

        }
    }

    /**
     * Runs the action for a tapped row. Log out calls a sign-out method only for the two sign-in
     * types handled below; any other stored type makes the tap do nothing.
     */
    private void onListItemClick(int position) {
        try {
            String selectedItem = items.get(position);
            // Rows are matched by label text, so these must be the same resources that updateUI
            // added. Both register variants open the registration screen.
            if (getString(R.string.register).equals(selectedItem)
                    || getString(R.string.register_to_remove_ads).equals(selectedItem)) {

                pushViewController(new RegisterViewController(getTabRootManager(), true));
            } else if (getString(R.string.login).equals(selectedItem)) {

                pushViewController(new SigninViewController(getTabRootManager(), true));

            } else if (getString(R.string.log_out).equals(selectedItem)) {
                // 0: Google sign-in, 2: custom account
                if(signinType == 0){
                    getActivity().signOutGoogle();
                } else if(signinType == 2){
                    getActivity().signOutCustom();
                }
            } else if (getString(R.string.buy_to_remove_ads).equals(selectedItem)
                    || getString(R.string.buy_gold_plan).equals(selectedItem)
                    || getString(R.string.buy_silver_or_gold_plan).equals(selectedItem)
                    ) {
                // All three upgrade labels open the same purchase dialog, which is given this
                // controller.
                getActivity().showPurchaseDialog(this);
            } else if (getString(R.string.cancel).equals(selectedItem)) {
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
