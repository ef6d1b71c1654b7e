/*
 * Read-only card dialog for one verse, shown on a transparent window. It displays the verse's
 * version code, reference and scrolling scripture, all read from the fragment arguments. Close
 * dismisses the dialog. Promote hands the verse to the target fragment through the base class
 * listener, then dismisses.
 */
package com.torrilio.versemem.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torrilio.versemem.R;
import com.torrilio.versemem.model.Verse;

/**
 * Details dialog for a verse on the first tab
 */
public class Tab_0_ItemDetailsDialogFragment extends 
        BaseItemDetailsDialogFragment { 
    private static final String TAG = Tab_0_ItemDetailsDialogFragment.class.getName();

    public Tab_0_ItemDetailsDialogFragment() {
        Log.d(TAG, "Beginning ItemDetailsDialogFragment()");
    }

    /**
     * The verse must not be null, because it is logged with toString(true) before being stored.
     */
    public static Tab_0_ItemDetailsDialogFragment newInstance(Verse verse) {
        Log.d(TAG, "Beginning newInstance(" + verse.toString(true) + ")");

        final Tab_0_ItemDetailsDialogFragment fragment =
                new Tab_0_ItemDetailsDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_INSTANCE, verse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "Beginning onCreateView()");

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View inflatedView = inflater.inflate(R.layout.tab_0_card, null, false);
        // With a transparent window background, only the card layout itself is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return getInitializedView(inflatedView);
    }

    /**
     * Assigns the views declared in the base class and fills them from the verse in the arguments.
     */
    protected View getInitializedView(View view) {

        Log.d(TAG, "Beginning initView()");

        // Get the selected Verse passed via the fragment arguments
        final Verse verse = getArguments().getParcelable(ARG_INSTANCE);

        // Populate TextViews
        versionCode = (TextView) view.findViewById(R.id.versionCode);
        // The card shows the short code that Verse.getVersionCode derives from the stored version
        // name.
        versionCode.setText(Verse.getVersionCode(verse.getVersion()));
        reference = (TextView) view.findViewById(R.id.reference);
        reference.setText(verse.getReference());
        scripture = (TextView) view.findViewById(R.id.scripture);
        // Long scripture scrolls inside its TextView instead of growing the card.
        scripture.setMovementMethod(new ScrollingMovementMethod());
        scripture.setText(verse.getScripture());

        // Configure close button
        this.close = (Button) view.findViewById(R.id.close);
        close.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View view)
                    {
                        Tab_0_ItemDetailsDialogFragment.this.dismiss();
                    }
                }
        );

        // Configure promote button
        this.promote = (Button) view.findViewById(R.id.mem);
        promote.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The verse is read again from the arguments, so the listener gets the same object
                // passed to newInstance.
                final Verse verse = getArguments().getParcelable(ARG_INSTANCE);
                listener.onPromoteVerse(verse);
                dismiss();
            }
        });
        // The promote button is labelled with the title string of the second tab.
        promote.setText(getString(R.string.tab_1_title));

        return view;
    }
}
