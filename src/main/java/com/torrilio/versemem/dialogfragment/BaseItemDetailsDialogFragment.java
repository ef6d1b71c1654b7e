/*
 * Shared base for dialogs that show one verse and can hand it back to the fragment that opened
 * them. Subclasses fill the protected views and read the verse from the ARG_INSTANCE argument.
 * When the dialog attaches, the target fragment is captured as the listener, and the promote
 * action reports the verse through it.
 */
package com.torrilio.versemem.dialogfragment;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.torrilio.versemem.model.Verse;

/**
 * Base dialog for viewing details of a selected verse
 */
public abstract class BaseItemDetailsDialogFragment extends DialogFragment {
    private static final String TAG = BaseItemDetailsDialogFragment.class.getName();

    protected static final String ARG_INSTANCE = "ARG_INSTANCE";

    /**
     * Holds the target fragment, cast in onAttach; subclasses call it from their promote button.
     */
    protected ItemDetailsDialogFragmentListener listener;

    protected TextView versionCode;
    protected TextView reference;
    protected TextView scripture;
    protected Button close;
    protected Button promote;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "Beginning onAttach()");
        try {
            // The target fragment must be set with setTargetFragment before the dialog attaches,
            // and it must implement the listener interface, or this cast throws.
            this.listener = (ItemDetailsDialogFragmentListener) getTargetFragment();
        } catch (ClassCastException castException) {
            throw new ClassCastException(context.toString()
                    + " must implement ItemDetailsDialogFragmentListener");
        }
    }

    /**
     * Listener for promoting the verse in the target fragment
     */
    public interface ItemDetailsDialogFragmentListener {

        void onPromoteVerse(Verse verse);
    }
}
