/*
 * Tests the language quiz and the emergency-number screens. The expected values come from
 * tblCountryLanguages, read through the activity's database, and from the asset
 * json/EmergencyNumbers.json. Quiz tests find the asked country by the shown capital or name, then
 * tap the right or a wrong option through choose. Flags are compared pixel for pixel with the
 * app's raw/f<id> resources.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Language quiz and emergency numbers, on the countries of the seed and the asset json/EmergencyNumbers.json.
 */
public class WorldTest extends PhoneTestBase {

	private FiftyLanguagesActivity activity;

	@Before
	public void startHome() throws Exception {
		activity = startAtHome();
	}

	/** Rows of tblCountryLanguages: column → value, for the countries on the continent ("" for all). */
	private List<Map<String, String>> countries(String continent) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// LIKE with % on both sides matches the continent as a substring, so "" gives every row.
		Cursor c = activity.getDatabaseAccessor().rdb.rawQuery("SELECT * FROM tblCountryLanguages WHERE continent LIKE ?",
				new String[] { "%" + continent + "%" });
		while (c.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every column is kept as a string, keyed by its column name.
				row.put(c.getColumnName(i), c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private Map<String, String> country(String column, String value) {
		for (Map<String, String> row : countries("")) {
			// Returns the first row whose column equals the value, or null if none does.
			if (row.get(column).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The flag raw/f<id> that the app ships. */
	private Bitmap flag(String id) {
		// Looks up the raw resource named f plus the id and decodes it.
		return BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("f" + id, "raw", activity.getPackageName()));
	}

	/** Taps the option showing the answer (right) or another one. */
	private void choose(String answer, boolean right) {
		phone.tap(option(OPTIONS, answer, right));
		phone.settle(300);
	}

	@Test
	public void quizShowsACapitalAndCountsTheRightCountryUntilTheScoreIsSaved() throws Exception {
		// Tapping Australia gives the Oceania countries.
		String screen = phone.perform("tap:Language quiz", "tap:Find the country", "tap:Show the capital", "tap:Australia");
		// One question for each Oceania row.
		int total = countries("Oceania").size();
		assertTrue(screen, screen.contains("Countries to capitals"));
		for (int q = 1; q <= total; q++) {
			// The title counts questions as q/total.
			assertEquals(q + "/" + total, text(R.id.title_text_view));
			Map<String, String> asked = country("capital", text(R.id.top_text_view));
			assertEquals("Oceania", asked.get("continent"));
			if (q == 1) {
				// One wrong choice, in the first question only, sets the error count to 1.
				choose(asked.get("countryName"), false);
				assertEquals("1", text(R.id.error_count));
				phone.perform("wait:1");
			}
			choose(asked.get("countryName"), true);
			assertEquals(asked.get("capital"), text(R.id.bottom_capital_view));
			assertEquals(Integer.toString(q), text(R.id.success_count));
			// Waits for the next question, or after the last for the save dialog.
			screen = phone.perform("wait:3");
		}
		assertTrue(screen, screen.contains("Save your result?"));
		screen = phone.perform("type:Mina", "button:Save");
		// total right answers and one error, in integer division: with 14 countries, 1400 / 15
		// gives 93.
		int percent = total * 100 / (total + 1);
		assertTrue(screen, screen.contains("[TextView] " + percent + " %\n") && screen.contains("[TextView] Mina\n"));
	}

	@Test
	public void flagQuizShowsTheFlagsOfTheChoicesAndAsksForTheCountry() throws Exception {
		phone.perform("tap:Language quiz", "tap:Find the flag", "tap:Show the country", "tap:Asia");
		Map<String, String> asked = country("countryName", text(R.id.top_text_view));
		assertEquals("Asia", asked.get("continent"));
		boolean shown = false;
		for (int id : new int[] { R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4 }) {
			// At least one of the four images must match the asked country's flag pixel for pixel.
			shown |= ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap().sameAs(flag(asked.get("id")));
		}
		assertTrue(shown);
	}

	@Test
	public void languageQuizAsksForTheLanguageOfACountry() throws Exception {
		phone.perform("tap:Language quiz", "tap:Find the language", "tap:Show the country", "tap:Europe");
		Map<String, String> asked = country("countryName", text(R.id.top_text_view));
		choose(asked.get("mainLanguageName"), true);
		assertEquals("1", text(R.id.success_count));
		// The bottom view starts with the language name and may add more after it.
		assertTrue(text(R.id.bottom_language_view).startsWith(asked.get("mainLanguageName")));
	}

	@Test
	public void otherChoicesTakeEnglishSpanishAndPortugueseOnlyFromTheirMainCountries() throws Exception {
		Set<String> offered = new HashSet<String>();
		for (int i = 0; i < 300; i++) {
			// The choices are pooled over 300 calls; column 1 of each row is a country name.
			for (Object row : activity.getDatabaseAccessor().getLanguageQuizTestData(false, "16", "DE", "Europe")) {
				offered.add(((String[]) row)[1]);
			}
		}
		// Brazil, the United States and Argentina stand for the languages whose choices come only
		// from these main countries; Mexico and Canada must never appear.
		assertTrue(offered.toString(), offered.containsAll(Arrays.asList("Brazil", "United States of America", "Argentina")));
		assertFalse(offered.toString(), offered.contains("Mexico") || offered.contains("Canada"));
	}

	/** The countries that json/EmergencyNumbers.json lists for the continent shown at the index. */
	private JSONArray emergencyNumbers(int continent) throws Exception {
		// The asset's top-level array has one array of countries per continent, in the order the
		// screen lists them.
		return new JSONArray(new String(Utils.getAssetsFileData(activity, "json/EmergencyNumbers.json"), "UTF-8")).getJSONArray(continent);
	}

	@Test
	public void emergencyNumbersOfACountryComeFromTheAssetAndWikipediaOpensInTheBrowser() throws Exception {
		// Continent index 1 is Asia; its third country is expected to be Japan.
		JSONObject japan = emergencyNumbers(1).getJSONObject(2);
		String screen = phone.perform("tap:Emergency numbers", "tap:Asia", "tap:" + japan.getString("country"));
		assertEquals("Japan", text(R.id.title_text_view));
		assertEquals(japan.getString("country_code"), text(R.id.tv_country_code));
		assertEquals(japan.getString("medical"), text(R.id.tv_medical));
		assertEquals(japan.getString("fire"), text(R.id.tv_fire));
		assertEquals(japan.getString("police"), text(R.id.tv_police));
		assertTrue(((BitmapDrawable) ((ImageView) view(R.id.iv_flag)).getDrawable()).getBitmap().sameAs(flag(japan.getString("flag_id"))));

		screen = phone.perform("tap:Wikipedia");
		// Wikipedia starts a VIEW intent with the emergency-number URL and no MIME type.
		assertTrue(screen, screen.contains("[started] " + Intent.ACTION_VIEW + " " + Constants.EMERGENCY_TELEPHONE_NUMBER_URL + " null\n"));
	}

	@Test
	public void eachContinentListsTheCountriesOfTheAssetWithTheirFlags() throws Exception {
		String screen = phone.perform("tap:Emergency numbers", "tap:Central America and the Caribbean");
		// Index 3 is Central America and the Caribbean.
		JSONArray countries = emergencyNumbers(3);
		ListView list = (ListView) view(R.id.list_view);
		assertEquals(countries.length(), list.getCount());
		for (int i = 0; i < countries.length(); i++) {
			// getChildAt(i) expects every row to be laid out, so the list must fit all countries.
			View row = list.getChildAt(i);
			assertEquals(countries.getJSONObject(i).getString("country"), ((TextView) row.findViewById(R.id.list_label)).getText().toString());
			Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getBitmap();
			// Each row's flag must match the flag id that the asset gives for that country.
			assertTrue(shown.sameAs(flag(countries.getJSONObject(i).getString("flag_id"))));
		}
		assertTrue(screen, screen.contains("[TextView] Central America and the Caribbean\n"));
	}
}
