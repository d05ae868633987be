/*
 * Reads one piece of a snapshot's json text from SQLite by numeric id. It uses substr, so a large
 * snapshot can be read in slices. Offsets follow SQLite's 1-based character positions.
 */
package app.bridge;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import functions.SliceReader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import resources.ResourceUtil;

public final class SnapshotSliceReader implements SliceReader {
    public final SQLiteDatabase database;
    public final long snapshotId;

    public SnapshotSliceReader(SQLiteDatabase database, long snapshotId) {
        this.database = database;
        this.snapshotId = snapshotId;
    }

    @Override
    public final String readSlice(Integer offset, Integer charCount) throws IOException, IllegalAccessException,
            InvocationTargetException {
        // The id is bound as a text parameter like the other arguments. Offset 1001 with charCount
        // 1000 returns characters 1001 to 2000.
        Cursor sliceCursor = this.database.rawQuery(
                "SELECT substr(json,?,?) FROM snapshots WHERE id=? LIMIT 1",
                new String[]{String.valueOf(offset.intValue()), String.valueOf(charCount.intValue()), String.valueOf(this.snapshotId)});
        String slice;
        try {
            // null means no snapshot has this id. An existing row read past its end gives an empty
            // string.
            slice = sliceCursor.moveToFirst() ? sliceCursor.getString(0) : null;
        } catch (Throwable unhandled) {
            // On failure ResourceUtil closes the cursor while the original throwable keeps
            // propagating.
            try {
                throw unhandled;
            } finally {
                ResourceUtil.closeWithCause(sliceCursor, unhandled);
            }
        }
        // On the normal path the cursor is closed only after the slice string has been read.
        sliceCursor.close();
        return slice;
    }
}
