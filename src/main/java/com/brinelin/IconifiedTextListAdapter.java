/*
 * Shows a list of IconifiedText entries as rows built in code. Each row is a horizontal layout
 * holding an icon, a name and an optional size, and getView reuses rows across positions.
 */
package com.brinelin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of IconifiedText: the icon, the name and, where there is one, the size.
 */
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	/** The list is kept, not copied, so its owner refills it and calls notifyDataSetChanged. */
	public void setListItems(List<IconifiedText> lit) {
		mItems = lit;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the entry when the
		// list is refilled.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is taken to be one built below, with its children icon, name and info at
		// indexes 0, 1 and 2 in that order.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(5, 5, 5, 5);
			ImageView icon = new ImageView(mContext);
			row.addView(icon, 40, 40);
			TextView name = new TextView(mContext);
			name.setTextSize(18);
			name.setTextColor(0xffffffff);
			name.setPadding(10, 0, 10, 0);
			// Width 0 with weight 1 lets the name take all the width the icon and the wrap-content
			// info leave, which pushes the size to the right edge.
			row.addView(name, new LinearLayout.LayoutParams(0, -2, 1));
			TextView info = new TextView(mContext);
			info.setTextSize(12);
			info.setTextColor(0xffc0c0c0);
			row.addView(info, -2, -2);
		}
		IconifiedText it = mItems.get(position);
		((ImageView) row.getChildAt(0)).setImageDrawable(it.getIcon());
		((TextView) row.getChildAt(1)).setText(it.getText());
		TextView info = (TextView) row.getChildAt(2);
		info.setText(it.getInfo());
		// A recycled row may still hold another entry's size, so visibility is set again on every
		// bind, and GONE gives the freed width to the name.
		info.setVisibility(it.getInfo() == null ? View.GONE : View.VISIBLE);
		return row;
	}
}
