/*
 * Pins the input checks and date helpers in Tools, mostly with one value just inside a rule and
 * one just outside it. The age and "至今" cases depend on today's date, so their inputs are built
 * from Calendar.getInstance() rather than fixed text.
 */
package com.obvoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** 注册、钱包、简历表单所依赖的校验与日期规则 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	/** 注册、子账号的手机号；钱包的银行卡、支付宝/财付通账号 */
	@Test
	public void validatorsAcceptGoodAndRejectBadInput() {
		assertTrue(Tools.validatetel("13812345678"));
		// The three rejections cover a bad second digit, ten digits and twelve digits.
		assertFalse(Tools.validatetel("12812345678"));
		assertFalse(Tools.validatetel("1381234567"));
		assertFalse(Tools.validatetel("138123456789"));

		assertTrue(Tools.validatePhone("15900001111"));
		assertTrue(Tools.validateEmail("hr.zhang@mail.example.com"));
		assertFalse(Tools.validateEmail("hr.zhang@mail"));
		assertFalse(Tools.validateEmail("13812345678"));

		// The same 19-digit number passes ending in 8 and fails ending in 3, so the last digit is
		// checked against the others, not only the length and prefix.
		assertTrue(Tools.validateBankCard("6222021234567890128"));
		assertTrue(Tools.validateBankCard("4111111111111111"));
		assertFalse(Tools.validateBankCard("6222021234567890123"));
		assertFalse(Tools.validateBankCard("4111"));
	}

	/** 空白、"null" 与空输入框都算没填 */
	@Test
	public void isNullTreatsBlankAndNullTextAsEmpty() {
		assertTrue(Tools.isNull(new SpannableStringBuilder("  ")));
		assertTrue(Tools.isNull("null"));
		assertTrue(Tools.isNull(null));
		assertFalse(Tools.isNull(new SpannableStringBuilder("138")));
	}

	/** true 表示开始晚于结束（选择被拒）；按日期比较而不是按文字比较 */
	@Test
	public void timeCompileFlagsOnlyStartAfterEnd() {
		assertTrue(Tools.timeCompile("2015年10月1日", "2015年9月1日"));
		assertFalse(Tools.timeCompile("2015年9月1日", "2015年10月1日"));
		// Equal dates give false, so a start and end on the same day are accepted.
		assertFalse(Tools.timeCompile("2015年9月1日", "2015年9月1日"));
		// 选择器给的不补零，“至今”时填的当天补零
		assertTrue(Tools.timeCompile("2015年6月2日", "2015年06月01日"));
		assertFalse(Tools.timeCompile("2010年1月1日", "至今"));
		// Built from the current year so this case keeps meaning "a start in the future" as years
		// pass.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertTrue(Tools.timeCompile(nextYear + "年1月1日", "至今"));
	}

	/** 周岁：今年生日没到就少一岁 */
	@Test
	public void ageCountsWholeYears() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		assertEquals("30岁", Tools.getAgeByBirthdaty(format(c)));
		// One day later than exactly 30 years ago puts the 30th birthday tomorrow, so the age
		// drops to 29; empty input gives an empty string, not an exception.
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals("29岁", Tools.getAgeByBirthdaty(format(c)));
		assertEquals("", Tools.getAgeByBirthdaty(""));
	}

	/** HttpUtil 的 keystr */
	@Test
	public void md5IsLowerHex() {
		// The well-known MD5 of "abc"; the expected text is 32 lower-case hex digits, so
		// upper-case or unpadded output fails.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Tools.stringTomd5("abc"));
	}

	/**
	 * Writes the date without zero padding, the way the picker does, e.g. 1995年3月7日.
	 */
	private static String format(Calendar c) {
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}
}
