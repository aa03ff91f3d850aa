/*
 * Tests of the Others tab: links, help and imprint pages, text sizes, the transliteration setting,
 * volume, and deleting audio and zip files. Items that start another activity are followed by
 * hand: open reads the intent the app sent and builds that activity from it. Dialog and screen
 * texts are gathered with texts. Deletion runs in a background task that confirmDelete holds back
 * and runs itself, so the list can be checked while the deletion is under way.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.zalnotor.ui.NumberPicker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class OthersTest extends PhoneTestBase {

	/** A new process: the volume listener of Utils is made anew. */
	@Before
	public void freshFiles() throws Exception {
		Utils.ospcl = null;
	}

	/**
	 * Makes the folder and writes a file whose content is its own name.
	 */
	private File file(File folder, String name) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		Files.write(file.toPath(), name.getBytes("UTF-8"));
		return file;
	}

	/** Taps an item of the others tab that starts an activity, and starts that activity with the intent as the phone would. */
	private Activity open(String item, Class<? extends Activity> type) {
		phone.tap(phone.find(phone.screen(), item, true));
		phone.settle(500);
		// Robolectric records a started activity without launching it, so the intent is taken from
		// the shadow, its class is checked, and the activity is built and set up with that intent.
		Intent intent = shadowOf(phone.controller.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		phone.settle(500);
		return activity;
	}

	/**
	 * Collects the text of each visible TextView (buttons included) depth first, one per line; a
	 * view that is not visible hides its whole subtree.
	 */
	private String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	private String dialogAnswer(String button) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The text is read before the button is tapped, because the tap can close the dialog.
		String message = texts(dialog.getWindow().getDecorView());
		phone.tap(phone.find(dialog.getWindow().getDecorView(), button, true));
		phone.settle(500);
		return message;
	}

	@Test
	public void othersTabOpensTheHelpAndImprintPagesAndTheLinks() throws Exception {
		startAtHome();
		String items = phone.perform("tap:Others");
		assertTrue(items, items.contains("Korean grammar") && items.contains("Delete zip files") && items.contains("Help"));
		// The screen text lists the VIEW intents that link items send, with their URLs.
		assertTrue(phone.perform("tap:Korean grammar").contains("VIEW http://www.polyglot.example/grammar/en/ko.htm"));
		assertTrue(phone.perform("tap:Buy the book").contains("VIEW " + Constants.BUY_BOOK_URL));
		assertTrue(phone.perform("tap:Disclaimer").contains("VIEW " + Constants.DISCLAIMER_URL));

		FiftyLanguagesActivity activity = phone.controller.get();
		String help = phone.perform("tap:Help");
		assertTrue(help, help.contains("[TextView] Help"));
		// Tab 3 is the Others tab; its top controller holds the web view that loaded the help
		// page.
		WebView page = (WebView) activity.getTabRootManager(3).getTopViewController().getView().findViewById(R.id.web_view);
		assertEquals(Utils.getHelpURL(), shadowOf(page).getLastLoadedUrl());

		phone.perform("back", "tap:Imprint");
		page = (WebView) activity.getTabRootManager(3).getTopViewController().getView().findViewById(R.id.web_view);
		assertEquals("file:///android_asset/html/impressum.html", shadowOf(page).getLastLoadedUrl());
		try (java.io.InputStream imprint = activity.getAssets().open("html/impressum.html")) {
			assertTrue(new String(imprint.readAllBytes(), "UTF-8").contains("Learn Korean"));
		}
	}

	@Test
	public void textSizesAreStoredOnLeavingAndResizeTheScreens() throws Exception {
		FiftyLanguagesActivity activity = startAtHome();
		phone.perform("tap:Others", "tap:Text size");
		View screen = activity.getTabRootManager(3).getTopViewController().getView();
		NumberPicker other = (NumberPicker) screen.findViewById(R.id.other_font_size);
		NumberPicker spoken = (NumberPicker) screen.findViewById(R.id.native_font_size);
		// Each tap on child 2 raises the other-text size by 10 (100 → 120); the tap on child 0
		// lowers the native size to 90; child 1 shows the value.
		phone.tap(other.getChildAt(2));
		phone.tap(other.getChildAt(2));
		phone.tap(spoken.getChildAt(0));
		assertEquals("120", ((TextView) other.getChildAt(1)).getText().toString());
		// The new sizes apply only when the screen is left, so the factor stays 1.0 until back is
		// pressed.
		assertEquals(1.0f, activity.getOtherTextFontSizeFactor(), 0.001f);

		phone.perform("back");
		assertEquals(1.2f, activity.getOtherTextFontSizeFactor(), 0.001f);
		assertEquals(0.9f, activity.getNativeLangFontSizeFactor(), 0.001f);
		assertEquals(1.0f, activity.getLearningLangFontSizeFactor(), 0.001f);
		TextView item = (TextView) phone.find(phone.screen(), "Text size", true);
		// List items scale with the factor: textSize5 × 1.2.
		assertEquals(activity.getTextSize5() * 1.2f, item.getTextSize(), 0.5f);
		assertTrue(phone.perform("tap:Text size").contains("120"));
	}

	@Test
	public void transliterationSettingIsStoredAndShownInTheExample() throws Exception {
		startAtHome();
		String on = phone.perform("tap:Others", "tap:Transliteration");
		// The example greeting shows the transliteration while the setting is on; after a tap,
		// only the Korean text is left.
		assertTrue(on, on.contains("annyeonghaseyo"));
		String off = phone.perform("tap:Transliteration");
		assertFalse(off, off.contains("annyeonghaseyo"));
		assertTrue(off, off.contains("안녕하세요"));
		assertFalse(prefs().getBoolean("KEY_SHOW_TRANSLITERATION", true));
	}

	@Test
	public void loudnessSetsTheVolumeOfTheSounds() throws Exception {
		startAtHome();
		phone.perform("tap:Others");
		Activity volume = open("Volume", VolumePreferencesActivity2.class);
		assertTrue(texts(volume.getWindow().getDecorView()).contains("Volume"));
		// The seek bar is the one the system layout gives the id "seekbar", found inside the
		// preference list.
		SeekBar bar = (SeekBar) volume.findViewById(android.R.id.list).findViewById(android.content.res.Resources.getSystem().getIdentifier("seekbar", "id", "android"));
		bar.setProgress(40);
		// setProgress alone does not report a change from the user, so the listener is called
		// directly with fromUser true.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 40, true);
		assertEquals(40, prefs().getInt("volumePreference", 100));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// 40 % of the maximum stream volume, in integer division; for example, a maximum of 15
		// gives 600 / 100 = 6.
		assertEquals(40 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/** Says OK to the delete question; while the deleting runs, the list keeps the rows that it shows. */
	private String confirmDelete(Activity delete) {
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are held back instead of run, so the deletion happens only when the
		// test runs it.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		String message = dialogAnswer("OK");
		background.get(0).run();
		ListView rows = (ListView) delete.findViewById(R.id.list_view);
		// While the deletion runs, the ListView's count must still match its adapter.
		assertEquals(rows.getCount(), rows.getAdapter().getCount());
		// Settling lets the task's result reach the screen.
		phone.settle(500);
		return message;
	}

	@Test
	public void deleteAudioFilesListsTheLanguageFoldersAndDeletesTheChosenOne() throws Exception {
		File german = file(new File(FileUtils.getRoot(), "DE"), "DEvocab_0001.mp3");
		File korean = file(new File(FileUtils.getRoot(), "KO"), "0001.mp3");
		startAtHome();
		phone.perform("tap:Others");
		Activity delete = open("Delete audio files", DeleteAudioFiles.class);
		String list = texts(delete.getWindow().getDecorView());
		// The languages are listed by their own names, after All; English has no folder, so it is
		// not listed.
		assertTrue(list, list.contains("All\nDeutsch\n한국어"));
		assertFalse(list, list.contains("English"));

		phone.tap(phone.find(delete.getWindow().getDecorView(), "Deutsch", true));
		assertTrue(confirmDelete(delete).contains("Delete the files of Deutsch?"));
		// Only the DE folder goes; the KO file stays, and with one language left neither Deutsch
		// nor All is listed.
		assertFalse(german.getParentFile().exists());
		assertTrue(korean.exists());
		list = texts(delete.getWindow().getDecorView());
		assertFalse(list, list.contains("Deutsch") || list.contains("All"));
	}

	@Test
	public void deleteZipFilesDeletesTheZipsOfAllLanguages() throws Exception {
		// Three lesson or sound zips and one other zip; only the first three must be deleted.
		File lessons = file(FileUtils.getRoot(), "ENKO-all.zip");
		File sounds = file(FileUtils.getRoot(), "DE01.zip");
		File vocabulary = file(FileUtils.getRoot(), "DEmp3.zip");
		File other = file(FileUtils.getRoot(), "notes.zip");
		startAtHome();
		phone.perform("tap:Others");
		Activity delete = open("Delete zip files", DeleteZipFiles.class);
		String list = texts(delete.getWindow().getDecorView());
		assertTrue(list, list.contains("Delete zip files\nAll\nDeutsch\n한국어"));

		phone.tap(phone.find(delete.getWindow().getDecorView(), "All", true));
		assertTrue(confirmDelete(delete).contains("Delete the files of all languages?"));
		assertFalse(lessons.exists() || sounds.exists() || vocabulary.exists());
		assertTrue(other.exists());
		// With nothing left, the app shows the no-files message.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No lesson files found on the storage."));
	}

	@Test
	public void withoutAudioFilesTheDeleteScreenSaysSoAndCloses() throws Exception {
		startAtHome();
		phone.perform("tap:Others");
		Activity delete = open("Delete audio files", DeleteAudioFiles.class);
		// With no audio files, the screen shows the message, and after OK the activity finishes.
		assertTrue(dialogAnswer("OK").contains("No lesson files found on the storage."));
		assertTrue(delete.isFinishing());
	}
}
