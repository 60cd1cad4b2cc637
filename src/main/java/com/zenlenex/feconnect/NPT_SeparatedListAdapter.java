/*
 * Merges several adapters into one list, each section shown after a header row. Section order is
 * the LinkedHashMap's insertion order, and the headers adapter gets one title per addSection, so
 * the nth key pairs with the nth title. Every section takes one header position plus its adapter's
 * count, and getItem, getItemViewType and getView all find a row by walking sections and
 * subtracting sizes. Hidden headers and sections are name lists read only by getView, which
 * collapses those rows but leaves them counted.
 */
package com.zenlenex.feconnect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class NPT_SeparatedListAdapter extends BaseAdapter {

	public static final String HIDE_HEADER = "hide";
	/**
	 * Insertion order defines the order of sections on screen.
	 */
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * The index of a title here is the section number getView uses to build that section's header.
	 */
	public final ArrayAdapter<String> headers;
	/**
	 * Type 0 belongs to headers only, so section view types are shifted to start at 1.
	 */
	public final static int TYPE_SECTION_HEADER = 0;
	Context thisContext;
	/**
	 * These hold names compared with header titles and section keys, with no duplicates added.
	 */
	private ArrayList<String> hiddenHeaders;
	private ArrayList<String> hiddenSections;

	public NPT_SeparatedListAdapter(Context context, boolean isPaddingOnHeader) {
		this.thisContext = context;
		this.hiddenHeaders = new ArrayList<String>();
		this.hiddenSections = new ArrayList<String>();
		if (isPaddingOnHeader) {
			headers = new ArrayAdapter<String>(context, R.layout.npt_list_header);
		}
		else {
			headers = new ArrayAdapter<String>(context, R.layout.npt_list_header_not_padded);
		}
	}

	/**
	 * Re-adding an existing name replaces that adapter in the map at its old place but appends a
	 * further title to headers.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	public void showHeader(String header, boolean show) {
		if (!show) {
			if (!this.hiddenHeaders.contains(header)) {
				this.hiddenHeaders.add(header);
			}
		}
		else {
			this.hiddenHeaders.remove(header);
		}
	}

	/**
	 * Renames only the shown title: the map key stays the same, so showSection and getItem keep
	 * using the old name while showHeader must use the new one.
	 */
	public void changeHeader(String oldHeader, String newHeader) {
		int index = headers.getPosition(oldHeader);
		if (index != -1) {
			headers.remove(oldHeader);
			headers.insert(newHeader, index);
		}
	}

	public void showSection(String section, boolean show) {
		if (!show) {
			if (!this.hiddenSections.contains(section)) {
				this.hiddenSections.add(section);
			}
		}
		else {
			this.hiddenSections.remove(section);
		}
	}	

	/**
	 * Example with section A of 2 items and B of 3: position 0 gives "A", 1 and 2 give A's items 0
	 * and 1, 3 gives "B", and 4 gives B's item 0. A position past the end gives null.
	 */
	public Object getItem(int position) {
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) return section;
			if (position < size) return adapter.getItem(position - 1);

			// otherwise jump into next section
			position -= size;
		}
		return null;
	}

	/**
	 * Hidden headers and sections are still counted here.
	 */
	public int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		for (Adapter adapter : this.sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	public int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : this.sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	/**
	 * Example: if A has 2 view types and B has 1, A's rows get types 1 and 2 and B's rows get 3 +
	 * 0 = 3. Positions past the end give -1.
	 */
	public int getItemViewType(int position) {
		int type = 1;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) return TYPE_SECTION_HEADER;
			if (position < size) return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	/**
	 * Header rows cannot be clicked, and neither can a position past the end, because -1 also
	 * differs from 0.
	 */
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Object section : this.sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) {
				// ListView only hands back a recycled view of the same type as this row, so a
				// header view is reused only as a header.
				View headerView = headers.getView(sectionnum, convertView, parent);
				TextView tv = (TextView) headerView.findViewById(R.id.list_header_title);
				// A hidden header is set to GONE and shrunk to 1x1, so it still takes a list
				// position but no visible space.
				if (this.hiddenHeaders.contains(this.headers.getItem(sectionnum))) {
					headerView.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					ArrayList<String> arr = new ArrayList<String>();
					for (int i = 0; i < this.headers.getCount(); i++) {
						arr.add(this.headers.getItem(i));
					}
					headerView.setLayoutParams(new AbsListView.LayoutParams(1, 1));
				}
				else {
					headerView.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE); 
					// A shown header gets full width and a fixed height of 50 dp, turned into
					// pixels for this context.
					headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, NPT_DataUtils.dpToPixels(50, this.thisContext)));
				}
				return headerView;
			}
			if (position < size) {
				View sectionview = adapter.getView(position - 1, convertView, parent);
				// Rows of a hidden section are only marked GONE, so they keep their positions and
				// their count.
				if (this.hiddenSections.contains(section)) {
					sectionview.setVisibility(View.GONE);
				}				
				else {
					sectionview.setVisibility(View.VISIBLE);
				}				
				return sectionview;
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the flat position, so it changes whenever a section above grows or
		// shrinks.
		return position;
	}
}
