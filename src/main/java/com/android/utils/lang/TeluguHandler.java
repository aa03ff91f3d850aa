package com.android.utils.lang;

/**
 * Handler for localising to Telugu (te)
 */
public class TeluguHandler {
  public static String format(String text) {
    return text;
  }
}
