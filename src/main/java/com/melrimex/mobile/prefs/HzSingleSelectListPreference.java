/*
 * Shows the label of the chosen entry as this list preference's summary each time its row is
 * bound, and keeps the existing summary while no entry matches the stored value.
 */
package com.melrimex.mobile.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

public class HzSingleSelectListPreference extends ListPreference {

	public HzSingleSelectListPreference(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public HzSingleSelectListPreference(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HzSingleSelectListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HzSingleSelectListPreference(Context context) {
		super(context);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// getEntry() is null when no value is set or the value is not among the entry values, so
		// the current summary is reused rather than blanked.
		setSummary(getEntry()==null ? getSummary() : getEntry());
	}
	


}
