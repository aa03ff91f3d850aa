/*
 * Holds one translation result: the translated text, its phonetics, and a list of items appended
 * one at a time.
 */
package com.zalnotor.items;

import java.util.ArrayList;
import java.util.List;

public class TranslationResponse {
    private String translatedText;
    private String phoneticsText;
    /**
     * Starts empty rather than null. getListItems returns this same list, so changes made by
     * callers show up here.
     */
    private List<ListItem> listItems = new ArrayList<>();

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getPhoneticsText() {
        return phoneticsText;
    }

    public void setPhoneticsText(String phoneticsText) {
        this.phoneticsText = phoneticsText;
    }

    public void addListItem(ListItem listItem){
        listItems.add(listItem);
    }

    public List<ListItem> getListItems() {
        return listItems;
    }
}
