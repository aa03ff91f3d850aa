/*
 * Tests for the remove-ads purchase and the home-screen links, each starting from the home screen.
 * The two purchase tests differ only in whether PlayBilling holds a recorded purchase for the KO
 * product id before "Remove ads" is tapped. The third checks that each external link starts a VIEW
 * intent with its URL.
 */
package com.miletor.ko;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.utils.Constants;
import com.android.utils.Utils;

import org.junit.After;
import org.junit.Test;

import standin.billing.PlayBilling;

public class PurchaseTest extends PhoneTestBase {

	@After
	public void forgetPurchases() {
		// Purchases recorded through PlayBilling would otherwise carry into the next test and
		// license the app there.
		PlayBilling.reset();
	}

	@Test
	public void removeAdsStaysWhileTheStoreAnswersUnpaid() throws Exception {
		FiftyLanguagesActivity activity = startAtHome();
		String shown = phone.perform("tap:Remove ads");
		// With no purchase recorded, the store reports nothing paid, so the app shows its offline
		// message.
		assertTrue(shown, shown.contains("Please go online to make a purchase."));
		// "] Remove ads" matches the screen dump's line for the item, so the button is still
		// listed.
		assertTrue(shown, shown.contains("] Remove ads"));
		assertFalse(activity.isLicensed());
	}

	@Test
	public void aPurchaseTheStoreReportsLicensesTheAppAndRemovesTheItem() throws Exception {
		FiftyLanguagesActivity activity = startAtHome();
		// Records a purchase of the KO product id before the tap, so the store reports it as paid.
		PlayBilling.recordPurchaseForTest(Utils.getProductId("KO"));
		String shown = phone.perform("tap:Remove ads");
		assertFalse(shown, shown.contains("] Remove ads") || shown.contains("Please go online"));
		assertTrue(activity.isLicensed());
		// The licence outlives a restart, so the item stays hidden on the new screen too.
		assertFalse(phone.perform("restart").contains("] Remove ads"));
	}

	@Test
	public void homeLinksOpenTheBrowserWithTheirURLs() throws Exception {
		startAtHome();
		// Each pair is a home label and the Constants URL that tapping it must open.
		String[][] links = { { "Tests", Constants.TESTS_URL }, { "Crossword puzzles", Constants.CORSSWORD_PUZZLES_URL },
				{ "Translate", Constants.GOOGLE_TRANSLATE_URL }, { "More vocabulary", Constants.MORE_VACABULARY_URL },
				{ "Radio stations", Constants.RADIO_STATIONS_URL }, { "Buy the book", Constants.BUY_BOOK_URL } };
		for (String[] link : links) {
			String shown = phone.perform("tap:" + link[0]);
			// The intent line ends in " null", so the intent carries no MIME type.
			assertTrue(shown, shown.contains("[started] android.intent.action.VIEW " + link[1] + " null"));
		}
	}
}
