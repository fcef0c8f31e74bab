// 代替手机系统的相册（媒体库提供者，Robolectric 里没有）：内存里的照片，按 MediaStore 的图片表回答查询。
package launcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

/** 每张照片：编号、所在文件夹的编号与名字、文件路径；缩略图表是空的（系统还没生成缩略图） */
public class Gallery extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] cols = projection != null ? projection : new String[] { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
		MatrixCursor c = new MatrixCursor(cols);
		if (!uri.getPathSegments().contains("media")) {
			return c; // 缩略图
		}
		synchronized (rows) {
			// 后加的照片修改时间较新：按修改时间倒序时排在前面
			boolean newestFirst = sortOrder != null && sortOrder.toUpperCase().endsWith("DESC");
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

	/** 加一张照片：DATA（文件路径）；文件夹像媒体库那样由路径得出 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		File dir = new File(values.getAsString(Media.DATA)).getParentFile();
		ContentValues v = new ContentValues();
		v.put(Media.DATA, values.getAsString(Media.DATA));
		v.put(Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
		v.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
		synchronized (rows) {
			long id = rows.size() + 1;
			v.put(Media._ID, id);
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

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}
}
