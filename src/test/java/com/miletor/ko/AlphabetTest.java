/*
 * Robolectric tests of the alphabet screens against zips served over HTTP on the local machine.
 * Setup builds two archives of 24 letters: one of mp3 entries, and one with three coloured PNGs
 * per letter. It writes their URLs into KO's row of tblAlphabetInfo, and restart then makes the
 * app download and extract them into the KO folder as alphabet_KO… files. Each test checks what
 * the screens read from those files: file counts, pictures identified by pixel colour, sounds
 * identified by path, the extract and download prompts, and the exercise score.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.utils.FileUtils;
import com.android.utils.animation.AnimationFactory;
import com.miletor.viewcontrollers.AlphabetMenuViewController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The alphabet: its zips (named in tblAlphabetInfo, served on 127.0.0.1) downloaded and unzipped, the letters with the
 * phonetics of tblAlphabets, their sounds and the listening exercise.
 */
public class AlphabetTest extends PhoneTestBase {

	private FiftyLanguagesActivity activity;
	/**
	 * Base URL returned by serve; it builds the zip URLs and the expected 404 message.
	 */
	private String base;

	@Before
	public void pointTheAlphabetAtTheServer() throws Exception {
		base = serve("{}");
		zip("alphabets/images.zip", "png");
		zip("alphabets/audios.zip", "mp3");
		// Only the KO row is changed; restart then makes the app download from these URLs.
		startAtHome().getDatabaseAccessor().wdb.execSQL("UPDATE tblAlphabetInfo SET images = ?, audios = ? WHERE langageCode = 'KO'",
				new Object[] { base + "/alphabets/images.zip", base + "/alphabets/audios.zip" });
	}

	/** A served zip of the 24 letters: NN.mp3, or NNa/b/c.png each of its own colour. */
	private void zip(String path, String type) throws Exception {
		// Insertion order is kept, so entries go into the archive as 01…24, with a, b, c within a
		// letter.
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		for (int n = 1; n <= 24; n++) {
			// PNG zips get three images per letter and mp3 zips one, which is why the tests expect
			// 72 and 24 files.
			for (String image : type.equals("png") ? new String[] { "a", "b", "c" } : new String[] { "" }) {
				// For n 5 the png zip gets "05a.png" to "05c.png", and the mp3 zip gets "05.mp3"
				// holding the text "sound 5".
				entries.put(String.format(Locale.ENGLISH, "%02d%s.%s", n, image, type),
						type.equals("png") ? png(color(n, image)) : ("sound " + n).getBytes("UTF-8"));
			}
		}
		zip(path, entries);
	}

	private static int color(int n, String image) {
		// Red grows with the letter and green with the image, so every picture has its own colour:
		// letter 2, image "b" gives rgb(20, 100, 50).
		return Color.rgb(n * 10, "abc".indexOf(image) * 100, 50);
	}

