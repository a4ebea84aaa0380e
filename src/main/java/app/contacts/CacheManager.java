/*
 * Keeps the device's contacts, read from the Android contacts provider, as one static list sorted
 * by display name and reached through a single shared instance. getContacts loads the list on
 * first use. refreshContacts reloads it, and clearAll empties it. clearExpired empties it once it
 * is over an hour old by the elapsed-since-boot clock. getContactName and convertToIso query the
 * provider directly for one number and never touch the list.
 */
package app.contacts;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.braralor.marketyard.application.AppController;
import com.braralor.marketyard.model.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class CacheManager {

  private static final Pattern p = Pattern.compile("[\\-0-9]+");
  private static volatile CacheManager instance = null;
  private static List<ContactItem> contacts;
  // When the cached list was last read from the provider (time since boot); clearExpired drops
  // it after CONTACTS_EXPIRY_MS so that contacts added on the device show up.
  private static long contactsLoadedAt;
  private static final long CONTACTS_EXPIRY_MS = TimeUnit.HOURS.toMillis(1);

  /**
   * Strips spaces, plus signs and hyphens, then keeps at most the last ten characters. For
   * example, "+91 98765-43210" becomes "919876543210" (twelve characters) and then "9876543210";
   * shorter numbers only lose the stripped characters.
   */
  private String formatPhoneNumber(String number) {
    number = number.replace(" ", "");
    number = number.replace("+", "");
    number = number.replace("-", "");
    return number.length() > 10 ? number.substring(number.length() - 10, number.length()) : number;
  }

  /**
   * Appends every value of readContactMap rather than replacing the list, so callers either empty
   * it first or call this only when it is empty. The list is then sorted by name with the
   * case-sensitive String.compareTo, and the load time is stamped for clearExpired.
   */
  private void sortContacts() {
    if (contacts == null) {
      contacts = new ArrayList<>();
    }
    HashMap<String, ContactItem> contactHashMap = readContactMap();
    for (Map.Entry<String, ContactItem> entry : contactHashMap.entrySet()) {
      contacts.add(entry.getValue());
    }

    Collections.sort(contacts, new Comparator<ContactItem>() {
      @Override
      public int compare(ContactItem a, ContactItem b) {
        return a.getName().compareTo(b.getName());
      }
    });
    contactsLoadedAt = SystemClock.elapsedRealtime();
  }

  public static CacheManager getInstance() {
    if (instance == null) {
      synchronized (CacheManager.class) {
        if (instance == null) {
          instance = new CacheManager();
        }
      }
    }
    return instance;
  }

  public HashMap<String, ContactItem> readContactMap() {
    ContentResolver contentResolver = AppController.getInstance().getApplicationContext().getContentResolver();
    HashMap<String, ContactItem> contactsMap = new HashMap<>();
    String phoneNumber = null;
    String orderBy = ContactsContract.Contacts.DISPLAY_NAME + " ASC";
    // The map loses this DISPLAY_NAME ordering, so sortContacts has to sort again.
    Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
            orderBy);
    if (cursor != null && cursor.getCount() > 0) {
      while (cursor.moveToNext()) {
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        // Each contact needs its own query of the phone table filtered by CONTACT_ID; a contact
        // with no phone rows adds nothing.
        Cursor phoneCursor = contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId},
                null);
        while (phoneCursor != null && phoneCursor.moveToNext()) {
          phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(
                  ContactsContract.CommonDataKinds.Phone.NUMBER));
          phoneNumber = formatPhoneNumber(phoneNumber);
          name = name.replace(",", " ");
          name = name.replace("#", "");
          ContactItem contactItem = new ContactItem();
          contactItem.setId(Integer.parseInt(contactId));
          contactItem.setName(name);
          contactItem.setPhoneNumber(phoneNumber);
          // Keying by the normalised number gives a contact with two numbers two entries. When two
          // rows normalise to the same number, only the one read last is kept.
          contactsMap.put(phoneNumber, contactItem);
        }
        if (phoneCursor != null) {
          phoneCursor.close();
        }
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    return contactsMap;
  }

  public List<ContactItem> refreshContacts() {
    // Emptying first matters because sortContacts appends.
    if (contacts != null && contacts.size() > 0) {
      contacts.clear();
    }
    sortContacts();
    return contacts;
  }

  public List<ContactItem> getContacts() {
    if (contacts != null && contacts.size() > 0) {
      return contacts;
    }
    sortContacts();
    return contacts;
  }

  public String getContactName(final String phoneNumber) {
    // The number is URL-encoded into the PhoneLookup filter URI, so the provider does the
    // matching.
    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
    String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
    String contactName = "";
    Cursor cursor = AppController.getInstance().getApplicationContext().getContentResolver()
            .query(uri, projection, null, null, null);
    try {
      if (cursor != null) {
        // Only the first matching row is read; with no cursor or no rows the result stays the
        // empty string.
        if (cursor.getCount() > 0) {
          cursor.moveToNext();
          contactName = cursor.getString(
                  cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return contactName;
  }

  /**
   * Drops the cached contact list, so the next getContacts reads the provider again.
   */
  public void clearAll() {
    if (contacts != null) {
      contacts.clear();
    }
    contactsLoadedAt = 0;
  }

  /**
   * Drops the cached contact list only when it was read more than CONTACTS_EXPIRY_MS ago.
   */
  public void clearExpired() {
    // After clearAll the stamp is 0, so this compares the time since boot itself against the hour.
    if (SystemClock.elapsedRealtime() - contactsLoadedAt > CONTACTS_EXPIRY_MS) {
      clearAll();
    }
  }

  /**
   * The text that stands for a mobile number in a notification: the saved contact's name, or the
   * number itself when no contact has it.
   */
  public String convertToIso(String phoneNumber) {
    String contactName = getContactName(phoneNumber);
    // Falls back to the number when the lookup gives an empty or all-whitespace name.
    return contactName == null || contactName.trim().length() == 0 ? phoneNumber : contactName;
  }
}
