/*
 * Shows one Verse in a dialog with no title bar and a transparent window background, listing its
 * version code, reference and scripture, with a close button. newInstance stores the verse in the
 * fragment arguments. onCreateView inflates the tab_2_card layout, adjusts the dialog window, then
 * calls getInitializedView, which reads the verse back from those arguments and fills the views.
 * The versionCode, reference, scripture and close fields it assigns are inherited from
 * BaseItemDetailsDialogFragment.
 */
package com.torrilio.versemem.dialogfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torrilio.versemem.R;
import com.torrilio.versemem.model.Verse;

public class Tab_2_ItemDetailsDialogFragment extends BaseItemDetailsDialogFragment {

	private static final String	TAG	= Tab_2_ItemDetailsDialogFragment.class.getName();

	public Tab_2_ItemDetailsDialogFragment() {
		Log.d(TAG, "Beginning ItemDetailsDialogFragment()");
	}

	/*
	 * New instance of this custom DialogFragment
	 */
	public static Tab_2_ItemDetailsDialogFragment newInstance(Verse verse) {
		// Passing true leaves the scripture text out of the log line; a null verse throws here
		// before any fragment is built.
		Log.d(TAG, "Beginning newInstance(" + verse.toString(true) + ")");

		Tab_2_ItemDetailsDialogFragment f = new Tab_2_ItemDetailsDialogFragment();
		Bundle args = new Bundle();
		// The ARG_INSTANCE key must match the one read in getInitializedView. Fragment arguments
		// are kept when the fragment is re-created.
		args.putParcelable(ARG_INSTANCE, verse);
		f.setArguments(args);
		return f;
	}

	/*
	 * Gets the view for this dialog and sets the details
	 */
	protected View getInitializedView(View view) {
		Log.d(TAG, "Beginning initView()");

		// Arguments exist only when the fragment was built through newInstance; otherwise
		// getArguments returns null and this line throws.
		Verse verse = getArguments().getParcelable(ARG_INSTANCE);

		versionCode = (TextView) view.findViewById(R.id.versionCode);
		// Shows only the text inside the last parentheses, so "English Standard Version (ESV)"
		// displays as "ESV".
		versionCode.setText(Verse.getVersionCode(verse.getVersion()));

		reference = (TextView) view.findViewById(R.id.reference);
		reference.setText(verse.getReference());

		scripture = (TextView) view.findViewById(R.id.scripture);
		// Lets a long scripture scroll inside its TextView rather than being cut off.
		scripture.setMovementMethod(new ScrollingMovementMethod());
		scripture.setText(verse.getScripture());

		close = (Button) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	/*
	 * Overridden standard Fragment method
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d(TAG, "Beginning onCreateView()");

		// Window features must be requested before the dialog's content is set, so this has to run
		// here in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.tab_2_card, null, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// The return value is ignored because the method fills and returns the same view instance.
		getInitializedView(view);

		return view;
	}
}
