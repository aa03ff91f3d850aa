/*
 * Text helpers for lesson strings and localized UI labels. getFormattedString respaces Japanese
 * and Chinese text. getSplittedStrings strips punctuation, passes the text to a per-language
 * handler for seven codes, and splits it into word tokens. Every getString getter reads through
 * one static Resources, which init must set first. Until then getString returns null, and the
 * getters that call String.format throw NullPointerException on the null format.
 */
package com.android.utils;

import android.content.res.Resources;

import com.android.utils.lang.ArabicHandler;
import com.android.utils.lang.BanglaHandler;
import com.android.utils.lang.HebrewHandler;
import com.android.utils.lang.HindiHandler;
import com.android.utils.lang.MarathiHandler;
import com.android.utils.lang.TeluguHandler;
import com.android.utils.lang.UrduHandler;
import com.miletor.ko.R;

public class StringUtils {

	/**
	 * Shared by every getter; init replaces it, and since it is public any caller can also assign
	 * it directly.
	 */
	public static Resources res;

	public final static String getFormattedString(final String str, final String langCode){
		String formattedStr = str;
		// A null str with JA or ZH throws at the first replace and is caught, so null comes back.
		try{
			if("JA".equalsIgnoreCase(langCode) || "ZH".equalsIgnoreCase(langCode)){
				formattedStr = str.replace(" ", "");
				formattedStr = formattedStr.replace("\u3002", "\u3002 ");
				formattedStr = formattedStr.replace("\uff1f", "\uff1f ");
				formattedStr = formattedStr.replace("\uff01", "\uff01 ");
				formattedStr = formattedStr.replace("\u3001", "\u3001 ");
				formattedStr = formattedStr.replace("[", " [");
				formattedStr = formattedStr.trim();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return formattedStr;
	}

	public final static String[] getSplittedStrings(String str, String langCode){
		String[] strArray = null;
		try{
			str = str.replace(".\u200f", "");
			str = str.replace("!\u200f", "");
			str = str.replace(":\u200f", "");
			str = str.replace("\u060c\u200f", "");
			str = str.replace(",\u200f", "");
			str = str.replace(".", "");
			str = str.replace("!", "");
			str = str.replace("?", "");
			str = str.replace(",", "");
			str = str.replace("\u00bf", "");
			str = str.replace("\u00a1", "");
			str = str.replace(" \u2013", "");
			str = str.replace("|", "");
			str = str.replace("\u060c", "");
			str = str.replace("\u061b", "");
			str = str.replace("\u061f", "");
			str = str.replace("\u0640", "");
			str = str.replace("\u066a", "");
			str = str.replace("\uff0c", "");
			str = str.replace("\u2013", "");
			str = str.replace("\u3002", "");
			str = str.replace("\uff1f", "");
			str = str.replace("\uff01", "");
			// These two swaps hide spaces from the split below: a space after '/' or before '('
			// becomes a slash so the phrase stays one token, and the loop turns it back, e.g. "a/
			// b (x)" becomes "a//b/(x)", splits as one token, and is restored to "a/ b (x)".
			str = str.replace("/ ", "//");
			str = str.replace(" (", "/(");

			// Codes are matched case-sensitively here, unlike getFormattedString; any code outside
			// these seven goes straight to the split.
			if("AR".equals(langCode)){
				str = ArabicHandler.formatArabic(str);
			}
			else if("UR".equals(langCode)){
				str = UrduHandler.formatUrdu2(str);
			}
			else if("HE".equals(langCode)){
				str = HebrewHandler.formatHebrew(str);
			}
			else if("HI".equals(langCode)){
				str = HindiHandler.formatHindi(str);
			}
			else if("BN".equals(langCode)){
				str = BanglaHandler.formatBangla(str);
			}
			else if("MR".equals(langCode)){
				str = MarathiHandler.formatMarathi(str);
			}
			else if("TE".equals(langCode)){
				str = TeluguHandler.format(str);
			}
			// split(" ") keeps empty tokens between doubled spaces but drops trailing ones, so "a
			// b" yields "a", "", "b".
			strArray = str.split(" ");
			for(int i=0; i<strArray.length; i++){
				String part = strArray[i];
				strArray[i] = strArray[i].replace("//", "/ ");
				strArray[i] = strArray[i].replace("/(", " (");
				// The length test uses the token before restoration, but both restorations keep
				// the length, so the outcome is the same. One-character tokens get a space on each
				// side, e.g. "a" becomes " a ".
				if(part.length() == 1){
					strArray[i] = " " + strArray[i] + " ";
				}
			}
		}
		catch(Exception e){
			// A failure before the split, such as a null str or a handler throwing, returns null
			// rather than a partial array.
			e.printStackTrace();
		}
		return strArray;
	}

	/**
	 * Returns null while res is unset; with res set, an id with no resource makes
	 * Resources.getString throw NotFoundException, which is not caught here.
	 */
	public static String getString(final int id){
		String string = null;
		if(res != null)
			string = res.getString(id);
		return string;
	}

	public final static String getStringAfrica(){
		return getString(R.string.africa);
	}

	public final static String getStringAsia(){
		return getString(R.string.asia);
	}

	public final static String getStringAustralia(){
		return getString(R.string.australia);
	}

	/**
	 * price fills the buy_all_languages format; with res unset the null format makes String.format
	 * throw.
	 */
	public final static String getStringBuyAllButton(final String price){
		return String.format(getString(R.string.buy_all_languages), price);
	}

	/**
	 * Arguments go to the format in order, lang first and then price, so the resource's
	 * placeholders must expect that order.
	 */
	public final static String getStringBuyButton(final String lang, final String price){
		return String.format(getString(R.string.buy_this_language), lang, price);
	}

	public final static String getStringCancel(){
		return getString(R.string.cancel);
	}

	public final static String getStringCapitalsToCountries(){
		return getString(R.string.capitals_to_countries);
	}

	public final static String getStringCapitalsToFlags(){
		return getString(R.string.capitals_to_flags);
	}

	public final static String getStringCapitalsToLanguages(){
		return getString(R.string.capitals_to_languages);
	}

	public final static String getStringCountriesToCapitals(){
		return getString(R.string.countries_to_capitals);
	}

	public final static String getStringCountriesToFlags(){
		return getString(R.string.countries_to_flags);
	}

	public final static String getStringCountriesToLanguages(){
		return getString(R.string.countries_to_languages);
	}

	public final static String getStringDeleteSingleFileConfirmation(final String filename){
		return String.format(getString(R.string.message_delete_single_file_confirmation), filename);
	}

	public final static String getStringDeleting(){
		return getString(R.string.deleting);
	}

	public final static String getStringEurope(){
		return getString(R.string.europe);
	}

	public final static String getStringExtracted(){
		return getString(R.string.extracted);
	}

	public final static String getStringFillInTheBlank(){
		return getString(R.string.fill_in_the_blank);
	}

	/**
	 * Reads fill_in_the_blank_instrunction_text as spelled in R.
	 */
	public final static String getStringFillInTheBlankInstruction(){
		return getString(R.string.fill_in_the_blank_instrunction_text);
	}

	public final static String getStringFindCapital(){
		return getString(R.string.find_the_capital);
	}

	public final static String getStringFindCountry(){
		return getString(R.string.find_the_country);
	}

	public final static String getStringFindFlag(){
		return getString(R.string.find_the_flag);
	}

	public final static String getStringFindLanguage(){
		return getString(R.string.find_the_language);
	}

	public final static String getStringFlagsToCapitals(){
		return getString(R.string.flags_to_capitals);
	}

	public final static String getStringFlagsToCountries(){
		return getString(R.string.flags_to_countries);
	}

	public final static String getStringFlagsToLanguages(){
		return getString(R.string.flags_to_languages);
	}

	public final static String getStringGoOnline(){
		return getString(R.string.message_go_online);
	}

	public final static String getStringGoOnlineBuy(){
		return getString(R.string.message_go_online_buy);
	}

	public final static String getStringGoOnlineFirstTime(){
		return getString(R.string.go_online_first_time);
	}

	public final static String getStringGoOnlineToInstallVocabulary(){
		return getString(R.string.go_online_to_install_vocabulary);
	}

	public final static String getStringLanguageNotChosen(){
		return getString(R.string.message_language_not_chosen);
	}

	public final static String getStringLanguageSwitched(){
		return getString(R.string.language_switched);
	}

	public final static String getStringLanguagesToCapitals(){
		return getString(R.string.languages_to_capitals);
	}

	public final static String getStringLanguagesToCountries(){
		return getString(R.string.languages_to_countries);
	}

	public final static String getStringLanguagesToFlags(){
		return getString(R.string.languages_to_flags);
	}

	public final static String getStringLanguagesToText(){
		return getString(R.string.languages_to_text);
	}

	public final static String getStringLearnAboutWorldInstruction(){
		return getString(R.string.learn_about_world_instrunction_text);
	}

	public final static String getStringLearnNumbers(){
		return getString(R.string.learn_numbers);
	}

	/**
	 * str is inserted unchanged into the lesson_indexes format.
	 */
	public final static String getStringLessonIndexes(final String str){
		return String.format(getString(R.string.lesson_indexes), str);
	}

	/**
	 * Backed by message_soundfile_not_downloaded.
	 */
	public final static String getStringLessonsNotDownloaded(){
		return getString(R.string.message_soundfile_not_downloaded);
	}

	/**
	 * Backed by lesson_home_wordlist.
	 */
	public final static String getStringListWords(){
		return getString(R.string.lesson_home_wordlist);
	}

	public final static String getStringListenSoundFirst(){
		return getString(R.string.listen_sound_first);
	}

	public final static String getStringListeningComprehension() {
		return getString(R.string.listening_comprehension);
	}

	public final static String getStringNoConnection(){
		return getString(R.string.message_no_connection);
	}

	public final static String getStringNorthAmerica() {
		return getString(R.string.north_america);
	}

	public final static String getStringPressTextOrSound() {
		return getString(R.string.press_text_or_sound);
	}

	public final static String getStringReadingComprehension() {
		return getString(R.string.reading_comprehension);
	}

	public final static String getStringSaveResultConfirmation() {
		return getString(R.string.message_save_result_confirmation);
	}

	public final static String getStringServerDown(){
		return getString(R.string.message_server_down);
	}

	public final static String getStringSessionCompleted(){
		return getString(R.string.session_completed);
	}

	public static final String getStringShowCapital(){
		return getString(R.string.show_the_capital);
	}

	public final static String getStringShowCountry(){
		return getString(R.string.show_the_country);
	}

	public final static String getStringShowFlag(){
		return getString(R.string.show_the_flag);
	}

	public final static String getStringShowLanguage(){
		return getString(R.string.show_the_language);
	}

	public final static String getStringShowText(){
		return getString(R.string.show_the_text);
	}

	public final static String getStringSlides(){
		return getString(R.string.slides);
	}

	public final static String getStringSoundWillBeAvailableSoon(){
		return getString(R.string.sound_will_be_available_soon);
	}

	public final static String getStringSouthAmerica(){
		return getString(R.string.south_america);
	}

	public final static String getStringTabHelpInfo(){
		return getString(R.string.tab_help_info);
	}

	public final static String getStringTakeTime(){
		return getString(R.string.take_time);
	}

	public final static String getStringVocabularyDownloadMessage(){
		return getString(R.string.vocabulary_download_message);
	}

	public final static String getStringWordOrder() {
		return getString(R.string.word_order);
	}

	/**
	 * score arrives already as a String and is inserted unchanged into the your_score format.
	 */
	public final static String getStringYourScore(final String score) {
		return String.format(getString(R.string.your_score), score);
	}

	/**
	 * Must run before any getter; each later call replaces the Resources that every getter reads,
	 * since the field is static and shared.
	 */
	public static void init(Resources _res){
		res = _res;
	}
}
