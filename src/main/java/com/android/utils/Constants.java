/*
 * Holds shared app settings as static state: storage key names, language-code lists, a word list
 * and URL templates, all set in the static initializer when the class is first used. The URL
 * fields are not final, so setURLS can replace them from a JSON config, and every later call to
 * the getters formats with the replaced template. The getters fill templates with String.format
 * under Locale.ENGLISH, so a replacement must keep the same placeholders in the same order.
 * setURLS also copies code-to-domain pairs from the config into a map the caller passes in.
 */
package com.android.utils;

import android.os.Build;

import com.miletor.ko.FiftyLanguagesActivity;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Constants {
    /**
     * This is a compile-time constant, so its value is copied into the code that reads it;
     * changing it means recompiling those readers.
     */
    public static final boolean IS_MONOLINGUAL = true;
    /**
     * The expression starts with a String, so each length % 10 is appended as one decimal digit
     * instead of being summed. Thirteen properties follow the prefix 35, so the value is always
     * fifteen characters; for example, a BOARD of length 12 contributes the digit 2.
     */
    public static final String SZ_DEVICE_ID;
    /**
     * Each key is the prefix st. plus a two-letter suffix, set in the static block. Values stored
     * under an old key string are no longer found once its suffix changes, and reusing a suffix
     * would make two settings share one key.
     */
    public static final String KEY_LEARNING_LANGUAGE_CODE;
    public static final String KEY_LEARNING_LANGUAGE_NAME;
    public static final String KEY_RESET_LANGUAGES_CODE;
    public static final String KEY_USERS_SELECTED_LANGUAGE_ID;
    public static final String KEY_USERS_SELECTED_LANGUAGE_CODE;
    public static final String KEY_SHOULD_DOWNLOAD_ANTHEM_FILES;
    public static final String KEY_LANG_INFO;
    public static final String KEY_LAN_QUIZ_MENU1_SELECTED_INDEX;
    public static final String KEY_LAN_QUIZ_MENU2_SELECTED_INDEX;
    public static final String KEY_CONTINENT_INDEX;
    public static final String KEY_CONTINENT_NAME;
    public static final String KEY_WORD_TYPE;
    public static final String KEY_LESSON_PREFIX;
    public static final String KEY_USER_NAME;
    public static final String KEY_TOPICS_ID;
    public static final String KEY_TOPICS_NAME;
    public static final String KEY_APP_START_COUNTER;
    public static final String KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER;
    public static final String KEY_RATING_ENABLED;
    public static final String KEY_HAS_LOCATION;
    public static final String KEY_LATITUDE;
    public static final String KEY_LONGITUDE;
    public static final String KEY_LATITUDE_2;
    public static final String KEY_LONGITUDE_2;
    /**
     * Both arrays hold ascending values fixed in the static block, and nothing in this class reads
     * them.
     */
    public static final int[] RATING_PROMPT_INDEXES;
    public static final int[] SHARING_POPUP_INDEXES;
    public static final String KEY_SCORE_DATA_CHANGED_TIME;
    public static final String KEY_STUDY_PLAN_DATA_CHANGED_TIME;
    public static final String KEY_STEP_100_COMPLATION_TIME;
    public static final String KEY_IS_100_CERTIFICATE_SENT;
    public static final String KEY_STEP_50_COMPLATION_TIME;
    public static final String KEY_IS_50_CERTIFICATE_SENT;
    public static final String KEY_GRAMMAR_TITLE;
    public static final String KEY_GRAMMAR_URL;
    public static final String KEY_VOCAB_FILES_DOWNLOAD;
    public static final String KEY_VOCAB_AUDIO_FILES_DOWNLOAD;
    public static final String KEY_PREVIOUS_CODE_VERSION;
    public static final String KEY_FONT_FACTOR_NATIVE_LANGUAGE;
    public static final String KEY_FONT_FACTOR_LEARNING_LANGUAGE;
    public static final String KEY_FONT_FACTOR_OTHETRS;
    public static final String KEY_SEARCHING_RADIOUS;
    public static final String KEY_SHOW_STEPS_INSTRUCTION;
    public static final String KEY_LESSON_PROGRESS;
    public static final String KEY_STEPS_PROGRESS;
    public static final String KEY_LESSON_PROGRESS_MAX;
    public static final String KEY_STEPS_PROGRESS_MAX;
    public static final String KEY_SELECTED_TYPES;
    public static final String KEY_LESSON_PROGRESS_LW;
    public static final String KEY_STEPS_PROGRESS_LW;
    public static final String[] RECIPIENTS;
    public static final String[] VOCABULARY_BLOCKED;
    public static final String[] CROSSWORD_PUZZLE_SUPPORTED;
    public static final String[] CIRULLIC;
    public static final String[] VOCABULARY_AUDIOS;
    public static final String[] ONLINE_HELP;
    public static final String[] DID_YOU_KONOW_LANGUAGES;
    public static final String[] OPPOSITES_LANGUAGES;
    public static final String[] RTL_CODES;
    public static final String[] OTHER_LANGUAGES;
    public static final String[] PLACEMENT_TEST_AVOIDING;
    /**
     * The static block sets defaults for these fields, and setURLS can replace every one of them
     * except MORE_VACABULARY_URL while the app runs.
     */
    public static String EMERGENCY_TELEPHONE_NUMBER_URL;
    public static String REG_SERVER_URL;
    public static String VOCABULARY_AUDIO_URL;
    public static String VOCABULARY_SINGLE_AUDIO_URL;
    public static String VOCABULARY_TOPICS_SINGLE_AUDIO_URL;
    public static String SOUND_ZIP_URL;
    public static String CORSSWORD_PUZZLES_URL;
    public static String GOOGLE_TRANSLATE_URL;
    public static String RADIO_STATIONS_URL;
    public static String DID_YOU_KNOW_URL;
    public static String DISCLAIMER_URL;
    public static String BUY_BOOK_URL;
    public static String TESTS_URL;
    public static String MEMOGAME_URL;
    public static String ANTHEM_DIR_URL;
    public static String DIRECTION_BASE_URL;
    public static String TERMS_URL;
    public static String STEPS_HELP_FILE_URL;
    public static String FIFTY_LANGUAGES_HELP_FILE_URL;
    public static String VOCAB_IMG_URL;
    public static String SINGLE_LESSON_AUDIO_FILE_URL;
    public static String MORE_VACABULARY_URL;

    static {
        // pseudo device id built from the lengths of the build properties
        SZ_DEVICE_ID = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        // All suffixes from aa to ax and from ba to bw are distinct, which keeps each setting on
        // its own key.
        KEY_LEARNING_LANGUAGE_CODE = "st." + "aa";
        KEY_LEARNING_LANGUAGE_NAME = "st." + "ab";
        KEY_RESET_LANGUAGES_CODE = "st." + "ac";
        KEY_USERS_SELECTED_LANGUAGE_ID = "st." + "ad";
        KEY_USERS_SELECTED_LANGUAGE_CODE = "st." + "ae";
        KEY_SHOULD_DOWNLOAD_ANTHEM_FILES = "st." + "af";
        KEY_LANG_INFO = "st." + "ag";
        KEY_LAN_QUIZ_MENU1_SELECTED_INDEX = "st." + "ah";
        KEY_LAN_QUIZ_MENU2_SELECTED_INDEX = "st." + "ai";
        KEY_CONTINENT_INDEX = "st." + "aj";
        KEY_CONTINENT_NAME = "st." + "ak";
        KEY_WORD_TYPE = "st." + "al";
        KEY_LESSON_PREFIX = "st." + "am";
        KEY_USER_NAME = "st." + "an";
        KEY_TOPICS_ID = "st." + "ao";
        KEY_TOPICS_NAME = "st." + "ap";
        KEY_APP_START_COUNTER = "st." + "aq";
        KEY_LEARN_ABOUT_WORLD_SHOW_COUNTER = "st." + "ar";
        KEY_RATING_ENABLED = "st." + "as";
        KEY_HAS_LOCATION = "st." + "at";
        KEY_LATITUDE = "st." + "au";
        KEY_LONGITUDE = "st." + "av";
        KEY_LATITUDE_2 = "st." + "aw";
        KEY_LONGITUDE_2 = "st." + "ax";
        RATING_PROMPT_INDEXES = new int[]{5, 12, 20};
        SHARING_POPUP_INDEXES = new int[]{9, 18, 27};
        KEY_SCORE_DATA_CHANGED_TIME = "st." + "ba";
        KEY_STUDY_PLAN_DATA_CHANGED_TIME = "st." + "bb";
        KEY_STEP_100_COMPLATION_TIME = "st." + "bc";
        KEY_IS_100_CERTIFICATE_SENT = "st." + "bd";
        KEY_STEP_50_COMPLATION_TIME = "st." + "be";
        KEY_IS_50_CERTIFICATE_SENT = "st." + "bf";
        KEY_GRAMMAR_TITLE = "st." + "bg";
        KEY_GRAMMAR_URL = "st." + "bh";
        KEY_VOCAB_FILES_DOWNLOAD = "st." + "bi";
        KEY_VOCAB_AUDIO_FILES_DOWNLOAD = "st." + "bj";
        KEY_PREVIOUS_CODE_VERSION = "st." + "bk";
        KEY_FONT_FACTOR_NATIVE_LANGUAGE = "st." + "bl";
        KEY_FONT_FACTOR_LEARNING_LANGUAGE = "st." + "bm";
        KEY_FONT_FACTOR_OTHETRS = "st." + "bn";
        KEY_SEARCHING_RADIOUS = "st." + "bo";
        KEY_SHOW_STEPS_INSTRUCTION = "st." + "bp";
        KEY_LESSON_PROGRESS = "st." + "bq";
        KEY_STEPS_PROGRESS = "st." + "br";
        KEY_LESSON_PROGRESS_MAX = "st." + "bs";
        KEY_STEPS_PROGRESS_MAX = "st." + "bt";
        KEY_SELECTED_TYPES = "st." + "bu";
        KEY_LESSON_PROGRESS_LW = "st." + "bv";
        KEY_STEPS_PROGRESS_LW = "st." + "bw";
        RECIPIENTS = new String[]{"apps@publisher.example"};
        VOCABULARY_BLOCKED = new String[]{"AD", "TI"};
        CROSSWORD_PUZZLE_SUPPORTED = new String[]{"DE", "EN", "FR", "ES", "IT"};
        CIRULLIC = new String[]{"AD", "BE", "BG", "MK", "RU", "SR", "UK"};
        VOCABULARY_AUDIOS = new String[]{"AF", "AM", "AR", "BE", "BG", "BN", "BS", "CA", "CS", "DA", "DE", "EL", "EM", "EN", "EO", "ES", "ET", "FA", "FI", "FR", "HE", "HI", "HR", "HU", "HY", "ID", "IT", "JA", "KA", "KK", "KN", "KO", "LT", "LV", "MK", "MR", "NL", "NN", "NO", "PA", "PL", "PT", "PX", "RO", "RU", "SK", "SL", "SQ", "SR", "SV", "TA", "TE", "TH", "TR", "UK", "UR", "VI", "ZH"};
        // This list spells some codes as IW, IN and NB, none of which appear in VOCABULARY_AUDIOS,
        // so a code checked against several lists must match the spelling each list uses.
        ONLINE_HELP = new String[]{"AF", "AM", "AR", "BE", "BG", "BN", "BS", "CA", "CS", "DA", "DE", "EL", "EN", "EO", "ES", "ET", "FA", "FI", "FR", "IW", "HR", "HU", "HY", "IN", "IT", "JA", "KN", "KO", "LT", "MR", "NL", "NB", "PA", "PL", "PT", "RO", "RU", "SK", "SQ", "SR", "SV", "TA", "TH", "TR", "UK", "UR", "VI", "ZH"};
        DID_YOU_KONOW_LANGUAGES = new String[]{"AR", "BE", "BG", "BN", "BS", "CA", "CS", "DE", "EL", "EM", "EN", "EO", "ES", "ET", "FA", "FI", "FR", "HE", "HR", "HU", "ID", "IT", "JA", "KA", "KN", "KO", "LT", "LV", "MR", "NL", "NN", "PA", "PL", "PT", "PX", "RO", "RU", "SK", "SR", "SV", "UK", "VI", "ZH"};
        OPPOSITES_LANGUAGES = new String[]{"AF", "AM", "AR", "BE", "BG", "BN", "CA", "CS", "DA", "DE", "EL", "EM", "EN", "ES", "ET", "FA", "FI", "FR", "HE", "HI", "HR", "HU", "HY", "ID", "IT", "JA", "KA", "KK", "KN", "KO", "LT", "LV", "MK", "MR", "NL", "NN", "NO", "PA", "PL", "PT", "PX", "RO", "RU", "SK", "SL", "SQ", "SV", "TA", "TE", "TH", "TI", "TR", "UK", "UR", "VI", "ZH"};
        // RTL_CODES contains IW but not HE, although HE appears in the other language lists.
        RTL_CODES = new String[]{"AR", "IW", "UR", "FA"};
        OTHER_LANGUAGES = new String[]{"DE", "EN", "FR", "ES", "IT", "RU", "ZH", "PT"};
        // Entries keep their exact case and accents, and hotel is listed twice, so the array has
        // one more element than it has distinct words.
        PLACEMENT_TEST_AVOIDING = new String[]{"[", "Peter", "Martha", "Ägypten", "alemán", "allemand", "America", "Amerika", "Amérique", "Amsterdam", "Anglais", "Asia", "Asie", "Asien", "Bâle", "Basel", "Basilea", "Berlin", "Berlina", "Berlino", "Brasil", "Brasile", "Brasilien", "Brazil", "Brésil", "Budapest", "Canada", "Canadá", "CD", "Copenhagen", "Copenhague", "Deutsch", "Egipto", "Egitto", "Egypt", "Egypte", "Englisch", "English", "Espanol", "Español", "Europa", "Europe", "français", "France", "francés", "francese", "Francia", "Frankreich", "Französisch", "French", "German", "Giappone", "Gran Bretagna", "Gran Bretaña", "Grande Bretagne", "Great Britain", "Großbritannien", "hotel", "hotel", "Inglés", "Inglese", "Italian", "italiano", "italien", "Italienisch", "Japan", "Japon", "Japón", "Kanada", "Kopenhagen", "London", "Londra", "Londres", "Madrid", "Mosca", "Moscou", "Moscow", "Moscú", "Moskau", "Panama", "Panamá", "Parigi", "Paris", "Pizza", "portoghese", "Portugais", "Portugiesisch", "portugués", "Portuguese", "restaurant", "restaurante", "ristorante", "ruso", "russe", "Russian", "Russisch", "russo", "spagnolo", "Spanisch", "Spanish", "taxi", "teatro", "Tedesco", "Telefon", "telefono", "teléfono", "telephone", "Téléphone", "Theater", "theatre", "théâtre"};
        // Some defaults are plain addresses, and those containing %s or %d are templates for
        // String.format.
        Constants.EMERGENCY_TELEPHONE_NUMBER_URL = "https://en.wikipedia.org/wiki/Emergency_telephone_number";
        Constants.REG_SERVER_URL = "https://www.publisher-api.example/api/api-debug.php";
        Constants.VOCABULARY_AUDIO_URL = "https://www.audio-eu.example/courses/vocabulary/%smp3.zip";
        // %04d zero-pads the word index to four digits, so word 7 becomes 0007.mp3 inside the
        // language-code folder.
        Constants.VOCABULARY_SINGLE_AUDIO_URL = "https://www.publisher.example/books/_alleima/_mp3/%s/%04d.mp3";
        // Topic files are named x plus a two-digit index, so topic 3 becomes x03.mp3; an index of
        // 100 or more just widens the number.
        Constants.VOCABULARY_TOPICS_SINGLE_AUDIO_URL = "https://www.publisher.example/books/_alleima/_mp3/%s/x%02d.mp3";
        // This template takes a code and then a number padded to two digits, so DE and 5 give
        // DE05.zip.
        Constants.SOUND_ZIP_URL = "https://www.audio-de.example/courses/soundzip/%s%02d.zip";
        Constants.CORSSWORD_PUZZLES_URL = "https://www.publisher.example/tests/index2.htm";
        Constants.GOOGLE_TRANSLATE_URL = "https://translate.google.com/";
        Constants.RADIO_STATIONS_URL = "https://www.polyglot.example/radiostations";
        // This template takes a code followed by a three-digit number, so EN and 42 give
        // EN042.HTM.
        Constants.DID_YOU_KNOW_URL = "https://www.audio-eu.example/courses/did_you_know/%s%03d.HTM";
        Constants.DISCLAIMER_URL = "https://www.disclaimer.de/disclaimer.htm";
        Constants.BUY_BOOK_URL = "https://www.publisher.example/books/buybook.htm";
        Constants.TESTS_URL = "https://www.polyglot.example/tests/";
        Constants.MEMOGAME_URL = "https://www.polyglot.example/games/";
        Constants.ANTHEM_DIR_URL = "https://www.polyglot-cdn.example/anthems/";
        Constants.DIRECTION_BASE_URL = "https://maps.googleapis.com/maps/api/directions/xml?";
        Constants.TERMS_URL = "https://www.polyglot.example/terms.htm";
        // Both placeholders are %s: the scheme fills the first and a code the second, so https and
        // de give a link ending in help_de.htm.
        Constants.STEPS_HELP_FILE_URL = "%s://www.helppages.example/help_%s.htm";
        Constants.FIFTY_LANGUAGES_HELP_FILE_URL = "%s://www.polyglot.example/help_app/help_%s.htm";
        // getVocabImgUrl fills the single %s with the activity's density name.
        Constants.VOCAB_IMG_URL = "https://www.polyglot-cdn.example/voc_images/images_%s.zip";
        // This template takes a language-code folder and then a four-digit file number, and
        // getLessonFileURL passes the lesson index plus one as that number.
        Constants.SINGLE_LESSON_AUDIO_FILE_URL = "https://www.audio-nl.example/books/%s/SOUND/%04d.mp3";
        // setURLS has no entry for this field, so configuration cannot replace it through that
        // method.
        Constants.MORE_VACABULARY_URL = "https://www.polyglot.example/en/learn/vocab/es";
    }

    /**
     * All members are static, so nothing depends on an instance.
     */
    public Constants() {
        super();
    }

    /**
     * Gets the learning-language code from Utils and formats the lesson template with lessonIndex
     * + 1, so index 0 with code EN gives EN/SOUND/0001.mp3. It returns null instead of formatting
     * when no code is available.
     */
    public static final String getLessonFileURL(int lessonIndex) {
        String languageCode = Utils.getLearingLanguageCode();
        // Locale.ENGLISH keeps the padded number in ASCII digits even on devices whose default
        // locale uses other numerals.
        return languageCode != null ? String.format(Locale.ENGLISH, Constants.SINGLE_LESSON_AUDIO_FILE_URL, languageCode, lessonIndex + 1) : null;
    }

    /**
     * Gives the same result as the one-argument overload, but the caller supplies the code; a null
     * code yields null.
     */
    public static final String getLessonFileURL(String languageCode, int lessonIndex) {
        String url;
        if(languageCode != null) {
            url = String.format(Locale.ENGLISH, Constants.SINGLE_LESSON_AUDIO_FILE_URL, languageCode, lessonIndex + 1);
        }
        else {
            url = null;
        }

        return url;
    }

    public static String getVocabImgUrl(FiftyLanguagesActivity activity) {
        // Takes the density name from the activity, so each screen density gets its own archive
        // name; a null activity throws NullPointerException.
        return String.format(Locale.ENGLISH, Constants.VOCAB_IMG_URL, activity.getDensityName());
    }

    /**
     * Unlike getLessonFileURL, this uses the index as given without adding one, so DE and 12 give
     * DE/0012.mp3. A null code is formatted as the text null rather than rejected.
     */
    public static String getVocabSingleAudioUrl(String languageCode, int wordIndex) {
        return String.format(Locale.ENGLISH, Constants.VOCABULARY_SINGLE_AUDIO_URL, languageCode, wordIndex);
    }

    /**
     * Formats the topic template with the index as given, so EN and 4 give EN/x04.mp3; like the
     * word variant, it does not check for a null code.
     */
    public static String getVocabTopicsSingleAudioUrl(String languageCode, int topicIndex) {
        return String.format(Locale.ENGLISH, Constants.VOCABULARY_TOPICS_SINGLE_AUDIO_URL, languageCode, topicIndex);
    }

    // Overrides the default URLs with non-empty values from the given config and fills the domain map
    public static final void setURLS(JSONObject object, Map map) {
        int index;
        String url;
        // Replacements are written straight into the shared static fields with no locking. A
        // template supplied here must keep the placeholders its callers format, because
        // String.format throws when a template asks for more arguments than it receives.
        try {
            // A null object throws here before any field changes, and the catch below swallows the
            // exception.
            url = object.optString("EMERGENCY_TELEPHONE_NUMBER_URL");
            if(url != null) {
                // optString returns an empty string for an absent key, so this length test, not
                // the null test, keeps the default; only a non-empty value replaces it.
                if(url.length() > 0) {
                    Constants.EMERGENCY_TELEPHONE_NUMBER_URL = url;
                }
            }

            url = object.optString("REG_SERVER_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.REG_SERVER_URL = url;
                }
            }

            url = object.optString("VOCABULARY_AUDIO_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.VOCABULARY_AUDIO_URL = url;
                }
            }

            url = object.optString("SOUND_ZIP_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.SOUND_ZIP_URL = url;
                }
            }

            url = object.optString("CORSSWORD_PUZZLES_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.CORSSWORD_PUZZLES_URL = url;
                }
            }

            url = object.optString("GOOGLE_TRANSLATE_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.GOOGLE_TRANSLATE_URL = url;
                }
            }

            url = object.optString("RADIO_STATIONS_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.RADIO_STATIONS_URL = url;
                }
            }

            url = object.optString("DID_YOU_KNOW_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.DID_YOU_KNOW_URL = url;
                }
            }

            url = object.optString("DISCLAIMER_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.DISCLAIMER_URL = url;
                }
            }

            url = object.optString("BUY_BOOK_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.BUY_BOOK_URL = url;
                }
            }

            url = object.optString("TESTS_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.TESTS_URL = url;
                }
            }

            url = object.optString("MEMOGAME_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.MEMOGAME_URL = url;
                }
            }

            url = object.optString("ANTHEM_DIR_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.ANTHEM_DIR_URL = url;
                }
            }

            url = object.optString("DIRECTION_BASE_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.DIRECTION_BASE_URL = url;
                }
            }

            url = object.optString("TERMS_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.TERMS_URL = url;
                }
            }

            url = object.optString("STEPS_HELP_FILE_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.STEPS_HELP_FILE_URL = url;
                }
            }

            url = object.optString("FIFTY_LANGUAGES_HELP_FILE_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.FIFTY_LANGUAGES_HELP_FILE_URL = url;
                }
            }

            // The config key is the singular VOCABULARY_TOPIC_SINGLE_AUDIO_URL, while the field it
            // sets is named VOCABULARY_TOPICS_SINGLE_AUDIO_URL.
            url = object.optString("VOCABULARY_TOPIC_SINGLE_AUDIO_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.VOCABULARY_TOPICS_SINGLE_AUDIO_URL = url;
                }
            }

            // Under this config name, the word template used by getVocabSingleAudioUrl is
            // replaced, so a replacement needs a %s and then an integer placeholder.
            url = object.optString("VOCABULARY_WORD_SINGLE_AUDIO_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.VOCABULARY_SINGLE_AUDIO_URL = url;
                }
            }

            // This key sets the lesson template that both getLessonFileURL overloads format with a
            // code and a number.
            url = object.optString("PHRASEBOOK_WORD_SINGLE_AUDIO_URL");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.SINGLE_LESSON_AUDIO_FILE_URL = url;
                }
            }

            // This key sets the template getVocabImgUrl formats, so a replacement needs exactly
            // one %s for the density name.
            url = object.optString("VOCABULARY_IMAGE_URL_ANDROID");
            if(url != null) {
                if(url.length() > 0) {
                    Constants.VOCAB_IMG_URL = url;
                }
            }

            // An absent domains array leaves the map untouched, and entries already in the map
            // stay unless a code repeats.
            JSONArray domains = object.optJSONArray("domains");
            if(domains != null) {
                for(index = 0; index < domains.length(); ++index) {
                    // An element that is not an object gives null here; the next call then throws,
                    // and the catch ends the method with the remaining domains not added.
                    JSONObject domain = domains.optJSONObject(index);
                    // A missing c or d becomes an empty string, so an entry without a code is
                    // stored under the empty key. A later entry with the same code replaces the
                    // earlier value, so two entries with code DE leave only the second domain.
                    String code = domain.optString("c");
                    map.put(code, domain.optString("d"));
                }
            }
        }
        catch(Exception e) {
            // Failures are only printed: fields already replaced keep their new values, later ones
            // keep their defaults, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
