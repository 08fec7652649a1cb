/*
 * Sorts ClipItem lists by name without regard to case. Both names must be non-null.
 */
package com.obsavel.videoeditor.tool;

import java.util.Comparator;

/**
 * Orders clips by file name, ignoring case.
 */
public class ClipNameComparator implements Comparator<ClipItem> {
	@Override
	public int compare(ClipItem a, ClipItem b) {
		return a.name.compareToIgnoreCase(b.name);
	}
}
