/*
 * Takes each test of lesson 001-010 People and works out the right answers from the Korean
 * sentence that matches the English prompt in the lesson table. Each answering test makes exactly
 * one wrong step on purpose, so its final percentage can be worked out from the count of right
 * steps. Views are looked up under the current tab's top controller, and every test loops until
 * the name dialog appears. saveScore first checks that an empty name is refused, then saves and
 * returns the score screen.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Lesson options > tests: written test, word order, fill in the blank; each ends with a score. */
public class LessonTestsTest extends PhoneTestBase {

	private FiftyLanguagesActivity activity;

	private void openTest(String test) throws Exception {
		activity = startAtHome();
		phone.perform("tap:Phrase book", "tap:001-010", "tap:People", "tap:Take a test", "tap:" + test);
	}

	/**
	 * Restricts lookups to the view of the current tab's top controller, so views with the same
	 * ids on other tabs are not found.
	 */
	private View top() {
		return activity.getTabRootManager(activity.getCurrentTabIndex()).getTopViewController().getView();
	}

	/** The seed's Korean form of an English sentence, without transliteration. */
	private String korean(String sentence) {
		// The Korean row shares the English row's key and has a lessonId two higher; the first
		// match is used, a missing one fails the test, and the text after '@' (the
		// transliteration) is dropped.
		String query = "SELECT k.value FROM tblLessonData e, tblLessonData k WHERE e.value = ? AND k.lessonId = e.lessonId + 2 AND k.key = e.key";
		Cursor c = activity.getDatabaseAccessor().rdb.rawQuery(query, new String[] { sentence });
		assertTrue(sentence, c.moveToFirst());
		String value = c.getString(0).split("@")[0];
		c.close();
		return value;
	}

