package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dbt.model.VolumeLanguageFamily;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import yuku.alkitab.debug.R;

/**
 * Rows of the audio language families, by English name. The activity's click handlers index
 * the list they gave the constructor by row position, so filter narrows that same list object;
 * the full list is kept in a private copy.
 */
public class AudioLanguageAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<VolumeLanguageFamily> families;
    private final List<VolumeLanguageFamily> allFamilies;

    public AudioLanguageAdapter(Context context, List<VolumeLanguageFamily> families) {
        this.inflater = LayoutInflater.from(context);
        this.families = families;
        this.allFamilies = new ArrayList<>(families);
    }

    @Override
    public int getCount() {
        return families.size();
    }

    @Override
    public Object getItem(int position) {
        return families.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_text_row, parent, false);
        }
        TextView txtRowName = (TextView) convertView.findViewById(R.id.txtRowName);
        txtRowName.setText(families.get(position).getLanguageFamilyEnglish());
        return convertView;
    }

    /**
     * Keeps the families whose English name contains the lower-cased query; "" shows them all
     * again.
     */
    public void filter(String query) {
        families.clear();
        for (VolumeLanguageFamily family : allFamilies) {
            if (family.getLanguageFamilyEnglish().toLowerCase(Locale.getDefault()).contains(query)) {
                families.add(family);
            }
        }
        notifyDataSetChanged();
    }
}
