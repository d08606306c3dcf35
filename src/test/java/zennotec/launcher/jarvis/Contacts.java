/*
 * A ContentProvider under the contacts authority that answers every query from one static list of
 * people, whatever the URI. install() fills the list and registers the provider, so it must run
 * before the code under test queries contacts. query() builds a MatrixCursor row by row, filtering
 * by id or by number text and mapping each requested column to its index in the full column list;
 * insert, update and delete change nothing.
 */
package zennotec.launcher.jarvis;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: the device's contacts provider with a few people, answering the contact and phone
 * queries the launcher makes (all columns, or the projection asked for; "_id = ?" selects one,
 * "data1 LIKE ?" those whose number holds the text).
 */
public class Contacts extends ContentProvider {
    /**
     * Full row layout: install() writes each person in this order and query() finds requested
     * columns by their index here.
     */
    private static final String[] COLUMNS = {"_id", "contact_id", "display_name", "photo_thumb_uri", "starred",
            "times_contacted", "has_phone_number", "lookup", "data1"};
    /**
     * Static, so it is shared by every provider instance and by later tests until the next
     * install() clears it.
     */
    private static final List<Object[]> PEOPLE = new ArrayList<>();

    /** Puts the people (id, name, starred, times contacted, number) on the device. */
    static void install(Object[]... people) {
        PEOPLE.clear();
        for (Object[] p : people) {
            // For example {7L, name, 1, 0, "555-0107"} becomes _id 7, contact_id 7, that name, no
            // photo, starred 1, times contacted 0, has_phone_number 1, lookup "lookup7" and data1
            // 555-0107.
            PEOPLE.add(new Object[]{p[0], p[0], p[1], null, p[2], p[3], 1, "lookup" + p[0], p[4]});
        }
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection means all columns, as in the ContentResolver contract.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] person : PEOPLE) {
            // Only the first selection argument is used; an id selection keeps the person whose id
            // as text equals it, so "8" matches 8L.
            if (selectionArgs != null && selection != null && selection.startsWith("_id")
                    && !String.valueOf(person[0]).equals(selectionArgs[0])) continue;
            // A LIKE selection drops the % signs and keeps numbers containing the rest: "%0108%"
            // keeps only 555-0108.
            if (selectionArgs != null && selection != null && selection.startsWith("data1 LIKE")
                    && !String.valueOf(person[8]).contains(selectionArgs[0].replace("%", ""))) continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A requested column that is not in COLUMNS gets null instead of failing.
                int at = Arrays.asList(COLUMNS).indexOf(columns[i]);
                row[i] = at < 0 ? null : person[at];
            }
            cursor.addRow(row);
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
