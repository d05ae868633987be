/*
 * Hosts one WebView game page and links it to native save storage, file export, network lookups
 * and in-app purchases. The page calls the @JavascriptInterface methods through the object
 * registered as "Android". Slot reads and writes go to NativeStore. Async writes and the
 * post-pause flush task share one single-thread executor, so they run in submission order, while
 * lookups use their own executors. On pause, onPause hands the page a token and completeFlush acts
 * only if the token that comes back still matches. onCreate must set saveStore and billingClient
 * before the page uses them, because the save methods and restorePurchase throw when they are
 * null.
 */
package com.my.musiclifesim;

import android.content.ComponentCallbacks2;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.internal.play_billing.n_2;
import com.google.android.gms.internal.play_billing.x0_2;

import contracts.PickImagesContract;
import contracts.SingleResultContract;

import app.bridge.MainActivityCallback;
import app.bridge.WebViewTask;
import app.bridge.ListenerRegistry;
import app.bridge.FileAgeComparator;
import app.bridge.NativeStore;
import app.bridge.ActivityOptionsUtil;
import app.bridge.DeviceCapabilitySupplier;
import app.bridge.ScriptRunnable;
import app.bridge.SaveStoreRunnable;
import app.bridge.RecoveringWebViewClient;
import app.bridge.FileChooserChromeClient;

import app.store.FetchTask;

import activity.ComponentActivity;

import functions.LazyValue;

import j1.g;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import billing.BillingConnection;
import billing.BillingQuery;

import checks.NullChecks;

import collections.CollectionUtil;

import launcher.ResultLauncher;

import org.json.JSONObject;

import resources.ResourceUtil;

import results.ErrorResult;

import t0.BillingResult;
import t0.QueryProductDetailsParams;
import t0.c0_2;
import t0.l_2;

import text.Charsets;
import text.StringUtil;
import text.TextUtil;

public final class MainActivity extends ComponentActivity {
    /**
     * Root view that receives inset padding in applySystemBars; while it is null, no inset
     * listener is installed.
     */
    public View gameRoot;
    /**
     * Set in onCreate. Lifecycle callbacks test it for null before calling into the page; other
     * paths report a null through NullChecks.throwUninitialized.
     */
    public WebView webView;
    /**
     * Backing store for every slot method, created in onCreate before the page loads. Its lock
     * field keeps recovery reads and deletes from overlapping other code locked on it.
     */
    public NativeStore saveStore;
    /**
     * One worker thread, so async saves, merges and the flush task queued by completeFlush run
     * strictly in submission order.
     */
    public final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();
    /**
     * MusicBrainz lookups run one at a time, in arrival order.
     */
    public final ExecutorService musicBrainzExecutor = Executors.newSingleThreadExecutor();
    /**
     * Up to two cover downloads run at once; further requests wait in the pool's queue.
     */
    public final ExecutorService coverExecutor = Executors.newFixedThreadPool(2);
    /**
     * Built lazily on the first getValue; rememberRecoveryView writes the last view here.
     */
    public final LazyValue safePrefs = new LazyValue(new DeviceCapabilitySupplier(this, 1));
    /**
     * Product id used by buyLifetimePremium, next to the mogul pass id used by buyMogulPass and
     * queryMogulPrice.
     */
    public final String lifetimePremiumSku = "lifetime_premium";
    public final String mogulPassSku = "mogul_pass";
    public BillingConnection billingClient;
    public final LazyValue fallbackPrefs = new LazyValue(new DeviceCapabilitySupplier(this, 0));
    public ValueCallback<Uri[]> fileChooserCallback;
    public final ResultLauncher imagePickerLauncher;
    public final ResultLauncher singleImageLauncher;
    public final ResultLauncher pickerLauncher;
    /**
     * Token from the latest onPause. Cleared on resume or by a matching completion, so each pause
     * can start the flush task at most once.
     */
    public String pendingFlushToken;
    public boolean paused;
    /**
     * True when onCreate found the saved-state flag; it selects the recovery fragment in the page
     * URL.
     */
    public boolean recoverActiveCareer;

    /**
     * The three result launchers are registered during construction, before onCreate runs. Each
     * has its own MainActivityCallback mode and its own contract.
     */
    public MainActivity() {
        this.imagePickerLauncher = registerLauncher(new MainActivityCallback(this, 0), new SingleResultContract(2));
        this.singleImageLauncher = registerLauncher(new MainActivityCallback(this, 1), new SingleResultContract(0));
        this.pickerLauncher = registerLauncher(new MainActivityCallback(this, 2), new PickImagesContract());
    }

    public static final Intent buildOpenDocumentIntent(MainActivity activity, boolean imagesOnly, boolean allowMultiple) {
        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType(imagesOnly ? "image/*" : "*/*");
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", allowMultiple);
        return intent;
    }

