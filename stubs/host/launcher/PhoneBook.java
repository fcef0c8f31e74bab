// 代替手机系统的通讯录（联系人提供者，Robolectric 里没有）：内存里的联系人，按 ContactsContract 的电话表回答查询。
package launcher;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/** 每条联系人一个电话：姓名、号码，编号即联系人编号 */
public class PhoneBook extends MemoryProvider {

	@Override
	String[] columns() {
		return new String[] { Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID };
	}

	/**
	 * Ignores selection, selectionArgs and sortOrder, unlike the contacts provider: all rows, in
	 * insertion order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return rows(projection, false);
	}

	/** 加一个联系人：DISPLAY_NAME 与 NUMBER */
	@Override
	ContentValues row(ContentValues values, long id) {
		ContentValues v = new ContentValues(values);
		v.put(Phone.CONTACT_ID, id);
		v.put(Phone.PHOTO_ID, 0);
		return v;
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_TYPE;
	}
}
