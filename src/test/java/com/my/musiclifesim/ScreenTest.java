/*
 * Robolectric tests that drive MainActivity through recreation, back presses, pause and resume,
 * memory trims, renderer loss, file choosing and system bars, checking the URLs it loads and the
 * scripts it evaluates. The show helper calls the chrome client's onShowFileChooser with a chosen
 * mode, accept type and intent, and cb records each answer in got. The idle helper moves the main
 * looper's clock and then drains the save executor. PageLog swaps a script-recording WebView into
 * the activity, so assertions read the scripts in order.
 */
package com.my.musiclifesim;

import static android.view.WindowInsets.Type.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * The ParseResult shadow replaces FileChooserParams.parseResult, so chooser results can be parsed
 * without a WebView provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenTest.ParseResult.class)
public class ScreenTest {
    static final String RECOVERY = "file:///android_asset/assets/index.html#mls-native-recovery";

    // No WebView provider under Robolectric.
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ParseResult {
        @Implementation
        protected static Uri[] parseResult(int code, Intent data) {
            // -1 is RESULT_OK, so OK gives the intent's one Uri and any other code gives null.
            return code == -1 ? new Uri[] {data.getData()} : null;
        }
    }

    final List<String> got = new ArrayList<>();
    final ValueCallback<Uri[]> cb = r -> got.add(Arrays.toString(r));

