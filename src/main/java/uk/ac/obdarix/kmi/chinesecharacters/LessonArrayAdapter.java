/*
 * Renders each lesson name from the given array as a row of the lesson list, reusing row views
 * through a holder stored in the view tag. Rows from the sixth onward are greyed and marked
 * "Upgrade to unlock" unless the upgraded flag in the app's shared preferences is true. The flag
 * is read anew on each call, so refreshing the adapter restyles rows after an upgrade.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The layout of the Home screen is performed by the LessonArrayAdapter class
 * A view holder is used to implement a listview to improve smoothness and scrolling speed
 * as the number of list items increase
 * 
 */

public class LessonArrayAdapter extends ArrayAdapter<String> {

	private final Activity context;
	private final String[] names;

	public LessonArrayAdapter(Activity context, String[] names) {
		super(context, R.layout.custom_row,names);
		this.context = context;
		this.names = names;
	}

	/**
	 * Caches the row's child views so a recycled row needs no repeated lookups.
	 */
	static class ViewHolder {
		public TextView textView;
		public TextView textView2;
		public ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		LessonArrayAdapter.ViewHolder holder;
		if (rowView == null) {
			// build new view if not currently build
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.custom_row, null, true);
			holder = new LessonArrayAdapter.ViewHolder();
			holder.textView = (TextView) rowView.findViewById(R.id.list_maintext);
			holder.textView2 = (TextView) rowView.findViewById(R.id.list_subtext);
			holder.imageView = (ImageView) rowView.findViewById(R.id.list_image);
			rowView.setTag(holder);
		} else {
			// recycle the current view
			holder = (ViewHolder) rowView.getTag();
		}

		// Converts the zero-based row position to a lesson number, so position 5 is lesson 6, the
		// first one gated by the upgrade check.
		int lesson=position+1;

 		holder.textView.setText(names[position]);
		holder.textView2.setText("Upgrade to unlock");
		holder.imageView.setPadding(5,5,5,5);

		SharedPreferences sharedpreferences = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE);

		if (lesson>=6 && !sharedpreferences.getBoolean(context.getString(R.string.upgraded),false)) {
			rowView.setBackgroundColor(Color.parseColor("#f2f2f2"));
			holder.textView.setPadding(5, 5, 5, 0);
			holder.textView.setTextColor(Color.parseColor("#999999"));
			holder.textView2.setVisibility(View.VISIBLE);
			holder.textView2.setPadding(5, 0, 5, 5);
		} else {
			holder.textView.setPadding(5, 25, 0, 25);
			holder.textView.setTextColor(Color.BLACK);
			holder.textView2.setVisibility(View.GONE);
			rowView.setBackgroundColor(Color.WHITE);
		}

		return rowView;
	}
}
