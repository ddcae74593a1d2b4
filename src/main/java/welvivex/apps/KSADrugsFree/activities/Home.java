/*
 * Home screen that opens the search and browse screens and ties three of them to a yearly in-app
 * subscription. onCreate starts the billing helper. Once setup succeeds, it registers a receiver
 * for purchase updates and queries the inventory, and the inventory listener sets the shared
 * static flag mSubscribedToFullFeatures and turns ads on when no subscription is found. openScreen
 * checks that flag before opening the gated screens and otherwise offers SubscriptionAlert, whose
 * button starts the purchase flow. The purchase result comes back through onActivityResult to the
 * helper and then to mPurchaseFinishedListener. onDestroy unregisters the receiver and disposes of
 * the helper.
 */
package welvivex.apps.KSADrugsFree.activities;

import Purchasee.IabBroadcastReceiver;
import Purchasee.IabHelper;
import Purchasee.IabResult;
import Purchasee.Inventory;
import Purchasee.Purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;

import java.util.ArrayList;

import yogurt.apps.utils.RTLHelper;

public class Home extends MasterActivity implements MasterInterface, IabBroadcastReceiver.IabBroadcastListener, android.content.DialogInterface.OnClickListener {

    TextView txtHomeSummary, txtTitleSearch, txtTitleBrowse, txtSearchDrugs, txtSearchActiveIngredients, txtByCompany, txtByActiveIngredient;
    ImageView imgTitleSearch, imgTitleBrowse, imgSearchDrugs, imgSearchActiveIngredients, imgByCompany, imgByActiveIngredient;

    // Debug Tag
    static final String TAG = "KSADrugs";
    // SKU for the yearly subscription
    static final String KSA_drug_subscription = "ksasubscriptionid";
    /**
     * The billing helper. onDestroy sets it to null, and every billing callback checks for null
     * first, so a callback that arrives after disposal does nothing.
     */
    IabHelper mHelper;
    IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Request code handed to the purchase flow. onActivityResult passes every result to mHelper,
     * which handles only the results that belong to it.
     */
    static final int RC_REQUEST = 10001;