    boolean show(MainActivity a, int mode, String type, Intent intent) {
        return shadowOf(a.webView).getWebChromeClient().onShowFileChooser(a.webView, cb, new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[] {type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return intent; }
        });
    }

    static Intent next(MainActivity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    static void pending(MainActivity a) {
        // A dummy pending write lets a test tell whether a flush emptied pendingWrites.
        a.saveStore.pendingWrites.put("x", new core.KeyedJson("{}", ""));
    }

    static void idle(MainActivity a, long ms) throws Exception {
        // idleFor advances the fake clock, so posts delayed up to ms run; draining afterwards runs
        // executor work and what that work posts back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        TestSupport.drain(a.saveExecutor);
    }

    static String js(WebView w) {
        return shadowOf(w).getLastEvaluatedJavascript();
    }

    static String token(WebView w) {
        assertTrue(js(w).startsWith("window.flushSaveForNative ? window.flushSaveForNative('"));
        // Splitting on the single quote puts the text between the first two quotes, the flush
        // token, at index 1.
        return js(w).split("'")[1];
    }

    @Test
    public void recreationLoadsRecoveryAndRestoresRememberedViewOnce() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // "tour-" plus 59 nines is 64 characters; the test expects this first value to be kept, so
        // each of the four later values must be turned down.
        String view = "tour-" + "9".repeat(59);
        for (String v : new String[] {view, "", view + "9", "Tour", "a_b"}) {
            c.get().rememberRecoveryView(v);
        }
        MainActivity a = c.recreate().get();
        assertEquals(RECOVERY, shadowOf(a.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        TestSupport.PageLog log = new TestSupport.PageLog(a);
        client.onPageFinished(log, RECOVERY);
        assertTrue(log.scripts.get(0).contains("'mls-recovery-view',\"" + view + "\")"));
        // A second page finish must not run the restore script again, so the log still holds one
        // script.
        client.onPageFinished(log, RECOVERY);
        assertEquals(1, log.scripts.size());
    }

    @Test
    public void backGoesBackUnlessPageAnswersTrue() {
        MainActivity a = TestSupport.start();
        ShadowWebView s = shadowOf(a.webView);
        s.setCanGoBack(true);
        // Only the bare JSON true keeps the page's answer; the quoted string and null each lead to
        // one more goBack, giving 0, 1 and 2 calls.
        String[] answers = {"true", "\"true\"", "null"};
        for (int i = 0; i < 3; i++) {
            a.onBackPressed();
            assertEquals("window.handleNativeBack && window.handleNativeBack();", s.getLastEvaluatedJavascript());
            s.getLastEvaluatedJavascriptCallback().onReceiveValue(answers[i]);
            assertEquals(i, s.getGoBackInvocations());
        }
    }

    @Test
    public void pauseFlushesThenPausesWebViewUnlessResumed() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        WebView w = a.webView;
        // Pausing evaluates flushSaveForNative with a token, kept here to be answered late.
        String old = token(c.pause().get().webView);
        c.resume();
        assertEquals("window.handleNativeResume && window.handleNativeResume();", js(w));
        pending(a);
        // Answering the token of a pause that a resume has since superseded must not flush, so the
        // writes are still pending after 5000 ms.
        a.nativeSaveFlushComplete(old);
        idle(a, 5000);
        assertFalse(a.saveStore.pendingWrites.isEmpty());

        c.pause();
        // With no answer, the WebView is paused and the writes flushed only once 5000 ms have
        // passed, not at 4999.
        idle(a, 4999);
        assertFalse(shadowOf(w).wasOnPauseCalled());
        idle(a, 1);
        assertTrue(shadowOf(w).wasOnPauseCalled());
        assertTrue(a.saveStore.pendingWrites.isEmpty());

        TestSupport.PageLog log = new TestSupport.PageLog(a);
        c.resume().pause();
        // Answering the current pause's token pauses the WebView at once, without waiting out the
        // delay.
        a.nativeSaveFlushComplete(token(log));
        idle(a, 0);
        assertTrue(shadowOf(log).wasOnPauseCalled());
    }

    @Test
    public void memoryPressureReachesPageFromLowMemoryAndTrimAtTen() {
        MainActivity a = TestSupport.start();
        TestSupport.PageLog log = new TestSupport.PageLog(a);
        // Level 5 must send nothing, while level 10 and onLowMemory each send the same script
        // once.
        a.onTrimMemory(5);
        assertTrue(log.scripts.isEmpty());
        a.onTrimMemory(10);
        a.onLowMemory();
        String js = "window.handleNativeMemoryPressure && window.handleNativeMemoryPressure();";
        assertEquals(List.of(js, js), log.scripts);
    }

    @Test
    public void rendererLossRebuildsWebViewInPlace() throws Exception {
        MainActivity a = TestSupport.start();
        WebView old = a.webView;
        ((ViewGroup) a.gameRoot).addView(new View(a));
        ViewGroup.LayoutParams params = old.getLayoutParams();
        WebViewClient client = shadowOf(old).getWebViewClient();
        pending(a);
        // Renderer loss reported for some other WebView is still handled (true) but leaves the
        // game's WebView in place.
        assertTrue(client.onRenderProcessGone(new WebView(a), null));
        assertSame(old, a.findViewById(R.id.gameWebView));

        assertTrue(client.onRenderProcessGone(old, null));
        WebView fresh = a.findViewById(R.id.gameWebView);
        // The fresh WebView takes index 0 of gameRoot even though another child was added, and
        // keeps the old layout params.
        assertSame(fresh, ((ViewGroup) a.gameRoot).getChildAt(0));
        assertSame(params, fresh.getLayoutParams());
        assertEquals(RECOVERY, shadowOf(fresh).getLastLoadedUrl());
        idle(a, 0);
        assertTrue(a.saveStore.pendingWrites.isEmpty());
        shadowOf(fresh).getWebViewClient().onPageFinished(fresh, RECOVERY);
        // With no view remembered in this run, the recovery script restores "dashboard".
        assertTrue(js(fresh).contains("'mls-recovery-view',\"dashboard\")"));
    }

    @Test
    public void fileChooserPicksImagesOrLaunchesIntentAndAnswersOnce() {
        MainActivity a = TestSupport.start();
        // With a touchscreen, image types go to the system photo picker, not to the params'
        // intent.
        shadowOf(a.getPackageManager()).setSystemFeature("android.hardware.touchscreen", true);
        ShadowActivity sa = shadowOf(a);
        Uri u = Uri.parse("content://x/1");
        Intent own = new Intent("x.PICK"), d = new Intent().setData(u);

        show(a, 0, "image/png", null);
        Intent i = next(a);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, i.getAction());
        // Mode 0 is a single pick, so no maximum count is set; mode 1 below sets one.
        assertFalse(i.hasExtra(MediaStore.EXTRA_PICK_IMAGES_MAX));
        sa.receiveResult(i, 0, null);

        show(a, 1, "image/*", null);
        i = next(a);
        assertTrue(i.hasExtra(MediaStore.EXTRA_PICK_IMAGES_MAX));
        sa.receiveResult(i, -1, d);

        show(a, 0, "text/plain", own);
        sa.receiveResult(own, -1, d);
        sa.receiveResult(own, -1, d);
        // The second result for the same own intent adds nothing: each chooser is answered once.
        assertEquals(List.of("null", "[" + u + "]", "[" + u + "]"), got);

        show(a, 0, "text/plain", null);
        // With no intent of its own for a non-image type, the chooser launches a request for any
        // type.
        assertEquals("*/*", next(a).getType());
    }

    @Test
    public void failedLaunchRetriesOpenDocumentThenGivesUp() throws Exception {
        MainActivity a = TestSupport.start();
        shadowOf(a.getPackageManager()).setSystemFeature("android.hardware.touchscreen", false);
        // Without a touchscreen, even an image request uses the params' own intent.
        show(a, 0, "image/*", new Intent("x.PICK"));
        assertEquals("x.PICK", next(a).getAction());

        // From here, starting an intent with no activity to handle it fails, so a launch can fail.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(show(a, 0, "text/plain", null));
        assertEquals(List.of("null"), got);
        assertEquals("No file picker is available on this device", ShadowToast.getTextOfLatestToast());

        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "image/*");
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(a.getComponentName(), filter);
        // The own intent cannot be started, so the chooser falls back to an openable image
        // document request; in mode 1 it allows several files.
        assertTrue(show(a, 1, "image/*", new Intent("x.PICK")));
        assertTrue(next(a).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    }

    @Test
    public void systemBarsAppliedAtStartAndOnFocus() {
        MainActivity a = TestSupport.start();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, a.getWindow().getInsetsController().getSystemBarsBehavior());
        View root = a.gameRoot;
        // The listener is cleared so that the focus change below has to install it again for the
        // padding to be set.
        root.setOnApplyWindowInsetsListener(null);
        a.onWindowFocusChanged(true);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(systemBars(), Insets.of(1, 2, 3, 4))
                .setInsets(displayCutout(), Insets.of(5, 0, 0, 0)).build());
        // The left padding takes the cutout's 5 over the bars' 1; top, right and bottom come from
        // the bars.
        assertEquals(List.of(5, 2, 3, 4), List.of(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
    }
}
