/*
 * Feeds literal reply text to JsonUtil.parseJsonFinal and reads the result back with the same
 * casts the screens use. The shapes it pins down are: every scalar comes back as a String, an
 * object as HashMap<String, Object>, an array of objects as an ArrayList of such maps, and any
 * failure as an empty map. A change to any of these shapes breaks a test here before it breaks a
 * screen.
 */
package com.obvoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** 每个回复都经 parseJsonFinal 解析，调用处按文字比较 code、用下标取 result 列表 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	/** 数字和布尔值变成文字：code 200 与 "200" 一样算成功，totalcount 可以 Integer.valueOf */
	@Test
	public void scalarsBecomeText() {
		// An integer, a decimal and a boolean all come back as their text; for example 12.5 gives
		// "12.5" and true gives "true".
		HashMap<String, Object> map = JsonUtil.parseJsonFinal(
				"{\"code\":200,\"message\":\"登录成功\",\"totalcount\":35,\"balance\":12.5,\"isfriend\":true}");
		assertEquals("200", map.get("code"));
		assertEquals("登录成功", map.get("message"));
		assertEquals("35", map.get("totalcount"));
		assertEquals("12.5", map.get("balance"));
		assertEquals("true", map.get("isfriend"));
	}

	/** 对象数组成为 map 列表，嵌套的对象与对象数组逐层解析，空数组成为空列表 */
	@SuppressWarnings("unchecked")
	@Test
	public void nestedObjectsAndListsOfObjects() {
		HashMap<String, Object> map = JsonUtil.parseJsonFinal("{\"code\":\"200\","
				+ "\"result\":[{\"id\":7,\"name\":\"会计\",\"whlist\":[{\"width\":640,\"height\":480}]},{\"id\":8}],"
				+ "\"company\":{\"companyid\":3,\"user\":{\"nickname\":\"张经理\"}},"
				+ "\"list\":[]}");
		ArrayList<HashMap<String, Object>> result = (ArrayList<HashMap<String, Object>>) map.get("result");
		assertEquals(2, result.size());
		assertEquals("7", result.get(0).get("id"));
		assertEquals("会计", result.get(0).get("name"));
		assertEquals("8", result.get(1).get("id"));
		// Parsing recurses inside array elements too, so the first job's whlist is its own list of
		// maps with "640" as its width.
		ArrayList<HashMap<String, Object>> whlist = (ArrayList<HashMap<String, Object>>) result.get(0).get("whlist");
		assertEquals("640", whlist.get(0).get("width"));

		HashMap<String, Object> company = (HashMap<String, Object>) map.get("company");
		assertEquals("3", company.get("companyid"));
		assertEquals("张经理", ((HashMap<String, Object>) company.get("user")).get("nickname"));

		// An empty JSON array must give an empty list under its key, not null or a missing key, or
		// this cast and isEmpty() would fail.
		assertTrue(((ArrayList<?>) map.get("list")).isEmpty());
	}

	/** 坏回复（空、HTML 错误页、截断）得到空 map 而不是 null，调用处读到的 code 不是 "200" */
	@Test
	public void brokenRepliesGiveEmptyMap() {
		// The three inputs are empty text, an HTML error page, and JSON cut off right after a key.
		// Each input is also the assertion message, so a failure names the reply that broke it.
		for (String text : new String[] { "", "<html>502 Bad Gateway</html>", "{\"code\":\"200\",\"message\":" }) {
			HashMap<String, Object> map = JsonUtil.parseJsonFinal(text);
			assertNotNull(text, map);
			assertTrue(text, map.isEmpty());
		}
	}

	/** 标量数组：嵌套时成为文字列表；在顶层时解析就此停止，前面读到的键保留，后面的丢失 */
	@SuppressWarnings("unchecked")
	@Test
	public void scalarArrays() {
		HashMap<String, Object> map = JsonUtil.parseJsonFinal(
				"{\"code\":\"200\",\"result\":{\"tags\":[\"五险一金\",\"双休\"]},\"ids\":[1,2],\"message\":\"ok\"}");
		ArrayList<String> tags = (ArrayList<String>) ((HashMap<String, Object>) map.get("result")).get("tags");
		assertEquals("五险一金", tags.get(0));
		assertEquals("双休", tags.get(1));
		assertEquals("200", map.get("code"));
		// The top-level array ids ends the parse: code, read before it, is kept, while ids itself
		// and message after it are absent. The nested tags array above came through as strings.
		assertFalse(map.containsKey("ids"));
		assertFalse(map.containsKey("message"));
	}
}
