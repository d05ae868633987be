package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import checks.NullChecks;
import collections.CollectionUtil;
import core.KeyedJson;
import dispatch.DispatchAction;
import dispatch.DispatchRunnable;
import files.FileUtil;
import functions.SliceReader;
import functions.ValueSupplier;
import strings.TextJoin;
import text.Charsets;
import text.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class NativeStore extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "music-life.sqlite3";
    private static final int DATABASE_VERSION = 2;
    private static final String RECOVERY_STORAGE_FORMAT = "MLS_NATIVE_RECOVERY";
    private static final int RECOVERY_STORAGE_VERSION = 1;
    private static final String SNAPSHOT_BACKLOG_PRUNED_KEY = "snapshot_backlog_pruned_v1";
    private static final String SNAPSHOT_BACKLOG_PRUNED_VALUE = "1";
    private static final long DAILY_BACKUP_AGE_MS = 24L * 60L * 60L * 1000L;
    private static final long WEEKLY_BACKUP_AGE_MS = 7L * 24L * 60L * 60L * 1000L;

    public final Context context;
    public final Object lock = new Object();
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new MaintenanceThreadFactory());
    public final ConcurrentHashMap<String, KeyedJson> pendingWrites =
            new ConcurrentHashMap<>();
    public final AtomicBoolean drainScheduled = new AtomicBoolean(false);
    public final AtomicBoolean pruneScheduled = new AtomicBoolean(false);

    public NativeStore(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        setWriteAheadLoggingEnabled(true);
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            recoverFromFiles(db);
        }
    }

    @Override
    public final void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        db.setForeignKeyConstraintsEnabled(true);
        db.execSQL("PRAGMA synchronous=NORMAL");
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (\n" +
                "    key TEXT PRIMARY KEY NOT NULL,\n" +
                "    json TEXT NOT NULL,\n" +
                "    checksum TEXT NOT NULL,\n" +
                "    updated_at INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE snapshots (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    key TEXT NOT NULL,\n" +
                "    json TEXT NOT NULL,\n" +
                "    checksum TEXT NOT NULL,\n" +
                "    created_at INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE metadata (\n" +
                "    key TEXT PRIMARY KEY NOT NULL,\n" +
                "    value TEXT NOT NULL\n" +
                ")");
        db.execSQL("CREATE INDEX snapshots_key_date ON snapshots(key, created_at DESC)");
        createNewTables(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            createNewTables(db);
        }
    }

    private void createNewTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS record_headers (\n" +
                "    key TEXT PRIMARY KEY NOT NULL,\n" +
                "    checksum TEXT NOT NULL,\n" +
                "    updated_at INTEGER NOT NULL,\n" +
                "    chunk_count INTEGER NOT NULL,\n" +
                "    char_count INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS record_chunks (\n" +
                "    key TEXT NOT NULL,\n" +
                "    chunk_index INTEGER NOT NULL,\n" +
                "    json_chunk TEXT NOT NULL,\n" +
                "    PRIMARY KEY(key, chunk_index),\n" +
                "    FOREIGN KEY(key) REFERENCES record_headers(key) ON DELETE CASCADE\n" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS snapshot_headers (\n" +
                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
                "    key TEXT NOT NULL,\n" +
                "    checksum TEXT NOT NULL,\n" +
                "    created_at INTEGER NOT NULL,\n" +
                "    chunk_count INTEGER NOT NULL,\n" +
                "    char_count INTEGER NOT NULL\n" +
                ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS snapshot_chunks (\n" +
                "    snapshot_id INTEGER NOT NULL,\n" +
                "    chunk_index INTEGER NOT NULL,\n" +
                "    json_chunk TEXT NOT NULL,\n" +
                "    PRIMARY KEY(snapshot_id, chunk_index),\n" +
                "    FOREIGN KEY(snapshot_id) REFERENCES snapshot_headers(id) ON DELETE CASCADE\n" +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS snapshot_headers_key_date ON snapshot_headers(" +
                "key, created_at DESC)");
    }

    public final String load(String key) {
        try {
            synchronized (lock) {
                if (!isValidKey(key)) {
                    return null;
                }
                SQLiteDatabase db = getWritableDatabase();
                String current = readRecord(db, key);
                if (current != null) {
                    return current;
                }
                try (Cursor cursor = db.rawQuery("SELECT id,checksum,chunk_count,char_count\n" +
                        "FROM snapshot_headers\n" +
                        "WHERE key=?\n" +
                        "ORDER BY created_at DESC\n" +
                        "LIMIT 8", new String[] { key })) {
                    while (cursor.moveToNext()) {
                        long snapshotId = cursor.getLong(0);
                        String checksum = cursor.getString(1);
                        int chunkCount = cursor.getInt(2);
                        int charCount = cursor.getInt(3);
                        String text = readSnapshotText(db, snapshotId, chunkCount, charCount);
                        if (text == null || !NullChecks.areEqual(checksum, sha256Hex(text)) ||
                                !isValidJson(text)) {
                            continue;
                        }
                        long now = System.currentTimeMillis();
                        writeRecord(db, key, text, sha256Hex(text), now);
                        return text;
                    }
                }
                try (Cursor cursor = db.rawQuery("SELECT id,checksum,length(json)\n" +
                        "FROM snapshots\n" +
                        "WHERE key=?\n" +
                        "ORDER BY created_at DESC\n" +
                        "LIMIT 8", new String[] { key })) {
                    while (cursor.moveToNext()) {
                        long snapshotId = cursor.getLong(0);
                        String checksum = cursor.getString(1);
                        int charCount = cursor.getInt(2);
                        String text = readChunkedText(charCount, new SnapshotSliceReader(db, snapshotId));
                        if (text == null || !NullChecks.areEqual(checksum, sha256Hex(text)) || !isValidJson(text)) {
                            continue;
                        }
                        long now = System.currentTimeMillis();
                        writeRecord(db, key, text, sha256Hex(text), now);
                        return text;
                    }
                }
                String recovered = readRecoveryBackup(key);
                if (recovered != null) {
                    long now = System.currentTimeMillis();
                    writeRecord(db, key, recovered, sha256Hex(recovered), now);
                    return recovered;
                }
                return null;
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final boolean save(String key, String text) {
        if (!isValidKey(key) || !isValidJson(text)) {
            return false;
        }
        String checksum = sha256Hex(text);
        boolean saved;
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            saved = false;
            try {
                db.beginTransaction();
                long now = System.currentTimeMillis();
                if (isSnapshotKey(key)) {
                    String previousChecksum = readStoredChecksum(db, key);
                    if (previousChecksum != null && !previousChecksum.equals(checksum)) {
                        copySnapshot(db, key, now);
                    }
                }
                writeRecord(db, key, text, checksum, now);
                if (isSnapshotKey(key)) {
                    trimSnapshots(db, key, snapshotLimit(key));
                }
                db.setTransactionSuccessful();
                saved = true;
            } catch (Throwable ignore) {
                saved = false;
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
        if (saved) {
            if (isDurableKey(key) &&
                    text.getBytes(Charsets.UTF_8).length <= 12582912) {
                pendingWrites.put(key, new KeyedJson(text, checksum));
                schedule(null);
            } else if (key.startsWith("gameImages_slot_") || key.startsWith("avatar_slot_")) {
                pendingWrites.remove(key);
                schedule(new StoreKeyTask(this, key));
            }
            if (key.startsWith("gameState_slot_") && !key.contains("__")) {
                pruneScheduled.set(true);
                schedule(null);
            }
        }
        return saved;
    }

    public final boolean merge(String key, String patchText) {
        synchronized (lock) {
            if (!isValidKey(key) || !isValidJson(patchText)) {
                return false;
            }
            JSONObject patch;
            try {
                patch = new JSONObject(patchText);
            } catch (Throwable ignore) {
                patch = null;
            }
            if (patch == null) {
                return false;
            }
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.beginTransaction();
                String currentText = readRecord(db, key);
                JSONObject current;
                try {
                    current = currentText != null ? new JSONObject(currentText) : new JSONObject();
                } catch (Throwable ignore) {
                    current = new JSONObject();
                }
                Iterator<String> fields = patch.keys();
                while (fields.hasNext()) {
                    String field = fields.next();
                    if (patch.isNull(field)) {
                        current.remove(field);
                    } else {
                        current.put(field, patch.get(field));
                    }
                }
                String next = current.toString();
                String checksum = sha256Hex(next);
                long now = System.currentTimeMillis();
                if (isSnapshotKey(key) && currentText != null && !sha256Hex(currentText).equals(checksum)) {
                    writeSnapshot(db, key, currentText, now);
                }
                writeRecord(db, key, next, checksum, now);
                if (isSnapshotKey(key)) {
                    trimSnapshots(db, key, snapshotLimit(key));
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Throwable ignore) {
                return false;
            } finally {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

    public static void flushAndWait(NativeStore store) {
        store.schedule(new DispatchAction(1, store));
        CountDownLatch done = new CountDownLatch(1);
        boolean submitted;
        try {
            store.executor.execute(new DispatchRunnable(7, done));
            submitted = true;
        } catch (Throwable ignore) {
            submitted = false;
        }
        if (submitted) {
            try {
                done.await(2500L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            } catch (Throwable ignore) {
            }
        }
    }

    public final void schedule(ValueSupplier after) {
        if (after != null) {
            try {
                executor.execute(new DispatchRunnable(5, after));
            } catch (Throwable ignore) {
            }
        }
        if (drainScheduled.compareAndSet(false, true)) {
            try {
                executor.execute(new DispatchRunnable(6, this));
            } catch (Throwable ignore) {
                drainScheduled.set(false);
            }
        }
    }

    public final void flushPending() {
        for (String key : (List<String>) CollectionUtil.snapshotList(pendingWrites.keySet())) {
            KeyedJson writePair = pendingWrites.remove(key);
            if (writePair == null) {
                continue;
            }
            String text = (String) writePair.first;
            String checksum = (String) writePair.second;
            try {
                File target = recoveryFile(key);
                File backup = new File(target.getParentFile(), target.getName() + ".previous");
                File temp = new File(target.getParentFile(), target.getName() + ".tmp");
                JSONObject envelope = new JSONObject()
                        .put("format", RECOVERY_STORAGE_FORMAT)
                        .put("version", RECOVERY_STORAGE_VERSION)
                        .put("key", key)
                        .put("checksum", checksum)
                        .put("savedAt", System.currentTimeMillis())
                        .put("json", text);
                byte[] bytes = envelope.toString().getBytes(Charsets.UTF_8);
                try (FileOutputStream output = new FileOutputStream(temp);
                        FileChannel channel = output.getChannel()) {
                    channel.write(ByteBuffer.wrap(bytes));
                    channel.force(true);
                }
                if (target.exists()) {
                    if (backup.exists()) {
                        backup.delete();
                    }
                    if (!target.renameTo(backup)) {
                        FileUtil.copy(target, backup);
                    }
                }
                if (!temp.renameTo(target)) {
                    FileUtil.copy(temp, target);
                    temp.delete();
                }
            } catch (Throwable ignore) {
            }
        }
        try {
            pruneBacklog();
        } catch (Throwable ignore) {
        }
        if (pruneScheduled.compareAndSet(true, false)) {
            synchronized (lock) {
                SQLiteDatabase db = getWritableDatabase();
                backupDatabase(db, "music-life-daily.sqlite3",
                        DAILY_BACKUP_AGE_MS);
                backupDatabase(db, "music-life-weekly.sqlite3",
                        WEEKLY_BACKUP_AGE_MS);
            }
        }
    }

    public static void writeRecord(
            SQLiteDatabase db,
            String key,
            String text,
            String checksum,
            long now) {
        boolean ownsTransaction = !db.inTransaction();
        if (ownsTransaction) {
            db.beginTransaction();
        }
        try {
            List<String> chunks = TextUtil.splitChunks(text);
            db.delete("record_headers", "key=?", new String[] { key });
            db.execSQL("INSERT INTO record_headers(key,checksum,updated_at,chunk_count,char_count)\n" +
                    "VALUES(?,?,?,?,?)",
                    new Object[] { key, checksum, now, chunks.size(), text.length() });
            int index = 0;
            for (String chunk : chunks) {
                db.execSQL("INSERT INTO record_chunks(key,chunk_index,json_chunk) VALUES(?,?,?)",
                        new Object[] { key, index, chunk });
                index++;
            }
            db.delete("records", "key=?", new String[] { key });
            if (ownsTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (ownsTransaction && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public static void copySnapshot(SQLiteDatabase db, String key, long now) throws IOException,
            IllegalAccessException, InvocationTargetException {
        db.execSQL(
                "INSERT INTO snapshot_headers(key,checksum,created_at,chunk_count,char_count)\n" +
                        "SELECT key,checksum,?,chunk_count,char_count FROM record_headers WHERE key=?",
                new Object[] { now, key });
        int changed;
        try (Cursor cursor = db.rawQuery("SELECT changes()", null)) {
            changed = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        long snapshotId;
        try (Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null)) {
            snapshotId = cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        }
        // Records still in the old single-row table are copied as whole snapshots.
        if (changed <= 0 || snapshotId <= 0L) {
            db.execSQL(
                    "INSERT INTO snapshots(key,json,checksum,created_at)\n" +
                            "SELECT key,json,checksum,? FROM records WHERE key=?",
                    new Object[] { now, key });
            return;
        }
        db.execSQL("INSERT INTO snapshot_chunks(snapshot_id,chunk_index,json_chunk)\n" +
                "SELECT ?,chunk_index,json_chunk FROM record_chunks WHERE key=?",
                new Object[] { snapshotId, key });
    }

    public static void writeSnapshot(SQLiteDatabase db, String key, String text, long now) throws IOException,
            IllegalAccessException, InvocationTargetException {
        List<String> chunks = TextUtil.splitChunks(text);
        db.execSQL("INSERT INTO snapshot_headers(key,checksum,created_at,chunk_count,char_count)\n" +
                "VALUES(?,?,?,?,?)",
                new Object[] { key, sha256Hex(text), now, chunks.size(), text.length() });
        long snapshotId;
        try (Cursor cursor = db.rawQuery("SELECT last_insert_rowid()", null)) {
            if (!cursor.moveToFirst()) {
                throw new IllegalStateException("No snapshot id");
            }
            snapshotId = cursor.getLong(0);
        }
        int index = 0;
        for (String chunk : chunks) {
            db.execSQL(
                    "INSERT INTO snapshot_chunks(snapshot_id,chunk_index,json_chunk) VALUES(?,?,?)",
                    new Object[] { snapshotId, index, chunk });
            index++;
        }
    }

    public static String readRecord(SQLiteDatabase db, String key) {
        try {
            try (Cursor cursor = db.rawQuery("SELECT checksum,chunk_count,char_count\n" +
                    "FROM record_headers\n" +
                    "WHERE key=?\n" +
                    "LIMIT 1", new String[] { key })) {
                if (cursor.moveToFirst()) {
                    String checksum = cursor.getString(0);
                    int chunkCount = cursor.getInt(1);
                    int charCount = cursor.getInt(2);
                    String text = null;
                    if (chunkCount > 0 && charCount >= 0 &&
                            charCount <= 167772160) {
                        StringBuilder builder = new StringBuilder(charCount);
                        int actual = 0;
                        try (Cursor chunkCursor = db.rawQuery(
                                "SELECT json_chunk FROM record_chunks WHERE key=? ORDER BY chunk_index",
                                new String[] { key })) {
                            while (chunkCursor.moveToNext()) {
                                builder.append(chunkCursor.getString(0));
                                actual++;
                            }
                        }
                        if (actual == chunkCount && builder.length() == charCount) {
                            text = builder.toString();
                        }
                    }
                    return text != null && NullChecks.areEqual(checksum, sha256Hex(text)) && isValidJson(text)
                            ? text
                            : null;
                }
            }
            String checksum;
            int charCount;
            try (Cursor cursor = db.rawQuery(
                    "SELECT checksum,length(json) FROM records WHERE key=? LIMIT 1",
                    new String[] { key })) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                checksum = cursor.getString(0);
                charCount = cursor.getInt(1);
            }
            String text = readChunkedText(charCount, new RecordSliceReader(db, key));
            return text != null && NullChecks.areEqual(checksum, sha256Hex(text)) && isValidJson(text)
                    ? text
                    : null;
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static String readSnapshotText(
            SQLiteDatabase db,
            long snapshotId,
            int chunkCount,
            int charCount) throws IOException, IllegalAccessException, InvocationTargetException {
        if (chunkCount <= 0 || charCount < 0 || charCount > 167772160) {
            return null;
        }
        StringBuilder builder = new StringBuilder(charCount);
        int actual = 0;
        try (Cursor cursor = db.rawQuery(
                "SELECT json_chunk FROM snapshot_chunks WHERE snapshot_id=? ORDER BY chunk_index",
                new String[] { String.valueOf(snapshotId) })) {
            while (cursor.moveToNext()) {
                builder.append(cursor.getString(0));
                actual++;
            }
        }
        return actual == chunkCount && builder.length() == charCount ? builder.toString() : null;
    }

    // Reads a text of the given length in slices, starting at position 1. The length and the
    // positions count characters as SQLite's length and substr do: code points, not UTF-16 units.
    public static String readChunkedText(int charCount, SliceReader source) throws IOException,
            IllegalAccessException, InvocationTargetException {
        if (charCount <= 0 || charCount > 167772160) {
            return null;
        }
        StringBuilder builder = new StringBuilder(charCount);
        int start = 1;
        while (start - 1 < charCount) {
            int remaining = charCount - (start - 1);
            int fetch = Math.min(131072, remaining);
            String slice = source.readSlice(start, fetch);
            if (slice == null || slice.isEmpty()) {
                return null;
            }
            builder.append(slice);
            start += slice.codePointCount(0, slice.length());
        }
        return start - 1 == charCount ? builder.toString() : null;
    }

    public static int snapshotLimit(String key) {
        return key.startsWith("gameImages_slot_") || key.startsWith("avatar_slot_") ? 2 : 4;
    }

    public static void trimSnapshots(SQLiteDatabase db, String key, int limit) {
        db.execSQL("DELETE FROM snapshot_headers WHERE id IN (\n" +
                "    SELECT id FROM snapshot_headers\n" +
                "    WHERE key=?\n" +
                "    ORDER BY created_at DESC\n" +
                "    LIMIT -1 OFFSET ?\n" +
                ")", new String[] { key, String.valueOf(limit) });
        db.execSQL("DELETE FROM snapshots WHERE id IN (\n" +
                "    SELECT id FROM snapshots\n" +
                "    WHERE key=?\n" +
                "    ORDER BY created_at DESC\n" +
                "    LIMIT -1 OFFSET ?\n" +
                ")", new String[] { key, String.valueOf(limit) });
    }

    public final void pruneBacklog() {
        synchronized (lock) {
            SQLiteDatabase db = getWritableDatabase();
            String marker;
            try (Cursor cursor = db.rawQuery("SELECT value FROM metadata WHERE key=? LIMIT 1",
                    new String[] { SNAPSHOT_BACKLOG_PRUNED_KEY })) {
                marker = cursor.moveToFirst() ? cursor.getString(0) : null;
            } catch (Throwable ignore) {
                marker = null;
            }
            if (NullChecks.areEqual(marker, SNAPSHOT_BACKLOG_PRUNED_VALUE)) {
                return;
            }
            try {
                ArrayList<String> keys = new ArrayList<>();
                try (Cursor cursor = db.rawQuery("SELECT DISTINCT key FROM snapshot_headers", null)) {
                    while (cursor.moveToNext()) {
                        keys.add(cursor.getString(0));
                    }
                }
                try (Cursor cursor = db.rawQuery("SELECT DISTINCT key FROM snapshots", null)) {
                    while (cursor.moveToNext()) {
                        String key = cursor.getString(0);
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                    }
                }
                for (String key : keys) {
                    db.beginTransaction();
                    try {
                        trimSnapshots(db, key, snapshotLimit(key));
                        db.setTransactionSuccessful();
                    } finally {
                        if (db.inTransaction()) {
                            db.endTransaction();
                        }
                    }
                }
                db.execSQL("DELETE FROM snapshot_chunks WHERE snapshot_id NOT IN (SELECT id FROM snapshot_headers)");
                db.execSQL("INSERT OR REPLACE INTO metadata(key,value) VALUES(?,?)",
                        new Object[] { SNAPSHOT_BACKLOG_PRUNED_KEY, SNAPSHOT_BACKLOG_PRUNED_VALUE });
            } catch (Throwable ignore) {
            }
        }
    }

    public static boolean isDurableKey(String key) {
        return (key.startsWith("gameState_slot_") && !key.contains("__")) ||
                key.equals("mls_global_app_state") ||
                key.equals("musicSim_slots_meta");
    }

    public static boolean isSnapshotKey(String key) {
        return key.startsWith("gameState_slot_") ||
                key.startsWith("gameImages_slot_") ||
                key.startsWith("avatar_slot_") ||
                key.startsWith("chartData_slot_") ||
                key.startsWith("chartArtists_slot_") ||
                key.equals("mls_global_app_state") ||
                key.equals("musicSim_slots_meta");
    }

    public static boolean isValidKey(String key) {
        return !TextUtil.isBlank(key) &&
                key.length() <= 200 &&
                key.indexOf('\u0000') < 0;
    }

    public static boolean isValidJson(String text) {
        try {
            new JSONTokener(text).nextValue();
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public final File recoveryFile(String key) {
        return new File(recoveryDir(),
                TextJoin.join("recovery-", TextUtil.prefix(24, sha256Hex(key)), ".json"));
    }

    public final File recoveryDir() {
        File dir = new File(context.getFilesDir(), "MLSData");
        dir.mkdirs();
        return dir;
    }

    public final String readRecoveryBackup(String key) {
        File target = recoveryFile(key);
        File backup = new File(target.getParentFile(), target.getName() + ".previous");
        for (File file : Arrays.asList(target, backup)) {
            KeyedJson entry = readRecoveryFile(file);
            if (entry != null && NullChecks.areEqual(entry.first, key)) {
                return (String) entry.second;
            }
        }
        return null;
    }

    public final void deleteRecoveryFile(String key) {
        try {
            File file = recoveryFile(key);
            new File(file.getParentFile(), file.getName() + ".previous").delete();
            file.delete();
        } catch (Throwable ignore) {
        }
    }

    // Forgets the key's pending recovery write and deletes its recovery files on the store's
    // thread, after any write already under way, and its old mls_<key>.json, so a deleted slot is
    // not restored at start.
    public final void dropCache(String key) {
        pendingWrites.remove(key);
        new File(context.getFilesDir(), "mls_" + key + ".json").delete();
        schedule(new StoreKeyTask(this, key));
    }

    public final void recoverFromFiles(SQLiteDatabase db) {
        File[] listedFiles = context.getFilesDir().listFiles(new SaveFileFilter(0));
        File[] oldFiles = listedFiles == null ? new File[0] : listedFiles;
        File[] backupFiles = recoveryDir().listFiles(new SaveFileFilter(1));
        if (backupFiles == null) {
            backupFiles = new File[0];
        }
        ArrayList<File> validRecoveryFiles = new ArrayList<>();
        for (File file : backupFiles) {
            if (file.length() > 16777216L) {
                try {
                    file.delete();
                } catch (Throwable ignore) {
                }
            } else {
                validRecoveryFiles.add(file);
            }
        }
        Iterable<File> orderedRecoveryFiles = CollectionUtil.sortedCopy(validRecoveryFiles, new FileAgeComparator(0));
        try {
            db.beginTransaction();
            for (File file : oldFiles) {
                String key = file.getName();
                if (key.startsWith("mls_")) {
                    key = key.substring(4);
                }
                if (key.endsWith(".json")) {
                    key = key.substring(0, key.length() - 5);
                }
                if (!isValidKey(key) || readRecord(db, key) != null) {
                    continue;
                }
                String text;
                try {
                    text = FileUtil.readText(file);
                } catch (Throwable ignore) {
                    text = null;
                }
                if (text != null && isValidJson(text)) {
                    long timestamp = file.lastModified();
                    if (timestamp < 1L) {
                        timestamp = 1L;
                    }
                    writeRecord(db, key, text, sha256Hex(text), timestamp);
                }
            }
            for (File file : orderedRecoveryFiles) {
                KeyedJson entry = readRecoveryFile(file);
                if (entry == null) {
                    continue;
                }
                String key = (String) entry.first;
                if (!isDurableKey(key)) {
                    try {
                        file.delete();
                    } catch (Throwable ignore) {
                    }
                } else if (readRecord(db, key) == null) {
                    String text = (String) entry.second;
                    long timestamp = file.lastModified();
                    if (timestamp < 1L) {
                        timestamp = 1L;
                    }
                    writeRecord(db, key, text, sha256Hex(text), timestamp);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public static KeyedJson readRecoveryFile(File file) {
        if (!file.exists() || file.length() <= 0L) {
            return null;
        }
        if (file.length() > 16777216L) {
            return null;
        }
        try {
            JSONObject envelope = new JSONObject(FileUtil.readText(file));
            if (!NullChecks.areEqual(envelope.optString("format"), RECOVERY_STORAGE_FORMAT)) {
                return null;
            }
            String key = envelope.getString("key");
            String text = envelope.getString("json");
            String checksum = envelope.getString("checksum");
            if (!isDurableKey(key) ||
                    text.getBytes(Charsets.UTF_8).length > 12582912 ||
                    !isValidJson(text) || !NullChecks.areEqual(checksum, sha256Hex(text))) {
                return null;
            }
            return new KeyedJson(key, text);
        } catch (Throwable ignore) {
            return null;
        }
    }

    public static String sha256Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = digest.digest(text.getBytes(Charsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte value : bytes) {
                builder.append(String.format("%02x", value));
            }
            return builder.toString();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void backupDatabase(
            SQLiteDatabase db,
            String name,
            long minimumAgeMs) {
        try {
            File dir = recoveryDir();
            File backup = new File(dir, name);
            File database = context.getDatabasePath(DATABASE_NAME);
            if (database.length() > 201326592L) {
                // Too large to copy: remove any existing backup instead.
                if (backup.exists()) {
                    try {
                        backup.delete();
                    } catch (Throwable ignore) {
                    }
                }
                try {
                    new File(dir, name.concat("-wal")).delete();
                } catch (Throwable ignore) {
                }
                try {
                    new File(dir, name.concat("-shm")).delete();
                } catch (Throwable ignore) {
                }
                try {
                    new File(dir, name.concat(".tmp")).delete();
                } catch (Throwable ignore) {
                }
                return;
            }
            if (backup.exists() &&
                    System.currentTimeMillis() - backup.lastModified() < minimumAgeMs) {
                return;
            }
            try (Cursor checkpoint = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null)) {
                while (checkpoint.moveToNext()) {
                    // Drain the checkpoint result.
                }
            }
            File temp = new File(dir, name + ".tmp");
            try (FileInputStream input = new FileInputStream(database);
                    FileChannel source = input.getChannel();
                    FileOutputStream output = new FileOutputStream(temp);
                    FileChannel destination = output.getChannel()) {
                source.transferTo(0L, source.size(), destination);
                destination.force(true);
            }
            if (backup.exists()) {
                backup.delete();
            }
            if (!temp.renameTo(backup)) {
                FileUtil.copy(temp, backup);
                temp.delete();
            }
        } catch (Throwable ignore) {
            try {
                new File(recoveryDir(), name + ".tmp").delete();
            } catch (Throwable ignored) {
            }
        }
    }

    public static String readStoredChecksum(SQLiteDatabase db, String key) {
        try {
            try (Cursor cursor = db.rawQuery("SELECT checksum FROM record_headers WHERE key=? LIMIT 1",
                    new String[] { key })) {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
            try (Cursor cursor = db.rawQuery("SELECT checksum FROM records WHERE key=? LIMIT 1",
                    new String[] { key })) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        } catch (Throwable ignore) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
