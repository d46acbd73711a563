/*
 * Fills list rows from three arrays indexed by position: a main text, a subtext and an icon
 * resource, inflated from custom_row. Recycled rows keep their three views in a ViewHolder stored
 * as the row's tag, so the view lookups happen once per row.
 */
package uk.ac.obdarix.kmi.chinesecharacters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

//Array Adapter Class for extended ArrayAdapter
public class MyArrayAdapter extends ArrayAdapter<String> {
	private final Activity context;
	private final String[] names;
	private final int[] icons;
	private final String[] names2;

	public MyArrayAdapter(final Activity context, final String[] names, final String[] names2, final int[] icons) {
		// The row count comes from names alone, so names2 and icons must be at least as long.
		super(context, R.layout.custom_row, names);
		this.context = context;
		this.names = names;
		this.names2 = names2;
		this.icons = icons;
	}

	static class ViewHolder {
	    public TextView textView;
	    public TextView textView2;
	    public ImageView imageView;
	  }

	@Override
	public View getView(final int position, View rowView, final ViewGroup parent) {
	    ViewHolder holder;
	    // A null rowView means no recycled row is available; otherwise its tag is the holder set
	    // here earlier.
	    if (rowView == null) {
	      final LayoutInflater inflater = context.getLayoutInflater();
	      rowView = inflater.inflate(R.layout.custom_row, null, true);
	      holder = new ViewHolder();
	      holder.textView = (TextView) rowView.findViewById(R.id.list_maintext);
	      holder.textView2 = (TextView) rowView.findViewById(R.id.list_subtext);
	      holder.imageView = (ImageView) rowView.findViewById(R.id.list_image);
	      rowView.setTag(holder);
	    } else {
	      holder = (ViewHolder) rowView.getTag();
	    }

	    // Text and padding are set on every call, since a recycled row still shows its previous
	    // item.
	    holder.textView.setText(names[position]);
	    holder.textView.setPadding(5, 5, 5, 0);
	    
	    holder.textView2.setText(names2[position]);
	    holder.textView2.setPadding(5, 0, 5, 5);
	    
	    holder.imageView.setImageResource(icons[position]);
	    holder.imageView.setPadding(5, 5, 5, 5);

	    return rowView;
	  }
}
