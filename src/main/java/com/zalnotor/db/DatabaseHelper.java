/*
 * Creates the app's SQLite database from SQL asset files when the database does not yet exist,
 * running the statements of every file in one transaction; openDataBase hands out the writable
 * database.
 */
package com.zalnotor.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "fiftylanguages.db";
	public static final int DB_VERSION = 1;
	// FiftyLanguagesApp.getDatabasePath passes the bare name or "/name"
	public static final Pattern DATABSE_FILE_PATTERN = Pattern.compile("(^|/)fiftylanguages\\.db$");
	public static final String[] SQL_ASSETS = { "db/schema.sql", "db/seed.sql" };

	private final Context context;

	public DatabaseHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		// The application context is kept, so the helper holds no activity alive.
		this.context = context.getApplicationContext();
	}

	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			for (String asset : SQL_ASSETS) {
				// one statement per line; strings may hold ';' but no line break
				for (String sql : readAsset(asset).split(";\n")) {
					// Blank pieces, such as the one after a file's last ";\n", are skipped.
					if (sql.trim().length() > 0) {
						db.execSQL(sql);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			// Without setTransactionSuccessful, as when a statement or an asset read throws,
			// endTransaction rolls back every statement.
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String readAsset(String name) {
		byte[] data = Utils.getAssetsFileData(context, name);
		if (data == null) {
			// Throwing aborts onCreate, and the rollback leaves no partly created tables.
			throw new SQLException("Cannot read " + name);
		}
		return new String(data, StandardCharsets.UTF_8);
	}
}
