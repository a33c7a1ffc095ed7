/*
 * Builds a fixed colour grid in code. COLORS is split into rows of COLUMNS swatches, each a
 * bordered square. A click on a swatch reports its colour and text to the listener set with
 * setOnColorPickedListener, then closes the dialog.
 */
package yuku.alkitab.base.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * A dialog of 12 colour swatches in 3 rows. A tap on a swatch gives the listener the colour and its
 * "#RRGGBB" text, then closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorPickedListener {
        void onColorPicked(int color, String hexVal);
    }

    /**
     * Swatch order, left to right and row by row. The array's length and COLUMNS together decide
     * the grid's shape.
     */
    private static final String[] COLORS = {
            "#000000", "#FFFFFF", "#808080", "#D2691E",
            "#F44336", "#E91E63", "#9C27B0", "#3F51B5",
            "#2196F3", "#009688", "#4CAF50", "#FFC107",
    };
    private static final int COLUMNS = 4;

    private OnColorPickedListener onColorPickedListener;

    /**
     * The constructor is private, so dialogs can only be made through this method.
     */
    public static ColorPickerDialog createColorPickerDialog(Context context) {
        return new ColorPickerDialog(context);
    }

    private ColorPickerDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (6 * density);

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at i = 0, 4 and 8, so row is already set before the first swatch is
            // added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            // The parsed int is used for drawing and for the listener. hexVal passes on the text
            // exactly as written.
            final int color = Color.parseColor(COLORS[i]);
            final String hexVal = COLORS[i];
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            // The border is at least 1 px. At density 0.75 the cast gives 0, and without the
            // minimum the border would vanish.
            background.setStroke(Math.max(1, (int) density), Color.GRAY);
            View swatch = new View(context);
            swatch.setBackground(background);
            swatch.setContentDescription(hexVal);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a tap only closes the dialog.
                    if (onColorPickedListener != null) {
                        onColorPickedListener.onColorPicked(color, hexVal);
                    }
                    dismiss();
                }
            });
            // Each 48 dp square gets a 6 dp margin on every side.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(swatch, lp);
        }
        setContentView(grid);
    }

    public void setOnColorPickedListener(OnColorPickedListener onColorPickedListener) {
        this.onColorPickedListener = onColorPickedListener;
    }
}
