/*
 * Maps the app's storage under one root folder and moves files into it: local paths for lesson,
 * anthem and language files, listing and recursive deletion, copying raw resources, and
 * downloading zips over URLConnection and unpacking them. Downloads go to a ".part" file that is
 * renamed only when complete, so a non-empty zip found in the root is taken as whole and reused
 * instead of fetched again. Two volatile flags report whether a lesson zip is being downloaded or
 * extracted. downloadAndExtractZippedMp3File sets the first, downloadAndExtract switches to the
 * second after the download, and the caller's finally clears both.
 */
package com.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.miletor.ko.DownloadAndUnzipListener;
import com.miletor.ko.FiftyLanguagesApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * The app's files: <root>/<LANG>, VOCAB, ANTHEM and REC sub-folders; downloaded zips sit in the root.
 */
public class FileUtils {

	public static final String APP_FOLDER = "50Languages";

	/**
	 * Set by the thread doing the download and read from other threads, hence volatile; only the
	 * lesson path sets them.
	 */
	private static volatile boolean downloadingLessons, extractingLessons;

	public static File getRoot() {
		return new File(FiftyLanguagesApp.ROOT, APP_FOLDER);
	}

	public static File getFiftyLangFile(Context context, String folder, String name) {
		return new File(new File(getRoot(), folder), name);
	}

	public static File getFiftyLangFile(String name, Context context) {
		return new File(getRoot(), name);
	}

	/**
	 * Sentence audio idx (0-based), named like the last segment of Constants.getLessonFileURL(idx).
	 */
	public static File getLocalFile(Context context, int idx) {
		return getLocalFile(context, Utils.getLearingLanguageCode(), idx);
	}

	public static File getLocalFile(Context context, String langCode, int idx) {
		// Numbers are 1-based and zero-padded to four digits: idx 1 gives "0002.mp3" in
		// <root>/<langCode>.
		return getFiftyLangFile(context, langCode, String.format(Locale.ENGLISH, "%04d.mp3", idx + 1));
	}

	public static String getAnthemFileURL(String fileName) {
		return Constants.ANTHEM_DIR_URL + fileName;
	}

	/**
	 * Unlike the per-language variant, the names are not sorted, and File.list gives null when the
	 * root can't be listed.
	 */
	public static String[] getFileList(FilenameFilter filter) {
		return getRoot().list(filter);
	}

	public static String[] getFileList(String langCode, FilenameFilter filter) {
		// A missing folder makes File.list return null, which becomes an empty array so callers
		// can take .length. Names are sorted, so "0001.mp3" comes before "0002.mp3".
		String[] names = new File(getRoot(), langCode).list(filter);
		if (names == null) {
			return new String[0];
		}
		Arrays.sort(names);
		return names;
	}

	public static List<String> listLanguageFolders(List<String> langCodes) {
		List<String> list = new ArrayList<String>();
		for (String code : langCodes) {
			if (new File(getRoot(), code).isDirectory()) {
				list.add(code);
			}
		}
		return list;
	}

	public static void deleteLanguageFolders(List<String> langCodes) {
		for (String code : langCodes) {
			deleteFolder(code);
		}
	}

	public static void deleteFolder(String langCode) {
		delete(new File(getRoot(), langCode));
	}

	public static void deleteFiles(FilenameFilter filter) {
		File[] files = getRoot().listFiles(filter);
		if (files != null) {
			for (File file : files) {
				// Only direct children of the root are removed; a matching folder that isn't empty
				// stays, since File.delete doesn't recurse.
				file.delete();
			}
		}
	}

	public static void deleteFile(String name) {
		// Resolves name inside the current learning language's folder, not the root.
		new File(new File(getRoot(), Utils.getLearingLanguageCode()), name).delete();
	}

