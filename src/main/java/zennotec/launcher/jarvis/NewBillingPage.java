/*
 * Shows a paywall for one one-time in-app product and runs the Google Play Billing steps behind
 * it. If the stored purchase flag is already set, onCreate closes the screen. Otherwise it builds
 * the billing client and connects. A good connection queries the product, and the result is posted
 * back after a short delay to fill myProductsList and unlock the button. A click sends the first
 * entry of that list into the billing flow. Purchases from the update listener, and unacknowledged
 * ones found on each resume, go to verifySubPurchase, which acknowledges them, stores the flag and
 * opens MainActivity.
 */
package zennotec.launcher.jarvis;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.common.collect.ImmutableList;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class NewBillingPage extends AppCompatActivity {
    BillingClient billingClient;
    Context context;
    int screenWidth;
    int screenHeight;
    TextView purchase_btn;
    ConstraintLayout purchaseLay;
    TextView promoText;
    ProgressBar pr_bar;
    /**
     * Empty until the delayed callback in showProducts copies the query result into it; the click
     * handler only reads index 0.
     */
    List<ProductDetails> myProductsList;
    /**
     * Main-thread handler created in onCreate; showProducts uses it to post the product result 500
     * ms later.
     */
    Handler handler;
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Only acts when Constants reports the user as in India; otherwise the button text is left as
     * is. For price "₹499" and code "INR" the text becomes the purchase label, two spaces, a
     * struck-through "₹499", two spaces, "INR", and promoText is shown.
     */
    private void updatePriceButtonForIndia(TextView button, String priceText, String currencyCode) {
        if (context == null) return;

        if (Constants.isUserInIndia(context)) {
            promoText.setVisibility(View.VISIBLE);

            SpannableString strikeThroughPrice = new SpannableString(priceText);
            // The span runs from 0 to the price length, so only the price is struck;
            // EXCLUSIVE_EXCLUSIVE keeps the text appended around it unstruck.
            strikeThroughPrice.setSpan(
                    new StrikethroughSpan(),
                    0,
                    priceText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            SpannableStringBuilder buttonText = new SpannableStringBuilder();
            buttonText.append(getString(R.string.purchase_premium));
            buttonText.append("  ");
            buttonText.append(strikeThroughPrice);
            buttonText.append("  ");
            buttonText.append(currencyCode);

            button.setText(buttonText);
        }
    }
    /**
     * On an OK setup result, control moves on to showProducts. Any other code leaves the loading
     * state from onCreate in place. A dropped connection calls this method again right away, with
     * no delay or retry limit.
     */
    void connectGooglePlayBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    showProducts();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                connectGooglePlayBilling();
            }
        });
    }

    /**
     * Returns without doing anything for a product that has no one-time offer. The outcome of a
     * launched flow does not come back here; it arrives in the PurchasesUpdatedListener set in
     * onCreate. A failed launch is only logged.
     */
    void launchPurchaseFlow(ProductDetails productDetails) {
        if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            return;
        }

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e("Billing", "Failed to launch billing flow: " + billingResult.getDebugMessage());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paywall_activity);

        // Kept as a field because the Constants helpers and toasts in the callbacks need a
        // Context.
        context = NewBillingPage.this;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if(getSupportActionBar()!=null)getSupportActionBar().hide();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("source", "app_launch");
        firebaseAnalytics.logEvent("billing_opened", params);
        purchase_btn = findViewById(R.id.purchase_btn);
        purchaseLay = findViewById(R.id.purchaseLay);
        promoText = findViewById(R.id.promoText);
        TextPaint paint = promoText.getPaint();
        paint.measureText(promoText.getText().toString());
        // The vertical gradient runs from y 0 to three times the text size. For a 40 px text size
        // the colour stops fall at 0, 60 and 120 px, and CLAMP repeats the end colours beyond
        // that.
        Shader textShader = new LinearGradient(0, 0, 0, promoText.getTextSize() * 3,
                new int[]{
                        Color.parseColor("#FF9933"), // saffron
                        Color.parseColor("#FFFFFF"), // white
                        Color.parseColor("#138808")  // green
                }, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(textShader);
        promoText.invalidate();
        pr_bar = findViewById(R.id.pr_bar);
        // Loading state: spinner shown, purchase area hidden and button disabled until
        // showProducts gets a result.
        pr_bar.setVisibility(View.VISIBLE);
        purchaseLay.setVisibility(View.INVISIBLE);
        purchase_btn.setEnabled(false);
        myProductsList = new ArrayList<>();
        handler = new Handler();
        // An owned item closes the page at once. billingClient is only built in the else branch,
        // but the rest of onCreate still runs after finish().
        if(Constants.isItemPurchased(context)) {
            Toast.makeText(context, R.string.item_already_owned, Toast.LENGTH_SHORT).show();
            purchase_btn.setVisibility(View.GONE);
            finish();
        } else {
            billingClient = BillingClient
                    .newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(@NonNull BillingResult billingResult
                                , @Nullable List<Purchase> list) {
                            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                                for(Purchase purchase : list) {
                                    verifySubPurchase(purchase);
                                }
                            }
                        }
                    }).build();

            connectGooglePlayBilling();
        }
        // Set in both branches, including when the page closes at once.
        Constants.setBillingPageOpened(this,true);
        ImageView ic_1 = findViewById(R.id.ic_1);
        ImageView ic_2 = findViewById(R.id.ic_2);
        ImageView ic_3 = findViewById(R.id.ic_3);
        ImageView ic_4 = findViewById(R.id.ic_4);
        ImageView ic_5 = findViewById(R.id.ic_5);
        ImageView ic_6 = findViewById(R.id.ic_6);
        TextView pro_text = findViewById(R.id.pro_text);
        pro_text.setTextColor(Constants.getSettingsAccentColor(context, 1f));
        // Each icon is multiplied by the accent colour got with 1f; the button background below
        // uses 0.5f.
        ic_1.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context,1f), PorterDuff.Mode.MULTIPLY);
        ic_2.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context,1f), PorterDuff.Mode.MULTIPLY);
        ic_3.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context,1f), PorterDuff.Mode.MULTIPLY);
        ic_4.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context,1f), PorterDuff.Mode.MULTIPLY);
        ic_5.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context,1f), PorterDuff.Mode.MULTIPLY);
        ic_6.getDrawable().setColorFilter(Constants.getSettingsAccentColor(context,1f), PorterDuff.Mode.MULTIPLY);
        purchase_btn.getBackground().setColorFilter(Constants.getSettingsAccentColor(context,0.5f), PorterDuff.Mode.MULTIPLY);
        // The button fades to half alpha over 300 ms. After 300 ms it fades back and the first
        // queried product is sent to the purchase flow.
        purchase_btn.setOnClickListener(v -> {
            purchase_btn.animate()
                    .alpha(0.5f)
                    .setDuration(300);

            new Handler().postDelayed(() -> {
                purchase_btn.animate()
                        .alpha(1f)
                        .setDuration(300);
                // With no products loaded, the button is disabled and stays so until a later
                // showProducts result enables it.
                if (myProductsList != null && !myProductsList.isEmpty()) {
                    ProductDetails permanentProduct = myProductsList.get(0);

                    launchPurchaseFlow(permanentProduct);
                } else {
                    Toast.makeText(context, R.string.billing_failed, Toast.LENGTH_SHORT).show();
                    purchase_btn.setEnabled(false);
                }
            }, 300);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        // Checks owned one-time products on every resume, so a purchase completed while the app
        // was away still gets acknowledged. Only PURCHASED, unacknowledged entries go on; already
        // acknowledged ones do not reopen MainActivity.
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, (queryBillingResult, list) -> {
            if (queryBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            verifySubPurchase(purchase);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks Play for the single product id. On success the views update after a 500 ms delay; on
     * failure they update at once with an error toast.
     */
    void showProducts() {
        ImmutableList<QueryProductDetailsParams.Product> productList =
                ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId("jarvis.prime.upgrade")
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (productDetailsResult, productDetailsList) -> {
                    if (productDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && productDetailsList != null
                            && !productDetailsList.isEmpty()) {

                        // The callback's list is copied before being handed to the delayed
                        // runnable.
                        List<ProductDetails> productsCopy = new ArrayList<>(productDetailsList);

                        handler.postDelayed(() -> {
                            // The activity may have closed during the 500 ms wait, so the view
                            // updates are skipped then.
                            if (isFinishing() || isDestroyed()) return;

                            pr_bar.setVisibility(View.GONE);
                            purchaseLay.setVisibility(View.VISIBLE);
                            purchase_btn.setEnabled(true);

                            if (purchase_btn != null) {
                                YoYo.with(Techniques.Shake)
                                        .delay(1500)
                                        .duration(1000)
                                        .playOn(purchase_btn);
                            }

                            myProductsList.clear();
                            myProductsList.addAll(productsCopy);

                            // Only the first product is used; its formatted price is also saved
                            // through Constants.setInAppPrice.
                            ProductDetails permanentProduct = productsCopy.get(0);
                            String price = "";

                            if (permanentProduct.getOneTimePurchaseOfferDetails() != null) {
                                price = permanentProduct.getOneTimePurchaseOfferDetails().getFormattedPrice();
                                Constants.setInAppPrice(context,price);
                            }

                            // An empty price means no one-time offer was found, so the button
                            // stays disabled instead of offering a flow that launchPurchaseFlow
                            // would refuse.
                            if (!price.isEmpty()) {
                                String buttonText = getString(R.string.purchase_premium) + " " + price;
                                purchase_btn.setText(buttonText);
                            } else {
                                purchase_btn.setEnabled(false);
                                Toast.makeText(context, getString(R.string.billing_failed), Toast.LENGTH_SHORT).show();
                            }

                        }, 500);

                    } else {
                        // Failure path: the spinner gives way to the purchase area with a disabled
                        // button. runOnUiThread is used because views are touched here.
                        runOnUiThread(() -> {
                            pr_bar.setVisibility(View.GONE);
                            purchaseLay.setVisibility(View.VISIBLE);
                            purchase_btn.setEnabled(false);
                            Toast.makeText(context, getString(R.string.billing_failed), Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }


    /**
     * Acknowledges the purchase by its token. Only an OK acknowledgement stores the purchase flag,
     * sets SHOW_PRIME_OWN and starts MainActivity; this activity is not finished here. On failure
     * nothing is stored, so the purchase stays unacknowledged and onResume tries again.
     */
    void verifySubPurchase(Purchase purchases) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchases.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
            if(billingResult1.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                Constants.setItemPurchased(context,true);
                Constants.SHOW_PRIME_OWN = true;
                Intent ready = new Intent(this,MainActivity.class);
                startActivity(ready);
            }
        });
    }

}
