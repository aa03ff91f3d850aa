package com.android.utils.lang;

/**
 * Handler for localising to Hindi (hi)
 */
public class HindiHandler {
  public static String formatHindi(String text) {
    return text;
  }
}
