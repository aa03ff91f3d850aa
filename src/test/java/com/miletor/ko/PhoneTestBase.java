package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.phone.Phone;

/**
 * Runs the app on the phone stand-in; files the app downloads are served from a folder on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {

	/** The answer views of the quiz screens (numbers, language quiz). */
	protected static final int[] OPTIONS = { R.id.text_view1, R.id.text_view2, R.id.text_view3, R.id.text_view4 };

	protected final Phone phone = new Phone();
	/** The sounds the app played, in order, once recordSounds is called. */
	protected final List<DataSource> played = new ArrayList<DataSource>();
	protected HttpServer server;
	protected File served;

	/** Starts the app with English as the language the user speaks: it opens on the home grid. */
	protected FiftyLanguagesActivity startAtHome() throws Exception {
		// Written before start so that the first launch already reads both codes.
		prefs().edit().putString(Constants.KEY_LEARNING_LANGUAGE_CODE, "KO")
				.putString(Constants.KEY_USERS_SELECTED_LANGUAGE_CODE, "EN").commit();
		return phone.start();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Serves a new folder on 127.0.0.1 and points the app's URLs at it with urls.json ("%s" in a value: the server). */
	protected String serve(String urlsJson) throws Exception {
		served = Files.createTempDirectory("served").toFile();
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under the served folder, and any query string is
			// ignored.
			File file = new File(served, exchange.getRequestURI().getPath());
			byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			// A missing file gets 404 with length -1, which means no body, so the zero-byte write
			// sends nothing.
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? data.length : -1);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), FiftyLanguagesActivity.URLS_FILE);
		Files.write(config.toPath(), urlsJson.replace("%s/", base + "/").getBytes("UTF-8"));
		return base;
	}

	/** Writes a file into the served folder; a name ending in .zip gets the entries named by entries, each holding its name. */
	protected File put(String path, String... entries) throws Exception {
		if (path.endsWith(".zip")) {
			// Keeps the entries in the given order; a repeated name becomes a single entry.
			Map<String, byte[]> named = new LinkedHashMap<String, byte[]>();
			for (String entry : entries) {
				named.put(entry, entry.getBytes("UTF-8"));
			}
			return zip(path, named);
		}
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		// A plain file holds its own path, so a download shows which URL it came from.
		Files.write(file.toPath(), path.getBytes("UTF-8"));
		return file;
	}

	/** Writes a zip of the entries into the served folder. */
	protected File zip(String path, Map<String, byte[]> entries) throws Exception {
		File file = new File(served, path);
		file.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			zip.putNextEntry(new ZipEntry(entry.getKey()));
			zip.write(entry.getValue());
			zip.closeEntry();
		}
		zip.close();
		return file;
	}

	/** The shown view with the id (screens below keep theirs). */
	protected View view(int id) {
		FiftyLanguagesActivity activity = phone.controller.get();
		return phone.find(activity.getWindow().getDecorView(), "#" + activity.getResources().getResourceEntryName(id), true);
	}

	protected String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** Of the views with the ids, the one showing the answer (right), or the first showing another text. */
	protected View option(int[] ids, String answer, boolean right) {
		for (int id : ids) {
			// With right true, the first view whose text equals the answer is returned; with right
			// false, the first whose text differs. Null when none matches.
			if (text(id).equals(answer) == right) {
				return view(id);
			}
		}
		return null;
	}

	/** The open dialog's layout hides the screen below it: its background is opaque. */
	protected void assertOpaque() {
		View layout = ((ViewGroup) phone.screen().findViewById(android.R.id.content)).getChildAt(0);
		// An alpha of 255 is fully opaque. A background that is not a ColorDrawable fails the
		// cast.
		assertEquals(255, ((ColorDrawable) layout.getBackground()).getAlpha());
	}

	/** Each shown button under the view shows its whole text on one line. */
	protected void assertButtonsOnOneLine(View view) {
		if (view instanceof Button && view.isShown()) {
			// The button's text is the failure message, naming the button that wraps.
			assertEquals(((Button) view).getText().toString(), 1, ((Button) view).getLineCount());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			assertButtonsOnOneLine(((ViewGroup) view).getChildAt(i));
		}
	}

	/** The text of the app's own toast layout. */
	protected String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** Each sound the app plays from now on lasts the millis and is added to played. */
	protected void recordSounds(int millis) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			// Each source the player is given is recorded and lasts the given millis, with no
			// preparation delay.
			return new ShadowMediaPlayer.MediaInfo(millis, 0);
		});
	}

	protected void assertPlayed(File file) {
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(Utils.mediaPlayerRec).getDataSource());
	}

	/** A file of the app's own folders, as FileUtils names them. */
	protected File appFile(String folder, String name) {
		return FileUtils.getFiftyLangFile(RuntimeEnvironment.getApplication(), folder, name);
	}

	/** The app's file folder is fixed once per run (FiftyLanguagesApp.ROOT): each test starts with it empty. */
	@Before
	public void emptyAppFolder() throws Exception {
		// Reverse order deletes files before their folders, so each folder is already empty when
		// it is deleted.
		if (FileUtils.getRoot().exists()) {
			try (Stream<Path> files = Files.walk(FileUtils.getRoot().toPath())) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}

	@After
	public void stopPhone() {
		// The controller is null when the test never started the app.
		if (phone.controller != null) {
			phone.controller.pause().stop().destroy();
		}
		if (server != null) {
			// A delay of 0 stops the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}
}
