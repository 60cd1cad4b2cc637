/*
 * Binds a list of string arrays to rows built from npt_row_default, showing element 0 as the title
 * and element 1 as the subtitle. One background and one disclosure-icon setting are shared by
 * every row. Inflated rows keep a ViewHolder in their tag, so recycled rows skip the view lookups.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class NPT_DefaultArrayAdapter extends ArrayAdapter<String[]> {

    private final Context context;
    private final List<String[]> valuesArray;
    boolean showDisclosure;
    int backgroundImageId;

    public NPT_DefaultArrayAdapter(Context context, List<String[]> valuesArray, boolean showDisclosure, int backgroundImageId) {
        super(context, R.layout.npt_row_default, valuesArray);
        this.context = context;
        this.valuesArray = valuesArray;
        this.showDisclosure = showDisclosure;
        this.backgroundImageId = backgroundImageId;
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubtitle;
        public ImageView ivDisclosure;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;

        //Get data for view
        String title = valuesArray.get(position)[0];
        // Every array must have at least two elements, since index 1 is read for each row.
        String subtitle = valuesArray.get(position)[1];

        // reuse views
        if (rowView==null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.npt_row_default, parent, false);
            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            viewHolder.tvSubtitle = (TextView) rowView.findViewById(R.id.tvSubtitle);
            viewHolder.ivDisclosure = (ImageView) rowView.findViewById(R.id.ivDisclosure);

            // The background is applied only when a row is inflated, because it is the same for
            // every row and stays on recycled views.
            rowView.setBackgroundResource(backgroundImageId);

            rowView.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) rowView.getTag();

        holder.tvTitle.setText(title);
        holder.tvSubtitle.setText(subtitle);

        // Visibility is set on every call, including for recycled rows; GONE also frees the icon's
        // space in the layout.
        if (showDisclosure) {
            holder.ivDisclosure.setVisibility(View.VISIBLE);
        } else {
            holder.ivDisclosure.setVisibility(View.GONE);
        }

        return rowView;
    }
}
