/*
 * Gives TextRowAdapter each family's English name, so rows show it and filter matches against it.
 */
package yuku.alkitab.audiobible.adapter;

import android.content.Context;

import java.util.List;

import dbt.model.VolumeLanguageFamily;

/**
 * Rows of the audio language families, by English name.
 */
public class AudioLanguageAdapter extends TextRowAdapter<VolumeLanguageFamily> {
    public AudioLanguageAdapter(Context context, List<VolumeLanguageFamily> families) {
        // The caller's list itself is what filter narrows, so position lookups in it stay in step
        // with the rows.
        super(context, families);
    }

    @Override
    String text(VolumeLanguageFamily family) {
        return family.getLanguageFamilyEnglish();
    }
}
