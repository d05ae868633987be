/*
 * Robolectric tests of the activity's page-facing calls: exporting images and saves through
 * MediaStore, bundled assets as data URLs, the system font, opening links, the store service
 * factory and activity-option helpers. Written bytes are caught by shadow output streams, and
 * names and flags are checked through the shadow resolver's recorded inserts and updates. Each
 * test starts its own activity through TestSupport.
 */
package com.my.musiclifesim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityOptions;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;

import a0.ConfigHolder;
import app.bridge.ActivityOptionsUtil;
import app.store.StoreServices;
import app.store.StoreServicesFactory;
import f1.TaskExecutor;
import z0.SettingsRepository;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BridgeCallsTest {
    /**
     * Only the first four bytes of a PNG signature; the tests check that the bytes pass through
     * unchanged, not that they form an image.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};
    static final String PNG_URL = "data:image/png;base64," + Base64.getEncoder().encodeToString(PNG);

    /**
     * One do-nothing object fits every supplier slot of the factory: execute drops the task and
     * get returns null.
     */
    static final class Any implements Executor, SettingsRepository, ConfigHolder, TaskExecutor {
        public void execute(Runnable r) { }
        public Object get() { return null; }
    }

    static ByteArrayOutputStream sink(MainActivity a, Uri table) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Ids 1 and 2 share one stream, so the bytes land in it whichever of the first two row ids
        // the insert is given.
        for (int id = 1; id < 3; id++) {
            shadowOf(a.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(table, id), out);
        }
        return out;
    }

    @Test
    public void exportImageWritesPng() {
        MainActivity a = TestSupport.start();
        ByteArrayOutputStream out = sink(a, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The name is trimmed and each run of spaces or punctuation becomes one hyphen, so " My
        // Song!?.PNG " becomes "My-Song-.PNG" with its extension kept.
        assertEquals("content://media/external/images/media/1", a.exportImage(" My  Song!?.PNG ", PNG_URL));
        assertArrayEquals(PNG, out.toByteArray());
        ShadowContentResolver r = shadowOf(a.getContentResolver());
        ContentValues v = r.getInsertStatements().get(0).getContentValues();
        assertEquals("My-Song-.PNG", v.getAsString("_display_name"));
        assertEquals("Pictures/Music Life Simulator", v.getAsString("relative_path"));
        // is_pending set back to 0 by the first update marks the image as finished once its bytes
        // are written.
        assertEquals(0, (int) r.getUpdateStatements().get(0).getContentValues().getAsInteger("is_pending"));
    }

    @Test
    public void exportImageNamesAndBadData() {
        MainActivity a = TestSupport.start();
        // A name with nothing usable falls back to music-life-sim.png; a 100-character name is cut
        // to 96 characters plus .png.
        a.exportImage("***", PNG_URL);
        a.exportImage("a".repeat(100), PNG_URL);
        List<ShadowContentResolver.InsertStatement> ins = shadowOf(a.getContentResolver()).getInsertStatements();
        assertEquals("music-life-sim.png", ins.get(0).getContentValues().getAsString("_display_name"));
        assertEquals("a".repeat(96) + ".png", ins.get(1).getContentValues().getAsString("_display_name"));
        // A malformed base64 payload yields an empty result and a toast instead of an exception.
        assertEquals("", a.exportImage("x", "data:image/png;base64,A"));
        assertEquals("Could not decode image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportSaveWritesJson() throws Exception {
        MainActivity a = TestSupport.start();
        ByteArrayOutputStream out = sink(a, MediaStore.Downloads.EXTERNAL_CONTENT_URI);
        // .json is appended to a bare name but not doubled on "b.json"; the é checks that the body
        // is written as UTF-8.
        assertEquals("Downloads/career.json", a.exportSave("career", "{\"n\":\"é\"}"));
        assertEquals("{\"n\":\"é\"}", out.toString("UTF-8"));
        assertEquals("career.json", shadowOf(a.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
        assertEquals("Downloads/b.json", a.exportSave("b.json", "{}"));
    }

    @Test
    public void bundledImageDataUrl() throws Exception {
        MainActivity a = TestSupport.start();
        byte[] page = Files.readAllBytes(Paths.get("src/main/assets/assets/index.html"));
        // The %2E is decoded, the query and fragment are dropped, and the data URL is typed
        // image/jpeg even though the file is HTML.
        assertEquals("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(page),
                a.bundledImageDataUrl("file:///android_asset/assets/index%2Ehtml?v=1#top"));
        // Rejected: a non-file scheme, a file outside android_asset/assets, and a missing file;
        // each returns an empty string.
        for (String bad : new String[]{"content://x/android_asset/assets/index.html",
                "file:///android_asset/images/android-logo-mask.png", "file:///android_asset/assets/none.png"}) {
            assertEquals(bad, "", a.bundledImageDataUrl(bad));
        }
    }

    @Test
    public void fontAndOpenUrl() {
        MainActivity a = TestSupport.start();
        String f = Typeface.DEFAULT.getSystemFontFamilyName();
        // Falls back to sans-serif when the platform reports a null or blank family name.
        assertEquals(f == null || f.isBlank() ? "sans-serif" : f, a.getSystemFontFamily());
        a.openUrl("https://x.org/a?b=1");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse("https://x.org/a?b=1"), i.getData());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }

    @Test
    public void storeServicesFactory() {
        // The suppliers read the array when called and it is refilled each round, so matching
        // results in both rounds show that get calls every supplier afresh.
        Object[] v = new Object[5];
        StoreServicesFactory f = new StoreServicesFactory(() -> v[0], () -> v[1], () -> (ConfigHolder) v[2], () -> v[3], () -> v[4]);
        for (int round = 0; round < 2; round++) {
            for (int k = 0; k < 5; k++) v[k] = new Any();
            StoreServices s = (StoreServices) f.get();
            assertArrayEquals(v, new Object[]{s.executor, s.settings, s.config, s.scheduler, s.dispatcher});
        }
    }

    @Test
    public void activityOptionsModes() {
        ActivityOptions o = ActivityOptions.makeBasic();
        assertSame(o, ActivityOptionsUtil.allowBackgroundStart(o));
        assertEquals(1, o.getPendingIntentBackgroundActivityStartMode());
        ActivityOptions p = ActivityOptions.makeBasic();
        assertSame(p, ActivityOptionsUtil.allowBackgroundStartAlways(p));
        assertEquals(1, p.getPendingIntentBackgroundActivityStartMode()); // SDK 35 turns 3 into 1
    }
}
