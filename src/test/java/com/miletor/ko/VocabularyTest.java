/*
 * Tests the vocabulary screens against seed.sql and a local server. Each test starts at home with
 * the vocabulary URLs served. The rows, words and wordIds helpers parse the seed's INSERT lines
 * into the expected topics, words and word ids, and serveZips builds the image and sound zips from
 * the same rows. The tests then check what the topic list, word list, slides, other-languages
 * popup and two comprehension quizzes show and play. Each played sound is checked through
 * lastPlayed, which compares the last recorded sound with the file the app stored.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.utils.Constants;
import com.android.utils.DownloadInfo;
import com.android.utils.animation.AnimationFactory;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

/**
 * Vocabulary: topics, words, slides, reading and listening comprehension, on the seed's topics and words,
 * with the image and sound zips served on 127.0.0.1.
 */
public class VocabularyTest extends PhoneTestBase {

	/**
	 * Maps each vocabulary URL key to a path on the local server: zips under voc/, single sounds
	 * under single/<code>/, and numbered sound zips under soundzip/.
	 */
	private static final String URLS = "{\"VOCABULARY_AUDIO_URL\": \"%s/voc/%smp3.zip\", \"VOCABULARY_IMAGE_URL_ANDROID\": \"%s/voc/images_%s.zip\","
			+ " \"VOCABULARY_WORD_SINGLE_AUDIO_URL\": \"%s/single/%1$s/%2$04d.mp3\","
			+ " \"VOCABULARY_TOPIC_SINGLE_AUDIO_URL\": \"%s/single/%1$s/x%2$02d.mp3\", \"SOUND_ZIP_URL\": \"%s/soundzip/%s%02d.zip\"}";

	private FiftyLanguagesActivity activity;
	/**
	 * The text of seed.sql, the source of the expected topics and words.
	 */
	private String seed;

	@Before
	public void startAtHomeWithServer() throws Exception {
		// Paths.get is relative to the working directory, so the tests must run from the module
		// root.
		seed = new String(Files.readAllBytes(Paths.get("src/main/assets/db/seed.sql")), "UTF-8");
		serve(URLS);
		activity = startAtHome();
		// the start-time downloads stop, so that the vocabulary screen fetches the zips served from now on
		activity.downloadAndUnzipFiles(new ArrayList<DownloadInfo>());
		// Settles after the stop, so that nothing left over from the start runs into the test.
		phone.settle(300);
		// From here, each played sound is recorded in played, which lastPlayed reads.
		recordSounds(1000);
	}

