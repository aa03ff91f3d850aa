/*
 * Drives the picture, falling-word and opposites games through the app's screens, and checks the
 * counts, settings and final scores against values read from the app's own database. openGames
 * builds one PNG per word id, with a colour that encodes the id, and zips them with placeholder
 * mp3 files, so pictureId can later tell which word a view shows. The helpers poll the UI: until
 * settles the app 100 ms at a time, and frames steps the main looper one 16 ms frame at a time.
 * Each test starts from home, and the @After method waits for queued AsyncTask serial work before
 * the next test.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.utils.Utils;
import com.android.utils.DownloadInfo;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.billing.PlayBilling;

/**
 * Find the missing picture, catch the word and opposites, on the seed's words and opposites, with the vocabulary
 * zips served on 127.0.0.1: each picture has a colour of its own, made from its word id.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest extends PhoneTestBase {

	/**
	 * JSON naming the audio and image zip locations, handed to serve; openGames then writes the
	 * zips under voc/ to match it.
	 */
	private static final String URLS = "{\"VOCABULARY_AUDIO_URL\": \"%s/voc/%smp3.zip\", \"VOCABULARY_IMAGE_URL_ANDROID\": \"%s/voc/images_%s.zip\"}";

	/**
	 * Set by openGames or openOpposites; query, word and topicOf read the database through it, so
	 * they work only after one of those has run.
	 */
	private FiftyLanguagesActivity activity;
	/**
	 * Counts media sources looked up by the shadow media player; it stays 0 until openGames
	 * installs the provider that increments it.
	 */
	private int sounds;

	/** Home > Play a game, downloading the vocabulary zips. */
	private void openGames() throws Exception {
		serve(URLS);
		activity = startAtHome();
		// the start-time downloads stop, so that the zips served from now on are fetched
		activity.downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		phone.settle(300);
		// Both maps are keyed by zip entry name, and LinkedHashMap keeps the entries in database
		// row order.
		Map<String, byte[]> images = new LinkedHashMap<String, byte[]>(), mp3s = new LinkedHashMap<String, byte[]>();
		for (String[] row : query("SELECT id, image FROM tblWordIds")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			// Red fixed at 0x40 marks a served picture, and green and blue carry the high and low
			// byte of the id: id 300 gives rgb(0x40, 1, 44), which pictureId reads back as 1 << 8
			// | 44 = 300. Ids must stay below 65536, or the green value no longer fits in one
			// byte.
			bitmap.eraseColor(Color.rgb(0x40, Integer.parseInt(row[0]) >> 8, Integer.parseInt(row[0]) & 0xFF));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			// Keyed by the image column, so each picture lands under the file name that the
			// database row gives.
			images.put(row[1], out.toByteArray());
			// Audio entries are named by the id padded to four digits, so id 7 gives 0007.mp3;
			// only the names matter here.
			mp3s.put(String.format("%04d.mp3", Integer.parseInt(row[0])), "mp3".getBytes());
		}
		// The image zip name carries the activity's density name, so the zip matches the one the
		// app asks for on this screen.
		zip("voc/images_" + activity.getDensityName() + ".zip", images);
		zip("voc/KOmp3.zip", mp3s);
		// The same audio entries go into the zips for both languages.
		zip("voc/ENmp3.zip", mp3s);
		// Every source reports a 1000 ms duration and counts one sound, so playback ends without
		// real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			sounds++;
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		// After the OK dialog, waits until the game list shows its first game.
		phone.perform("tap:Play a game", "button:OK");
		until(() -> shown("Find the missing picture"));
	}

	/**
	 * Returns every row as an array of strings in SELECT column order, read straight from the
	 * app's readable database; the cursor is closed once all rows are read.
	 */
	private List<String[]> query(String sql) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = activity.getDatabaseAccessor().rdb.rawQuery(sql, null);
		while (c.moveToNext()) {
			String[] row = new String[c.getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = c.getString(i);
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** The seed's word (the part before '@') of the word id in the language. */
	private String word(int id, String code) {
		// Takes the first row, so a word id with no word in that language throws
		// IndexOutOfBoundsException; the split on '@' keeps only the text before it.
		return query("SELECT word FROM tblWords WHERE word_id = " + id + " AND lan_code = '" + code + "'").get(0)[0].split("@")[0];
	}

	/** The topic, in the language, of the word. */
	private String topicOf(int id, String code) {
		// Goes from the word to its topic through topic_id, keeping the same first-row and '@'
		// rules as word.
		return query("SELECT t.topic FROM tblWordIds i, tblTopics t WHERE i.id = " + id + " AND t.topic_id = i.topic_id AND t.lan_code = '" + code + "'")
				.get(0)[0].split("@")[0];
	}

	/** The word id whose colour the picture shows, or -1 (no served picture). */
	private int pictureId(int viewId) {
		ImageView view = (ImageView) view(viewId);
		// Any drawable other than a BitmapDrawable counts as no picture.
		Bitmap bitmap = view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
		if (bitmap == null) {
			return -1;
		}
		// Samples the centre pixel, which the plain fill from openGames makes the same as every
		// other pixel.
		int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// The 0x40 red check turns away pictures that openGames did not make; for the rest it
		// reverses the encoding.
		return Color.red(color) == 0x40 ? Color.green(color) << 8 | Color.blue(color) : -1;
	}

	/** The first view with the id, shown or not. */
	@Override
	protected View view(int id) {
		// Searches the controlled activity's whole window rather than the current screen, so
		// hidden views are found too.
		return phone.controller.get().findViewById(id);
	}

	private boolean shown(String text) {
		return phone.find(phone.screen(), text, true) != null;
	}

	/** Runs the app (background work included) until the condition holds. */
	private void until(BooleanSupplier condition) {
		// The condition is checked before each settle, so a condition that already holds costs
		// nothing; the test fails after 300 checks, about 30 s of app time.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 300);
			phone.settle(100);
		}
	}

	/** Lets the app's clock run frame by frame, so that animations move, until the condition holds. */
	private void frames(BooleanSupplier condition) throws Exception {
		// Each step is one 16 ms frame, and the test fails after 20000 frames.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 20000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Every 20 frames it sleeps 5 ms of real time, so threads that the looper's clock does
			// not drive can move on.
			if (i % 20 == 0) {
				Thread.sleep(5);
			}
		}
	}

	/**
	 * Index i of pictures and of options is the screen slot i that memorize and option read.
	 */
	private final int[] pictures = { R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4 };
	private final int[] options = { R.id.clickable_view_1, R.id.clickable_view_2, R.id.clickable_view_3, R.id.clickable_view_4 };

	/** One round of find the missing: the pictures to memorize, then the choice; returns the word ids of the pictures. */
	private List<Integer> memorize(int count) {
		List<Integer> ids = new ArrayList<Integer>();
		until(() -> {
			ids.clear();
			for (int i = 0; i < 4; i++) {
				if (pictureId(pictures[i]) > 0) {
					ids.add(pictureId(pictures[i]));
				}
			}
			// Both the memorize label and exactly count pictures must hold at the same time before
			// the choice is awaited.
			return text(R.id.label_view).equals("Memorize the pictures") && ids.size() == count;
		});
		until(() -> text(R.id.label_view).equals("What is missing?"));
		return ids;
	}

	/** The word id of the picture that went missing. */
	private int missing(List<Integer> ids) {
		// Compares each slot with the id remembered for it; more than one changed slot fails the
		// assertion, and -1 means nothing changed.
		int missing = -1;
		for (int i = 0; i < ids.size(); i++) {
			if (pictureId(pictures[i]) != ids.get(i)) {
				assertEquals(-1, missing);
				missing = ids.get(i);
			}
		}
		return missing;
	}

	/** The option (0..3) showing the word. */
	private int option(String word) {
		// Returns the first visible option whose subtree holds the word, or -1; hidden options are
		// skipped even if they still hold text.
		for (int i = 0; i < 4; i++) {
			if (view(options[i]).getVisibility() == View.VISIBLE && phone.find(view(options[i]), word, true) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Background work of the test ends before the app does. */
	@After
	public void finishBackgroundWork() throws Exception {
		// The serial executor runs tasks one after another, so the countdown comes only after the
		// work queued before it; the wait lasts at most 30 s.
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(30, TimeUnit.SECONDS);
	}

	@Test
	public void findTheMissingPictureCountsRightAndWrong() throws Exception {
		openGames();
		phone.perform("tap:Find the missing picture");
		// two pictures of the served zip; three words to choose from, in both languages
		List<Integer> ids = memorize(2);
		int missing = missing(ids);
		// The slot of the missing word shows no served picture.
		assertEquals(-1, pictureId(pictures[ids.indexOf(missing)]));
		// The option with the English word must also show the Korean word, so each option carries
		// both languages.
		int right = option(word(missing, "EN"));
		assertNotNull(phone.find(view(options[right]), word(missing, "KO"), true));
		// With three words to choose from, the fourth option is hidden.
		assertEquals(View.GONE, view(options[3]).getVisibility());
		phone.tap(view(options[right]));
		// The score reads right then wrong, so one right answer gives 01 00.
		assertEquals("01 00", text(R.id.score_view));
		// the picture comes back
		until(() -> pictureId(pictures[ids.indexOf(missing)]) == missing);

		List<Integer> next = memorize(2);
		// Picks any option other than the right one: option 1 when the right one is 0, otherwise
		// option 0.
		int wrong = option(word(missing(next), "EN")) == 0 ? 1 : 0;
		phone.tap(view(options[wrong]));
		assertEquals("01 01", text(R.id.score_view));
	}

	@Test
	public void findTheMissingFollowsItsSettingsAndEndsWithAScore() throws Exception {
		openGames();
		// From the settings, seek-bar progress 20 shows 4 images, and progress 0 gives 2 options
		// and 3 seconds, as the saved preferences below confirm.
		phone.perform("tap:Find the missing picture", "tap:Settings");
		((SeekBar) view(R.id.seek_bar_number_of_images)).setProgress(20);
		((SeekBar) view(R.id.seek_bar_number_of_options)).setProgress(0);
		((SeekBar) view(R.id.seek_bar_number_of_secs)).setProgress(0);
		assertEquals("4", text(R.id.current_value_number_of_images));
		phone.tap(view(R.id.button_save_number_of_images));
		phone.tap(view(R.id.button_save_number_of_options));
		phone.tap(view(R.id.button_save_number_of_secs));
		phone.perform("tap:The language I speak");
		assertEquals(4, prefs().getInt("NUMBER_OF_IMAGES_KEY", 0));
		assertEquals(2, prefs().getInt("NUMBER_OF_OPTIONS_KEY", 0));
		assertEquals(3, prefs().getInt("NUMBER_OF_SECS_KEY", 0));
		// The default of 2 makes a missing key fail, because tapping the language spoken must
		// store 1.
		assertEquals(1, prefs().getInt("KEY_FIND_MISSING_LANGUAGES", 2));
		phone.perform("back");

		// ten choices: four pictures, two words of the language spoken, three seconds to memorize
		for (int round = 0; round < 10; round++) {
			List<Integer> ids = memorize(4);
			int right = option(word(missing(ids), "EN"));
			assertEquals(View.GONE, view(options[2]).getVisibility());
			assertEquals(View.GONE, view(R.id.tv_learning_1).getVisibility());
			// With two options, 1 - right picks the other one (0 becomes 1 and 1 becomes 0).
			phone.tap(view(options[round % 3 == 0 ? 1 - right : right]));
			// The tenth choice ends the game, so no further memorize label is awaited.
			if (round < 9) {
				until(() -> text(R.id.label_view).equals("Memorize the pictures"));
			}
		}
		assertEquals("06 04", text(R.id.score_view));
		// The name dialog appears once the game ends.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		phone.perform("type:Ann", "button:Save");
		String score = phone.perform("wait:1");
		assertTrue(score, score.contains("60 %"));
		assertTrue(score.contains("Ann"));
	}

	/** Start of catch the word, with the animations run frame by frame. */
	private void startCatchTheWord() throws Exception {
		// Looks for Start on the screen shown, so it works both at the first start and after a
		// round title.
		phone.tap(phone.find(phone.screen(), "Start", true));
		// Waits until the first topic box has text and a word has begun to fall.
		frames(() -> text(R.id.tv_container_1).length() > 0 && falling());
	}

	/** A word falls (not answered yet): its text is black and it has left the top. */
	private boolean falling() {
		TextView word = (TextView) view(R.id.tv_word);
		// Black text marks a word not yet answered, since a missed word turns red; a top margin
		// above 20 means it has left its start position.
		return word.getCurrentTextColor() == Color.BLACK && ((RelativeLayout.LayoutParams) view(R.id.layout_word).getLayoutParams()).topMargin > 20;
	}

	private View container(String topic) {
		// Returns the first of the four topic boxes that shows the topic, or null if none does.
		int[] ids = { R.id.container_1, R.id.container_2, R.id.container_3, R.id.container_4 };
		for (int id : ids) {
			if (phone.find(view(id), topic, true) != null) {
				return view(id);
			}
		}
		return null;
	}

	@Test
	public void catchTheWordScoresTheRightTopicAndCountsTheWrongOnes() throws Exception {
		openGames();
		phone.perform("tap:Catch the word");
		// Paused, the shadow choreographer runs animation frames only as frames() advances the
		// main looper's clock, so each fall can be stepped.
		ShadowChoreographer.setPaused(true);
		startCatchTheWord();
		// the fading in topics played their sounds
		assertTrue(sounds > 0);
		int right = 0, wrong = 0;
		for (int round = 1; round <= 3; round++) {
			if (round > 1) {
				String title = "Round " + round;
				// Each later round shows its title before Start appears again.
				frames(() -> shown(title));
				startCatchTheWord();
			}
			for (int w = 0; w < 5; w++) {
				frames(this::falling);
				// the word falls with its picture
				int id = pictureId(R.id.iv_word);
				assertEquals(word(id, "KO"), text(R.id.tv_word));
				// Waits until the word has fallen more than 10 px further, so the answer is given
				// while it moves.
				int top = ((RelativeLayout.LayoutParams) view(R.id.layout_word).getLayoutParams()).topMargin;
				frames(() -> ((RelativeLayout.LayoutParams) view(R.id.layout_word).getLayoutParams()).topMargin > top + 10);
				View topic = container(topicOf(id, "KO"));
				// The first word of each round is tapped into a wrong box (box 2 if its topic is
				// in box 1, otherwise box 1). The second is left to reach the bottom. The other
				// three are answered right, so over three rounds right = 9 and wrong = 6.
				if (w == 0) {
					View other = topic == view(R.id.container_1) ? view(R.id.container_2) : view(R.id.container_1);
					phone.tap(other);
					wrong++;
				} else if (w == 1) {
					// it reaches the bottom
					frames(() -> ((TextView) view(R.id.tv_word)).getCurrentTextColor() == Color.RED);
					wrong++;
				} else {
					phone.tap(topic);
					right++;
				}
				assertEquals(Integer.toString(right), text(R.id.tv_success_count));
				assertEquals(Integer.toString(wrong), text(R.id.tv_failour_count));
			}
		}
		frames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Unpaused so that typing and saving in the dialog run without stepping frames.
		ShadowChoreographer.setPaused(false);
		phone.perform("type:Ann", "button:Save");
		String score = phone.perform("wait:1");
		// f = 15 / 10 = 1.5. With right 9 and wrong 6, (9 + 9994 * 1.5) * 100 / (15 + 15000) =
		// 1500000 / 15015 ≈ 99.9, which rounds to 100 %.
		float f = 3 * 5 / 10.0f;
		assertTrue(score, score.contains(Math.round((right + (10000 - wrong) * f) * 100.0f / (3 * 5 + 10000.0f * f)) + " %"));
	}

	@Test
	public void catchTheWordFollowsItsPreferences() throws Exception {
		openGames();
		// Chooses the picture-only view and the language spoken for the topics.
		phone.perform("tap:Catch the word", "tap:Settings", "tap:Show picture and text", "tap:Show only the picture",
				"tap:The language I learn", "tap:The language I speak");
		phone.tap(view(R.id.checkbox_enable_sound));
		((SeekBar) view(R.id.seek_bar_number_of_rounds)).setProgress(0);
		phone.perform("tap:Save");
		assertEquals(1, prefs().getInt("KEY_CATCH_THE_WORD_TOP_VIEW_OPTIONS", 0));
		assertEquals(1, prefs().getInt("KEY_CATCH_THE_WORD_LANGUAGE_OPTIONS", 0));
		assertFalse(prefs().getBoolean("KEY_CATCH_THE_WORD_SOUND_OPTION", true));
		assertEquals(2, prefs().getInt("KEY_CATCH_THE_WORD_NUMBER_OF_ROUNDS_KEY", 0));
		phone.perform("back");
		// Waits for the game screen after the settings close.
		until(() -> shown("Start"));

		ShadowChoreographer.setPaused(true);
		startCatchTheWord();
		// only the picture falls; the topics are those of the language spoken; no sound
		assertEquals(View.GONE, view(R.id.tv_word).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.iv_word_container).getVisibility());
		// The box is looked up by the English topic, which proves the boxes use the language
		// spoken.
		assertNotNull(container(topicOf(pictureId(R.id.iv_word), "EN")));
		assertEquals(0, sounds);
		// two rounds: all ten words fall, then the game ends
		frames(() -> shown("Round 2"));
		startCatchTheWord();
		frames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("10", text(R.id.tv_failour_count));
		assertFalse(shown("Round 3"));
	}

	/** Home > Opposites > the part of speech; waits for the first pairs: second word to {first word, their English}. */
	private Map<String, String[]> openOpposites(String partOfSpeech, int id) throws Exception {
		// Stops the start-time downloads, as openGames does.
		activity = startAtHome();
		activity.downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		phone.perform("tap:Opposites", "tap:" + partOfSpeech);
		Map<String, String[]> pairs = new LinkedHashMap<String, String[]>();
		// Maps each Korean second word to {Korean first word, English first word, English second
		// word} for the part of speech; a repeated second word keeps only its last row.
		for (String[] row : query("SELECT k.word2, k.word1, e.word1, e.word2 FROM tblOppositeCouple k, tblOppositeCouple e, tblOppositeCoupleIds i"
				+ " WHERE k.couple_id = i.serial AND e.couple_id = i.serial AND k.lang_code = 'KO' AND e.lang_code = 'EN' AND part_of_speech_Id = " + id)) {
			pairs.put(row[0], new String[] { row[1], row[2], row[3] });
		}
		// Waits until at least one second word is shown on the board.
		until(() -> !onBoard(pairs).isEmpty());
		return pairs;
	}

	/** The second words of the pairs on the board. */
	private List<String> onBoard(Map<String, String[]> pairs) {
		// Returns the second words now on the screen, in the map's query order.
		List<String> board = new ArrayList<String>();
		for (String word : pairs.keySet()) {
			if (shown(word)) {
				board.add(word);
			}
		}
		return board;
	}

	@Test
	public void oppositesAreMatchedCountedAndScored() throws Exception {
		Map<String, String[]> pairs = openOpposites("Verbs", 2);
		List<String> seen = new ArrayList<String>();
		for (int round = 0; round < 5; round++) {
			List<String> board = onBoard(pairs);
			// Each round shows four pairs, and its first word must be new, so the rounds do not
			// repeat pairs.
			assertEquals(4, board.size());
			assertFalse(seen.contains(board.get(0)));
			seen.addAll(board);
			if (round == 0) {
				// Dropping the first word onto the partner of the second word counts one error.
				phone.perform("drag:" + board.get(0) + ">" + pairs.get(board.get(1))[0]);
				assertEquals("1", text(R.id.error_count));
			}
			for (int i = 0; i < 3; i++) {
				phone.perform("drag:" + board.get(i) + ">" + pairs.get(board.get(i))[0]);
			}
			// the last pair matches itself, and the English of the pairs shows
			until(() -> text(R.id.success_count).equals(Integer.toString(seen.size())));
			String screen = phone.show("matched", false);
			for (String word : board) {
				// Each matched pair shows its English as first word, a space, then second word.
				assertTrue(screen, screen.contains(pairs.get(word)[1] + " " + pairs.get(word)[2]));
			}
			// The board clears before the next round's words appear.
			until(() -> !shown(board.get(0)));
		}
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		phone.perform("type:Ann", "button:Save");
		String score = phone.perform("wait:1");
		// Twenty matches and one error give 20 * 100 / 21 = 95 % in integer division.
		assertTrue(score, score.contains(20 * 100 / 21 + " %"));
	}

	@Test
	public void aDraggedWordShowsItsPairInEnglishAndADropOnItsOwnSideCountsNothing() throws Exception {
		Map<String, String[]> pairs = openOpposites("Nouns", 1);
		List<String> board = onBoard(pairs);
		View word = phone.find(phone.screen(), board.get(0), true);
		View other = phone.find(phone.screen(), board.get(1), true);
		// Drags a second word onto another second word, which is on the same side.
		phone.drag(word, other);
		// While dragged, the word shows its pair's English joined by " < ".
		assertEquals(pairs.get(board.get(0))[1] + " < " + pairs.get(board.get(0))[2], text(R.id.native_text_view));
		// Both counts stay empty text, so the drop counts neither as an error nor as a match.
		assertEquals("", text(R.id.error_count) + text(R.id.success_count));
	}

	@Test
	public void oppositesOfferThePurchaseOnEveryThirdChoiceUntilBought() throws Exception {
		startAtHome();
		// Nouns and Verbs are the first and second choices, so Adjectives is the third.
		phone.perform("tap:Opposites", "tap:Nouns", "back", "tap:Verbs", "back");
		String screen = phone.perform("tap:Adjectives");
		assertTrue(screen, screen.contains("Please go online to make a purchase."));
		// The purchase prompt sends the screen back to the list of parts of speech.
		assertTrue(shown("Nouns"));
		PlayBilling.recordPurchaseForTest(Utils.getProductId("KO"));
		try {
			// After the purchase, Adjectives is the sixth choice, which would be a third choice
			// again, and it opens the game.
			phone.perform("tap:Verbs", "back", "tap:Verbs", "back");
			assertTrue(phone.perform("tap:Adjectives").contains("Match each word with its opposite."));
			assertFalse(shown("Nouns"));
		} finally {
			// Clears the recorded purchase even if an assertion failed, so no other test sees it.
			PlayBilling.reset();
		}
	}
}
