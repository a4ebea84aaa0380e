/*
 * Serves a test-filled list of contacts through the ContentProvider query path, answering three
 * kinds of query by URI prefix: a phone-number lookup, the numbers of one contact, and the full
 * contact list. Tests fill CONTACTS before the code under test queries it, and each answer is
 * built fresh from the list, so later changes show in later queries. The write methods all do
 * nothing.
 */
package app.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** Test fixture: the device's contacts, answering the three queries CacheManager makes. */
public class FakeContactsProvider extends ContentProvider {

    /** id, display name, phone number as the device stores it. */
    static final List<String[]> CONTACTS = new ArrayList<>();

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded; there is nothing to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.toString();
        // A lookup matches only a stored number equal, character for character, to the URI's last
        // segment. For example, a stored 5550000100 matches only a lookup ending in exactly
        // 5550000100, so the same number written another way finds no row.
        if (path.startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME});
            for (String[] c : CONTACTS) {
                if (c[2].equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{c[0], c[1]});
                }
            }
            return cursor;
        }
        if (path.startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String[] c : CONTACTS) {
                // The contact id comes from the first selection argument alone; the selection text
                // itself is never read.
                if (c[0].equals(selectionArgs[0])) {
                    cursor.addRow(new Object[]{c[2]});
                }
            }
            return cursor;
        }
        // Any other URI, the contacts table included, gets every row with id and name in list
        // order; projection, selection and sort order are ignored.
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME});
        for (String[] c : CONTACTS) {
            cursor.addRow(new Object[]{c[0], c[1]});
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
