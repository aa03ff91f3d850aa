/*
 * Wraps one bundled SQLite database behind a readable and a writable handle, which the constructor
 * opens and closeDB releases. Read methods build SQL, walk a cursor and turn rows into String
 * arrays, vectors, maps or JSON. Along the way they usually cut text at '@' into a main part and a
 * subtitle, then pass it to a script formatter chosen by a two-letter language code. Exercise
 * builders pair rows of two languages by position or by key, and the fill-in and word-order
 * builders fall back to the other lessons of a five-lesson block when one lesson has too few
 * sentences. Progress, scores, the study plan and a first-run marker are written through wdb, and
 * backupFile and restoreFile move three user tables to and from a compressed JSON file; most
 * methods catch and print their own exceptions and return whatever they had built.
 */
package com.zalnotor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import com.android.utils.Constants;
import com.android.utils.StringUtils;
import com.android.utils.Utils;
import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;
import com.miletor.ko.FiftyLanguagesActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance owns its handles until closeDB. After that rdb and wdb are null, so every query
 * inside a try block fails with a caught exception and returns its default result: empty, null or
 * zeroed.
 */
public class DatabaseAccessor {

  /**
   * Opened in the constructor; closeDB closes it and sets it back to null.
   */
  public DatabaseHelper myDbHelper = null;
  /**
   * Both handles come from myDbHelper. Reads go through rdb, while inserts, updates and deletes go
   * through wdb.
   */
  public SQLiteDatabase rdb = null, wdb = null;
  /**
   * Already quoted as an SQL literal, so the three language-list queries can drop it straight into
   * NOT IN (...) to leave that code out.
   */
  public final String LANG = "'ABC'";
  /**
   * Marker that markAsNotFirstTime stores in tblLicenses.languageCode. isFirstTime counts rows
   * holding the same spelling, written as a literal in its own SQL, so the two must change
   * together.
   */
  public final String NOT_FIRSTTIME_INDICATOR_VALUE = "NOT_FRIST_TIME";
  /**
   * Year-first order at minute precision makes the stored text sort chronologically as plain
   * strings. getScore relies on this when it orders by dateTime DESC.
   */
  public final SimpleDateFormat SCORE_DATE_FORMAT = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm");

  /**
   * A failure after the helper exists closes it and rethrows, so a constructor that returns
   * normally has set the helper and both handles.
   */
  public DatabaseAccessor(Context context) {
	try {
	  myDbHelper = new DatabaseHelper(context);
	  myDbHelper.openDataBase();
	  rdb = myDbHelper.getReadableDatabase();
	  wdb = myDbHelper.getWritableDatabase();
	} catch (Exception ne) {
	  myDbHelper.close();
	  myDbHelper = null;
	  throw ne;
	}
  }

