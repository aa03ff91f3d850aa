/*
 * Holds one character or character sequence together with its isolated, initial, final and medial
 * presentation forms, where a null form means the glyph cannot take that position. The three
 * canConnect methods read connectivity only from which forms are null, and equality and hashing
 * depend only on the characters string, so two glyphs with equal characters but different forms
 * compare equal.
 */
package com.android.utils.lang;

import java.util.Formatter;

public class ArabicGlyph {
  public String characters;

  public String isolatedForm;
  public String initialForm;
  public String finalForm;
  public String medialForm;

  public ArabicGlyph(String characters, String isolatedForm, String initialForm, String finalForm,
      String medialForm) {
    this.characters = characters;
    this.isolatedForm = isolatedForm;
    this.initialForm = initialForm;
    this.finalForm = finalForm;
    this.medialForm = medialForm;
  }

  // For debugging purpose
  public static String dumpUnicode(String str) {
    StringBuilder sb = new StringBuilder();
    char[] chars = str.toCharArray();
    for (Character c : chars) {
      sb.append(new Formatter().format("\\u%04x", (int) c));
      sb.append("\n");
    }
    return sb.toString();
  }

  /**
   * A glyph usable in the middle of a joined run needs a medial form; the initial and final forms
   * are not checked here.
   */
  public boolean canConnectToBoth() {
    return medialForm != null;
  }

  public boolean canConnectToNext() {
    return initialForm != null;
  }

  public boolean canConnectToPrevious() {
    return finalForm != null;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    ArabicGlyph other = (ArabicGlyph) obj;
    // Only characters take part in comparison, which matches hashCode below.
    if (characters == null) {
      if (other.characters != null) return false;
    } else if (!characters.equals(other.characters)) return false;
    return true;
  }

  public String getCharacters() {
    return characters;
  }

  public String getFinalForm() {
    return finalForm;
  }

  public String getInitialForm() {
    return initialForm;
  }

  public String getIsolatedForm() {
    return isolatedForm;
  }

  public String getMedialForm() {
    return medialForm;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((characters == null) ? 0 : characters.hashCode());
    return result;
  }

  /**
   * Counts UTF-16 chars, so a two-char sequence is a ligature while a single letter is not.
   */
  public boolean isLigature() {
    return characters.length() > 1;
  }

  @Override
  public String toString() {
    return "ArabicGlyph [characters=" +
           dumpUnicode(characters) + ", isLigature()=" + isLigature() + ", canConnectToPrevious()=" +
           canConnectToPrevious() + ", canConnectToNext()=" + canConnectToNext() +
           ", canConnectToBoth()=" + canConnectToBoth() + "]";
  }

}
