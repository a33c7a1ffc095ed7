/*
 * Gives TextRowAdapter each LanguageBean's languageName, which is both the row's text and what
 * filter matches against.
 */
package yuku.alkitab.audiobible.adapter;

import android.content.Context;

import java.util.ArrayList;

import yuku.alkitab.audiobible.bean.LanguageBean;

/**
 * Rows of the audio language list, by name.
 */
public class AdapterBookLanguageList extends TextRowAdapter<LanguageBean> {
    public AdapterBookLanguageList(Context context, ArrayList<LanguageBean> languages) {
        super(context, languages);
    }

    @Override
    String text(LanguageBean language) {
        return language.languageName;
    }
}
