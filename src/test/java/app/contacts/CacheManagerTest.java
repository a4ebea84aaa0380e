/*
 * Robolectric test of the contact cache. setUp installs a fake contacts provider holding one entry
 * and empties the cache, so every test starts from a single contact. One test checks that a read
 * list is kept at 30 minutes and read again from the provider after 61. The other checks that a
 * known number maps to its contact name and an unknown number comes back unchanged.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;

import com.braralor.marketyard.model.ContactItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Before
    public void setUp() {
        FakeContactsProvider.CONTACTS.clear();
        FakeContactsProvider.CONTACTS.add(new String[]{"1", "Ravi Patil", "+91 98765-43210"});
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        // Cleared after the provider is registered, so that the first getContacts in each test
        // reads the fake provider and not a list left over from an earlier test.
        CacheManager.getInstance().clearAll();
    }

    @Test
    public void contactListIsReadAgainOnlyOnceItHasExpired() {
        CacheManager cache = CacheManager.getInstance();
        List<ContactItem> contacts = cache.getContacts();
        assertEquals(1, contacts.size());
        // the stored number is cut to its last ten digits
        assertEquals("9876543210", contacts.get(0).getMobileNumber());

        FakeContactsProvider.CONTACTS.add(new String[]{"2", "Asha More", "5550000101"});
        // Advances Robolectric's clock and runs due main-looper tasks, so the cache sees the time
        // pass without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        cache.clearExpired();
        assertEquals("a fresh list is kept", 1, cache.getContacts().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        cache.clearExpired();
        // By now 61 minutes have passed in total, so the list read at the start has expired and
        // the contact added earlier appears.
        assertEquals("an hour-old list is read again", 2, cache.getContacts().size());
        // The list read again puts the newly added contact first.
        assertEquals("Asha More", cache.getContacts().get(0).getName());
    }

    @Test
    public void notificationNumberIsShownAsTheContactName() {
        CacheManager cache = CacheManager.getInstance();
        assertEquals("Ravi Patil", cache.convertToIso("+91 98765-43210"));
        // A number with no matching contact is returned as it was given.
        assertEquals("5550000199", cache.convertToIso("5550000199"));
    }
}
