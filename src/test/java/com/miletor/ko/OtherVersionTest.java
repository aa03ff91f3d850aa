/*
 * Calls app code directly rather than through screens. It covers custom registration against a
 * separate registration server, the placement-test database queries, the route parser fed from the
 * local HTTP server, and the step hint dialog. Each test starts the app at home first, since the
 * database, preferences and served URLs come from that start. Network calls get fixed settle times
 * before their effects on preferences or dialogs are checked.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.android.utils.Constants;
import com.android.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.miletor.viewcontrollers.StepsViewController;
import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.utility.route.GMapV2Direction;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.regserver.RegServer;

/** What the screens of the other version call: registration, placement-test queries, route points, step hints. */
public class OtherVersionTest extends PhoneTestBase {

	@Test
	public void registerSignOutAndSignInAtTheRegistrationServer() throws Exception {
		// The server's address comes from reg.url() and is written into urls.json.
		RegServer reg = new RegServer(0);
		try {
			serve("{\"REG_SERVER_URL\": \"" + reg.url() + "\"}");
			FiftyLanguagesActivity activity = startAtHome();
			// Before any sign-in the ad flag is off.
			assertFalse(activity.isAdRemoved());

			// The password is sent as its MD5 hash, and settling gives the request time to return.
			activity.registerCustom("ann@example.com", Utils.getMd5Hash("secret1"), "Ann", "Lee");
			phone.settle(1500);
			// 3 is the default read back when nothing is stored; 2 is what a successful custom
			// sign-in leaves.
			assertEquals(2, prefs().getInt("KEY_SIGNIN_TYPE", 3));
			assertEquals("ann@example.com", prefs().getString("KEY_SIGNIN_EMAIL_ID", null));
			assertTrue(activity.isAdRemoved());

			activity.signOutCustom();
			phone.settle(1000);
			assertEquals(3, prefs().getInt("KEY_SIGNIN_TYPE", 3));

			// A wrong password leaves the type at 3 and opens an error dialog. That dialog is
			// closed with OK so the later checks see newer dialogs.
			activity.sigiInCustom("ann@example.com", Utils.getMd5Hash("wrong12"));
			phone.settle(1500);
			assertEquals(3, prefs().getInt("KEY_SIGNIN_TYPE", 3));
			assertTrue(phone.show("wrong password", false).contains("The email address or the password is wrong."));
			phone.perform("button:OK");

			activity.sigiInCustom("ann@example.com", Utils.getMd5Hash("secret1"));
			phone.settle(1500);
			assertEquals(2, prefs().getInt("KEY_SIGNIN_TYPE", 3));
			assertEquals("Ann", prefs().getString("KEY_SIGNIN_FIRST_NAME", null));

			// Registering the same email again is refused with its own message.
			activity.registerCustom("ann@example.com", Utils.getMd5Hash("other12"), "Ann", "Other");
			phone.settle(1500);
			assertTrue(phone.show("second register", false).contains("This email address is already registered."));

			// With the server stopped, the same valid sign-in fails with the unreachable message.
			reg.stop();
			activity.sigiInCustom("ann@example.com", Utils.getMd5Hash("secret1"));
			phone.settle(1500);
			assertTrue(phone.show("server stopped", false).contains("The server cannot be reached."));
		} finally {
			// Also stops the server when an earlier assertion fails.
			reg.stop();
		}
	}

	@Test
	public void placementTestLessonDataPairsTheSentencesOfTheLessons() throws Exception {
		DatabaseAccessor db = startAtHome().getDatabaseAccessor();
		Vector<String[]> data = db.getPlacementTestLessonData(db.getLanguageId("EN"), db.getLanguageId("KO"), 1, 10, "EN", "KO", true);
		// Ten lessons of 18 rows each.
		assertEquals(10 * 18, data.size());
		boolean found = false;
		for (String[] row : data) {
			int position = Integer.parseInt(row[5]);
			// row[5] is a position with 20 slots per lesson, so lessons 1–10 span 0–199. Slots 0
			// and 1 of each lesson never appear, which leaves 18 of 20; position 2 is the first
			// sentence of lesson 1.
			assertTrue(position >= 0 && position < 200 && position % 20 >= 2);
			if ("I am here with you.".equals(row[0])) {
				found = true;
				assertEquals("저는 당신과 여기 있어요.", row[1]);
				assertEquals("jeoneun dangsingwa yeogi isseoyo.", row[2]);
				assertEquals(2, position);
			}
		}
		assertTrue(found);
		// Here the language ids are passed directly as strings, and with the last flag false,
		// column 2 comes back empty.
		assertEquals("", db.getPlacementTestLessonData("1", "3", 1, 10, "EN", "KO", false).get(0)[2]);
		// lessons 11 to 20 hold only their titles in the seed
		assertEquals(0, db.getPlacementTestLessonData("1", "3", 11, 20, "EN", "KO", true).size());
	}

