/*
 * Declares an empty public class with no fields or methods.
 */
package com.android.utils;

public class AccountUtils {
}
