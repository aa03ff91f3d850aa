package com.android.utils.lang;

/**
 * Handler for localising to Urdu (ur): the Arabic shaping plus the letters Urdu adds
 */
public class UrduHandler {

  static {
    // letter, initial, final, medial (isolated is the letter itself)
    addGlyph("\u0679", "\uFB68", "\uFB67", "\uFB69"); // TTEH
    addGlyph("\u067E", "\uFB58", "\uFB57", "\uFB59"); // PEH
    addGlyph("\u0686", "\uFB7C", "\uFB7B", "\uFB7D"); // TCHEH
    addGlyph("\u0688", null, "\uFB89", null); // DDAL
    addGlyph("\u0691", null, "\uFB8D", null); // RREH
    addGlyph("\u0698", null, "\uFB8B", null); // JEH
    addGlyph("\u06A9", "\uFB90", "\uFB8F", "\uFB91"); // KEHEH
    addGlyph("\u06AF", "\uFB94", "\uFB93", "\uFB95"); // GAF
    addGlyph("\u06BA", null, "\uFB9F", null); // NOON GHUNNA
    addGlyph("\u06BE", "\uFBAC", "\uFBAB", "\uFBAD"); // HEH DOACHASHMEE
    addGlyph("\u06C1", "\uFBA8", "\uFBA7", "\uFBA9"); // HEH GOAL
    addGlyph("\u06CC", "\uFBFE", "\uFBFD", "\uFBFF"); // FARSI YEH
    addGlyph("\u06D2", null, "\uFBAF", null); // YEH BARREE
  }

  private static void addGlyph(String letter, String initial, String final_, String medial) {
    ArabicHandler.glyphs.put(letter, new ArabicGlyph(letter, letter, initial, final_, medial));
  }

  public static String formatUrdu2(String text) {
    return ArabicHandler.formatArabic(text);
  }
}
