package com.zenlenex.feconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * NPT_DuplexAlternatorArrayAdapter.java
 * Class must be instantiated with _context and _valuesArray
 *
 */

public class NPT_DuplexAlternatorArrayAdapter extends ArrayAdapter<List<String>> {

    private final Context context;
    boolean isStandalone;
    boolean isPump2;
    private final List<List<String>> valuesArray;
    private final int ROW_TYPE_DEFAULT = 0;

    /**
     * The first row must exist and have at least two entries; an empty list or a shorter row
     * throws here.
     */
    public NPT_DuplexAlternatorArrayAdapter(Context _context, List<List<String>> _valuesArray) {
        super(_context, R.layout.npt_row_default, _valuesArray);
        this.context = _context;
        this.valuesArray = _valuesArray;

        // The second entry of the first row decides the row count: the standalone string or "pump
        // 2", in any case, gives one row.
        if(_valuesArray.get(0).get(1).equalsIgnoreCase(_context.getString(R.string.standalone))) {
            isStandalone = true;
        } else if(_valuesArray.get(0).get(1).equalsIgnoreCase("pump 2")) {
            isPump2 = true;
        }

    }

    /**
     * Setting this changes getCount, so the adapter should be notified of the change afterwards.
     */
    public void setIsStandalone(boolean _isStandalone) {
        isStandalone = _isStandalone;
    }

    public void setIsPump2(boolean _isPump2) {
        isPump2 = _isPump2;
    }

    //Not normal expected array adapter code logic

    /**
     * Only 1 row for a standalone device or pump 2, otherwise 2 rows
     * @return
     */
    @Override
    public int getCount() {
        // The count ignores the list size, so with two rows the list must hold at least two
        // entries or getView fails.
        if(isStandalone || isPump2) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Gets the correct view for the specific row
     * @param position
     * @param convertView
     * @param parent
     * @return rowView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //Default View Holder requires no special configurations
        View rowView;
        ViewHolder viewHolder;

        // A recycled row keeps its holder as its tag, so no new views are inflated.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //View Holder will be the default view holder for non-expandable rows
            viewHolder = new ViewHolder();
            rowView = layoutInflater.inflate(R.layout.npt_row_default, parent, false);

            //Set the fields in the view holder for default rows
            viewHolder.tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
            viewHolder.tvSubtitle = (TextView) rowView.findViewById(R.id.tvSubtitle);
            viewHolder.ivDisclosure = (ImageView) rowView.findViewById(R.id.ivDisclosure);
            rowView.setBackgroundColor(context.getResources().getColor(R.color.grayBackground));

            rowView.setTag(viewHolder);

        } else {
            // If not null, load the object from tag
            viewHolder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        //Set the information in the array equivalent to the row number
        List<String> row = this.valuesArray.get(position);

        // Each row shows entries 0 and 1 of its list as title and subtitle.
        viewHolder.tvTitle.setText(row.get(0));
        viewHolder.tvSubtitle.setText((row.get(1)));

        return rowView;
    }

    /**
     * All rows use the default row type
     * @param position
     * @return int
     */
    @Override
    public int getItemViewType(int position) {

        // With a single view type any recycled row fits every position.
        return ROW_TYPE_DEFAULT;
    }

    /**
     * Only one row type is used
     * @return 1
     */
    @Override
    public int getViewTypeCount() {

        return 1;
    }

    /**
     * Class of the complete view holder for the present page
     */
    class ViewHolder {
        //Default Row Views
        public TextView tvTitle;
        public TextView tvSubtitle;
        public ImageView ivDisclosure;
    }

}
