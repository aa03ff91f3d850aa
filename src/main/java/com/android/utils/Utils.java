/*
 * Static helpers and shared state for an Android app. init loads the default SharedPreferences,
 * the learning and native language codes, display scale, list padding and the AudioManager. It
 * must run before the preference getters and setters, the volume helpers and playFile, because
 * they all read those static fields. Font getters load typefaces from assets once and cache them,
 * and getTypeface picks one by uppercase language code. playFile and stopPlaying share
 * mediaPlayerRec, so each new playback first stops and releases the previous player; the rest are
 * standalone helpers for file-name patterns, GZIP, hashing, JSON comparison, network checks and
 * native ad binding.
 */
package com.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.miletor.ko.R;
import com.miletor.ko.VolumePreferencesActivity2;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

	/**
	 * Reset to false by init and set by the first playFile call afterwards, so the volume warning
	 * dialog is offered at most once per init.
	 */
	public static boolean isPlayed;
	/**
	 * The player most recently started by playFile; stopPlaying releases it and clears this field,
	 * so at most one player is tracked here.
	 */
	public static MediaPlayer mediaPlayerRec;
	/**
	 * Null until init runs; every getValue and putValue overload and the volume listener
	 * dereference it, so calling them earlier throws.
	 */
	public static SharedPreferences sharedPreference = null;
	public static String learningLanCode;
	public static String nativeLanCode;
	/**
	 * Display density from init, e.g. 2.0 on a screen twice the baseline density; stays 1 if init
	 * never ran.
	 */
	public static float scale = 1f;
	/**
	 * Pixel padding computed in init and applied by initListItemBackground; 0 until init runs.
	 */
	public static int padding;
	/**
	 * Kept in a static field because SharedPreferences holds registered listeners only weakly, so
	 * without this strong reference the listener could be garbage collected and stop firing.
	 */
	public static SharedPreferences.OnSharedPreferenceChangeListener ospcl;
	public static Typeface typeFace = Typeface.DEFAULT;
	/**
	 * Each language typeface below starts null and is filled lazily by its getter on first use,
	 * then reused for the rest of the process.
	 */
	public static Typeface arialTypeface = null;
	public static Typeface bengaliTypeface = null;
	public static Typeface hindiTypeface = null;
	public static Typeface marathiTypeface = null;
	public static Typeface teluguTypeface = null;
	public static Typeface arabicTypeface = null;
	public static Typeface persianTypeface = null;
	public static Typeface georgianTypeface = null;
	public static Typeface thaiTypeface = null;
	public static Typeface urduTypeface = null;
	public static Typeface punjabiTypeface = null;
	public static AudioManager audioManager;
	/**
	 * Text gravity chosen by setGravity and returned by getGravity(); LEFT by default, RIGHT for
	 * the codes setGravity treats as right-to-left.
	 */
	public static int gravity = Gravity.LEFT;

	/**
	 * Each pattern is used with matches(), so the whole file name must fit; {2,2} means exactly
	 * two, e.g. "AB-B0001.mp3" fits this one but "AB-B001.mp3" does not.
	 */
	public static final Pattern AUDIO_LESSON_PATTERN 		 		= Pattern.compile("[A-Z]{2,2}\\-B[0-9]{4,4}\\.mp3");
	/**
	 * Matches names like "ABvocab_0001.mp3": two capitals, "vocab_", four digits.
	 */
	public static final Pattern AUDIO_VOCABULARY_1_PATTERN 		= Pattern.compile("[A-Z]{2,2}vocab\\_[0-9]{4,4}\\.mp3");
	/**
	 * Matches names like "ABvocab_x01.mp3": a literal x followed by exactly two digits.
	 */
	public static final Pattern AUDIO_VOCABULARY_2_PATTERN 		= Pattern.compile("[A-Z]{2,2}vocab\\_x[0-9]{2,2}\\.mp3");
	/**
	 * Matches names like "LESSONS_ABCD001.mp3": four capitals then three digits.
	 */
	public static final Pattern AUDIO_BILINGUAL_PATTERN    		= Pattern.compile("LESSONS_[A-Z]{4,4}[0-9]{3,3}\\.mp3");
	/**
	 * Matches names like "alphabet_AB01.mp3"; the prefix is lowercase and case-sensitive.
	 */
	public static final Pattern AUDIO_ALPHABET_PATTERN 	    	= Pattern.compile("alphabet_[A-Z]{2,2}[0-9]{2,2}\\.mp3");
	/**
	 * The four ZIP patterns are combined by the one-argument isLanguageDependingZipFile; this one
	 * matches "AB12.zip".
	 */
	public static final Pattern ZIP_LESSON_PATTERN	       			= Pattern.compile("[A-Z]{2,2}[0-9]{2,2}\\.zip");
	/**
	 * Matches names like "ABmp3.zip".
	 */
	public static final Pattern ZIP_VOCABULARY_PATTERN	       		= Pattern.compile("[A-Z]{2,2}mp3\\.zip");
	/**
	 * Matches names like "ABCD-123.zip": four capitals, a hyphen, three digits.
	 */
	public static final Pattern ZIP_BILINGUAL_1_PATTERN    		= Pattern.compile("[A-Z]{4,4}\\-[0-9]{3,3}\\.zip");
	/**
	 * Matches names like "ABCD-all.zip"; "all" must be lowercase.
	 */
	public static final Pattern ZIP_BILINGUAL_2_PATTERN    		= Pattern.compile("[A-Z]{4,4}\\-all\\.zip");
	/**
	 * Local part of 1 to 256 allowed characters, an @, a domain label starting with a letter or
	 * digit (up to 65 chars), then one or more dot-prefixed labels; a domain without any dot never
	 * matches.
	 */
	public static final Pattern EMAIL_ADDRESS_PATTERN 				= Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
	
	public static boolean checkEmail(String email) {
		// Null returns false instead of throwing, and matches() requires the whole string to fit
		// the pattern, so surrounding spaces cause a mismatch.
		return email != null && EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	public static byte[] compress(byte[] content) throws IOException {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		OutputStream os = new GZIPOutputStream(ba);
		os.write(content);
		// Closing the GZIP stream writes the remaining compressed data and the trailer into ba;
		// reading ba before this would return an incomplete, undecodable stream.
		os.close();
		byte[] res = ba.toByteArray();
		ba.close();
		return res;
	}

	/**
	 * Broadcasts a launcher request for a home-screen shortcut that opens classToBeShortcut,
	 * guarded by an "INSTALLED" flag in a preferences file named after the package so the request
	 * is sent only once per install.
	 */
	public static void createShortCut(Context context, Class classToBeShortcut) {
		try {
			String pkNm = context.getPackageName();
			SharedPreferences prefs = context.getSharedPreferences(pkNm, 0);
			boolean isInstalled = prefs.getBoolean("INSTALLED", false);
			if (!isInstalled) {
				// mark installed
				prefs.edit().putBoolean("INSTALLED", true).commit();
				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcutIntent.putExtra("duplicate", false); // don't duplicate
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
				Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), R.drawable.icon);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

				Intent launchIntent = new Intent(context.getApplicationContext(), classToBeShortcut);
				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
				context.sendBroadcast(shortcutIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inverse of compress: reads the GZIP stream in 32-byte chunks until read returns -1 and
	 * collects the inflated bytes; input that isn't GZIP data throws IOException from the
	 * GZIPInputStream constructor or read.
	 */
	public static byte[] decompress(byte[] contentBytes) throws IOException {
		ByteArrayInputStream bs = new ByteArrayInputStream(contentBytes);
		GZIPInputStream gs = new GZIPInputStream(bs, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[32];
		int n;
		while ((n = gs.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		gs.close();
		bs.close();
		byte[] res = out.toByteArray();
		out.close();
		return res;
	}

	/**
	 * Returns every run of consecutive digits as a string in order of appearance, e.g. "a12b3c"
	 * gives {"12", "3"}; null or digit-free input gives an empty array, never null.
	 */
	public static final String[] findNumbers(String str) {
		String[] arr = null;
		if (str != null) {
			Pattern pattern = Pattern.compile("(\\d+)");
			Matcher matcher = pattern.matcher(str);
			List<String> l = new ArrayList<String>();
			while (matcher.find()) {
				l.add(matcher.group(1));
			}
			arr = new String[l.size()];
			l.toArray(arr);
		} else {
			arr = new String[0];
		}
		return arr;
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String source) {

		// API 24 and later need the flag overload; FROM_HTML_MODE_LEGACY keeps the same block
		// separation as the single-argument call used on older versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(source);
		}
	}

	/**
	 * Lazily loads the font on first call and caches it; the context is only needed that first
	 * time. getTypeface also uses this font for "HE".
	 */
	public static Typeface getArabicFont(Context context) {
		if (arabicTypeface == null) {
			arabicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansArabic.ttf");
		}
		return arabicTypeface;
	}

	public static Typeface getArialFont(Context context) {
		if (arialTypeface == null) {
			arialTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
		}
		return arialTypeface;
	}

	public static byte[] getAssetsFileData(Context context, String fileName) {
		byte[] data = null;
		try {
			InputStream ins = context.getAssets().open(fileName);
			byte[] buffer = new byte[2048];
			ByteArrayOutputStream ius = new ByteArrayOutputStream();
			int size = 0;
			while ((size = ins.read(buffer)) != -1) {
				ius.write(buffer, 0, size);
			}
			ins.close();
			data = ius.toByteArray();
			ius.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Case-insensitive lookup of a banner drawable by two-letter code, e.g. "De" or "DE" gives
	 * banner_de; null or an unknown code keeps banner_def, since equalsIgnoreCase(null) returns
	 * false rather than throwing.
	 */
	public static final int getBannerResourceID(String sellingLanguageCode) {
		int resId = R.drawable.banner_def;
		try {
			if ("ad".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ad;
			} else if ("af".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_af;
			} else if ("am".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_am;
			} else if ("ar".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ar;
			} else if ("be".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_be;
			} else if ("bg".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_bg;
			} else if ("bn".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_bn;
			} else if ("bs".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_bs;
			} else if ("ca".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ca;
			} else if ("cs".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_cs;
			} else if ("da".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_da;
			} else if ("de".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_de;
			} else if ("el".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_el;
			} else if ("em".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_em;
			} else if ("eo".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_eo;
			} else if ("es".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_es;
			} else if ("et".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_et;
			} else if ("fa".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_fa;
			} else if ("fi".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_fi;
			} else if ("fr".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_fr;
			} else if ("he".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_he;
			} else if ("hi".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_hi;
			} else if ("hr".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_hr;
			} else if ("hu".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_hu;
			} else if ("hy".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_hy;
			} else if ("id".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_id;
			} else if ("it".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_it;
			} else if ("ja".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ja;
			} else if ("ka".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ka;
			} else if ("kn".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_kn;
			} else if ("ko".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ko;
			} else if ("lt".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_lt;
			} else if ("lv".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_lv;
			} else if ("mk".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_mk;
			} else if ("mr".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_mr;
			} else if ("nl".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_nl;
			} else if ("nn".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_nn;
			} else if ("no".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_no;
			} else if ("pa".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_pa;
			} else if ("pl".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_pl;
			} else if ("pt".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_pt;
			} else if ("px".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_px;
			} else if ("ro".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ro;
			} else if ("ru".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ru;
			} else if ("sk".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_sk;
			} else if ("sl".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_sl;
			} else if ("sq".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_sq;
			} else if ("sr".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_sr;
			} else if ("sv".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_sv;
			} else if ("ta".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ta;
			} else if ("te".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_te;
			} else if ("th".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_th;
			} else if ("ti".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ti;
			} else if ("tr".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_tr;
			} else if ("uk".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_uk;
			} else if ("ur".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_ur;
			} else if ("vi".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_vi;
			} else if ("zh".equalsIgnoreCase(sellingLanguageCode)) {
				resId = R.drawable.banner_zh;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return resId;
	}

	public static Typeface getBengaliFont(Context context) {
		if (bengaliTypeface == null) {
			bengaliTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SutonnyMJ.ttf");
		}
		return bengaliTypeface;
	}

	/**
	 * The code is inserted into the regex without escaping, so it must contain no regex
	 * metacharacters; with "AB" the pattern matches e.g. "CDAB-012.zip".
	 */
	public static final Pattern getBilingual1ZipPattern(String bilingualCode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-[0-9]{3,3}\\.zip", bilingualCode));
	}

	/**
	 * Same shape as getBilingual1ZipPattern but ending in the literal "-all.zip", e.g.
	 * "CDAB-all.zip" for code "AB".
	 */
	public static final Pattern getBilingual2ZipPattern(String bilingualCode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "[A-Z]{2,2}%s\\-all\\.zip", bilingualCode));
	}

	/**
	 * Generate and return the bitmap
	 * 
	 * @param context
	 * @param assetFileName
	 * @return
	 * @throws IOException
	 */
	public static Bitmap getBitmapFromAsset(Context context, String assetFileName) throws IOException {
		// A missing asset makes open throw IOException; data that BitmapFactory can't decode
		// yields a null bitmap rather than an exception.
		AssetManager assetManager = context.getAssets();

		InputStream istr = assetManager.open(assetFileName);
		Bitmap bitmap = BitmapFactory.decodeStream(istr);

		return bitmap;
	}

	/**
	 * get display density dynamically
	 * 
	 * @param activity
	 * 
	 * @return display density
	 */
	public static float getDPIFactor(Activity activity) {

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scale factor relative to the 160 dpi baseline, e.g. 3.0 on a 480 dpi screen.
		return metrics.density;
	}

	/**
	 * Returns the full stack trace text of the exception, or null if writing it fails.
	 */
	public static final String getException(Exception exception) {
		String val = null;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			PrintWriter writer = new PrintWriter(bout);
			exception.printStackTrace(writer);
			// Closing the writer flushes its buffered text into bout; reading the bytes before
			// this could return an empty array.
			writer.close();
			byte[] buff = bout.toByteArray();
			bout.close();
			// Decoded with the platform default charset, matching how PrintWriter encoded it.
			val = new String(buff);
		} catch (Exception e) {
			val = null;
		}
		return val;
	}

	public static Typeface getGeorgianFont(Context context) {
		if (georgianTypeface == null) {
			georgianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_georgian.ttf");
		}
		return georgianTypeface;
	}

	/**
	 * Returns the value last stored by setGravity, or LEFT if it was never called.
	 */
	public static int getGravity() {
		return gravity;
	}

	/**
	 * Computes the same gravity as setGravity but returns it without changing the static field;
	 * matching is case-sensitive, so "ar" gives LEFT.
	 */
	public static int getGravity(Context context, String langCode) {
		int gravity = Gravity.LEFT;
		if ("AR".equals(langCode) || "FA".equals(langCode) || "HE".equals(langCode) || "UR".equals(langCode)) {
			gravity = Gravity.RIGHT;
		}
		return gravity;
	}

	/**
	 * return help url html
	 * 
	 * @return help url
	 */
	public static final String getHelpURL() {
		// Fallback when the default locale's language is not among Constants.ONLINE_HELP.
		String lang = "en";

		try {
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			// Loops over the whole list without breaking, so if several entries match
			// case-insensitively, the last one wins.
			for (int i = 0; i < Constants.ONLINE_HELP.length; i++) {
				if (Constants.ONLINE_HELP[i].equalsIgnoreCase(language)) {
					// Every match is lowercased; a "PT" entry becomes "pt_br" when the locale
					// country is BR, e.g. a pt-BR locale gives "pt_br" and pt-PT gives "pt".
					lang = Constants.ONLINE_HELP[i].equals("PT") ? ("BR".equalsIgnoreCase(locale.getCountry()) ? (Constants.ONLINE_HELP[i].toLowerCase() + "_br") : Constants.ONLINE_HELP[i].toLowerCase()) : Constants.ONLINE_HELP[i].toLowerCase();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The format string receives the scheme first and the language second; the scheme is https
		// from API 21 on, per isAbove4.
		return String.format(Locale.ENGLISH, Constants.FIFTY_LANGUAGES_HELP_FILE_URL, (isAbove4() ? "https" : "http" ), lang);
	}

	public static Typeface getHindiFont(Context context) {
		if (hindiTypeface == null) {
			hindiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_hindi.ttf");
		}
		return hindiTypeface;
	}
	/**
	 * Splits countree on single whitespace characters, maps each token through countryToLangMap
	 * and joins hits as "[A, B]"; e.g. "X Y Z" where only X and Z are mapped gives "[lx, lz]".
	 * Duplicate values are kept, unmapped or empty tokens from doubled spaces are skipped, and
	 * null input or no hit gives null.
	 */
	public static String getLanguages(String countree, Map<String, String> countryToLangMap) {
        String str = null;
        if (countree != null && countryToLangMap != null) {
            try {
                countree = countree.trim();
                if (countree.length() > 0) {
                    String[] arr = TextUtils.split(countree, "\\s");
                    for (int j = 0; j < arr.length; j++) {
                        String lang = countryToLangMap.get(arr[j]);
                        if (lang != null) {
                            if (str == null) {
                                str = lang;
                            } else {
                                str += ", " + lang;
                            }
                        }
                    }
                    if (str != null) {
                        str = "[" + str + "]";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

	/**
	 * @return the learingLanCode
	 */
	public static String getLearingLanguageCode() {
		return learningLanCode;
	}

	public static String getLearingLanguageName() {
		// Reads straight from preferences each time, so it needs init and returns null if the name
		// was never stored.
		return Utils.getValue(Constants.KEY_LEARNING_LANGUAGE_NAME);
	}

	/**
	 * The code is placed unescaped at the start, e.g. "AB" matches "AB07.zip" but not "AB7.zip".
	 */
	public static final Pattern getLessonZipPattern(String langcode) {
		return Pattern.compile(String.format(Locale.ENGLISH, "%s[0-9]{2,2}\\.zip", langcode));
	}

	public static Typeface getMarathiFont(Context context) {
		if (marathiTypeface == null) {
			// Uses the same asset file as getHindiFont but caches it in a separate field, so it is
			// created a second time.
			marathiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_hindi.ttf");
		}
		return marathiTypeface;
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; null input makes getBytes
	 * throw, which is caught, so the result is null.
	 */
	public static String getMd5Hash(String input) {
		String hash = null;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops sign extension: byte -1 prints as "ff" instead of
				// "ffffffff".
				sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
			}
			hash = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hash;
	}

	/**
	 * Returns Constants.OTHER_LANGUAGES with each code replaced by its override from the stored
	 * JSON array of {"k": old, "v": new} objects, dropping any code that equals the learning or
	 * native code, ignoring case.
	 */
	public static String[] getOtherLanguagesCodes(SharedPreferences sharedPreferences) {
		String[] arr = null;
		try {
			String str = sharedPreferences.getString("KEY_OTHER_LANG_PREF", null);
			Map<String, String> map = new HashMap<String, String>();
			if (str != null) {
				JSONArray ja = new JSONArray(str);
				int l = ja.length();
				for (int i = 0; i < l; i++) {
					JSONObject obj = ja.getJSONObject(i);
					// optString returns an empty string for a missing field, so an entry lacking
					// "v" maps its code to "", which then replaces that code in the result.
					map.put(obj.optString("k"), obj.optString("v"));
				}
			}
			String learningLanguageCode = getLearingLanguageCode();
			String nativeLanguageCode = getUserNativeLanguageCode();
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < Constants.OTHER_LANGUAGES.length; i++) {
				String code = Constants.OTHER_LANGUAGES[i];
				String newCode = (String) map.get(code);
				if (newCode != null) {
					code = newCode;
				}
				// If init left either language code null, this call throws and the catch makes the
				// method return null instead of an array.
				if (!learningLanguageCode.equalsIgnoreCase(code) && !nativeLanguageCode.equalsIgnoreCase(code)) {
					list.add(code);
				}
			}
			arr = new String[list.size()];
			list.toArray(arr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}

	public static Typeface getPersianFont(Context context) {
		if (persianTypeface == null) {
			persianTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nazaninb.ttf");
		}
		return persianTypeface;
	}

	public static final String getProductId(String langCode) {
		// Lowercases with the default locale, e.g. "DE" gives "language_de"; null input throws.
		return "language_" + langCode.toLowerCase();
	}

	public static Typeface getPunjabiFont(Context context) {
		if (punjabiTypeface == null) {
			punjabiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/punjabi.ttf");
		}
		return punjabiTypeface;
	}

	/**
	 * Stretches the whole source onto a new ARGB_8888 bitmap of exactly the given size without
	 * keeping the aspect ratio, e.g. 200x100 into 50x50 squashes it horizontally; the old bitmap
	 * is left as is.
	 */
	public static final Bitmap getResizeImage(Bitmap oldBitmap, int newWidth, int newHeight) {
		Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(newBitmap);
		Rect dst = new Rect(0, 0, newWidth, newHeight);
		Rect src = new Rect(0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());
		c.drawBitmap(oldBitmap, src, dst, null);
		c.save();
		return newBitmap;
	}

	/**
	 * Returns 1 when audioManager is null (init not run) or the call fails, since the exception is
	 * caught and the starting value kept.
	 */
	public static int getStreamMaxVolume(int streamType) {
		int index = 1;
		try{
			index = audioManager.getStreamMaxVolume(streamType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return index;
	}
	/**
	 * Same fallback of 1 as getStreamMaxVolume when audioManager is unavailable.
	 */
	public static int getStreamVolume(int streamType) {
		int index = 1;
		try{
			index = audioManager.getStreamVolume(streamType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return index;
	}

	public static Typeface getTeluguFont(Context context) {
		if (teluguTypeface == null) {
			teluguTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Telugu.ttf");
		}
		return teluguTypeface;
	}

	
	public static Typeface getThaiFont2(Context context) {
		if (thaiTypeface == null) {
			thaiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/droid_sans_thai.ttf");
		}
		return thaiTypeface;
	}

	/**
	 * Cuts at the first "@", e.g. "name@extra" gives "name"; a string without "@" comes back
	 * unchanged and null throws.
	 */
	public static final String getTrancatedSting(String str) {
		int index = str.indexOf("@");
		if (index >= 0) {
			str = str.substring(0, index);
		}
		return str;
	}

	/**
	 * Splits at the first "@": with getUL true "a@b@c" gives {"a", "b@c"}, with false {"a", ""};
	 * without "@" it gives {str, ""}.
	 */
	public static final String[] getTrancatedStings(String str, boolean getUL) {
		String[] arr = { str, "" };
		int index = str.indexOf("@");
		if (index >= 0) {
			arr[0] = str.substring(0, index);
			if (getUL) {
				arr[1] = str.substring(index + 1);
			}
		}
		return arr;
	}

	/**
	 * return static typeface
	 * 
	 * @return typeface
	 */
	public static Typeface getTypeface() {
		return typeFace;
	}

	/**
	 * Arial is loaded first and kept for any code not listed; matching is case-sensitive and
	 * exact, and "AR" and "HE" share the Arabic font.
	 */
	public static Typeface getTypeface(Context context, String languageCode) {
		Typeface tf = getArialFont(context);
		if ("KA".equals(languageCode)) {
			tf = getGeorgianFont(context);
		} else if ("HI".equals(languageCode)) {
			tf = getHindiFont(context);
		} else if ("BN".equals(languageCode)) {
			tf = getBengaliFont(context);
		} else if ("MR".equals(languageCode)) {
			tf = getMarathiFont(context);
		} else if ("TE".equals(languageCode)) {
			tf = getTeluguFont(context);
		} else if ("AR".equals(languageCode) || "HE".equals(languageCode)) {
			tf = getArabicFont(context);
		} else if ("FA".equals(languageCode)) {
			tf = getPersianFont(context);
		} else if ("UR".equals(languageCode)) {
			tf = getUrduFont(context);
		} else if ("TH".equals(languageCode)) {
			tf = getThaiFont2(context);
		} else if ("PA".equals(languageCode)) {
			tf = getPunjabiFont(context);
		}
		return tf;
	}

	public static Typeface getUrduFont(Context context) {
		if (urduTypeface == null) {
			urduTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/urdu.ttf");
		}
		return urduTypeface;
	}

	/**
	 * @return the nativeLanCode
	 */
	public static String getUserNativeLanguageCode() {
		return nativeLanCode;
	}

	/**
	 * get shared preference value
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public static final int getValue(String key, int defaultValue) {
		// The int, String and Boolean overloads all read the preferences loaded by init and throw
		// if init has not run.
		return sharedPreference.getInt(key, defaultValue);
	}

	/**
	 * get shared preference value
	 * 
	 * @param key
	 * @return
	 */
	public static final String getValue(String key) {
		// Returns null when the key is absent, not an empty string.
		return sharedPreference.getString(key, null);
	}

	public static final boolean getValue(String key, Boolean defaultValue) {
		// The Boolean default is unboxed, so passing null throws even if the key exists.
		return sharedPreference.getBoolean(key, defaultValue);
	}

	public static final Pattern getVocabularyZipPattern(String langcode) {
		// Matches only the exact name code + "mp3.zip", e.g. "ABmp3.zip" for "AB".
		return Pattern.compile(String.format(Locale.ENGLISH, "%smp3\\.zip", langcode));
	}

	/**
	 * Picks random letter positions in englishText and returns their char indices in ascending
	 * order, or null if anything throws.
	 */
	public static int[] getWrittenTestPostions(String englishText, int min, int max) {
		int[] task = null;
		try {
			int len = englishText.length();
			int textLen = 0;
			for (int i = 0; i < len; i++) {
				char ch = englishText.charAt(i);
				if (Character.isLetter(ch)) {
					textLen++;
				}
			}
			// Clamps the range to at most half the letter count and at least 2; e.g. with 10
			// letters, min 3 and max 8 become min 3 and max 5.
			min = Math.min(min, textLen / 2);
			min = Math.max(2, min);
			max = Math.min(max, textLen / 2);
			max = Math.max(min, max);
			// generate random count number between min and max
			int count = min + (int) ((max - min) * Math.random());

			// Letter ordinals 0..textLen-1 are drawn without repeats and sorted, so the walk below
			// can match them in one pass; with no letters the range is empty and so is the result.
			int[] random = uniqueNumberGeneratorSorted(0, textLen - 1, count);
			task = new int[random.length];
			int k = 0;
			textLen = 0;
			for (int i = 0; i < len; i++) {
				char ch = englishText.charAt(i);
				if (Character.isLetter(ch)) {
					// Stops once every chosen ordinal is mapped, so the rest of the string is not
					// scanned.
					if (k < 0 || k >= random.length) {
						break;
					}
					// Translates a letter ordinal to its char index, e.g. in "Hi you" letter
					// ordinal 2 ('y') maps to index 3 because the space is skipped.
					if (random[k] == textLen) {
						task[k++] = i;
					}
					textLen++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task;
	}

	/**
	 * initialize SharedPreferences
	 * 
	 * @param context
	 */
	public static final void init(Context context) {
		try {

			// Must be first: the getValue calls below and every later preference helper read this
			// field.
			sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
			learningLanCode = getValue(Constants.KEY_LEARNING_LANGUAGE_CODE);
			nativeLanCode = getValue(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE);
			scale = context.getResources().getDisplayMetrics().density;
			// Rounds to the nearest whole pixel by adding 0.5 before truncating, e.g. 7.6 becomes
			// 8.
			padding = (int) (context.getResources().getDimension(R.dimen.list_content_padding) * scale + 0.5f);
			isPlayed = false;
			try {
				if (audioManager == null) {
					audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// Guarded so repeated init calls register the listener only once.
				if (ospcl == null) {
					ospcl = new SharedPreferences.OnSharedPreferenceChangeListener() {
						@Override
						public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
							if ("volumePreference".equals(key)) {
								// Only applies the volume when the separate "KEY_IS_VOLUME_PRE_ON"
								// flag is true.
								if (sharedPreference.getBoolean("KEY_IS_VOLUME_PRE_ON", false)) {
									// Turns the stored percentage into a stream index with integer
									// division, e.g. 50 percent of a maximum of 15 gives 7;
									// setStreamVolume then clamps it.
									setStreamVolume(AudioManager.STREAM_MUSIC, sp.getInt("volumePreference", 100) * getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100);
								}
							}
						}
					};
					sharedPreference.registerOnSharedPreferenceChangeListener(ospcl);
					// Fires the listener once by hand so the stored volume takes effect at
					// startup, not only after the next change.
					ospcl.onSharedPreferenceChanged(sharedPreference, "volumePreference");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Deletes every file in the app's private files directory on each init call, so
			// nothing written there survives a restart.
			String[] files = context.fileList();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					context.deleteFile(files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When actBackground is true, applies the init padding to all four sides; before init runs
	 * that padding is 0.
	 */
	public static void initListItemBackground(View view, int padl, int padt, boolean actBackground) {
		if (actBackground) {
			try {
				view.setPadding(padding, padding, padding, padding);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final boolean isAbove4() {
		// True from API level 21 on; getHelpURL uses it to choose https over http.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isConnectedWifi(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks only the Wi-Fi network's state, regardless of which network is active.
		NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (networkInfo != null && networkInfo.isConnected());
	}

	public static boolean isDeviceOnline(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Requires an active network that is both connected and available; no active network gives
		// false.
		return (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable());
	}

	/**
	 * Compares two arrays of {"k", "v"} objects as key-to-value maps, so element order does not
	 * matter; e.g. [{k:a,v:1},{k:b,v:2}] equals the same pair reversed. A repeated key keeps its
	 * last value, and a null array or a missing "k" or "v" field gives false.
	 */
	public static boolean isEqualJSONArrays(JSONArray ja1, JSONArray ja2) {
		if (ja1 != null && ja2 != null) {
			try {
				// Different lengths return false early, before any parsing.
				if (ja1.length() != ja2.length()) {
					return false;
				}
				Map<String, String> map1 = new HashMap<String, String>();
				Map<String, String> map2 = new HashMap<String, String>();
				for (int i = 0; i < ja1.length(); i++) {
					JSONObject jo = ja1.getJSONObject(i);
					String v1 = jo.getString("k");
					String v2 = jo.getString("v");
					map1.put(v1, v2);
				}
				for (int i = 0; i < ja2.length(); i++) {
					JSONObject jo = ja2.getJSONObject(i);
					String v1 = jo.getString("k");
					String v2 = jo.getString("v");
					map2.put(v1, v2);
				}
				Set<String> set1 = new TreeSet<String>(map1.keySet());
				Set<String> set2 = new TreeSet<String>(map2.keySet());

				// compare the values for the keys of map1
				Iterator<String> it = set1.iterator();
				while (it.hasNext()) {
					String key = it.next();
					String v1 = (String) map1.get(key);
					// A key only in map1 gives v2 null, and equals(null) is false, so the method
					// returns false.
					String v2 = (String) map2.get(key);
					if (!v1.equals(v2)) {
						return false;
					}
				}

				// compare the values for the keys of map2
				it = set2.iterator();
				while (it.hasNext()) {
					String key = it.next();
					String v1 = (String) map1.get(key);
					// A key only in map2 leaves v1 null; calling equals on it throws and the catch
					// leads to false, the same outcome as a mismatch.
					String v2 = (String) map2.get(key);
					if (!v1.equals(v2)) {
						return false;
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * True if the name fits any one of the four fixed ZIP patterns.
	 */
	public static boolean isLanguageDependingZipFile(String fileName) {
		boolean pattern1 = ZIP_LESSON_PATTERN.matcher(fileName).matches();
		boolean pattern2 = ZIP_VOCABULARY_PATTERN.matcher(fileName).matches();
		boolean pattern3 = ZIP_BILINGUAL_1_PATTERN.matcher(fileName).matches();
		boolean pattern4 = ZIP_BILINGUAL_2_PATTERN.matcher(fileName).matches();
		return pattern1 || pattern2 || pattern3 || pattern4;
	}

	/**
	 * Same four checks built from the given code each call, e.g. code "AB" accepts "AB03.zip",
	 * "ABmp3.zip", "XYAB-001.zip" and "XYAB-all.zip".
	 */
	public static boolean isLanguageDependingZipFile(String fileName, String bilingualLingualCode) {
		boolean pattern1 = getLessonZipPattern(bilingualLingualCode).matcher(fileName).matches();
		boolean pattern2 = getVocabularyZipPattern(bilingualLingualCode).matcher(fileName).matches();
		boolean pattern3 = getBilingual1ZipPattern(bilingualLingualCode).matcher(fileName).matches();
		boolean pattern4 = getBilingual2ZipPattern(bilingualLingualCode).matcher(fileName).matches();
		return pattern1 || pattern2 || pattern3 || pattern4;
	}

	/**
	 * return if system language is LTR
	 * 
	 * @return if system language LTR
	 */
	public static final boolean isSystemLanguageLTR() {
		boolean status = false;
		try {
			// Compared in uppercase against Constants.RTL_CODES; a failure defaults to
			// left-to-right.
			String code = Locale.getDefault().getLanguage().toUpperCase();
			status = !Arrays.asList(Constants.RTL_CODES).contains(code);
		} catch (Exception ex) {
			status = true;
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * Enabled or disable to keep screen on.
	 * 
	 * @param activity
	 * @param enable
	 */
	public static void keepScreenOn(Activity activity, boolean enable) {
		try {
			if (enable) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the stored value with a JSON object whose keys "0" to "9" are all false, e.g.
	 * {"0":false,...,"9":false}, replacing any earlier entry for that language.
	 */
	public static final void markLessonsNotInSDCard(SharedPreferences sharedPreferences, String langCode) {
		try {
			JSONObject jo = new JSONObject();
			for (int j = 0; j < 10; j++) {
				jo.put(Integer.toString(j), false);
			}
			sharedPreferences.edit().putString("DOWNLOADED_FILES_PREFIX2_" + langCode, jo.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void markVocabularyAudioNotInSDCard(SharedPreferences sharedPreferences, String langCode) {
		try {
			JSONObject jo = new JSONObject();
			for (int j = 0; j < 10; j++) {
				jo.put(Integer.toString(j), false);
			}
			// Only this boolean is written, keyed by the constant prefix plus the language code.
			sharedPreferences.edit().putBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + langCode, false).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays at normal speed; delegates to the four-argument overload.
	 */
	public static synchronized MediaPlayer playFile(File f, Context context, MediaPlayer.OnCompletionListener listener) {
		return playFile(f, context, listener, 1.0f);
	}

	/**
	 * Synchronized with stopPlaying on the class, so two threads cannot both start players and
	 * lose track of one.
	 */
	public static synchronized MediaPlayer playFile(File f, Context context, final MediaPlayer.OnCompletionListener listener, float speed) {
		try {
			// Releases the previous player first, so starting a new file always cuts off the old
			// one.
			stopPlaying();
			MediaPlayer mediaPlayer = new MediaPlayer();
			if (listener != null) {
				mediaPlayer.setOnCompletionListener(listener);
			}
			mediaPlayer.setDataSource(f.getAbsolutePath());
			if (!isPlayed) {
				isPlayed = true;
				// on the first playback, warn if the system volume is too low or too high
				try {
					final int max = getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					final int val = getStreamVolume(AudioManager.STREAM_MUSIC);
					// Warns when the volume is below half or above two thirds of the maximum; with
					// a maximum of 15 that means below 7 or above 10, so 7 to 10 shows no dialog.
					boolean lowValue = val < max / 2;
					boolean highValue = val > max * 2 / 3;
					// The dialog needs an Activity, so other contexts skip the warning, though
					// isPlayed is already set and it won't be offered again.
					if ((lowValue || highValue) && context instanceof Activity) {
						final Activity activity = (Activity) context;
						DialogUtils.showAlertMessage(activity, activity.getString(lowValue ? R.string.system_volume_is_low : R.string.system_volume_is_high), new DialogUtils.OnDialogButtonClickListener() {

							@Override
							public void onClick(Dialog dialog) {
								dialog.dismiss();
								try {
									// Stores the current volume as a percentage, e.g. 12 of 15
									// gives 80; this write fires the init listener, which maps 80
									// back onto the stream if the volume flag is on.
									sharedPreference.edit().putInt("volumePreference", val * 100 / max).commit();
									Intent intent = new Intent(activity, VolumePreferencesActivity2.class);
									activity.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}, new DialogUtils.OnDialogButtonClickListener() {
							@Override
							public void onClick(Dialog dialog) {
								dialog.dismiss();
							}
						});
					}
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// prepare blocks until the file is ready; mediaPlayerRec is only set once start
			// succeeds, so a failed player is never tracked.
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayerRec = mediaPlayer;
			return mediaPlayer;
		} catch (Exception exception) {
			if (listener != null) {
				// On any failure the listener is called with a null player so callers waiting for
				// completion still continue, and the method returns null.
				listener.onCompletion(null);
			}
			exception.printStackTrace();
		}
		return null;
	}

	/**
	 * Binds the assets of the native ad to the views of the given NativeAdView.
	 * 
	 * @param nativeAd
	 * @param adView
	 */
	public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
		// Any failure, such as a missing view ID or a wrong view type, is caught and logged, and
		// setNativeAd is then never reached.
		try {
			// Set the media view.
			adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

			// Set other ad assets.
			adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
			adView.setBodyView(adView.findViewById(R.id.ad_body));
			adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
			adView.setIconView(adView.findViewById(R.id.ad_icon));
			adView.setPriceView(adView.findViewById(R.id.ad_price));
			adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
			adView.setStoreView(adView.findViewById(R.id.ad_store));
			adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

			// The headline and mediaContent are guaranteed to be in every NativeAd.
			((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

			// These assets aren't guaranteed to be in every NativeAd, so it's important to
			// check before trying to display them.
			if (nativeAd.getBody() == null) {
				adView.getBodyView().setVisibility(View.GONE);
			} else {
				((TextView) adView.getBodyView()).setText(nativeAd.getBody());
				adView.getBodyView().setVisibility(View.VISIBLE);
			}

			((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

			NativeAd.Image icon = nativeAd.getIcon();
			if (icon == null) {
				adView.getIconView().setVisibility(View.GONE);
			} else {
				((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
				adView.getIconView().setVisibility(View.VISIBLE);
			}

			View tvHelperView = adView.findViewById(R.id.tv_helper);
			if (tvHelperView != null) {
				// With no icon the helper view stays INVISIBLE and keeps its space in the layout;
				// with an icon it is GONE and takes no space.
				tvHelperView.setVisibility((icon == null) ? View.INVISIBLE : View.GONE);
			}

			if (nativeAd.getPrice() == null) {
				adView.getPriceView().setVisibility(View.GONE);
			} else {
				adView.getPriceView().setVisibility(View.VISIBLE);
				((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
			}

			if (nativeAd.getStore() == null) {
				adView.getStoreView().setVisibility(View.GONE);
			} else {
				adView.getStoreView().setVisibility(View.VISIBLE);
				((TextView) adView.getStoreView()).setText(nativeAd.getStore());
			}

			if (nativeAd.getStarRating() == null) {
				adView.getStarRatingView().setVisibility(View.GONE);
			} else {
				((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
				adView.getStarRatingView().setVisibility(View.VISIBLE);
			}

			if (nativeAd.getAdvertiser() == null) {
				adView.getAdvertiserView().setVisibility(View.GONE);
			} else {
				((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
				adView.getAdvertiserView().setVisibility(View.VISIBLE);
			}

			// This method tells the Google Mobile Ads SDK that you have finished populating
			// your native ad view with this native ad.
			adView.setNativeAd(nativeAd);
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Commits synchronously and returns whether the write succeeded; like the other putValue
	 * overloads, it needs init to have run.
	 */
	public static final boolean putValue(Context context, String key, Boolean value) {
		return sharedPreference.edit().putBoolean(key, value).commit();
	}

	/**
	 * write to shared preference
	 * 
	 * @param key
	 * @param value
	 * @return updated or not
	 */
	public static final boolean putValue(String key, int value) {
		return sharedPreference.edit().putInt(key, value).commit();
	}

	/**
	 * write to shared preference
	 * 
	 * @param key
	 * @param value
	 * @return updated or not
	 */
	public static final boolean putValue(String key, long value) {
		return sharedPreference.edit().putLong(key, value).commit();
	}

	/**
	 * write to shared preference
	 * 
	 * @param key
	 * @param value
	 * @return updated or not
	 */
	public static final boolean putValue(String key, String value) {
		return sharedPreference.edit().putString(key, value).commit();
	}

	/**
	 * Sets the static gravity read by getGravity(); exact uppercase "AR", "FA", "HE" and "UR" give
	 * RIGHT, anything else LEFT.
	 */
	public static void setGravity(Context context, String langCode) {
		gravity = Gravity.LEFT;
		if ("AR".equals(langCode) || "FA".equals(langCode) || "HE".equals(langCode) || "UR".equals(langCode)) {
			gravity = Gravity.RIGHT;
		}
	}

	/**
	 * @param learningLanCode
	 *            the learningLanCode to set
	 */
	public static void setLearingLanguageCode(String learningLanCode) {
		// Updates the in-memory copy and persists it, so the next init reloads the same code.
		Utils.learningLanCode = learningLanCode;
		Utils.putValue(Constants.KEY_LEARNING_LANGUAGE_CODE, learningLanCode);
	}

	public static void setLearingLanguageName(String langauge) {
		Utils.putValue(Constants.KEY_LEARNING_LANGUAGE_NAME, langauge);
	}

	/**
	 * Clamps the requested index to 0..max before setting it, e.g. 20 with a maximum of 15 becomes
	 * 15 and -3 becomes 0; flag 0 changes the volume without showing the system volume UI.
	 */
	public static final void setStreamVolume(int streamType, int index) {
		try {
			int maxindex = audioManager.getStreamMaxVolume(streamType);
			index = Math.max(0, Math.min(index, maxindex));
			audioManager.setStreamVolume(streamType, index, 0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * set static typeface
	 * 
	 * @param typeFace
	 */
	public static void setTypeface(Typeface typeFace) {
		Utils.typeFace = typeFace;
	}

	/**
	 * @param nativeLanCode
	 *            the nativeLanCode to set
	 */
	public static void setUserNativeLanguageCode(String nativeLanCode) {
		// Updates memory and preferences together, like setLearingLanguageCode.
		Utils.nativeLanCode = nativeLanCode;
		Utils.putValue(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, nativeLanCode);
	}

	public static synchronized void stopPlaying() {
		try {
			if (mediaPlayerRec != null) {
				try {
					// stop can throw if the player was never started or already stopped; it is
					// caught separately so release still runs.
					mediaPlayerRec.stop(); // stop the playback
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				mediaPlayerRec.release();
				// Cleared so the next call, and the next playFile, see that nothing is playing.
				mediaPlayerRec = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns up to amount distinct integers from min..max in ascending order; when the range is
	 * smaller, amount shrinks to its size, e.g. (0, 2, 5) gives {0, 1, 2}. It requires max at
	 * least min - 1, since a larger gap makes amount negative and the array allocation throws.
	 */
	public static int[] uniqueNumberGeneratorSorted(int min, int max, int amount) {
		if ((max - min + 1) < amount) {
			amount = max - min + 1;
		}
		int[] seq = new int[amount];
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = min; i <= max; i++) {
			list.add(new Integer(i));
		}
		// Shuffling the full range and taking the first amount entries picks a uniform random
		// subset without repeats.
		Collections.shuffle(list);
		ArrayList<Integer> tmplist = new ArrayList<Integer>();
		for (int i = 0; i < amount; i++) {
			tmplist.add(list.get(i));
		}
		Collections.sort(tmplist);
		for (int i = 0; i < seq.length; i++) {
			seq[i] = tmplist.get(i);
		}
		return seq;
	}
}
