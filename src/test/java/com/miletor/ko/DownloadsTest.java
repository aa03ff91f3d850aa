package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.android.utils.Constants;
import com.android.utils.FileUtils;
import com.android.utils.Utils;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class DownloadsTest extends PhoneTestBase {

	private static final String[] TO_LESSON_FILES = { "tap:Download bilingual audio files", "tap:Listen", "tap:EN > KO" };
	private final CountDownLatch release = new CountDownLatch(1);
	/**
	 * The JVM-wide default HTTPS socket factory from before the test replaced it, or null when it
	 * wasn't replaced.
	 */
	private SSLSocketFactory defaultFactory;

	/** FiftyLanguagesApp.ROOT is fixed at the first start, so files stay from test to test: each starts without them. */
	@After
	public void releaseServer() {
		// Opening the latch lets any handler still waiting finish, so no server thread stays
		// blocked for its 20 seconds.
		release.countDown();
		if (defaultFactory != null) {
			// The default factory is static and shared by every later test, so it is put back.
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
		}
	}

	/**
	 * The app fetches the lesson zips from https://DOMAIN/... with DOMAIN from urls.json: an https server on 127.0.0.1 with a key
	 * made by keytool, which the phone trusts. With stall, half of each file is sent and the rest once release opens.
	 */
	private void serveLessonsOverHttps(final boolean stall) throws Exception {
		served = Files.createTempDirectory("served").toFile();
		File keys = new File(Files.createTempDirectory("keys").toFile(), "keys.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "local", "-keyalg",
				"RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12", "-keystore",
				keys.getPath(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
		// Exit code 0 means the store was written.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, "secret".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "secret".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as both key store and trust store, so the client trusts the
		// server's own self-signed certificate.
		trustManagers.init(store);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

		// Port 0 lets the system pick a free port, which is read back when writing urls.json.
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", exchange -> {
			File file = new File(served, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				// -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] data = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			// Without stall, half is the whole file, so the client receives every byte before the
			// wait.
			int half = stall ? data.length / 2 : data.length;
			out.write(data, 0, half);
			// Flushed so the client gets the first half and reports progress while the handler
			// waits.
			out.flush();
			try {
				// Waits at most 20 seconds; an interrupt ends the handler without sending the
				// rest.
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return;
			}
			out.write(data, half, data.length - half);
			exchange.close();
		});
		https.start();
		server = https;
		defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		// Connections the app opens with HttpsURLConnection now use the context that trusts the
		// local key.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		File config = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), FiftyLanguagesActivity.URLS_FILE);
		Files.write(config.toPath(), ("{\"domains\": [{\"c\": \"EN\", \"d\": \"127.0.0.1:" + https.getAddress().getPort() + "\"}]}").getBytes("UTF-8"));
		// Two numbered mp3 entries and a readme, which extraction skips.
		put("courses/bilingual/ENKO-all.zip", "ENKO001.mp3", "ENKO002.mp3", "readme.txt");
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private void waitFor(String key) throws Exception {
		// Polls the flag for at most 100 settles of 100 ms and returns silently on timeout,
		// leaving the asserts that follow to fail.
		for (int i = 0; i < 100 && !prefs().getBoolean(key, false); i++) {
			phone.settle(100);
		}
	}

	@Test
	public void downloadsTheBilingualLessonsThenPlaysAndDeletesThem() throws Exception {
		serveLessonsOverHttps(false);
		startAtHome();
		String done = phone.perform("tap:Download bilingual audio files", "tap:Download", "wait:1");
		assertTrue(done, done.contains("Extracted"));
		// Each served entry holds its own name as content, so a file shows which entry it came
		// from.
		assertEquals("ENKO002.mp3", read(appFile("KO", "LESSONS_ENKO002.mp3")));
		// Only the two mp3 files reach the KO folder; the readme is dropped.
		assertEquals(2, new File(FileUtils.getRoot(), "KO").list().length);

		String files = phone.perform("button:OK", "tap:Listen", "tap:EN > KO");
		assertTrue(files, files.contains("EN > KO  001.mp3") && files.contains("EN > KO  002.mp3"));
		phone.perform("tap:EN > KO  001.mp3");
		assertPlayed(appFile("KO", "LESSONS_ENKO001.mp3"));
		phone.perform("tap:EN > KO  002.mp3");
		assertPlayed(appFile("KO", "LESSONS_ENKO002.mp3"));

		// Delete removes the 001 file and keeps 002.
		assertTrue(phone.perform("tap:Delete").contains("Delete EN > KO"));
		String left = phone.perform("button:OK");
		assertFalse(left, left.contains("001.mp3"));
		assertTrue(left, left.contains("EN > KO  002.mp3"));
		assertFalse(appFile("KO", "LESSONS_ENKO001.mp3").exists());
	}

	/** As on the Android versions the app was written for, the screens' AsyncTasks run side by side. */
	@Test
	public void showsTheProgressAndRefusesASecondDownloadWhileOneRuns() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		serveLessonsOverHttps(true);
		startAtHome();
		String running = phone.perform("tap:Download bilingual audio files", "tap:Download");
		// The stalled half gives a percentage of one or two digits with no leading zero, so
		// between 1 and 99.
		assertTrue(running, running.contains("Downloading EN > KO  all 100 audios")
				&& running.matches("(?s).*\\] [1-9][0-9]? %.*"));
		// Cancel and back leave the first download stalled but running, so a second one is
		// refused.
		String refused = phone.perform("button:Cancel", "back", "tap:Download");
		assertTrue(refused, refused.contains("Another download is running."));

		// Once the rest of the file arrives, the cancelled download ends; the asserts check that
		// the flag is cleared and nothing was extracted.
		release.countDown();
		phone.settle(1000);
		assertFalse(FileUtils.isDownloadingLessons());
		assertFalse(appFile("KO", "LESSONS_ENKO001.mp3").exists());
	}

	@Test
	public void aLessonZipTheServerLacksGivesTheErrorAndNoFiles() throws Exception {
		serveLessonsOverHttps(false);
		new File(served, "courses/bilingual/ENKO-all.zip").delete();
		startAtHome();
		String shown = phone.perform("tap:Download bilingual audio files", "tap:Download", "wait:1");
		assertTrue(shown, shown.contains("HTTP 404"));
		// The 404 is thrown before any file is written, so no zip stays in the root.
		assertFalse(new File(FileUtils.getRoot(), "ENKO-all.zip").exists());
		assertTrue(phone.perform("button:OK", "tap:Listen").contains("have not been downloaded yet"));
	}

	@Test
	public void withoutConnectionTheDownloadIsNotStarted() throws Exception {
		startAtHome();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no connection, and the app refuses before setting the
		// downloading flag.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		String shown = phone.perform("tap:Download bilingual audio files", "tap:Download");
		assertTrue(shown, shown.contains("No internet connection."));
		assertFalse(FileUtils.isDownloadingLessons());
	}

	@Test
	public void startTimeDownloadsFillTheFoldersTheScreensRead() throws Exception {
		// Each template takes the base URL first, then the language and, for sound zips, a
		// two-digit number: KO and 1 give <base>/soundzip/KO01.zip.
		serve("{\"SOUND_ZIP_URL\": \"%s/soundzip/%s%02d.zip\", \"VOCABULARY_AUDIO_URL\": \"%s/vocabulary/%smp3.zip\","
				+ " \"VOCABULARY_IMAGE_URL_ANDROID\": \"%s/voc_images/images_%s.zip\"}");
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		put("soundzip/KO01.zip", "0001.mp3", "0002.mp3");
		put("vocabulary/KOmp3.zip", "0001.mp3");
		put("vocabulary/ENmp3.zip", "0001.mp3");
		put("alphabet/images.zip", "01a.png");
		put("alphabet/audios.zip", "01.mp3");
		FiftyLanguagesActivity activity = startAtHome();
		// The image zip's name depends on the screen density, which is known only once an activity
		// is running.
		put("voc_images/images_" + activity.getDensityName() + ".zip", "0001.png");
		// the alphabet zips are named in the database
		activity.getDatabaseAccessor().wdb.execSQL("UPDATE tblAlphabetInfo SET images = ?, audios = ? WHERE langageCode = 'KO'",
				new Object[] { base + "/alphabet/images.zip", base + "/alphabet/audios.zip" });
		// The second start downloads the start-time zips, including the alphabet zips just named
		// in the database.
		phone.start();
		// Only the EN vocabulary audio flag is waited for; the asserts below assume the other
		// downloads are done by then.
		waitFor(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "EN");

		// Index 1 is the second sentence, file 0002.mp3.
		assertEquals("0002.mp3", read(FileUtils.getLocalFile(activity, "KO", 1)));
		// Vocabulary images go to the shared VOCAB folder with "vocab_"; audio goes to each
		// language's folder with a "<code>vocab_" prefix.
		assertEquals("0001.png", read(appFile("VOCAB", "vocab_0001.png")));
		assertEquals("0001.mp3", read(appFile("KO", "KOvocab_0001.mp3")));
		assertEquals("0001.mp3", read(appFile("EN", "ENvocab_0001.mp3")));
		assertEquals("01a.png", read(appFile("KO", "alphabet_KO01a.png")));
		assertEquals("01.mp3", read(appFile("KO", "alphabet_KO01.mp3")));
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false));
		assertTrue(prefs().getBoolean(Constants.KEY_VOCAB_AUDIO_FILES_DOWNLOAD + "KO", false));
	}

	@Test
	public void withoutServerTheAppStartsAndWorksOffline() throws Exception {
		serve("{\"SOUND_ZIP_URL\": \"%s/soundzip/%s%02d.zip\", \"VOCABULARY_AUDIO_URL\": \"%s/vocabulary/%smp3.zip\","
				+ " \"VOCABULARY_IMAGE_URL_ANDROID\": \"%s/voc_images/images_%s.zip\"}");
		// The templates now point at a stopped server, so each start-time download fails.
		server.stop(0);
		server = null;
		startAtHome();
		phone.settle(1000);
		assertFalse(prefs().getBoolean(Constants.KEY_VOCAB_FILES_DOWNLOAD, false));
		assertFalse(appFile("KO", "0001.mp3").exists());
		// The phrase book still lists its lessons without the audio.
		assertTrue(phone.perform("tap:Phrase book").contains("001-010"));
	}

	@Test
	public void aPhoneCallStopsTheSound() throws Exception {
		File lesson = appFile("KO", "LESSONS_ENKO001.mp3");
		// The lesson files are written directly, so this test needs no server.
		lesson.getParentFile().mkdirs();
		Files.write(lesson.toPath(), "saved".getBytes("UTF-8"));
		Files.write(appFile("KO", "LESSONS_ENKO002.mp3").toPath(), "saved".getBytes("UTF-8"));
		startAtHome();
		phone.perform(TO_LESSON_FILES);
		phone.perform("tap:EN > KO  001.mp3");
		assertPlayed(lesson);
		assertTrue(Utils.mediaPlayerRec.isPlaying());

		// Ringing sent as a broadcast releases the player and clears Utils.mediaPlayerRec.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		phone.settle(300);
		assertEquals(null, Utils.mediaPlayerRec);

		// the listener CallBroadcastReceiver set stops the next sound when the phone rings
		phone.perform("tap:EN > KO  002.mp3");
		assertTrue(Utils.mediaPlayerRec.isPlaying());
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// This time the ringing arrives as a call-state change instead of a broadcast.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		phone.settle(300);
		assertEquals(null, Utils.mediaPlayerRec);
	}
}
