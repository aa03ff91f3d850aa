/*
 * Hosts the whole UI as a bar of four text buttons under a frame holding one ViewAnimator per tab,
 * only the selected one visible. A tab's root manager is made on its first selection, and back
 * key, resume, configuration and preference events are passed to the managers. The activity also
 * serves the screens: the database accessor, server domains from urls.json, text sizes, background
 * downloads on one worker thread, store purchases, sign-in state kept in default preferences, and
 * runtime permissions.
 */
package com.miletor.ko;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.android.utils.Canceller;
import com.android.utils.Constants;
import com.android.utils.DialogUtils;
import com.android.utils.DownloadInfo;
import com.android.utils.FileUtils;
import com.android.utils.HttpUtils;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.viewcontrollers.InfoViewController;
import com.miletor.viewcontrollers.ScoreViewController;
import com.miletor.viewcontrollers.StudyPlanViewController;
import com.zalnotor.db.DatabaseAccessor;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import standin.billing.PlayBilling;
import standin.signin.GoogleSignIn;

/**
 * The app's one activity: a tab bar (home, study plan, your score, others), each tab a stack of screens
 */
public class FiftyLanguagesActivity extends FragmentActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String URLS_FILE = "urls.json";
	/**
	 * Its length sets the number of tabs and the sizes of the three per-tab arrays; the position
	 * is the tab index setCurrentTabIndex takes.
	 */
	private static final int[] TAB_TITLES = { R.string.app_name, R.string.tab_study_plan, R.string.tab_your_score, R.string.tab_others };

	private DatabaseAccessor databaseAccessor;
	/**
	 * Handed to Constants.setURLS with the parsed urls.json; getDomain returns null for any code
	 * not in it.
	 */
	private final Map<String, String> domains = new HashMap<String, String>();
	/**
	 * Entries stay null until their tab is first selected, so the methods here check for null
	 * before using one.
	 */
	private final AbstractTabRootManager[] tabRootManagers = new AbstractTabRootManager[TAB_TITLES.length];
	private final ViewAnimator[] tabContents = new ViewAnimator[TAB_TITLES.length];
	private final TextView[] tabButtons = new TextView[TAB_TITLES.length];
	private int currentTabIndex;
	private LinearLayout tabWidget;
	private FrameLayout tabContent;
	private SharedPreferences sharedPreferences;
	/**
	 * One worker thread, so queued downloads run one at a time in queue order.
	 */
	private final ExecutorService downloader = Executors.newSingleThreadExecutor();
	/**
	 * Replaced by a fresh one after a cancel, so each task checks the canceller that was current
	 * when it was queued.
	 */
	private Canceller canceller = new Canceller();
	/**
	 * In-memory count for updateCounter; starts again at zero with each new activity.
	 */
	private int counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If one step throws, the later steps in this block are skipped and their fields stay
		// null, yet the tab UI below is still built.
		try {
			readURLs();
			Utils.init(this);
			StringUtils.init(getResources());
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			databaseAccessor = new DatabaseAccessor(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		tabContent = new FrameLayout(this);
		// Height 0 with weight 1 lets the tab content take all the height the tab bar leaves.
		root.addView(tabContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		tabWidget = new LinearLayout(this);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			tabContents[i] = new ViewAnimator(this);
			// All tab animators lie on top of each other in the frame; setCurrentTabIndex makes
			// only the selected one visible.
			tabContents[i].setVisibility(View.GONE);
			tabContent.addView(tabContents[i]);
			// Final copy of the loop index for the click listener below.
			final int index = i;
			tabButtons[i] = new TextView(this);
			tabButtons[i].setText(TAB_TITLES[i]);
			tabButtons[i].setGravity(Gravity.CENTER);
			tabButtons[i].setPadding(0, 20, 0, 20);
			tabButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentTabIndex(index);
				}
			});
			// Width 0 with weight 1 gives every button an equal share of the bar.
			tabWidget.addView(tabButtons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(tabWidget);
		setContentView(root);
		if (sharedPreferences != null) {
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}
		// Runs last, after the views and arrays it touches exist; tab 0's manager is made here.
		setCurrentTabIndex(0);
	}

	// Points the app's URLs at other servers: urls.json in the app's external files folder, in the form Constants.setURLS reads
	private void readURLs() {
		File file = new File(getExternalFilesDir(null), URLS_FILE);
		if (!file.exists()) {
			return;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			// The buffer is sized from the file length and filled by repeated reads, since one
			// read may return fewer bytes than asked.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			// A read or parse error is only logged, so startup goes on without the overrides.
			Constants.setURLS(new JSONObject(new String(data, "UTF-8")), domains);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public DatabaseAccessor getDatabaseAccessor() {
		return databaseAccessor;
	}

	public String getDomain(String languageCode) {
		return domains.get(languageCode);
	}

	// tabs

	public void setCurrentTabIndex(int index) {
		// On first selection the manager is built: tab 0 gets a FiftyLangTRM and no screen is
		// pushed here, while tabs 1 to 3 get a plain manager and their first screen.
		if (tabRootManagers[index] == null) {
			tabRootManagers[index] = index == 0 ? new FiftyLangTRM(this, LayoutInflater.from(this), tabContents[index], index)
					: new AbstractTabRootManager(this, LayoutInflater.from(this), tabContents[index]) {
					};
			// A screen constructor that throws leaves the tab with an empty stack, still
			// selectable.
			try {
				if (index == 1) {
					tabRootManagers[index].pushViewController(new StudyPlanViewController(tabRootManagers[index]));
				} else if (index == 2) {
					tabRootManagers[index].pushViewController(new ScoreViewController(tabRootManagers[index]));
				} else if (index == 3) {
					tabRootManagers[index].pushViewController(new InfoViewController(tabRootManagers[index]));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (index != currentTabIndex) {
			tabRootManagers[index].onResume();
		}
		currentTabIndex = index;
		for (int i = 0; i < TAB_TITLES.length; i++) {
			tabContents[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabButtons[i].setSelected(i == index);
			tabButtons[i].setAlpha(i == index ? 1f : 0.5f);
		}
	}

	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	public AbstractTabRootManager getTabRootManager(int index) {
		return tabRootManagers[index];
	}

	public void hideTabWidget() {
		tabWidget.setVisibility(View.GONE);
	}

	public void showTabWidget() {
		tabWidget.setVisibility(View.VISIBLE);
	}

	// the placement test hides the tabs while it is open, as the other tests do
	public void setInPlacementTest(boolean inPlacementTest) {
		tabWidget.setVisibility(inPlacementTest ? View.GONE : View.VISIBLE);
	}

	public int getTabContentWidth() {
		// Before the first layout pass the width is 0, so the screen width is returned instead.
		return tabContent.getWidth() > 0 ? tabContent.getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	public int getTabContentHeight() {
		return tabContent.getHeight() > 0 ? tabContent.getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	// events handed on to the screens

	@Override
	public void onBackPressed() {
		// The current tab's top screen gets the key first; a true answer ends the handling here.
		if (tabRootManagers[currentTabIndex] != null && tabRootManagers[currentTabIndex].onBackPressed()) {
			return;
		}
		// When no screen used the key, it returns to the home tab, and only on tab 0 does the
		// default handling run.
		if (currentTabIndex != 0) {
			setCurrentTabIndex(0);
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (AbstractTabRootManager tabRootManager : tabRootManagers) {
			if (tabRootManager != null) {
				tabRootManager.onConfigurationChanged(newConfig);
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		for (AbstractTabRootManager tabRootManager : tabRootManagers) {
			if (tabRootManager != null) {
				tabRootManager.onSharedPreferenceChanged(sharedPreferences, key);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tabRootManagers[currentTabIndex] != null) {
			tabRootManagers[currentTabIndex].onResume();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels pending and running downloads first; shutdownNow also interrupts the worker
		// thread.
		canceller.cancel();
		downloader.shutdownNow();
		// Unregistered before the stacks are cleared, so the screens torn down below get no more
		// preference callbacks.
		if (sharedPreferences != null) {
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}
		for (AbstractTabRootManager tabRootManager : tabRootManagers) {
			if (tabRootManager != null) {
				// clear calls each screen's onDestroy from the top down.
				tabRootManager.clear();
			}
		}
		Utils.stopPlaying();
		if (databaseAccessor != null) {
			databaseAccessor.closeDB();
		}
		super.onDestroy();
	}

	// text sizes

	public float getTextSize0() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_0);
	}

	public float getTextSize1() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_1);
	}

	public float getTextSize2() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_2);
	}

	public float getTextSize3() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_3);
	}

	public float getTextSize4() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_4);
	}

	public float getTextSize5() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_5);
	}

	public float getTextSize6() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_6);
	}

	public float getTextSizeButtonDefault() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
	}

	public float getTextSizeTextViewDefault() {
		return getResources().getDimensionPixelSize(R.dimen.text_size_text_view_default);
	}

	public float getNativeLangFontSizeFactor() {
		// Factor 1.0 when the key was never set.
		return sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_NATIVE_LANGUAGE, 1.0f);
	}

	public float getLearningLangFontSizeFactor() {
		return sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_LEARNING_LANGUAGE, 1.0f);
	}

	public float getOtherTextFontSizeFactor() {
		return sharedPreferences.getFloat(Constants.KEY_FONT_FACTOR_OTHETRS, 1.0f);
	}

	// downloads

	/**
	 * Downloads and unzips the files in the background, one after the other; an empty list cancels the pending ones
	 */
	public void downloadAndUnzipFiles(final List<DownloadInfo> downloadInfos) {
		// An empty list is the cancel signal: it cancels everything queued with the old canceller
		// and installs a new one so that later calls run normally.
		if (downloadInfos.isEmpty()) {
			canceller.cancel();
			canceller = new Canceller();
			return;
		}
		// Each task keeps the canceller current at queue time, so a later cancel reaches it even
		// after the field has been replaced.
		final Canceller current = canceller;
		for (final DownloadInfo info : downloadInfos) {
			downloader.execute(new Runnable() {
				@Override
				public void run() {
					// A task with a key is skipped once that key is true in the preferences, which
					// the task itself sets after a download that was not cancelled.
					if (current.isCanclled() || (info.getKey() != null && sharedPreferences.getBoolean(info.getKey(), false))) {
						return;
					}
					try {
						FileUtils.downloadAndExtractZippedFiles(info.getFileUrl(), FiftyLanguagesActivity.this, current, null,
								info.getFilePrefix(), info.getSubfolder());
						if (info.getKey() != null && !current.isCanclled()) {
							// commit writes synchronously here on the worker thread rather than
							// the UI thread.
							sharedPreferences.edit().putBoolean(info.getKey(), true).commit();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void downloadAndUnzipRequiredLessonFiles(String learningLanguageCode) {
		List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();
		// Queues the lesson sound archives numbered 1 to 10, each URL formed from SOUND_ZIP_URL
		// with the language code and the number.
		for (int i = 0; i < 10; i++) {
			downloadInfos.add(new DownloadInfo(String.format(Locale.ENGLISH, Constants.SOUND_ZIP_URL, learningLanguageCode, i + 1), "",
					null, learningLanguageCode));
		}
		downloadAndUnzipFiles(downloadInfos);
	}

	public String getDensityName() {
		// Returns the first bucket whose upper bound reaches the dpi: 240 dpi gives hdpi, 400
		// gives xxhdpi, and anything above DENSITY_XXHIGH gives xxxhdpi.
		int dpi = getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "ldpi";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "mdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "hdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "xhdpi";
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			return "xxhdpi";
		}
		return "xxxhdpi";
	}

	public int getResourceID(String type, String name, int fallbackId) {
		int id = getResources().getIdentifier(name, type, getPackageName());
		// getIdentifier returns 0 when no resource has that name and type, so the fallback is
		// returned.
		return id != 0 ? id : fallbackId;
	}

	// purchases

	public boolean isLicensed() {
		return isLicensed(Utils.getLearingLanguageCode());
	}

	public boolean isLicensed(String languageCode) {
		// A null code counts as not licensed without asking billing.
		return languageCode != null && PlayBilling.isPurchased(Utils.getProductId(languageCode));
	}

	public boolean isPurchased(String sku) {
		return PlayBilling.isPurchased(sku);
	}

	// registering or a steps plan removes the ads
	public boolean isAdRemoved() {
		return sharedPreferences.getBoolean("KEY_EVER_REGISTER", false) || isPurchased("steps_gold") || isPurchased("steps_silver")
				|| isPurchased("steps_bronze");
	}

	/**
	 * Starts the store's purchase of the learning language; a purchase is announced through IN_APP_PURCHASED_ITEM_CHANGED_TIME
	 */
	public void showPurchaseDialog(AbstractViewController viewController) {
		// The product id comes from the learning language at the moment of the call.
		PlayBilling.purchase(this, Utils.getProductId(Utils.getLearingLanguageCode()), new PlayBilling.PurchaseListener() {
			@Override
			public void onPurchaseFinished(String sku, boolean purchased) {
				if (purchased) {
					sharedPreferences.edit().putLong("IN_APP_PURCHASED_ITEM_CHANGED_TIME", System.currentTimeMillis()).commit();
				} else {
					// Any result other than purchased shows the go-online toast and leaves the
					// preferences alone.
					DialogUtils.showToast(FiftyLanguagesActivity.this, StringUtils.getStringGoOnlineBuy(), Toast.LENGTH_LONG);
				}
			}
		});
	}

	public int getStartCount() {
		return sharedPreferences.getInt(Constants.KEY_APP_START_COUNTER, 0);
	}

	public int updateCounter() {
		// Pre-increment, so the first call returns 1.
		return ++counter;
	}

	// sign-in: KEY_SIGNIN_TYPE 3 = none, 0 = Google, 2 = own account (registration server); KEY_SIGININ_STATUS_UPDATE announces a change

	public void signInGoogle() {
		GoogleSignIn.signIn(this, new GoogleSignIn.Listener() {
			@Override
			public void onSignInResult(GoogleSignIn.Account account) {
				if (account != null) {
					setSignin(0, account.id, account.email, account.firstName, account.lastName);
				} else {
					// A null account leaves the stored sign-in state untouched; only a toast
					// follows.
					DialogUtils.showToast(FiftyLanguagesActivity.this, getString(R.string.sign_in_failed), Toast.LENGTH_LONG);
				}
			}
		});
	}

	public void signOutGoogle() {
		GoogleSignIn.signOut();
		setSignin(3, null, null, null, null);
	}

	public void registerCustom(String email, String pwdHash, String firstName, String lastName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "register");
		params.put("email", email);
		// pwdHash is sent as given; a refused registration shows the already-registered alert.
		params.put("password", pwdHash);
		params.put("first_name", firstName);
		params.put("last_name", lastName);
		postToRegServer(params, R.string.email_already_registered);
	}

	public void sigiInCustom(String email, String pwdHash) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "signin");
		params.put("email", email);
		params.put("password", pwdHash);
		// Only the refusal message differs from registerCustom; both end in postToRegServer.
		postToRegServer(params, R.string.wrong_email_or_password);
	}

	public void signOutCustom() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "signout");
		// The stored id is read before setSignin below clears it.
		params.put("id", sharedPreferences.getString("KEY_SIGNIN_ID", ""));
		// No listeners are passed, so the local sign-out below happens at once whatever the server
		// answers.
		HttpUtils.addToRequestQueue(this, Request.Method.POST, Constants.REG_SERVER_URL, null, null, params);
		setSignin(3, null, null, null, null);
	}

	// the server answers JSON: status "OK" with the account's id, email, first_name and last_name, or another status when it refuses
	private void postToRegServer(Map<String, String> params, final int refusedMessageId) {
		HttpUtils.addToRequestQueue(this, Request.Method.POST, Constants.REG_SERVER_URL, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject account = new JSONObject(response);
					// Any status other than OK, a missing one included, shows the refusedMessageId
					// alert.
					if (!"OK".equals(account.optString("status"))) {
						DialogUtils.showAlertMessage(FiftyLanguagesActivity.this, getString(refusedMessageId));
						return;
					}
					// Sets the ever-registered flag that isAdRemoved reads and stamps the
					// registration time.
					sharedPreferences.edit().putBoolean("KEY_EVER_REGISTER", true).putLong("KEY_REGISTERING_TIME", System.currentTimeMillis()).commit();
					// getString throws when id or email is missing, landing in the catch and its
					// server-down toast; the names are optional.
					setSignin(2, account.getString("id"), account.getString("email"), account.optString("first_name"), account.optString("last_name"));
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.showToast(FiftyLanguagesActivity.this, StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors show the same server-down toast as an unreadable answer.
				DialogUtils.showToast(FiftyLanguagesActivity.this, StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
			}
		}, params);
	}

	// a sign-out (type 3) keeps the email and names for the forms
	private void setSignin(int type, String id, String email, String firstName, String lastName) {
		// putString with a null id, as a sign-out passes, removes KEY_SIGNIN_ID.
		SharedPreferences.Editor editor = sharedPreferences.edit().putInt("KEY_SIGNIN_TYPE", type).putString("KEY_SIGNIN_ID", id);
		if (email != null) {
			editor.putString("KEY_SIGNIN_EMAIL_ID", email).putString("KEY_SIGNIN_FIRST_NAME", firstName).putString("KEY_SIGNIN_LAST_NAME", lastName);
		}
		// The update key gets the current time, so it changes on each call and every sign-in or
		// sign-out reaches the preference listeners.
		editor.putLong("KEY_SIGININ_STATUS_UPDATE", System.currentTimeMillis()).commit();
	}

	// permissions

	public boolean isPermissionRequiredAndRequestRecordAudio() {
		return isPermissionRequiredAndRequest(Manifest.permission.RECORD_AUDIO);
	}

	public boolean isPermissionRequiredAndRequestLocation() {
		return isPermissionRequiredAndRequest(Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private boolean isPermissionRequiredAndRequest(String permission) {
		// Below API 23 permissions are granted at install time, so no request is made.
		if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		requestPermissions(new String[] { permission }, 1);
		// true means a request was started and the caller should wait for the permission result
		// instead of going on.
		return true;
	}
}
