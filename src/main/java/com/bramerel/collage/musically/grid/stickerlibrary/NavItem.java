package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One row of the sticker gallery's nav drawer.
 */
public class NavItem {

	public String name;
	public int icon;
	public int id;
	/** Draws a divider line under the row. */
	public boolean divider = false;

	public NavItem(String name, int icon, int id) {
		this.name = name;
		this.icon = icon;
		this.id = id;
	}
}
