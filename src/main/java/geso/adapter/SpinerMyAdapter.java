/*
 * Spinner adapter for a list of strings that inflates its own row layout both for the closed
 * spinner and for its drop-down, and colours the drop-down rows alternately. getView and
 * getDropDownView both go through getViewInternal. That method reuses a passed-in view and its
 * ViewHolder tag when one is given.
 */
package geso.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import geso.best.opv.R;

import java.util.ArrayList;

public class SpinerMyAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;
    /**
     * Same list as the one given to the superclass; getViewInternal reads items from it by
     * position.
     */
    private ArrayList<String> objects;
    private int evenRowColor;
    private int oddRowColor;

    public SpinerMyAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.oddRowColor = Color.parseColor("#E7E3D1");
        this.evenRowColor = Color.parseColor("#F8F6E9");
        this.objects = objects;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getViewInternal(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getViewInternal(position, convertView, parent, true);
    }

    private View getViewInternal(int position, View convertView, ViewGroup parent, boolean isDropDownView) {

            View v;
            if (convertView != null) {
                v = convertView;

            } else {
                // A new view gets its ViewHolder stored in the tag, so a reused view can skip
                // findViewById.
                v = inflater.inflate(R.layout.simple_spinner_dropdown_item_2row, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) v.findViewById(R.id.nameTextView);
                v.setTag(viewHolder);
            }

            // Alternate row colours in the drop-down list
            if (isDropDownView) {
                // Only drop-down rows are coloured here: even positions such as 0 and 2 get
                // evenRowColor, and odd positions get oddRowColor.
                v.setBackgroundColor((position % 2 == 0) ? evenRowColor : oddRowColor);
            }

            ViewHolder viewHolder = (ViewHolder) v.getTag();
            final String user = objects.get(position);

            viewHolder.nameTextView.setText(user);
            return v;

    }

    static class ViewHolder {
        public TextView nameTextView;
    }
}