	private static byte[] png(int color) {
		// A solid 8×8 bitmap, so any pixel, such as the (0, 0) that shownColor reads, carries the
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Starts the app again: it downloads the zips now named in the database and unzips them in the background. */
	private void restart() throws Exception {
		activity = phone.start();
		recordSounds(100);
		// Gives the background download and extraction time to finish before the tests look at
		// files.
		phone.perform("wait:1");
	}

	private AlphabetMenuViewController alphabet() {
		// The view on top of the current tab is expected to be the alphabet menu; the cast fails
		// otherwise.
		return (AlphabetMenuViewController) activity.getTabRootManager(activity.getCurrentTabIndex()).getTopViewController();
	}

	private int shownColor(int id) {
		return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	private DataSource sound(int n) {
		// The path an extracted letter sound takes; letter 7 is "alphabet_KO07.mp3".
		return DataSource.toDataSource(appFile("KO", String.format(Locale.ENGLISH, "alphabet_KO%02d.mp3", n)).getAbsolutePath());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void theZipsAreDownloadedAndTheLettersShowFlipAndSound() throws Exception {
		restart();
		assertEquals(24, FileUtils.getFileList("KO", (dir, name) -> name.matches("alphabet_KO[0-9]{2}\\.mp3")).length);
		assertEquals(72, FileUtils.getFileList("KO", (dir, name) -> name.matches("alphabet_KO[0-9]{2}[abc]\\.png")).length);
		assertEquals("sound 7", new String(java.nio.file.Files.readAllBytes(appFile("KO", "alphabet_KO07.mp3").toPath()), "UTF-8"));
		// The archive stays in the root after extraction, which the re-extract test relies on.
		assertTrue(new File(FileUtils.getRoot(), "images.zip").exists());
		String screen = phone.perform("tap:Alphabet");
		// With the files in place, neither the download prompt nor the extract prompt appears;
		// both contain "first".
		assertFalse(screen, screen.contains("first"));
		assertEquals(24, alphabet().gridView.getCount());

		phone.perform("tap:Menu");
		assertButtonsOnOneLine(phone.screen());
		screen = phone.perform("tap:Switch view");
		assertEquals(0, alphabet().alphabetViewAnimator.getDisplayedChild());
		// The in-animation must be one of AnimationFactory's nested classes.
		assertEquals(AnimationFactory.class, alphabet().alphabetViewAnimator.getInAnimation().getClass().getEnclosingClass());
		List<?> phonetics = activity.getDatabaseAccessor().getAlphabetPhonetics("KO");
		assertTrue(screen, screen.contains("[TextView] " + phonetics.get(0) + "\n"));
		// The first letter opens on its "a" picture.
		assertEquals(color(1, "a"), shownColor(R.id.list_image));

		screen = phone.perform("tap:Next");
		assertTrue(screen, screen.contains("[TextView] " + phonetics.get(1) + "\n"));
		phone.tap(view(R.id.list_image));
		assertEquals(sound(2), played.get(played.size() - 1));
		// Tapping the picture plays the letter's sound and flips to its "b" picture.
		assertEquals(color(2, "b"), shownColor(R.id.list_image));
	}

	@Test
	public void lettersNoLongerThereAreExtractedAgainFromTheZip() throws Exception {
		restart();
		// One missing picture is enough for the screen to ask again.
		appFile("KO", "alphabet_KO05b.png").delete();
		String screen = phone.perform("tap:Alphabet");
		assertTrue(screen, screen.contains("The alphabet files must be extracted first. Extract them now?"));
		phone.perform("button:OK", "wait:1");
		// Restored from the zip kept in the root, with no new download.
		assertTrue(appFile("KO", "alphabet_KO05b.png").exists());
		assertEquals(AlphabetMenuViewController.class, alphabet().getClass());
	}

	/** Taps Listen: the sound played. */
	private DataSource listen() throws Exception {
		phone.perform("tap:Listen", "wait:0.2");
		return played.get(played.size() - 1);
	}

	/** Taps the picture of the letter heard (right) or another one. */
	private void answer(DataSource sound, boolean right) {
		int n = 1;
		// Finds the letter number whose sound path equals the one played.
		while (!sound(n).equals(sound)) {
			n++;
		}
		String heard = String.format(Locale.ENGLISH, "alphabet_KO%02da.png", n);
		int[] images = { R.id.image_1, R.id.image_2, R.id.image_3, R.id.image_4 };
		for (int image : images) {
			// With right set, this taps the tile tagged with the heard letter's "a" picture;
			// otherwise it taps the first tile tagged with anything else. The tap goes to the
			// tile's parent view.
			if (heard.equals(view(image).getTag()) == right) {
				phone.tap((View) view(image).getParent());
				return;
			}
		}
	}

	@Test
	public void theExerciseWantsTheSoundFirstAndCountsEachLetterHeard() throws Exception {
		restart();
		phone.perform("tap:Alphabet", "tap:Exercise");
		phone.tap(view(R.id.relative_layout_2));
		// Tapping a tile before listening only shows this toast.
		assertEquals("Please listen to the sound first.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText());
		DataSource heard = listen();
		// One wrong answer before the ten counted rounds; the expected final score of 90 / 100
		// reflects it.
		answer(heard, false);
		String screen = phone.perform("wait:1");
		for (int round = 1; round <= 10; round++) {
			// The first round answers the sound already heard; later rounds listen again.
			answer(round > 1 ? listen() : heard, true);
			assertEquals(round + "/10", ((TextView) view(R.id.tv_serial)).getText().toString());
			screen = phone.perform("wait:1.2");
		}
		assertTrue(screen, screen.contains("Session completed") && screen.contains("Your score: 90 / 100"));
	}

	@Test
	public void zipsTheServerDoesNotHaveGiveItsMessage() throws Exception {
		// Only the audio zip is removed, so the server answers it with 404 while still serving the
		// image zip.
		new File(served, "alphabets/audios.zip").delete();
		restart();
		String screen = phone.perform("tap:Alphabet");
		assertTrue(screen, screen.contains("The alphabet files must be downloaded first. Download them now?"));
		screen = phone.perform("button:OK", "wait:1");
		assertTrue(screen, screen.contains("HTTP 404: " + base + "/alphabets/audios.zip"));
		// The failed audio download leaves no sound files behind.
		assertEquals(0, FileUtils.getFileList("KO", (dir, name) -> name.matches("alphabet_.*\\.mp3")).length);
	}
}
