/*
 * Declares no methods, so any class can implement it without adding code.
 */
package com.ui;

public interface CircleClickListener {
}
