/*
 * Shows the emergency details for one country object: its name as the title, its calling code, its
 * flag and its medical, fire and police numbers. All views are filled once in the constructor from
 * the JSON fields, so a missing key throws there, the exception is printed, and the fields after
 * it stay unset. A button opens the same reference page as the country list. A configuration
 * change resets two layout weights from integer resources.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.Constants;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

import org.json.JSONObject;

public class EmergencyNumbersViewController extends AbstractViewController {
	
	// the following two variables hold the standard text size for different type of text
	public float textSize3, textSize5;
	
	public View mainView, mainViewContainer;
	
	public TextView titleTextView;
	public float size;
	
	public TextView tvCountryCode;
	public TextView tvMedical;
	public TextView tvFire;
	public TextView tvPolice;
	public ImageView ivFlag;
	
	/**
	 * Constructor.
	 * 
	 * @param tabRootManager
	 * @param countryObject
	 */
	public EmergencyNumbersViewController(AbstractTabRootManager tabRootManager, JSONObject countryObject) {
		super(tabRootManager, R.layout.rd_emergency_numbers);
		
		try {
			// Title size is textSize3 times the factor in pixels; for example, 40 and 1.5 give 60
			// px.
			textSize3 = getActivity().getTextSize3();

			textSize5 = getActivity().getTextSize5();

			float factor = getActivity().getOtherTextFontSizeFactor();

			size = factor * textSize5;

			View btnWiki = findViewById(R.id.button_wikipedia);

			// set listeners
			btnWiki.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.EMERGENCY_TELEPHONE_NUMBER_URL));
	                    getActivity().startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			
			// get the title text view
			titleTextView = (TextView) findViewById(R.id.title_text_view);

			// change font size at run time
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);

			// The title is filled before the other views are looked up, so an exception here
			// leaves every later field null.
			titleTextView.setText(countryObject.getString("country"));
			
			tvCountryCode = (TextView) findViewById(R.id.tv_country_code);
			tvMedical = (TextView) findViewById(R.id.tv_medical);
			tvFire = (TextView) findViewById(R.id.tv_fire);
			tvPolice = (TextView) findViewById(R.id.tv_police);
			ivFlag = (ImageView) findViewById(R.id.iv_flag);
			
			tvCountryCode.setText(countryObject.getString("country_code"));
			
			// The flag is found through the "f"-prefixed raw resource name; for example, flag_id
			// "7" resolves to "f7".
			ivFlag.setImageBitmap(getBitmapFromResourceID(getResourceID(countryObject.getString("flag_id"))));
			
			// Each number string is shown exactly as stored; for example, the value of "medical"
			// becomes tvMedical's text.
			makeUnderlined(tvMedical, countryObject.getString("medical"));
			makeUnderlined(tvFire, countryObject.getString("fire"));
			makeUnderlined(tvPolice, countryObject.getString("police"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final Bitmap getBitmapFromResourceID(int id) {
		Bitmap img = null;
		
		try {
			img = BitmapFactory.decodeResource(getActivity().getResources(), id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return img;
	}

	/**
	 * Returns 0 when getIdentifier finds no raw resource with that name in the package of the
	 * activity's class.
	 */
	public final int getResourceID(String id) {
		String name = "f" + id;
		String type = "raw";
		String packageName = getActivity().getClass().getPackage().getName();

		return getActivity().getResources().getIdentifier(name, type, packageName);
	}
	
	/**
	 * Sets data as the text of textView; because exceptions are caught here, a failure on one
	 * number does not stop the following calls in the constructor.
	 */
	public final void makeUnderlined(TextView textView, String data) {
		try {
			textView.setText(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// change orientation
		try {
			// reset the layout weights for the current orientation
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			// getResources resolves these integers for the current configuration, so the weights
			// follow orientation-specific resource values.
			params.weight = getResources().getInteger(R.integer.list_hori);
			// Setting the params again makes the view request a new layout with the changed
			// weight.
			mainViewContainer.setLayoutParams(params);
			
			// Both casts require the parent to be a LinearLayout; a failed cast is printed, and
			// any weight not yet assigned stays unchanged.
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			params2.weight = getResources().getInteger(R.integer.list_verti);
			mainView.setLayoutParams(params2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
