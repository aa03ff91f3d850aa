package com.android.utils.lang;

import com.android.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ArabicHandler {


    /**
     * Keys are the exact source text: one char, or LAM plus the following char for ligatures.
     * formatArabic looks glyphs up only by these keys. A later put with an existing key replaces
     * the earlier entry.
     */
    public static Map<String, ArabicGlyph> glyphs = new HashMap<String, ArabicGlyph>() {{

        // \u0621 is HAMZA - doesn't connect with any letter
        addGlyph("\u0621", null, null, null);

        // \u0622 is ALEF WITH MADDA ABOVE - connects to previous only
        addGlyph("\u0622", "\uFE82", null, null);

        // \u0623 is ALEF WITH HAMZA ABOVE - connects to previous only
        addGlyph("\u0623", "\uFE84", null, null);

        // \u0624 is WAW WITH HAMZA ABOVE - connects to previous only
        addGlyph("\u0624", "\uFE86", null, null);

        // \u0625 is ALEF WITH HAMZA BELOW - connects to previous only
        addGlyph("\u0625", "\uFE88", null, null);

        // \u0626 is YEH WITH HAMZA ABOVE - connects to previous and next
        addGlyph("\u0626", "\uFE8A", "\uFE8B", "\uFE8C");

        // \u0627 is Arabic letter ALEF
        addGlyph("\u0627", "\uFE8E", null, null);

        // \u0628 is BEH - connects to previous and next
        addGlyph("\u0628", "\uFE90", "\uFE91", "\uFE92");

        // \u0629 is TEH MARBUTA
        addGlyph("\u0629", "\uFE94", null, null);

        // \u062A is TEH - connects to previous and next
        addGlyph("\u062A", "\uFE96", "\uFE97", "\uFE98");

        // \u062B is THEH - connects to previous and next
        addGlyph("\u062B", "\uFE9A", "\uFE9B", "\uFE9C");

        // \u062C is JEEM - connects to previous and next
        addGlyph("\u062C", "\uFE9E", "\uFE9F", "\uFEA0");

        // \u062D is HAH - connects to previous and next
        addGlyph("\u062D", "\uFEA2", "\uFEA3", "\uFEA4");

        // \u062E is KHAH - connects to previous and next
        addGlyph("\u062E", "\uFEA6", "\uFEA7", "\uFEA8");

        // \u062F is DAL - connects to previous only
        addGlyph("\u062F", "\uFEAA", null, null);

        // \u0630 is THAL
        addGlyph("\u0630", "\uFEAC", null, null);

        // \u0631 is REH
        addGlyph("\u0631", "\uFEAE", null, null);

        // \u0632 is ZAIN
        addGlyph("\u0632", "\uFEB0", null, null);

        // \u0633 is SEEN
        addGlyph("\u0633", "\uFEB2", "\uFEB3", "\uFEB4");

        // \u0634 is SHEEN
        addGlyph("\u0634", "\uFEB6", "\uFEB7", "\uFEB8");

        // \u0635 is SAD
        addGlyph("\u0635", "\uFEBA", "\uFEBB", "\uFEBC");

        // \u0636 is DAD
        addGlyph("\u0636", "\uFEBE", "\uFEBF", "\uFEC0");

        // \u0637 is TAH
        addGlyph("\u0637", "\uFEC2", "\uFEC3", "\uFEC4");

        // \u0638 is ZAH
        addGlyph("\u0638", "\uFEC6", "\uFEC7", "\uFEC8");

        // \u0639 is AIN
        addGlyph("\u0639", "\uFECA", "\uFECB", "\uFECC");

        // \u063A is GHAIN
        addGlyph("\u063A", "\uFECE", "\uFECF", "\uFED0");

        // \u0641 is FEH
        addGlyph("\u0641", "\uFED2", "\uFED3", "\uFED4");

        // \u0642 is QAF
        addGlyph("\u0642", "\uFED6", "\uFED7", "\uFED8");

        // \u0643 is KAF
        addGlyph("\u0643", "\uFEDA", "\uFEDB", "\uFEDC");

        // \u0644 is LAM
        addGlyph("\u0644", "\uFEDE", "\uFEDF", "\uFEE0");

        // \u0645 is MEEM
        addGlyph("\u0645", "\uFEE2", "\uFEE3", "\uFEE4");

        // \u0646 is NOON
        addGlyph("\u0646", "\uFEE6", "\uFEE7", "\uFEE8");

        // \u0647 is HEH
        addGlyph("\u0647", "\uFEEA", "\uFEEB", "\uFEEC");

        // \u0648 is WAW
        addGlyph("\u0648", "\uFEEE", null, null);

        // \u0649 is ALEF MAKSURA
        addGlyph("\u0649", "\uFEF0", null, null);

        // \u064A is YEH
        addGlyph("\u064A", "\uFEF2", "\uFEF3", "\uFEF4");

        // LIGATURES
        // \u0644 is LAM and \u0622 is ALEF WITH MADDA ABOVE
        addGlyph("\u0644\u0622", "\uFEF5", "\uFEF6", null, null);

        // \u0644 is LAM and \u0623 is ALEF WITH HAMZA ABOVE
        addGlyph("\u0644\u0623", "\uFEF7", "\uFEF8", null, null);

        // \u0644 is LAM and \u0624 is WAW WITH HAMZA ABOVE
        addGlyph("\u0644\u0624", "\uFEF9", "\uFEFA", null, null);

        // \u0644 is LAM and \u0627 is ALEF
        addGlyph("\u0644\u0627", "\uFEFB", "\uFEFC", null, null);

        // PUNCTUATION
        addGlyph(",", "\u060C", null, null, null);
        addGlyph(";", "\u061B", null, null, null);
        addGlyph("?", "\u061F", null, null, null);
        addGlyph("?", "\u061F", null, null, null);
        addGlyph("-", "\u0640", null, null, null);
        addGlyph("%", "\u066A", null, null, null);
        addGlyph(")", ")\u200F", null, null, null);
        addGlyph("!", "!\u200F", null, null, null);
        addGlyph(".", ".\u200F", null, null, null);
        addGlyph(":", ":\u200F", null, null, null);
        addGlyph("\u060C", "\u060C\u200F", null, null, null);
        addGlyph(",", ",\u200F", null, null, null);

        // Numbers
        addGlyph("0", "\u0660", null, null, null);
        addGlyph("1", "\u0661", null, null, null);
        addGlyph("2", "\u0662", null, null, null);
        addGlyph("3", "\u0663", null, null, null);
        addGlyph("4", "\u0664", null, null, null);
        addGlyph("5", "\u0665", null, null, null);
        addGlyph("6", "\u0666", null, null, null);
        addGlyph("7", "\u0667", null, null, null);
        addGlyph("8", "\u0668", null, null, null);
        addGlyph("9", "\u0669", null, null, null);
      }

      public final void addGlyph(String normal, String isolated, String initial, String final_,
          String medial) {
        put(normal, new ArabicGlyph(normal, isolated, final_, initial, medial));
      }


      // The isolated form is the character itself
      public final void addGlyph(String normal, String final_, String initial, String medial) {
        put(normal, new ArabicGlyph(normal, normal, initial, final_, medial));
      }
    };

  public static String formatArabic(String text) {

    // Without a [...] container, every number in the string is reversed.
    if (text.indexOf("[") < 0 || text.indexOf("]") < 0) {
      // Number reversal runs only when the text lacks '[' or ']'. Reversing a digit run keeps its
      // length, so indexes found in text stay valid in reversedString.
      StringBuffer reversedString = new StringBuffer(text);
      String[] numbers = Utils.findNumbers(text);
      if (numbers != null && numbers.length > 0) {
        int pIndex = text.length();
        // Walks numbers from last to first, which assumes they are listed in order of appearance.
        // Searching from pIndex - numberLen makes each match end at or before the previous match's
        // start, so a repeated number maps to a distinct position. Example "a 12 b 345": "345" is
        // found at 7 and becomes "543", then "12" is found at 2 and becomes "21". A number not
        // found gives -1, and replace then throws.
        for (int n = numbers.length - 1; n >= 0; n--) {
          int numberLen = numbers[n].length();
          pIndex = text.lastIndexOf(numbers[n], pIndex - numberLen);
          reversedString.replace(pIndex, pIndex + numberLen, (new StringBuffer(numbers[n])).reverse().toString());
        }
        text = reversedString.toString();
      }
    }

    // This is only the initial capacity. Output can be longer, because some entries map one char
    // to two.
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
        // Only LAM starts a two-char lookup. On a table hit, the pair is shaped as one glyph and
        // its second char is skipped below.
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
        sb.append(ch);
        continue;
      }

      // Check whether the neighbouring characters can join this one.

      boolean previousIsConnectableToThis = false;
      boolean nextIsConnectableToThis = false;

      // Neighbours are looked up as single chars. A neighbour joins only if it is a one-char key
      // with a non-null initial form (previous) or final form (next).
      if ((i > 0) && (glyphs.containsKey(String.valueOf(text.charAt(i - 1))))) {
        ArabicGlyph previous = glyphs.get(String.valueOf(text.charAt(i - 1)));
        previousIsConnectableToThis = previous.canConnectToNext();
      }

      if ((i < (size - 1)) && (glyphs.containsKey(String.valueOf(text.charAt(i + 1))))) {
        ArabicGlyph next = glyphs.get(String.valueOf(text.charAt(i + 1)));
        nextIsConnectableToThis = next.canConnectToPrevious();
      }

      String value = "";

      // Forms are tried in a fixed order. Medial needs both neighbours joining; otherwise final,
      // then initial, and isolated as the fallback. For example, BEH between two BEHs gets
      // getMedialForm().
      if (previousIsConnectableToThis && nextIsConnectableToThis && glyph.canConnectToBoth())
        value = glyph.getMedialForm();
      else if (previousIsConnectableToThis && glyph.canConnectToPrevious())
        value = glyph.getFinalForm();
      else if (nextIsConnectableToThis && glyph.canConnectToNext())
        value = glyph.getInitialForm();
      else
        value = glyph.getIsolatedForm();

      sb.append(value);
      // Skips the ligature's second char, and the loop's i++ moves past it. For example, LAM+ALEF
      // at i=3 consumes 3 and 4, and the next i is 5.
      if (ligature)
        i += glyph.getCharacters().length() - 1;
   }
    return sb.toString();
  }
}
