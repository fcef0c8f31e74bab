/*
 * Converts Chinese names to uppercase toneless pinyin so contacts can be sorted and grouped under
 * an A-Z letter. One shared output format is set up once in the static block and used for every
 * character.
 */
package com.obvoro.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于联系人排序和 A-Z 索引
 */
public class PinYin {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V the ü sound is written as V rather than a special character.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * 取拼音（全大写、不带声调，多音字取第一个读音），如 "张三" 得 "ZHANGSAN"；
	 * 非汉字原样保留，字母转为大写，首字母即索引字母。null 返回 ""
	 */
	public static String getPinYin(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : text.trim().toCharArray()) {
			String[] pinyins = null;
			// Only the basic CJK ideograph range is looked up. Other characters, such as digits or
			// letters, are kept and uppercased, so "李a1" gives "LIA1".
			if (c >= '\u4e00' && c <= '\u9fa5') {
				try {
					pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					Tools.Log("拼音转换失败：" + c);
				}
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}
}
