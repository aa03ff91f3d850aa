package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.google.android.gms.maps.model.Marker;
import com.miletor.viewcontrollers.LanguageQuizViewController;
import com.miletor.viewcontrollers.LearnAboutTheWorldViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

/**
 * Language quiz, learn about the world and emergency numbers, on the countries of the seed, the asset
 * json/EmergencyNumbers.json and anthems served on 127.0.0.1.
 */
public class WorldTest extends PhoneTestBase {

	private FiftyLanguagesActivity activity;

	@Before
	public void startHome() throws Exception {
		serve("{\"ANTHEM_DIR_URL\": \"%s/anthems/\"}");
		for (int id = 1; id <= 29; id++) {
			put("anthems/" + id + ".mp3");
		}
		activity = startAtHome();
		recordSounds(1000);
	}

	/** Rows of tblCountryLanguages: column → value, for the countries on the continent ("" for all). */
	private List<Map<String, String>> countries(String continent) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		Cursor c = activity.getDatabaseAccessor().rdb.rawQuery("SELECT * FROM tblCountryLanguages WHERE continent LIKE ?",
				new String[] { "%" + continent + "%" });
		while (c.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.put(c.getColumnName(i), c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private Map<String, String> country(String column, String value) {
		for (Map<String, String> row : countries("")) {
			if (row.get(column).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The flag raw/f<id> that the app ships. */
	private Bitmap flag(String id) {
		return BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("f" + id, "raw", activity.getPackageName()));
	}

	/** Taps the option showing the answer (right) or another one. */
	private void choose(String answer, boolean right) {
		phone.tap(option(OPTIONS, answer, right));
		phone.settle(300);
	}

	@Test
	public void quizShowsACapitalAndCountsTheRightCountryUntilTheScoreIsSaved() throws Exception {
		String screen = phone.perform("tap:Language quiz", "tap:Find the country", "tap:Show the capital", "tap:Australia");
		int total = countries("Oceania").size();
		assertTrue(screen, screen.contains("Countries to capitals"));
		for (int q = 1; q <= total; q++) {
			assertEquals(q + "/" + total, text(R.id.title_text_view));
			Map<String, String> asked = country("capital", text(R.id.top_text_view));
			assertEquals("Oceania", asked.get("continent"));
			if (q == 1) {
				choose(asked.get("countryName"), false);
				assertEquals("1", text(R.id.error_count));
				phone.perform("wait:1");
			}
			choose(asked.get("countryName"), true);
			assertEquals(asked.get("capital"), text(R.id.bottom_capital_view));
			assertEquals(Integer.toString(q), text(R.id.success_count));
			screen = phone.perform("wait:3");
		}
		assertTrue(screen, screen.contains("Save your result?"));
		screen = phone.perform("type:Mina", "button:Save");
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
		assertTrue(text(R.id.bottom_language_view).startsWith(asked.get("mainLanguageName")));
	}

	/** Home > language quiz > learn about the world > Europe. */
	private String worldMenu() throws Exception {
		return phone.perform("tap:Language quiz", "tap:Learn about the world", "tap:Europe");
	}

	private LearnAboutTheWorldViewController world() {
		return (LearnAboutTheWorldViewController) activity.getTabRootManager(activity.getCurrentTabIndex()).getTopViewController();
	}

	@Test
	public void worldShowsTheCountriesOfTheContinentOnTheMapAndPlaysAnAnthem() throws Exception {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		worldMenu();
		String screen = phone.perform("wait:3", "button:OK", "wait:1");
		List<Map<String, String>> europe = countries("Europe");
		List<Marker> markers = world().mMap.getMarkers();
		assertEquals(europe.size(), markers.size());
		for (int i = 0; i < europe.size(); i++) {
			assertEquals(Double.parseDouble(europe.get(i).get("latitude")), markers.get(i).getPosition().latitude, 1e-9);
		}
		Map<String, String> first = europe.get(0);
		assertEquals(first.get("countryName"), text(R.id.viewflowindic));
		assertEquals(first.get("capital"), text(R.id.capital_name));
		assertEquals(first.get("utc"), text(R.id.utc_value));
		assertEquals(first.get("anthem"), text(R.id.anthem_names));
		assertTrue(screen, screen.contains("[TextView] Europe\n"));
		assertFalse(prefs().getBoolean(Constants.KEY_SHOULD_DOWNLOAD_ANTHEM_FILES, true));
		assertEquals("anthems/" + first.get("id") + ".mp3", new String(java.nio.file.Files.readAllBytes(
				appFile("ANTHEM", first.get("id") + ".mp3").toPath()), "UTF-8"));

		phone.tap(view(R.id.anthem_play_button));
		assertEquals(DataSource.toDataSource(appFile("ANTHEM", first.get("id") + ".mp3").getAbsolutePath()), played.get(played.size() - 1));

		View flow = view(R.id.viewflow);
		long t = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 20, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 20, 0));
		assertEquals(europe.get(1).get("countryName"), text(R.id.viewflowindic));
		assertEquals(europe.get(1).get("capital"), text(R.id.capital_name));
	}

	/** The map of Europe, its anthems not downloaded beforehand; returns the id of its first country. */
	private String europeWithoutAnthems() throws Exception {
		prefs().edit().putBoolean(Constants.KEY_SHOULD_DOWNLOAD_ANTHEM_FILES, false).commit();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		worldMenu();
		phone.perform("wait:3", "button:OK", "wait:1");
		return countries("Europe").get(0).get("id");
	}

	@Test
	public void anAnthemNotYetThereIsDownloadedWhenPlayed() throws Exception {
		String id = europeWithoutAnthems();
		assertFalse(appFile("ANTHEM", id + ".mp3").exists());
		phone.tap(view(R.id.anthem_play_button));
		assertEquals("Downloading audio file…", toast());
		phone.perform("wait:1");
		assertTrue(appFile("ANTHEM", id + ".mp3").exists());
		assertEquals(DataSource.toDataSource(appFile("ANTHEM", id + ".mp3").getAbsolutePath()), played.get(played.size() - 1));
	}

	@Test
	public void anAnthemTheServerDoesNotHaveGivesItsMessage() throws Exception {
		String id = europeWithoutAnthems();
		new java.io.File(served, "anthems/" + id + ".mp3").delete();
		phone.tap(view(R.id.anthem_play_button));
		phone.perform("wait:1");
		assertEquals("The server cannot be reached. Please try again later.", toast());
		assertTrue(played.isEmpty());
	}

	@Test
	public void withoutLocationPermissionTheWorldAsksForIt() throws Exception {
		String screen = worldMenu();
		assertTrue(screen, screen.contains("[TextView] Asia\n"));
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void theQuizStillQuizzesAfterTheWorldMenu() throws Exception {
		phone.perform("tap:Language quiz", "tap:Learn about the world", "back", "tap:Find the language", "tap:Show the country", "tap:Europe");
		assertTrue(activity.getTabRootManager(activity.getCurrentTabIndex()).getTopViewController() instanceof LanguageQuizViewController);
	}

	/** The countries that json/EmergencyNumbers.json lists for the continent shown at the index. */
	private JSONArray emergencyNumbers(int continent) throws Exception {
		return new JSONArray(new String(Utils.getAssetsFileData(activity, "json/EmergencyNumbers.json"), "UTF-8")).getJSONArray(continent);
	}

	@Test
	public void emergencyNumbersOfACountryComeFromTheAssetAndWikipediaOpensInTheBrowser() throws Exception {
		JSONObject japan = emergencyNumbers(1).getJSONObject(2);
		String screen = phone.perform("tap:Emergency numbers", "tap:Asia", "tap:" + japan.getString("country"));
		assertEquals("Japan", text(R.id.title_text_view));
		assertEquals(japan.getString("country_code"), text(R.id.tv_country_code));
		assertEquals(japan.getString("medical"), text(R.id.tv_medical));
		assertEquals(japan.getString("fire"), text(R.id.tv_fire));
		assertEquals(japan.getString("police"), text(R.id.tv_police));
		assertTrue(((BitmapDrawable) ((ImageView) view(R.id.iv_flag)).getDrawable()).getBitmap().sameAs(flag(japan.getString("flag_id"))));

		screen = phone.perform("tap:Wikipedia");
		assertTrue(screen, screen.contains("[started] " + Intent.ACTION_VIEW + " " + Constants.EMERGENCY_TELEPHONE_NUMBER_URL + " null\n"));
	}

	@Test
	public void eachContinentListsTheCountriesOfTheAssetWithTheirFlags() throws Exception {
		String screen = phone.perform("tap:Emergency numbers", "tap:Central America and the Caribbean");
		JSONArray countries = emergencyNumbers(3);
		ListView list = (ListView) view(R.id.list_view);
		assertEquals(countries.length(), list.getCount());
		for (int i = 0; i < countries.length(); i++) {
			View row = list.getChildAt(i);
			assertEquals(countries.getJSONObject(i).getString("country"), ((TextView) row.findViewById(R.id.list_label)).getText().toString());
			Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getBitmap();
			assertTrue(shown.sameAs(flag(countries.getJSONObject(i).getString("flag_id"))));
		}
		assertTrue(screen, screen.contains("[TextView] Central America and the Caribbean\n"));
	}
}
