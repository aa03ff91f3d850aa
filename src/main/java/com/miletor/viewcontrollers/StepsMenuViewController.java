/*
 * Sets up the steps menu screen and locks it to portrait. It shows a banner for the learning
 * language, native and learning flags scaled to one text height, a title and instruction text
 * sized by a font factor, and three buttons. The buy button opens an external link, while the
 * start and placement-test buttons push a new steps or splash controller onto the tab stack. A
 * later change of the other-text font factor resizes the title, and a configuration change
 * re-weights the banner and the two layout containers.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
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

public class StepsMenuViewController extends AbstractViewController {

	/**
	 * size holds textSize5 multiplied by the other-text font factor, and it is recomputed when
	 * that factor changes.
	 */
	private float textSize1, textSize2, textSize3, textSize4, textSize5, size;
	private View mainView, mainViewContainer;
	private TextView titleTextView;
	private ImageView ivFlag1, ivFlag2, ivBannerLogo;
	private Button buttonBuyTheBook, buttonStart, buttonTakeAPlacementTest;
	private TextView tvStepsInst1;

	/**
	 * Any failure during setup is printed and shown to the user as an alert, and the remaining
	 * setup steps are skipped.
	 */
	public StepsMenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_steps_menu);
		try {
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// text sizes
			textSize1 = getActivity().getTextSize1();
			textSize2 = getActivity().getTextSize2();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();

			float otherTextFontSizeFactor = getActivity()
					.getOtherTextFontSizeFactor();
			size = textSize5 * otherTextFontSizeFactor;
			
			mainView = findViewById(R.id.main_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			ivBannerLogo = (ImageView) findViewById(R.id.iv_banner_logo);
			ivBannerLogo.setImageResource(Utils.getBannerResourceID(Utils
					.getLearingLanguageCode()));

			ivFlag1 = (ImageView) findViewById(R.id.iv_flag_1);
			ivFlag2 = (ImageView) findViewById(R.id.iv_flag_2);

			buttonBuyTheBook = (Button) findViewById(R.id.button_buy);
			buttonStart = (Button) findViewById(R.id.button_start);
			buttonTakeAPlacementTest = (Button) findViewById(R.id.button_take_a_placement_test);

			Resources res = getActivity().getResources();
			int textSize = res.getDimensionPixelSize(R.dimen.text_size_2);
			// Button icons are 1.5 times text_size_2, so 24 px gives 36 px square icons.
			int iconSize = (int) (textSize * 1.5f);
			Bitmap progressNill = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.icon_progress_nill);
			buttonStart
					.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(getResources(), ImageUtils
									.getResizeImage(progressNill, iconSize,
											iconSize)), null, null, null);
			
			Bitmap progressMedium = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.icon_progress_medium);
			buttonTakeAPlacementTest
					.setCompoundDrawablesWithIntrinsicBounds(
							new BitmapDrawable(getResources(), ImageUtils
									.getResizeImage(progressMedium, iconSize,
											iconSize)), null, null, null);

			// set flags
			int height = getResources()
					.getDimensionPixelSize(R.dimen.text_size_2);
						
			// Flag images are looked up in the raw resources by the language code in lower case,
			// so each code needs a matching raw resource name.
			Bitmap bitmap = getBitmapFromResourceID(getResourceID(Utils
					.getUserNativeLanguageCode().toLowerCase()));
			// Keeps the aspect ratio at the fixed height using integer division: a 120×80 flag at
			// height 40 becomes 120 × 40 / 80 = 60 px wide.
			int width = bitmap.getWidth() * height / bitmap.getHeight();
			Bitmap bmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
			ivFlag1.setImageBitmap(bmp);

			bitmap = getBitmapFromResourceID(getResourceID(Utils
					.getLearingLanguageCode().toLowerCase()));
			width = bitmap.getWidth() * height / bitmap.getHeight();
			bmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
			ivFlag2.setImageBitmap(bmp);

			
			// Inner try so that a layout-parameter failure here does not abort the rest of the
			// constructor; any error is ignored silently.
			try {
				Configuration config = getActivity().getResources()
						.getConfiguration();
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivBannerLogo
						.getLayoutParams();
				// The banner gets weight 35 in landscape and 70 in portrait; any other orientation
				// leaves the layout weight unchanged.
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					layoutParams.weight = 35;
					ivBannerLogo.setLayoutParams(layoutParams);
				} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					layoutParams.weight = 70;
					ivBannerLogo.setLayoutParams(layoutParams);
				}
			} catch (Exception e) {
			}
			
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
					* otherTextFontSizeFactor);
			
			tvStepsInst1 = (TextView) findViewById(R.id.tv_setp_instruction_1);
			tvStepsInst1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2
					* otherTextFontSizeFactor);

			// set onClick listener
			buttonBuyTheBook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						// Opens the book link with an ACTION_VIEW intent; a missing handler or a
						// bad link is caught and printed.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(Constants.BUY_BOOK_URL));
						getActivity().startActivity(browserIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			buttonStart.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Each tap creates a new controller instance and pushes it onto the tab stack.
					StepsViewController stepsViewController = new StepsViewController(
							getTabRootManager());
					pushViewController(stepsViewController);
				}
			});

			buttonTakeAPlacementTest
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							StepsSplashViewController stepsSplashViewController = new StepsSplashViewController(
									getTabRootManager());
							pushViewController(stepsSplashViewController);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
		}
	}

	/**
	 * Returns null if decoding throws, and the callers divide by the bitmap's height without
	 * checking for null.
	 */
	private Bitmap getBitmapFromResourceID(int id) {
		Bitmap bitmap = null;
		try {
			Resources resources = getActivity().getResources();
			bitmap = BitmapFactory.decodeResource(resources, id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Resolves a raw resource by name within the activity's package; getIdentifier returns 0 when
	 * there is no match.
	 */
	private int getResourceID(String fileName) {
		return getActivity().getResources().getIdentifier(fileName, "raw",
				getActivity().getClass().getPackage().getName());
	}


	/**
	 * Reacts only to the other-text font factor key. Only the title is resized here, and the
	 * instruction text keeps the size set in the constructor.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		try {
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float otherTextFontSizeFactor = getActivity()
						.getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3
						* otherTextFontSizeFactor);
				size = textSize5 * otherTextFontSizeFactor;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reapplies the same 35/70 banner weights that the constructor uses, then sets the container
	 * weights.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivBannerLogo
					.getLayoutParams();
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				layoutParams.weight = 35;
				ivBannerLogo.setLayoutParams(layoutParams);
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutParams.weight = 70;
				ivBannerLogo.setLayoutParams(layoutParams);
			}

			// Container weights come from integer resources, so Android supplies the value that
			// matches the new configuration.
			LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) mainViewContainer
					.getLayoutParams();
			containerParams.weight = getResources().getInteger(
					R.integer.choose_language_hori);
			mainViewContainer.setLayoutParams(containerParams);

			LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) mainView
					.getLayoutParams();
			viewParams.weight = getResources().getInteger(
					R.integer.choose_language_verti);
			mainView.setLayoutParams(viewParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
