/*
 * Tests MusicBrainz lookups and cover fetches against a local stub server, reached by pointing the
 * two base-URL system properties that FetchTask reads at it. Answers come back as scripts logged
 * by TestSupport.PageLog and are parsed from the logged call. Requests the activity refuses must
 * produce no script at all.
 */
package com.my.musiclifesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import mbstub.MusicBrainzStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicBrainzTest {
    private static final String COVER = "https://coverartarchive.org/release/e3120210-7883-4bbf-8d05-c810527f6283/front-";
    private static HttpServer server;
    private MainActivity activity;
    private TestSupport.PageLog log;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port; the cover base has no path because FetchTask
        // appends the requested URL's path to it.
        server = MusicBrainzStub.start(0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("musicbrainz.base", base + "/ws/2/");
        System.setProperty("coverart.base", base);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        // Cleared so that later test classes fall back to the default hosts.
        System.clearProperty("musicbrainz.base");
        System.clearProperty("coverart.base");
    }

    @Before
    public void setUp() {
        activity = TestSupport.start();
        log = new TestSupport.PageLog(activity);
    }

    // drain may return early on the two-thread cover pool.
    private void finishCovers() throws Exception {
        activity.coverExecutor.shutdown();
        // Shutdown plus awaitTermination waits for every queued cover task, and idling the main
        // looper then runs the scripts they posted with runOnUiThread.
        assertTrue(activity.coverExecutor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private JSONArray answer(String fn, int i) throws Exception {
        String s = log.scripts.get(i), call = "window.__mlsAndroid" + fn + " && window.__mlsAndroid" + fn + "(";
        assertTrue(s, s.startsWith(call) && s.endsWith(");"));
        // Strips the guarded call prefix and the closing ");" and parses the remaining arguments
        // as a JSON array, which works because each argument is a JSON literal.
        return new JSONArray("[" + s.substring(call.length(), s.length() - 2) + "]");
    }

    @Test
    public void lookupAndSearchAnswerCatalogueJson() throws Exception {
        // Both paths already carry a query, so FetchTask joins fmt=json with "&".
        activity.musicBrainzRequest("recording/b1bde459-be39-4ca1-a7ca-f837a7db5ada?inc=artists", "r0");
        activity.musicBrainzRequest("release/?query=salt", "r1");
        TestSupport.drain(activity.musicBrainzExecutor);
        JSONArray a = answer("MusicBrainzResolve", 0), b = answer("MusicBrainzResolve", 1);
        assertEquals("r0 true r1 true", a.get(0) + " " + a.get(1) + " " + b.get(0) + " " + b.get(1));
        JSONObject rec = new JSONObject(a.getString(2));
        assertEquals("Last Train Home", rec.getString("title"));
        assertEquals("The Paper Lanterns", rec.getJSONArray("artist-credit").getJSONObject(0).getString("name"));
        assertEquals("Salt & Static", new JSONObject(b.getString(2)).getJSONArray("releases").getJSONObject(0).getString("title"));
    }

    @Test
    public void unknownIdAnswersNotOk() throws Exception {
        activity.musicBrainzRequest("release/00000000-0000-0000-0000-000000000000", "u");
        TestSupport.drain(activity.musicBrainzExecutor);
        // A not-found id is still answered, with ok false and an empty body.
        assertEquals("[\"u\",false,\"\"]", answer("MusicBrainzResolve", 0).toString());
    }

    @Test
    public void coverAnswersServedImage() throws Exception {
        activity.autoMusicCoverRequest(COVER + "250", "c");
        finishCovers();
        byte[] png = new URL(System.getProperty("coverart.base") + COVER.substring(27) + "250").openStream().readAllBytes();
        JSONArray a = answer("CoverResolve", 0);
        assertEquals("c data:image/png;base64," + Base64.getEncoder().encodeToString(png), a.get(0) + " " + a.get(1));
    }

    @Test
    public void refusedRequestsGetNoAnswer() throws Exception {
        activity.musicBrainzRequest("artist/x", "m");
        activity.musicBrainzRequest("recording/../x", "m");
        // Refused covers: plain http, another host, a query string, and the 1200 size.
        for (String url : new String[] {COVER.replace("https", "http") + "250", COVER.replace("coverart", "x") + "250", COVER + "250?a", COVER + "1200"}) {
            activity.autoMusicCoverRequest(url, "c");
        }
        TestSupport.drain(activity.musicBrainzExecutor);
        finishCovers();
        // Refused requests differ from failures, because they send no answer script at all.
        assertTrue(log.scripts.isEmpty());
    }
}
