package yuku.alkitab.audiobible.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import yuku.alkitab.debug.R;

/**
 * One text row per item, for the audio lists. The list given to the constructor is the caller's
 * own, and its click handler indexes it by row position, so filter narrows that same list object;
 * the full list is kept in a private copy.
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<T> items;
    private final List<T> allItems;

    TextRowAdapter(Context context, List<T> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.allItems = new ArrayList<>(items);
    }

    /** The row's text for an item. */
    abstract String text(T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
        txtRowName.setText(text(items.get(position)));
        return convertView;
    }

    /**
     * Keeps the items whose text contains the lower-cased query; "" shows them all again.
     */
    public void filter(String query) {
        items.clear();
        for (T item : allItems) {
            if (text(item).toLowerCase(Locale.getDefault()).contains(query)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }
}
