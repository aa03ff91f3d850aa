/*
 * Checks the text handlers of four scripts. Urdu letters take their initial, medial or final
 * forms, Hindi and Telugu come back unchanged, and Hebrew and Arabic reverse each number.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;

import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScriptHandlersTest {

	@Test
	public void urduLettersAreShapedByTheirPlace() {
		// PEH + KEHEH + PEH: initial, medial, final forms
		assertEquals("\uFB58\uFB91\uFB57", UrduHandler.formatUrdu2("\u067E\u06A9\u067E"));
	}

	@Test
	public void hindiAndTeluguKeepTheirText() {
		assertEquals("नमस्ते", HindiHandler.formatHindi("नमस्ते"));
		assertEquals("నమస్కారం", TeluguHandler.format("నమస్కారం"));
	}

	@Test
	public void numbersAreReversedWholeWhenAShorterOneStartsTheSameDigits() {
		// "12" is also how "123" starts, yet each number is reversed whole: "12 x 123" becomes "21
		// x 321".
		assertEquals("21 x 321", HebrewHandler.formatHebrew("12 x 123"));
		// The Arabic handler also writes the reversed numbers in Arabic-Indic digits.
		assertEquals("\u0662\u0661 x \u0663\u0662\u0661", ArabicHandler.formatArabic("12 x 123"));
	}
}
