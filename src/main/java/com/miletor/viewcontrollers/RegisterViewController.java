/*
 * Drives a registration screen built from the rd_register layout. The constructor finds the
 * widgets, wires the Google and form buttons, scales two language flags to one height, pre-fills
 * the names and email from shared preferences, and calls updateUI to pick which sign-in widgets
 * show. Submitting the form validates the input in a fixed order and hands the email, an MD5 hash
 * of the password and both names to the activity's registerCustom. A change to
 * KEY_SIGININ_STATUS_UPDATE either steps back or runs a background task that loads language
 * settings and lesson files, then opens the main menu or the language chooser.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.FiftyLanguagesActivity;
import com.miletor.ko.R;
import com.google.android.gms.common.SignInButton;

public class RegisterViewController extends AbstractViewController {

	/**
	 * The activity, captured once in the constructor; the validation dialogs use it as their
	 * context.
	 */
	private FiftyLanguagesActivity fiftyLanguagesActivity;
	/**
	 * Read once in the constructor to pick the banner and the second flag; the background task
	 * re-reads its own copy instead.
	 */
	private String learningLanguageCode;
	private String userNativeLanguageCode;
	private TextView titleTextView;
	private TextView tvSinginInfo;
	private SignInButton signInButton;
	private Button buttonLogin;
	private EditText etFirstname;
	private EditText etLastname;
	private EditText etEmail;
	private EditText etPassword;
	private ImageView ivFlag1;
	private ImageView ivFlag2;
	private Bitmap bmFlag1; 
	private Bitmap bmFlag2;
	/**
	 * Last value updateUI read from KEY_SIGNIN_TYPE.
	 */
	private int signinType;
	/**
	 * Chosen by the caller; in onSharedPreferenceChanged it decides between back(2) and the
	 * language setup task.
	 */
	private boolean isFMM;

	public RegisterViewController(AbstractTabRootManager tabRootManager,boolean isFMM) {
		super(tabRootManager, R.layout.rd_register);
		// All setup shares this one try block, so an exception at any step skips every later step
		// and is only printed.
		try {
			this.isFMM = isFMM;
			fiftyLanguagesActivity = getActivity();
			learningLanguageCode = Utils.getLearingLanguageCode();
			userNativeLanguageCode = Utils.getUserNativeLanguageCode();

			((ImageView)findViewById(R.id.iv_banner_logo)).setImageResource(Utils.getBannerResourceID(learningLanguageCode));
			float textFontSizeFactor2 = getActivity().getOtherTextFontSizeFactor();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			// Size is in raw pixels: text size 3 times the factor, e.g. 40 px × 1.5 gives 60 px.
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getTextSize3()*textFontSizeFactor2);


			tvSinginInfo = (TextView)findViewById(R.id.tv_sign_in_info);
			signInButton = (SignInButton) findViewById(R.id.sign_in_button);
			buttonLogin = (Button) findViewById(R.id.button_login);
			etFirstname = (EditText) findViewById(R.id.et_firstname);
			etLastname = (EditText) findViewById(R.id.et_lastname);
			etEmail = (EditText) findViewById(R.id.et_email);
			etPassword = (EditText) findViewById(R.id.et_password);
			ivFlag1 = (ImageView) findViewById(R.id.iv_flag_1);
			ivFlag2 = (ImageView) findViewById(R.id.iv_flag_2);

			signInButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only starts the Google flow on the activity; this listener handles no
					// result.
					getActivity().signInGoogle();
				}
			});

			buttonLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Names and email are trimmed but the password is not, so spaces count
						// toward its six-character minimum.
						String firstname = etFirstname.getText().toString().trim();
						String lastname = etLastname.getText().toString().trim();
						String email = etEmail.getText().toString().trim();
						String password = etPassword.getText().toString();
						// Checks run email, password length, first name, then last name, and only
						// the first failure is shown: an invalid email with a short password shows
						// only the email message.
						if(Utils.checkEmail(email)){
							if(password.length() >= 6){
								if(firstname.length() == 0){
									DialogUtils.showAlertMessage(fiftyLanguagesActivity, getString(R.string.please_enter_firstname));
								}else if(lastname.length() == 0){
									DialogUtils.showAlertMessage(fiftyLanguagesActivity, getString(R.string.please_enter_lastname));
								}else{
									// The password leaves this screen only as the hash from
									// Utils.getMd5Hash.
									getActivity().registerCustom(email, Utils.getMd5Hash(password), firstname, lastname);
								}
							}else{
								DialogUtils.showAlertMessage(fiftyLanguagesActivity, getString(R.string.password_length_short));
							}
						}else{
							DialogUtils.showAlertMessage(getActivity(), getString(R.string.please_enter_valid_email_id));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// Both flags get this pixel height, and each width keeps the bitmap's aspect ratio;
			// multiplying before the integer division keeps precision, e.g. height 48 and a 120×80
			// bitmap give 48*120/80 = 72 px.
			int flagHeigh  = getResources().getDimensionPixelSize(R.dimen.text_size_1);	
			// The flag is a raw resource named by the lowercased language code; the native
			// language goes to ivFlag1 and the learning language to ivFlag2.
			Bitmap b = getBitmapFromResourceID(getResourceID(userNativeLanguageCode.toLowerCase()));
			bmFlag1 = Bitmap.createScaledBitmap(b, flagHeigh*b.getWidth()/b.getHeight(), flagHeigh, false);

			b = getBitmapFromResourceID(getResourceID(learningLanguageCode.toLowerCase()));
			bmFlag2 = Bitmap.createScaledBitmap(b, flagHeigh*b.getWidth()/b.getHeight(), flagHeigh, false);
			ivFlag1.setImageBitmap(bmFlag1);
			ivFlag2.setImageBitmap(bmFlag2);

			// Saved sign-in values pre-fill the form; a missing key leaves the field empty.
			etFirstname.setText(getSharedPreferences().getString("KEY_SIGNIN_FIRST_NAME", ""));
			etLastname.setText(getSharedPreferences().getString("KEY_SIGNIN_LAST_NAME", ""));
			etEmail.setText(getSharedPreferences().getString("KEY_SIGNIN_EMAIL_ID", ""));
			
			updateUI();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * getIdentifier returns 0 when no resource matches; the package name is the Java package of
	 * the activity class.
	 */
	private int getResourceID(String resourceName){
		return getActivity().getResources().getIdentifier(resourceName, "raw", getActivity().getClass().getPackage().getName());
	}

	private Bitmap getBitmapFromResourceID(int resourceID) {
		Bitmap bm = null;
		try {
			// On an exception the method returns null after printing it.
			bm = BitmapFactory.decodeResource(getActivity().getResources(), resourceID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * The Google button shows only while the stored type is the default 3; any type other than 0
	 * or 3 hides both widgets.
	 */
	private void updateUI() {
		try {
			// 3 = not signed in, 0 = signed in with Google
			signinType = getSharedPreferences().getInt("KEY_SIGNIN_TYPE", 3);
			if(signinType == 3){
				tvSinginInfo.setText("");
				tvSinginInfo.setVisibility(View.GONE);
				signInButton.setVisibility(View.VISIBLE);
			}else if(signinType == 0){
				// A missing ID or email key is concatenated as the text "null".
				String id = "ID:"+getSharedPreferences().getString("KEY_SIGNIN_ID", null);
				String emailID = "Email:"+getSharedPreferences().getString("KEY_SIGNIN_EMAIL_ID", null);
				tvSinginInfo.setText("Type:Google\n"+id+"\n"+emailID+"\n");
				tvSinginInfo.setVisibility(View.VISIBLE);
				signInButton.setVisibility(View.GONE);
			}else{
				tvSinginInfo.setText("");
				tvSinginInfo.setVisibility(View.GONE);
				signInButton.setVisibility(View.GONE);
				
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Any other preference key is ignored.
			if("KEY_SIGININ_STATUS_UPDATE".equals(key)){
				if(isFMM){
					back(2);
				}else{
					if("KEY_SIGININ_STATUS_UPDATE".equals(key)){
						// These fields shadow the controller's, so the task works from values read
						// after the status change.
						AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {
							
							private Exception excep = null;
							private String learningLanguageCode;
							private String nativeLanguageCode;
							private String userSelectedLanguageId;
							@Override
							protected String doInBackground(String... params) {
								try { 
									// Runs off the UI thread; an exception stops at the failing
									// step and is kept in excep, leaving later fields unassigned.
									learningLanguageCode = Utils.getLearingLanguageCode();
									nativeLanguageCode = Utils.getUserNativeLanguageCode();
									userSelectedLanguageId = getActivity().getDatabaseAccessor().getLanguageId(nativeLanguageCode);
									Typeface tf = Utils.getTypeface(getActivity(), nativeLanguageCode);
									Utils.setTypeface(tf);
									Utils.setGravity(getActivity(), nativeLanguageCode);
									getActivity().downloadAndUnzipRequiredLessonFiles(learningLanguageCode);
								} catch (Exception e) {
									excep = e;
								}
								return null;
							}

							@Override
							protected void onPostExecute(String result) {
								try {
									// A null in any of the three, including one left unset when
									// doInBackground threw before reaching it, leads to the
									// language chooser; otherwise the main menu receives the
									// language id in its extras.
									if(learningLanguageCode == null || nativeLanguageCode == null || userSelectedLanguageId == null){
										pushViewControllerClearingAll(new ChooseLearningAndNativeLanguageViewController(getTabRootManager()));
									}else{
										Bundle extras = new Bundle();
										extras.putString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID, userSelectedLanguageId);
										pushViewControllerClearingAll(new MainMenuViewController(getTabRootManager(), extras));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};

						// Started with no parameters; doInBackground ignores params.
						asyncTask.execute();

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
