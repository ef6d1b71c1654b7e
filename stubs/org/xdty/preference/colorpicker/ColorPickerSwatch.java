/*
 * Stand-in for the colour-picker library's swatch (org.xdty.preference.colorpicker), which no
 * registry here serves: only the listener it tells, which the app implements.
 */
package org.xdty.preference.colorpicker;

public interface ColorPickerSwatch {

    /** Told the colour that was tapped. */
    interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
