/*
 * Serves canned contacts data through a content provider registered under the contacts authority.
 * install replaces the shared static ROWS and registers the provider. query then returns every row
 * for ordinary URIs, or a three-byte blob for a photo URI whose contact id has a Photo row.
 * Selection, arguments and sort order are ignored, and all writes do nothing.
 */
package com.nordezo.eortologio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** The tests' contacts provider: the Data rows in ROWS; a contact with a Photo row has a photo. */
public class FakeContacts extends ContentProvider {
    static final List<Object[]> ROWS = new ArrayList<>();

    static void install(Object[]... rows) {
        // ROWS is static and outlives each test, so clearing it first keeps an earlier test's
        // contacts out.
        ROWS.clear();
        for (Object[] row : rows)
            ROWS.add(row);
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Rows are added by position, so each value lands under whatever column the caller's
        // projection names at that index.
        MatrixCursor cursor = new MatrixCursor(projection);
        boolean photo = uri.getPath().endsWith("/photo");
        // For a photo path such as /contacts/2/photo, path segment 1 is "2" and is matched against
        // row[0]; every Photo row of that id adds one single-column row holding the bytes, and no
        // match gives an empty cursor.
        for (Object[] row : ROWS)
            if (!photo)
                cursor.addRow(row);
            else if (row[1].equals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE) && uri.getPathSegments().get(1).equals(row[0]))
                cursor.addRow(new Object[]{new byte[]{1, 2, 3}});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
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
