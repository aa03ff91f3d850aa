/*
 * Calls downloadAndExtractZippedFiles directly against a local HTTP server. A good zip is unpacked
 * with the prefix into the KO folder and kept in the root. A missing one throws without leaving a
 * file, and a canceller cancelled beforehand prevents any extraction.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.utils.Canceller;
import com.android.utils.FileUtils;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileUtilsTest extends PhoneTestBase {

	@Test
	public void unzipsWithPrefixIntoTheFolderAndKeepsTheZip() throws Exception {
		String base = serve("{}");
		put("zips/KOmp3.zip", "0001.mp3", "topics/x01.mp3");
		FileUtils.downloadAndExtractZippedFiles(base + "/zips/KOmp3.zip", RuntimeEnvironment.getApplication(), new Canceller(), null,
				"KOvocab_", "KO");
		assertEquals("0001.mp3", new String(java.nio.file.Files.readAllBytes(appFile("KO", "KOvocab_0001.mp3").toPath())));
		// The entry's "topics/" folder is dropped before the prefix is added.
		assertTrue(appFile("KO", "KOvocab_x01.mp3").exists());
		assertTrue(FileUtils.getFiftyLangFile("KOmp3.zip", RuntimeEnvironment.getApplication()).exists());
	}

	@Test
	public void missingZipThrowsAndLeavesNoFile() throws Exception {
		String base = serve("{}");
		try {
			FileUtils.downloadAndExtractZippedFiles(base + "/none/KO01.zip", RuntimeEnvironment.getApplication(), new Canceller(), null, "", "KO");
			// Reached only if no IOException was thrown.
			fail();
		} catch (IOException e) {
			assertFalse(FileUtils.getFiftyLangFile("KO01.zip", RuntimeEnvironment.getApplication()).exists());
		}
	}

	@Test
	public void cancelledDownloadExtractsNothing() throws Exception {
		String base = serve("{}");
		put("zips/KO02.zip", "0021.mp3");
		Canceller canceller = new Canceller();
		// Cancelled before the call, so the download stops at its first read and deletes its .part
		// file.
		canceller.cancel();
		FileUtils.downloadAndExtractZippedFiles(base + "/zips/KO02.zip", RuntimeEnvironment.getApplication(), canceller, null, "", "KO");
		assertFalse(appFile("KO", "0021.mp3").exists());
	}
}
