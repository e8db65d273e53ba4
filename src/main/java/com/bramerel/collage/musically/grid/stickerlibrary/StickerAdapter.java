/*
 * Binds an array of Sticker to grid cells, reusing recycled cells. setStickers swaps the array but
 * does not itself refresh the grid.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import halloween.makeup.photo.editor.grid.R;

/**
 * Cells of the sticker grid: each sticker's image, with the selected overlay shown while the
 * sticker is picked.
 */
public class StickerAdapter extends BaseAdapter {

	public Sticker[] stickers;
	LayoutInflater inflater;

	public StickerAdapter(Context context, Sticker[] stickers, GridView gridView) {
		this.inflater = LayoutInflater.from(context);
		this.stickers = stickers;
	}

	public void setStickers(Sticker[] stickers) {
		this.stickers = stickers;
	}

	@Override
	public int getCount() {
		return stickers.length;
	}

	@Override
	public Object getItem(int position) {
		return stickers[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, the same ids the gallery tests pass to performItemClick.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = inflater.inflate(R.layout.sticker_grid_item, parent, false);
		}
		Sticker sticker = stickers[position];
		((ImageView) cell.findViewById(R.id.image_view_item)).setImageResource(sticker.resId);
		// Set on each bind since cells are recycled; any selectionCount above 0 shows the overlay,
		// and INVISIBLE hides it while keeping its layout space.
		cell.findViewById(R.id.image_view_item_selected).setVisibility(
				sticker.selectionCount > 0 ? View.VISIBLE : View.INVISIBLE);
		return cell;
	}
}
