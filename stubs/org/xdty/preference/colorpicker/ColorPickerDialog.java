/*
 * Stand-in for the colour-picker library's dialog (org.xdty.preference.colorpicker), which no
 * registry here serves: a dialog with the title and one swatch per colour in the given number of
 * columns, the selected one marked; a tap hands the colour to the listener and closes the dialog.
 */
package org.xdty.preference.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment {

    private static final String TITLE = "title";
    private static final String COLORS = "colors";
    private static final String SELECTED = "selected";
    private static final String COLUMNS = "columns";
    private static final String SIZE = "size";

    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * size 1 gives large swatches, any other small ones.
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(TITLE, titleResId);
        args.putIntArray(COLORS, colors);
        args.putInt(SELECTED, selectedColor);
        args.putInt(COLUMNS, columns);
        args.putInt(SIZE, size);
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt(COLUMNS));
        int side = Math.round((args.getInt(SIZE) == 1 ? 64 : 40)
                * getResources().getDisplayMetrics().density);
        for (final int color : args.getIntArray(COLORS)) {
            Button swatch = new Button(getActivity());
            swatch.setBackgroundColor(color);
            // The mark is drawn in black or white, whichever reads on the swatch.
            swatch.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384
                    ? Color.BLACK : Color.WHITE);
            swatch.setText(color == args.getInt(SELECTED) ? "\u2713" : "");
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(side / 8, side / 8, side / 8, side / 8);
            grid.addView(swatch, params);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(TITLE))
                .setView(grid)
                .create();
    }
}