	/**
	 * Uses coordinates in the parent, so comparing two rects makes sense only for siblings, as
	 * buttons returns.
	 */
	private static Rect rect(View view) {
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	/**
	 * Collects only the group's direct visible Button children; nested buttons and hidden ones are
	 * left out.
	 */
	private List<Button> buttons(ViewGroup group) {
		List<Button> list = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof Button && group.getChildAt(i).getVisibility() == View.VISIBLE) {
				list.add((Button) group.getChildAt(i));
			}
		}
		return list;
	}

	/**
	 * Returns the first enabled key of the seven whose text is not the letter, and fails when
	 * there is none.
	 */
	private Button wrongKey(String letter) {
		for (int id : new int[] { R.id.button_01, R.id.button_02, R.id.button_03, R.id.button_04, R.id.button_05, R.id.button_06, R.id.button_07 }) {
			Button key = (Button) top().findViewById(id);
			if (key.isEnabled() && !key.getText().toString().equals(letter)) {
				return key;
			}
		}
		throw new AssertionError("no other key");
	}

	/**
	 * The Robolectric shadow gives the resource id the background was made from, which tells the
	 * red state from the normal one.
	 */
	private int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Reads the text colour of the first TextAppearanceSpan covering the one character at the
	 * index; it throws if no span covers it.
	 */
	private int color(Spanned text, int at) {
		return text.getSpans(at, at + 1, TextAppearanceSpan.class)[0].getTextColor().getDefaultColor();
	}

	private boolean nameDialogShows() {
		// The name field sets this dialog apart from any other dialog that is showing.
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.name_field) != null;
	}

	/** Saves the score under the name and returns the your-score screen. */
	private String saveScore(String name) throws Exception {
		assertTrue(nameDialogShows());
		// An empty name must bring a toast and leave the dialog open.
		String screen = phone.perform("type:", "button:Save");
		assertTrue(screen, screen.contains("[toast] Please enter your name."));
		assertTrue(nameDialogShows());
		screen = phone.perform("type:" + name, "button:Save");
		// A saved score moves the app to tab 2.
		assertEquals(2, activity.getCurrentTabIndex());
		return screen;
	}

	@Test
	public void writtenTestColoursTheLettersAndEndsWithAScore() throws Exception {
		openTest("Written test");
		int right = 0, questions = 0;
		while (!nameDialogShows()) {
			String korean = korean(text(R.id.top_text_view));
			// Each '_' in the shown sentence sits at the same index as its letter in the Korean
			// sentence.
			for (int at; (at = text(R.id.text_view_1).indexOf('_')) >= 0;) {
				String letter = Character.toString(korean.charAt(at));
				// Only the very first blank of the test gets a wrong key first: the key turns red,
				// the error count becomes 1 and the blank stays empty.
				if (questions == 0 && right == 0) {
					Button key = wrongKey(letter);
					phone.tap(key);
					assertEquals(R.drawable.button_word_ordering_background_red, background(key));
					assertEquals("1", text(R.id.error_count));
					assertEquals('_', text(R.id.text_view_1).charAt(at));
				}
				phone.perform("tap:" + letter);
				right++;
				Spanned shown = (Spanned) ((TextView) top().findViewById(R.id.text_view_1)).getText();
				assertEquals(korean.charAt(at), shown.charAt(at));
				// A filled letter shows green, and the next blank, if any, shows red.
				assertEquals(0xFF008800, color(shown, at));
				int next = shown.toString().indexOf('_');
				if (next >= 0) {
					assertEquals(0xFFCC0000, color(shown, next));
				}
			}
			assertEquals(korean, text(R.id.text_view_1));
			questions++;
			// The last answer may open the name dialog at once, so Next is tapped only when it has
			// not.
			if (!nameDialogShows()) {
				phone.perform("tap:Next");
			}
		}
		assertEquals(5, questions);
		String screen = saveScore("Mina");
		assertTrue(screen, screen.contains("Mina\n"));
		// One error in all: with 30 right letters, 30 * 100 / 31 = 96 %.
		assertTrue(screen, screen.contains(right * 100 / (right + 1) + " %"));
		assertTrue(screen, screen.contains("001-010"));
	}
	@Test
	public void wordOrderBuildsEachSentenceAndEndsWithAScore() throws Exception {
		openTest("Word order");
		phone.perform("button:OK");
		int right = 0, wrong = 0;
		while (!nameDialogShows()) {
			String korean = korean(text(R.id.top_text_view));
			ViewGroup words = (ViewGroup) top().findViewById(R.id.relative_layout);
			List<Button> shown = buttons(words);
			for (int i = 0; i < shown.size(); i++) {
				for (int j = i + 1; j < shown.size(); j++) {
					// each word shows whole: no button is drawn over another
					assertFalse(shown.get(i).getText() + " / " + shown.get(j).getText(), Rect.intersects(rect(shown.get(i)), rect(shown.get(j))));
				}
			}
			// Punctuation is removed, so each part split at a space matches a button's text.
			for (String word : korean.replaceAll("[.,?!]", "").split(" ")) {
				Button tapped = null;
				for (Button button : buttons(words)) {
					// Before any answer, the equality must be false, so the first tap lands on a
					// wrong word; after that it must be true and picks the right one.
					if (button.getText().toString().trim().equals(word) == (wrong > 0 || right > 0)) {
						tapped = button;
						break;
					}
				}
				phone.tap(tapped);
				if (wrong == 0 && right == 0) {
					wrong++;
					assertEquals(R.drawable.button_word_ordering_background_red, background(tapped));
					assertEquals("1", text(R.id.error_count));
					// After one second of main-looper time, the red background has reverted.
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					assertEquals(R.drawable.button_word_ordering_background, background(tapped));
					for (Button button : buttons(words)) {
						if (button.getText().toString().trim().equals(word)) {
							phone.tap(button);
							break;
						}
					}
				}
				right++;
			}
			// Gives the built sentence time to show in full before it is compared.
			phone.settle(500);
			assertEquals(korean, text(R.id.bottom_text_view));
			phone.perform("tap:Next");
		}
		String screen = saveScore("Sora");
		assertTrue(screen, screen.contains("Sora\n"));
		assertTrue(screen, screen.contains(right * 100 / (right + 1) + " %"));
	}

	@Test
	public void fillInTheBlankMarksTheChosenWordAndEndsWithAScore() throws Exception {
		openTest("Fill in the blank");
		phone.perform("button:OK");
		int questions = 0;
		while (!nameDialogShows()) {
			String korean = korean(text(R.id.top_text_view));
			String gap = text(R.id.bottom_text_view);
			Button right = null, other = null;
			for (Button button : buttons((ViewGroup) top().findViewById(R.id.relative_layout))) {
				// A button is right when putting its text in place of ___ gives the Korean
				// sentence; any other button ends up as other.
				if (gap.replace("___", button.getText()).equals(korean)) {
					right = button;
				} else {
					other = button;
				}
			}
			assertNotNull(gap, right);
			// Only the first question is answered wrong.
			phone.tap(questions == 0 ? other : right);
			assertEquals(questions == 0 ? R.drawable.button_fill_in_the_blank_background_error
					: R.drawable.button_fill_in_the_blank_background_success, background(questions == 0 ? other : right));
			if (questions == 0) {
				phone.tap(right); // a second answer to the same question counts for nothing
				assertEquals("0", text(R.id.success_count));
			}
			// Gives the filled sentence time to show before it is compared.
			phone.settle(800);
			assertEquals(korean, text(R.id.bottom_text_view));
			questions++;
			phone.perform("tap:Next");
		}
		String screen = saveScore("Hana");
		assertTrue(screen, screen.contains("Hana\n"));
		// Every question but the first is right: with 5 questions, 4 * 100 / 5 = 80 %.
		assertTrue(screen, screen.contains((questions - 1) * 100 / questions + " %"));
	}

	@Test
	public void cancellingTheNameDialogSavesNoScore() throws Exception {
		openTest("Fill in the blank");
		phone.perform("button:OK");
		while (!nameDialogShows()) {
			// Taps the first button whatever it shows, since only cancelling matters here.
			phone.tap(buttons((ViewGroup) top().findViewById(R.id.relative_layout)).get(0));
			phone.settle(800);
			phone.perform("tap:Next");
		}
		phone.perform("type:Hana", "button:Cancel");
		// Cancelling returns to tab 0 and leaves no stored score for the language.
		assertEquals(0, activity.getCurrentTabIndex());
		assertEquals(0, activity.getDatabaseAccessor().getScore("KO").size());
		assertTrue(phone.perform("tap:Your score").contains("No scores yet."));
	}
}
