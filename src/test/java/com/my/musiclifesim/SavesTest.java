/*
 * Robolectric tests of the save store behind the activity: slot writes, loads, merges, deletes,
 * summaries, and the async calls that answer the page. Damage is made by editing the SQLite tables
 * directly, and recovery is checked against recovery-*.json files and the backup databases under
 * MLSData. Legacy mls_<key>.json files are planted before the activity starts, and flushAndWait
 * runs before files are counted because recovery writes are queued.
 */
package com.my.musiclifesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.bridge.NativeStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavesTest {
    private static final String SLOT = "gameState_slot_1";

    private static int recoveryFiles(MainActivity a) {
        return new File(a.getFilesDir(), "MLSData").list((d, n) -> n.matches("recovery-.*\\.json")).length;
    }

    private static void write(String name, String text) throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), text.getBytes("UTF-8"));
    }

    private static String answer(String id, boolean ok) {
        return "window.__mlsAndroidSaveResolve && window.__mlsAndroidSaveResolve(" + id + "," + ok + ");";
    }

    @Test
    public void damagedRecordLoadsNewestGoodSnapshot() throws Exception {
        MainActivity a = TestSupport.start();
        assertTrue(a.saveSlot(SLOT, "{\"v\":1}"));
        assertEquals("{\"v\":1}", a.loadSlot(SLOT));
        a.saveSlot(SLOT, "{\"v\":2}");
        long t = System.currentTimeMillis();
        // Waits for the clock to move on so that v3 is saved with a later millisecond than v2.
        TestSupport.await(() -> System.currentTimeMillis() > t);
        a.saveSlot(SLOT, "{\"v\":3}");
        SQLiteDatabase db = a.saveStore.getWritableDatabase();
        Object[] vw = {"v", "w"};
        // Turning "v" into "w" changes the stored chunk text without updating any checksum, so the
        // record no longer checks out.
        db.execSQL("UPDATE record_chunks SET json_chunk=replace(json_chunk,?,?)", vw);
        // With the record damaged, load falls back to a snapshot and yields v2, not v3.
        assertEquals("{\"v\":2}", a.loadSlot(SLOT));
        db.execSQL("UPDATE record_chunks SET json_chunk=replace(json_chunk,?,?)", vw);
        // With the record damaged again and the newest snapshot too, load goes one snapshot
        // further back, to v1.
        db.execSQL("UPDATE snapshot_chunks SET json_chunk=replace(json_chunk,?,?) WHERE snapshot_id=(SELECT max(id) FROM snapshot_headers)", vw);
        assertEquals("{\"v\":1}", a.loadSlot(SLOT));
    }

    @Test
    public void olderRecordsRowsLoadBack() {
        MainActivity a = TestSupport.start();
        SQLiteDatabase db = a.saveStore.getWritableDatabase();
        String[] texts = {"{\"name\":\"Nova\",\"week\":3}", "{\"band\":\"caf\u00e9\"}", "{\"name\":\"Nova \ud83c\udfb8\",\"week\":4}"};
        for (int i = 0; i < texts.length; i++) {
            // Rows in the older single-table records layout, with a SHA-256 checksum, still load,
            // including non-ASCII text and a surrogate pair.
            db.execSQL("INSERT INTO records(key,json,checksum,updated_at) VALUES(?,?,?,?)",
                    new Object[] {"gameState_slot_" + i, texts[i], NativeStore.sha256Hex(texts[i]), 1L});
        }
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], a.loadSlot("gameState_slot_" + i));
        }
    }

    @Test
    public void mergeReplacesRemovesAndKeepsFields() {
        MainActivity a = TestSupport.start();
        a.saveSlot(SLOT, "{\"a\":1,\"b\":2,\"c\":3}");
        assertTrue(a.mergeSlot(SLOT, "{\"a\":9,\"b\":null,\"d\":4}"));
        // a is replaced, the null removes b, d is added and c is kept.
        assertEquals("{\"a\":9,\"c\":3,\"d\":4}", a.loadSlot(SLOT));
    }

    @Test
    public void asyncWritesAnswerThePage() throws Exception {
        MainActivity a = TestSupport.start();
        TestSupport.PageLog page = new TestSupport.PageLog(a);
        // A 200-character key is accepted, while key + "k", at 201 characters, is refused.
        String key = "k".repeat(200);
        a.saveSlotAsync(key, "{\"a\":1,\"b\":2}", "s1");
        a.mergeSlotAsync(key, "{\"b\":3}", "m\"1");
        a.saveSlotAsync(key + "k", "{}", "s2");
        // The refused cases: a key of a space and a no-break space, an empty key, and malformed
        // JSON for both merge and save.
        a.saveSlotAsync(" \u00a0", "{}", "s3");
        a.mergeSlotAsync("", "{}", "m2");
        a.mergeSlotAsync(key, "{", "m3");
        a.saveSlotAsync(key, "[1,", "s4");
        TestSupport.drain(a.saveExecutor);
        List<String> answers = new ArrayList<>();
        for (String s : page.scripts) {
            if (s.contains("SaveResolve")) {
                answers.add(s);
            }
        }
        // Each request is answered once, in the order sent, with its id quoted as a JSON string,
        // so m"1 arrives escaped.
        assertEquals(Arrays.asList(answer("\"s1\"", true), answer("\"m\\\"1\"", true), answer("\"s2\"", false),
                answer("\"s3\"", false), answer("\"m2\"", false), answer("\"m3\"", false), answer("\"s4\"", false)), answers);
        assertEquals("{\"a\":1,\"b\":3}", a.loadSlot(key));
    }

    @Test
    public void deletedSlotDoesNotComeBack() throws Exception {
        // A legacy file for slot 2 exists before start, so deleting that slot must also keep the
        // file from bringing it back.
        write("mls_gameState_slot_2.json", "{\"name\":\"Old\"}");
        MainActivity a = TestSupport.start();
        a.saveSlot(SLOT, "{\"v\":1}");
        a.saveSlot(SLOT, "{\"v\":2}");
        NativeStore.flushAndWait(a.saveStore);
        // Two saves of one key leave one recovery file, not two.
        assertEquals(1, recoveryFiles(a));
        assertTrue(a.deleteSlot(SLOT));
        assertTrue(a.deleteSlot("gameState_slot_2"));
        assertFalse(a.deleteSlot(" "));
        NativeStore.flushAndWait(a.saveStore);
        assertEquals(0, recoveryFiles(a));
        NativeStore next = new NativeStore(a.getApplicationContext());
        assertNull(next.load(SLOT));
        assertNull(next.load("gameState_slot_2"));
    }

    @Test
    public void listsNamedSlotsInBothForms() {
        MainActivity a = TestSupport.start();
        // Slot 10 keeps its fields at the top level and slot 2 nests them under state; missing
        // fields take defaults such as genre Music and week 1.
        a.saveSlot("gameState_slot_10", "{\"name\":\" Nova \",\"genre\":\"Rock\",\"fans\":5,\"cash\":7.5,"
                + "\"netWorth\":9,\"week\":3,\"date\":\"Y1\",\"savedAt\":123}");
        a.saveSlot("gameState_slot_2", "{\"state\":{\"name\":\"Echo\",\"date\":null},\"savedAt\":456}");
        a.saveSlot("gameState_slot_3", "{\"state\":{\"name\":\" \u00a0\"}}");
        a.saveSlot("gameState_slot_4", "[1]");
        a.saveSlot("gameState_slot_11", "{\"name\":\"X\"}");
        // Expected absent: slot 3 with a blank name, slot 4 with an array, and slot 11; names are
        // trimmed, a null date is left out, and slot 2 comes before slot 10.
        assertEquals("{\"2\":{\"slot\":2,\"name\":\"Echo\",\"genre\":\"Music\",\"fans\":0,\"cash\":0,\"netWorth\":0,"
                + "\"week\":1,\"updated\":456},\"10\":{\"slot\":10,\"name\":\"Nova\",\"genre\":\"Rock\",\"fans\":5,"
                + "\"cash\":7.5,\"netWorth\":9,\"week\":3,\"updated\":123,\"date\":\"Y1\"}}", a.listSlotSummaries());
    }

    @Test
    public void durableKeysComeBackFromRecoveryFiles() throws Exception {
        write("mls_chartData_slot_1.json", "{\"old\":1}");
        MainActivity a = TestSupport.start();
        assertEquals("{\"old\":1}", a.loadSlot("chartData_slot_1"));
        String[] keys = {"gameState_slot_2", "mls_global_app_state", "musicSim_slots_meta", "chartData_slot_2"};
        for (String k : keys) {
            a.saveSlot(k, "{\"k\":\"" + k + "\"}");
        }
        NativeStore.flushAndWait(a.saveStore);
        // Four keys are saved but there are only three recovery files, so chartData_slot_2 gets
        // none.
        assertEquals(3, recoveryFiles(a));
        a.saveStore.close();
        Application app = RuntimeEnvironment.getApplication();
        // With the database deleted, a new store restores the first three keys from recovery files
        // and returns null for the fourth.
        assertTrue(app.deleteDatabase("music-life.sqlite3"));
        NativeStore next = new NativeStore(app);
        for (int i = 0; i < 3; i++) {
            assertEquals("{\"k\":\"" + keys[i] + "\"}", next.load(keys[i]));
        }
        assertNull(next.load(keys[3]));
    }

    @Test
    public void recoverySlotReadsNewestCopyHoldingIt() throws Exception {
        MainActivity a = TestSupport.start();
        a.saveSlot("chartData_slot_1", "{\"c\":1}");
        a.saveSlot(SLOT, "{\"v\":1}");
        NativeStore.flushAndWait(a.saveStore);
        assertEquals("{\"v\":1}", a.loadRecoverySlot(SLOT));
        File dir = new File(a.getFilesDir(), "MLSData");
        a.deleteSlot("chartData_slot_1");
        assertTrue(new File(dir, "music-life-daily.sqlite3").delete());
        // 172800000 ms is 48 hours, so the weekly copy is aged by two days before the next save.
        new File(dir, "music-life-weekly.sqlite3").setLastModified(System.currentTimeMillis() - 172800000L);
        a.saveSlot(SLOT, "{\"v\":2}");
        NativeStore.flushAndWait(a.saveStore);
        assertEquals("{\"v\":2}", a.loadRecoverySlot(SLOT));
        // The deleted chart key still reads back from an older copy that holds it, and a
        // never-saved slot gives an empty string.
        assertEquals("{\"c\":1}", a.loadRecoverySlot("chartData_slot_1"));
        assertEquals("", a.loadRecoverySlot("gameState_slot_9"));
    }
}
