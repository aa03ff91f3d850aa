/*
 * Tests the first and later starts and the tab bar. A first start shows the native-language
 * choice. Saving it stores EN or DE as the user's language and KO as the learned one, then opens
 * the home grid. A later start skips the choice. "Change languages" returns to the choice, and the
 * tab bar switches among four tab roots.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.utils.Constants;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class StartTest extends PhoneTestBase {

	/**
	 * Native graphics give real text measurement, so line counts and row heights are real.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void firstStartChoosesTheLanguageAndOpensTheHomeGrid() throws Exception {
		FiftyLanguagesActivity activity = phone.start();
		Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_native_language);
		// the native languages of the database; Korean, the language learned, is left out
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("English", spinner.getAdapter().getItem(0));
		assertEquals("Deutsch", spinner.getAdapter().getItem(1));

		assertTrue(phone.perform("tap:Save").contains("Your language selection has been saved."));
		// The saved-selection dialog must not be drawn see-through.
		assertOpaque();
		String home = phone.perform("button:OK");
		assertTrue(home.contains("Phrase book"));
		assertTrue(home.contains("Numbers 1 to 100"));
		// each label shows whole, no row of the grid runs into the next, and each picture has its own colour
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		// Set.add returns false for a colour already seen, so two pictures with the same centre
		// colour fail the test.
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(R.id.list_label);
			// A label that wraps past its max lines would be cut off.
			assertTrue(label.getText().toString(), label.getLineCount() <= label.getMaxLines());
			Bitmap picture = ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.list_image)).getDrawable()).getBitmap();
			assertTrue(label.getText().toString(), colours.add(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
			// The child numColumns further on is the one directly below; it is null in the last
			// row.
			View below = grid.getChildAt(i + grid.getNumColumns());
			// A row may touch the row below but must not overlap it.
			assertTrue(below == null || grid.getChildAt(i).getBottom() <= below.getTop());
		}
		assertEquals("EN", prefs().getString(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, null));
		assertEquals("KO", prefs().getString(Constants.KEY_LEARNING_LANGUAGE_CODE, null));
	}

	@Test
	public void germanChosenOnTheFirstStartGivesTheLessonsInGerman() throws Exception {
		phone.start();
		// Choosing Deutsch before Save makes DE the stored language, and the lesson list shows
		// German titles.
		phone.perform("tap:Deutsch", "tap:Save", "button:OK");
		assertEquals("DE", prefs().getString(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, null));
		String lessons = phone.perform("tap:Phrase book", "tap:001-010");
		assertTrue(lessons, lessons.contains("Personen"));
	}

	@Test
	public void secondStartOpensTheHomeGrid() throws Exception {
		phone.start();
		phone.perform("tap:Save", "button:OK");
		// The second start finds the saved choice and goes straight to the home grid.
		phone.start();
		// The screen is read without acting first.
		String home = phone.show("restart", false);
		assertTrue(home.contains("Phrase book"));
		assertFalse(home.contains("The language I speak"));
	}

	@Test
	public void changeLanguagesReturnsToTheChoice() throws Exception {
		startAtHome();
		// "Change languages" asks for confirmation first; answering No still leads back to the
		// choice screen, without the grid.
		assertTrue(phone.perform("tap:Change languages").contains("Cancel"));
		String screen = phone.perform("button:No");
		assertTrue(screen.contains("The language I speak"));
		assertFalse(screen.contains("Phrase book"));
	}

	@Test
	public void tabBarSwitchesBetweenTheTabs() throws Exception {
		FiftyLanguagesActivity activity = startAtHome();
		phone.perform("tap:Study plan");
		// Tabs are indexed 0 to 3: learning, study plan, score and others.
		assertEquals(1, activity.getCurrentTabIndex());
		assertTrue(activity.getTabRootManager(1).getTopViewController() instanceof com.miletor.viewcontrollers.StudyPlanViewController);
		phone.perform("tap:Your score");
		assertTrue(activity.getTabRootManager(2).getTopViewController() instanceof com.miletor.viewcontrollers.ScoreViewController);
		phone.perform("tap:Others");
		assertTrue(activity.getTabRootManager(3).getTopViewController() instanceof com.miletor.viewcontrollers.InfoViewController);
		// The learning tab's label returns to tab 0 and its home grid.
		assertTrue(phone.perform("tap:Learn Korean").contains("Phrase book"));
		assertEquals(0, activity.getCurrentTabIndex());
	}
}
