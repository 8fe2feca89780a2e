/*
 * Checks CharacterParser.getSelling on two Chinese city names, which must become their lowercase
 * initials, and on Latin letters and digits, which must come back unchanged.
 */
package com.lanvotia.sameway.view.sortlistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rule the letter-sorted lists (friends, cities, tags) file names by. */
public class CharacterParserTest {

	@Test
	public void chineseBecomesItsInitialsOtherCharactersStay() {
		CharacterParser parser = CharacterParser.getInstance();
		assertEquals("bj", parser.getSelling("北京"));
		assertEquals("sh", parser.getSelling("上海"));
		assertEquals("Tom", parser.getSelling("Tom"));
		// a name with no letter stays as it is, so the lists file it under "#"
		assertEquals("123", parser.getSelling("123"));
	}
}
