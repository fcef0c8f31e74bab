/*
 * Sorts mixed Chinese and Latin names with a comparator over PinYin.getPinYin strings and expects
 * the upper-case pinyin order.
 */
package com.obvoro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** 联系人按拼音排序，首字母即 A-Z 索引 */
@RunWith(RobolectricTestRunner.class)
public class PinYinTest {

	@Test
	public void namesSortByPinyinAndIndexByUppercaseInitial() {
		List<String> names = new ArrayList<String>(Arrays.asList("张三", "bob", "王五", "李四", "安娜"));
		// 与 RecommendActivity 的排序相同：拼音按字符串比较
		Collections.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return PinYin.getPinYin(a).compareTo(PinYin.getPinYin(b));
			}
		});
		// Lower-case "b" sorts after every upper-case letter, so bob can only land second if
		// getPinYin also gives upper-case letters for Latin input.
		assertEquals(Arrays.asList("安娜", "bob", "李四", "王五", "张三"), names);
		assertEquals("ZHANGSAN", PinYin.getPinYin("张三"));
	}
}
