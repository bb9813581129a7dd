/*
 * Answers contacts queries from BOOK. A query on the Contacts URI lists every entry with its index
 * as _id and has_phone_number "1". Any other query returns the number of the entry whose index is
 * args[0]. Tests fill BOOK, then register this provider under the contacts authority.
 */
package vn.lanbevan.mobo.sdk.chat.groups;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.Map;

/** The phone's address book (the contacts provider): name -> number. */
public class Contacts extends ContentProvider {
    /**
     * LinkedHashMap keeps insertion order, so an index handed out as _id names the same entry in
     * the later number query.
     */
    static final Map<String, String> BOOK = new LinkedHashMap<String, String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] names = BOOK.keySet().toArray(new String[0]);
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
            for (int i = 0; i < names.length; i++) {
                c.addRow(new Object[] {String.valueOf(i), names[i], "1"});
            }
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {"data1"});
        // args[0] must be an _id from the Contacts query: "1" returns the second entry's number,
        // and an id outside BOOK throws.
        c.addRow(new Object[] {BOOK.get(names[Integer.parseInt(args[0])])});
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
