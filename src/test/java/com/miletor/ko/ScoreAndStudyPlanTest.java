/*
 * Tests the score tab and the study-plan tab against the activity's database. The key and korean
 * helpers read tblLessonData directly, giving the expected sound-file number and Korean text for
 * an English sentence. The study-plan tests add a sentence through lesson 1's written test. Then
 * they list, play or delete it, and check both the screen and the database.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.android.utils.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The your-score tab (list, delete, share) and the study-plan tab (list, play, delete). */
public class ScoreAndStudyPlanTest extends PhoneTestBase {

	private FiftyLanguagesActivity activity;

	/**
	 * The phrasebook sound URL is served from this JSON, so the sound the app asks for is a file
	 * that put() registers.
	 */
	private static final String URLS = "{\"PHRASEBOOK_WORD_SINGLE_AUDIO_URL\": \"%s/books/%1$s/SOUND/%2$04d.mp3\"}";

	/** The number of the sentence in the lessons (its sound file): 20 a lesson. */
	private int key(String english) {
		// Integer division groups lessonIds in blocks of 60, and each block counts 20 sentences:
		// lessonId 1 with key 4 gives 4, and lessonId 61 with key 4 gives 24.
		Cursor c = activity.getDatabaseAccessor().rdb.rawQuery("SELECT (lessonId - 1) / 60 * 20 + key FROM tblLessonData WHERE value = ?", new String[] { english });
		c.moveToFirst();
		// Assumes the sentence exists; moveToFirst on an empty result leaves nothing to read.
		int key = c.getInt(0);
		c.close();
		return key;
	}

	private String korean(String english) {
		// The Korean row of a sentence sits two lessonIds after its English row and has the same
		// key.
		Cursor c = activity.getDatabaseAccessor().rdb.rawQuery("SELECT k.value FROM tblLessonData e, tblLessonData k WHERE e.value = ? AND k.lessonId = e.lessonId + 2 AND k.key = e.key", new String[] { english });
		c.moveToFirst();
		// Only the text before the first '@' is what the study plan shows.
		String korean = c.getString(0).split("@")[0];
		c.close();
		return korean;
	}

	/** Opens the written test of lesson 1 and puts its first sentence into the study plan; returns that English sentence. */
	private String addFromWrittenTest() throws Exception {
		activity = startAtHome();
		// The last tap adds the written test's current sentence to the study plan; that sentence
		// is read from the top text view.
		phone.perform("tap:Phrase book", "tap:001-010", "tap:People", "tap:Take a test", "tap:Written test", "tap:Study plan +/−");
		return text(R.id.top_text_view);
	}

	@Test
	public void scoresAreListedDeletedAndShared() throws Exception {
		activity = startAtHome();
		String[][] scores = { { "Mina", "80 %", "001-010" }, { "Jun", "90 %", "011-020" }, { "Sora", "70 %", "021-030" } };
		for (int i = 0; i < scores.length; i++) {
			// The index serves as each score's fourth field, so every row differs even though all
			// are KO.
			activity.getDatabaseAccessor().saveScore(scores[i][0], scores[i][1], "KO", Integer.toString(i));
		}
		String screen = phone.perform("tap:Your score");
		// The test does not assume a listing order: it takes whichever score the database returns
		// first and checks the screen row for that name.
		String[] first = (String[]) activity.getDatabaseAccessor().getScore("KO").get(0);
		for (String[] score : scores) {
			if (score[0].equals(first[1])) {
				// A row shows the lesson range, then the percentage, then the name.
				assertTrue(screen, screen.contains(score[2] + "\n  [TextView] " + score[1] + "\n  [TextView] " + score[0] + "\n"));
			}
		}

		phone.tap(phone.find(phone.screen(), "Share", true));
		// Share wraps a SEND intent in a chooser, so the chooser is checked first and the SEND
		// intent is read from its extra.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// first[1], first[2] and first[3] are the name, the percentage and the fourth saved field.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(first[1] + " scored " + first[2] + " at " + first[3]));

		// Delete acts on the score listed first, so its name must be gone from the screen.
		screen = phone.perform("tap:Delete", "button:OK");
		assertEquals(2, activity.getDatabaseAccessor().getScore("KO").size());
		assertFalse(screen, screen.contains(first[1] + "\n"));
		phone.perform("tap:Delete all", "button:Cancel");
		// Cancelling "Delete all" leaves both remaining scores.
		assertEquals(2, activity.getDatabaseAccessor().getScore("KO").size());
		screen = phone.perform("tap:Delete all", "button:OK");
		assertEquals(0, activity.getDatabaseAccessor().getScore("KO").size());
		assertTrue(screen, screen.contains("No scores yet."));
	}

	@Test
	public void theStudyPlanListsPlaysAndDeletesASentence() throws Exception {
		// The server must be set up before the activity starts, so that its URLs are in place.
		serve(URLS);
		String english = addFromWrittenTest();
		String korean = korean(english);
		// The served path is books/KO/SOUND/ plus the sentence's key padded to four digits, e.g.
		// key 4 gives 0004.mp3.
		File served = put("books/KO/SOUND/" + String.format("%04d.mp3", key(english)));
		String screen = phone.perform("tap:Study plan");
		assertTrue(screen, screen.contains(korean + "\n  [TextView] " + english + "\n"));

		phone.perform("tap:Listen");
		File file = appFile("KO", served.getName());
		// The downloaded file holds the served path as its body, which shows it came from that
		// URL.
		assertEquals("books/KO/SOUND/" + served.getName(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		// Utils.mediaPlayerRec is the player that Listen uses; it must point at the downloaded
		// file and be started.
		ShadowMediaPlayer player = shadowOf(Utils.mediaPlayerRec);
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		screen = phone.perform("tap:Delete", "button:OK");
		assertTrue(screen, screen.contains("Your study plan is empty."));
		assertEquals(0, activity.getDatabaseAccessor().getStudyPlan("KO", "EN").size());
	}

	@Test
	public void aSentenceWhoseSoundTheServerLacksGivesTheServerMessage() throws Exception {
		// No file is put, so the server has no sound for the sentence.
		serve(URLS);
		String english = addFromWrittenTest();
		String screen = phone.perform("tap:Study plan", "tap:Listen");
		assertTrue(screen, screen.contains("[toast] The server cannot be reached. Please try again later."));
		// A failed download must leave no partial file under the sentence's name.
		assertFalse(appFile("KO", String.format("%04d.mp3", key(english))).exists());
	}

	@Test
	public void theWrittenTestTakesASentenceOutAgainAndDeleteAllEmptiesThePlan() throws Exception {
		String english = addFromWrittenTest();
		// A second tap on "Study plan +/−" takes the same sentence out again, leaving the plan
		// empty.
		phone.perform("tap:Study plan +/−");
		assertEquals(0, activity.getDatabaseAccessor().getStudyPlan("KO", "EN").size());
		// Two rows are added straight through the database, so that "Delete all" has more than one
		// entry to clear.
		activity.getDatabaseAccessor().addToStudyPlan("KO", "EN", korean(english), english, "3");
		activity.getDatabaseAccessor().addToStudyPlan("KO", "EN", "저는 당신과 여기 있어요.", "I am here with you.", "3");
		String screen = phone.perform("tap:Study plan", "tap:Delete all", "button:OK");
		assertTrue(screen, screen.contains("Your study plan is empty."));
		assertEquals(0, activity.getDatabaseAccessor().getStudyPlan("KO", "EN").size());
	}
}