	@Test
	public void placementTestVocabularyTakesWordsOfTheIdRange() throws Exception {
		DatabaseAccessor db = startAtHome().getDatabaseAccessor();
		List<String[]> words = db.getPlacementTestVocabularyRandomWords(1, 160, "KO", "EN", 12);
		// Exactly the requested 12 words come back, all with ids inside 1–160.
		assertEquals(12, words.size());
		for (String[] word : words) {
			int id = Integer.parseInt(word[0]);
			assertTrue(id >= 1 && id <= 160);
			// Column 2 is an image name built from the id, e.g. id 33 gives w0033.png. Column 1
			// must hold no @.
			assertEquals(String.format("w%04d.png", id), word[2]);
			assertFalse(word[1].contains("@"));
		}
		// A range of one id still asks for 12, but the first row is that word, with the KO text in
		// column 1 and the EN text in column 3.
		List<String[]> ball = db.getPlacementTestVocabularyRandomWords(33, 33, "KO", "EN", 12);
		assertEquals("공", ball.get(0)[1]);
		assertEquals("the ball", ball.get(0)[3]);
		// Asking for 100 words from 161–320 returns only ids above 160, however many rows come
		// back.
		for (String[] word : db.getPlacementTestVocabularyRandomWords(161, 320, "KO", "DE", 100)) {
			assertTrue(Integer.parseInt(word[0]) > 160);
		}
	}

	@Test
	public void directionsXmlGivesTheRoutePoints() throws Exception {
		// The base URL ends in ?, so whatever the app appends is query text and never changes the
		// path the server looks up.
		serve("{\"DIRECTION_BASE_URL\": \"%s/directions/xml?\"}");
		startAtHome();
		// The server maps only the request path to the folder, so every getDocument call lands on
		// this one file.
		File xml = new File(served, "directions/xml");
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), ("<DirectionsResponse><status>OK</status><route><leg><step><travel_mode>DRIVING</travel_mode>"
				+ "<start_location><lat>38.5</lat><lng>-120.2</lng></start_location>"
				+ "<end_location><lat>43.252</lat><lng>-126.453</lng></end_location>"
				+ "<polyline><points>_p~iF~ps|U_ulLnnqC_mqNvxq`@</points></polyline></step></leg></route></DirectionsResponse>").getBytes("UTF-8"));
		GMapV2Direction direction = new GMapV2Direction();
		List<LatLng> points = direction.getDirection(direction.getDocument(new LatLng(38.5, -120.2), new LatLng(43.252, -126.453), "driving"));
		// Five points are expected, with the start location first and the end location last.
		assertEquals(5, points.size());
		assertEquals(new LatLng(38.5, -120.2), points.get(0));
		assertEquals(40.7, points.get(2).latitude, 1e-9);
		assertEquals(-120.95, points.get(2).longitude, 1e-9);
		assertEquals(new LatLng(43.252, -126.453), points.get(4));

		// Without the file the server answers 404 with no body, and parsing gives no points.
		xml.delete();
		assertEquals(0, direction.getDirection(direction.getDocument(new LatLng(1, 2), new LatLng(3, 4), "driving")).size());
	}

	@Test
	public void stepHintsCanBeTurnedOff() throws Exception {
		FiftyLanguagesActivity activity = startAtHome();
		StepsViewController steps = new StepsViewController(activity.getTabRootManager(0));
		// The controller must be pushed onto tab 0 before it can show its hint dialog.
		activity.getTabRootManager(0).pushViewController(steps);
		steps.showStepAlertMessage(true, 1);
		String screen = phone.show("hint", false);
		assertTrue(screen.contains("Choose the correct translation."));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View checkedMessage = dialog.findViewById(R.id.tv_checked_message);
		// The confirmation line stays hidden until the checkbox text is tapped.
		assertEquals(View.GONE, checkedMessage.getVisibility());
		phone.perform("tap:Don't show these hints again");
		assertEquals(View.VISIBLE, checkedMessage.getVisibility());
		phone.perform("button:OK");
		// OK stores the choice, so the hint preference reads false.
		assertFalse(prefs().getBoolean(Constants.KEY_SHOW_STEPS_INSTRUCTION, true));

		steps.showStepAlertMessage(true, 2);
		// With hints off, step 2 opens no new dialog: the latest is still the first one, now
		// closed.
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		assertFalse(dialog.isShowing());
	}
}
