/*
 * Tests of the numbers section: learning the numbers, listening and reading comprehension, Play
 * all, and the server and offline failures. Before each test, the server gets the sound of every
 * number 1 to 40 and any local copy is deleted, so each sound is downloaded first. The heard
 * helpers map a played data source back to the number it belongs to, and hearTo waits until a
 * given count of sounds has started and then lets the last one finish. Answers are chosen through
 * option, which picks a right or wrong choice among OPTIONS for a known answer.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.util.DataSource;

/**
 * Numbers 1 to 100: learn them, listening and reading comprehension, on the number rows of the seed and sounds served on 127.0.0.1.
 */
public class NumbersTest extends PhoneTestBase {

	/**
	 * Kept for the database and connectivity lookups made inside the tests.
	 */
	private FiftyLanguagesActivity activity;

	@Before
	public void startAtNumbers() throws Exception {
		// The sound path holds the language and the four-digit sound number; for number 3 it is
		// books/KO/SOUND/0041.mp3.
		serve("{\"PHRASEBOOK_WORD_SINGLE_AUDIO_URL\": \"%s/books/%1$s/SOUND/%2$04d.mp3\","
				+ " \"SOUND_ZIP_URL\": \"%s/soundzip/%1$s%2$02d.zip\"}");
		// Number n is sound 20·(n−1)+1: n = 1 gives 0001 and n = 40 gives 0781. Deleting the local
		// copy forces each test to download.
		for (int n = 1; n <= 40; n++) {
			put(String.format(Locale.ENGLISH, "books/KO/SOUND/%04d.mp3", 20 * (n - 1) + 1));
			sound(n).delete();
		}
		activity = startAtHome();
		recordSounds(3000);
		phone.perform("tap:Numbers 1 to 100");
	}

	/** The sound file of the number n, as the app keeps it. */
	private File sound(int n) {
		// For example, n = 2 gives KO/0021.mp3, the file another test removes from the server.
		return appFile("KO", String.format(Locale.ENGLISH, "%04d.mp3", 20 * (n - 1) + 1));
	}

	/** The number whose sound was played i-th. */
	private int heard(int i) {
		// Compares each number's file, as a data source, with the played entry; returns 0 when
		// none of the 40 matches.
		for (int n = 1; n <= 40; n++) {
			if (DataSource.toDataSource(sound(n).getAbsolutePath()).equals(played.get(i))) {
				return n;
			}
		}
		return 0;
	}

	private int heard() {
		return heard(played.size() - 1);
	}

	/** Taps the view and lets the sound it starts play to its end. */
	private void tapAndHear(View view) {
		// The target count is taken before the tap, so the wait is for the sound this tap starts
		// and not for an earlier one.
		int count = played.size() + 1;
		phone.tap(view);
		hearTo(count);
	}

