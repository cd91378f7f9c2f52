/*
 * Wraps the Play Billing client as one shared instance that connects, caches in-app product
 * details, launches purchases and consumes the completed ones. initialize must run first: it
 * builds the client with a purchase-update listener and connects, and a successful setup marks the
 * service live and queries unconsumed purchases. Product queries, billing flows, consumes and
 * purchase queries all pass through executeRunnable, which runs them at once while connected or
 * reconnects first. Purchases from both the update listener and the purchase query flow into
 * handlePurchase, which records in-flight orders in mPurchaseMap so each order is consumed once,
 * and reports outcomes to the GooglePayListener.
 */
package com.garvobex.googlepay.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garvobex.seasdk.btcore.common.util.BtsdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingManager {

    private GooglePayListener mPayListener;

    private BillingClient mBillingClient;

    /**
     * Set true only when setup returns OK and false when the service disconnects; executeRunnable
     * reads it to decide whether a reconnect is needed first.
     */
    private boolean mIsServiceConnected;

    /**
     * Product details keyed by SKU id, filled from every OK details response; pay and the
     * single-SKU query read it to skip a network round trip.
     */
    private Map<String, SkuDetails> mSkuMap = new HashMap<>(32);

    /**
     * Orders whose consume is in flight, keyed by order id. An entry is removed when the consume
     * succeeds or fails with a retryable error, but stays after ITEM_NOT_OWNED, so later
     * deliveries of that order are ignored.
     */
    HashMap<String, Purchase> mPurchaseMap = new HashMap<>(8);

    /**
     * Holder idiom: the nested class, and so the instance, is created on the first getInstance
     * call, and the JVM makes that class initialization thread-safe.
     */
    private static class GoogleBillingManagerHolder {
        private static final GoogleBillingManager sGoogleBillingManager = new GoogleBillingManager();
    }

    public static GoogleBillingManager getInstance() {
        return GoogleBillingManagerHolder.sGoogleBillingManager;
    }

    private GoogleBillingManager() {

    }

    private void log(String msg) {
        BtsdkLog.p("BtsdkLog_billing", msg);
    }

    private void logBillingResult(String func, @NonNull BillingResult billingResult) {
        log(func + " billingResult :" + billingResult.getResponseCode() + "," + billingResult.getDebugMessage());
    }

    /**
     * 初始化
     */
    public void initialize(Activity activity, GooglePayListener payListener) {
        mPayListener = payListener;
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener(
                        new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                                           @Nullable List<Purchase> purchases) {
                                logBillingResult("onPurchasesUpdated", billingResult);
                                // An OK code with a null list does not match USER_CANCELED either,
                                // so it falls through to onFail.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {

                                    BtsdkLog.d("onPurchasesUpdated " + purchases.toString());

                                    for (Purchase purchase : purchases) {
                                        handlePurchase(purchase);
                                    }
                                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                                    // Handle an error caused by a user cancelling the purchase flow.
                                    payListener.onCancel();
                                } else {
                                    // Handle any other error codes.
                                    payListener.onFail("google pay fail,onPurchasesUpdated code : " + billingResult.getResponseCode() + ",msg : " + billingResult.getDebugMessage());
                                }
                            }
                        }).build();
        // 连接Google play
        startConnection(null);
    }

    public void startConnection(Runnable runnable) {

        BtsdkLog.d("startConnection");
        // Each call registers a new state listener, so the task passed in belongs only to this
        // connection attempt.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                logBillingResult("onBillingSetupFinished", billingResult);
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    if (runnable != null) {
                        runnable.run();
                    }
                    // Runs after the task, once the flag is already true, so the purchase query
                    // executes directly instead of reconnecting again.
                    queryPurchases();
                } else if (runnable != null) {
                    // The task still runs, so the disconnected client answers its callback with
                    // the error.
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("onBillingServiceDisconnected");
                // With the flag cleared, the next executeRunnable call starts a fresh connection
                // before running its task.
                mIsServiceConnected = false;
            }
        });
    }

    public void querySkuDetailsInApp(List<String> skuList, @Nullable SkuDetailsListener skuDetailsListener) {
        querySkuDetails(skuList, BillingClient.SkuType.INAPP, skuDetailsListener);
    }

    public void querySkuDetailsInApp(String sku, SkuDetailsListener skuDetailsListener) {
        // A cache hit answers synchronously on the caller's thread with OK and a one-element list;
        // a miss goes to the asynchronous query.
        if (mSkuMap.get(sku) != null) {
            List<SkuDetails> skuDetails = new ArrayList<>();
            skuDetails.add(mSkuMap.get(sku));
            skuDetailsListener.onResponse(BillingClient.BillingResponseCode.OK, skuDetails);
        } else {
            List<String> skuList = new ArrayList<>(2);
            skuList.add(sku);
            querySkuDetails(skuList, BillingClient.SkuType.INAPP, skuDetailsListener);
        }
    }

    /**
     * 查询商品详情并缓存
     */
    private void querySkuDetails(final List<String> skuList, final String skuType, @Nullable final SkuDetailsListener skuDetailsListener) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Query for SKU details.
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                BtsdkLog.d("querySkuDetails skuList :" + skuList.toString());
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {

                                logBillingResult("onSkuDetailsResponse", billingResult);
                                // Details are cached only on OK, but the listener below still gets
                                // the code and list for every outcome, including errors and a null
                                // list.
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            log("onSkuDetailsResponse skuDetails: " + skuDetails.toString());
                                            mSkuMap.put(skuDetails.getSku(), skuDetails);
                                        }
                                    } else {
                                        log("onSkuDetailsResponse List<SkuDetails> is null");
                                    }
                                }
                                if (skuDetailsListener != null) {
                                    // Exceptions from the caller's listener are caught so they do
                                    // not escape into the billing library's callback.
                                    try {
                                        skuDetailsListener.onResponse(billingResult.getResponseCode(), skuDetailsList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        });
    }

    public void pay(Activity activity,
                    final String sku, final String obfuscatedProfileId, final String userId) {
        // On a cache miss the SKU is queried and the map is read again rather than the returned
        // list; if the query failed or did not return this SKU, the map still lacks it and the
        // payment fails with onFail.
        final SkuDetails skuObj = mSkuMap.get(sku);
        if (skuObj != null) {
            launchBillingFlow(activity, skuObj, obfuscatedProfileId, userId);
        } else {
            querySkuDetailsInApp(sku, new SkuDetailsListener() {
                @Override
                public void onResponse(int responseCode, @Nullable List<SkuDetails> skuDetailsList) {
                    SkuDetails skuDetails = mSkuMap.get(sku);
                    if (skuDetails != null) {
                        launchBillingFlow(activity, skuDetails, obfuscatedProfileId, userId);
                    } else {
                        mPayListener.onFail("google pay fail,query sku is null");
                    }
                }
            });
        }
    }

    private void launchBillingFlow(final Activity activity,
                                   final SkuDetails skuDetails, final String obfuscatedProfileId, final String userId) {
        executeRunnable(new Runnable() {
            @Override
            public void run() {
                // Attaches the profile id and user id to the purchase so they are carried with it.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedProfileId(obfuscatedProfileId)
                        .setObfuscatedAccountId(userId)
                        .build();
                int responseCode = mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                log("launchBillingFlow responseCode : " + responseCode);
                // Only a failure to open the purchase screen is reported here; the purchase result
                // itself arrives later through onPurchasesUpdated.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    // 启动支付失败
                    mPayListener.onFail("google pay fail,launchBillingFlow fail");
                }
            }
        });
    }


    /**
     * 处理支付成功消耗
     */
    private void handlePurchase(final Purchase purchase) {
        BtsdkLog.d("handlePurchase " + purchase.toString());
        // A pending purchase is not recorded, so its later purchased update is handled.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // 该订单已在处理中，直接返回
        if (mPurchaseMap.get(purchase.getOrderId()) == null) {
            mPurchaseMap.put(purchase.getOrderId(), purchase);
        } else {
            return;
        }

        executeRunnable(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                        logBillingResult("onConsumeResponse", billingResult);
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle the success of the consume operation.
                            mPurchaseMap.remove(purchase.getOrderId());
                            // The entry is removed before the success callback, so the order no
                            // longer blocks the map.
                            mPayListener.onPurchaseSuccess(purchase);
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                            // 已不再持有该商品 不重试
                            log("onConsumeResponse ITEM_NOT_OWNED 不重试");
                        } else {
                            // For other errors the entry is removed so that the retry passes the
                            // duplicate guard, the failure is reported, and the consume is retried
                            // after 10000 ms. This repeats every 10 seconds, with onPurchaseFail
                            // each time, until the consume succeeds or returns ITEM_NOT_OWNED.
                            mPurchaseMap.remove(purchase.getOrderId());
                            mPayListener.onPurchaseFail(purchase);
                            // The delay is scheduled on the main thread's looper, so the retry
                            // calls handlePurchase from the main thread.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BtsdkLog.d("失败10S重试handlePurchase ");
                                    handlePurchase(purchase);
                                }
                            }, 10000);
                        }
                    }
                };

                BtsdkLog.d("consumeAsync : " + purchase.toString());
                mBillingClient.consumeAsync(consumeParams, listener);
            }
        });
    }

    /**
     * 查询未消耗的商品
     */
    public void queryPurchases() {
        // Before initialize there is no client, and the call does nothing.
        if (mBillingClient != null) {
            executeRunnable(new Runnable() {
                @Override
                public void run() {
                    BtsdkLog.d("queryPurchasesAsync");
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                            logBillingResult("onQueryPurchasesResponse", billingResult);
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Each unconsumed in-app purchase, including ones left by an
                                // earlier session or an interrupted consume, is sent through
                                // handlePurchase to be consumed.
                                for (Purchase purchase : purchases) {
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the task at once only while connected. Otherwise it reconnects and runs the task once
     * setup finishes. If setup fails, the task's callback gets the client's error.
     */
    private void executeRunnable(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // Every call made while disconnected starts its own connection attempt, so several
            // calls in a row each reconnect and each run their task when their own setup finishes.
            startConnection(runnable);
        }
    }
}
