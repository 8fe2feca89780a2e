/*
 * Checks two CommonUtils lookups: post codes by city name, and remark names read from
 * SameWayApplication.staticUserRemarkMap.
 */
package com.lanvotia.sameway.util;

import static org.junit.Assert.assertEquals;

import com.lanvotia.sameway.SameWayApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** City post codes sent with the feed and carpool requests, and friends' remark names shown in lists. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	@Test
	public void postCodeFoundWithOrWithoutTheCitySuffix() {
		assertEquals("100000", CommonUtils.getPostCodeFromJson("北京市"));
		// The name finds the same code with 市 or without it; unknown or empty names give "" rather
		// than null.
		assertEquals("100000", CommonUtils.getPostCodeFromJson("北京"));
		assertEquals("", CommonUtils.getPostCodeFromJson("不存在的城市"));
		assertEquals("", CommonUtils.getPostCodeFromJson(""));
	}

	@Test
	public void remarkNameReplacesTheNickNameWhenSet() {
		// The map is static, so this entry stays for later tests in the same run.
		SameWayApplication.staticUserRemarkMap.put("7", "老王");
		assertEquals("老王", CommonUtils.handlRemark("7", "wang"));
		assertEquals("wang", CommonUtils.handlRemark("8", "wang"));
		// The one-argument form with an unmapped id gives "".
		assertEquals("", CommonUtils.handlRemark("8"));
	}
}