	/** The seed's rows of the table whose values match the pattern. */
	private List<String[]> rows(String table, String pattern) {
		List<String[]> rows = new ArrayList<String[]>();
		// Only INSERT lines of the named table are scanned. One line can hold many tuples, so
		// every match of the pattern is a row, and its capture groups are the columns.
		for (String line : seed.split("\n")) {
			if (line.startsWith("INSERT INTO " + table + " VALUES")) {
				// The pattern is compiled for each line; rows are kept in seed order.
				Matcher m = Pattern.compile(pattern).matcher(line);
				while (m.find()) {
					String[] row = new String[m.groupCount()];
					for (int i = 0; i < row.length; i++) {
						row[i] = m.group(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** The seed's words of the language (the part before '@'), by word id. */
	private Map<String, String> words(String code) {
		Map<String, String> words = new LinkedHashMap<String, String>();
		// Captures the id and the text up to the first '@': a tuple (12,'KO','abc@def') gives 12 →
		// abc.
		for (String[] row : rows("tblWords", "\\((\\d+),'" + code + "','([^'@]*)[^']*'\\)")) {
			// A repeated id replaces the earlier text but keeps its first place in the map.
			words.put(row[0], row[1]);
		}
		return words;
	}

	/** The word ids of a topic, in order. */
	private List<String> wordIds(String topic) {
		List<String> ids = new ArrayList<String>();
		// The topic number must follow the id exactly and be followed by ,' so topic 3 does not
		// match topic 13.
		for (String[] row : rows("tblWordIds", "\\((\\d+)," + topic + ",'")) {
			ids.add(row[0]);
		}
		return ids;
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 16×12 blank image; the tests later check a width of 16 to show that the served image
		// was used.
		Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Serves the image zip of the seed's topics and words and the sound zips of KO and EN. */
	private void serveZips() throws Exception {
		Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
		// Every quoted value in the topic and word id rows is taken as an image file name inside
		// the zip.
		for (String[] row : rows("tblTopicIds", "'([^']+)'")) {
			images.put(row[0], png());
		}
		for (String[] row : rows("tblWordIds", "'([^']+)'")) {
			images.put(row[0], png());
		}
		// The image zip path carries the activity's density name, as the app requests it.
		zip("voc/images_" + activity.getDensityName() + ".zip", images);
		Map<String, byte[]> sounds = new LinkedHashMap<String, byte[]>();
		for (String[] row : rows("tblTopicIds", "\\((\\d+),")) {
			// Topic sounds are x plus two digits: topic 3 gives x03.mp3.
			sounds.put(String.format(Locale.ENGLISH, "x%02d.mp3", Integer.parseInt(row[0])), "mp3".getBytes());
		}
		for (String id : words("KO").keySet()) {
			// Word sounds are four digits: word 33 gives 0033.mp3.
			sounds.put(String.format(Locale.ENGLISH, "%04d.mp3", Integer.parseInt(id)), "mp3".getBytes());
		}
		zip("voc/KOmp3.zip", sounds);
		// The same entries serve as both the KO and the EN sound zip.
		zip("voc/ENmp3.zip", sounds);
	}

	private String openTopic(String topic) throws Exception {
		serveZips();
		// OK confirms the download of the vocabulary files.
		phone.perform("tap:Vocabulary", "button:OK");
		phone.perform("tap:" + topic);
		// The topic's sound plays first; the topic menu follows after the wait.
		hear();
		return phone.perform("wait:1.5");
	}

	/** Lets the playing sound reach its end. */
	private void hear() {
		// Advances the main looper's clock 1.5 s, then settles.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		phone.settle(200);
	}

	private boolean lastPlayed(String folder, String name) {
		// False when nothing has played; otherwise the last recorded data source must be the app
		// file folder/name.
		return !played.isEmpty() && DataSource.toDataSource(appFile(folder, name).getAbsolutePath()).equals(played.get(played.size() - 1));
	}

	private String sound(String code, String id) {
		// Builds the app's stored name: ("KO", "7") gives KOvocab_0007.mp3.
		return String.format(Locale.ENGLISH, "%svocab_%04d.mp3", code, Integer.parseInt(id));
	}

	/** The list row (or flow item) showing the text. */
	private View row(String text) {
		View view = phone.find(phone.screen(), text, true);
		// Climbs from the found text view to the item whose parent is the list or flow, so its own
		// child views can be looked up.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static int imageWidth(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void topicsDownloadTheZipsShowTheTopicsAndPlayATopic() throws Exception {
		serveZips();
		String ask = phone.perform("tap:Vocabulary");
		assertTrue(ask, ask.contains("The vocabulary files must be downloaded first."));
		assertOpaque();
		String shown = phone.perform("button:OK");
		// KO topics are split at '@' into two shown lines; EN topics have one.
		List<String[]> ko = rows("tblTopics", "\\(\\d+,'KO','([^'@]*)@([^']*)'\\)"), en = rows("tblTopics", "\\(\\d+,'EN','([^']*)'\\)");
		for (int i = 0; i < 3; i++) {
			// Only the first three topics are checked line by line; the count check covers the
			// rest.
			assertTrue(shown, shown.contains("] " + ko.get(i)[0] + "\n  [TextView] " + ko.get(i)[1] + "\n  [TextView] " + en.get(i)[0] + "\n"));
		}
		// The list holds as many items as the seed has EN topics.
		assertEquals(en.size(), ((AdapterView<?>) row(en.get(0)[0]).getParent()).getCount());
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false));
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "KO", false));
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "EN", false));
		// An entry 0033.mp3 of ENmp3.zip is stored as ENvocab_0033.mp3.
		assertTrue(appFile("EN", "ENvocab_0033.mp3").exists());
		assertEquals(16, imageWidth(row("sports").findViewById(R.id.list_image)));

		phone.perform("tap:sports");
		// Sports is topic 3, so its sound is KOvocab_x03.mp3.
		assertTrue(lastPlayed("KO", "KOvocab_x03.mp3"));
		hear();
		String menu = phone.perform("wait:1.5");
		assertTrue(menu, menu.contains("[TextView] sports\n") && menu.contains("Word list") && menu.contains("Listening comprehension"));
	}

	@Test
	public void theSoundButtonTurnsTheTopicSoundsOffAndOnShowingWhich() throws Exception {
		serveZips();
		phone.perform("tap:Vocabulary", "button:OK");
		// The button's background colour shows whether sound is on.
		int on = colour(view(R.id.sound_button));
		phone.perform("tap:Sound");
		assertNotEquals(on, colour(view(R.id.sound_button)));
		phone.perform("tap:Sound");
		assertEquals(on, colour(view(R.id.sound_button)));
		// With sound off, tapping a topic plays nothing.
		phone.perform("tap:Sound", "tap:sports");
		assertTrue(played.isEmpty());
	}

	private static int colour(View view) {
		return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void aMissingTopicSoundIsDownloadedAlone() throws Exception {
		serveZips();
		phone.perform("tap:Vocabulary", "button:OK");
		// Office is topic 5; deleting its stored sound makes the tap fetch only single/KO/x05.mp3.
		assertTrue(appFile("KO", "KOvocab_x05.mp3").delete());
		put("single/KO/x05.mp3");
		phone.perform("tap:office");
		assertEquals("single/KO/x05.mp3", new String(Files.readAllBytes(appFile("KO", "KOvocab_x05.mp3").toPath()), "UTF-8"));
		assertTrue(lastPlayed("KO", "KOvocab_x05.mp3"));
	}

	@Test
	public void aFailedZipDownloadGivesItsMessageAndSetsNothing() throws Exception {
		// Without serveZips the server has no zips, so the download fails and its 404 shows.
		String shown = phone.perform("tap:Vocabulary", "button:OK");
		assertTrue(shown, shown.contains("404"));
		// The downloaded flag stays unset and no topic is listed.
		assertFalse(prefs().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false));
		assertFalse(shown, shown.contains("sports"));
	}

	@Test
	public void wordsShowWithImagesAndPlayTheirSound() throws Exception {
		openTopic("sports");
		String shown = phone.perform("tap:Word list");
		Map<String, String> ko = words("KO"), en = words("EN");
		// Sports words are those of topic 3, in seed order.
		List<String> ids = wordIds("3");
		for (String id : ids.subList(0, 3)) {
			assertTrue(shown, shown.contains("[TextView] " + ko.get(id) + "\n") && shown.contains("[TextView] " + en.get(id) + "\n"));
		}
		assertEquals(16, imageWidth(row(en.get(ids.get(1))).findViewById(R.id.list_image)));

		phone.perform("tap:" + en.get(ids.get(1)));
		// Tapping a word plays its stored KO sound.
		assertTrue(lastPlayed("KO", sound("KO", ids.get(1))));

		// a sound missing on the phone is downloaded alone
		assertTrue(appFile("KO", sound("KO", ids.get(2))).delete());
		put(String.format(Locale.ENGLISH, "single/KO/%04d.mp3", Integer.parseInt(ids.get(2))));
		phone.perform("tap:" + en.get(ids.get(2)));
		assertTrue(appFile("KO", sound("KO", ids.get(2))).exists());
		assertTrue(lastPlayed("KO", sound("KO", ids.get(2))));
	}

	@Test
	public void aWordSoundTheServerLacksGivesFileNotFound() throws Exception {
		openTopic("sports");
		phone.perform("tap:Word list");
		String id = wordIds("3").get(0);
		assertTrue(appFile("KO", sound("KO", id)).delete());
		phone.perform("tap:" + words("EN").get(id));
		// The failure shows as the file_not_found toast, and no file is left behind.
		assertEquals(activity.getString(R.string.file_not_found), toast());
		assertFalse(appFile("KO", sound("KO", id)).exists());
	}

	@Test
	public void otherLanguagesShowTheWordInGermanAndPlayIt() throws Exception {
		openTopic("sports");
		phone.perform("tap:Word list");
		String id = wordIds("3").get(0);
		// The popup shows the EN word and a DE flag.
		String popup = phone.perform("tap:Other languages");
		assertTrue(popup, popup.contains("[TextView] " + words("EN").get(id) + "\n") && popup.contains("[TextView] DE\n"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first flag's tap switches the popup's word to the German text of the same id.
		phone.tap(dialog.findViewById(R.id.view_flag_1));
		phone.settle(200);
		assertEquals(words("DE").get(id), ((TextView) dialog.findViewById(R.id.tv_other_language)).getText().toString());

		// The DE sound is served only as a single file, so the play button must download it into
		// the DE folder.
		put(String.format(Locale.ENGLISH, "single/DE/%04d.mp3", Integer.parseInt(id)));
		phone.tap(dialog.findViewById(R.id.play_sound_button));
		phone.settle(500);
		assertTrue(lastPlayed("DE", sound("DE", id)));
	}

	@Test
	public void slidesFlowSidewaysWithTitlesAndFlipFromTheGrid() throws Exception {
		openTopic("sports");
		phone.perform("tap:Slides");
		Map<String, String> ko = words("KO"), en = words("EN");
		List<String> ids = wordIds("3");
		GridView grid = (GridView) view(R.id.gridview);
		// The grid holds one cell per word of the topic.
		assertEquals(ids.size(), grid.getAdapter().getCount());
		assertEquals(16, imageWidth(grid.getChildAt(0)));

		ViewAnimator flipper = (ViewAnimator) view(R.id.main_view_flipper);
		// Tapping the third cell flips to the flow through an AnimationFactory animation and shows
		// that word.
		phone.tap(grid.getChildAt(2));
		assertTrue(flipper.getInAnimation().getClass().getName().startsWith(AnimationFactory.class.getName()));
		assertEquals(0, flipper.getDisplayedChild());
		// The flow's title is the KO word and the bottom label the EN word.
		assertEquals(ko.get(ids.get(2)), text(R.id.viewflowindic));
		assertEquals(en.get(ids.get(2)), text(R.id.list_label_bottom));

		String shown = phone.perform("tap:Next");
		assertEquals(ko.get(ids.get(3)), text(R.id.viewflowindic));
		assertTrue(shown, shown.contains("[TextView] " + en.get(ids.get(3)) + "\n"));
		phone.tap(view(R.id.list_image));
		// Tapping the slide's image plays its word.
		assertTrue(lastPlayed("KO", sound("KO", ids.get(3))));

		phone.perform("tap:Switch view");
		phone.tap(grid.getChildAt(0));
		// From the first word, Previous wraps round to the topic's last word.
		phone.perform("tap:Previous");
		assertEquals(ko.get(ids.get(ids.size() - 1)), text(R.id.viewflowindic));
	}

	/**
	 * The four answer views of a comprehension round, in screen order.
	 */
	private static final int[] ANSWERS = { R.id.text_view_1, R.id.text_view_2, R.id.text_view_3, R.id.text_view_4 };

	/** The four answers are words of the topic, one of them the right one. */
	private void assertRound(Map<String, String> words, String topic, String right) {
		List<String> shown = new ArrayList<String>(), others = new ArrayList<String>();
		for (String id : wordIds(topic)) {
			others.add(words.get(id));
		}
		for (int id : ANSWERS) {
			// remove returns false for text that is not a word of the topic, and removes only one
			// copy, so every shown answer must be a topic word.
			assertTrue(text(id), others.remove(text(id)));
			shown.add(text(id));
		}
		assertTrue(shown.toString(), shown.contains(right));
	}

	/** Taps the answer showing the text (right) or another one. */
	private void answer(String text, boolean right) {
		phone.tap(option(ANSWERS, text, right));
		// Waits longer after a right answer than after a wrong one; the next round must be showing
		// before the loop reads it.
		phone.settle(right ? 3300 : 1200);
	}

	@Test
	public void readingComprehensionCountsTenRoundsAndAWrongAnswer() throws Exception {
		openTopic("office");
		phone.perform("tap:Reading comprehension");
		Map<String, String> ko = words("KO"), en = words("EN");
		for (int round = 0; round < 10; round++) {
			String id = null;
			// The shown EN word is matched to its id; if two ids share the text, the last one
			// wins.
			for (String key : wordIds("5")) {
				if (en.get(key).equals(text(R.id.word_view))) {
					id = key;
				}
			}
			assertNotNull(text(R.id.word_view), id);
			assertRound(ko, "5", ko.get(id));
			// One wrong tap in the first round leaves the question in place; with ten rounds this
			// makes the expected 90 / 100.
			if (round == 0) {
				answer(ko.get(id), false);
				assertEquals(en.get(id), text(R.id.word_view));
			}
			answer(ko.get(id), true);
		}
		String end = phone.perform("wait:0.1");
		assertTrue(end, end.contains(activity.getString(R.string.session_completed)) && end.contains(String.format(activity.getString(R.string.your_score), "90 / 100")));
		assertTrue(phone.perform("button:OK").contains("Word list"));
	}

	@Test
	public void readingComprehensionSwitchesTheLanguages() throws Exception {
		openTopic("office");
		phone.perform("tap:Reading comprehension");
		phone.perform("tap:Switch languages");
		// After the switch the question is in KO and the answers are in EN.
		assertEquals(activity.getString(R.string.language_switched), toast());
		assertTrue(words("KO").containsValue(text(R.id.word_view)));
		assertTrue(words("EN").containsValue(text(R.id.text_view_1)));
	}

	@Test
	public void listeningComprehensionPlaysTheWordAndCountsTheAnswers() throws Exception {
		openTopic("office");
		phone.perform("tap:Listening comprehension");
		// Answering before the word has played gives the listen_sound_first toast.
		phone.tap(view(R.id.relative_layout_1));
		phone.settle(200);
		assertEquals(activity.getString(R.string.listen_sound_first), toast());

		Map<String, String> en = words("EN");
		for (int round = 0; round < 10; round++) {
			phone.tap(view(R.id.top_image_button));
			String id = null;
			for (String key : wordIds("5")) {
				// The played sound identifies the asked word.
				if (lastPlayed("KO", sound("KO", key))) {
					id = key;
				}
			}
			assertNotNull(id);
			assertRound(en, "5", en.get(id));
			// The word's sound plays to its end before answering.
			hear();
			// One wrong tap, in round 3, gives the 90 / 100 expected at the end.
			if (round == 3) {
				answer(en.get(id), false);
			}
			answer(en.get(id), true);
		}
		String end = phone.perform("wait:0.1");
		assertTrue(end, end.contains(String.format(activity.getString(R.string.your_score), "90 / 100")));
	}
}
