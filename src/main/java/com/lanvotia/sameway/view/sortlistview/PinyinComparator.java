/*
 * Compares the sortLetters strings of two rows, with "#" forced after every other value.
 */
package com.lanvotia.sameway.view.sortlistview;

import java.util.Comparator;

/**
 * Orders rows by their letter (A to Z), the rows filed under "#" (names that start with no
 * letter) last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if (o1.getSortLetters().equals("#")) {
			return 1;
		}
		if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		// Plain String order by UTF-16 values, so uppercase letters sort before lowercase ones.
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
