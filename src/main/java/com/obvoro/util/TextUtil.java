package com.obvoro.util;

import android.annotation.SuppressLint;

/**
 * 文本处理工具类
 */
public class TextUtil {
	/**
	 * 判断字符串是否为空。替换掉空格 回车 换行 制表符
	 * 
	 * @param text
	 *            需要判断的字符
	 * @return true为空,false为有内容
	 */
	public boolean isEmpty(String text) {
		// Text made only of whitespace counts as empty. trim removes every char up to U+0020,
		// including space, tab, CR and LF.
		return (text == null || text.trim().length() <= 0);
	}

	@SuppressLint("DefaultLocale")
	public static String getText(Object obj) {
		String text = null;
		if (obj != null) {
			text = String.valueOf(obj);
			// A value whose string form is "null" in any letter case, such as "NULL", becomes "".
			if (text.toLowerCase().equals("null")) {
				text = "";
			}
		} else {
			text = "";
		}
		return text;
	}

	/**
	 * 验证汉字
	 * 
	 * @param text
	 * @return
	 */
	public boolean isZNCode(char text) {
		// Any char from U+0391 (Greek) to U+FFE5 counts, including full-width forms and surrogate
		// halves, not just Chinese.
		return (text >= 0x0391 && text <= 0xFFE5);
	}

	/**
	 * 获取字符串长度,中文为单位两个长度,数字字母为一个个长度
	 * 
	 * @param text
	 *            需要获取的字符串
	 * @return 字符子所占的长度单位
	 */
	public int getTextUnitLen(String text) {
		int lenByte = 0;
		if (text != null) {
			int len = text.length();
			for (int i = 0; i < len; i++) {
				if (isZNCode(text.charAt(i))) {
					// "ab中" gives 1 + 1 + 2 = 4.
					lenByte += 2;
				} else {
					lenByte++;
				}
			}
		}
		return lenByte;
	}
}
