// 代替手机系统的相册（媒体库提供者，Robolectric 里没有）：内存里的照片，按 MediaStore 的图片表回答查询。
package launcher;

import java.io.File;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

/** 每张照片：编号、所在文件夹的编号与名字、文件路径；缩略图表是空的（系统还没生成缩略图） */
public class Gallery extends MemoryProvider {

	@Override
	String[] columns() {
		return new String[] { Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA };
	}

	/**
	 * Ignores selection and selectionArgs and returns every photo, whereas the real media provider
	 * filters rows by them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!uri.getPathSegments().contains("media")) {
			return new MatrixCursor(projection != null ? projection : columns()); // 缩略图
		}
		// 后加的照片修改时间较新：按修改时间倒序时排在前面
		return rows(projection, sortOrder != null && sortOrder.toUpperCase().endsWith("DESC"));
	}

	/** 加一张照片：DATA（文件路径）；文件夹像媒体库那样由路径得出 */
	@Override
	ContentValues row(ContentValues values, long id) {
		File dir = new File(values.getAsString(Media.DATA)).getParentFile();
		ContentValues v = new ContentValues();
		v.put(Media.DATA, values.getAsString(Media.DATA));
		v.put(Media.BUCKET_ID, String.valueOf(dir.getAbsolutePath().toLowerCase().hashCode()));
		v.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
		return v;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/image";
	}
}
