/*
 * List adapter that shows each font file's name in its own typeface. All typefaces are loaded from
 * assets when the adapter is built.
 */
package yuku.alkitab.base.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the font picker: row i shows the name of fonts[i], drawn in that font from assets/font/.
 */
public class CustomFontAdpter extends BaseAdapter {
    private final Context context;
    private final String[] fonts;
    private final Typeface[] typefaces;

    public CustomFontAdpter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        // Each typeface is created once here, so scrolling does not reload font files. A missing
        // file makes the constructor fail.
        typefaces = new Typeface[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            typefaces[i] = Typeface.createFromAsset(context.getAssets(), "font/" + fonts[i]);
        }
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView txtFont = (TextView) view.findViewById(android.R.id.text1);
        String name = fonts[position];
        // For example, "Roboto.ttf" shows as "Roboto". The dot > 0 test keeps a name whole when it
        // has no dot or starts with one.
        int dot = name.lastIndexOf('.');
        txtFont.setText(dot > 0 ? name.substring(0, dot) : name);
        txtFont.setTypeface(typefaces[position]);
        return view;
    }
}
