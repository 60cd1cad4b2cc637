/*
 * Lists reset options, binding each row to the reset layout with a fixed title in blue; the values
 * list sets how many rows appear, but its strings are never displayed.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class NPT_ResetToDefaultsArrayAdapter extends ArrayAdapter<String> {
    private final Context context;

    public NPT_ResetToDefaultsArrayAdapter(Context context, List<String> values)
    {
        super(context, R.layout.npt_row_reset, values);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a new view is inflated and looked up; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.npt_row_reset, parent, false);
            holder.tvResetTitle = (TextView) convertView.findViewById(R.id.tvResetTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row gets the same title and color regardless of position.
        holder.tvResetTitle.setText("Reset the thing");
        holder.tvResetTitle.setTextColor(context.getResources().getColor(R.color.blue));

        return convertView;
    }

    class ViewHolder
    {
        public TextView tvResetTitle;
    }
}
