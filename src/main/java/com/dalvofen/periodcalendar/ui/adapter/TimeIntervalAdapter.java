/*
 * Shows a list of hour counts. Each row is labelled with a pluralized hours string, and a check
 * mark appears on the row whose value equals the selected one. Rows reuse convertView, with a
 * ViewHolder stored as its tag. Values are read from the adapter's own copy of the data.
 */
package com.dalvofen.periodcalendar.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.util.ArrayList;

public class TimeIntervalAdapter extends ArrayAdapter<Integer> {

    private Context context;
    private ArrayList<Integer> values;
    private Integer selected;

    public TimeIntervalAdapter(Context context, ArrayList<Integer> data, Integer selected) {
        super(context, 0, data);

        this.context = context;
        values = new ArrayList<>();
        // getView reads from this copy, not from the list handed to super.
        values.addAll(data);

        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // Only a new row inflates and looks up its views; a recycled row gets its holder back from
        // the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.time_interval_list_item, null);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Integer item = values.get(position);
        holder.label.setText(context.getString(R.string.alarm_hours, item));
        // item chooses the plural form and also fills in the number; for example, in English 1
        // uses the singular form and 24 the plural form.
        holder.label.setText(context.getResources().getQuantityString(R.plurals.alarm_hours, item, item));
        // INVISIBLE rather than GONE keeps the check's space, so labels line up whether or not it
        // shows.
        holder.check.setVisibility(item == selected ? View.VISIBLE : View.INVISIBLE);

        return view;
    }

    private class ViewHolder {
        TextView label;
        ImageView check;

        public ViewHolder(View v) {
            label = (TextView) v.findViewById(R.id.time_interval_text);
            check = (ImageView) v.findViewById(R.id.time_interval_image);
        }
    }
}
