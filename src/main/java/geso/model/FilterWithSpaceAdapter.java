/*
 * Keeps the full item array apart from the list the adapter shows, and rebuilds the shown list
 * from it on each filter: performFiltering picks the matches on the filter's worker thread, and
 * publishResults swaps them in.
 */
package geso.model;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drop-down list of an AutoCompleteTextView: a lone space lists every item; other text lists the
 * items that contain it, whatever the case.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T>
{
	private final List<T> allItems;

	public FilterWithSpaceAdapter(Context context, int resource, T[] objects)
	{
		// The adapter gets its own ArrayList copy because clear and addAll change it, which a
		// fixed-size Arrays.asList list would refuse; allItems stays whole.
		super(context, resource, new ArrayList<T>(Arrays.asList(objects)));
		this.allItems = Arrays.asList(objects);
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				String text = constraint == null ? "" : constraint.toString().toLowerCase();
				List<T> list = new ArrayList<T>();
				for (T item : allItems)
				{
					// A null constraint becomes "", which every item contains, so all items are
					// listed.
					if (text.equals(" ") || item.toString().toLowerCase().contains(text))
						list.add(item);
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Notifying is held off so clear and addAll refresh the list once, at the end.
				setNotifyOnChange(false);
				clear();
				addAll((List<T>) results.values);
				notifyDataSetChanged();
			}
		};
	}
}
