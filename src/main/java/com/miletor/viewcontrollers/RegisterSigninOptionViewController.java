/*
 * Shows a screen that offers register, sign in or skip, with a banner and a flag pair. The isFmm
 * flag given to the constructor is passed on to the register and sign-in screens. It also decides
 * what happens when a sign-in status update arrives. If set, the screen goes two screens back. If
 * not, it loads language settings and lesson files in the background, then replaces the stack with
 * either the main menu or the language chooser. Skip always clears the stack and opens the
 * language chooser.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.FiftyLanguagesActivity;
import com.miletor.ko.R;

public class RegisterSigninOptionViewController extends AbstractViewController
{
	private TextView titleTextView;
	private TextView tvSinginInfo;

	private ImageView ivFlag1;
	private ImageView ivFlag2;

	private String targetLanguageCode;
	private String nativeLanguageCode;

	private Bitmap bmFlag1;
	private Bitmap bmFlag2;
	/**
	 * Set once in the constructor, then read by the button handlers and by
	 * onSharedPreferenceChanged.
	 */
	private boolean isFMM;
	private FiftyLanguagesActivity fiftyLanguagesActivity;
	private Button buttonSignin;
	private Button buttonRegister;
	private Button buttonSkip;

	private int signinType;

	public RegisterSigninOptionViewController(AbstractTabRootManager tabRoot, boolean isFmm)
	{
		super(tabRoot, R.layout.rd_register_signin_option);

		try
		{
			this.isFMM = isFmm;

			fiftyLanguagesActivity = (FiftyLanguagesActivity) getActivity();

			targetLanguageCode = Utils.getLearingLanguageCode();
			nativeLanguageCode = Utils.getUserNativeLanguageCode();

			ImageView banner = (ImageView) findViewById(R.id.iv_banner_logo);
			int bannerResID = Utils.getBannerResourceID(targetLanguageCode);
			banner.setImageResource(bannerResID);

			float factor = ((FiftyLanguagesActivity) getActivity()).getOtherTextFontSizeFactor();

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((FiftyLanguagesActivity) getActivity()).getTextSize3() * factor);

			tvSinginInfo = (TextView) findViewById(R.id.tv_sign_in_info);

			buttonSignin = (Button) findViewById(R.id.button_signin);
			buttonRegister = (Button) findViewById(R.id.button_register);
			buttonSkip = (Button) findViewById(R.id.button_skip);

			ivFlag1 = (ImageView) findViewById(R.id.iv_flag_1);
			ivFlag2 = (ImageView) findViewById(R.id.iv_flag_2);

			buttonRegister.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						RegisterViewController registerViewController = new RegisterViewController(getTabRootManager(), isFMM);
						pushViewController(registerViewController);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			buttonSignin.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					try
					{
						SigninViewController signinViewController = new SigninViewController(getTabRootManager(), isFMM);
						pushViewController(signinViewController);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			});

			buttonSkip.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					try
					{
						ChooseLearningAndNativeLanguageViewController langViewController = new ChooseLearningAndNativeLanguageViewController(getTabRootManager());
						pushViewControllerClearingAll(langViewController);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});			

			Resources r = getResources();
			int imageHeightTemp = r.getDimensionPixelSize(R.dimen.text_size_1);

			int rawResourceId = getResourceID((nativeLanguageCode.toLowerCase()));
			Bitmap tempBitmap = getBitmapFromResourceID(rawResourceId);
			// Scales to the text_size_1 pixel height and keeps the width in proportion using
			// integer division. If decoding yields null, this line throws, and the catch ends the
			// constructor before the flags are shown.
			bmFlag1 = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth() * imageHeightTemp / tempBitmap.getHeight(), imageHeightTemp, false);

			rawResourceId = getResourceID((targetLanguageCode.toLowerCase()));
			tempBitmap = getBitmapFromResourceID(rawResourceId);
			bmFlag2 = Bitmap.createScaledBitmap(tempBitmap, tempBitmap.getWidth() * imageHeightTemp / tempBitmap.getHeight(), imageHeightTemp, false);

			ivFlag1.setImageBitmap(bmFlag1);
			ivFlag2.setImageBitmap(bmFlag2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private int getResourceID(String resourceName)
	{
		return getActivity().getResources().getIdentifier(resourceName, "raw", getActivity().getClass().getPackage().getName());
	}

	private Bitmap getBitmapFromResourceID(int resourceId)
	{
		Bitmap myBitmap = null;

		try
		{
			myBitmap = BitmapFactory.decodeResource(getActivity().getResources(), resourceId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return myBitmap;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1)
	{
		try
		{
			// Only the sign-in status key is handled, so purchase changes do not affect this
			// screen.
			if ("KEY_SIGININ_STATUS_UPDATE".equals(arg1))
			{
				if (isFMM)
				{
					back(2);
				}
				else
				{
					if ("KEY_SIGININ_STATUS_UPDATE".equals(arg1))
					{
						// The work runs off the main thread because it reads the database and
						// downloads and unzips lesson files. onPostExecute then navigates on the
						// main thread.
						new AsyncTask<String, String, String>()
						{
							private String learningLanguageCode;
							private String nativeLanguageCode;
							private String userSelectedLanguageId;
							private Exception exception = null;
							@Override
							protected String doInBackground(String... params)
							{
								try
								{
									// These fields shadow the outer language codes. The values
									// read here, not the ones from the constructor, drive the
									// navigation afterwards.
									learningLanguageCode = Utils.getLearingLanguageCode();
									nativeLanguageCode = Utils.getUserNativeLanguageCode();
									
									userSelectedLanguageId = getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
									
									Typeface typeface = Utils.getTypeface(getActivity(), nativeLanguageCode);
									Utils.setTypeface(typeface);
									
									Utils.setGravity(getActivity(), nativeLanguageCode);
									
									getActivity().downloadAndUnzipRequiredLessonFiles(learningLanguageCode);
								}
								catch (Exception e)
								{
									// A failure stops the remaining steps but keeps any fields
									// already assigned. So a download failure after the id was
									// found still leads to the main menu.
									exception = e;
								}
								return null;
							}

							@Override
							protected void onPostExecute(String result)
							{
								try
								{
									// All three values are needed to open the main menu with the
									// selected language id. If any is missing, the user is sent to
									// choose languages again.
									if (learningLanguageCode != null && nativeLanguageCode != null && userSelectedLanguageId != null)
									{
										Bundle bundle = new Bundle();
										bundle.putString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID, userSelectedLanguageId);
										pushViewControllerClearingAll(new MainMenuViewController(getTabRootManager(), bundle));
									}
									else
									{
										pushViewControllerClearingAll(new ChooseLearningAndNativeLanguageViewController(getTabRootManager()));
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}.execute();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
