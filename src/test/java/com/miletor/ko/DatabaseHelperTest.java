/*
 * Checks the database built on first open, with its seeded languages, KO lessons and alphabet info
 * and no scores. Also checks the pattern that recognises the database file by name.
 */
package com.miletor.ko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalnotor.db.DatabaseAccessor;
import com.zalnotor.db.DatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void createsTheSchemaAndSeed() {
		DatabaseAccessor db = new DatabaseAccessor(RuntimeEnvironment.getApplication());
		List<String[]> languages = db.getLanguageList();
		assertEquals(3, languages.size());
		// Index 2 of each language row holds the language code.
		assertEquals("KO", languages.get(2)[2]);
		Cursor c = db.rdb.rawQuery("SELECT COUNT(*) FROM tblLesson WHERE languageId = " + db.getLanguageId("KO"), null);
		c.moveToFirst();
		assertEquals(40, c.getInt(0));
		c.close();
		assertTrue(db.getAlphabetInfo("KO") != null);
		c = db.rdb.rawQuery("SELECT COUNT(*) FROM tblScore", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		db.closeDB();
	}

	@Test
	public void filePatternMatchesOnlyTheDatabase() {
		assertTrue(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("/fiftylanguages.db").find());
		assertTrue(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("fiftylanguages.db").find());
		// The name matches with or without a leading slash, but the pattern must not accept the
		// journal file or another database.
		assertFalse(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("/fiftylanguages.db-journal").find());
		assertFalse(DatabaseHelper.DATABSE_FILE_PATTERN.matcher("/webview.db").find());
	}
}
