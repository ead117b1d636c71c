package com.lanbelix.app.lib.util;

/**
 * Kind of a target string (banner, splash, menu), as Utilities.getTypeTarget classifies it.
 */
public enum TypeTarget {
	/** A link opened with ACTION_VIEW or inside a section */
	URI,
	/** A section id of the app definition */
	SECTION,
	/** "app:<id>": loads another project */
	APP,
	/** "<prefix>:<id>": a download content id */
	DOWNLOAD,
	ARTICLE,
	GALLERY,
	VIDEO,
	/** Splash keyword: close the splash */
	CLOSE,
	/** Splash keyword: close the splash and store the per-project "continue" flag */
	CONTINUE
}
