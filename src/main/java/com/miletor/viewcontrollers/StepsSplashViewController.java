/*
 * Builds a splash screen inside a tab-hosted view controller and wires its two buttons. The
 * constructor locks portrait orientation and sets the banner from the learning-language
 * preference. It scales the continue-button icon and two flag images, one for the native language
 * and one for the learning language, to the text-size dimension, and sizes the texts by the
 * activity's font factor. The buy button opens a URL in an external viewer, and the continue
 * button pushes a PlacementTestViewController. Orientation changes re-weight the banner and
 * containers, and font-factor preference changes resize the title; construction failures are
 * printed and shown in an alert dialog.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.ImageUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

public class StepsSplashViewController extends AbstractViewController {

	private View mainView,mainViewContainer;
	private ImageView ivBannerLogo,ivFlag1,ivFlag2;
	private Button buttonContinue, buttonBuyTheBook;
	private float textSize2,textSize1,textSize3;
	private TextView titleTextView,tvStepsInst1;
	
	public StepsSplashViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_steps_splash);
		try {
			// Only requests portrait; the configuration read below can still report landscape
			// until the activity has actually rotated.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			textSize2 = getActivity().getTextSize1();
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();

			((ImageView)findViewById(R.id.iv_banner_logo)).setImageResource(Utils.getBannerResourceID(getSharedPreferences().getString(Constants.KEY_LEARNING_LANGUAGE_CODE, null)));

			// One factor scales both the title and the instruction text, so a single user setting
			// resizes both.
			float fontSizeFactor2 = getActivity().getOtherTextFontSizeFactor();

			mainView = (View)findViewById(R.id.main_view);
			mainViewContainer = (View)findViewById(R.id.main_view_container);

			ivBannerLogo  = (ImageView)findViewById(R.id.iv_banner_logo);
			ivFlag1 =  (ImageView)findViewById(R.id.iv_flag_1);
			ivFlag2 =  (ImageView)findViewById(R.id.iv_flag_2);

			buttonBuyTheBook = (Button)findViewById(R.id.button_buy);
			buttonContinue = (Button)findViewById(R.id.button_continue);


			// The icon is made square at 1.5 times the text_size_2 dimension, e.g. 20 px gives a
			// 30 px icon, so it lines up with the button text.
			int wordSize = (int)(getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_2)*1.5f);
			Bitmap textBitmap = BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.icon_save_language);
			Bitmap resizeBitmap = ImageUtils.getResizeImage(textBitmap, wordSize, wordSize);
			BitmapDrawable discription = new BitmapDrawable(getResources(),resizeBitmap);
			buttonContinue.setCompoundDrawablesWithIntrinsicBounds(discription, null, null, null);

			// Both flags are scaled to this pixel height, so they match the text height regardless
			// of their source resolution.
			int heightInpix = getResources().getDimensionPixelSize(R.dimen.text_size_2);
			
			String code = Utils.getUserNativeLanguageCode().toLowerCase();
			// The flag is looked up in the raw resources by the lowercased language code; if no
			// bitmap comes back, the src.getWidth call throws and the outer catch shows the alert.
			Bitmap src = getBitmapFromResourceID(getResourceID(code));
			// Width keeps the aspect ratio with integer truncation, e.g. a 120x80 source at height
			// 24 gives (120*24)/80 = 36.
			int newWidth = (src.getWidth()*heightInpix)/src.getHeight();
			Bitmap flagBitmap = Bitmap.createScaledBitmap(src, newWidth, heightInpix, false);
			ivFlag1.setImageBitmap(flagBitmap);
			
			code = Utils.getLearingLanguageCode().toLowerCase();
			src = getBitmapFromResourceID(getResourceID(code));
			newWidth = (src.getWidth()*heightInpix)/src.getHeight();
			flagBitmap = Bitmap.createScaledBitmap(src, newWidth, heightInpix, false);
			ivFlag2.setImageBitmap(flagBitmap);
			
			// A separate try lets a layout-params failure skip only the banner weighting instead
			// of aborting the rest of the setup.
			try {
				Configuration configuration = getActivity().getResources().getConfiguration();
				final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivBannerLogo.getLayoutParams();
				if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.weight = 35;
					ivBannerLogo.setLayoutParams(params);
				}else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
					// Orientations other than landscape and portrait leave the layout weight
					// unchanged.
					params.weight = 70;
					ivBannerLogo.setLayoutParams(params);
				}
			} catch (Exception e) {}

			titleTextView = (TextView)findViewById(R.id.title_text_view);
			// The unit is pixels, so the factor multiplies the raw size directly, e.g. 40 px at
			// factor 1.2 becomes 48 px.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize1 * fontSizeFactor2);

			tvStepsInst1 = (TextView)findViewById(R.id.tv_setp_instruction_1);
			tvStepsInst1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2*fontSizeFactor2);
			
			
			buttonBuyTheBook.setOnClickListener(
					new android.view.View.OnClickListener(){
						public void onClick(View v) {
							try {
								// Failures such as no app handling the view intent are only
								// printed, so the click then has no visible effect.
								String url = Constants.BUY_BOOK_URL;
								Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								getActivity().startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});							

			buttonContinue.setOnClickListener(
					new android.view.View.OnClickListener(){
						public void onClick(View v) {
							// A new PlacementTestViewController is created on every click and
							// handed to pushViewController.
							pushViewController(new PlacementTestViewController(getTabRootManager()));
						}
					});														
		} catch (Exception e) {
			// Any setup exception, including a missing flag bitmap, ends construction early and is
			// reported to the user through DialogUtils.
			e.printStackTrace();
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));	
		}
	}	

	/**
	 * Returns null when decoding throws, so callers must expect a null bitmap.
	 */
	private Bitmap getBitmapFromResourceID(int resourceId){
		Bitmap ret = null;
		try {
			ret = BitmapFactory.decodeResource(getActivity().getResources(),resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private int getResourceID(String languageCode){
		String codeNew =languageCode;
		// The resource package is taken from the activity class's Java package, and getIdentifier
		// returns 0 when no raw resource has that name.
		return getActivity().getResources().getIdentifier(codeNew, "raw", getActivity().getClass().getPackage().getName());
	}	

	/**
	 * Repeats the banner weighting for the new orientation. It then reloads the container weights
	 * from integer resources, which resolve against the current configuration and can therefore
	 * differ per orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ivBannerLogo.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				params.weight = 35;
				ivBannerLogo.setLayoutParams(params);
			}else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				params.weight = 70;
				ivBannerLogo.setLayoutParams(params);
			}

			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			params1.weight = getResources().getInteger(R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(params1);

			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainView.getLayoutParams();
			params2.weight = getResources().getInteger(R.integer.choose_language_verti);
			mainView.setLayoutParams(params2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try{
			// Only the font-factor key is handled; the title is resized from textSize3 times the
			// new factor, and the instruction text keeps its size.
			if(Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)){
				float fontSizeFactor2 = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3*fontSizeFactor2);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
