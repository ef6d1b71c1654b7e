/*
 * Stand-in for the colour-picker library's listener holder (org.xdty.preference.colorpicker),
 * which no registry here serves, under the name the app calls it by.
 */
package org.xdty.preference.colorpicker;

public interface b {

    /** Told the colour that was tapped. */
    interface a_2 {
        void onColorSelected(int color);
    }
}
