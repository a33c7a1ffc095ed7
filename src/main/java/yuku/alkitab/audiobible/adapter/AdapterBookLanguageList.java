package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import yuku.alkitab.audiobible.bean.LanguageBean;
import yuku.alkitab.debug.R;

/**
 * Rows of the audio language list. The list given to the constructor is the activity's own, and
 * its click handler indexes it by row position, so filter narrows that same list object; the
 * full list is kept in a private copy.
 */
public class AdapterBookLanguageList extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<LanguageBean> languages;
    private final ArrayList<LanguageBean> allLanguages;

    public AdapterBookLanguageList(Context context, ArrayList<LanguageBean> languages) {
        this.inflater = LayoutInflater.from(context);
        this.languages = languages;
        this.allLanguages = new ArrayList<>(languages);
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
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
        txtRowName.setText(languages.get(position).languageName);
        return convertView;
    }

    /**
     * Keeps the languages whose name contains the lower-cased query; "" shows them all again.
     */
    public void filter(String query) {
        languages.clear();
        for (LanguageBean language : allLanguages) {
            if (language.languageName.toLowerCase(Locale.getDefault()).contains(query)) {
                languages.add(language);
            }
        }
        notifyDataSetChanged();
    }
}
