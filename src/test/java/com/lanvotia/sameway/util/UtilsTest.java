/*
 * Checks the Utils rules for passwords, mobile numbers, city names and date formats through the
 * shared Utils instance.
 */
package com.lanvotia.sameway.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input and display rules the registration, password and carpool screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Utils utils = Utils.getInstance();

	@Test
	public void passwordTakesOnlyLettersDigitsAndSigns() {
		assertTrue(utils.isABCOrSign("abc123!@#"));
		assertFalse(utils.isABCOrSign("abc 123"));
		assertFalse(utils.isABCOrSign("密码abc123"));
		// Empty input is rejected, as are spaces and Chinese characters.
		assertFalse(utils.isABCOrSign(""));
	}

	@Test
	public void mobileNumberIsElevenDigitsStartingWithOne() {
		assertTrue(utils.isMobileNO("13800138000"));
		// Ten digits fail, and a number starting 12 fails even with eleven digits, so the second
		// digit is checked too.
		assertFalse(utils.isMobileNO("1380013800"));
		assertFalse(utils.isMobileNO("23800138000"));
		assertFalse(utils.isMobileNO("12800138000"));
	}

	@Test
	public void carpoolCityDropsTheCitySuffixAndDatesShowAsPicked() {
		assertEquals("北京", utils.getCityIntercept("北京市"));
		// null gives "" rather than throwing.
		assertEquals("", utils.getCityIntercept(null));
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence the MARCH constant. The single-digit parts must
		// come out zero-padded.
		cal.set(2024, Calendar.MARCH, 5, 9, 7, 3);
		// The second argument picks the pattern: 1 gives the date only, 4 goes down to minutes and
		// 7 down to seconds.
		assertEquals("2024-03-05", utils.SimpleFormat(cal.getTime(), 1));
		assertEquals("2024-03-05 09:07", utils.SimpleFormat(cal.getTime(), 4));
		assertEquals("2024-03-05 09:07:03", utils.SimpleFormat(cal.getTime(), 7));
	}
}
