/*
 * Stand-in for the Toasty library (es.dmoral.toasty), which no registry here serves: a plain
 * Toast whose message sits on red for an error and on green for a success, with a mark in front
 * when an icon is asked for. Only the calls the app makes.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public final class Toasty {

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, (withIcon ? "\u2716 " : "") + message, duration, Color.rgb(198, 40, 40));
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, (withIcon ? "\u2714 " : "") + message, duration, Color.rgb(46, 125, 50));
    }

    private static Toast make(Context context, String text, int duration, int background) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(background);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