	/** Waits until the app has started its count-th sound, then lets it play to its end. */
	private void hearTo(int count) {
		// Polls in 100 ms settles, at most 100 times (about 10 s), until the sound has started. It
		// then idles the main looper 3 s so the sound can finish and its completion runs.
		for (int i = 0; i < 100 && played.size() < count; i++) {
			phone.settle(100);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		phone.settle(100);
	}

	private String saveScore(String name) throws Exception {
		return phone.perform("type:" + name, "button:Save");
	}

	@Test
	public void learnNumbersShowsTheWordsAndPlaysTheDownloadedSound() throws Exception {
		String screen = phone.perform("tap:Learn numbers");
		// Each number is listed three times: in Korean script, in transliteration and in English.
		assertTrue(screen, screen.contains("1 [하나]\n") && screen.contains("1 [hana]\n") && screen.contains("1 [one]\n"));
		assertTrue(screen, screen.contains("3 [셋]\n") && screen.contains("3 [set]\n") && screen.contains("3 [three]\n"));

		phone.perform("tap:3 [three]");
		assertEquals("Downloading audio file…", toast());
		// The served file holds its own path, so the bytes show that number 3 was fetched as sound
		// 0041.
		assertEquals("books/KO/SOUND/0041.mp3", new String(Files.readAllBytes(sound(3).toPath()), "UTF-8"));
		assertEquals(3, heard());
	}

	@Test
	public void listeningComprehensionCountsRightAndWrongAndSavesTheScore() throws Exception {
		String screen = phone.perform("tap:Listening comprehension");
		for (int q = 1; q <= 10; q++) {
			assertTrue(screen, screen.contains("[TextView] " + q + "/10\n"));
			// After the sound plays, the heard number is the right answer for this question.
			tapAndHear(view(R.id.top_image_button));
			String answer = Integer.toString(heard());
			if (q == 1) {
				// On the first question, one wrong option is tapped first, so the error count
				// becomes 1.
				tapAndHear(option(OPTIONS, answer, false));
				assertEquals("1", text(R.id.error_count));
				phone.perform("wait:1");
			}
			// The right option plays its number's sound, so the count is taken before that tap.
			int count = played.size() + 1;
			phone.tap(option(OPTIONS, answer, true));
			assertEquals(answer, text(R.id.bottom_text_view));
			assertEquals(Integer.toString(q), text(R.id.success_count));
			hearTo(count);
			screen = phone.perform("wait:3");
		}
		assertTrue(screen, screen.contains("Save your result?"));
		screen = saveScore("Mina");
		// Ten right answers and one wrong one give the saved score 90 %.
		assertTrue(screen, screen.contains("[TextView] 90 %\n") && screen.contains("[TextView] Mina\n"));
	}

	/** The digits of each number, by its written form. */
	private Map<String, String> digits() {
		// Maps column 2 (the written Korean form) to column 1 (the digits) of the Korean number
		// rows.
		Map<String, String> digits = new HashMap<String, String>();
		for (Object row : activity.getDatabaseAccessor().getNumberTestData(activity.getDatabaseAccessor().getLanguageId("KO"),
				"KO", true)) {
			digits.put(((String[]) row)[2], ((String[]) row)[1]);
		}
		return digits;
	}

	@Test
	public void readingComprehensionAsksForTheWrittenNumber() throws Exception {
		Map<String, String> digits = digits();
		phone.perform("tap:Reading comprehension");
		for (int q = 1; q <= 10; q++) {
			assertEquals(q + "/10", text(R.id.title_text_view));
			// The digits of the shown written form are the right answer.
			String answer = digits.get(text(R.id.top_text_view));
			tapAndHear(option(OPTIONS, answer, true));
			assertEquals(answer, Integer.toString(heard()));
			phone.perform("wait:3");
		}
		assertEquals("0", text(R.id.error_count));
		// An empty name is refused with a message; saving then works with a name and shows 100 %.
		assertTrue(saveScore("").contains("Please enter your name."));
		String screen = saveScore("Jun");
		assertTrue(screen, screen.contains("[TextView] 100 %\n") && screen.contains("[TextView] Jun\n"));
	}

	@Test
	public void anAnswerBeforeListeningIsNotCounted() throws Exception {
		phone.perform("tap:Listening comprehension");
		// Answering before any sound has played gives a message and changes neither count.
		phone.tap(view(R.id.text_view2));
		assertEquals("Please listen to the sound first.", toast());
		assertEquals("0", text(R.id.success_count));
		assertEquals("0", text(R.id.error_count));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void playAllPlaysOneNumberAfterTheOther() throws Exception {
		// A pause of 0 lets the numbers follow each other directly; they must play as 1, 2, 3, and
		// the menu offers Stop while playing.
		prefs().edit().putFloat("PAUSE_DURATION_KEY", 0).commit();
		phone.perform("tap:Learn numbers", "tap:Menu");
		assertButtonsOnOneLine(phone.screen());
		phone.perform("tap:Play all");
		hearTo(1);
		hearTo(2);
		hearTo(3);
		assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(heard(0), heard(1), heard(2)));
		assertTrue(phone.perform("tap:Menu").contains("[Button] Stop\n"));
	}

	@Test
	public void playAllWaitsItsPauseWithTheScreenFreeAndStopsThere() throws Exception {
		prefs().edit().putFloat("PAUSE_DURATION_KEY", 2).commit();
		phone.perform("tap:Learn numbers", "tap:Menu", "tap:Play all");
		hearTo(1);
		// With a 2 s pause, only one sound has played after the first ends; the second starts once
		// the pause is over.
		assertEquals(1, played.size());
		phone.perform("wait:2");
		assertEquals(2, heard());
		hearTo(2);
		// Stopping after the second sound means no third sound plays, even after 3 s.
		phone.perform("tap:Menu", "tap:Stop", "wait:3");
		assertEquals(2, played.size());
	}

	@Test
	public void aSoundTheServerDoesNotHaveGivesItsMessage() throws Exception {
		// Sound 0021 is number 2, so the server lacks exactly the sound tapped next.
		new File(served, "books/KO/SOUND/0021.mp3").delete();
		phone.perform("tap:Learn numbers", "tap:2 [two]");
		assertEquals("The server cannot be reached. Please try again later.", toast());
		assertTrue(played.isEmpty());
	}

	@Test
	public void offlineTheSoundIsNotDownloaded() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the phone as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		phone.perform("tap:Listening comprehension", "tap:Listen");
		assertEquals("Please go online to download the sound files.", toast());
		assertTrue(played.isEmpty());
		phone.tap(view(OPTIONS[0]));
		phone.tap(view(OPTIONS[1]));
		// After the failed listen, exactly one of the two option taps is counted.
		assertEquals(1, Integer.parseInt(text(R.id.success_count)) + Integer.parseInt(text(R.id.error_count)));
	}

	@Test
	public void offlineReadingComprehensionShowsEachAnswerWithTheScreenFreeAndGoesOn() throws Exception {
		Map<String, String> digits = digits();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		phone.perform("tap:Reading comprehension");
		String answer = digits.get(text(R.id.top_text_view));
		// Offline, a wrong answer shows the go-online message instead of playing.
		phone.tap(option(OPTIONS, answer, false));
		assertEquals("Please go online to download the sound files.", toast());
		phone.perform("wait:1");
		phone.tap(option(OPTIONS, answer, true));
		// The right answer does not move on at once; 3 s later the next question (2/10) shows.
		assertEquals("1/10", text(R.id.title_text_view));
		phone.perform("wait:3");
		assertEquals("2/10", text(R.id.title_text_view));
	}
}
