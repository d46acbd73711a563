/*
 * Shows an integer setting as a slider in a preference screen and saves each accepted position to
 * the shared preferences under the preference key. The framework loads oldValue through
 * onGetDefaultValue and onSetInitialValue, and onCreateView then places the bar there. Each move
 * goes through onProgressChanged, which snaps the value to interval, lets the change listener veto
 * it, and either restores oldValue or stores and persists the new value.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Seekbar preference
 */
public class SeekBarPreference extends Preference 
	implements SeekBar.OnSeekBarChangeListener 
{
	/**
	 * Static, so every instance shares the range and step; the bar's maximum is read from here
	 * each time a view is built.
	 */
	public static int maximum = 50;      // default value maximum
	public static int interval = 1;      // default value increment
	/**
	 * Last accepted value; a vetoed move puts the bar back here, and a newly built view starts
	 * from it.
	 */
	private float oldValue = 25;       // seekbar position
	
	private Context my_context;
	
	public SeekBarPreference(Context context) {
		super(context);
        my_context = context;
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        my_context = context;
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        my_context = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {

        LinearLayout layout = new LinearLayout(getContext());
        layout.setPadding(15, 5, 10, 5);
        layout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams my_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView viewTitle = new TextView(getContext());
        viewTitle.setText(getTitle());
        viewTitle.setTextSize(21);
        viewTitle.setTextColor(my_context.getResources().getColor(R.color.white));
        viewTitle.setLayoutParams(my_params);

        TextView viewDescription = new TextView(getContext());
        viewDescription.setText(getSummary());
        viewDescription.setTextSize(14);
        viewDescription.setLayoutParams(my_params);

        LinearLayout.LayoutParams my_bar_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(maximum);
        bar.setProgress((int)oldValue);
        bar.setLayoutParams(my_bar_params);
        
        bar.setOnSeekBarChangeListener(this);

        layout.addView(viewTitle);
        layout.addView(bar);
        layout.addView(viewDescription);
        layout.setId(android.R.id.widget_frame);

        return layout;
	}
	
	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
		// Snaps to the nearest multiple of interval, e.g. with interval 5 a raw 12 gives
		// round(2.4) = 2, so 10; with the default interval 1 the value is unchanged.
		int value = Math.round((float)newValue / interval) * interval;
		if (!callChangeListener(value)) {
			seek.setProgress((int)oldValue);
		} else {
			seek.setProgress(value);
			oldValue = value;
			updatePreference(value);
		}
	}


	@Override
	public void onStartTrackingTouch(SeekBar seek) {
	}

	
	@Override
	public void onStopTrackingTouch(SeekBar seek) {
	}
	
	
	/**
	 * Read the default value from the preference attributes
	 */
	
	@Override
	protected Object onGetDefaultValue(TypedArray array, int index) {
		// Falls back to 25 when the XML gives no default, then clamps it like any other value.
		int dValue = array.getInt(index, 25);
		return validateValue(dValue); 
	}

	
	/**
	 * Set the initial value, either restored from storage or from the default
	 */

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int persistedInt;
		if (restoreValue) {
			// A stored value is used as it is, without passing through validateValue.
			persistedInt = this.getPersistedInt(25);
		} else {
			persistedInt = (Integer) defaultValue;
		}
		// Only a default is written back; a restored value is already in storage.
		if (!restoreValue) 
			persistInt(persistedInt); 
		oldValue = persistedInt;
	}

	
	/**
	 * Validate any changes to avoid position / increment mismatch
	 * @param value the value to check
	 * @return the value clamped to the allowed range and increment
	 */
	
	private int validateValue(int value) {
		// The branches are exclusive, so a value clamped to maximum or to 4 is not snapped; with
		// maximum 50, 60 gives 50, 2 gives 4, and 23 with interval 5 gives 25.
		if (value > maximum)
			value = maximum;
		else if (value < 4)
			value = 4;
		else if ((value % interval) != 0)
			value = Math.round((float)value/interval)*interval;
		return value;
	}
	
	
	/**
	 * Write the value to the shared preferences
	 * @param newValue the new value
	 */
	
	private void updatePreference(int newValue) {
        
		int value = newValue;
        // Same floor of 4 as validateValue; there is no upper cap here, since the bar stops at
        // maximum.
        if (value < 4) {
            value = 4;
        }
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), value);
        editor.commit();
	}

}
