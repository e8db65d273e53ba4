package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of the gallery: its drawable and how often it is picked in the open gallery.
 */
public class Sticker {

	public int resId;
	public int selectionCount = 0;
	/** False for the stickers bundled with the app. */
	public boolean online = false;

	public Sticker(int resId) {
		this.resId = resId;
	}
}
