// Stand-in for the taptwo ViewFlow library (org.taptwo.android.widget, android-viewflow), never published to a registry: only the members this app calls.
package org.taptwo.android.widget;

public interface TitleProvider {
	String getTitle(int position);
}
