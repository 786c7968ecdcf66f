/*
 * Checks the contact picker end to end. A content provider registered under the contacts authority
 * answers the picker's queries with one contact and one phone number. The test sets up the
 * activity, waits until its list has laid out a row, taps that row and reads the result the
 * activity set. The contact id 7 links the contacts row to the phone-filter row, so the name,
 * number and photo extra asserted at the end come from these three cursors.
 */
package com.example.zzb.ui;

import static com.example.zzb.screenlock.LockSettingActivityTest.tap;
import static com.jalvaza.start.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zzb.baseframework.R;
import com.example.zzb.enitiy.ContactsInfo;
import com.jalvaza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickContactsActivityTest {

    /** The device's address book: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Dispatches on the URI path only: projection, selection and sort order are ignored,
            // so each query gets the same fixed row whatever it asks for. Any other path yields a
            // null cursor.
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "has_phone_number", "photo_uri" });
                c.addRow(new Object[] { 7, "张三", 1, null });
                return c;
            } else if (path.equals("/data/phones")) {
                MatrixCursor c = new MatrixCursor(new String[] { "data1" });
                c.addRow(new Object[] { "13800000000" });
                return c;
            } else if (path.startsWith("/data/phones/filter/")) {
                MatrixCursor c = new MatrixCursor(new String[] { "contact_id" });
                c.addRow(new Object[] { 7 });
                return c;
            }
            return null;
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

    @Test
    @SuppressWarnings("unchecked")
    public void listsTheContactsAndReturnsThePickedOneWithItsNumber() throws Exception {
        // Registered before the activity is built, so the queries made during setup already find
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PickContactsActivity activity = Robolectric.buildActivity(PickContactsActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.lv_activity_pick_contacts);
        // waitFor runs the main looper in 20 ms steps until the list has a laid-out child, and
        // fails after 20 seconds if none ever shows.
        waitFor(new Phone.Condition() {
            public boolean holds() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name_item_pick_contacts)).getText().toString());
        tap(row);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra is a list of picked contacts; the cast is unchecked, hence the warning
        // suppressed on the method.
        List<ContactsInfo> picked = (List<ContactsInfo>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("pick_result");
        assertEquals("张三", picked.get(0).getDisplayName());
        assertEquals("13800000000", picked.get(0).getmPhoneList().get(0));
        // The contacts row's photo_uri is null, yet the result must still carry a non-null bitmap.
        assertNotNull(shadowOf(activity).getResultIntent().getParcelableExtra("pick_bitmap"));
    }
}