    /**
     * Static, so every Home instance shares it and other screens keep its value. It starts true
     * and becomes false only when an inventory query finds no subscription purchase, so the gated
     * screens open until that query has answered.
     */
    public static boolean mSubscribedToFullFeatures = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home);

            initViews();
            setFonts();

            if (onArabic()) {
                handleRTL();
            }

            super.setScreenTitle(getString(R.string.home));
            // Setup is asynchronous, so onCreate returns before the subscription state is known.
            // Ads and the flag are updated later from the callbacks.
            StartSetupQuaryInventory();


        } catch (Exception e) {
            super.handleExcepion(e);
        }
    }


    public void StartSetupQuaryInventory() {
        //Query Prices
        //Query items you already purchased and maybe not consumed

        String base64EncodedPublicKey = getString(R.string.LICENSE_KEY);


        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // A failed setup only shows an error and returns. No receiver is registered in that case,
        // which is why onDestroy checks for one.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Home.this.complain("Problem setting up in-app billing: " + result);
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(Home.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.

                //ADD  ARRAY With items you need details
                ArrayList<String> skulist;
                skulist = new ArrayList<String>();
                // Only the subscription SKU is requested, so its details are fetched along with
                // the purchases the user owns.
                skulist.add(KSA_drug_subscription);

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // The helper runs one async operation at a time. An exception here is reported
                    // as another operation still in progress.
                    mHelper.queryInventoryAsync(true, skulist, mGotInventoryListener);
                } catch (Exception e) {
                    Home.this.complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }


    /**
     * Loads both the banner ad and the interstitial ad. It is called only when the inventory shows
     * no subscription.
     */
    public void EnableAdds() {
        loadBottomBannerAd();
        loadinterstitialAd();
    }

    public void onDestroy() {
        // Unregisters the receiver and disposes of the helper. Setting mHelper to null makes the
        // null checks in the listeners drop any callback that is still on its way.
        super.onDestroy();

        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * Reads the developer payload of a purchase; every purchase is accepted.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();

        return true;
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            // A null purchase means the subscription is not owned. The flag then becomes false and
            // ads are loaded.
            Purchase DrugsYearly = inventory.getPurchase(KSA_drug_subscription);
            inventory.getSkuDetails(KSA_drug_subscription);

            // If the subscription is owned, the flag is true and no ads are loaded; if it is not,
            // the flag is false and EnableAdds runs. This listener also runs after each
            // receivedBroadcast re-query, so ads are loaded again on every query that finds no
            // subscription.
            mSubscribedToFullFeatures = (DrugsYearly != null && verifyDeveloperPayload(DrugsYearly));
            // Turn on Ads
            if (!mSubscribedToFullFeatures) {
                EnableAdds();
            }
            Log.d(TAG, "User " + (mSubscribedToFullFeatures ? "HAS" : "DOES NOT HAVE") + " yearly Drugs subscription.");

        }
    };

    /**
     * Does nothing. The dialogs built in this class pass their own listener or none.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // A failed or rejected purchase returns early and leaves the flag as it was.
            if (result.isFailure()) {
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Only this SKU changes the flag. Nothing here removes ads that were already loaded.
            if (purchase.getSku().equals(KSA_drug_subscription)) {
                // bought the subscription
                mSubscribedToFullFeatures = true;
            }
        }
    };

    /**
     * Logs the message as an error and shows it in a dialog. Every billing failure in this class
     * is reported this way.
     */
    void complain(String message) {
        Log.e(TAG, "**** KSA Drug Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        // The neutral button has no listener, so tapping OK only closes the dialog.
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void initViews() {
        super.initViews();
        txtHomeSummary = (TextView) findViewById(R.id.txtHomeSummary);
        txtTitleSearch = (TextView) findViewById(R.id.txtTitleSearch);
        txtTitleBrowse = (TextView) findViewById(R.id.txtTitleBrowse);
        txtSearchDrugs = (TextView) findViewById(R.id.txtSearchDrugs);
        txtSearchActiveIngredients = (TextView) findViewById(R.id.txtSearchActiveIngredients);
        txtByCompany = (TextView) findViewById(R.id.txtByCompany);
        txtByActiveIngredient = (TextView) findViewById(R.id.txtByActiveIngredient);

        imgTitleSearch = (ImageView) findViewById(R.id.imgTitleSearch);
        imgTitleBrowse = (ImageView) findViewById(R.id.imgTitleBrowse);

        imgSearchDrugs = (ImageView) findViewById(R.id.imgSearchDrugs);
        imgSearchActiveIngredients = (ImageView) findViewById(R.id.imgSearchActiveIngredients);
        imgByCompany = (ImageView) findViewById(R.id.imgByCompany);
        imgByActiveIngredient = (ImageView) findViewById(R.id.imgByActiveIngredient);

    }

    @Override
    public void setFonts() {
        super.setFonts();
        txtHomeSummary.setTypeface(typefaceRegular);
        txtTitleSearch.setTypeface(typefaceRegular);
        txtTitleBrowse.setTypeface(typefaceRegular);
        txtSearchDrugs.setTypeface(typefaceRegular);
        txtSearchActiveIngredients.setTypeface(typefaceRegular);
        txtByCompany.setTypeface(typefaceRegular);
        txtByActiveIngredient.setTypeface(typefaceRegular);
    }


    /**
     * Receives the tapped view, whose id picks the screen to open. Drug search is always open. The
     * other three screens first check mSubscribedToFullFeatures and show SubscriptionAlert instead
     * when it is false. An id that matches no case does nothing.
     */
    public void openScreen(View v) {
        try {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.rlSearchDrugs: {
                    Intent intent = new Intent(this, SearchDrugs.class);
                    // The search-type extra tells SearchDrugs whether to search drugs or active
                    // ingredients.
                    intent.putExtra(Constants.INTENT_SEARCH_TYPE, Constants.INTENT_SEARCH_TYPE_DRUG);
                    startActivity(intent);
                    break;
                }
                case R.id.rlSearchActiveIngredients: {
                    if (mSubscribedToFullFeatures == false) {
                        SubscriptionAlert();
                        break;
                    }

                    Intent intent = new Intent(this, SearchDrugs.class);
                    intent.putExtra(Constants.INTENT_SEARCH_TYPE, Constants.INTENT_SEARCH_TYPE_AI);
                    startActivity(intent);
                    break;
                }
                case R.id.rlByCompany: {
                    if (mSubscribedToFullFeatures == false) {
                        SubscriptionAlert();
                        break;
                    }

                    Intent intent = new Intent(this, CompanyList.class);
                    startActivity(intent);
                    break;
                }
                case R.id.rlByActiveIngredient: {
                    if (mSubscribedToFullFeatures == false) {
                        SubscriptionAlert();
                        break;
                    }

                    Intent intent = new Intent(this, AIList.class);
                    startActivity(intent);
                    break;
                }
            }
        } catch (Exception e) {
            super.handleExcepion(e);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // After onDestroy has nulled mHelper, results go straight to the default handling.
        // Otherwise the helper sees each result first, and only results it does not claim fall
        // back to the default.
        if (mHelper == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.i(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Shows the offer in a cancelable dialog, in English or in Arabic when onArabic() is true. Its
     * positive button starts the subscription purchase.
     */
    public void SubscriptionAlert() {
        String Message = "Subscribe NOW to get the FULL FEATURES of the application for 12 months.";
        String SubscriptionButtonText = "subscribe";


        if (onArabic()) {
            Message = "اشترك الان للحصول على المميزات الكامله للتطبيق لمدة 12 شهر";
            SubscriptionButtonText = "اشترك";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Message)
                .setCancelable(true)
                .setPositiveButton(SubscriptionButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // This payload is sent with the purchase, and
                                // verifyDeveloperPayload reads it back from the Purchase.
                                String payload = "buyer@mail.example";

                                try {
                                    ArrayList<String> skulist;
                                    skulist = new ArrayList<String>();
                                    skulist.add(KSA_drug_subscription);
                                    // The result returns through onActivityResult and then to
                                    // mPurchaseFinishedListener. Any exception, including one from
                                    // a busy helper, ends in the same complaint.
                                    mHelper.launchSubscriptionPurchaseFlow(Home.this, KSA_drug_subscription, RC_REQUEST,
                                            mPurchaseFinishedListener, payload);
                                } catch (Exception e) {
                                    Home.this.complain("Error launching purchase flow. Another async operation in progress.");
                                }
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void handleRTL() {
        // Mirrors each row for Arabic by right-aligning the icon and placing its text to the
        // icon's left. It runs only when onArabic() is true, after initViews has found the views.
        RTLHelper.maketxtRTL(txtHomeSummary);

        RTLHelper.alignParentRight(imgTitleSearch);
        RTLHelper.maketxtRTL(txtTitleSearch);
        RTLHelper.toLeftOf(txtTitleSearch, R.id.imgTitleSearch);

        RTLHelper.maketxtRTL(txtSearchDrugs);

        RTLHelper.alignParentRight(imgTitleBrowse);
        RTLHelper.maketxtRTL(txtTitleBrowse);
        RTLHelper.toLeftOf(txtTitleBrowse, R.id.imgTitleBrowse);

        RTLHelper.maketxtRTL(txtSearchDrugs);
        RTLHelper.toLeftOf(txtSearchDrugs, R.id.imgSearchDrugs);
        RTLHelper.alignParentRight(imgSearchDrugs);
        RTLHelper.setMargin(imgSearchDrugs, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtSearchActiveIngredients);
        RTLHelper.toLeftOf(txtSearchActiveIngredients, R.id.imgSearchActiveIngredients);
        RTLHelper.alignParentRight(imgSearchActiveIngredients);
        RTLHelper.setMargin(imgSearchActiveIngredients, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtByCompany);
        RTLHelper.toLeftOf(txtByCompany, R.id.imgByCompany);
        RTLHelper.alignParentRight(imgByCompany);
        RTLHelper.setMargin(imgByCompany, 0, 0, 40, 0);

        RTLHelper.maketxtRTL(txtByActiveIngredient);
        RTLHelper.toLeftOf(txtByActiveIngredient, R.id.imgByActiveIngredient);
        RTLHelper.alignParentRight(imgByActiveIngredient);
        RTLHelper.setMargin(imgByActiveIngredient, 0, 0, 40, 0);


    }


    @Override
    public void onBackPressed() {
        try {
            // Any exception from back handling goes to handleExcepion instead of crashing the app.
            super.onBackPressed();
            finish();
        } catch (Exception e) {
            super.handleExcepion(e);
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (Exception e) {
            Home.this.complain("Error querying inventory. Another async operation in progress.");
        }
    }

}
