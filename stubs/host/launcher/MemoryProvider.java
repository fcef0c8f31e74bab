// 手机系统内容提供者的替身（通讯录、相册）共用的部分：内存里的行，按列名回答查询；只能添加，改与删什么也不做。
package launcher;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

abstract class MemoryProvider extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	/** 查询没给列时回答的列 */
	abstract String[] columns();

	/** 插入的值成为的一行（编号另记在 _ID 下） */
	abstract ContentValues row(ContentValues values, long id);

	@Override
	public boolean onCreate() {
		return true;
	}

	/** 全部行，只含要的列；newestFirst 时后加的在前 */
	MatrixCursor rows(String[] projection, boolean newestFirst) {
		String[] cols = projection != null ? projection : columns();
		MatrixCursor c = new MatrixCursor(cols);
		synchronized (rows) {
			for (int k = 0; k < rows.size(); k++) {
				ContentValues v = rows.get(newestFirst ? rows.size() - 1 - k : k);
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					row[i] = v.get(cols[i]);
				}
				c.addRow(row);
			}
		}
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		synchronized (rows) {
			long id = rows.size() + 1;
			ContentValues v = row(values, id);
			v.put(BaseColumns._ID, id);
			rows.add(v);
			return Uri.withAppendedPath(uri, String.valueOf(id));
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
