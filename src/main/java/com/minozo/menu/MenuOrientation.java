package com.minozo.menu;

/**
 * Selects whether Menu.addButton lays buttons out in a row or a column.
 */
public enum MenuOrientation {
	LANDSCAPE,
	PORTRAIT
}
