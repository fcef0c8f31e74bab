// 代替手机系统的通讯录（联系人提供者，Robolectric 里没有）：内存里的联系人，按 ContactsContract 的电话表回答查询。
package launcher;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/** 每条联系人一个电话：姓名、号码，编号即联系人编号 */
public class PhoneBook extends ContentProvider {

	private final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] cols = projection != null ? projection : new String[] { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID };
		MatrixCursor c = new MatrixCursor(cols);
		synchronized (rows) {
			for (ContentValues v : rows) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) {
					row[i] = v.get(cols[i]);
				}
				c.addRow(row);
			}
		}
		return c;
	}

	/** 加一个联系人：DISPLAY_NAME 与 NUMBER */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues v = new ContentValues(values);
		synchronized (rows) {
			long id = rows.size() + 1;
			v.put(Phone._ID, id);
			v.put(Phone.CONTACT_ID, id);
			v.put(Phone.PHOTO_ID, 0);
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
		return Phone.CONTENT_TYPE;
	}
}
