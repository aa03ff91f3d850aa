package com.android.utils.lang;

/**
 * Handler for localising to Marathi (mr)
 */
public class MarathiHandler {
  /**
   * Returns the text unchanged; no Marathi-specific formatting is applied.
   */
  public static String formatMarathi(String text) {
    return text;
  }
}
