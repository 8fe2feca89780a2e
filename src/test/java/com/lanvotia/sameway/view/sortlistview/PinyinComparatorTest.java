/*
 * Sorts five SortModel rows by their sort letter with PinyinComparator, joins the letters, and
 * expects A, B and Z in order with both # rows last.
 */
package com.lanvotia.sameway.view.sortlistview;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class PinyinComparatorTest {

	/**
	 * Only the sort letter is set on each row, so the order can come from that field alone.
	 */
	private static SortModel row(String letter) {
		SortModel m = new SortModel();
		m.setSortLetters(letter);
		return m;
	}

	@Test
	public void lettersInOrderAndHashLast() {
		List<SortModel> rows = new ArrayList<>();
		rows.add(row("#"));
		rows.add(row("Z"));
		rows.add(row("B"));
		rows.add(row("#"));
		rows.add(row("A"));
		Collections.sort(rows, new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel m : rows) {
			order.append(m.getSortLetters());
		}
		assertEquals("ABZ##", order.toString());
	}
}
