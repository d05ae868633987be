/*
 * Tests billing as seen by the page: the Mogul price script, purchases, restore, and the unlocks
 * sent when the page finishes loading. BillingConnection.paid switches purchases between failing
 * and succeeding and is reset after each test. Scripts are collected by TestSupport.PageLog and
 * matched by substring.
 */
package com.my.musiclifesim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebViewClient;

import billing.BillingConnection;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
    static final String PRICE = "window.setMogulStorePrice && window.setMogulStorePrice(\"$1.99\");";
    private MainActivity activity;
    private WebViewClient client;
    private TestSupport.PageLog log;

    @Before
    public void setUp() {
        activity = TestSupport.start();
        client = shadowOf(activity.webView).getWebViewClient();
        log = new TestSupport.PageLog(activity);
    }

    @After
    public void tearDown() {
        // paid is static, so leaving it set would make later tests see purchases as owned.
        BillingConnection.paid = false;
    }

    private boolean has(String name) {
        return log.scripts.stream().anyMatch(s -> s.contains(name));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pageFinished() throws Exception {
        // The billing work started by page finish runs on the billing client's executor, which is
        // drained before any script is checked.
        client.onPageFinished(log, "file:///android_asset/assets/index.html");
        TestSupport.drain(activity.billingClient.executorService());
    }

    @Test
    public void mogulPriceReachesPageOnRequestAndPageFinish() throws Exception {
        activity.requestMogulPrice();
        idle();
        assertEquals(List.of(PRICE), log.scripts);
        log.scripts.clear();
        pageFinished();
        assertTrue(has(PRICE));
    }

    @Test
    public void purchaseUnlocksOnlyTheBoughtProductWhenPaid() {
        activity.buyLifetimePremium();
        activity.buyMogulPass();
        idle();
        // Unpaid, neither purchase sends any script containing Success.
        assertFalse(has("Success"));
        BillingConnection.paid = true;
        activity.buyLifetimePremium();
        idle();
        // Each purchase unlocks only its own product, and each also sends restorePurchaseSuccess.
        assertTrue(has("unlockPremiumSuccess") && has("restorePurchaseSuccess") && !has("unlockMogul"));
        log.scripts.clear();
        activity.buyMogulPass();
        idle();
        assertTrue(has("unlockMogulSuccess") && has("restorePurchaseSuccess") && !has("unlockPremium"));
    }

    @Test
    public void restoreFailsUnpaidAndUnlocksWhatWasBought() throws Exception {
        activity.restorePurchase();
        // The test waits on the log until the failure script appears.
        TestSupport.await(() -> has("window.restorePurchaseFailed();"));
        assertFalse(has("Success"));
        BillingConnection.paid = true;
        activity.buyMogulPass();
        idle();
        log.scripts.clear();
        activity.restorePurchase();
        TestSupport.await(() -> has("window.restorePurchaseSuccess();"));
        // After a paid Mogul purchase, restore unlocks only Mogul and reports no failure.
        assertTrue(has("unlockMogulSuccess") && !has("unlockPremium") && !has("Failed"));
    }

    @Test
    public void pageFinishUnlocksOwnedPurchasesAndIsSilentWithoutAny() throws Exception {
        pageFinished();
        // With nothing owned, page finish sends only the price script.
        assertEquals(List.of(PRICE), log.scripts);
        BillingConnection.paid = true;
        activity.buyLifetimePremium();
        idle();
        log.scripts.clear();
        pageFinished();
        // Once premium is bought, page finish repeats its unlock and the restore success.
        assertTrue(has("unlockPremiumSuccess") && has("restorePurchaseSuccess") && !has("unlockMogul"));
    }
}
