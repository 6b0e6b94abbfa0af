/*
 * In-memory ContentProvider. insert appends a copy of the values and returns the uri with the
 * row's 1-based position as id. delete and query ignore the uri and the selection string and
 * compare only the first selection argument with each row's _data. update changes nothing and
 * returns 0.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a device's MediaStore that takes rows by file path (_data), as devices with
 * legacy storage do; Robolectric's own fake refuses _data. Rows are kept in memory; delete and
 * query match on "_data=?" only.
 */
public class DeviceMediaStore extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A copy, so later changes to the caller's ContentValues do not alter the stored row.
        rows.add(new ContentValues(values));
        // The id is the list size after the add: the first insert into an empty store gets id 1.
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // Every row needs a _data value, and selectionArgs needs at least one element.
        rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A projected column a row lacks comes out as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