    /**
     * Can be called from bridge or worker threads, because the message goes to a runnable posted
     * to the UI thread instead of being shown here.
     */
    public final void showToast(String message) {
        this.runOnUiThread(new ScriptRunnable(this, message, 2));
    }

    /**
     * Starts the post-pause save task only when token equals the one onPause stored and the
     * WebView exists. The token is cleared first, so a repeat of the same token does nothing. A
     * token from an older pause, or any call after onResume cleared it, is also ignored.
     */
    public final void completeFlush(String token) {
        if (NullChecks.areEqual(this.pendingFlushToken, token) && this.webView != null) {
            this.pendingFlushToken = null;
            try {
                // execute throws once onDestroy has shut the executor down; the catch drops that
                // case instead of failing the caller.
                this.saveExecutor.execute(new WebViewTask(this, 0));
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Opens the URL in another app through ACTION_VIEW. A null url throws at getClass before
     * anything is parsed.
     */
    @JavascriptInterface
    public final void openUrl(String url) {
        url.getClass();
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            // A failure such as no app to handle the URL is
            // only logged.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page entry point for the mogul pass price; see queryMogulPrice for when the request is
     * dropped.
     */
    @JavascriptInterface
    public final void requestMogulPrice() {
        this.queryMogulPrice();
    }

    /**
     * Bridge calls arrive on a WebView background thread, so the purchase for this product is
     * started from a runnable on the UI thread.
     */
    @JavascriptInterface
    public final void buyMogulPass() {
        this.runOnUiThread(new ScriptRunnable(this.mogulPassSku, this));
    }

    /**
     * Same as buyMogulPass, but for the lifetime premium product.
     */
    @JavascriptInterface
    public final void buyLifetimePremium() {
        this.runOnUiThread(new ScriptRunnable(this.lifetimePremiumSku, this));
    }

    /**
     * Queries owned in-app purchases and reports them to MainActivityCallback mode 4. Throws if
     * onCreate never assigned billingClient.
     */
    @JavascriptInterface
    public final void restorePurchase() {
        MainActivityCallback listener = new MainActivityCallback(this, 4);
        BillingConnection client;
        if ((client = this.billingClient) == null) {
            NullChecks.throwUninitialized("billingClient");
            throw null;
        }
        // submit gets the query, a 30000 ms value, a second task, and the client's handler and
        // executor. A null return means nothing was scheduled, so the listener is called directly
        // with the client's unavailable result and an empty purchase list.
        if ((BillingConnection.submit(new BillingQuery(client, listener, "inapp"), 30000L, new x0_2(client, 5, listener), client.callbackHandler(), client.executorService())) == null) {
            BillingResult result = client.unavailableResult();
            client.logResult(25, 9, result);
            listener.refreshAfterConsume(result, Collections.emptyList());
        }
    }

    /**
     * Used by the page and by configureWebView. Returns sans-serif unless, on API 34 or newer, the
     * helper returns a name that is not blank.
     */
    @JavascriptInterface
    public final String getSystemFontFamily() {
        String fontFamily = "sans-serif";
        if (Build.VERSION.SDK_INT >= 34) {
            String systemFamily = ActivityOptionsUtil.getSystemFontFamily();
            if (systemFamily != null && !TextUtil.isBlank(systemFamily)) {
                fontFamily = systemFamily;
            }
        }
        return fontFamily;
    }

    @JavascriptInterface
    public final String bundledImageDataUrl(String assetUrl) {
        assetUrl.getClass();
        // Anything other than an asset URL returns "" before any work is done.
        if (!assetUrl.startsWith("file:///android_asset/")) {
            return "";
        }
        int marker = assetUrl.indexOf("/android_asset/");
        String path = marker == -1 ? assetUrl : assetUrl.substring(marker + 15, assetUrl.length());
        // split with limit -1 and index 0 gives the text before the first '?', or the whole string
        // when there is none.
        path = path.split("\\?", -1)[0];

        path = Uri.decode(path.split("#", -1)[0]);
        path.getClass();
        String assetPath = path.replaceFirst("^(?:/+)", "");

        // Blank paths and paths containing .. are refused, and the name must then sit under
        // assets/.
        if (TextUtil.isBlank(assetPath) || assetPath.contains("..")) {
            return "";
        }
        if ((!assetPath.startsWith("assets/"))) {
            return "";
        }

        byte[] bytes;
        try {
            InputStream input = getAssets().open(assetPath);

            byte[] data;

            try {
                input.getClass();
                // Reads the whole asset into memory in 8 KiB chunks. The starting capacity is 8192
                // or the stream's available() estimate, whichever is larger.
                ByteArrayOutputStream output = new ByteArrayOutputStream(Math.max(8192, input.available()));
                byte[] chunk = new byte[8192];
                for (int count; (count = input.read(chunk)) != -1; ) output.write(chunk, 0, count);
                byte[] buffer = output.toByteArray();
                buffer.getClass();
                data = buffer;
            } catch (Throwable readError) {
                // A read failure closes the stream with the error attached and rethrows it to the
                // outer catch, which returns "".
                ResourceUtil.closeWithCause(input, readError);
                throw readError;
            }

            // Assets larger than 4 MiB are not inlined
            if (data.length > 4194304) {
                input.close();
                return "";
            } else {
                input.close();
            }

            bytes = data;
        } catch (Exception exception) {
            return "";
        }

        // The extension is the text after the last dot, lowercased with Locale.ROOT so PNG matches
        // png. A name with no dot gives "" and the jpeg default.
        int dot = assetPath.lastIndexOf('.', assetPath.length() - 1);
        String suffix = dot == -1 ? "" : assetPath.substring(dot + 1, assetPath.length());
        String extension = suffix.toLowerCase(Locale.ROOT);
        extension.getClass();
        // Any extension not listed, including jpg, is labelled image/jpeg.
        String mediaType = "image/jpeg";
        switch (extension) {
            case "png":
                mediaType = "image/png";
                break;
            case "webp":
                mediaType = "image/webp";
                break;
            case "gif":
                mediaType = "image/gif";
                break;
            case "svg":
                mediaType = "image/svg+xml";
                break;
            default:
                mediaType = "image/jpeg";
        }
        // NO_WRAP keeps the base64 on a single line, as a data URL needs.
        String encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return "data:" + mediaType + ";base64," + encoded;
    }

    /**
     * Queues a MusicBrainz lookup for path, tagged with requestId for the reply. A request that
     * fails any check gets no reply at all.
     */
    @JavascriptInterface
    public final void musicBrainzRequest(String path, String requestId) {
        path.getClass();
        requestId.getClass();
        // Requires an id of 1 to 80 characters and a path of 1 to 600 characters. The path must
        // start with recording/ or release/ and must not contain .., colon, # or backslash.
        // Example: release/abc?inc=labels passes; release/../x and recording/a#b do not.
        if (1 <= requestId.length() && requestId.length() < 81 && 1 <= path.length() && path.length() < 601 && (path.startsWith("recording/") || path.startsWith("release/")) && !path.contains("..") && !path.contains(":") && !path.contains("#") && !path.contains("\\")) {
            FetchTask task = new FetchTask(path, requestId, this, 2);
            this.musicBrainzExecutor.execute(task);
        }
    }

    /**
     * Queues a Cover Art Archive image download. Malformed URLs and URLs that fail a check are
     * dropped without a reply.
     */
    @JavascriptInterface
    public final void autoMusicCoverRequest(String url, String requestId) {
        url.getClass();
        requestId.getClass();
        URL parsed;

        try {
            parsed = new URL(url);
        } catch (Exception e) {
            return;
        }

        // The path must be /release/ or /release-group/, then a hyphenated 8-4-4-4-12 hex id, then
        // /front-250 or /front-500.
        Pattern safe = Pattern.compile("^/(release|release-group)/[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}/front-(250|500)$");

        String pathText = parsed.getPath();
        pathText.getClass();

        if (1 <= requestId.length() && requestId.length() < 81 && NullChecks.areEqual(parsed.getProtocol(), "https") && NullChecks.areEqual(parsed.getHost(), "coverartarchive.org") && safe.matcher(pathText).matches() && (parsed.getQuery()) == null && (parsed.getRef()) == null) {
            FetchTask task = new FetchTask(parsed, requestId, this, 1);
            this.coverExecutor.execute(task);
        }
    }

    /**
     * Saves a PNG data URL to the shared Pictures collection on API 29+, or to an app folder on
     * older versions, and shows a toast. Returns the content URI or the absolute path, or "" on
     * any failure.
     */
    @JavascriptInterface
    public final String exportImage(String filename, String dataUrl) {
        filename.getClass();
        dataUrl.getClass();

        Pattern replacementPattern = Pattern.compile("[^A-Za-z0-9._-]+");
        replacementPattern.getClass();
        // Each run of characters other than letters, digits, dot, underscore and dash becomes a
        // single dash; My Band!! Cover gives My-Band-Cover.
        filename = replacementPattern.matcher(filename).replaceAll("-");
        filename.getClass();
        String replacement = "-";

        String fileName;
        {
            // Strip leading and trailing dashes
            char[] chars = new char[]{replacement.charAt(0)};

            int start = 0;

            int end = filename.length() - 1;
            boolean startedMatch = false;

            // Moves start forward past dashes, then, after the first non-dash, moves end backward
            // past dashes. The inner loop compares ch with the one-entry set and leaves count at
            // -1 when they differ.
            while (start <= end) {
                boolean isMatched = false;
                char ch = filename.charAt(startedMatch ? end : start);
                int count = 0;
                while (true) {
                    boolean match = count < 1;

                    if (!match) {
                        count = -1;
                        break;
                    }

                    if (ch == chars[count]) {
                        break;
                    }

                    count++;

                }

                isMatched = count >= 0;
                if (!startedMatch) {
                    if (!isMatched) {
                        startedMatch = true;
                    } else {
                        start++;
                    }
                } else {
                    if (!isMatched) {
                        break;
                    }

                    end--;
                }
            }

            // If every character was a dash, start passes end and the slice is empty, which the
            // blank check below replaces with the default name.
            String slice = filename.subSequence(start, end + 1).toString();

            fileName = slice;
        }
        // The stem is capped at 96 characters before .png is added. A blank stem becomes
        // music-life-sim, so !!! ends up as music-life-sim.png.
        fileName = TextUtil.prefix(96, fileName);
        if (TextUtil.isBlank(fileName)) {
            fileName = "music-life-sim";
        }
        if (!StringUtil.endsWith(fileName, ".png", true)) {
            fileName = fileName.concat(".png");
        }
        // Everything after the first comma is the payload, so data:image/png;base64,AAAA yields
        // AAAA. Without a comma, the whole string is decoded.
        int comma = dataUrl.indexOf(',', 0);
        String payload = comma == -1 ? dataUrl : dataUrl.substring(comma + 1, dataUrl.length());

        byte[] bytes;
        try {
            // Invalid base64 is reported with a toast and returns "" before any file is created.
            bytes = Base64.decode(payload, Base64.DEFAULT);
        } catch (IllegalArgumentException exception) {
            showToast("Could not decode image");
            return "";
        }

        Throwable throwable;
        try {
            // API 29 and newer insert into the MediaStore Pictures collection, in the Music Life
            // Simulator subfolder.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("mime_type", "image/png");
                values.put("relative_path", Environment.DIRECTORY_PICTURES + "/Music Life Simulator");
                // The entry starts as pending and is set to 0 only after the bytes are written, so
                // a half-written image is not shown to other apps.
                values.put("is_pending", 1);
                ContentResolver resolver = getContentResolver();
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null from insert or openOutputStream ends with a toast and "", and nothing is
                // written.
                if (uri == null) {
                    showToast("Could not save image");
                    return "";
                }

                OutputStream stream = resolver.openOutputStream(uri);
                if (stream == null) {
                    showToast("Could not save image");
                    return "";
                }

                try {
                    stream.write(bytes);
                } catch (Throwable e1) {
                    // A write error closes the stream with the error attached and rethrows it to
                    // the catch below.
                    ResourceUtil.closeWithCause(stream, e1);
                    throw e1;
                }

                stream.close();
                values.clear();
                values.put("is_pending", 0);
                resolver.update(uri, values, null, null);
                this.showToast("Image saved to Pictures/Music Life Simulator");
                return uri.toString();
            }

            // On older versions the image goes to the app-specific external Pictures folder, or to
            // internal files when that folder is unavailable.
            File externalPictures = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File picturesDir = externalPictures == null ? this.getFilesDir() : externalPictures;
            File folder = new File(picturesDir, "Music Life Simulator");
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File file = new File(folder, fileName);
            bytes.getClass();
            FileOutputStream stream = new FileOutputStream(file);
            try {
                stream.write(bytes);
            } catch (Throwable e1) {
                ResourceUtil.closeWithCause(stream, e1);
                throw e1;
            }

            stream.close();
            showToast("Image saved: " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (Exception exception1) {
            throwable = exception1;
            throwable.printStackTrace();
            showToast("Could not save image");
            return "";
        }
    }

    /**
     * Writes a JSON backup to Downloads on API 29+, or to an app folder on older versions. Returns
     * a display path, or "" on failure. The name is used as given apart from the .json suffix.
     */
    @JavascriptInterface
    public final String exportSave(String filename, String json) {
        filename.getClass();
        json.getClass();
        // A name already ending in .json is kept; backup becomes backup.json.
        if (!StringUtil.endsWith(filename, ".json", false)) {
            filename = filename.concat(".json");
        }
        Throwable throwable;
        try {
            // Uses the same pending-then-publish sequence as exportImage, here in the Downloads
            // collection with type application/json.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put("_display_name", filename);
                values.put("mime_type", "application/json");
                values.put("is_pending", 1);
                ContentResolver resolver = this.getContentResolver();
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    this.showToast("Could not save backup");
                    return "";
                }
                OutputStream stream = resolver.openOutputStream(uri);
                if (stream != null) {
                    try {
                        byte[] bytes = json.getBytes(Charsets.UTF_8);
                        bytes.getClass();
                        stream.write(bytes);
                    } catch (Throwable e1) {
                        ResourceUtil.closeWithCause(stream, e1);
                        throw e1;
                    }

                    stream.close();
                }
                values.clear();
                values.put("is_pending", 0);
                resolver.update(uri, values, null, null);
                showToast("Backup saved to Downloads/".concat(filename));
                // Returns a Downloads/ label built from the name, not the content URI.
                return "Downloads/".concat(filename);
            } else {
                // On older versions the app-specific external Downloads folder is used, falling
                // back to internal files; the folder is created if missing.
                File externalDir2 = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (externalDir2 == null) {
                    externalDir2 = getFilesDir();
                }
                if (!externalDir2.exists()) {
                    externalDir2.mkdirs();
                }
                File file = new File(externalDir2, filename);
                Charset charset = Charsets.UTF_8;
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(json.getBytes(charset));
                } catch (Throwable e) {
                    ResourceUtil.closeWithCause(stream, e);
                    throw e;
                }
                stream.close();
                this.showToast("Backup saved: " + file.getAbsolutePath());
                return file.getAbsolutePath();
            }
        } catch (Exception exception) {
            throwable = exception;
        }

        // Reached only through the catch, because every successful path returns inside the try.
        throwable.printStackTrace();
        this.showToast("Could not save backup");
        return "";
    }

    /**
     * Writes synchronously on the bridge thread and returns what NativeStore.save reports. Throws
     * if onCreate has not created the store.
     */
    @JavascriptInterface
    public final boolean saveSlot(String key, String value) {
        key.getClass();
        value.getClass();
        NativeStore store = this.saveStore;
        if (store == null) {
            NullChecks.throwUninitialized("nativeSaveStore");
            throw null;
        }
        return store.save(key, value);
    }

    /**
     * Queues the write on saveExecutor with SaveStoreRunnable mode 1, so it runs before any flush
     * task queued after it; requestId travels with the task.
     */
    @JavascriptInterface
    public final void saveSlotAsync(String key, String value, String requestId) {
        key.getClass();
        value.getClass();
        requestId.getClass();
        SaveStoreRunnable task = new SaveStoreRunnable(this, key, value, requestId, 1);
        this.saveExecutor.execute(task);
    }

    /**
     * Same as saveSlotAsync, except that the runnable gets mode 0; it uses the same ordered
     * executor.
     */
    @JavascriptInterface
    public final void mergeSlotAsync(String key, String value, String requestId) {
        key.getClass();
        value.getClass();
        requestId.getClass();
        SaveStoreRunnable task = new SaveStoreRunnable(this, key, value, requestId, 0);
        this.saveExecutor.execute(task);
    }

    /**
     * A missing value comes back as "", so the page sees no difference between a missing slot and
     * an empty one.
     */
    @JavascriptInterface
    public final String loadSlot(String key) {
        key.getClass();
        NativeStore store = this.saveStore;
        if (store == null) {
            NullChecks.throwUninitialized("nativeSaveStore");
            throw null;
        }
        String value = store.load(key);
        return value == null ? "" : value;
    }

    /**
     * Looks up key in the daily and weekly backup databases in the recovery folder and returns the
     * first non-null record. Returns "" for an invalid key or when no backup holds it.
     */
    @JavascriptInterface
    public final String loadRecoverySlot(String key) {
        key.getClass();
        NativeStore store = this.saveStore;
        String recovered = null;
        if (store == null) {
            NullChecks.throwUninitialized("nativeSaveStore");
            throw null;
        }
        synchronized (store.lock) {
            if (NativeStore.isValidKey(key)) {
                List<File> candidates = Arrays.asList(new File[]{new File(store.recoveryDir(), "music-life-daily.sqlite3"),
                        new File(store.recoveryDir(), "music-life-weekly.sqlite3")});
                ArrayList<File> existing = new ArrayList<>();
                // Backups that do not exist are dropped before sorting, so an empty recovery
                // folder returns "" at once.
                for (File candidate : candidates) {
                    if (candidate.exists()) {
                        existing.add(candidate);
                    }
                }
                // Files are tried in the order of a copy sorted by FileAgeComparator(1); the first
                // file that yields a value wins.
                for (File file : CollectionUtil.sortedCopy(existing, new FileAgeComparator(1))) {
                    SQLiteDatabase db = null;
                    String value;
                    try {
                        // Opened read-only, so recovery never changes a
                        // backup file.
                        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                        db.getClass();
                        value = NativeStore.readRecord(db, key);
                    } catch (Throwable e) {
                        value = null;
                        if (db == null) {
                            continue;
                        }
                    }
                    // A found value closes this database and ends the search.
                    if (value != null) {
                        db.close();
                        recovered = value;
                        break;
                    }
                    try {
                        db.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return recovered == null ? "" : recovered;
    }

    /**
     * Synchronous counterpart of mergeSlotAsync; returns NativeStore.merge's result.
     */
    @JavascriptInterface
    public final boolean mergeSlot(String key, String value) {
        key.getClass();
        value.getClass();
        NativeStore store = this.saveStore;
        if (store == null) {
            NullChecks.throwUninitialized("nativeSaveStore");
            throw null;
        }
        return store.merge(key, value);
    }

    /**
     * Deletes key from four tables in one transaction under store.lock. Returns false for an
     * invalid key or any error, and true once every delete has run.
     */
    @JavascriptInterface
    public final boolean deleteSlot(String key) {
        key.getClass();
        NativeStore store = this.saveStore;
        if (store == null) {
            NullChecks.throwUninitialized("nativeSaveStore");
            throw null;
        }
        synchronized (store.lock) {
            if (NativeStore.isValidKey(key)) {
                SQLiteDatabase db = store.getWritableDatabase();
                try {
                    // If any delete throws, the transaction ends without being marked successful,
                    // and SQLite rolls back all four deletes.
                    db.beginTransaction();
                    db.delete("record_headers", "key=?", new String[]{key});
                    db.delete("snapshot_headers", "key=?", new String[]{key});
                    db.delete("records", "key=?", new String[]{key});
                    db.delete("snapshots", "key=?", new String[]{key});
                    db.setTransactionSuccessful();
                    // The cache entry is dropped only after every delete ran, so a failure leaves
                    // it in place along with the rolled-back rows.
                    store.dropCache(key);
                } catch (Throwable e) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                    return false;
                }
                // Ending a transaction after setTransactionSuccessful commits it.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a JSON object of summaries for slots 1 to 10, keyed by slot number as text. Slots
     * that are missing, unparsable or have a blank name are skipped.
     */
    @JavascriptInterface
    public final String listSlotSummaries() {
        try {
            NativeStore store = this.saveStore;
            if (store == null) {
                NullChecks.throwUninitialized("nativeSaveStore");
                throw null;
            }
            JSONObject out = new JSONObject();
            for (int slot = 1; slot <= 10; ++slot) {
                // Keys follow the form gameState_slot_N; slot 3 reads gameState_slot_3.
                String key = "gameState_slot_" + slot;
                String raw = store.load(key);
                if (raw == null) continue;
                Object saveBox = null;
                // A parse failure is wrapped in ErrorResult and then turned into null, so one
                // corrupt slot is skipped instead of failing the whole list.
                try {
                    saveBox = new JSONObject(raw);
                }
                catch (Throwable saveTh) {
                    saveBox = new ErrorResult(saveTh);
                }
                if (saveBox instanceof ErrorResult) {
                    saveBox = null;
                }
                JSONObject save = (JSONObject)saveBox;
                if (save == null) continue;
                JSONObject state = save.optJSONObject("state");
                // The game state may be nested under a state key or kept at the top level; both
                // are read the same way.
                if (state == null) {
                    state = save;
                }
                String rawName = state.optString("name", "");
                // Trim whitespace and Unicode space characters from both ends
                int start = 0;
                int end = rawName.length() - 1;
                boolean startFound = false;
                // Trims both ends the same way exportImage trims dashes, but treats Java
                // whitespace and Unicode space characters as blank. A name made only of spaces
                // becomes empty, and its slot is skipped.
                while (start <= end) {
                    char ch = rawName.charAt(startFound ? end : start);
                    boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
                    if (!startFound) {
                        if (!blank) {
                            startFound = true;
                        } else {
                            start++;
                        }
                    } else {
                        if (!blank) {
                            break;
                        }
                        end--;
                    }
                }
                String name = rawName.subSequence(start, end + 1).toString();
                if (!(name.length() > 0)) continue;
                // Missing fields get defaults: genre Music, fans, cash and netWorth 0, week 1, and
                // updated from savedAt or the current time. Example: slot 2 holding savedAt 1000
                // and state with name " Ana " and week 3 gives entry "2" with name Ana, week 3 and
                // updated 1000.
                JSONObject entry = new JSONObject().put("slot", slot).put("name", name).put("genre", state.optString("genre", "Music")).put("fans", state.optDouble("fans", 0.0)).put("cash", state.optDouble("cash", 0.0)).put("netWorth", state.optDouble("netWorth", 0.0)).put("week", state.optInt("week", 1)).put("updated", save.optLong("savedAt", System.currentTimeMillis()));
                // date is copied only when present and not JSON null, and keeps its original type.
                Object date = state.opt("date");
                if (date != null && date != JSONObject.NULL) {
                    entry.put("date", date);
                }
                out.put(String.valueOf(slot), entry);
            }
            return out.toString();
        } catch (Throwable thrown) {
            // A JSONException from put is a checked exception; sneakyThrow rethrows it unchanged
            // without a throws clause on this bridge method.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The page's reply to the flush request from onPause. The token goes to a runnable on the UI
     * thread, the thread where onPause and onResume also change pendingFlushToken.
     */
    @JavascriptInterface
    public final void nativeSaveFlushComplete(String token) {
        token.getClass();
        this.runOnUiThread(new ScriptRunnable(this, token, 5));
    }

    /**
     * Saves the page's last view name only if it has 1 to 64 characters, all lowercase letters,
     * digits or hyphens. Input such as Career or a/b is ignored. apply writes in the background.
     */
    @JavascriptInterface
    public final void rememberRecoveryView(String view) {
        view.getClass();
        if (!(1 <= view.length() && view.length() < 65)) {
            return;
        }
        Pattern viewPattern = Pattern.compile("[a-z0-9-]+");
        if(!(viewPattern.matcher(view).matches())) return;
        ((SharedPreferences) this.safePrefs.getValue()).edit().putString("last_safe_view", view).apply();
    }

    /**
     * Sets up the views, system bars, save store and WebView settings before loading the page, so
     * saveStore already exists when the page first calls the bridge.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.gameRoot = this.findViewById(R.id.gameRoot);
        this.webView = this.findViewById(R.id.gameWebView);
        this.applySystemBars();
        NativeStore nativeStore = new NativeStore(this.getApplicationContext());
        this.saveStore = nativeStore;

        WebView webView;
        if ((webView = this.webView) == null) {
            NullChecks.throwUninitialized("myWebView");
            throw null;
        }
        this.configureWebView(webView);
        boolean flag = false;
        // onSaveInstanceState always writes this flag, so any rebuild from saved state loads the
        // recovery fragment. A fresh launch has a null bundle and loads the plain page.
        if (savedInstanceState != null && savedInstanceState.getBoolean("recover_active_career")) {
            flag = true;
        }
        this.recoverActiveCareer = flag;
        webView = this.webView;
        if (webView == null) {
            NullChecks.throwUninitialized("myWebView");
            throw null;
        }
        String url = this.recoverActiveCareer ? "file:///android_asset/assets/index.html#mls-native-recovery" : "file:///android_asset/assets/index.html";
        webView.loadUrl(url);
        // Back presses go to ListenerRegistry, registered with this activity as the lifecycle
        // owner.
        ListenerRegistry callback = new ListenerRegistry(this);
        this.getOnBackPressedDispatcher().addCallback(this, callback);
        // The billing client is created only if the builder checks pass. Each failing check
        // reports its message and returns, leaving billingClient null. After that, restorePurchase
        // throws and queryMogulPrice does nothing.
        t0.a_2 builder = new t0.a_2(this);
        builder.c = new MainActivityCallback(this, 7);
        builder.a = new g(13);
        builder.d = true;
        if (builder.c != null) {
            if (builder.a != null) {
                builder.a.getClass();
                MainActivityCallback listener = builder.c;
                g pendingPurchases = builder.a;
                BillingConnection client;
                if (listener != null) {
                    MainActivityCallback purchasesListener = builder.c;
                    if (builder.a()) {
                        client = new c0_2(pendingPurchases, this, purchasesListener, builder);
                    } else {
                        client = new BillingConnection(pendingPurchases, this, purchasesListener, builder);
                    }
                } else if (builder.a()) {
                    client = new c0_2(pendingPurchases, this, builder);
                } else {
                    client = new BillingConnection(pendingPurchases, this, builder);
                }
                this.billingClient = client;
                client.d(new MainActivityCallback(this, 11));
                return;
            }
            a0.i_2.j("Pending purchases for one-time products must be supported.");
            return;
        }
        a0.i_2.j("Please provide a valid listener for purchases updates.");
    }

    /**
     * Clears any pending flush token, so a completion for the last pause that arrives now is
     * ignored. Then resumes the WebView and calls the page's resume hook.
     */
    @Override
    public final void onResume() {
        super.onResume();
        this.paused = false;
        if (this.webView != null) {
            this.pendingFlushToken = null;
            WebView webView = this.webView;
            if (webView != null) {
                webView.onResume();
            } else {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
            webView = this.webView;
            if (webView != null) {
                // The && guard makes the script do nothing when the page has not defined the hook.
                webView.evaluateJavascript("window.handleNativeResume && window.handleNativeResume();", null);
            } else {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
        }
        this.applySystemBars();
    }

    /**
     * Asks the page to save with a new token and schedules a runnable with the same token 5000 ms
     * later on the WebView; super.onPause runs after both.
     */
    @Override
    public final void onPause() {
        this.paused = true;
        if (this.webView != null) {
            WebView webView;
            // nanoTime gives a new token on each pause, so a reply from an older pause does not
            // match a newer one.
            String token = String.valueOf(System.nanoTime());
            this.pendingFlushToken = token;
            WebView webView2 = this.webView;
            if (webView2 != null) {
                // Pages that define flushSaveForNative receive the token; otherwise flushSaveNow
                // runs without it, if it is defined.
                webView2.evaluateJavascript("window.flushSaveForNative ? window.flushSaveForNative('" + token + "') : (window.flushSaveNow && window.flushSaveNow());", null);
                webView = this.webView;
                if (webView != null) {
                    // The delayed runnable carries the same token, so it can be checked against
                    // pendingFlushToken when it runs.
                    webView.postDelayed(new ScriptRunnable(this, token, 6), 5000L);
                    super.onPause();
                    return;
                }
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
            NullChecks.throwUninitialized("myWebView");
            throw null;
        }
        super.onPause();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        if (this.webView != null) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.evaluateJavascript("window.handleNativeMemoryPressure && window.handleNativeMemoryPressure();", null);
            } else {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // This level and every higher one, including UI hidden and
        // background, ask the page to free memory.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW && this.webView != null) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.evaluateJavascript("window.handleNativeMemoryPressure && window.handleNativeMemoryPressure();", null);
            } else {
                NullChecks.throwUninitialized("myWebView");
                throw null;
            }
        }
    }

    /**
     * Set unconditionally, so any restore from this bundle takes the recovery path in onCreate.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        outState.putBoolean("recover_active_career", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * shutdown refuses new tasks but lets queued saves and fetches finish. completeFlush catches
     * the rejection that a later submission raises.
     */
    @Override
    public final void onDestroy() {
        this.saveExecutor.shutdown();
        this.musicBrainzExecutor.shutdown();
        this.coverExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Draws content edge to edge under transparent bars, hides the bars and pads gameRoot by the
     * insets. onCreate, onResume and regained focus call it again, so the hidden state is
     * reapplied after each.
     */
    public final void applySystemBars() {
        Window window = this.getWindow();
        // API 30 and newer both call setDecorFitsSystemWindows(false); older versions set layout
        // flags instead.
        if (Build.VERSION.SDK_INT >= 35) {
            window.setDecorFitsSystemWindows(false);
        } else if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(false);
        } else {
            View decorView = window.getDecorView();
            // Content draws behind the bars on older versions.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        this.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // Turning off contrast enforcement on API 29+ keeps the system from drawing a scrim behind
        // the transparent bars.
        if (Build.VERSION.SDK_INT >= 29) {
            this.getWindow().setStatusBarContrastEnforced(false);
            this.getWindow().setNavigationBarContrastEnforced(false);
        }
        Window barsWindow = this.getWindow();
        View decorView = this.getWindow().getDecorView();
        // The status and navigation bars are hidden; a swipe shows them again for a moment.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = barsWindow.getInsetsController();
            insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            insetsController.hide(WindowInsets.Type.systemBars());
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        View view = this.gameRoot;
        if (view != null) {
            // The game is padded clear of display cutouts and of the bars while they show.
            view.setOnApplyWindowInsetsListener((padded, insets) -> {
                if (Build.VERSION.SDK_INT >= 30) {
                    Insets clear = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    padded.setPadding(clear.left, clear.top, clear.right, clear.bottom);
                } else {
                    padded.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            });
            View root = this.gameRoot;
            if (root == null) {
                NullChecks.throwUninitialized("gameRoot");
                throw null;
            }
            // Requests a new insets pass, so the listener pads the view now instead of at the next
            // layout change.
            root.requestApplyInsets();
        }
    }

    /**
     * Turns on scripting, DOM storage, database and file access, and tags the user agent. It also
     * sets both font families, exposes this activity as window.Android and installs the view and
     * chrome clients.
     */
    public final void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.getClass();

        String fontFamily = this.getSystemFontFamily();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        String userAgentString = settings.getUserAgentString();
        userAgentString.getClass();
        // The contains check stops a second call from appending the tag twice.
        if (!userAgentString.contains("MusicLifeSim/")) {
            settings.setUserAgentString(settings.getUserAgentString() + " MusicLifeSim/1.0");
        }
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setStandardFontFamily(fontFamily);
        settings.setSansSerifFontFamily(fontFamily);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Kept important even while the view is not visible.
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Only the @JavascriptInterface methods of this class can be called from the page under
        // window.Android.
        webView.addJavascriptInterface(this, "Android");
        webView.setWebViewClient(new RecoveringWebViewClient(this));
        webView.setWebChromeClient(new FileChooserChromeClient(this));
    }

    /**
     * Asks for mogul pass product details only when billingClient exists and one of its two state
     * checks passes. Otherwise it returns with no reply to the page. Results go to
     * MainActivityCallback mode 3.
     */
    public final void queryMogulPrice() {
        BillingConnection client = this.billingClient;
        if (client != null && (client.z || client.E())) {
            n_2 p = new n_2(14, false);
            p.c = this.mogulPassSku;
            p.d = "inapp";
            l_2 product = p.d();
            BillingConnection billingClient2 = this.billingClient;
            if (billingClient2 == null) {
                NullChecks.throwUninitialized("billingClient");
                throw null;
            }
            QueryProductDetailsParams paramsBuilder = new QueryProductDetailsParams();
            paramsBuilder.setProductList(Collections.singletonList(product));
            // A product list must be set on the params; otherwise the message is reported and no
            // query is sent.
            if (paramsBuilder.a != null) {
                billingClient2.queryProductDetailsAsync(new QueryProductDetailsParams(paramsBuilder), new MainActivityCallback(this, 3));
                return;
            }
            a0.i_2.j("Product list must be set to a non empty list.");
        }
    }

    /**
     * Hides the bars again whenever the window regains focus, for example after a dialog closes.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.applySystemBars();
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler needs no throws
        // clause. At run time the original exception propagates unchanged, and the method never
        // returns normally.
        throw (T) thrown;
    }

}
