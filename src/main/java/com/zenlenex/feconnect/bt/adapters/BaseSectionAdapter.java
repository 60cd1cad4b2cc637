/*
 * Lays out sectioned data as a flat ListView sequence of optional top spacer, section headers each
 * followed by their rows, and optional bottom spacer. Each position stores a type and an
 * IndexPath. The constructor builds the whole sequence once through init(), which calls the
 * overridable hooks getNumberOfSections, getNumberOfRowsInSection and the spacer flags. Because of
 * that, a subclass's hooks run before its own constructor body and cannot depend on its fields.
 * getItemViewType gives rows a view type per reuse-identifier style and leaves the identifier in
 * mBackupIdentifier. getView then hands that identifier to getCellForRowAtIndexPath, so the two
 * calls must happen in that order for the same position.
 */
package com.zenlenex.feconnect.bt.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlenex.feconnect.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseSectionAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private static final String TYPE_KEY = "TYPE";
    private static final String INDEX_PATH_KEY = "INDEX_PATH";

    /**
     * Type values are assigned from the list size at the time each kind is first added. With a top
     * spacer the types are top 0, section 1, row 2; without one they are section 0, row 1.
     */
    private int mTypeTopHorizontalSpace = INVALID_VALUE;
    private int mTypeSection = INVALID_VALUE;
    private int mTypeRow = INVALID_VALUE;

    private static final int INVALID_VALUE = -1;

    private ArrayList<HashMap> mData = null;

    /**
     * Maps an identifier style to the view type it was given, so every row with that style keeps
     * one stable type and its recycled views match.
     */
    private HashMap<String, Integer> mIdentifierHashMap = null;
    /**
     * Set from the final list size. For example, one section with two rows and a top spacer puts
     * the bottom spacer at type 4.
     */
    private int mTypeBottomHorizontalSpace = INVALID_VALUE;
    /**
     * Next view type to give to a style not seen before. It starts at mTypeRow, so the first style
     * shares the plain row value.
     */
    private int mItemViewType = 0;
    /**
     * The identifier from the most recent row lookup in getItemViewType, read back by getView.
     */
    private Identifier mBackupIdentifier = null;

    private Context mContext;

    public BaseSectionAdapter(Context context) {
        this.mContext = context;
        init();
    }

    /**
     * Creates the inflater lazily from the context on first use.
     */
    public LayoutInflater getInflater() {
        if (mInflater == null) {
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return mInflater;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Example without spacers: 2 sections with 1 and 2 rows give [S0, R(0,0), S1, R(1,0), R(1,1)],
     * a count of 5.
     */
    private void init() {
        mData = new ArrayList<>();
        mIdentifierHashMap = new HashMap<>();
        HashMap map;

        if (shouldShowTopHorizontalSpace()) {
            mTypeTopHorizontalSpace = mData.size();
            map = new HashMap();
            map.put(TYPE_KEY, mTypeTopHorizontalSpace);
            map.put(INDEX_PATH_KEY, new IndexPath(-1, -1));
            mData.add(map);
        }

        mTypeSection = mData.size();
        mTypeRow = mTypeSection + 1;
        mItemViewType = mTypeRow;

        int numberOfSections = getNumberOfSections();
        // With zero sections, no headers are added, and only the rows of section 0 are listed.
        if (numberOfSections != 0) {
            int numberOfRowsInSection;

            for (int i = 0; i < numberOfSections; i++) {
                map = new HashMap();
                map.put(TYPE_KEY, mTypeSection);
                map.put(INDEX_PATH_KEY, new IndexPath(i, -1));
                mData.add(map);

                numberOfRowsInSection = getNumberOfRowsInSection(i);
                for (int j = 0; j < numberOfRowsInSection; j++) {
                    map = new HashMap();
                    map.put(TYPE_KEY, mTypeRow);
                    map.put(INDEX_PATH_KEY, new IndexPath(i, j));
                    mData.add(map);
                }
            }
        } else {
            int numberOfRowsInSection = getNumberOfRowsInSection(0);

            for (int j = 0; j < numberOfRowsInSection; j++) {
                map = new HashMap();
                map.put(TYPE_KEY, mTypeRow);
                map.put(INDEX_PATH_KEY, new IndexPath(0, j));
                mData.add(map);
            }
        }

        if (shouldShowBottomHorizontalSpace()) {
            mTypeBottomHorizontalSpace = mData.size();
            map = new HashMap();
            map.put(TYPE_KEY, mTypeBottomHorizontalSpace);
            map.put(INDEX_PATH_KEY, new IndexPath(-1, -1));
            mData.add(map);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        HashMap hashMap = mData.get(position);
        int type = (int) hashMap.get(TYPE_KEY);

        // Only row entries take part in the style mapping. Headers and spacers return their stored
        // type unchanged.
        if (type == mTypeRow) {
            // Rows sharing the same identifier style share a view type
            Identifier identifier = this.loadReuseIdentifier((IndexPath) hashMap.get(INDEX_PATH_KEY));

            // A new type is given only when the identifier, its model and its style are all
            // non-null. Otherwise the row keeps the plain mTypeRow value.
            if (identifier != null && identifier.getModel() != null && identifier.getStyle() != null) {
                if (mIdentifierHashMap.containsKey(identifier.getStyle())) {
                    type = mIdentifierHashMap.get(identifier.getStyle());
                } else {
                    type = mItemViewType;
                    mIdentifierHashMap.put(identifier.getStyle(), mItemViewType);
                    mItemViewType += 1;
                }
            }

            mBackupIdentifier = identifier;
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Never returns less than 1, and the value grows with the number of entries, leaving room
        // for the style types given out in getItemViewType.
        return Math.max(1, mData.size());
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    // Function to be overridden
    protected Object getItemInSection(int section) {
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap hashMap = mData.get(position);

        // Branches on the stored type, not on the style type, so a styled row still reaches the
        // mTypeRow branch.
        final int type = (int) hashMap.get(TYPE_KEY);
        final IndexPath indexPath = (IndexPath) hashMap.get(INDEX_PATH_KEY);

        View view = null;

        if (type == mTypeTopHorizontalSpace) {
            view = getTopHorizontalSpace(convertView);
            // The touch listener returns true, consuming every touch on spacers and headers so
            // none of them react like a normal row.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true; // Consume the touch event
                }
            });
        } else if (type == mTypeSection) {
            view = getHeaderInSection(indexPath.getSection(), convertView);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true; // Consume the touch event
                }
            });
        } else if (type == mTypeRow) {
            // Passes the identifier saved by the latest getItemViewType call, which must have run
            // for this same position.
            view = getCellForRowAtIndexPath(indexPath, mBackupIdentifier, convertView);
        } else if (type == mTypeBottomHorizontalSpace) {
            view = getTopHorizontalSpace(convertView);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true; // Consume the touch event
                }
            });
        } else {
            Log.e("BaseSectionAdapter", "######## Something went wrong ! ########");
        }

        return view;
    }

    protected View getTopHorizontalSpace(View convertView) {
        return (convertView == null) ? getInflater().inflate(R.layout.bt_view_horizontal_space_default, null) : convertView;
    }

    protected View getBottomHorizontalSpace(View convertView) {
        return (convertView == null) ? getInflater().inflate(R.layout.bt_view_horizontal_space_default, null) : convertView;
    }

    /**
     * A recycled convertView is expected to carry the ViewHolder set as its tag when the header
     * view was first inflated.
     */
    protected View getHeaderInSection(int section, View convertView) {
        final ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();
            view = getInflater().inflate(R.layout.bt_view_header_type_default, null);

            holder.textView = (TextView) view.findViewById(R.id.text_view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.textView.setText(getTitleInSection(section));

        return view;
    }

    protected String getTitleInSection(int section) {
        return "Section " + section;
    }

    protected View getCellForRowAtIndexPath(IndexPath indexPath, Identifier identifier, View convertView) {
        return null;
    }

    /**
     * Spacers return (-1, -1), and section headers return their section with row -1.
     */
    public IndexPath getIndexPathFromPosition(int position) {
        return (IndexPath) mData.get(position).get(INDEX_PATH_KEY);
    }

    // Flags function can be override
    protected int getNumberOfSections() {
        return 0;
    }

    // Function Need To Be Overridden
    protected int getNumberOfRowsInSection(int section) {
        return 0;
    }

    /**
     * Default is false
     *
     * @return show space at the bottom of list
     */
    protected boolean shouldShowBottomHorizontalSpace() {
        return false;
    }

    /**
     * Default is false
     *
     * @return show space on top of list
     */
    protected boolean shouldShowTopHorizontalSpace() {
        return false;
    }

    /**
     * Returning null gives every row the same plain row type.
     */
    protected Identifier loadReuseIdentifier(IndexPath indexPath) {
        return null;
    }

    //// Util Class
    public class Identifier {
        private String mIdentifierString;
        private Object mIdentifierModel;

        public Identifier(String identifierString, Object identifierModel) {
            this.mIdentifierString = identifierString;
            this.mIdentifierModel = identifierModel;
        }

        public String getStyle() {
            return mIdentifierString;
        }

        public Object getModel() {
            return mIdentifierModel;
        }
    }

    /**
     * Takes its arguments as (section, row), which is the opposite of the order the fields are
     * declared in.
     */
    public class IndexPath {
        private int mRow = 0;
        private int mSection = 0;

        public IndexPath(int section, int row) {
            this.mRow = row;
            this.mSection = section;
        }

        public int getRow() {
            return mRow;
        }

        public void setRow(int mRow) {
            this.mRow = mRow;
        }

        public int getSection() {
            return mSection;
        }

        public void setSection(int mSection) {
            this.mSection = mSection;
        }
    }

    private static class ViewHolder {
        public TextView textView;
    }
}