  /**
   * Appends one row without looking for an existing equal entry. If insertOrThrow raises, the
   * exception is printed and the plan stays as it was.
   */
  public void addToStudyPlan(String targetCode, String nativeCode,
	  String targetData, String nativeData, String lessonDataId) {
	try {
	  ContentValues initialValues = new ContentValues();
	  initialValues.put("targetCode", targetCode);
	  initialValues.put("nativeCode", nativeCode);
	  initialValues.put("targetData", targetData);
	  initialValues.put("nativeData", nativeData);
	  initialValues.put("lessonDataId", lessonDataId);

	  wdb.insertOrThrow("tblStudyPlan", null, initialValues);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * Dumps tblStudyPlan, tblScore and tblActivityLog into one JSON object under the keys st, sc and
   * pr, the same keys restoreFile reads. It then writes the UTF-8 bytes of that text after passing
   * them through Utils.compress.
   */
  public final void backupFile(File file) {
	try {
	  JSONObject jsonObject = new JSONObject();

	  JSONObject tempJSONObject;
	  JSONArray jsonArray;

	  Cursor c;
	  // Each table is read in its own try block. A failure in one leaves its key out of the JSON
	  // while the other sections are still written, and restoreFile skips missing keys.
	  try {
		c = rdb
			.rawQuery(
				"SELECT id,targetCode,nativeCode,targetData,nativeData,lessonDataId FROM tblStudyPlan ",
				null);

		jsonArray = new JSONArray();
		while (c.moveToNext()) {
		  tempJSONObject = new JSONObject();
		  tempJSONObject.put("id", c.getLong(0));
		  tempJSONObject.put("targetCode", c.getString(1));
		  tempJSONObject.put("nativeCode", c.getString(2));
		  tempJSONObject.put("targetData", c.getString(3));
		  tempJSONObject.put("nativeData", c.getString(4));
		  tempJSONObject.put("lessonDataId", c.getLong(5));

		  jsonArray.put(tempJSONObject);
		}
		c.close();

		jsonObject.put("st", jsonArray);
	  } catch (Exception e) {
		e.printStackTrace();
	  }

	  try {
		c = rdb
			.rawQuery(
				"SELECT scoreId,userName,userScore,dateTime,languageCode,lessonindex FROM tblScore",
				null);

		jsonArray = new JSONArray();
		while (c.moveToNext()) {
		  tempJSONObject = new JSONObject();
		  tempJSONObject.put("scoreId", c.getLong(0));
		  tempJSONObject.put("userName", c.getString(1));
		  tempJSONObject.put("userScore", c.getInt(2));
		  tempJSONObject.put("dateTime", c.getString(3));
		  tempJSONObject.put("languageCode", c.getString(4));
		  tempJSONObject.put("lessonindex", c.getInt(5));

		  jsonArray.put(tempJSONObject);
		}
		c.close();

		jsonObject.put("sc", jsonArray);
	  } catch (Exception e) {
		e.printStackTrace();
	  }

	  try {
		c = rdb
			.rawQuery(
				"SELECT log_id, languageCode, log_time, lesson_no, word_list, flash_card, written_test, multiple_choice, bubble_game, fill_in_the_blank, word_order, did_you_know FROM tblActivityLog",
				null);

		jsonArray = new JSONArray();
		while (c.moveToNext()) {
		  tempJSONObject = new JSONObject();
		  tempJSONObject.put("log_id", c.getLong(0));
		  tempJSONObject.put("languageCode", c.getString(1));
		  tempJSONObject.put("log_time", c.getLong(2));
		  tempJSONObject.put("lesson_no", c.getLong(3));
		  tempJSONObject.put("word_list", c.getLong(4));
		  tempJSONObject.put("flash_card", c.getLong(5));
		  tempJSONObject.put("written_test", c.getLong(6));
		  tempJSONObject.put("multiple_choice", c.getLong(7));
		  tempJSONObject.put("bubble_game", c.getLong(8));
		  tempJSONObject.put("fill_in_the_blank", c.getLong(9));
		  tempJSONObject.put("word_order", c.getLong(10));
		  tempJSONObject.put("did_you_know", c.getLong(11));

		  jsonArray.put(tempJSONObject);
		}
		c.close();

		jsonObject.put("pr", jsonArray);
	  } catch (Exception e) {
		e.printStackTrace();
	  }

	  String str = jsonObject.toString();

	  // The stream truncates or creates the file before compression runs. If Utils.compress
	  // throws, the outer catch prints it and the file is left empty.
	  FileOutputStream fos = new FileOutputStream(file);
	  fos.write(Utils.compress(str.getBytes("UTF-8")));
	  fos.flush();
	  fos.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * No other method of this class is synchronized, so the lock only orders concurrent closeDB
   * calls against each other.
   */
  public final synchronized void closeDB() {
	try {
	  myDbHelper.close();
	  rdb.close();
	  wdb.close();
	  myDbHelper = null;
	  rdb = null;
	  wdb = null;
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * With a lessonDataId, only that entry of the language pair is removed; with null, every
   * study-plan entry of the pair is deleted. lessonDataId is spliced in without quotes, so it has
   * to be numeric text.
   */
  public void deleteFromStudyPlan(String targetCode, String nativeCode,
	  String lessonDataId) {
	try {
	  if (lessonDataId != null)
		wdb.delete("tblStudyPlan", " targetCode = '" + targetCode
			+ "' AND nativeCode = '" + nativeCode
			+ "' AND lessonDataId = " + lessonDataId, null);
	  else
		wdb.delete("tblStudyPlan", " targetCode = '" + targetCode
			+ "' AND nativeCode = '" + nativeCode + "'", null);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * A null scoreId clears the whole score table; any other value removes only the row with that
   * id.
   */
  public void deleteScore(String scoreId) {
	try {
	  if (scoreId == null)
		wdb.delete("tblScore", null, null);
	  else
		wdb.delete("tblScore", "scoreId = " + scoreId, null);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * Returns [title, subtitle] for the topic at zero-based position currentIndex among the
   * language's topics, ordered by topic_id. LIMIT currentIndex,1 skips that many rows, so index 3
   * yields the fourth topic. When no such row exists, both slots stay null.
   */
  public String[] getAVocabularyTopic(String languageCode, int currentIndex) {
	String[] data = new String[2];
	try {
	  final Cursor c = rdb.rawQuery(String.format(Locale.ENGLISH,
		  "SELECT " + "topic" + " FROM " + "tblTopicIds," + "tblTopics"
			  + " WHERE (tblTopicIds.id = tblTopics.topic_id) AND "
			  + "(lan_code = '%s') ORDER BY topic_id ASC LIMIT %s,1",
		  languageCode, Integer.toString(currentIndex)), null);
	  if (c.moveToNext()) {
		data[0] = c.getString(0);
		// Text after the first '@' is a subtitle: "Fruit@Food" gives title "Fruit" and subtitle
		// "Food". Without an '@' the subtitle slot stays null.
		if (data[0].contains("@")) {
		  int t = data[0].indexOf("@");
		  data[1] = data[0].substring(t + 1);
		  data[0] = data[0].substring(0, t);
		}

		// Seven codes get script formatting. Any other code, null included, leaves the text
		// unchanged, because each test calls equals on the literal. The same chain recurs in most
		// methods below, applied to whichever slot holds display text.
		if ("AR".equals(languageCode)) {
		  data[0] = ArabicHandler.formatArabic(data[0]);
		} else if ("UR".equals(languageCode)) {
		  data[0] = UrduHandler.formatUrdu2(data[0]);
		} else if ("HE".equals(languageCode)) {
		  data[0] = HebrewHandler.formatHebrew(data[0]);
		} else if ("HI".equals(languageCode)) {
		  data[0] = HindiHandler.formatHindi(data[0]);
		} else if ("BN".equals(languageCode)) {
		  data[0] = BanglaHandler.formatBangla(data[0]);
		} else if ("MR".equals(languageCode)) {
		  data[0] = MarathiHandler.formatMarathi(data[0]);
		} else if ("TE".equals(languageCode)) {
		  data[0] = TeluguHandler.format(data[0]);
		}
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return data;
  }

  /**
   * Same offset lookup as getAVocabularyTopic, but over the words of one topic ordered by word_id,
   * returning [word, subtitle].
   */
  public String[] getAVocabularyWord(String topicId, String languageCode,
	  int currentIndex) {
	String[] data = new String[2];
	try {
	  final String query = "SELECT "
		  + "word"
		  + " FROM "
		  + "tblWordIds,"
		  + "tblWords"
		  + " WHERE (tblWordIds.id =  tblWords.word_id) AND "
		  + "(tblWords.word_id IN ( SELECT id FROM tblWordIds WHERE topic_id = "
		  + topicId + ")) AND (lan_code = '" + languageCode
		  + "') " + "ORDER BY " + "tblWords.word_id" + " ASC LIMIT  "
		  + Integer.toString(currentIndex) + ",1";
	  final Cursor c = rdb.rawQuery(query, null);
	  if (c.moveToNext()) {
		data[0] = c.getString(0);
		if (data[0].contains("@")) {
		  int t = data[0].indexOf("@");
		  data[1] = data[0].substring(t + 1);
		  data[0] = data[0].substring(0, t);
		}

		if ("AR".equals(languageCode)) {
		  data[0] = ArabicHandler.formatArabic(data[0]);
		} else if ("UR".equals(languageCode)) {
		  data[0] = UrduHandler.formatUrdu2(data[0]);
		} else if ("HE".equals(languageCode)) {
		  data[0] = HebrewHandler.formatHebrew(data[0]);
		} else if ("HI".equals(languageCode)) {
		  data[0] = HindiHandler.formatHindi(data[0]);
		} else if ("BN".equals(languageCode)) {
		  data[0] = BanglaHandler.formatBangla(data[0]);
		} else if ("MR".equals(languageCode)) {
		  data[0] = MarathiHandler.formatMarathi(data[0]);
		} else if ("TE".equals(languageCode)) {
		  data[0] = TeluguHandler.format(data[0]);
		}
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return data;
  }

  /**
   * Reads the value stored under `key` = targetCode in one lesson: the lesson with the given
   * sortNo, in the language whose code is languageCode. The value is split at '@' like the topic
   * lookups; targetCode and sortNo go into the SQL without quotes.
   */
  public String[] getAWordListData(String languageCode, String sortNo,
	  String targetCode) {
	String[] data = new String[2];
	try {
	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.value"
				  + " FROM "
				  + "tblLessonData"
				  + " WHERE ( "
				  + "tblLessonData.lessonId"
				  + " =  (SELECT lessonId FROM tblLesson WHERE languageId= "
				  + "( SELECT languageId FROM tblLanguage WHERE "
				  + " languageCode = '%s' ) AND sortNo= %s )"
				  + ") AND (`key` = %s)", languageCode, sortNo,
			  targetCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  if (c.moveToNext()) {
		data[0] = c.getString(0);
		if (data[0].contains("@")) {
		  int t = data[0].indexOf("@");
		  data[1] = data[0].substring(t + 1);
		  data[0] = data[0].substring(0, t);
		}

		if ("AR".equals(languageCode)) {
		  data[0] = ArabicHandler.formatArabic(data[0]);
		} else if ("UR".equals(languageCode)) {
		  data[0] = UrduHandler.formatUrdu2(data[0]);
		} else if ("HE".equals(languageCode)) {
		  data[0] = HebrewHandler.formatHebrew(data[0]);
		} else if ("HI".equals(languageCode)) {
		  data[0] = HindiHandler.formatHindi(data[0]);
		} else if ("BN".equals(languageCode)) {
		  data[0] = BanglaHandler.formatBangla(data[0]);
		} else if ("MR".equals(languageCode)) {
		  data[0] = MarathiHandler.formatMarathi(data[0]);
		} else if ("TE".equals(languageCode)) {
		  data[0] = TeluguHandler.format(data[0]);
		}
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return data;
  }

  /**
   * Fills tempData[0..9] with progress for ten blocks of ten lessons: entry i covers lesson_no
   * i*10+1 to i*10+10, so entry 2 covers lessons 21 to 30. The array needs room for ten entries; a
   * shorter one throws at the first missing slot, the catch prints it and no later entry is
   * written.
   */
  public void getAllProgressValue(String target, int[] tempData) {
	try {
	  for (int i = 0; i < 10; i++) {
		final int k = i * 10;
		final String query = String
			.format(Locale.ENGLISH,
				"SELECT SUM(word_list), SUM(flash_card),SUM(written_test), "
					+ "SUM(multiple_choice), "
					+ " SUM(bubble_game), SUM(fill_in_the_blank), SUM(word_order), SUM(did_you_know)"
					+ " FROM tblActivityLog WHERE languageCode = '%s' AND "
					+ " lesson_no >= %d AND lesson_no <= %d ",
				target, k + 1, k + 10);
		final Cursor c = rdb.rawQuery(query, null);
		int totalMark = 0;

		// SUM over no matching rows yields NULL, and the isNull checks turn that into zero, so a
		// block without activity scores 0.
		if (c.moveToNext()) {
		  if (!c.isNull(0)) {
			totalMark = totalMark + c.getInt(0);
		  }

		  if (!c.isNull(1)) {
			totalMark = totalMark + c.getInt(1);
		  }

		  if (!c.isNull(2)) {
			totalMark = totalMark + c.getInt(2);
		  }

		  if (!c.isNull(3)) {
			totalMark = totalMark + c.getInt(3);
		  }

		  if (!c.isNull(4)) {
			totalMark = totalMark + c.getInt(4);
		  }

		  if (!c.isNull(5)) {
			totalMark = totalMark + c.getInt(5);
		  }

		  if (!c.isNull(6)) {
			totalMark = totalMark + c.getInt(6);
		  }

		  if (!c.isNull(7)) {
			totalMark = totalMark + c.getInt(7);
		  }
		}

		c.close();

		// The divisor counts activities per lesson. It starts at six, gains one unless target
		// equals bn ignoring case, and gains one more when the user's native language code is
		// listed in DID_YOU_KONOW_LANGUAGES.
		int total = 6;

		if (!"bn".equalsIgnoreCase(target)) {
		  total++;
		}

		if (Arrays.asList(Constants.DID_YOU_KONOW_LANGUAGES).contains(
			Utils.getUserNativeLanguageCode())) {
		  total++;
		}

		// Integer division over total times the ten lessons of the block: with total 8 and a
		// summed mark of 400, the entry is 400 / 80 = 5. Lessons never played still count in the
		// ten, which lowers the block value.
		tempData[i] = totalMark / (total * 10);
	  }

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  /**
   * Returns count, images, imagesUrl and audiosUrl for the language, or null when tblAlphabetInfo
   * has no row for it. The column is spelled langageCode in the query and has to match the table
   * as it stands.
   */
  public JSONObject getAlphabetInfo(String languageCode) {
	JSONObject jsobj = null;
	try {
	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT charCount,imageCount,"
				  + "images,audios "
				  + " FROM tblAlphabetInfo WHERE langageCode = '%s'",
			  languageCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  if (c.moveToNext()) {
		jsobj = new JSONObject();
		jsobj.put("count", c.getInt(0));
		jsobj.put("images", c.getInt(1));
		jsobj.put("imagesUrl", c.getString(2));
		jsobj.put("audiosUrl", c.getString(3));
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return jsobj;
  }

  /**
   * Phonetic strings in alphabet_number order. The list is empty when the language has none or
   * when the query fails.
   */
  public List getAlphabetPhonetics(String languageCode) {
	List phoneticsList = new ArrayList();
	try {
	  final String query = String.format(Locale.ENGLISH, "SELECT "
		  + "phonetics" + " FROM " + "tblAlphabets"
		  + " WHERE languageCode = '%s' ORDER BY "
		  + "alphabet_number" + " ASC", languageCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  while (c.moveToNext()) {
		phoneticsList.add(c.getString(0));
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return phoneticsList;
  }

  /**
   * Returns one [id, anthem, anthem_format] array per country row. The result is null only if the
   * query throws before the list is created.
   */
  public List getAnthemData() {
	List objLists = null;
	try {
	  final Cursor c = rdb
		  .rawQuery(
			  "SELECT id,anthem,anthem_format FROM tblCountryLanguages ",
			  null);
	  objLists = new ArrayList();
	  while (c.moveToNext()) {
		String[] data = new String[3];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		objLists.add(data);
	  }
	  c.close();
	} catch (Exception se) {
	  se.printStackTrace();
	}
	return objLists;
  }

  /**
   * Returns 13-element arrays holding the selected columns in query order. "ALL" selects every
   * country; any other value is matched as a substring of continent through LIKE '%value%'.
   */
  public List getCountryData(String continent) {
	List countryData = null;
	try {
	  // Maps each main language code to its name for the Utils.getLanguages call below.
	  Map lanKey = getLanKey();
	  String query;
	  if ("ALL".equals(continent)) {
		query = "SELECT id,countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName,latitude,longitude,utc,"
			+ "daylightSavingTime,anthem,anthem_format,continent"
			+ " FROM tblCountryLanguages ";
	  } else {
		query = "SELECT id,countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName,latitude,longitude,utc,"
			+ "daylightSavingTime,anthem,anthem_format,continent"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " WHERE "
			+ "continent"
			+ " LIKE '%"
			+ continent
			+ "%'";
	  }

	  final Cursor c = rdb.rawQuery(query, null);
	  countryData = new ArrayList();
	  while (c.moveToNext()) {
		String[] data = new String[13];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		data[3] = c.getString(3);
		data[4] = c.getString(4);
		data[5] = c.getString(5);
		// When Utils.getLanguages returns text for this row's allLanguageDesc column and the code
		// map, that text is appended after a space to the main language name in slot 5.
		String languageName = Utils.getLanguages(c.getString(3), lanKey);

		if (languageName != null) {
		  data[5] += " " + languageName;
		}

		data[6] = c.getString(6);
		data[7] = c.getString(7);
		data[8] = c.getString(8);
		data[9] = c.getString(9);
		data[10] = c.getString(10);
		data[11] = c.getString(11);
		data[12] = c.getString(12);
		countryData.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return countryData;
  }

  /**
   * Collects up to ten fill-in-the-blank sentences as 13-slot arrays: 0 lessonDataId, 1 lessonId,
   * 2 key, 3 sentence, 4 sortNo, 10 the second part from Utils.getTrancatedStings, 12 "H". The
   * remaining slots stay null for loadCorrespondingString to fill. Sentences from the requested
   * lesson come first, and short ones are used longest first; the other lessons of its five-lesson
   * block are then tried the same way. The result can still hold fewer than ten, and it is null if
   * sortNo does not parse.
   */
  public Vector getFillInTheBlankData(String languageId, String sortNo,
	  String languageCode, boolean removeParentheses) {
	Vector cLists = null;
	try {
	  // Running sortNo through parseInt and back turns "07" into "7". Non-numeric text throws
	  // here, before cLists is created.
	  String[] selectionArgs = { languageId,
		  Integer.toString(Integer.parseInt(sortNo)) };
	  // Rows whose lessonDataId leaves remainder 1 or 2 when divided by 20 are excluded. RANDOM()
	  // ordering means each call draws a different selection.
	  final Cursor c = rdb
		  .rawQuery(
			  "SELECT "
				  + "tblLessonData.lessonDataId, "
				  + "tblLessonData.lessonId, tblLessonData.key, "
				  + "tblLessonData.value, tblLesson.sortNo"
				  + " FROM "
				  + "tblLessonData,"
				  + "tblLesson"
				  + " WHERE  "
				  + "(tblLessonData.lessonId = tblLesson.lessonId) AND "
				  + "(tblLesson.languageId= ? )  AND ( tblLesson.sortNo == ? ) AND  "
				  + "(tblLessonData.lessonDataId%20 !=1) AND (tblLessonData.lessonDataId%20 !=2) ORDER BY RANDOM()",
			  selectionArgs);
	  cLists = new Vector();
	  Vector shortDataList = new Vector();
	  // Reading stops once ten sentences are collected; the rest of the cursor is dropped by
	  // close.
	  while (c.moveToNext() && cLists.size() < 10) {
		String[] data = new String[13];

		String[] str = Utils.getTrancatedStings(c.getString(3),
			removeParentheses);

		// Rows whose main text is missing or contains '/' are skipped entirely rather than held
		// back.
		if (str[0] != null) {
		  if (str[0].indexOf('/') != -1) {
			continue;
		  }
		} else {
		  continue;
		}

		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		data[3] = str[0];
		data[4] = c.getString(4);
		data[10] = str[1];
		data[12] = "H";

		// JA, ZH and TH sentences longer than five characters are taken as they stand, without
		// script formatting. Shorter ones fall through to the word count below, which counts
		// space-separated tokens.
		if (("JA".equals(languageCode) || "ZH".equals(languageCode) || "TH"
			.equals(languageCode)) && data[3].length() > 5) {
		  cLists.add(data);
		} else {
		  // Sentences of five or fewer words are held back for the passes below. Only longer ones
		  // are formatted and taken at once.
		  if (data[3].split(" ").length <= 5) {
			shortDataList.add(data);
			continue;
		  }

		  if ("AR".equals(languageCode)) {
			data[3] = ArabicHandler.formatArabic(data[3]);
		  } else if ("UR".equals(languageCode)) {
			data[3] = UrduHandler.formatUrdu2(data[3]);
		  } else if ("HE".equals(languageCode)) {
			data[3] = HebrewHandler.formatHebrew(data[3]);
		  } else if ("HI".equals(languageCode)) {
			data[3] = HindiHandler.formatHindi(data[3]);
		  } else if ("BN".equals(languageCode)) {
			data[3] = BanglaHandler.formatBangla(data[3]);
		  } else if ("MR".equals(languageCode)) {
			data[3] = MarathiHandler.formatMarathi(data[3]);
		  } else if ("TE".equals(languageCode)) {
			data[3] = TeluguHandler.format(data[3]);
		  }

		  cLists.add(data);
		}
	  }

	  c.close();

	  String[] data;
	  // Second choice: held-back sentences with more than four words, which, given the cut above,
	  // means exactly five.
	  for (int i = 0; i < shortDataList.size()
		  && cLists.size() < 10; i++) {
		data = (String[]) shortDataList.get(i);

		if (data[3].split(" ").length > 4) {
		  if ("AR".equals(languageCode)) {
			data[3] = ArabicHandler.formatArabic(data[3]);
		  } else if ("UR".equals(languageCode)) {
			data[3] = UrduHandler.formatUrdu2(data[3]);
		  } else if ("HE".equals(languageCode)) {
			data[3] = HebrewHandler.formatHebrew(data[3]);
		  } else if ("HI".equals(languageCode)) {
			data[3] = HindiHandler.formatHindi(data[3]);
		  } else if ("BN".equals(languageCode)) {
			data[3] = BanglaHandler.formatBangla(data[3]);
		  } else if ("MR".equals(languageCode)) {
			data[3] = MarathiHandler.formatMarathi(data[3]);
		  } else if ("TE".equals(languageCode)) {
			data[3] = TeluguHandler.format(data[3]);
		  }

		  // Removing the current element shifts the next one into index i. The i-- makes the
		  // loop's i++ land on it instead of skipping it.
		  shortDataList.remove(i);
		  cLists.add(data);
		  i--;
		}
	  }

	  // Third choice: held-back sentences of exactly four words. Sentences of three or fewer words
	  // are never used.
	  for (int i = 0; i < shortDataList.size()
		  && cLists.size() < 10; i++) {
		data = (String[]) shortDataList.get(i);

		if (data[3].split(" ").length > 3) {
		  if ("AR".equals(languageCode)) {
			data[3] = ArabicHandler.formatArabic(data[3]);
		  } else if ("UR".equals(languageCode)) {
			data[3] = UrduHandler.formatUrdu2(data[3]);
		  } else if ("HE".equals(languageCode)) {
			data[3] = HebrewHandler.formatHebrew(data[3]);
		  } else if ("HI".equals(languageCode)) {
			data[3] = HindiHandler.formatHindi(data[3]);
		  } else if ("BN".equals(languageCode)) {
			data[3] = BanglaHandler.formatBangla(data[3]);
		  } else if ("MR".equals(languageCode)) {
			data[3] = MarathiHandler.formatMarathi(data[3]);
		  } else if ("TE".equals(languageCode)) {
			data[3] = TeluguHandler.format(data[3]);
		  }

		  shortDataList.remove(i);
		  cLists.add(data);
		  i--;
		}
	  }

	  // Too few sentences: run a second query over the block of five lessons.
	  if (cLists.size() < 10) {
		// Finds the block of five lessons holding sortNo: s = ((sortNo - 1) / 5) * 5 + 1 and e = s
		// + 4, so sortNo 7 gives lessons 6 to 10. In the first block s is raised from 1 to 2, so
		// sortNo 3 searches lessons 2 to 5; the query excludes the requested lesson itself.
		int t = 5;
		int s = (Integer.parseInt(sortNo) - 1) / t;
		s = (s * t) + 1;
		String e = Integer.toString(s + t - 1);
		if (s <= 1) {
		  s = 2;
		}
		String lessonIds = Integer.toString(s);
		String[] s_a = new String[] { languageId, lessonIds, e, sortNo };
		final Cursor sC = rdb.rawQuery("SELECT "
			+ "tblLessonData.lessonDataId, "
			+ "tblLessonData.lessonId, tblLessonData.key, "
			+ "tblLessonData.value, " + "tblLesson.sortNo" + " FROM "
			+ "tblLessonData," + "tblLesson" + " WHERE  "
			+ "(tblLessonData.lessonId = tblLesson.lessonId) AND "
			+ "(tblLesson.languageId= ? )  AND ( tblLesson.sortNo >= ? ) AND "
			+ "( tblLesson.sortNo <= ? ) AND "
			+ "( tblLesson.sortNo != ? ) AND  (tblLessonData.lessonDataId%20 !=1) AND (tblLessonData.lessonDataId%20 !=2) ORDER BY RANDOM()",
			s_a);
		// The fallback keeps its own held-back list, so short sentences left over from the first
		// query are not revisited. Its passes apply the same rules: more than five words, then
		// five, then four.
		Vector sShortDataList = new Vector();
		while (sC.moveToNext() && cLists.size() < 10) {
		  data = new String[13];

		  String[] str = Utils.getTrancatedStings(sC.getString(3),
			  removeParentheses);

		  if (str[0] != null) {
			if (str[0].indexOf('/') != -1) {
			  continue;
			}
		  } else {
			continue;
		  }

		  data[0] = sC.getString(0);
		  data[1] = sC.getString(1);
		  data[2] = sC.getString(2);
		  data[3] = str[0];
		  data[4] = sC.getString(4);
		  data[10] = str[1];
		  data[12] = "H";

		  if (("JA".equals(languageCode) ||
			  "ZH".equals(languageCode) || "TH"
			  .equals(languageCode)) &&
			  data[3].length() > 5) {
			cLists.add(data);
		  } else {
			if (data[3].split(" ").length <= 5) {
			  sShortDataList.add(data);
			  continue;
			}

			if ("AR".equals(languageCode)) {
			  data[3] = ArabicHandler
				  .formatArabic(data[3]);
			} else if ("UR".equals(languageCode)) {
			  data[3] = UrduHandler.formatUrdu2(data[3]);
			} else if ("HE".equals(languageCode)) {
			  data[3] = HebrewHandler
				  .formatHebrew(data[3]);
			} else if ("HI".equals(languageCode)) {
			  data[3] = HindiHandler.formatHindi(data[3]);
			} else if ("BN".equals(languageCode)) {
			  data[3] = BanglaHandler
				  .formatBangla(data[3]);
			} else if ("MR".equals(languageCode)) {
			  data[3] = MarathiHandler
				  .formatMarathi(data[3]);
			} else if ("TE".equals(languageCode)) {
			  data[3] = TeluguHandler.format(data[3]);
			}

			cLists.add(data);
		  }

		}

		sC.close();

		for (int i = 0; i < sShortDataList.size()
			&& cLists.size() < 10; i++) {
		  data = (String[]) sShortDataList.get(i);

		  if (data[3].split(" ").length > 4) {
			if ("AR".equals(languageCode)) {
			  data[3] = ArabicHandler
				  .formatArabic(data[3]);
			} else if ("UR".equals(languageCode)) {
			  data[3] = UrduHandler.formatUrdu2(data[3]);
			} else if ("HE".equals(languageCode)) {
			  data[3] = HebrewHandler
				  .formatHebrew(data[3]);
			} else if ("HI".equals(languageCode)) {
			  data[3] = HindiHandler.formatHindi(data[3]);
			} else if ("BN".equals(languageCode)) {
			  data[3] = BanglaHandler
				  .formatBangla(data[3]);
			} else if ("MR".equals(languageCode)) {
			  data[3] = MarathiHandler
				  .formatMarathi(data[3]);
			} else if ("TE".equals(languageCode)) {
			  data[3] = TeluguHandler.format(data[3]);
			}

			sShortDataList.remove(i);
			cLists.add(data);
			i--;
		  }
		}

		for (int i = 0; i < sShortDataList.size()
			&& cLists.size() < 10; i++) {
		  data = (String[]) sShortDataList.get(i);

		  if (data[3].split(" ").length > 3) {
			if ("AR".equals(languageCode)) {
			  data[3] = ArabicHandler
				  .formatArabic(data[3]);
			} else if ("UR".equals(languageCode)) {
			  data[3] = UrduHandler.formatUrdu2(data[3]);
			} else if ("HE".equals(languageCode)) {
			  data[3] = HebrewHandler
				  .formatHebrew(data[3]);
			} else if ("HI".equals(languageCode)) {
			  data[3] = HindiHandler.formatHindi(data[3]);
			} else if ("BN".equals(languageCode)) {
			  data[3] = BanglaHandler
				  .formatBangla(data[3]);
			} else if ("MR".equals(languageCode)) {
			  data[3] = MarathiHandler
				  .formatMarathi(data[3]);
			} else if ("TE".equals(languageCode)) {
			  data[3] = TeluguHandler.format(data[3]);
			}

			sShortDataList.remove(i);
			cLists.add(data);
			i--;
		  }
		}
	  }

	} catch (Exception e) {
	  e.printStackTrace();
	}

	return cLists;
  }

  /**
   * Builds flash cards for one lesson as [lessonDataId, target text, native text, native second
   * part, "0"]. Target rows are read first and native rows are matched to them purely by position,
   * so both lessons must return the same rows in the same order. An extra native row throws at
   * flashData.get; the catch prints it and the cards built so far are returned.
   */
  public Vector getFlashCardData(String targetFileCode,
	  String nativeFileCode, String sortNo, String targetCode,
	  String nativeCode, boolean removeParentheses) {
	Vector<String[]> flashData = null;
	try {
	  // targetFileCode and sortNo are formatted into the SQL as bare numbers, and the subquery
	  // picks the lesson by languageId and sortNo.
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.lessonDataId, "
				  + "tblLessonData.value"
				  + " FROM "
				  + "tblLessonData"
				  + " WHERE "
				  + "tblLessonData.lessonId"
				  + " =  (SELECT lessonId FROM tblLesson WHERE languageId= %s AND sortNo= %s )",
			  targetFileCode, sortNo);

	  Cursor c = rdb.rawQuery(query1, null);
	  flashData = new Vector();
	  while (c.moveToNext()) {
		String[] d_a = new String[5];
		String[] str = Utils.getTrancatedStings(c.getString(1),
			removeParentheses);

		d_a[0] = c.getString(0);
		d_a[1] = str[0];
		d_a[4] = "0";

		if ("AR".equals(targetCode)) {
		  d_a[1] = ArabicHandler.formatArabic(d_a[1]);
		} else if ("UR".equals(targetCode)) {
		  d_a[1] = UrduHandler.formatUrdu2(d_a[1]);
		} else if ("HE".equals(targetCode)) {
		  d_a[1] = HebrewHandler.formatHebrew(d_a[1]);
		} else if ("HI".equals(targetCode)) {
		  d_a[1] = HindiHandler.formatHindi(d_a[1]);
		} else if ("BN".equals(targetCode)) {
		  d_a[1] = BanglaHandler.formatBangla(d_a[1]);
		} else if ("MR".equals(targetCode)) {
		  d_a[1] = MarathiHandler.formatMarathi(d_a[1]);
		} else if ("TE".equals(targetCode)) {
		  d_a[1] = TeluguHandler.format(d_a[1]);
		}

		flashData.add(d_a);
	  }
	  c.close();

	  final String query2 = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.value"
				  + " FROM "
				  + "tblLessonData"
				  + " WHERE "
				  + "tblLessonData.lessonId"
				  + " = (SELECT lessonId FROM tblLesson WHERE languageId= %s AND sortNo= %s )",
			  nativeFileCode, sortNo);

	  c = rdb.rawQuery(query2, null);

	  int k = 0;
	  while (c.moveToNext()) {
		String[] str = Utils.getTrancatedStings(c.getString(0),
			removeParentheses);
		// k walks the target cards in read order, so the n-th native row always lands on the n-th
		// card.
		String[] d_a = flashData.get(k);
		d_a[2] = str[0];
		d_a[3] = str[1];
		if ("AR".equals(nativeCode)) {
		  d_a[2] = ArabicHandler.formatArabic(d_a[2]);
		} else if ("UR".equals(nativeCode)) {
		  d_a[2] = UrduHandler.formatUrdu2(d_a[2]);
		} else if ("HE".equals(nativeCode)) {
		  d_a[2] = HebrewHandler.formatHebrew(d_a[2]);
		} else if ("HI".equals(nativeCode)) {
		  d_a[2] = HindiHandler.formatHindi(d_a[2]);
		} else if ("BN".equals(nativeCode)) {
		  d_a[2] = BanglaHandler.formatBangla(d_a[2]);
		} else if ("MR".equals(nativeCode)) {
		  d_a[2] = MarathiHandler.formatMarathi(d_a[2]);
		} else if ("TE".equals(nativeCode)) {
		  d_a[2] = TeluguHandler.format(d_a[2]);
		}
		k++;
	  }
	  c.close();

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return flashData;
  }

  /**
   * Returns size random entries as [word id, image, target word, native word]. The first query
   * fixes the ids and their order; the second fetches the words in both languages and slots each
   * into the array found through wordIdKeys. A word missing in a language leaves its slot null,
   * and when both codes are equal only the target slot is filled.
   */
  public Vector getGameRandomWords(String targetLanguage,
	  String nativeLanguage, int size) {
	Vector dataList = new Vector();
	try {
	  final String query = "SELECT " + "id," + "image" + " FROM "
		  + "tblWordIds" + " ORDER BY RANDOM() LIMIT " + size;
	  final Cursor c = rdb.rawQuery(query, null);
	  String wordIds = null;
	  String[] d_a;
	  Map wordIdKeys = new HashMap();

	  while (c.moveToNext()) {
		d_a = new String[4];
		d_a[0] = c.getString(0);
		d_a[1] = c.getString(1);
		wordIdKeys.put(d_a[0], d_a);
		dataList.add(d_a);

		// With no ids picked, wordIds stays null and the second query reads IN (null). That
		// matches nothing, so an empty vector comes back.
		if (wordIds == null) {
		  wordIds = d_a[0];
		} else {
		  wordIds += "," + d_a[0];
		}
	  }
	  c.close();

	  final String query2 = "SELECT " + "word_id," + "word,"
		  + "lan_code" + " FROM " + "tblWords"
		  + " WHERE (word_id IN (" + wordIds + ")) AND "
		  + "(lan_code = '" + nativeLanguage + "' OR " + "lan_code"
		  + " = '" + targetLanguage + "')";
	  final Cursor c2 = rdb.rawQuery(query2, null);
	  while (c2.moveToNext()) {
		d_a = (String[]) wordIdKeys.get(c2.getString(0));

		if (d_a != null) {
		  String langCode = c2.getString(2);
		  String word = c2.getString(1);
		  // Only the text before '@' is kept here; subtitles are dropped.
		  if (word.contains("@")) {
			int t = word.indexOf("@");
			word = word.substring(0, t);
		  }
		  if ("AR".equals(langCode)) {
			word = ArabicHandler.formatArabic(word);
		  } else if ("UR".equals(langCode)) {
			word = UrduHandler.formatUrdu2(word);
		  } else if ("HE".equals(langCode)) {
			word = HebrewHandler.formatHebrew(word);
		  } else if ("HI".equals(langCode)) {
			word = HindiHandler.formatHindi(word);
		  } else if ("BN".equals(langCode)) {
			word = BanglaHandler.formatBangla(word);
		  } else if ("MR".equals(langCode)) {
			word = MarathiHandler.formatMarathi(word);
		  } else if ("TE".equals(langCode)) {
			word = TeluguHandler.format(word);
		  }

		  if (targetLanguage.equals(langCode)) {
			d_a[2] = word; // Target
		  } else if (nativeLanguage.equals(langCode)) {
			d_a[3] = word; // Native
		  }
		}
	  }
	  c2.close();

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return dataList;
  }

  /**
   * Returns an empty map when no grammar row exists for the pair. Otherwise it puts the title and
   * url from the first matching row under the Constants keys.
   */
  public Map getGrammarData(String targetLanCode, String nativeLanCode) {
	Map grammarData = new HashMap();
	try {
	  final String query = "SELECT " + "grammar_title,"
		  + "grammar_url" + " FROM " + "tblGrammarData"
		  + " WHERE " + "native_lan_code" + " = '" + nativeLanCode
		  + "' AND " + "target_lan_code" + " = '" + targetLanCode
		  + "'";
	  final Cursor c = rdb.rawQuery(query, null);
	  if (c.moveToNext()) {
		grammarData.put(Constants.KEY_GRAMMAR_TITLE, c.getString(0));
		grammarData.put(Constants.KEY_GRAMMAR_URL, c.getString(1));
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return grammarData;
  }

  /**
   * Returns the text inside the first pair of square brackets that holds at least one character:
   * "12 [twelve] [x]" gives "twelve". Input of "[]", input without brackets, or null gives null.
   */
  public String getInnerString(String inputString) {
	if (inputString != null) {
	  Pattern p = Pattern.compile("\\[([^\\]]+)]");
	  Matcher m = p.matcher(inputString);
	  if (m.find()) {
		return m.group(1); // this variable should contain the
		// required substring
	  }
	}
	return null;
  }

  /**
   * Maps code to name for every country row. A code used by several countries keeps the name from
   * the last row read.
   */
  public Map getLanKey() {
	Map languageKey = null;
	try {
	  final Cursor c = rdb.rawQuery("SELECT "
		  + "mainLanguageCode,mainLanguageName"
		  + " FROM tblCountryLanguages", null);
	  languageKey = new HashMap();
	  while (c.moveToNext()) {
		languageKey.put(c.getString(0), c.getString(1));
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return languageKey;
  }

  /**
   * Returns [languageId, languageCode, languageName] for each language except the one in LANG.
   * getLanguageList returns the same rows with name and code swapped.
   */
  public List getLanguageCodes() {
	List listData = new ArrayList();
	try {
	  final String[] columns = new String[] { "languageId",
		  "languageCode", "languageName" };
	  Cursor c = rdb.query("tblLanguage", columns,
		  "languageCode NOT IN (" + LANG + ")", null, null, null,
		  null);
	  while (c.moveToNext()) {
		listData.add(new String[] { c.getString(0), c.getString(1),
			c.getString(2) });
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return listData;
  }

  /**
   * The loop keeps the id of the last row the cursor returns. The result is null when the code is
   * unknown.
   */
  public String getLanguageId(String languageCode) {
	String audioFileCode = null;
	try {
	  String[] columns = new String[] { "languageId" };
	  Cursor c = rdb.query("tblLanguage", columns,
		  "languageCode = '" + languageCode + "'", null, null, null,
		  null);
	  while (c.moveToNext()) {
		audioFileCode = c.getString(0);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return audioFileCode;
  }

  /**
   * Returns JSON text made of [id, name, code] arrays, in the same slot order as getLanguageList.
   * It is null if the query fails.
   */
  public String getLanguageInfo() {
	String langInfo = null;
	try {
	  String[] columns = new String[] { "languageId", "languageName",
		  "languageCode" };
	  Cursor c = rdb.query("tblLanguage", columns,
		  "languageCode NOT IN (" + LANG + ")", null, null, null,
		  null);
	  JSONArray jsonArray = new JSONArray();
	  while (c.moveToNext()) {
		JSONArray jsArray = new JSONArray();
		jsArray.put(c.getString(0));
		jsArray.put(c.getString(1));
		jsArray.put(c.getString(2));
		jsonArray.put(jsArray);
	  }
	  c.close();
	  langInfo = jsonArray.toString();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return langInfo;
  }

  public List getLanguageList() {
	List listData = new ArrayList();
	try {
	  String[] columns = new String[] { "languageId",
		  "languageName", "languageCode" };
	  Cursor c = rdb.query("tblLanguage", columns,
		  "languageCode NOT IN (" + LANG + ")", null, null, null,
		  null);
	  while (c.moveToNext()) {
		listData.add(new String[] { c.getString(0), c.getString(1),
			c.getString(2) });
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return listData;
  }

  /**
   * Ten random countries as [id, countryName, mainLanguageCode, allLanguageDesc, capital,
   * mainLanguageName]. continent works as in getCountryData, with "ALL" meaning no filter.
   */
  public List getLanguageQuizData(String continent) {
	List quizList = null;
	try {
	  String query;
	  if ("ALL".equals(continent)) {
		query = "SELECT "
			+ "id,"
			+ "countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " ORDER BY RANDOM() LIMIT 10";
	  }

	  else {
		query = "SELECT "
			+ "id,"
			+ "countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " WHERE "
			+ "continent"
			+ " LIKE '%"
			+ continent
			+ "%'"
			+ " ORDER BY RANDOM() LIMIT 10";
	  }

	  final Cursor c = rdb.rawQuery(query, null);
	  quizList = new ArrayList();
	  while (c.moveToNext()) {
		String[] data = { c.getString(0), c.getString(1),
			c.getString(2), c.getString(3), c.getString(4),
			c.getString(5) };
		quizList.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return quizList;
  }

  /**
   * Like getLanguageQuizData, but limited to countries whose main language code appears in
   * tblLanguage. Each array has seven slots, and the last one is left null.
   */
  public List getLanguageQuizDataWithSentence(String continent) {
	List quizList = null;
	try {
	  String query;
	  if ("ALL".equals(continent)) {
		query = "SELECT "
			+ "id,"
			+ "countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " WHERE ("
			+ "mainLanguageCode"
			+ " IN ( " + "SELECT "
			+ " languageCode FROM tblLanguage)) "
			+ "ORDER BY RANDOM() LIMIT 10";
	  } else {
		query = "SELECT id,"
			+ "countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " WHERE ("
			+ "mainLanguageCode"
			+ " IN ( "
			+ "SELECT "
			+ " languageCode FROM tblLanguage)) "
			+ "AND (continent"
			+ " LIKE '%"
			+ continent
			+ "%')"
			+ " ORDER BY RANDOM() LIMIT 10";
	  }

	  final Cursor c = rdb.rawQuery(query, null);
	  quizList = new ArrayList();
	  String[] data;
	  while (c.moveToNext()) {
		data = new String[7];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		data[3] = c.getString(3);
		data[4] = c.getString(4);
		data[5] = c.getString(5);
		quizList.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return quizList;
  }

  /**
   * Picks up to three other countries as wrong answers. countryId is always excluded, and so are
   * rows whose main language is PT, FR, EN, ES or IT outside the countries named for each code.
   * With fullConstrain the correct languageCode is excluded too, and grouping by language gives
   * three different languages; otherwise choices may share a language, even the correct one.
   */
  public List getLanguageQuizTestData(boolean fullConstrain,
	  String countryId, String languageCode, String countryContinent) {
	List quizList = null;
	try {
	  String query;
	  if (fullConstrain) {

		query = "SELECT T.id,T.countryName,T.mainLanguageCode,T.allLanguageDesc,T.capital,T.mainLanguageName"
			+ " FROM "
			+ " ( SELECT id,countryName,mainLanguageCode,allLanguageDesc,capital,mainLanguageName"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " WHERE (( " + "id" + " != " + countryId + " ) AND "
			+ "( id NOT IN "
			+ "(SELECT id FROM tblCountryLanguages WHERE "
			+ "( mainLanguageCode = 'PT' AND ( countryName != 'Portugal' AND countryName != 'Brazil' ) ) OR "
			+ "( mainLanguageCode = 'FR' AND countryName != 'France') OR ( mainLanguageCode = 'EN' AND ( countryName != 'United Kingdom' AND "
			+ "countryName != 'United States of America' )) OR ( mainLanguageCode = 'ES' AND ( countryName != 'Spain' AND "
			+ "countryName != 'Argentina' )) OR ( mainLanguageCode = 'IT' AND countryName != 'Italy'))"
			+ " ) AND " + "( mainLanguageCode" + " != '"
			+ languageCode
			+ "' )) ORDER BY RANDOM()" + ") "
			// Group by language, one row per language.
			+ " T GROUP BY " + "T. mainLanguageCode"
			+ " ORDER BY RANDOM() LIMIT 3";
	  } else {

		query = "SELECT "
			+ "id,"
			+ "countryName,"
			+ "mainLanguageCode,"
			+ "allLanguageDesc,"
			+ "capital,mainLanguageName"
			+ " FROM "
			+ "tblCountryLanguages"
			+ " WHERE ( " + "id" + " != " + countryId + " ) AND "
			+ "( id NOT IN "
			+ "(SELECT id FROM tblCountryLanguages WHERE "
			+ "( mainLanguageCode = 'PT' AND ( countryName != 'Portugal' AND countryName != 'Brazil' ) ) OR "
			+ "( mainLanguageCode = 'FR' AND countryName != 'France') OR ( mainLanguageCode = 'EN' AND ( countryName != 'United Kingdom' AND "
			+ "countryName != 'United States of America' )) OR ( mainLanguageCode = 'ES' AND ( countryName != 'Spain' AND "
			+ "countryName != 'Argentina' )) OR ( mainLanguageCode = 'IT' AND countryName != 'Italy'))"
			+ " ) "
			+ "ORDER BY RANDOM() "
			+ "LIMIT 3";
	  }

	  final Cursor c = rdb.rawQuery(query, null);
	  quizList = new ArrayList();
	  while (c.moveToNext()) {
		String[] data = { c.getString(0), c.getString(1),
			c.getString(2), c.getString(3), c.getString(4),
			c.getString(5) };
		quizList.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return quizList;
  }

  public String[] getLessonFileInfo(Context context,
	  String targetLanguageCode, String nativeLanguageCode) {
	String[] data = null;
	try {
	  final String[] columns = new String[] { "targetLanName",
		  "nativeLanName", "url" };
	  Cursor c = rdb.query("tblLessonFileUrls", columns,
		  "targetLanCode = '" + targetLanguageCode
			  + "' AND nativeLanCode = '" + nativeLanguageCode
			  + "'", null, null, null, null);
	  if (c.moveToNext()) {
		data = new String[3];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
	  }
	  c.close();

	  String replacementString = ((FiftyLanguagesActivity) context)
		  .getDomain(nativeLanguageCode.toUpperCase());
	  if (replacementString != null) {
		// Searching for '/' from index 9 passes over the two slashes after the scheme and finds
		// the one that starts the path, which is kept from there on. With no matching row, data is
		// null here; the exception is caught and null is returned.
		String modifiedString = data[2].substring(
			data[2].indexOf("/", 9), data[2].length());
		data[2] = "https://" + replacementString + modifiedString;
		Log.i("DREG", data[2]);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return data;
  }

  /**
   * Returns lessons of one language with startingIndex <= sortNo <= endingIndex, ordered by
   * sortNo, as [lessonId, lessonNo, name, sortNo, languageId, "0"]. The last slot is the progress
   * value that loadAllProgressValue overwrites.
   */
  public Vector getLessonInfos(String languageId, String nativeCode,
	  int startingIndex, int endingIndex) {
	Vector cLists = null;
	try {
	  final String[] columns = new String[] { "lessonId", "lessonNo",
		  "lessonName", "sortNo", "languageId" };
	  String selection;
	  selection = "tblLesson.languageId=" + languageId
		  + " and tblLesson.sortNo>=" + startingIndex
		  + " and tblLesson.sortNo<=" + endingIndex;
	  Cursor c = rdb.query("tblLesson", columns, selection, null,
		  null, null, "sortNo");
	  cLists = new Vector();
	  while (c.moveToNext()) {
		String[] data = new String[6];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		// The name keeps only the part before '@' and is then formatted with the native code's
		// rules.
		if (data[2].contains("@")) {
		  int t = data[2].indexOf("@");
		  data[2] = data[2].substring(0, t);
		}

		if ("AR".equals(nativeCode)) {
		  data[2] = ArabicHandler.formatArabic(data[2]);
		} else if ("UR".equals(nativeCode)) {
		  data[2] = UrduHandler.formatUrdu2(data[2]);
		} else if ("HE".equals(nativeCode)) {
		  data[2] = HebrewHandler.formatHebrew(data[2]);
		} else if ("HI".equals(nativeCode)) {
		  data[2] = HindiHandler.formatHindi(data[2]);
		} else if ("BN".equals(nativeCode)) {
		  data[2] = BanglaHandler.formatBangla(data[2]);
		} else if ("MR".equals(nativeCode)) {
		  data[2] = MarathiHandler.formatMarathi(data[2]);
		} else if ("TE".equals(nativeCode)) {
		  data[2] = TeluguHandler.format(data[2]);
		}
		data[3] = c.getString(3);

		data[4] = c.getString(4);
		data[5] = "0";
		cLists.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return cLists;
  }

  /**
   * Returns [name, sortNo] of one lesson, with the name cut at '@' and formatted by nativeCode.
   * The result is null when the lesson does not exist.
   */
  public String[] getLessonName(String languageId, String nativeCode,
	  int sortNo) {
	String[] data = null;
	try {
	  final String[] columns = new String[] { "lessonName", "sortNo" };
	  String selection;
	  selection = "tblLesson.languageId=" + languageId
		  + " and tblLesson.sortNo = " + sortNo;
	  Cursor c = rdb.query("tblLesson", columns, selection, null,
		  null, null, "sortNo");
	  if (c.moveToNext()) {
		data = new String[2];
		data[1] = c.getString(1);
		String str = c.getString(0);
		if (str.contains("@")) {
		  int t = str.indexOf("@");
		  str = str.substring(0, t);
		}

		if ("AR".equals(nativeCode)) {
		  str = ArabicHandler.formatArabic(str);
		} else if ("UR".equals(nativeCode)) {
		  str = UrduHandler.formatUrdu2(str);
		} else if ("HE".equals(nativeCode)) {
		  str = HebrewHandler.formatHebrew(str);
		} else if ("HI".equals(nativeCode)) {
		  str = HindiHandler.formatHindi(str);
		} else if ("BN".equals(nativeCode)) {
		  str = BanglaHandler.formatBangla(str);
		} else if ("MR".equals(nativeCode)) {
		  str = MarathiHandler.formatMarathi(str);
		} else if ("TE".equals(nativeCode)) {
		  str = TeluguHandler.format(str);
		}

		data[0] = str;
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return data;
  }

  /**
   * Returns the first run of ASCII digits anywhere in the text: "room 12b" gives "12". Text
   * without digits, or null, gives null.
   */
  public String getNumber(String inputString) {
	if (inputString != null) {
	  Pattern p = Pattern.compile("([0-9]+)");
	  Matcher m = p.matcher(inputString);
	  if (m.find()) {
		return m.group(1); // this variable should contain the
		// required substring
	  }
	}
	return null;
  }

  /**
   * Builds rows [running index, text, text, second part] from the lessonDataId % 20 == 1 entries
   * of every lesson of two languages. Rows of nativeFileCode come first and fill slots 1 and 3,
   * formatted with targetCode. Rows of targetFileCode are then paired by position into slot 2 and
   * formatted with nativeCode; neither query has ORDER BY, so the pairing follows the order the
   * database returns.
   */
  public Vector getNumberLessonData(String targetFileCode,
	  String nativeFileCode, String nativeCode, String targetCode,
	  boolean removeParentheses) {
	Vector<String[]> numberLessonData = null;
	try {
	  final String query1 = "SELECT "
		  + "tblLessonData.value"
		  + " FROM "
		  + "tblLessonData "
		  + " WHERE "
		  + "tblLessonData.lessonId"
		  + " IN (SELECT lessonId FROM tblLesson WHERE  languageId= ? ) AND "
		  + "(tblLessonData.lessonDataId%20 ==1) ";

	  Cursor c = rdb.rawQuery(query1, new String[] { nativeFileCode });
	  numberLessonData = new Vector();
	  int index = 0;
	  while (c.moveToNext()) {
		String[] d_a = new String[4];
		String[] str = Utils.getTrancatedStings(c.getString(0),
			removeParentheses);

		d_a[0] = Integer.toString(index++);
		d_a[1] = str[0];
		d_a[3] = str[1];
		if ("AR".equals(targetCode)) {
		  d_a[1] = ArabicHandler.formatArabic(d_a[1]);
		} else if ("UR".equals(targetCode)) {
		  d_a[1] = UrduHandler.formatUrdu2(d_a[1]);
		} else if ("HE".equals(targetCode)) {
		  d_a[1] = HebrewHandler.formatHebrew(d_a[1]);
		} else if ("HI".equals(targetCode)) {
		  d_a[1] = HindiHandler.formatHindi(d_a[1]);
		} else if ("BN".equals(targetCode)) {
		  d_a[1] = BanglaHandler.formatBangla(d_a[1]);
		} else if ("MR".equals(targetCode)) {
		  d_a[1] = MarathiHandler.formatMarathi(d_a[1]);
		} else if ("TE".equals(targetCode)) {
		  d_a[1] = TeluguHandler.format(d_a[1]);
		}

		numberLessonData.add(d_a);
	  }
	  c.close();

	  final String query2 = "SELECT "
		  + "tblLessonData.value"
		  + " FROM "
		  + "tblLessonData "
		  + " WHERE "
		  + "tblLessonData.lessonId"
		  + " IN (SELECT lessonId FROM tblLesson WHERE  languageId= ? ) AND "
		  + "(tblLessonData.lessonDataId%20 ==1) ";

	  c = rdb.rawQuery(query2, new String[] { targetFileCode });

	  int k = 0;
	  while (c.moveToNext()) {
		String[] str = Utils.getTrancatedStings(c.getString(0),
			removeParentheses);
		// An extra row in the second query throws here; the catch prints it and the vector built
		// so far is returned.
		String[] d_a = (String[]) numberLessonData.get(k++);
		d_a[2] = str[0];

		if ("AR".equals(nativeCode)) {
		  d_a[2] = ArabicHandler.formatArabic(d_a[2]);
		} else if ("UR".equals(nativeCode)) {
		  d_a[2] = UrduHandler.formatUrdu2(d_a[2]);
		} else if ("HE".equals(nativeCode)) {
		  d_a[2] = HebrewHandler.formatHebrew(d_a[2]);
		} else if ("HI".equals(nativeCode)) {
		  d_a[2] = HindiHandler.formatHindi(d_a[2]);
		} else if ("BN".equals(nativeCode)) {
		  d_a[2] = BanglaHandler.formatBangla(d_a[2]);
		} else if ("MR".equals(nativeCode)) {
		  d_a[2] = MarathiHandler.formatMarathi(d_a[2]);
		} else if ("TE".equals(nativeCode)) {
		  d_a[2] = TeluguHandler.format(d_a[2]);
		}

	  }
	  c.close();
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return numberLessonData;
  }

  /**
   * Picks up to 40 random entries with lessonDataId % 20 == 1 for one language, as [lesson offset,
   * number, bracketed text].
   */
  public Vector getNumberTestData(String languageId, String languageCode,
	  boolean removeParentheses) {
	Vector numberLessonData = null;
	try {
	  final String query = "SELECT "
		  + "tblLessonData.value"
		  + ","
		  + "tblLessonData.lessonId"
		  + " FROM "
		  + "tblLessonData "
		  + " WHERE "
		  + "tblLessonData.lessonId"
		  + " IN (SELECT lessonId FROM tblLesson WHERE  languageId= ? ) AND "
		  + "(tblLessonData.lessonDataId%20 ==1) "
		  + " ORDER BY RANDOM() LIMIT 40";

	  final Cursor c = rdb.rawQuery(query, new String[] { languageId });
	  numberLessonData = new Vector();
	  String[] d_a;
	  int i = Integer.parseInt(languageId);
	  while (c.moveToNext()) {
		d_a = new String[3];
		String str = Utils.getTrancatedStings(c.getString(0),
			removeParentheses)[0];
		// Computes (lessonId - languageId) / 60 with integer division: lessonId 183 in language 3
		// gives 180 / 60 = 3.
		d_a[0] = Integer.toString((c.getInt(1) - i) / 60);
		d_a[1] = getNumber(str);
		d_a[2] = getInnerString(str);

		// For these four codes, slot 1 is replaced by the formatted first space-separated token
		// instead of the digits getNumber found. Other codes keep the digits and leave slot 2
		// unformatted.
		if ("HI".equals(languageCode)) {
		  d_a[1] = HindiHandler.formatHindi(str.split(" ")[0]);
		  d_a[2] = HindiHandler.formatHindi(d_a[2]);
		} else if ("BN".equals(languageCode)) {
		  d_a[1] = BanglaHandler.formatBangla(str.split(" ")[0]);
		  d_a[2] = BanglaHandler.formatBangla(d_a[2]);
		} else if ("MR".equals(languageCode)) {
		  d_a[1] = MarathiHandler.formatMarathi(str.split(" ")[0]);
		  d_a[2] = MarathiHandler.formatMarathi(d_a[2]);
		} else if ("TE".equals(languageCode)) {
		  d_a[1] = TeluguHandler.format(str.split(" ")[0]);
		  d_a[2] = TeluguHandler.format(d_a[2]);
		}

		numberLessonData.add(d_a);
	  }
	  c.close();
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return numberLessonData;
  }

  /**
   * Returns opposite pairs as [word1, word2, word1, word2]. Couple ids come from a random pick of
   * at most size serials for the part of speech; target-language rows fill slots 0 and 1, which
   * are copied into 2 and 3. When removeParentheses is true, a second query replaces 2 and 3 with
   * the native-language words of the same couples. Serials without a target-language row yield
   * fewer than size pairs.
   */
  public Vector getOppositesData(int partOfSpeechId, int size,
	  String targetLanguageCode, String nativeLanguageCode,
	  boolean removeParentheses) {
	Vector dataList = new Vector();
	try {
	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT " + "couple_id," + "word1," + "word2"
				  + " FROM " + "tblOppositeCouple"
				  + " WHERE  ("
				  + " couple_id"
				  + " IN ( SELECT serial FROM tblOppositeCoupleIds WHERE part_of_speech_Id = %d ORDER BY RANDOM()"
				  + " LIMIT %d ) AND " + "( " + "lang_code"
				  + " = '%s'" + " )" + ")", partOfSpeechId, size,
			  targetLanguageCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  SparseArray sparseArray = new SparseArray();
	  String[] d_a;
	  String ids = null;

	  while (c.moveToNext()) {
		d_a = new String[4];
		int coupleId = c.getInt(0);
		d_a[0] = c.getString(1);
		d_a[1] = c.getString(2);

		// ids collects the couple ids as a comma list for the second query's IN clause. It stays
		// null when nothing was found, which turns that clause into IN ( null ) and matches no
		// row.
		ids = (ids == null) ? Integer.toString(coupleId) : ids
			+ "," + Integer.toString(coupleId);

		if ("AR".equals(targetLanguageCode)) {
		  d_a[0] = ArabicHandler.formatArabic(d_a[0]);
		  d_a[1] = ArabicHandler.formatArabic(d_a[1]);
		} else if ("UR".equals(targetLanguageCode)) {
		  d_a[0] = UrduHandler.formatUrdu2(d_a[0]);
		  d_a[1] = UrduHandler.formatUrdu2(d_a[1]);
		} else if ("HE".equals(targetLanguageCode)) {
		  d_a[0] = HebrewHandler.formatHebrew(d_a[0]);
		  d_a[1] = HebrewHandler.formatHebrew(d_a[1]);
		} else if ("HI".equals(targetLanguageCode)) {
		  d_a[0] = HindiHandler.formatHindi(d_a[0]);
		  d_a[1] = HindiHandler.formatHindi(d_a[1]);
		} else if ("BN".equals(targetLanguageCode)) {
		  d_a[0] = BanglaHandler.formatBangla(d_a[0]);
		  d_a[1] = BanglaHandler.formatBangla(d_a[1]);
		} else if ("MR".equals(targetLanguageCode)) {
		  d_a[0] = MarathiHandler.formatMarathi(d_a[0]);
		  d_a[1] = MarathiHandler.formatMarathi(d_a[1]);
		} else if ("TE".equals(targetLanguageCode)) {
		  d_a[0] = TeluguHandler.format(d_a[0]);
		  d_a[1] = TeluguHandler.format(d_a[1]);
		}

		d_a[2] = d_a[0];
		d_a[3] = d_a[1];
		sparseArray.put(coupleId, d_a);
		dataList.add(d_a);
	  }
	  c.close();

	  if (removeParentheses) {
		final String query2 = String
			.format(Locale.ENGLISH,
				"SELECT "
					+ "couple_id,"
					+ "word1,"
					+ "word2"
					+ " FROM "
					+ "tblOppositeCouple"
					+ " WHERE  ("
					+ " couple_id"
					+ " IN ( %s ) AND "
					+ "( lang_code = '%s'"
					+ " )"
					+ ")", ids, nativeLanguageCode);

		final Cursor c2 = rdb.rawQuery(query2, null);
		int pos;
		while (c2.moveToNext()) {
		  pos = c2.getInt(0);
		  // Native rows are matched by couple id, so their order does not matter. Every id came
		  // from the first query, so its array exists.
		  d_a = (String[]) sparseArray.get(pos);

		  d_a[2] = c2.getString(1);
		  d_a[3] = c2.getString(2);

		  if ("AR".equals(nativeLanguageCode)) {
			d_a[2] = ArabicHandler.formatArabic(d_a[2]);
			d_a[3] = ArabicHandler.formatArabic(d_a[3]);
		  } else if ("UR".equals(nativeLanguageCode)) {
			d_a[2] = UrduHandler.formatUrdu2(d_a[2]);
			d_a[3] = UrduHandler.formatUrdu2(d_a[3]);
		  } else if ("HE".equals(nativeLanguageCode)) {
			d_a[2] = HebrewHandler.formatHebrew(d_a[2]);
			d_a[3] = HebrewHandler.formatHebrew(d_a[3]);
		  } else if ("HI".equals(nativeLanguageCode)) {
			d_a[2] = HindiHandler.formatHindi(d_a[2]);
			d_a[3] = HindiHandler.formatHindi(d_a[3]);
		  } else if ("BN".equals(nativeLanguageCode)) {
			d_a[2] = BanglaHandler.formatBangla(d_a[2]);
			d_a[3] = BanglaHandler.formatBangla(d_a[3]);
		  } else if ("MR".equals(nativeLanguageCode)) {
			d_a[2] = MarathiHandler.formatMarathi(d_a[2]);
			d_a[3] = MarathiHandler.formatMarathi(d_a[3]);
		  } else if ("TE".equals(nativeLanguageCode)) {
			d_a[2] = TeluguHandler.format(d_a[2]);
			d_a[3] = TeluguHandler.format(d_a[3]);
		  }
		}
		c2.close();
	  }

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return dataList;
  }

  // Sentences of lessons start..end (without the two title lines) in random order: native, target, transliteration, -, lessonDataId, audio index from lesson start
  public Vector<String[]> getPlacementTestLessonData(String nativeId, String targetId, int start, int end,
	  String nativeCode, String targetCode, boolean showTransliteration) {
	Vector<String[]> lessonData = new Vector<String[]>();
	try {
	  // Lessons of the two languages are joined on equal sortNo and rows on equal key, so each
	  // result pairs a target sentence with its native counterpart.
	  final Cursor c = rdb.rawQuery("SELECT n.value, t.value, t.lessonDataId, tl.sortNo, t.key"
		  + " FROM tblLesson tl, tblLessonData t, tblLesson nl, tblLessonData n"
		  + " WHERE (t.lessonId = tl.lessonId) AND (n.lessonId = nl.lessonId) AND (nl.sortNo = tl.sortNo) AND (n.key = t.key)"
		  + " AND (nl.languageId = ?) AND (tl.languageId = ?) AND (tl.sortNo >= ?) AND (tl.sortNo <= ?) AND (t.key > 2)"
		  + " ORDER BY RANDOM()", new String[] { nativeId, targetId, Integer.toString(start), Integer.toString(end) });
	  while (c.moveToNext()) {
		// showTransliteration is passed as the truncation flag for the target text, while the
		// native text is always cut with false. Slot 3 is never set.
		String[] str = Utils.getTrancatedStings(c.getString(1), showTransliteration);
		String[] d_a = new String[6];
		d_a[0] = Utils.getTrancatedStings(c.getString(0), false)[0];
		d_a[1] = str[0];
		d_a[2] = str[1];
		d_a[4] = c.getString(2);
		// Counts twenty entries per lesson from start: sortNo 5 with start 3 and key 7 gives (5 -
		// 3) * 20 + 7 - 1 = 46.
		d_a[5] = Integer.toString((c.getInt(3) - start) * 20 + c.getInt(4) - 1);
		lessonData.add(d_a);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return lessonData;
  }

  // size random words with ids fromId..toId: id, target word, image, native word
  public List<String[]> getPlacementTestVocabularyRandomWords(int fromId, int toId, String targetCode,
	  String nativeCode, int size) {
	List<String[]> wordList = new ArrayList<String[]>();
	try {
	  // Target and native words are joined on the same word id, so only ids with a word in both
	  // languages are candidates. Both words keep only the first part from
	  // Utils.getTrancatedStings.
	  final Cursor c = rdb.rawQuery("SELECT tblWordIds.id, t.word, tblWordIds.image, n.word"
		  + " FROM tblWordIds, tblWords t, tblWords n"
		  + " WHERE (t.word_id = tblWordIds.id) AND (n.word_id = tblWordIds.id) AND (t.lan_code = ?) AND (n.lan_code = ?)"
		  + " AND (tblWordIds.id >= ?) AND (tblWordIds.id <= ?) ORDER BY RANDOM() LIMIT " + size,
		  new String[] { targetCode, nativeCode, Integer.toString(fromId), Integer.toString(toId) });
	  while (c.moveToNext()) {
		String[] data = new String[4];
		data[0] = c.getString(0);
		data[1] = Utils.getTrancatedStings(c.getString(1), false)[0];
		data[2] = c.getString(2);
		data[3] = Utils.getTrancatedStings(c.getString(3), false)[0];
		wordList.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return wordList;
  }

  /**
   * Returns up to size random topics as [topic_id, title, subtitle], taking at most one topic from
   * each of the nine id groups below. Topics outside every group are always eligible.
   */
  public List getRandomTopics(String languageCode, int size) {
	List topicIds = null;
	Vector topics = null;
	try {
	  topicIds = new ArrayList();
	  topicIds.add(new String[] { "13", "20", "22", "30" });
	  topicIds.add(new String[] { "5", "23", "32", "33" });
	  topicIds.add(new String[] { "12", "17", "18", "35" });
	  topicIds.add(new String[] { "3", "14" });
	  topicIds.add(new String[] { "2", "41", "42" });
	  topicIds.add(new String[] { "37", "40" });
	  topicIds.add(new String[] { "9", "26" });
	  topicIds.add(new String[] { "25", "34" });
	  topicIds.add(new String[] { "7", "21" });

	  // One flag per group, set by the first topic taken from that group.
	  boolean[] flags = new boolean[] { false, false, false, false,
		  false, false, false, false, false };

	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT topic_id, " + "topic" + " FROM "
				  + "tblTopics" + " WHERE " + "lan_code"
				  + " = '%s'  ORDER BY RANDOM()", languageCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  topics = new Vector();
	  // Stops after size topics or when the shuffled rows run out, so a language with few topics
	  // returns fewer.
	  while (c.moveToNext() && topics.size() < size) {
		String topicId = c.getString(0);
		boolean flag1 = false;
		for (int i = 0; i < topicIds.size(); i++) {
		  if (Arrays.asList((String[]) topicIds.get(i))
			  .contains(topicId)) {
			// If topic 20 comes up first, it is taken and flags[0] is set; a later 13, 22 or 30 is
			// then skipped. The groups share no id, so stopping at the first match loses nothing.
			if (flags[i]) {
			  flag1 = true;
			  break;
			} else {
			  flags[i] = true;
			  break;
			}
		  }
		}

		if (!flag1) {
		  String[] data = new String[3];
		  data[0] = c.getString(0);
		  data[1] = c.getString(1);
		  if (data[1].contains("@")) {
			int t = data[1].indexOf("@");
			data[2] = data[1].substring(t + 1);
			data[1] = data[1].substring(0, t);
		  }

		  if ("AR".equals(languageCode)) {
			data[1] = ArabicHandler.formatArabic(data[1]);
		  } else if ("UR".equals(languageCode)) {
			data[1] = UrduHandler.formatUrdu2(data[1]);
		  } else if ("HE".equals(languageCode)) {
			data[1] = HebrewHandler.formatHebrew(data[1]);
		  } else if ("HI".equals(languageCode)) {
			data[1] = HindiHandler.formatHindi(data[1]);
		  } else if ("BN".equals(languageCode)) {
			data[1] = BanglaHandler.formatBangla(data[1]);
		  } else if ("MR".equals(languageCode)) {
			data[1] = MarathiHandler.formatMarathi(data[1]);
		  } else if ("TE".equals(languageCode)) {
			data[1] = TeluguHandler.format(data[1]);
		  }

		  topics.add(data);
		}
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return topics;
  }

  /**
   * topicIds is a comma-separated id list placed inside IN (...). Returns up to size random words
   * across those topics as [topic_id, word, image, word_id, subtitle].
   */
  public List getRandomWords(String topicIds, String languageCode, int size) {
	List words = null;
	try {
	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "topic_id,word,"
				  + "image,word_id"
				  + " FROM "
				  + "tblWordIds,tblWords"
				  + " WHERE ("
				  + " tblWordIds.topic_id IN (%s)  "
				  + ") AND ( tblWords.lan_code = '%s' ) AND (tblWordIds.id = tblWords.word_id) "
				  + "ORDER BY RANDOM() LIMIT %d", topicIds,
			  languageCode, size);
	  final Cursor c = rdb.rawQuery(query, null);
	  words = new Vector();
	  while (c.moveToNext()) {
		String[] data = new String[5];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		data[3] = c.getString(3);

		if (data[1].contains("@")) {
		  int t = data[1].indexOf("@");
		  data[4] = data[1].substring(t + 1);
		  data[1] = data[1].substring(0, t);
		}

		if ("AR".equals(languageCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(languageCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(languageCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(languageCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(languageCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(languageCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(languageCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		words.add(data);
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return words;
  }

  /**
   * Returns the scores of one language, newest first. dateTime is compared as text, which
   * SCORE_DATE_FORMAT keeps in time order.
   */
  public Vector getScore(String languageCode) {
	Vector scoreList = new Vector();
	try {
	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT " + "scoreId, " + "userName, "
				  + "userScore, " + "dateTime, "
				  + "languageCode, " + "lessonindex"
				  + " FROM " + "tblScore"
				  + " WHERE tblScore.languageCode = '%s'"
				  + " ORDER BY " + "dateTime" + " DESC",
			  languageCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  while (c.moveToNext()) {
		scoreList.add(new String[] { c.getString(0), c.getString(1),
			c.getString(2), c.getString(3), c.getString(4),
			c.getString(5) });
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return scoreList;
  }

  /**
   * Returns the pair's entries, highest id first, as [target, lessonDataId, native, lessonDataId].
   * Utils.getTrancatedSting cuts both texts.
   */
  public Vector getStudyPlan(String targetCode, String nativeCode) {
	Vector dataList = null;
	try {
	  dataList = new Vector();
	  final String query = String
		  .format(Locale.ENGLISH,
			  "SELECT " + " targetData , " + "nativeData , "
				  + "lessonDataId"
				  + " from tblStudyPlan WHERE targetCode = '%s' "
				  + "AND nativeCode = '%s' ORDER BY id DESC",
			  targetCode, nativeCode);
	  final Cursor c = rdb.rawQuery(query, null);
	  while (c.moveToNext()) {
		String[] data = new String[4];
		data[0] = Utils.getTrancatedSting(c.getString(0));
		data[1] = c.getString(2);
		data[2] = Utils.getTrancatedSting(c.getString(1));
		data[3] = data[1];
		dataList.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return dataList;
  }

  /**
   * Returns only the lessonDataId values for the pair, in the order the table returns them.
   */
  public Vector getStudyPlanLessonDataIds(String targetCode, String nativeCode) {
	Vector dataList = null;
	try {
	  dataList = new Vector();
	  final String query = "SELECT lessonDataId from tblStudyPlan WHERE targetCode = '"
		  + targetCode + "' AND nativeCode = '" + nativeCode + "'";
	  Cursor c = rdb.rawQuery(query, null);
	  while (c.moveToNext()) {
		dataList.add(c.getString(0));
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return dataList;
  }

  /**
   * Returns the StringUtils.getSplittedStrings result for every sentence of the five-lesson block
   * around sortNo. Unlike the fallback queries, the requested lesson is included.
   */
  public Vector getTargetLanguageData(String fileCode, String sortNo,
	  String targetCode, boolean removeParentheses) {
	Vector cLists = null;
	try {
	  // Same block arithmetic as the fallbacks: sortNo 12 gives s = 11 and e = 15, and sortNo 1 to
	  // 5 gives lessons 2 to 5.
	  int t = 5;
	  int s = (Integer.parseInt(sortNo) - 1) / t;
	  s = (s * t) + 1;
	  String e = Integer.toString(s + t - 1);
	  if (s <= 1) {
		s = 2;
	  }
	  String lessonIds = Integer.toString(s);
	  String[] s_a = new String[] { fileCode, lessonIds, e };

	  final Cursor c = rdb.rawQuery("SELECT "
		  + "tblLessonData.lessonDataId, "
		  + "tblLessonData.lessonId, tblLessonData.key, "
		  + "tblLessonData.value, " + "tblLesson.sortNo"
		  + " FROM " + "tblLessonData," + "tblLesson"
		  + " WHERE  " + "(tblLessonData.lessonId = tblLesson.lessonId) AND "
		  + "(tblLesson.languageId= ? )  AND ( tblLesson.sortNo >= ? ) AND "
		  + "( tblLesson.sortNo <= ? ) AND  (tblLessonData.lessonDataId%20 !=1) AND (tblLessonData.lessonDataId%20 !=2)", s_a);
	  cLists = new Vector();
	  while (c.moveToNext()) {
		String str = Utils.getTrancatedStings(c.getString(3),
			removeParentheses)[0];
		// For JA and ZH, a space is put between every two characters, so "abc" becomes "a b c" and
		// each character reaches the splitter as its own token.
		if ("JA".equals(targetCode) || "ZH".equals(targetCode)) {
		  StringBuffer sbb = new StringBuffer();
		  for (int i = 0; i < str.length(); i++) {
			sbb.append(str.charAt(i));
			if (i != str.length() - 1) {
			  sbb.append(" ");
			}
		  }

		  str = sbb.toString();
		}
		cLists.add(StringUtils.getSplittedStrings(str, targetCode));
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return cLists;
  }

  /**
   * Returns up to ten random [key, text] rows from the lesson whose id is targetFileCode + level *
   * 600 + chapter * 60, provided that lesson belongs to the language. Level 1 and chapter 2 in
   * language 3 give lessonId 723; slots 2 to 5 stay null.
   */
  public Vector getTestData(String audioFileCode, String targetFileCode,
	  int level, int chapter, String sortNo, String nativeCode) {
	Vector cLists = null;
	try {
	  final String query = "SELECT  " + "tblLessonData.key, "
		  + "tblLessonData.value" + " FROM " + "tblLessonData"
		  + " WHERE " + "tblLessonData.lessonId" + " = ( "
		  + "SELECT lessonId FROM tblLesson WHERE "
		  + "lessonId" + "="
		  + Integer.toString((Integer.parseInt(targetFileCode))
		  + (level * 600) + (chapter * 60))
		  + " AND languageId=" + targetFileCode + " ) "
		  + "ORDER BY RANDOM() LIMIT 10";
	  final Cursor c = rdb.rawQuery(query, null);
	  cLists = new Vector();
	  while (c.moveToNext()) {

		String[] data = new String[6];
		data[0] = c.getString(0);
		data[1] = Utils.getTrancatedSting(c.getString(1));

		if ("AR".equals(nativeCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(nativeCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(nativeCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(nativeCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(nativeCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(nativeCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(nativeCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		cLists.add(data);
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return cLists;
  }

  /**
   * Returns [answer, three wrong options]. The answer is the value under key in lessonId. Options
   * are random values of the same language with a different key and a length within five
   * characters of the answer, so a 12-character answer allows lengths 7 to 17.
   */
  public String[] getTestMCQ(String targetFileCode, String key,
	  String lessonId, String nativeCode, String sortNo) {
	String[] data = new String[4];
	try {
	  String query = "SELECT " + "tblLessonData.value" + " FROM "
		  + "tblLessonData" + " WHERE " + "tblLessonData.key"
		  + " ='" + key + "' AND " + "tblLessonData.lessonId"
		  + "=" + lessonId;
	  Cursor c = rdb.rawQuery(query, null);
	  int i = 0;

	  // If no row matches, getString throws; the catch prints it and all four slots come back
	  // null.
	  c.moveToNext();

	  String str = Utils.getTrancatedSting(c.getString(0));
	  data[0] = str;

	  c.close();

	  int k = 1;
	  // Used only when the answer text is null.
	  int min = 10;
	  int max = 20;
	  String sep = null;

	  if (str != null) {
		min = str.length() - 5;
		max = str.length() + 5;
		sep = str.substring(str.length() - 1);
	  }

	  query = getTestMCQQry(sep, targetFileCode, key, min,
		  max);
	  c = rdb.rawQuery(query, null);

	  // Options fill slots 1 to 3 in query order.
	  while (c.moveToNext()) {
		str = Utils.getTrancatedSting(c.getString(0));
		data[k++] = str;
	  }

	  c.close();

	  // With fewer than three options found, the search is repeated over lengths 1 to 200. Slots
	  // are refilled from index 1, overwriting the earlier partial options.
	  if (k < 4) {
		query = getTestMCQQry(sep, targetFileCode, key, 1, 200);
		c = rdb.rawQuery(query, null);
		k = 1;
		while (c.moveToNext()) {
		  str = Utils.getTrancatedSting(c.getString(0));
		  data[k++] = str;
		}
		c.close();
	  }

	  // All four slots, the answer included, are formatted with the native code's rules.
	  if ("AR".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = ArabicHandler.formatArabic(data[i]);
		}
	  } else if ("UR".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = UrduHandler.formatUrdu2(data[i]);
		}
	  } else if ("HE".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = HebrewHandler.formatHebrew(data[i]);
		}
	  } else if ("HI".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = HindiHandler.formatHindi(data[i]);
		}
	  } else if ("BN".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = BanglaHandler.formatBangla(data[i]);
		}
	  } else if ("MR".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = MarathiHandler.formatMarathi(data[i]);
		}
	  } else if ("TE".equals(nativeCode)) {
		for (i = 0; i < 4; i++) {
		  data[i] = TeluguHandler.format(data[i]);
		}
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return data;
  }

  /**
   * Builds the option query for getTestMCQ: values from any lesson of language targetFileCode
   * whose key differs from key and whose length lies between min and max inclusive, three at
   * random.
   */
  public final String getTestMCQQry(String sep, String targetFileCode,
	  String key, int min, int max) {
	return "SELECT value FROM tblLessonData "
		+ "WHERE lessonId IN (SELECT lessonId FROM tblLesson WHERE languageId="
		+ targetFileCode + ") AND tblLessonData.key != '" + key
		+ "'" + " AND length(value)>=" + min
		+ " AND length(value)<=" + max
		+ " ORDER BY RANDOM() LIMIT 3";
  }

  /**
   * Returns one random sentence of the language, skipping rows whose lessonDataId has remainder 1
   * or 2 modulo 20. If several languageId rows exist for the code, the largest id is used; the
   * result is null when nothing matches.
   */
  public String getTextOfLanguage(String languageCode) {
	String text = null;
	try {
	  final String query = "SELECT "
		  + "tblLessonData.value"
		  + " FROM "
		  + "tblLessonData,"
		  + "tblLesson"
		  + " WHERE "
		  + "(tblLessonData.lessonId = tblLesson.lessonId) AND "
		  + "(tblLesson.languageId = (SELECT MAX(languageId) FROM tblLanguage WHERE "
		  + "languageCode = '"
		  + languageCode
		  + "' )) AND "
		  + "(tblLessonData.lessonDataId%20 !=1) AND (tblLessonData.lessonDataId%20 !=2) "
		  + " ORDER BY RANDOM() LIMIT 1";
	  Cursor c = rdb.rawQuery(query, null);
	  if (c.moveToNext()) {
		text = Utils.getTrancatedSting(c.getString(0));

		if ("AR".equals(languageCode)) {
		  text = ArabicHandler.formatArabic(text);
		} else if ("UR".equals(languageCode)) {
		  text = UrduHandler.formatUrdu2(text);
		} else if ("HE".equals(languageCode)) {
		  text = HebrewHandler.formatHebrew(text);
		} else if ("HI".equals(languageCode)) {
		  text = HindiHandler.formatHindi(text);
		} else if ("BN".equals(languageCode)) {
		  text = BanglaHandler.formatBangla(text);
		} else if ("MR".equals(languageCode)) {
		  text = MarathiHandler.formatMarathi(text);
		} else if ("TE".equals(languageCode)) {
		  text = TeluguHandler.format(text);
		}
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return text;
  }

  /**
   * Returns up to size random words of a topic as [word_id, word, image], each word cut at '@'.
   */
  public Vector getVocabularyRandomWords(String topicId,
	  String languageCode, int size) {
	Vector wordList = null;
	try {
	  final String query = "SELECT " + "word_id," + "word,"
		  + "image" + " FROM " + "tblWordIds," + "tblWords"
		  + " WHERE (id = word_id) AND "
		  + "(word_id IN ( SELECT id FROM tblWordIds WHERE topic_id = "
		  + topicId + ")) AND " + "(lan_code = '"
		  + languageCode + "') " + "ORDER BY " + " RANDOM() LIMIT "
		  + size;
	  final Cursor c = rdb.rawQuery(query, null);
	  wordList = new Vector();
	  while (c.moveToNext()) {
		String[] data = new String[3];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		if (data[1].contains("@")) {
		  int t = data[1].indexOf("@");
		  data[1] = data[1].substring(0, t);
		}

		if ("AR".equals(languageCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(languageCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(languageCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(languageCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(languageCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(languageCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(languageCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		wordList.add(data);
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return wordList;
  }

  /**
   * Same as the overload above, but the word with id exceptedId is never returned.
   */
  public Vector getVocabularyRandomWords(String topicId,
	  String languageCode, String exceptedId, int size) {
	Vector wordList = null;
	try {
	  final String query = "SELECT " + "word_id," + "word,"
		  + "image" + " FROM " + "tblWordIds," + "tblWords"
		  + " WHERE (id = word_id) AND " + "  " + "(word_id != "
		  + exceptedId + " ) AND "
		  + "(word_id IN ( SELECT id FROM tblWordIds WHERE topic_id = "
		  + topicId + ")) AND " + "(lan_code = '"
		  + languageCode + "') " + "ORDER BY " + " RANDOM() LIMIT "
		  + size;
	  final Cursor c = rdb.rawQuery(query, null);
	  wordList = new Vector();
	  while (c.moveToNext()) {
		String[] data = new String[3];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		if (data[1].contains("@")) {
		  int t = data[1].indexOf("@");
		  data[1] = data[1].substring(0, t);
		}

		if ("AR".equals(languageCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(languageCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(languageCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(languageCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(languageCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(languageCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(languageCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		wordList.add(data);
	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return wordList;
  }

  /**
   * Returns topics that have a title in both languages as [topic_id, translation title, native
   * title, image, translation subtitle, native subtitle], in the order the native query returns
   * them. The first pass indexes translation rows by topic_id. The second pass fills in native
   * fields and only then adds the array, so a topic missing in either language is left out.
   */
  public Vector getVocabularyTopics(String translationCode,
	  String nativeCode, boolean readSubtitle) {
	Vector categoryList = new Vector();
	Cursor c;
	try {
	  Map topicList = new HashMap();
	  String[] data;
	  c = rdb
		  .rawQuery(
			  String.format(
				  Locale.ENGLISH,
				  "SELECT "
					  + "topic_id,topic,"
					  + "image"
					  + " FROM "
					  + "tblTopicIds,"
					  + "tblTopics"
					  + " WHERE (tblTopicIds.id = tblTopics.topic_id) AND"
					  + " (lan_code = '%s') ORDER BY topic_id ASC",
				  translationCode), null);

	  while (c.moveToNext()) {
		data = new String[6];
		data[0] = c.getString(0);
		data[1] = c.getString(1);

		data[3] = c.getString(2);

		if (data[1].contains("@")) {
		  int t = data[1].indexOf("@");
		  // With readSubtitle false, the subtitle slot is set to null even when the text has one.
		  if (readSubtitle) {
			data[4] = data[1].substring(t + 1);
		  } else {
			data[4] = null;
		  }
		  data[1] = data[1].substring(0, t);
		} else {
		  data[4] = null;
		}

		if ("AR".equals(translationCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(translationCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(translationCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(translationCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(translationCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(translationCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(translationCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		topicList.put(data[0], data);
	  }
	  c.close();
	  c = rdb
		  .rawQuery(
			  String.format(
				  Locale.ENGLISH,
				  "SELECT topic_id,topic FROM tblTopicIds,tblTopics WHERE (tblTopicIds.id = tblTopics.topic_id) AND (lan_code = '%s') ORDER BY topic_id ASC",
				  nativeCode), null);
	  while (c.moveToNext()) {
		// A native topic without a translation row gets null here and is skipped.
		data = (String[]) topicList.get(c.getString(0));

		if (data != null) {
		  data[2] = c.getString(1);

		  if (data[2].contains("@")) {
			int t = data[2].indexOf("@");
			if (readSubtitle) {
			  data[5] = data[2].substring(t + 1);
			} else {
			  data[5] = null;
			}
			data[2] = data[2].substring(0, t);
		  } else {
			data[5] = null;
		  }

		  if ("AR".equals(nativeCode)) {
			data[2] = ArabicHandler.formatArabic(data[2]);
		  } else if ("UR".equals(nativeCode)) {
			data[2] = UrduHandler.formatUrdu2(data[2]);
		  } else if ("HE".equals(nativeCode)) {
			data[2] = HebrewHandler.formatHebrew(data[2]);
		  } else if ("HI".equals(nativeCode)) {
			data[2] = HindiHandler.formatHindi(data[2]);
		  } else if ("BN".equals(nativeCode)) {
			data[2] = BanglaHandler.formatBangla(data[2]);
		  } else if ("MR".equals(nativeCode)) {
			data[2] = MarathiHandler.formatMarathi(data[2]);
		  } else if ("TE".equals(nativeCode)) {
			data[2] = TeluguHandler.format(data[2]);
		  }
		  categoryList.add(data);
		}

	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return categoryList;
  }

  /**
   * Returns one word as [word_id, word, image]. The array holds three nulls when the word is
   * missing in that language.
   */
  public String[] getVocabularyWord(String topicId, String languageCode,
	  String wordId) {
	String[] data = new String[3];
	try {
	  final String query = "SELECT " + "word_id," + "word,"
		  + "image" + " FROM " + "tblWordIds," + "tblWords"
		  + " WHERE (id = word_id) AND "
		  + "(word_id = "
		  + wordId
		  + " ) AND "
		  + " "
		  + "(lan_code = '"
		  + languageCode
		  + "') ";
	  final Cursor c = rdb.rawQuery(query, null);
	  if (c.moveToNext()) {
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		if (data[1].contains("@")) {
		  int t = data[1].indexOf("@");
		  data[1] = data[1].substring(0, t);
		}

		if ("AR".equals(languageCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(languageCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(languageCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(languageCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(languageCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(languageCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(languageCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

	  }
	  c.close();
	} catch (Exception ne) {
	  ne.printStackTrace();
	}
	return data;
  }

  /**
   * Returns all words of a topic in word_id order as [word_id, word, image, subtitle].
   */
  public Vector getVocabularyWords(String topicId, String languageCode,
	  boolean readSubtitle) {
	Vector wordList = null;
	try {
	  final String query = "SELECT " + "word_id," + "word,"
		  + "image" + " FROM " + "tblWordIds," + "tblWords"
		  + " WHERE (tblWordIds.id =  tblWords.word_id) AND "
		  + "(tblWords.word_id IN ( SELECT id FROM tblWordIds WHERE topic_id = "
		  + topicId + ")) AND " + "(lan_code = '"
		  + languageCode + "') " + "ORDER BY " + "tblWords.word_id"
		  + " ASC";
	  final Cursor c = rdb.rawQuery(query, null);
	  wordList = new Vector();
	  while (c.moveToNext()) {
		String[] data = new String[4];
		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		if (data[1].contains("@")) {
		  int t = data[1].indexOf("@");
		  if (readSubtitle) {
			data[3] = data[1].substring(t + 1);
		  } else {
			data[3] = null;
		  }
		  data[1] = data[1].substring(0, t);
		} else {
		  data[3] = null;
		}

		if ("AR".equals(languageCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(languageCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(languageCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(languageCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(languageCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(languageCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(languageCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		wordList.add(data);
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return wordList;
  }

  /**
   * Builds rows [target text, native text, native second part, "H", lessonDataId]. The fileCode
   * lesson fills slots 0, 3 and 4, formatted by targetCode. The audioFileCode lesson is matched by
   * position into slots 1 and 2, formatted by nativeCode, so both lessons must return rows in the
   * same order.
   */
  public Vector getWordListData(String fileCode, String audioFileCode,
	  String sortNo, String targetCode, String nativeCode,
	  boolean removeParentheses) {
	Vector<String[]> wordListData = null;
	try {
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.lessonDataId,"
				  + "tblLessonData.value"
				  + " FROM " + "tblLessonData"
				  + " WHERE " + "tblLessonData.lessonId"
				  + " =  (SELECT lessonId FROM tblLesson "
				  + "WHERE languageId= %s AND sortNo= %s )",
			  fileCode, sortNo);

	  Cursor c = rdb.rawQuery(query1, null);
	  wordListData = new Vector();
	  while (c.moveToNext()) {
		String[] d_a = new String[5];
		d_a[0] = Utils.getTrancatedStings(c.getString(1),
			removeParentheses)[0];

		d_a[3] = "H";
		d_a[4] = c.getString(0);

		if ("AR".equals(targetCode)) {
		  d_a[0] = ArabicHandler.formatArabic(d_a[0]);
		} else if ("UR".equals(targetCode)) {
		  d_a[0] = UrduHandler.formatUrdu2(d_a[0]);
		} else if ("HE".equals(targetCode)) {
		  d_a[0] = HebrewHandler.formatHebrew(d_a[0]);
		} else if ("HI".equals(targetCode)) {
		  d_a[0] = HindiHandler.formatHindi(d_a[0]);
		} else if ("BN".equals(targetCode)) {
		  d_a[0] = BanglaHandler.formatBangla(d_a[0]);
		} else if ("MR".equals(targetCode)) {
		  d_a[0] = MarathiHandler.formatMarathi(d_a[0]);
		} else if ("TE".equals(targetCode)) {
		  d_a[0] = TeluguHandler.format(d_a[0]);
		}

		wordListData.add(d_a);
	  }
	  c.close();

	  final String query2 = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.value"
				  + " FROM "
				  + "tblLessonData"
				  + " WHERE "
				  + "tblLessonData.lessonId"
				  + " = (SELECT lessonId FROM tblLesson WHERE languageId= %s AND sortNo= %s )",
			  audioFileCode, sortNo);

	  c = rdb.rawQuery(query2, null);
	  int k = 0;

	  while (c.moveToNext()) {
		String[] str = Utils.getTrancatedStings(c.getString(0),
			removeParentheses);

		String[] d_a = (String[]) wordListData.get(k++);
		d_a[1] = str[0];
		d_a[2] = str[1];

		if ("AR".equals(nativeCode)) {
		  d_a[1] = ArabicHandler.formatArabic(d_a[1]);
		} else if ("UR".equals(nativeCode)) {
		  d_a[1] = UrduHandler.formatUrdu2(d_a[1]);
		} else if ("HE".equals(nativeCode)) {
		  d_a[1] = HebrewHandler.formatHebrew(d_a[1]);
		} else if ("HI".equals(nativeCode)) {
		  d_a[1] = HindiHandler.formatHindi(d_a[1]);
		} else if ("BN".equals(nativeCode)) {
		  d_a[1] = BanglaHandler.formatBangla(d_a[1]);
		} else if ("MR".equals(nativeCode)) {
		  d_a[1] = MarathiHandler.formatMarathi(d_a[1]);
		} else if ("TE".equals(nativeCode)) {
		  d_a[1] = TeluguHandler.format(d_a[1]);
		}
	  }
	  c.close();
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return wordListData;
  }

  /**
   * Returns [word list, flash card, combined test, did-you-know] for one lesson. The test value
   * sums columns 2, 5 and 6 (written_test, fill_in_the_blank, word_order) and divides by three, or
   * by two when target is bn: 60 + 90 + 30 gives 180 / 3 = 60. With no log row, all four values
   * stay 0.
   */
  public int[] getWordListFlashCardTakeTestDidYouKnowProgressValue(
	  String target, String lessonNo) {
	int[] data = new int[4];
	try {
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT word_list, flash_card, written_test, multiple_choice, bubble_game, fill_in_the_blank, word_order, did_you_know FROM "
				  + "tblActivityLog"
				  + " WHERE languageCode = '%s' AND "
				  + " lesson_no"
				  + " = %s ", target, lessonNo);
	  Cursor c = rdb.rawQuery(query1, null);

	  if (c.moveToNext()) {
		try {
		  int word_list = 0, flash_card = 0, take_test = 0, did_you_know = 0;
		  if (!c.isNull(0)) {
			word_list = c.getInt(0);
		  }

		  if (!c.isNull(1)) {
			flash_card = c.getInt(1);
		  }

		  if (!c.isNull(2)) {
			take_test = take_test + c.getInt(2);
		  }

		  if (!c.isNull(5)) {
			take_test = take_test + c.getInt(5);
		  }

		  if (!c.isNull(6)) {
			take_test = take_test + c.getInt(6);
		  }

		  if (!c.isNull(7)) {
			did_you_know = c.getInt(7);
		  }

		  data[0] = word_list;
		  data[1] = flash_card;

		  if ("bn".equalsIgnoreCase(target)) {
			data[2] = take_test / 2;
		  } else {
			data[2] = take_test / 3;
		  }

		  data[3] = did_you_know;
		} catch (Exception e) {
		  e.printStackTrace();
		}
	  }

	  c.close();

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return data;
  }

  /**
   * Returns up to ten word-order sentences in the same 13-slot layout as getFillInTheBlankData:
   * first from the lesson itself, then from the rest of its five-lesson block. Unlike that method,
   * short sentences are not held back for later passes.
   */
  public Vector getWordOrderData(String targetFileCode, String sortNo,
	  String targetCode, boolean removeParentheses) {
	Vector cLists = null;
	try {
	  String[] selectionArgs = { targetFileCode,
		  Integer.toString(Integer.parseInt(sortNo)) };
	  final Cursor c = rdb.rawQuery("SELECT "
		  + "tblLessonData.lessonDataId, "
		  + "tblLessonData.lessonId, tblLessonData.key, "
		  + "tblLessonData.value, " + "tblLesson.sortNo"
		  + " FROM " + "tblLessonData," + "tblLesson"
		  + " WHERE  "
		  + "(tblLessonData.lessonId = tblLesson.lessonId) AND "
		  + "(tblLesson.languageId= ? )  AND ( tblLesson.sortNo == ? ) "
		  + " AND  (tblLessonData.lessonDataId%20 !=1) AND (tblLessonData.lessonDataId%20 !=2) ORDER BY RANDOM()",
		  selectionArgs);
	  cLists = new Vector();
	  while (c.moveToNext() && cLists.size() < 10) {
		String[] data = new String[13];
		String[] str = Utils.getTrancatedStings(c.getString(3),
			removeParentheses);

		// As in fill-in-the-blank, missing text and text containing '/' are skipped.
		if (str[0] != null) {
		  if (str[0].indexOf('/') != -1) {
			continue;
		  }
		} else {
		  continue;
		}

		// Long Japanese/Chinese sentences are taken as they are,
		// all others need more than three words.
		if (!(("JA".equals(targetCode) || "ZH".equals(targetCode))
			&& str[0].length() > 3)
			&& str[0].split(" ").length <= 3) {
		  continue;
		}

		data[0] = c.getString(0);
		data[1] = c.getString(1);
		data[2] = c.getString(2);
		data[3] = str[0];
		data[4] = c.getString(4);
		data[10] = str[1];
		data[12] = "H";

		if ("AR".equals(targetCode)) {
		  data[3] = ArabicHandler.formatArabic(data[3]);
		} else if ("UR".equals(targetCode)) {
		  data[3] = UrduHandler.formatUrdu2(data[3]);
		} else if ("HE".equals(targetCode)) {
		  data[3] = HebrewHandler.formatHebrew(data[3]);
		} else if ("HI".equals(targetCode)) {
		  data[3] = HindiHandler.formatHindi(data[3]);
		} else if ("BN".equals(targetCode)) {
		  data[3] = BanglaHandler.formatBangla(data[3]);
		} else if ("MR".equals(targetCode)) {
		  data[3] = MarathiHandler.formatMarathi(data[3]);
		} else if ("TE".equals(targetCode)) {
		  data[3] = TeluguHandler.format(data[3]);
		}

		cLists.add(data);
	  }
	  c.close();

	  // Too few sentences: take them from the other lessons of the block of five.
	  if (cLists.size() < 10) {
		// Block bounds match getFillInTheBlankData: sortNo 8 searches lessons 6 to 10, minus 8
		// itself.
		int t = 5;
		int s = (Integer.parseInt(sortNo) - 1) / t;
		s = (s * t) + 1;
		String e = Integer.toString(s + t - 1);
		if (s <= 1) {
		  s = 2;
		}
		String lessonIds = Integer.toString(s);
		String[] s_a = new String[] { targetFileCode, lessonIds,
			e, sortNo };

		final Cursor sC = rdb.rawQuery("SELECT "
			+ "tblLessonData.lessonDataId, "
			+ "tblLessonData.lessonId, tblLessonData.key, "
			+ "tblLessonData.value, " + "tblLesson.sortNo"
			+ " FROM " + "tblLessonData," + "tblLesson"
			+ " WHERE  "
			+ "(tblLessonData.lessonId = tblLesson.lessonId) AND "
			+ "(tblLesson.languageId= ? )  AND ( tblLesson.sortNo >= ? ) AND "
			+ "( tblLesson.sortNo <= ? ) AND "
			+ "( tblLesson.sortNo != ? ) AND  (tblLessonData.lessonDataId%20 !=1) AND (tblLessonData.lessonDataId%20 !=2) ORDER BY RANDOM()", s_a);

		while (sC.moveToNext() && cLists.size() < 10) {
		  String[] data = new String[13];
		  String[] str = Utils.getTrancatedStings(
			  sC.getString(3), removeParentheses);

		  if (str[0] != null) {
			if (str[0].indexOf('/') != -1) {
			  continue;
			}
		  } else {
			continue;
		  }

		  if (!(("JA".equals(targetCode) || "ZH"
			  .equals(targetCode)) &&
			  str[0].length() > 3)
			  && str[0].split(" ").length <= 3) {
			continue;
		  }

		  data[0] = sC.getString(0);
		  data[1] = sC.getString(1);
		  data[2] = sC.getString(2);
		  data[3] = str[0];
		  data[4] = sC.getString(4);
		  data[10] = str[1];
		  data[12] = "H";

		  if ("AR".equals(targetCode)) {
			data[3] = ArabicHandler
				.formatArabic(data[3]);
		  } else if ("UR".equals(targetCode)) {
			data[3] = UrduHandler.formatUrdu2(data[3]);
		  } else if ("HE".equals(targetCode)) {
			data[3] = HebrewHandler
				.formatHebrew(data[3]);
		  } else if ("HI".equals(targetCode)) {
			data[3] = HindiHandler.formatHindi(data[3]);
		  } else if ("BN".equals(targetCode)) {
			data[3] = BanglaHandler
				.formatBangla(data[3]);
		  } else if ("MR".equals(targetCode)) {
			data[3] = MarathiHandler
				.formatMarathi(data[3]);
		  } else if ("TE".equals(targetCode)) {
			data[3] = TeluguHandler.format(data[3]);
		  }

		  cLists.add(data);
		}

		sC.close();
	  }

	} catch (Exception ex) {
	  ex.printStackTrace();
	}

	return cLists;
  }

  /**
   * Returns [written, multiple choice, word order, bubble, fill-in] for one lesson. This differs
   * from the column order in the SELECT, so word_order lands in slot 2. All values are 0 without a
   * log row.
   */
  public int[] getWrittenMultipleOrderBubbleFillProgressValue(
	  String target, String lessonNo) {
	int[] data = new int[5];
	try {
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT written_test, multiple_choice, bubble_game, fill_in_the_blank, word_order FROM "
				  + "tblActivityLog"
				  + " WHERE languageCode = '%s' AND "
				  + " lesson_no"
				  + " = %s ", target, lessonNo);
	  Cursor c = rdb.rawQuery(query1, null);
	  int written_test = 0, multiple_choice = 0, bubble_game = 0, fill_in_the_blank = 0, word_order = 0;
	  if (c.moveToNext()) {
		try {
		  if (!c.isNull(0)) {
			written_test = c.getInt(0);
		  }

		  if (!c.isNull(1)) {
			multiple_choice = c.getInt(1);
		  }

		  if (!c.isNull(2)) {
			bubble_game = c.getInt(2);
		  }

		  if (!c.isNull(3)) {
			fill_in_the_blank = c.getInt(3);
		  }

		  if (!c.isNull(4)) {
			word_order = c.getInt(4);
		  }

		  data[0] = written_test;
		  data[1] = multiple_choice;
		  data[2] = word_order;
		  data[3] = bubble_game;
		  data[4] = fill_in_the_blank;

		} catch (Exception e) {
		  e.printStackTrace();
		}
	  }

	  c.close();

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
	return data;
  }

  /**
   * Builds up to numWrds rows [lessonDataId, target text, native text, native second part, "0",
   * position] for one lesson, pairing native rows to target rows by position. Rows whose target or
   * native text is shorter than wordLenmgt are dropped. The limit is lowered one step at a time
   * until at least numWrds rows remain or it reaches zero; the survivors are then shuffled and cut
   * to numWrds.
   */
  public Vector getWrittenTestData(String targetFileCode,
	  String nativeFileCode, String sortNo, String targetCode,
	  String nativeCode, int wordLenmgt, int numWrds,
	  boolean removeParentheses) {
	Vector dataLists = null;
	Vector cLists = null;
	try {
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.lessonDataId, "
				  + "tblLessonData.value"
				  + " FROM " + "tblLessonData"
				  + " WHERE " + "tblLessonData.lessonId"
				  + " = (SELECT lessonId FROM tblLesson "
				  + "WHERE languageId= %s AND sortNo= %s )",
			  targetFileCode, sortNo);

	  Cursor c = rdb.rawQuery(query1, null);
	  cLists = new Vector();
	  int j = 0;
	  while (c.moveToNext()) {
		String[] data = new String[6];
		String[] str = Utils.getTrancatedStings(c.getString(1),
			removeParentheses);

		data[0] = c.getString(0);
		data[1] = str[0];

		data[4] = "0";
		// The row's position within the lesson before filtering, kept through the shuffle.
		data[5] = Integer.toString(j++);

		if ("AR".equals(targetCode)) {
		  data[1] = ArabicHandler.formatArabic(data[1]);
		} else if ("UR".equals(targetCode)) {
		  data[1] = UrduHandler.formatUrdu2(data[1]);
		} else if ("HE".equals(targetCode)) {
		  data[1] = HebrewHandler.formatHebrew(data[1]);
		} else if ("HI".equals(targetCode)) {
		  data[1] = HindiHandler.formatHindi(data[1]);
		} else if ("BN".equals(targetCode)) {
		  data[1] = BanglaHandler.formatBangla(data[1]);
		} else if ("MR".equals(targetCode)) {
		  data[1] = MarathiHandler.formatMarathi(data[1]);
		} else if ("TE".equals(targetCode)) {
		  data[1] = TeluguHandler.format(data[1]);
		}

		cLists.add(data);
	  }
	  c.close();

	  final String query2 = String
		  .format(Locale.ENGLISH,
			  "SELECT "
				  + "tblLessonData.value"
				  + " FROM "
				  + "tblLessonData"
				  + " WHERE "
				  + "tblLessonData.lessonId"
				  + " = (SELECT lessonId FROM tblLesson WHERE languageId= %s AND sortNo= %s )",
			  nativeFileCode, sortNo);

	  c = rdb.rawQuery(query2, null);
	  int k = 0;

	  while (c.moveToNext()) {
		String[] str = Utils.getTrancatedStings(c.getString(0),
			removeParentheses);

		String[] d_a = (String[]) cLists.get(k++);
		d_a[2] = str[0];
		d_a[3] = str[1];

		if ("AR".equals(nativeCode)) {
		  d_a[2] = ArabicHandler.formatArabic(d_a[2]);
		} else if ("UR".equals(nativeCode)) {
		  d_a[2] = UrduHandler.formatUrdu2(d_a[2]);
		} else if ("HE".equals(nativeCode)) {
		  d_a[2] = HebrewHandler.formatHebrew(d_a[2]);
		} else if ("HI".equals(nativeCode)) {
		  d_a[2] = HindiHandler.formatHindi(d_a[2]);
		} else if ("BN".equals(nativeCode)) {
		  d_a[2] = BanglaHandler.formatBangla(d_a[2]);
		} else if ("MR".equals(nativeCode)) {
		  d_a[2] = MarathiHandler.formatMarathi(d_a[2]);
		} else if ("TE".equals(nativeCode)) {
		  d_a[2] = TeluguHandler.format(d_a[2]);
		}
	  }
	  c.close();

	  // Each pass copies the full list and filters from the end, so removals never shift entries
	  // still to be checked.
	  int len = cLists.size();

	  boolean reloop = false;

	  // Lower the minimum length until enough entries remain.
	  do {
		dataLists = new Vector();
		for (int i = 0; i < cLists.size(); i++) {
		  dataLists.add((String[]) cLists.elementAt(i));
		}

		for (int i = len - 1; i >= 0; i--) {
		  String[] d_a = (String[]) dataLists.get(i);

		  if (d_a[1].length() < wordLenmgt
			  || d_a[2].length() < wordLenmgt) {
			dataLists.remove(i);
		  }
		}

		// Example: wordLenmgt 4 and numWrds 10 with only 8 rows of length 4 or more make the next
		// pass try 3, and so on down to 0, where no row is dropped.
		reloop = dataLists.size() < numWrds && wordLenmgt > 0;

		if (reloop) {
		  wordLenmgt--;
		}

	  } while (reloop);

	  Collections.shuffle(dataLists);
	  int size = dataLists.size();
	  if (size > numWrds) {
		for (int i = size - 1; i >= numWrds; i--) {
		  dataLists.remove(i);
		}
	  }

	} catch (Exception ex) {
	  // On any failure the unfiltered, unshuffled list is returned instead, possibly with native
	  // slots still empty.
	  dataLists = cLists;
	  ex.printStackTrace();
	}
	return dataLists;
  }

  /**
   * Returns true until markAsNotFirstTime has stored its marker. A failed query also reports true.
   */
  public boolean isFirstTime() {
	boolean isFrstTime = true;
	try {
	  final String query1 = "SELECT COUNT(*) FROM "
		  + "tblLicenses" + " WHERE  "
		  + "languageCode='NOT_FRIST_TIME';";
	  Cursor c = rdb.rawQuery(query1, null);

	  if (c.moveToNext()) {
		int count = c.getInt(0);
		if (count > 0) {
		  isFrstTime = false;
		}
	  }
	  c.close();
	} catch (Exception e) {
	  e.printStackTrace();
	}
	return isFrstTime;
  }

  /**
   * Writes a progress value into each lessonProgress entry, looked up by lesson_no as text. The
   * value is the sum of all eight activity columns divided by the activity count: 6, plus one
   * unless target is bn, plus one for DID_YOU_KONOW_LANGUAGES natives. Index 5 is the slot
   * getLessonInfos sets to "0"; log rows for lessons missing from the map are ignored.
   */
  public void loadAllProgressValue(Map lessonProgress, String target,
	  int leftSortNo, int rightSortNo) {
	try {
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT lesson_no,word_list, flash_card, written_test, multiple_choice, bubble_game, fill_in_the_blank, word_order, did_you_know FROM "
				  + "tblActivityLog"
				  + " WHERE languageCode = '%s' AND  "
				  + "lesson_no"
				  + " >= %d AND " + "lesson_no"
				  + " <= %d", target, leftSortNo,
			  rightSortNo);
	  Cursor c = rdb.rawQuery(query1, null);

	  while (c.moveToNext()) {
		String[] d_a = (String[]) lessonProgress.get(c
			.getString(0));

		if (d_a != null) {
		  try {
			int totalMark = 0;
			if (!c.isNull(1)) {
			  totalMark = totalMark + c.getInt(1);
			}

			if (!c.isNull(2)) {
			  totalMark = totalMark + c.getInt(2);
			}

			if (!c.isNull(3)) {
			  totalMark = totalMark + c.getInt(3);
			}

			if (!c.isNull(4)) {
			  totalMark = totalMark + c.getInt(4);
			}

			if (!c.isNull(5)) {
			  totalMark = totalMark + c.getInt(5);
			}

			if (!c.isNull(6)) {
			  totalMark = totalMark + c.getInt(6);
			}

			if (!c.isNull(7)) {
			  totalMark = totalMark + c.getInt(7);
			}

			if (!c.isNull(8)) {
			  totalMark = totalMark + c.getInt(8);
			}

			int total = 6;

			if (!"bn".equalsIgnoreCase(target)) {
			  total++;
			}

			if (Arrays
				.asList(Constants.DID_YOU_KONOW_LANGUAGES)
				.contains(
					Utils.getUserNativeLanguageCode())) {
			  total++;
			}

			// Integer division: a sum of 560 over 7 activities stores "80".
			d_a[5] = Integer.toString(totalMark / total);
		  } catch (Exception e1) {
			e1.printStackTrace();
		  }
		}
	  }
	  c.close();
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  /**
   * Fills slots 5 to 9 and 11 of a 13-slot sentence array with the entry of the same key from the
   * lesson with the same sortNo in language tLanCode. It runs only while slot 8 is null, so once a
   * match is stored, repeated calls make no further query.
   */
  public void loadCorrespondingString(String[] d_a, String tLanCode,
	  String nativeCode, boolean removeParentheses) {
	try {
	  if (d_a[8] == null) {
		String[] selectionArgs = { d_a[2], tLanCode, d_a[4] };
		final Cursor c = rdb
			.rawQuery(
				"SELECT "
					+ "tblLessonData.lessonDataId, "
					+ "tblLessonData.lessonId, "
					+ "tblLessonData.key, "
					+ "tblLessonData.value, "
					+ "tblLessonData.isStored" // 4
					+ " FROM "
					+ "tblLessonData"
					+ " WHERE "
					+ "tblLessonData.key"
					+ " = ? AND "
					+ "tblLessonData.lessonId"
					+ " = (SELECT lessonId FROM tblLesson WHERE languageId= ? AND "
					+ "sortNo= ? )",
				selectionArgs);

		if (c.moveToNext()) {
		  String[] str = Utils.getTrancatedStings(
			  c.getString(3), removeParentheses);

		  d_a[5] = c.getString(0);
		  d_a[6] = c.getString(1);
		  d_a[7] = c.getString(2);
		  d_a[8] = str[0];
		  d_a[9] = c.getString(4);
		  d_a[11] = str[1];
		  if ("AR".equals(nativeCode)) {
			d_a[8] = ArabicHandler.formatArabic(d_a[8]);
		  } else if ("UR".equals(nativeCode)) {
			d_a[8] = UrduHandler.formatUrdu2(d_a[8]);
		  } else if ("HE".equals(nativeCode)) {
			d_a[8] = HebrewHandler.formatHebrew(d_a[8]);
		  } else if ("HI".equals(nativeCode)) {
			d_a[8] = HindiHandler.formatHindi(d_a[8]);
		  } else if ("BN".equals(nativeCode)) {
			d_a[8] = BanglaHandler.formatBangla(d_a[8]);
		  } else if ("MR".equals(nativeCode)) {
			d_a[8] = MarathiHandler.formatMarathi(d_a[8]);
		  } else if ("TE".equals(nativeCode)) {
			// JA and ZH text gets a space between characters, as in getTargetLanguageData.
			d_a[8] = TeluguHandler.format(d_a[8]);
		  } else if ("JA".equals(nativeCode)
			  || "ZH".equals(nativeCode)) {
			String str1 = d_a[8];
			StringBuffer sbb = new StringBuffer();
			for (int i = 0; i < str1.length(); i++) {
			  sbb.append(str1.charAt(i));
			  if (i != str1.length() - 1) {
				sbb.append(" ");
			  }
			}
			d_a[8] = sbb.toString();
		  }

		}
		c.close();
	  }
	} catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  /**
   * Inserts the marker row only when it is absent, so repeated calls leave a single row.
   */
  public void markAsNotFirstTime() {
	try {
	  if (isFirstTime()) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("languageCode",
			NOT_FIRSTTIME_INDICATOR_VALUE);
		wdb.insertOrThrow("tblLicenses", null, initialValues);
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * Reverses backupFile: reads the whole file, decompresses it, parses the JSON and inserts each
   * section that is present. Each row is inserted on its own, so a row the table rejects is
   * printed and skipped while the rest continue. Restored rows are added to existing data; nothing
   * is deleted first.
   */
  public final void restoreFile(FiftyLanguagesActivity fiftyLanguagesActivity,
	  File file) {
	try {
	  if (file.exists()) {
		FileInputStream fis = new FileInputStream(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] temp = new byte[2048];
		int length;
		while ((length = fis.read(temp)) != -1) {
		  baos.write(temp, 0, length);
		}
		fis.close();
		byte[] data = Utils.decompress(baos.toByteArray());
		baos.close();

		// An empty decompressed result skips the restore.
		if (data.length > 0) {
		  JSONObject jsonObject = new JSONObject(new String(
			  data, "UTF-8"));
		  JSONObject tempJSONObject;
		  JSONArray jsonArray;
		  ContentValues initialValues;
		  int len;
		  if (!jsonObject.isNull("st")) {
			jsonArray = jsonObject.getJSONArray("st");
			len = jsonArray.length();
			for (int i = 0; i < len; i++) {
			  tempJSONObject = jsonArray
				  .getJSONObject(i);
			  try {
				initialValues = new ContentValues();

				// Study-plan and activity rows keep their ids from the backup. Score rows below
				// omit scoreId and leave it to the insert.
				initialValues.put("id",
					tempJSONObject.getLong("id"));
				initialValues.put("targetCode",
					tempJSONObject.getString("targetCode"));
				initialValues.put("nativeCode",
					tempJSONObject.getString("nativeCode"));
				initialValues.put("targetData",
					tempJSONObject.getString("targetData"));
				initialValues.put("nativeData",
					tempJSONObject.getString("nativeData"));
				initialValues.put("lessonDataId",
					tempJSONObject.getString("lessonDataId"));

				wdb.insertOrThrow("tblStudyPlan", null,
					initialValues);
			  } catch (Exception e) {
				e.printStackTrace();
			  }
			}
		  }

		  if (!jsonObject.isNull("sc")) {
			jsonArray = jsonObject.getJSONArray("sc");
			len = jsonArray.length();
			for (int i = 0; i < len; i++) {
			  tempJSONObject = jsonArray
				  .getJSONObject(i);
			  try {
				initialValues = new ContentValues();

				initialValues.put("userName",
					tempJSONObject.getString("userName"));
				initialValues.put("userScore",
					tempJSONObject.getString("userScore"));
				initialValues.put("dateTime",
					tempJSONObject.getString("dateTime"));
				initialValues.put("languageCode",
					tempJSONObject.getString("languageCode"));
				initialValues.put("lessonindex",
					tempJSONObject.getString("lessonindex"));

				wdb.insertOrThrow("tblScore", null,
					initialValues);
			  } catch (Exception e) {
				e.printStackTrace();
			  }

			}
		  }

		  if (!jsonObject.isNull("pr")) {
			jsonArray = jsonObject.getJSONArray("pr");
			len = jsonArray.length();
			for (int i = 0; i < len; i++) {
			  tempJSONObject = jsonArray
				  .getJSONObject(i);
			  try {
				initialValues = new ContentValues();

				initialValues.put("log_id",
					tempJSONObject.getLong("log_id"));
				initialValues.put("languageCode",
					tempJSONObject
						.getString("languageCode"));
				initialValues
					.put("log_time",
						tempJSONObject
							.getLong("log_time"));
				initialValues.put("lesson_no",
					tempJSONObject.getLong("lesson_no"));
				initialValues.put("word_list",
					tempJSONObject.getLong("word_list"));
				initialValues.put("flash_card",
					tempJSONObject.getLong("flash_card"));
				initialValues.put("written_test",
					tempJSONObject.getLong("written_test"));
				initialValues
					.put("multiple_choice",
						tempJSONObject
							.getLong("multiple_choice"));
				initialValues.put("bubble_game",
					tempJSONObject.getLong("bubble_game"));
				initialValues
					.put("fill_in_the_blank",
						tempJSONObject
							.getLong("fill_in_the_blank"));
				initialValues.put("word_order",
					tempJSONObject.getLong("word_order"));
				initialValues.put("did_you_know",
					tempJSONObject
						.getLong("did_you_know"));

				wdb.insertOrThrow("tblActivityLog",
					null, initialValues);
			  } catch (Exception e) {
				e.printStackTrace();
			  }

			}

		  }
		}
	  }
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * Records a score stamped with the current time in SCORE_DATE_FORMAT.
   */
  public void saveScore(String uName, String score, String tLanCode,
	  String lesIndex) {
	try {
	  ContentValues initialValues = new ContentValues();
	  initialValues.put("userName", uName);
	  initialValues.put("userScore", score);
	  initialValues.put("dateTime",
		  SCORE_DATE_FORMAT.format(new Date()));
	  initialValues.put("languageCode", tLanCode);
	  initialValues.put("lessonindex", lesIndex);

	  wdb.insertOrThrow("tblScore", null, initialValues);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }

  /**
   * Keeps the best value per language, lesson and activity. An existing row is updated only when
   * logValue is higher, which also refreshes log_time; otherwise a new row is inserted with only
   * this activity column set. colum is written into the SQL as a column name, so it has to be one
   * of the activity columns.
   */
  public void setActivityLogValue(String target, String lessonNo,
	  String colum, int logValue) {
	try {
	  final String query1 = String
		  .format(Locale.ENGLISH,
			  "SELECT log_id,%s FROM "
				  + "tblActivityLog"
				  + " WHERE languageCode = '%s' AND "
				  + " lesson_no"
				  + " = %s ", colum, target, lessonNo);
	  Cursor c = rdb.rawQuery(query1, null);

	  boolean isUpdate = false;
	  int localLogValue = 0;
	  int log_id = 0;

	  // With several rows for the same lesson, the last one read wins.
	  while (c.moveToNext()) {
		log_id = c.getInt(0);
		localLogValue = c.getInt(1);
		isUpdate = true;
	  }

	  c.close();

	  if (isUpdate) {
		// Equal or lower values leave the row untouched: 80 after 90 keeps 90.
		if (localLogValue < logValue) {
		  ContentValues initialValues = new ContentValues();
		  initialValues.put("log_time",
			  System.currentTimeMillis());
		  initialValues.put(colum, logValue);
		  wdb.update("tblActivityLog", initialValues,
			  " log_id = " + log_id + " ", null);
		}
	  } else {
		ContentValues initialValues = new ContentValues();
		initialValues.put("languageCode", target);
		initialValues.put("log_time", System.currentTimeMillis());
		// lesson_no must parse as an integer. Text that does not throws here, and the catch leaves
		// the table unchanged.
		initialValues.put("lesson_no", Integer.parseInt(lessonNo));
		initialValues.put(colum, logValue);
		wdb.insertOrThrow("tblActivityLog", null, initialValues);
	  }

	} catch (Exception ex) {
	  ex.printStackTrace();
	}
  }

  /**
   * These wrappers only fix the column name passed to setActivityLogValue.
   */
  public void setDidYouKnowValue(String target, String lessonNo, int logValue) {
	setActivityLogValue(target, lessonNo, "did_you_know", logValue);
  }

  public void setFillInTheBlankValue(String target, String lessonNo,
	  int logValue) {
	setActivityLogValue(target, lessonNo, "fill_in_the_blank", logValue);
  }

  public void setFlashCardValue(String target, String lessonNo, int logValue) {
	setActivityLogValue(target, lessonNo, "flash_card", logValue);
  }

  public void setMultipleChoiceValue(String target, String lessonNo,
	  int logValue) {
	setActivityLogValue(target, lessonNo, "multiple_choice", logValue);
  }

  public void setWordOrderValue(String target, String lessonNo, int logValue) {
	setActivityLogValue(target, lessonNo, "word_order", logValue);
  }

  /**
   * Writes the word_list column.
   */
  public void setWorldListValue(String target, String lessonNo, int logValue) {
	setActivityLogValue(target, lessonNo, "word_list", logValue);
  }

  public void setWrittenTestValue(String target, String lessonNo,
	  int logValue) {
	setActivityLogValue(target, lessonNo, "written_test", logValue);
  }
}
