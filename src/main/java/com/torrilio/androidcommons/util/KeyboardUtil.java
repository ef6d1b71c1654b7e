/*
 * Looks up the input method service from the view's own context on every call and asks it to show
 * or hide the keyboard for that view.
 */
package com.torrilio.androidcommons.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view; a null view does nothing.
 */
public abstract class KeyboardUtil {

    public static void showSoftInput(View view) {
        if (view != null) {
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            // The view's window token names the window whose keyboard is closed; flags 0 adds no
            // condition on hiding.
            getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
