/*
 * Tests the three-level address data that the picker uses. Building a SqliteDao copies the bundled
 * database to a relative path, and its queries then return rows of id, name and level. setUp
 * removes any earlier copy so that every test copies it again, and tearDown removes only the
 * folders the test made itself.
 */
package com.obvoro.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** 地址选择器的三级数据：随包的 fresh_address.sqlite 经 LoadFromLocal 复制后由 SqliteDao 查询 */
@RunWith(RobolectricTestRunner.class)
public class SqliteDaoTest {
	// LoadFromLocal 复制到相对路径 data/data/com.obvoro（设备上工作目录是 /，即 /data/data），只建最后一级，上级先备好
	private static final File ROOT = new File("data");
	/**
	 * Only this last folder is made by the copy, so setUp creates the two folders above it.
	 */
	private static final File DIR = new File("data/data/com.obvoro");
	private static final File DB = new File(DIR, "fresh_address.sqlite");
	/**
	 * Remembers whether "data" was missing, so tearDown deletes only folders this test created.
	 */
	private boolean madeRoot;
	private SqliteDao dao;

	@Before
	public void setUp() {
		madeRoot = !ROOT.exists();
		new File("data/data").mkdirs();
		// 和首次启动一样，从资产重新复制
		DB.delete();
		// Creating the dao does the copy, so DB.exists() afterwards shows that it happened.
		dao = new SqliteDao(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		DB.delete();
		DIR.delete();
		if (madeRoot) {
			new File("data/data").delete();
			ROOT.delete();
		}
	}

	/** 省（type 2）→ 市 → 区：下一级的查询先给出上级自身，再给出它的下级 */
	@Test
	public void provinceCityDistrict() {
		ArrayList<HashMap<String, Object>> provinces = dao.getCityNames(2, 0);
		assertEquals("[江苏省, 浙江省, 湖北省, 广东省, 四川省]", names(provinces).toString());
		// level comes back as an Integer, so it is compared with an int and not with text.
		assertEquals(2, provinces.get(0).get("level"));
		assertTrue(DB.exists());

		// Ids are held as Object, so they go through toString before being parsed. Index 3 is 广东省
		// in the province list above.
		int guangdong = Integer.valueOf(provinces.get(3).get("id").toString());
		ArrayList<HashMap<String, Object>> cities = dao.getCityNames(3, guangdong);
		assertEquals("[广东省, 广州市, 深圳市, 佛山市]", names(cities).toString());
		assertEquals(3, cities.get(1).get("level"));

		int shenzhen = Integer.valueOf(cities.get(2).get("id").toString());
		ArrayList<HashMap<String, Object>> districts = dao.getCityNames(4, shenzhen);
		assertEquals("[深圳市, 罗湖区, 福田区, 南山区]", names(districts).toString());
	}

	/** 每个选择器都有三级可选：去掉首行（上级自身）后，每省至少两市（SearchUtil 读第二行），每市至少两区 */
	@Test
	public void everyProvinceHasCitiesAndEveryCityHasDistricts() {
		for (HashMap<String, Object> province : dao.getCityNames(2, 0)) {
			ArrayList<HashMap<String, Object>> cities = dao.getCityNames(3, Integer.valueOf(province.get("id").toString()));
			// A lower-level query starts with the parent's own row, so its first id must equal the
			// parent's id.
			assertEquals(province.get("id"), cities.get(0).get("id"));
			// At least 3 rows means the parent row plus at least two children, the second row
			// being the one SearchUtil reads.
			assertTrue(province.get("name").toString(), cities.size() >= 3);
			for (HashMap<String, Object> city : cities.subList(1, cities.size())) {
				ArrayList<HashMap<String, Object>> districts = dao.getCityNames(4, Integer.valueOf(city.get("id").toString()));
				assertEquals(city.get("id"), districts.get(0).get("id"));
				assertTrue(city.get("name").toString(), districts.size() >= 3);
			}
		}
	}

	/**
	 * Keeps only the name column, in query order, so a whole level can be compared as one string.
	 */
	private static ArrayList<Object> names(ArrayList<HashMap<String, Object>> rows) {
		ArrayList<Object> names = new ArrayList<Object>();
		for (HashMap<String, Object> row : rows) {
			names.add(row.get("name"));
		}
		return names;
	}
}
