package com.obvoro.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBhelper extends SQLiteOpenHelper {
	// 数据库名称
	public static final String DATABASE_NAME = "address";
	// 数据库版本号
	public static final int DATABASE_VERSION = 1;

	public DBhelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 只有第一次运行的时候才会调用。如果一个文件已经存在，就会无效
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * 版本更新 当DATABASE_VERSION版本增加时，系统会调用此方法，我们可以实现从旧字段到新字段的数据迁移。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 作用：获取表格的所有列
	 * 
	 * @param db
	 *            数据库
	 * @param table
	 *            表名
	 * @return 所有列【包括id】，由逗号隔开
	 */
	protected String getColumnNames(SQLiteDatabase db, String table) {

		Cursor c = null;
		StringBuffer sb = null;
		try {
			c = db.rawQuery("PRAGMA table_info(" + table + ")", null); // 查询语句
			if (null != c) {
				int nameColumnIndex = c.getColumnIndex("name"); // 查找列号为name的列
				if (-1 == nameColumnIndex) {
					return null;
				}
				sb = new StringBuffer(c.getCount());
				int column = 0;
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					sb.append(c.getString(nameColumnIndex)).append(",");
					++column;
				}// for
			}// if
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}// if
		}// try
		// null comes back when the cursor has no name column or when an exception occurs before
		// the buffer exists; the finally block closes the cursor in every case.
		return sb == null ? null : sb.toString();
	}

}