	/**
	 * Children go first because File.delete can't remove a non-empty folder; for a plain file
	 * listFiles is null and the file itself is deleted.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}

	public static void copyRAWtoSDCard(Context context, int rawResId, File file) {
		try {
			file.getParentFile().mkdirs();
			copy(context.getResources().openRawResource(rawResId), file);
		} catch (Exception e) {
			e.printStackTrace();
			// A failure removes the partial copy and is not rethrown, so callers learn of it only
			// by checking the file.
			file.delete();
		}
	}

	/**
	 * Takes ownership of in: both streams are closed in the finally even when a read or write
	 * throws.
	 */
	private static void copy(InputStream in, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static long getExternalAvailableSpaceInMB(Context context) {
		try {
			// Whole mebibytes, rounded down: 5,767,168 free bytes give 5. Any failure reports 0.
			return new StatFs(FiftyLanguagesApp.ROOT.getPath()).getAvailableBytes() / (1024 * 1024);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Downloads in the background; listener is called on the main thread.
	 */
	public static void downloadFile(final Context context, final File file, final DownloadCompleteListener listener, final String url) {
		// Bound to the main looper, so success and exception run on the main thread whichever
		// thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					downloadFile(context, file, url);
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.success();
						}
					});
				} catch (final Exception e) {
					// The exception is captured as final so the posted Runnable can hand it to the
					// listener.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.exception(e);
						}
					});
				}
			}
		}).start();
	}

	public static void downloadFile(Context context, File file, String url) throws IOException {
		// No canceller or progress listener, so this blocking variant either completes the
		// download or throws.
		download(url, file, null, null);
	}

	/**
	 * Downloads url into file (through a ".part" file); returns false when cancelled.
	 */
	private static boolean download(String url, File file, Canceller canceller, DownloadAndUnzipListener listener) throws IOException {
		file.getParentFile().mkdirs();
		// Bytes land in a sibling ".part" file and get the real name only through the rename
		// below, so a half-written file never looks complete.
		File part = new File(file.getPath() + ".part");
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// A non-200 status throws before the .part file is created, so a file missing on the
		// server leaves nothing behind; a 404 gives "HTTP 404: <url>".
		if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + ": " + url);
		}
		// -1 when the server sends no length, which turns progress reporting off below.
		long length = connection.getContentLength();
		boolean done = false;
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			long total = 0;
			int read, percent = -1;
			while ((read = in.read(buffer)) != -1) {
				// Checked after each read. Returning false here still runs the finally, which
				// deletes the .part file because done stays false.
				if (canceller != null && canceller.isCanclled()) {
					return false;
				}
				out.write(buffer, 0, read);
				total += read;
				// Reported only when the whole percent changes, computed in long; percent starts
				// at -1 so the first chunk always reports. With length 20000 and full 8192-byte
				// reads this gives 40, 81, 100.
				if (listener != null && length > 0 && total * 100 / length != percent) {
					percent = (int) (total * 100 / length);
					listener.progress(percent);
				}
			}
			done = true;
		} finally {
			in.close();
			out.close();
			if (!done) {
				part.delete();
			}
		}
		// A failed rename surfaces as an IOException, so the caller never goes on to open a zip
		// that isn't there.
		if (!part.renameTo(file)) {
			throw new IOException("Cannot write " + file);
		}
		return true;
	}

	/**
	 * Downloads the zip at url into the root (reusing it when there) and extracts its files into
	 * <root>/<subfolder>, each named filePrefix + its name. Returns early when cancelled.
	 */
	public static void downloadAndExtractZippedFiles(String url, Context context, Canceller canceller, DownloadAndUnzipListener listener,
			String filePrefix, String subfolder) throws IOException {
		// Non-lesson naming: each entry becomes prefix + its bare name.
		downloadAndExtract(url, canceller, listener, filePrefix, subfolder, false);
	}

	/**
	 * Bilingual lesson zip (…/XXYY-all.zip or …/XXYY-NN0.zip) into <root>/<learning language> as LESSONS_XXYY%03d.mp3.
	 */
	public static void downloadAndExtractZippedMp3File(String url, String label, Activity activity, DownloadAndUnzipListener listener,
			Canceller canceller) throws IOException {
		// The last URL segment must contain "-"; the prefix is what comes before the first one, so
		// "ENKO-all.zip" gives "LESSONS_ENKO".
		String name = url.substring(url.lastIndexOf("/") + 1);
		// Set before the network call so isDownloadingLessons is true for the whole download; the
		// finally clears both flags on success, cancel or failure.
		downloadingLessons = true;
		try {
			downloadAndExtract(url, canceller, listener, "LESSONS_" + name.substring(0, name.indexOf("-")), Utils.getLearingLanguageCode(), true);
		} finally {
			downloadingLessons = extractingLessons = false;
		}
	}

	public static boolean isDownloadingLessons() {
		return downloadingLessons;
	}

	public static boolean isExtractingLessons() {
		return extractingLessons;
	}

	private static void downloadAndExtract(String url, Canceller canceller, DownloadAndUnzipListener listener, String prefix, String subfolder,
			boolean lessons) throws IOException {
		// The zip is cached in the root under the URL's last segment, so ".../zips/KOmp3.zip"
		// becomes <root>/KOmp3.zip. It is kept after extraction.
		File zip = new File(getRoot(), url.substring(url.lastIndexOf("/") + 1));
		// A zip that is present and non-empty is reused without network access. A cancelled
		// download returns here, before downloadedCompleted and before any extraction.
		if ((!zip.exists() || zip.length() == 0) && !download(url, zip, canceller, listener)) {
			return;
		}
		if (listener != null) listener.downloadedCompleted();
		if (lessons) {
			downloadingLessons = false;
			extractingLessons = true;
		}
		File folder = new File(getRoot(), subfolder);
		folder.mkdirs();
		ZipFile zipFile;
		// A corrupt zip is deleted before rethrowing, so the next attempt downloads it again
		// instead of reusing it.
		try {
			zipFile = new ZipFile(zip);
		} catch (ZipException e) {
			zip.delete();
			throw e;
		}
		try {
			// max(1, …) keeps the progress division from dividing by zero on an empty archive;
			// with 3 entries progress goes 33, 66, 100.
			int count = Math.max(1, zipFile.size()), done = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				// Cancelling here keeps the files already extracted and skips unzippingCompleted;
				// the finally still closes the zip.
				if (canceller != null && canceller.isCanclled()) {
					return;
				}
				ZipEntry entry = entries.nextElement();
				// Folders inside the zip are dropped: "topics/x01.mp3" with prefix "KOvocab_"
				// becomes "KOvocab_x01.mp3".
				String name = entry.getName().substring(entry.getName().lastIndexOf("/") + 1);
				// Directory entries and names starting with "." are not extracted, but they still
				// count toward progress.
				if (!entry.isDirectory() && !name.startsWith(".")) {
					name = lessons ? lessonFileName(prefix, name) : prefix + name;
					// A null lesson name means the entry is not a numbered mp3, as with
					// "readme.txt", so the entry is skipped.
					if (name != null) {
						copy(zipFile.getInputStream(entry), new File(folder, name));
					}
				}
				if (listener != null) listener.progress(++done * 100 / count);
			}
		} finally {
			zipFile.close();
		}
		if (listener != null) listener.unzippingCompleted();
	}

	/**
	 * prefix + the entry's number (its last 3 digits) as %03d.mp3; null for entries that are no numbered mp3.
	 */
	private static String lessonFileName(String prefix, String name) {
		// The check ignores case, so "X.MP3" passes; the output extension is always lowercase.
		if (!name.toLowerCase(Locale.ENGLISH).endsWith(".mp3")) {
			return null;
		}
		// All non-digits are removed from the base name and the last three digits are kept.
		// "ENKO002.mp3" gives 2 and so "LESSONS_ENKO002.mp3"; "A1234.mp3" gives 234.
		String digits = name.substring(0, name.length() - 4).replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return null;
		}
		return String.format(Locale.ENGLISH, "%s%03d.mp3", prefix, Integer.parseInt(digits.substring(Math.max(0, digits.length() - 3))));
	}
}
