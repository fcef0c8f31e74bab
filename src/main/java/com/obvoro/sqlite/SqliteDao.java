/*
 * Reads the address table from the database that LoadFromLocal supplies, opening it anew on each
 * call. getCityNames turns a query into a list of maps with name, id and level keys.
 * getAllColumnNames only logs the column names and the first four fields of every row.
 */
package com.obvoro.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvoro.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class SqliteDao {
	private Context context;
	private LoadFromLocal fromLocal;

	public SqliteDao(Context context) {
		this.context = context;
		fromLocal = new LoadFromLocal();
	}

	/**
	 * @Description: 得到sqlite 字段
	 */
	public void getAllColumnNames() {
		String sql = "select * from address";

		SQLiteDatabase db = fromLocal.openDatabase(context);
		Cursor rawQuery = db.rawQuery(sql, null);
		String[] names = rawQuery.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			Tools.Log("name=" + names[i]);
		}

		// Each row is logged as the names and values of columns 0 to 3, so the table needs at
		// least four columns.
		while (rawQuery.moveToNext()) {
			String shuzu = rawQuery.getColumnName(0) + "  " + rawQuery.getString(0) + rawQuery.getColumnName(1) + "  " + rawQuery.getString(1) + rawQuery.getColumnName(2) + "  " + rawQuery.getString(2)
					+ rawQuery.getColumnName(3) + "  " + rawQuery.getString(3);
			Tools.Log(shuzu);
		}

	}

	public ArrayList<HashMap<String, Object>> getCityNames(int type, int parent_id) {
		ArrayList<HashMap<String, Object>> name = new ArrayList<HashMap<String, Object>>();
		String TableName = "address";
		String Where = "";
		// Type 2 returns every row of that type and ignores parent_id. Any other type returns the
		// parent row itself plus its direct children; e.g. parent_id 5 gives the row with id 5 and
		// every row whose parent_id is 5.
		if (type == 2) {
			Where = " where type=" + type;
		} else {
			Where = " where id=" + parent_id + " or" + " parent_id=" + parent_id;
		}
		String sql = "SELECT name,id FROM  " + TableName + Where;
		SQLiteDatabase db = fromLocal.openDatabase(context);

		Cursor rawQuery = db.rawQuery(sql, null);

		while (rawQuery.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			String string = rawQuery.getString(rawQuery.getColumnIndex("name"));
			map.put("name", string);
			// id is stored as a String while level holds the requested type as an Integer;
			// AddressUtil parses both through toString.
			string = rawQuery.getString(rawQuery.getColumnIndex("id"));
			map.put("id", string);
			map.put("level", type);

			name.add(map);
			map = null;
		}
		// Both the cursor and the database opened for this call are closed before the list is
		// returned.
		if (rawQuery != null) {
			rawQuery.close();
		}
		if (db != null) {
			db.close();
		}
		db = null;
		return name;
	}

}
