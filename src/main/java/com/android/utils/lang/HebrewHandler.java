package com.android.utils.lang;

import com.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handler for localising to Hebrew (he)
 */
public class HebrewHandler {

    /**
     * Holds only punctuation entries with no joining forms. Every mapped mark is therefore output
     * in its isolated form, the mark followed by U+200F.
     */
    public static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {
      {

        // Punctuation
        addGlyph("(", "(\u200F", null, null, null);
        addGlyph(")", ")\u200F", null, null, null);
        addGlyph("!", "!\u200F", null, null, null);
        addGlyph(".", ".\u200F", null, null, null);
        addGlyph(":", ":\u200F", null, null, null);
        addGlyph("\u060C", "\u060C\u200F", null, null, null);
        addGlyph(",", ",\u200F", null, null, null);
        addGlyph("?", "?\u200F", null, null, null);
      }

      public final void addGlyph(String normal, String isolated, String initial, String final_,
          String medial) {
        put(normal, new ArabicGlyph(normal, isolated, final_, initial, medial));
      }
    };

  public static String formatHebrew(String text) {
    // Right single quotation marks become ASCII apostrophes before the number reversal and glyph
    // mapping.
    text = text.replace('’', '\'');

    if (text.indexOf("[") < 0 || text.indexOf("]") < 0) {
      // This is the same number reversal as formatArabic, skipped when the text contains both '['
      // and ']'.
      StringBuffer reversedString = new StringBuffer(text);
      String[] numbers = Utils.findNumbers(text);
      if (numbers != null && numbers.length > 0) {
        int pIndex = text.length();
        // The walk goes last to first, and each search ends before the previous match.
        // Equal-length reversal keeps the indexes valid.
        for (int n = numbers.length - 1; n >= 0; n--) {
          int numberLen = numbers[n].length();
          pIndex = text.lastIndexOf(numbers[n], pIndex - numberLen);
          reversedString.replace(pIndex, pIndex + numberLen, (new StringBuffer(numbers[n])).reverse().toString());
        }
        text = reversedString.toString();
      }
    }

    StringBuilder sb = new StringBuilder(text.length());

    int size = text.length();

    for (int i = 0; i < size; i++) {

      // Is this character sequence a ligature?
      boolean ligature = false;
      ArabicGlyph glyph = null;

      String ch = String.valueOf(text.charAt(i));

      // \u0644 is LAM. \u0622 is ALEF WITH MADDA ABOVE
      // \u0644 is LAM. \u0623 is ALEF WITH HAMZA ABOVE
      // \u0644 is LAM. \u0624 is WAW WITH HAMZA ABOVE
      // \u0644 is LAM. \u0627 is ALEF
      if ((ch.equals("\u0644")) && (i + 1 < size)) {
        String sequence = text.substring(i, i + 2);
        glyph = glyphs.get(sequence);
        if (glyph != null) {
          ch = sequence;
          ligature = true;
        }
      }

      if (!ligature)
        glyph = glyphs.get(ch);

      // If for some reason we don't have this character in our list, just
      // append it (non-Arabic glyph).
      if (glyph == null) {
        // Unmapped characters, including every Hebrew letter, are copied unchanged.
        sb.append(ch);
        continue;
      }

      // Check whether the neighbouring characters can join this one.

      boolean previousIsConnectableToThis = false;
      boolean nextIsConnectableToThis = false;

      // No entry here has joining forms, so both flags stay false and the isolated branch is
      // always taken.
      if ((i > 0) && (glyphs.containsKey(String.valueOf(text.charAt(i - 1))))) {
        ArabicGlyph previous = glyphs.get(String.valueOf(text.charAt(i - 1)));
        previousIsConnectableToThis = previous.canConnectToNext();
      }

      if ((i < (size - 1)) && (glyphs.containsKey(String.valueOf(text.charAt(i + 1))))) {
        ArabicGlyph next = glyphs.get(String.valueOf(text.charAt(i + 1)));
        nextIsConnectableToThis = next.canConnectToPrevious();
      }

      String value = "";

      if (previousIsConnectableToThis && nextIsConnectableToThis && glyph.canConnectToBoth())
        value = glyph.getMedialForm();
      else if (previousIsConnectableToThis && glyph.canConnectToPrevious())
        value = glyph.getFinalForm();
      else if (nextIsConnectableToThis && glyph.canConnectToNext())
        value = glyph.getInitialForm();
      else
        value = glyph.getIsolatedForm();

      sb.append(value);
      if (ligature)
        i += glyph.getCharacters().length() - 1;

    }
    return sb.toString();
  }

}
