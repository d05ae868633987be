package app.store;

import android.util.Base64;

import app.bridge.ScriptRunnable;

import com.my.musiclifesim.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Kind 2 GETs the MusicBrainz path in target (a String) as JSON and hands the page
 * __mlsAndroidMusicBrainzResolve(requestId, ok, body). Kind 1 fetches the Cover Art Archive image
 * at the path of target (a URL) and hands the page __mlsAndroidCoverResolve(requestId, dataUrl).
 * Each request is answered once, on the UI thread; a failure answers false and "", or "".
 */
public final class FetchTask implements Runnable {
    public final MainActivity activity;
    public final int kind;
    public final String requestId;
    public final Object target;

    public FetchTask(Object target, String requestId, MainActivity activity, int kind) {
        this.target = target;
        this.requestId = requestId;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        boolean musicBrainz = this.kind == 2;
        boolean ok = false;
        String result = "";
        HttpURLConnection connection = null;
        try {
            String url;
            if (musicBrainz) {
                String path = (String) this.target;
                url = System.getProperty("musicbrainz.base", "https://musicbrainz.org/ws/2/") + path + (path.indexOf('?') < 0 ? "?" : "&") + "fmt=json";
            } else {
                url = System.getProperty("coverart.base", "https://coverartarchive.org") + ((URL) this.target).getPath();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", "MusicLifeSim/1.0");
            if (musicBrainz) {
                connection.setRequestProperty("Accept", "application/json");
            }
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                // Covers are capped at 4 MiB; a larger image counts as a failure.
                byte[] bytes = readAll(connection.getInputStream(), musicBrainz ? Integer.MAX_VALUE : 4194304);
                if (bytes != null && musicBrainz) {
                    result = new String(bytes, StandardCharsets.UTF_8);
                    ok = true;
                } else if (bytes != null) {
                    String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim();
                    result = "data:" + (type.startsWith("image/") ? type : "image/jpeg") + ";base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
                    ok = true;
                }
            }
        } catch (Exception e) {
            // ok stays false and result "", as both are set only after everything has worked.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        String id = JSONObject.quote(this.requestId);
        if (musicBrainz) {
            this.activity.runOnUiThread(new ScriptRunnable(this.activity, "window.__mlsAndroidMusicBrainzResolve && window.__mlsAndroidMusicBrainzResolve(" + id + "," + (ok ? "true" : "false") + "," + JSONObject.quote(result) + ");", 3));
        } else {
            this.activity.runOnUiThread(new ScriptRunnable(this.activity, "window.__mlsAndroidCoverResolve && window.__mlsAndroidCoverResolve(" + id + "," + JSONObject.quote(result) + ");", 4));
        }
    }

    /**
     * Reads the stream to its end, or returns null as soon as it holds more than max bytes.
     */
    private static byte[] readAll(InputStream in, int max) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (out.size() > max) {
                    return null;
                }
            }
            return out.toByteArray();
        }
    }
}
