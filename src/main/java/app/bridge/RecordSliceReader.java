/*
 * Reads one piece of a record's json text from SQLite by key. It uses substr, so a large value can
 * be fetched in slices instead of as one whole string. Offsets follow SQLite's 1-based character
 * positions.
 */
package app.bridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import functions.SliceReader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import resources.ResourceUtil;

public final class RecordSliceReader implements SliceReader {
    public final String key;
    public final SQLiteDatabase database;

    public RecordSliceReader(SQLiteDatabase database, String key) {
        this.database = database;
        this.key = key;
    }

    @Override
    public final String readSlice(Integer offset, Integer charCount) throws IOException, IllegalAccessException,
            InvocationTargetException {
        // Offset 1 with charCount 1000 returns the first 1000 characters. An offset past the end
        // returns an empty string.
        Cursor sliceCursor = this.database.rawQuery(
                "SELECT substr(json,?,?) FROM records WHERE key=? LIMIT 1",
                new String[]{String.valueOf(offset.intValue()), String.valueOf(charCount.intValue()), this.key});
        String slice;
        try {
            // null means no row has this key, which is different from an empty slice.
            slice = sliceCursor.moveToFirst() ? sliceCursor.getString(0) : null;
        } catch (Throwable unhandled) {
            // On failure the cursor is closed through ResourceUtil while the original throwable
            // propagates.
            try {
                throw unhandled;
            } finally {
                ResourceUtil.closeWithCause(sliceCursor, unhandled);
            }
        }
        // On the normal path the cursor is closed here, after the slice has been copied out.
        sliceCursor.close();
        return slice;
    }
}
