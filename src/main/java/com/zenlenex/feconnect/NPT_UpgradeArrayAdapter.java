/*
 * Draws one default-style row per firmware version, titled "V" plus the version and marked when it
 * matches the installed version. NPT_UpgradeActivity creates it with the current version and calls
 * setInstalledVersion when a new one is reported.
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

public class NPT_UpgradeArrayAdapter extends ArrayAdapter<String[]> {
    private final Context context;
    private final List<String[]> valuesArray;
    /**
     * Compared with each row's version by equals; a null value matches no row.
     */
    String installedVersion;
    boolean showDisclosure;

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSubtitle;
        public ImageView ivDisclosure;
    }

    public NPT_UpgradeArrayAdapter(Context context, List<String[]> list, String softwareVersion) {
        super(context, R.layout.npt_row_default, list);
        this.context = context;
        this.valuesArray = list;
        this.installedVersion = softwareVersion;
    }

    // Marks the given version as installed and refreshes the list
    public void setInstalledVersion(String packageVersion) {
        installedVersion = packageVersion;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only the first slot of each row array is read.
        String version = valuesArray.get(position)[0];
        View rowView = convertView;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // New rows are inflated and their child views cached in the tag; recycled rows reuse the
        // cached views.
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.npt_row_default, parent, false);
            holder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.tvSubtitle = (TextView) rowView.findViewById(R.id.tvSubtitle);
            holder.ivDisclosure = (ImageView) rowView.findViewById(R.id.ivDisclosure);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));
            rowView.setTag(holder);
        } else
            holder = (ViewHolder) rowView.getTag();

        // concatenate the title with "installed version" if version = installedVersion
        holder.tvTitle.setText("V " + version);
        // The title is reset before the suffix is added, so a recycled row that once showed the
        // installed label loses it when bound to another version.
        if (version.equals(installedVersion)) {
            holder.tvTitle.setText(holder.tvTitle.getText() + " (" + context.getString(R.string.installed_version) + ")");
        }

        // show the disclosure arrow on every row
        holder.ivDisclosure.setVisibility(View.VISIBLE);
        return rowView;
    }
}
