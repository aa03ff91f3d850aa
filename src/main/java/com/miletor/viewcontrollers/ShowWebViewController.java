/*
 * Shows one web page, chosen by the type number in the bundle, with a title scaled by the font
 * factor. The constructor sets up the WebView and then picks the page: 0 is the help asset named
 * by a string resource, 1 the impressum asset, 2 a pronunciation asset named by the learning
 * language code, and 3 a title and URL taken from the bundle. Any other type loads nothing and
 * leaves the title as laid out.
 */
package com.miletor.viewcontrollers;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.ko.R;

public class ShowWebViewController extends AbstractViewController {

	public WebView webView;
	public int type;

	public TextView titleTextView;
	public View mainViewContainer;

	public float textSize3;

	public ShowWebViewController(AbstractTabRootManager mgr, Bundle info) {
		super(mgr, R.layout.rd_web_page);

		try {

			textSize3 = getActivity().getTextSize3();
			float fontFactor = getActivity().getOtherTextFontSizeFactor();

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			mainViewContainer = findViewById(R.id.main_view_container);
			webView = (WebView) findViewById(R.id.web_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontFactor);

			webView.getSettings().setBuiltInZoomControls(true);
			// Zoom controls and JavaScript are enabled before any page is loaded.
			webView.getSettings().setJavaScriptEnabled(true);

			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning false keeps link navigation inside this WebView.
					return false;
				}

			});

			type = info.getInt("WEB_VIEW_TYPE");

			if (type == 0) {
				titleTextView.setText(StringUtils.getStringTabHelpInfo());
				webView.loadUrl("file:///android_asset/html/" + getString(R.string.helpfile_name));
			} else if (type == 1) {
				titleTextView.setText(getString(R.string.impressum));
				webView.loadUrl("file:///android_asset/html/" + "impressum.html");
			} else if (type == 2) {
				titleTextView.setText(getString(R.string.pronunciation));
				webView.loadUrl("file:///android_asset/pronunciataion/" + Utils.getLearingLanguageCode() + ".htm");
			} else if (type == 3) {
				// These keys must match what the caller puts in the bundle, including the trailing
				// space in the title key.
				titleTextView.setText(info.getString("KEY_TITLE "));
				webView.loadUrl(info.getString("KEY_TARGET_URL"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Layout weights are read again so the values resolved for the new configuration apply
			// to the container and the web view.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) webView.getLayoutParams();
			lp.weight = getResources().getInteger(R.integer.list_verti);
			webView.setLayoutParams(lp);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the title follows the font factor; the web content is not resized here.
			if (Constants.KEY_FONT_FACTOR_OTHETRS.equals(key)) {
				float fontFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontFactor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
