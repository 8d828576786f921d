package com.jalvedex.game;

import android.graphics.Bitmap;

import java.util.Vector;

/**
 * An options menu item that the script makes (built-in 370): a title, the script function that
 * choosing it calls, an icon, and sub menu items (a title and a function each). CanvasActivity
 * shows the items that built-in 371 gives it.
 */
public class PPYMenu {
	final String title;
	/**
	 * action and icon stay null until set; only the title is required.
	 */
	ObjNative action;
	Bitmap icon;
	/**
	 * subTitles and subActions are parallel: index i of each is the same sub item, so addSubMenu
	 * must add to both.
	 */
	final Vector<String> subTitles = new Vector<String>();
	final Vector<ObjNative> subActions = new Vector<ObjNative>();

	public PPYMenu(String title) {
		this.title = title;
	}

	public void setAction(ObjNative action) {
		this.action = action;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void addSubMenu(String title, ObjNative action) {
		subTitles.add(title);
		subActions.add(action);
	}
}
