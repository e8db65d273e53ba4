/*
 * Binds an array of NavItem to the nav drawer's rows, reusing a recycled row when the list offers
 * one and inflating sticker_nav_item otherwise.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import halloween.makeup.photo.editor.grid.R;

/**
 * Rows of the sticker gallery's nav drawer: each item's icon and name, and a divider under it when
 * the item asks for one.
 */
public class NavAdapter extends BaseAdapter {

	LayoutInflater inflater;
	NavItem[] items;

	public NavAdapter(Context context, NavItem[] items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's own id, not its position.
		return items[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.sticker_nav_item, parent, false);
		}
		NavItem item = items[position];
		((ImageView) row.findViewById(R.id.nav_item_icon)).setImageResource(item.icon);
		((TextView) row.findViewById(R.id.nav_item_name)).setText(item.name);
		// The divider is set both ways on every bind, because a recycled row keeps the visibility
		// left by the item it showed before.
		row.findViewById(R.id.nav_item_divider).setVisibility(item.divider ? View.VISIBLE : View.GONE);
		return row;
	}
}
