/*
 * Opens the address database file under the app's data directory, first copying it from the
 * bundled asset fresh_address.sqlite when the file is absent. The copy streams the asset in 1 KB
 * chunks, and the method then calls itself, so the now existing file takes the open branch.
 */
package com.obvoro.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obvoro.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadFromLocal {
	String pathStr = "data/data/com.obvoro";
	String filePath = "data/data/com.obvoro/fresh_address.sqlite";
	SQLiteDatabase database;

	public SQLiteDatabase openDatabase(Context mContext) {
		SQLiteDatabase database = null;
		File jhPath = new File(filePath);
		if (jhPath.exists()) {
			database = SQLiteDatabase.openOrCreateDatabase(jhPath, null);
		} else {
			File path = new File(pathStr);
			if (!path.exists()) {
				// A failed mkdir is only logged; the copy below is still attempted.
				boolean mkdir = path.mkdir();
				if (mkdir) {
					Tools.Log("create success");
				} else {
					Tools.Log("create fail");
				}
			}
			InputStream is;
			try {
				is = mContext.getAssets().open("fresh_address.sqlite");
				FileOutputStream fos = new FileOutputStream(jhPath);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();// 刷新缓冲区
				fos.close();
				is.close();

			} catch (IOException e) {
				e.printStackTrace();
				// On a failed copy this returns null, because the local database is still unset at
				// this point.
				return database;
			}

			database = openDatabase(mContext);
		}
		return database;
	}
}
