/*
 * Checks GoogleBillingManager against BillingClient under Robolectric. Each test starts with a
 * fresh activity, the Play Store package installed and the manager initialized with a listener
 * that records every callback as a string. Purchases become paid by setting BillingClient's static
 * sPaid field by reflection, which tearDown resets. The tests cover sku caching, empty and unpaid
 * payments, consuming paid, leftover and pending purchases exactly once, purchases consumed
 * elsewhere, and running without the Play Store.
 */
package com.garvobex.googlepay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingManagerTest {
    /**
     * Every listener callback in order, as kind or kind:orderId; the tests compare the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private final GooglePayListener listener = new GooglePayListener() {
        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onFail(String msg) {
            calls.add("fail:" + msg);
        }

        @Override
        public void onPurchaseSuccess(Purchase purchase) {
            calls.add("success:" + purchase.getOrderId());
        }

        @Override
        public void onPurchaseFail(Purchase purchase) {
            calls.add("purchaseFail:" + purchase.getOrderId());
        }
    };
    /**
     * Taken from getInstance, so it may be the same object in every test; setUp initializes it
     * again each time.
     */
    private final GoogleBillingManager manager = GoogleBillingManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // withoutPlayStoreQueryAndPayAnswerFailure removes this package and expects failures, so
        // the other tests rely on it being present.
        shadowOf(activity.getPackageManager()).installPackage(playStore);
        manager.initialize(activity, listener);
        // Lets the connection callbacks queued on the main looper run before a test begins.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // sPaid is static, so it must go back to false, or the next test would start paid.
        setPaid(false);
    }

    private static void idle() {
        // Runs only the tasks already due; tests that need delayed tasks use idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Test code alone switches the billing stand-in to paid. */
    private static void setPaid(boolean paid) throws Exception {
        set(BillingClient.class, null, "sPaid", paid);
    }

    /** Another client of the same account, set up. */
    private BillingClient otherClient(PurchasesUpdatedListener updates) {
        // A separate client whose purchase updates go to updates, not to the recorded listener.
        BillingClient client = BillingClient.newBuilder(activity).setListener(updates).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Lets the connection finish before the client is returned.
        idle();
        return client;
    }

    /** A purchase bought by another client of the same account and left unconsumed. */
    private Purchase buyElsewhere() throws Exception {
        setPaid(true);
        List<Purchase> bought = new ArrayList<>();
        // The flow's purchase arrives in this client's listener during the idle, and nothing here
        // consumes it.
        otherClient((result, purchases) -> bought.addAll(purchases))
                .launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
        idle();
        return bought.get(0);
    }

    @Test
    public void queriesCacheSkusAndUnpaidFlowCancels() {
        List<String> answers = new ArrayList<>();
        manager.querySkuDetailsInApp(Arrays.asList("gem_60", "gem_300"), null);
        idle();
        // This single-sku query answers before any idle, so it was served from the cache filled by
        // the first query, with code 0.
        manager.querySkuDetailsInApp("gem_300", (code, list) -> answers.add(code + ":" + list.get(0).getSku()));
        assertEquals(Collections.singletonList("0:gem_300"), answers);

        // gem_980 was never queried and sPaid is false, so the flow must end in exactly one
        // cancel.
        manager.pay(activity, "gem_980", "profile", "user");
        idle();
        assertEquals(Collections.singletonList("cancel"), calls);
    }

    @Test
    public void emptySkuFails() {
        manager.pay(activity, "", "profile", "user");
        idle();
        assertEquals(Collections.singletonList("fail:google pay fail,query sku is null"), calls);
    }

    @Test
    public void paidPurchaseIsConsumedThenReportedOnce() throws Exception {
        setPaid(true);
        manager.pay(activity, "gem_60", "profile", "user");
        // The scan sees the same order while it is being consumed.
        manager.queryPurchases();
        idle();
        // One callback despite two sightings of the order, whose id begins with GPA.
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("success:GPA."));

        // A scan after the consumption finds nothing new, so the count stays at one.
        manager.queryPurchases();
        idle();
        assertEquals(1, calls.size());
    }

    @Test
    public void connectionConsumesPurchasesLeftUnconsumed() throws Exception {
        Purchase left = buyElsewhere();
        // Initializing again reconnects, and the connection alone, with no query call, consumes
        // and reports the purchase bought elsewhere.
        manager.initialize(activity, listener);
        idle();
        assertEquals(Collections.singletonList("success:" + left.getOrderId()), calls);
    }

    @Test
    public void itemNotOwnedIsNotRetried() throws Exception {
        Purchase left = buyElsewhere();
        BillingClient other = otherClient((result, purchases) -> { });
        manager.queryPurchases();
        // The other client consumes the purchase while the manager's own scan is still queued, so
        // the manager finds the item no longer owned.
        other.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(left.getPurchaseToken()).build(), (result, token) -> { });
        // Thirty simulated seconds leave room for any delayed retry; the empty list means neither
        // success nor purchaseFail was reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    public void pendingPurchaseIsConsumedOncePaid() throws Exception {
        Purchase bought = buyElsewhere();
        set(Purchase.class, bought, "mPurchaseState", Purchase.PurchaseState.PENDING);
        // While the purchase reads PENDING, the scan neither consumes nor reports it.
        manager.queryPurchases();
        idle();
        assertEquals(Collections.emptyList(), calls);

        set(Purchase.class, bought, "mPurchaseState", Purchase.PurchaseState.PURCHASED);
        // Once PURCHASED, the next scan consumes it and reports success exactly once.
        manager.queryPurchases();
        idle();
        assertEquals(Collections.singletonList("success:" + bought.getOrderId()), calls);
    }

    @Test
    public void withoutPlayStoreQueryAndPayAnswerFailure() throws Exception {
        shadowOf(activity.getPackageManager()).removePackage("com.android.vending");
        manager.initialize(activity, listener);
        idle();
        // As at a first start, before any connection was made.
        set(GoogleBillingManager.class, manager, "mIsServiceConnected", false);
        List<Integer> codes = new ArrayList<>();
        manager.querySkuDetailsInApp(Collections.singletonList("gem_4800"), (code, list) -> codes.add(code));
        manager.pay(activity, "gem_4800", "profile", "user");
        idle();
        // Each call answers exactly once: the query gives SERVICE_DISCONNECTED through its
        // callback, and pay gives the same fail message as an empty sku.
        assertEquals(Collections.singletonList(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED), codes);
        assertEquals(Collections.singletonList("fail:google pay fail,query sku is null"), calls);
    }
}
