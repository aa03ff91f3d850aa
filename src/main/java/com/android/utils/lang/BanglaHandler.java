package com.android.utils.lang;

/**
 * Handler for localising to Bangla (bn)
 */
public class BanglaHandler {
  /**
   * Returns the text unchanged; no Bangla-specific formatting is applied.
   */
  public static String formatBangla(String text) {
    return text;
  }
}
