/*
 * Declares a single boolean query, isPlaying, that implementers must answer.
 */
package com.miletor.ko;

public interface AudioListener
{
	boolean isPlaying();
}
