/*
 * Chooses the first screen of a tab and queues lesson downloads for the selected languages.
 * manageViews pushes the language chooser when either stored language code is missing or shorter
 * than two characters. Otherwise it applies the native language's typeface and gravity and pushes
 * the extras menu. In both cases, whenever a learning code exists, it builds a list of
 * DownloadInfo entries and passes it to the activity's downloadAndUnzipFiles. The constructor runs
 * this only for tab index 0, and a later change to the reset-languages preference runs it again.
 */
package com.miletor.ko;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DownloadInfo;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.miletor.viewcontrollers.ChooseLearningAndNativeLanguageViewController;
import com.miletor.viewcontrollers.ExtrasMenuViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Controlls all the child view controller of the root view controller
 */
public class FiftyLangTRM extends AbstractTabRootManager {
	
	public FiftyLangTRM(FiftyLanguagesActivity activity,
			LayoutInflater inflater, ViewAnimator animator, int tabIndex) {
		super(activity, inflater, animator);
		// Other tab indexes get no views pushed here.
		if(tabIndex == 0) {
			try {
				manageViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Manages Views
	 */
	public final void manageViews() {
		try {
			String learingLang = Utils.getLearingLanguageCode(); 
			String nativLang = Utils.getUserNativeLanguageCode();
			// A length under 2 counts as unset, so an empty code also leads to the chooser.
			if(learingLang == null || nativLang == null || learingLang.length() < 2 || nativLang.length() < 2) {
				pushViewControllerClearingAll(new ChooseLearningAndNativeLanguageViewController(this));
			} else {
				Utils.setTypeface(Utils.getTypeface(getActivity(), nativLang));
				Utils.setGravity(getActivity(), nativLang);
				Bundle bundle = new Bundle();
				// The extras menu receives the database id of the native language under
				// KEY_USERS_SELECTED_LANGUAGE_ID.
				bundle.putString(Constants.KEY_USERS_SELECTED_LANGUAGE_ID, getActivity().getDatabaseAccessor().getLanguageId(Utils
						.getUserNativeLanguageCode()));
				pushViewControllerClearingAll(new ExtrasMenuViewController(this, bundle));
			}
			// download and unzip files
			if(learingLang != null) {
				List downloadInfos = new ArrayList();
				
				// download alphabets
				JSONObject alphaInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(learingLang);
				if(alphaInfo != null) {
					String key = String.format(Locale.ENGLISH, "alphabet_%s", learingLang);
					String imageUrl = alphaInfo.optString("imagesUrl");
					String audioUrl = alphaInfo.optString("audiosUrl");
					
					if(imageUrl != null && imageUrl.length() > 0) {
						DownloadInfo downloadInfo = new DownloadInfo(imageUrl, 
								key,
								null,
								learingLang);
						downloadInfos.add(downloadInfo);
					} 
					
					if(audioUrl != null && audioUrl.length() > 0) {
						DownloadInfo downloadInfo = new DownloadInfo(audioUrl, 
								key,
								null,
								learingLang);
						downloadInfos.add(downloadInfo);
					} 
				} 
				// Ten sound zips, numbered 1 to 10, are formatted into SOUND_ZIP_URL together with
				// the learning code.
				for (int i = 0; i < 10; i++) {
					DownloadInfo downloadInfo = new DownloadInfo(String.format(Locale.ENGLISH,
							Constants.SOUND_ZIP_URL, learingLang, i+1), 
							"",
							null,
							learingLang);
					downloadInfos.add(downloadInfo);
				}

				{
					DownloadInfo downloadInfo = new DownloadInfo(Constants.getVocabImgUrl(getActivity()), 
							"vocab_",
							Constants.KEY_VOCAB_FILES_DOWNLOAD,
							"VOCAB");
					downloadInfos.add(downloadInfo);
				}

				{
					DownloadInfo downloadInfo = new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, learingLang), 
							learingLang + "vocab_",
							Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + learingLang,
							learingLang);
					downloadInfos.add(downloadInfo);
				}
				{
					
					// Native-language vocabulary audio uses the same URL pattern and key scheme as
					// the learning language, with the native code.
					DownloadInfo downloadInfo = new DownloadInfo(String.format(Locale.ENGLISH, Constants.VOCABULARY_AUDIO_URL, nativLang), 
							nativLang + "vocab_",
							Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + nativLang,
							nativLang);
					downloadInfos.add(downloadInfo);
				}
				getActivity().downloadAndUnzipFiles(downloadInfos);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if(Constants.KEY_RESET_LANGUAGES_CODE.equals(key)) {
			// Skipped while the activity has no database accessor, since manageViews queries it.
			if(getActivity().getDatabaseAccessor() != null) {
				manageViews();
			}
		}
	}
}
