/*
 * Sells one in-app product and records ownership in shared preferences under premiumUnlocked_key.
 * onCreate connects a BillingClient, and once setup reports OK it checks existing purchases with
 * queryPurchase and queries the product's details. It launches the purchase flow as soon as the
 * matching details arrive. Results of that flow come back through onPurchasesUpdated, which passes
 * each purchase to handlePurchase to set the flag and acknowledge the purchase. The connection is
 * ended in onDestroy.
 */
package com.widget.android.todowigdetapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper extends AppCompatActivity implements PurchasesUpdatedListener {
    BillingClient bill;

    /**
     * Used both to request the product details and to pick the matching entry from the returned
     * list.
     */
    private static final String premiumWidget = "widget_to_do_designs_007";
    /**
     * Public and static, so code outside this class can refer to the same preferences file name.
     */
    public static final String SHARED_PREFS = "com.widget.android.todo_widget_prefs";
    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar= findViewById(R.id.tool_bar_settings);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().getString(R.string.upgrade_pro));
        toolbar.setNavigationIcon(R.drawable.ic_round_arrow_back);
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());


        prefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        // The activity itself is the purchases-updated listener, so onPurchasesUpdated receives
        // the flow's results. enablePendingPurchases lets purchases arrive in the PENDING state,
        // which handlePurchase reports with a toast.
        bill = BillingClient.newBuilder(PurchaseHelper.this)
                .setListener(PurchaseHelper.this)
                .enablePendingPurchases()
                .build();
        bill.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Nothing happens on any other setup result, so no purchase flow is shown in that
                // case.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //Getting the product
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId(premiumWidget)
                                                            .setProductType(BillingClient.ProductType.INAPP)
                                                            .build()))
                                    .build();

                    //Checking the purchases
                    queryPurchase(bill);

                    // Runs asynchronously. For each returned details entry whose product ID
                    // matches, it builds flow params and launches the purchase flow from this
                    // activity, so the flow starts without a user tap once the details arrive.
                    bill.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            (billingResult1, productDetailsList) -> {
                                // process returned productDetailsList
                                for (ProductDetails product : productDetailsList) {
                                    if (premiumWidget.equals(product.getProductId())) {
                                        // Get the productDetails
                                        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                                                ImmutableList.of(
                                                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                .setProductDetails(product)
                                                                .build());

                                        BillingFlowParams billingFlowParams =
                                                BillingFlowParams.newBuilder()
                                                        .setProductDetailsParamsList(productDetailsParamsList)
                                                        .build();

                                        // Launch the purchase flow
                                        bill.launchBillingFlow(PurchaseHelper.this, billingFlowParams);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Looks up in-app purchases already owned and sets premiumUnlocked_key to true for any that is
     * PURCHASED and already acknowledged. It never sets the flag to false.
     */
    private void queryPurchase(BillingClient bill){

        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        bill.queryPurchasesAsync(
                queryPurchasesParams,
                (billingResult, list) ->{

                    for (Purchase purchase : list){
                        // Process the result
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (purchase.isAcknowledged()) {
                                prefs.edit().putBoolean("premiumUnlocked_key", true).apply();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Reads purchaseState directly from the purchase's original JSON. If the JSON parses but lacks
     * that field, it returns UNSPECIFIED_STATE. If parsing fails, it prints the error and keeps
     * the value from getPurchaseState.
     */
    int getUnmaskedPurchaseState(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        try {
            JSONObject jo = new JSONObject(purchase.getOriginalJson());
            purchaseState = jo.optInt("purchaseState", Purchase.PurchaseState.UNSPECIFIED_STATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchaseState;
    }

    /**
     * Only an OK result with a non-null list is processed. USER_CANCELED shows a toast, and every
     * other case is passed over silently.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
               handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "Purchase canceled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the premium flag as soon as the state is PURCHASED, before acknowledgement. An
     * unacknowledged purchase is then acknowledged with its token, and the callback returns to
     * MainActivity and shows a success toast. PENDING only shows a toast, and other states do
     * nothing.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            prefs.edit().putBoolean("premiumUnlocked_key", true).apply();

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult1 -> {
                   Intent intent = new Intent(PurchaseHelper.this, MainActivity.class);
                   // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity in
                   // the task and drops the activities above it, instead of stacking a new
                   // instance.
                   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Toast.makeText(this, "Purchase successful", Toast.LENGTH_SHORT).show();
                };
                bill.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "Purchase is pending", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Plays the slide-out-to-bottom exit animation after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
    }

    /**
     * Ends the billing connection that onCreate started.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bill.endConnection();
    }


}
