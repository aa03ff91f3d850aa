/*
 * Robolectric tests that drive the app from its home screen through phone.perform steps ("tap:",
 * "button:", "wait:", "back") and check each screen's text. They cover the phrase book lessons,
 * the word list, flash cards, the other-languages popup, the pronunciation check, the "Did you
 * know?" page and the rating prompt. Sounds come from files staged on the test server with serve
 * and put, or written straight into app storage with local. Because the review launch count is
 * static, it is reset before every test.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Constants;
import com.google.android.play.core.review.ReviewManager;
import com.miletor.viewcontrollers.CheckPronunciationDialog;
import com.miletor.viewcontrollers.WordListViewController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class LessonsTest extends PhoneTestBase {

	/**
	 * Tap path from home to the word list of the People lesson in group 001-010; perform takes the
	 * steps as varargs and runs them in order.
	 */
	private static final String[] TO_WORD_LIST = { "tap:Phrase book", "tap:001-010", "tap:People", "tap:Word list" };
	/**
	 * The first %s is the server base, then the language code and the sentence number in four
	 * digits, so Korean sentence 1 is fetched as sound/KO0001.mp3, the path these tests put on the
	 * server.
	 */
	private static final String AUDIO_URLS = "{\"PHRASEBOOK_WORD_SINGLE_AUDIO_URL\": \"%s/sound/%s%04d.mp3\"}";

	@Before
	public void freshPhone() throws Exception {
		// launchCount is static and would otherwise carry over between tests, so the rating tests
		// could not count from zero.
		ReviewManager.launchCount = 0;
	}

	/**
	 * Writes a small placeholder file where the app keeps the sound of that sentence, so the app
	 * finds it and skips the download; the parent folders are made first because storage starts
	 * empty.
	 */
	private File local(String code, int number) throws Exception {
		File file = appFile(code, String.format("%04d.mp3", number));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "saved".getBytes("UTF-8"));
		return file;
	}

	@Test
	public void phraseBookShowsTheGroupsAndTheLessonsInTheNativeLanguage() throws Exception {
		startAtHome();
		String groups = phone.perform("tap:Phrase book");
		// Both groups must be listed; the lessons of the chosen group must show in the native
		// language only ("Months", not "Monate") and must not include People, which belongs to
		// 001-010.
		assertTrue(groups, groups.contains("001-010") && groups.contains("011-020"));
		String lessons = phone.perform("tap:011-020");
		assertTrue(lessons, lessons.contains("Lesson 011-020") && lessons.contains("Months"));
		assertFalse(lessons, lessons.contains("People") || lessons.contains("Monate"));
		assertTrue(phone.perform("tap:Lessons").contains("021-030"));
	}

	@Test
	public void wordListShowsTheSentencesAndPlaysADownloadedSentence() throws Exception {
		serve(AUDIO_URLS);
		put("sound/KO0001.mp3");
		startAtHome();
		String list = phone.perform(TO_WORD_LIST);
		// The learning-language text and the native text are shown, but the transliteration is not
		// shown until a sentence is tapped.
		assertTrue(list, list.contains("1 [하나]") && list.contains("1 [one]"));
		assertFalse(list, list.contains("1 [hana]"));
		String played = phone.perform("tap:1 [one]");
		assertTrue(played, played.contains("Downloading audio file") && played.contains("1 [hana]"));
		File file = appFile("KO", "0001.mp3");
		// A served file holds its own path as content, so reading the downloaded bytes shows which
		// URL was fetched.
		assertEquals("sound/KO0001.mp3", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertPlayed(file);
	}

	@Test
	public void aSentenceOnThePhoneIsPlayedWithoutDownloading() throws Exception {
		File file = local("KO", 1);
		startAtHome();
		phone.perform(TO_WORD_LIST);
		String played = phone.perform("tap:1 [one]");
		// The file written by local is used as it is, so no download toast appears.
		assertFalse(played, played.contains("Downloading"));
		assertPlayed(file);
	}

	@Test
	public void aSentenceTheServerLacksGivesTheServerMessage() throws Exception {
		serve(AUDIO_URLS);
		startAtHome();
		phone.perform(TO_WORD_LIST);
		// Nothing was put on the server, so the download fails; no file may be left behind and the
		// transliteration stays hidden.
		String shown = phone.perform("tap:1 [one]");
		assertTrue(shown, shown.contains("The server cannot be reached."));
		assertFalse(appFile("KO", "0001.mp3").exists());
		assertFalse(shown, shown.contains("1 [hana]"));
	}

	@Test
	public void transliterationStaysHiddenWhenTheSettingIsOff() throws Exception {
		local("KO", 1);
		// The setting is written before the app starts, so the app reads it when it opens.
		prefs().edit().putBoolean("KEY_SHOW_TRANSLITERATION", false).commit();
		startAtHome();
		phone.perform(TO_WORD_LIST);
		String shown = phone.perform("tap:1 [one]");
		assertTrue(shown, shown.contains("1 [하나]"));
		assertFalse(shown, shown.contains("hana"));
	}

	@Test
	public void otherLanguagesPopupShowsAndPlaysTheSentenceInFrenchAndGerman() throws Exception {
		serve(AUDIO_URLS);
		put("sound/DE0002.mp3");
		put("sound/FR0002.mp3");
		startAtHome();
		phone.perform(TO_WORD_LIST);
		String popup = phone.perform("tap:Other languages");
		assertTrue(popup, popup.contains("1 [one]") && popup.contains("DE") && popup.contains("FR"));
		// Next moves the popup to sentence 2 (People), whose sounds are DE0002 and FR0002.
		popup = phone.perform("button:Next");
		assertTrue(popup, popup.contains("People") && popup.contains("Previous"));
		// The second mic button plays the French sound; tapping the first flag then switches the
		// text to German and Listen plays the German file.
		phone.perform("tap:#button_mic_2");
		assertPlayed(appFile("FR", "0002.mp3"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		phone.tap(dialog.findViewById(R.id.view_flag_1));
		assertEquals("Personen", ((TextView) dialog.findViewById(R.id.tv_other_language)).getText().toString());
		phone.perform("button:Listen");
		assertPlayed(appFile("DE", "0002.mp3"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void wordListSettingsSaveThePauseOfPlayAll() throws Exception {
		FiftyLanguagesActivity activity = startAtHome();
		phone.perform(TO_WORD_LIST);
		WordListViewController list = (WordListViewController) activity.getTabRootManager(0).getTopViewController();
		// The default pause between sentences in Play all is 1000 ms.
		assertEquals(1000, list.pauseDuratio);
		phone.perform("tap:Menu");
		assertButtonsOnOneLine(phone.screen());
		phone.perform("button:Settings");
		((SeekBar) activity.findViewById(R.id.seek_bar_pause_duration)).setProgress(240);
		String saved = phone.perform("tap:Save");
		assertTrue(saved, saved.contains("2.5") && saved.contains("Saved"));
		assertEquals(2.5f, prefs().getFloat("PAUSE_DURATION_KEY", 0), 0);
		assertEquals(2500, list.pauseDuratio);
	}

	@Test
	public void checkPronunciationRecordsThenPlaysTheRecordingAndTheSentence() throws Exception {
		File sentence = local("KO", 1);
		// With the microphone permission granted, the check dialog opens; the next test covers the
		// case without it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
		startAtHome();
		phone.perform(TO_WORD_LIST);
		phone.perform("tap:1 [one]", "wait:1.5");
		String dialog = phone.perform("tap:Check pronunciation");
		assertTrue(dialog, dialog.contains("1 [하나]") && dialog.contains("Close"));
		CheckPronunciationDialog check = (CheckPronunciationDialog) ShadowDialog.getLatestDialog();
		// The first tap on the Korean text starts recording to REC/output.mp3 from the microphone;
		// the recorder is private, so it is read by reflection.
		phone.perform("tap:1 [하나]");
		MediaRecorder recorder = (MediaRecorder) field(check.audioRecorder, "recorder");
		assertEquals(appFile("REC", "output.mp3").getAbsolutePath(), shadowOf(recorder).getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		// The second tap stops recording, drops the recorder and enables replay; the third tap
		// plays the recording, and 1.5 s later the sentence itself.
		phone.perform("tap:1 [하나]");
		assertNull(check.audioRecorder);
		assertTrue(check.replayButtom.isEnabled());
		phone.perform("tap:1 [하나]");
		assertPlayed(appFile("REC", "output.mp3"));
		phone.perform("wait:1.5");
		assertPlayed(sentence);
		// After the playback, a further tap starts a new recording.
		phone.perform("wait:1.5", "tap:1 [하나]");
		assertNotNull(check.audioRecorder);
		phone.perform("button:Close");
		assertFalse(check.isShowing());
	}

	@Test
	public void checkPronunciationAsksForTheMicrophoneFirst() throws Exception {
		local("KO", 1);
		startAtHome();
		phone.perform(TO_WORD_LIST);
		phone.perform("tap:1 [one]", "wait:1.5");
		String shown = phone.perform("tap:Check pronunciation");
		// Without the permission, the screen shows the system permission request instead of the
		// dialog.
		assertTrue(shown, shown.contains("android.content.pm.action.REQUEST_PERMISSIONS"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertFalse(dialog instanceof CheckPronunciationDialog);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void flashCardsTurnStepAndGoIntoTheStudyPlan() throws Exception {
		serve(AUDIO_URLS);
		put("sound/KO0002.mp3");
		FiftyLanguagesActivity activity = startAtHome();
		String card = phone.perform("tap:Phrase book", "tap:001-010", "tap:People", "tap:Flash cards");
		// Card 1 of 20 shows only the native text until "Show the text" is tapped; the
		// transliteration stays hidden even then.
		assertTrue(card, card.contains("1/20") && card.contains("1 [one]") && !card.contains("1 [하나]"));
		card = phone.perform("tap:Show the text");
		assertTrue(card, card.contains("1 [하나]") && !card.contains("1 [hana]"));
		card = phone.perform("tap:Next", "tap:Show the text and transliteration");
		assertTrue(card, card.contains("2/20") && card.contains("사람들") && card.contains("saramdeul"));
		TextView next = (TextView) activity.findViewById(R.id.next_button);
		// The Next label must fit inside the button's width minus its padding, measured with
		// native graphics.
		assertTrue(next.getPaint().measureText("Next") <= next.getWidth() - next.getTotalPaddingLeft() - next.getTotalPaddingRight());
		phone.perform("tap:Listen");
		assertPlayed(appFile("KO", "0002.mp3"));
		phone.perform("tap:Study plan +/−");
		// The study plan for KO/EN holds one row: index 0 is the Korean text and index 2 the
		// native text.
		Vector plan = activity.getDatabaseAccessor().getStudyPlan("KO", "EN");
		assertEquals(1, plan.size());
		assertEquals("사람들", ((String[]) plan.get(0))[0]);
		assertEquals("People", ((String[]) plan.get(0))[2]);
		card = phone.perform("tap:Previous");
		assertTrue(card, card.contains("1/20") && card.contains("1 [one]"));
	}

	@Test
	public void didYouKnowOpensTheLessonsPageInTheNativeLanguage() throws Exception {
		String base = serve("{\"DID_YOU_KNOW_URL\": \"%s/dyk/%s%03d.HTM\"}");
		FiftyLanguagesActivity activity = startAtHome();
		String page = phone.perform("tap:Phrase book", "tap:011-020", "tap:Months", "tap:Did you know?");
		assertTrue(page, page.contains("Did you know?"));
		WebView web = (WebView) activity.findViewById(R.id.web_view);
		// The URL is built from the server base, the native language EN and the three-digit number
		// 011 for Months.
		assertEquals(base + "/dyk/EN011.HTM", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void theFifthOpeningOfALessonListAsksForARating() throws Exception {
		startAtHome();
		phone.perform("tap:Phrase book");
		// Four opens each followed by back must not ask for a rating; the fifth open launches it
		// once and leaves the counter at 5.
		for (int i = 1; i <= 4; i++) {
			phone.perform("tap:001-010", "back");
		}
		assertEquals(0, ReviewManager.launchCount);
		phone.perform("tap:001-010");
		assertEquals(1, ReviewManager.launchCount);
		assertEquals(5, prefs().getInt(Constants.KEY_APP_START_COUNTER, 0));
	}

	@Test
	public void theRatingIsAskedAgainAtTwelveButNotWhenTurnedOff() throws Exception {
		// With the counter preset to 11, one more open brings it to 12 and launches the review.
		prefs().edit().putInt(Constants.KEY_APP_START_COUNTER, 11).commit();
		startAtHome();
		phone.perform("tap:Phrase book", "tap:001-010", "back");
		assertEquals(1, ReviewManager.launchCount);
		// With rating turned off, the next open launches nothing even though the counter keeps
		// going up.
		prefs().edit().putBoolean(Constants.KEY_RATING_ENABLED, false).putInt(Constants.KEY_APP_START_COUNTER, 19).commit();
		phone.perform("tap:001-010");
		assertEquals(1, ReviewManager.launchCount);
	}

	/**
	 * Reads a private field by reflection; getDeclaredField looks only at the object's own class,
	 * so an inherited field throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
