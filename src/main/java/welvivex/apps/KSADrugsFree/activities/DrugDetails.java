/*
 * Shows one drug, chosen by the INTENT_DRUG_ID extra: its name, form, price and company, plus its
 * active ingredients as tappable rows. It adds the drug to the recent list and then looks up
 * similar drugs on a background thread. Meanwhile onCreate starts in-app billing setup, whose
 * inventory query writes the static subscription flag. That flag gates the similar-drugs screen
 * and the ingredient list toggle. onDestroy unregisters the purchase receiver and disposes the
 * helper, setting it to null. Every billing callback checks for that null and stops.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.entities.AI;
import welvivex.apps.KSADrugsFree.entities.Company;
import welvivex.apps.KSADrugsFree.entities.Drug;
import welvivex.apps.KSADrugsFree.managers.DataManager;
import welvivex.apps.KSADrugsFree.managers.RecentItemsManager;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

public class DrugDetails extends MasterActivity implements MasterInterface, IabBroadcastReceiver.IabBroadcastListener {

	TextView				txtName;
	TextView				txtCompany;
	TextView				txtForm;
	TextView				txtPrice;
	TextView				txtLE;
	TextView				txtAILabel;
	LinearLayout			lvAIs;
	
	/**
	 * Copied here by initDrugSimilars so the background task can read them.
	 */
	String					medId, formId;
	List<AI>				ais;
	/**
	 * Written by the background search. onPostExecute and openSimilarDrugs read it, and it is sent
	 * under SIMILAR_DRUG_IDS.
	 */
	String					similarsId;
	
	  /**
	   * Static, so every DrugDetails instance shares it. It is distinct from
	   * Home.mSubscribedToFullFeatures. It starts true and turns false only after an inventory
	   * query succeeds without a verified subscription purchase.
	   */
	  public static  boolean  mSubscribedToFullFeatures=true;
	 static final String TAG = "KSADrugs";

	 // SKU of the subscription
	 static final String KSA_drug_subscription = "ksasubscriptionid";

	
	 /**
	  * Created only after billing setup succeeds, so onDestroy unregisters it only when non-null.
	  */
	 IabBroadcastReceiver mBroadcastReceiver;
     /**
      * Set to null in onDestroy. Every billing callback checks for that and returns.
      */
     IabHelper mHelper;
     
     

	 static final int RC_REQUEST = 10001; // (arbitrary) request code for the purchase flow 
	
	 // Listener that's called when we finish querying the items and subscriptions we own

	 IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	 {
	 	// A failed query reports the error and leaves the subscription flag at its previous value.
	 	@Override
	 	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	 		Log.d(TAG, "Query inventory finished.");

	 		// Have we been disposed of in the meantime? If so, quit. 
	 		if (mHelper == null) 
	 			return;
	 		
	 		// Is it a failure? 
	 		if (result.isFailure()) {
	 			complain("Failed to query inventory: " + result);
	 			return;
	 			}

	 		Log.d(TAG, "Query inventory was successful.");

	 		/*
	 		 * Check for items we own. Notice that for each purchase, we check 
	 		 * the developer payload to see if it's correct! See
	 		 * verifyDeveloperPayload().
	 		 */
	 		// Do we have the subscription?
	 		Purchase DrugsYearly = inventory.getPurchase(KSA_drug_subscription);
            inventory.getSkuDetails(KSA_drug_subscription);
	 		  // True only when the subscription purchase exists and passes verifyDeveloperPayload.
	 		  mSubscribedToFullFeatures = (DrugsYearly != null && verifyDeveloperPayload(DrugsYearly));
	 		  Log.d(TAG, "User " + (   (mSubscribedToFullFeatures) ? "HAS" : "DOES NOT HAVE") + " infinite Drugs subscription.");
	 		 }

	 };
	
	
	 
	 // Callback for when a purchase is finished
     IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
     {
         // A failed or unverified purchase returns without changing the flag or showing an error.
         // Only a purchase of the subscription SKU sets the flag, and it can only set it to true.
         public void onIabPurchaseFinished(IabResult result, Purchase purchase)
         {
             Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

             // if we were disposed of in the meantime, quit.
             if (mHelper == null) 
                 return;

             if (result.isFailure()) 
             {
                 return;
             	}
             if(!verifyDeveloperPayload(purchase)) 
             {
                 return;
             	}

             Log.d(TAG, "Purchase successful.");
             

             if (purchase.getSku().equals(KSA_drug_subscription))
             {
            	 mSubscribedToFullFeatures=true;
             }

     		}
     };
     
	/**
	 * The tag is the ingredient id stored as a Long in populateDrugDetails, so String.valueOf
	 * turns 42L into "42" for INTENT_AI_ID.
	 */
	View.OnClickListener	onlvAIsListItemClickListener	= 
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(DrugDetails.this, AIDetails.class);

				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_AI);
				intent.putExtra(Constants.INTENT_AI_ID, String.valueOf(v.getTag()));

				startActivity(intent);

			}
			catch(Exception e)
			{
				handleExcepion(e);
			}
		}
	};
	
	View.OnClickListener	onlvCategoriesListItemClickListener	= 
			new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = new Intent(DrugDetails.this, DrugList.class);

				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_CATEGORY);
				intent.putExtra(Constants.INTENT_CATEGORY, String.valueOf(v.getTag()));

				startActivity(intent);

			}
			catch(Exception e)
			{
				handleExcepion(e);
			}
		}
	};
		
	/**
	 * Attached only once the background search finds similars. Users without the subscription get
	 * the subscription dialog instead of the list.
	 */
	View.OnClickListener	openSimilarDrugs	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!mSubscribedToFullFeatures)
					SubscriptionAlert();
				else {
					Intent	intent	= new Intent(DrugDetails.this, DrugList.class);

					intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_SIMILAR);
					intent.putExtra(Constants.SIMILAR_DRUG_IDS, similarsId);
					
					startActivity(intent);
				}
			}
			catch(Exception e)
			{
				handleExcepion(e);
			}
		}
	};

	/**
	 * initViews must run before setFonts and handleRTL, which use its views. Billing setup is
	 * started before the details are filled, so the inventory query runs alongside. The banner ad
	 * loads regardless of the subscription flag.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_drug_details);
			
			initViews();
			setFonts();

			if(onArabic())
				handleRTL();
			
			super.setScreenTitle(getString(R.string.details));
			StartSetupQuaryInventory();
			populateDrugDetails();
			
			loadBottomBannerAd();
		}
		catch(Exception e)
		{
			super.handleExcepion(e);
		}
	}
	
	 /**
	  * The helper is built with the key from the LICENSE_KEY string resource. Setup finishes
	  * asynchronously in the listener below.
	  */
	 public void StartSetupQuaryInventory()
	 {

         String base64EncodedPublicKey = getString(R.string.LICENSE_KEY);

         Log.d(TAG, "Creating IAB helper.");
         mHelper = new IabHelper(this, base64EncodedPublicKey);

         // Start setup. This is asynchronous and the specified listener
         // will be called once setup completes.
         Log.d(TAG, "Starting setup.");
         mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
         {
             public void onIabSetupFinished(IabResult result) 
             {
                 Log.d(TAG, "Setup finished.");

                 // A failed setup reports the error and stops before the receiver is registered or
                 // the inventory is queried.
                 if (!result.isSuccess()) 
                 {
                     complain("Problem setting up in-app billing: " + result);
                     return;
                 }

                 // Have we been disposed of in the meantime? If so, quit.
                 if (mHelper == null) return;

                 // Dynamically register for broadcast messages about updated purchases.
                 // The receiver must be registered after IabHelper is setup.
                 mBroadcastReceiver = new IabBroadcastReceiver(DrugDetails.this);
                 // The receiver calls receivedBroadcast on this activity when purchases change,
                 // which queries the inventory again.
                 IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                 registerReceiver(mBroadcastReceiver, broadcastFilter);
                 
                 ArrayList<String> skulKeys = new ArrayList<String>();
                 skulKeys.add(KSA_drug_subscription);
                 
                 Log.d(TAG, "Setup successful. Querying inventory.");
				    try
				    {
				        // The true argument together with the SKU list asks for details of the
				        // subscription as well as owned purchases. Any exception here shows the
				        // same message.
				        mHelper.queryInventoryAsync(true,skulKeys ,  mGotInventoryListener);
				    }
				    catch (Exception e)
				    {
				        complain("Error querying inventory. Another async operation in progress.");
				    }
             	}
         	});
	 }
	
	 /**
	  * Undoes the registerReceiver from setup. Clearing mHelper stops any billing callback that
	  * arrives later.
	  */
	 @Override
	 public void onDestroy() {
	 super.onDestroy();

	 if (mBroadcastReceiver != null)
	 {
	 unregisterReceiver(mBroadcastReceiver);
	 }

	 Log.d(TAG, "Destroying helper.");
	 if (mHelper != null)
	 {
	 	mHelper.dispose();
	 	mHelper = null;
	 }
	 }

	/** Verifies the developer payload of a purchase; the payload is not checked, so every purchase is accepted. */
	  boolean verifyDeveloperPayload(Purchase p)
	 {
	 String payload = p.getDeveloperPayload();

	 return true;
	 }

	 /**
	  * Logs the message as an error and shows it in a dialog.
	  */
	 void complain(String message)
	 {
	 Log.e(TAG, "**** Easy Drug Error: " + message);
	 alert("Error: " + message);
	 }

	 void alert(String message)
	 {
	 AlertDialog.Builder bld = new AlertDialog.Builder(this);
	 bld.setMessage(message);
	 // A null listener means the OK button only dismisses the dialog.
	 bld.setNeutralButton("OK", null);
	 Log.d(TAG, "Showing alert dialog: " + message);
	 bld.create().show();
	 }
	 /**
	  * The helper handles the result first, which is how the purchase flow reaches
	  * mPurchaseFinishedListener. Results it does not handle, and all results once the helper is
	  * gone, go to the superclass.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
	 Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
	 if (mHelper == null) {
	     super.onActivityResult(requestCode, resultCode, data);
	     return;
	 }

	     // Pass on the activity result to the helper for handling
	     if(!mHelper.handleActivityResult(requestCode, resultCode, data)) 
	     {
	         // not handled by the billing helper
	         super.onActivityResult(requestCode, resultCode, data);
	     	}
	     else 
	     {
	         Log.i(TAG, "onActivityResult handled by IABUtil.");
	     	}
	 }

	/**
	 * The text is chosen by onArabic. The positive button starts the subscription purchase with
	 * RC_REQUEST, and the result comes back through onActivityResult.
	 */
	public void SubscriptionAlert()
	{
		String Message = "Subscribe NOW to get the FULL FEATURES of the application for 12 months.";
		String SubscriptionButtonText = "subscribe";
		if(onArabic())
		{
			Message = "اشترك الان للحصول على المميزات الكامله للتطبيق لمدة 12 شهر";
			SubscriptionButtonText = "اشترك";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Message)
		       .setCancelable(true)
		       .setPositiveButton(SubscriptionButtonText, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   String payload = "buyer@mail.example";
		    			try {
		    				mHelper.launchSubscriptionPurchaseFlow(DrugDetails.this, KSA_drug_subscription, RC_REQUEST,
		    				           mPurchaseFinishedListener, payload);
		    			} catch (Exception e) {
		    				// Any exception from the launch, including one from a disposed helper,
		    				// shows this message.
		    				complain("Error launching purchase flow. Another async operation in progress.");
		    			}
		           }
		       });
		builder.create().show();
	}
	@Override
	public void initViews() {
		super.initViews();
		
		txtCompany		= (TextView) findViewById(R.id.txtCompany);
		txtName			= (TextView) findViewById(R.id.txtName);
		txtForm			= (TextView) findViewById(R.id.txtForm);
		txtPrice		= (TextView) findViewById(R.id.txtPrice);
		txtLE			= (TextView) findViewById(R.id.txtLE);
		txtAILabel		= (TextView) findViewById(R.id.txtAILabel);
		
		lvAIs			= (LinearLayout) findViewById(R.id.llAIs);
	}

	/**
	 * Drug data fields use the English bold typeface; the two labels use the localized bold one.
	 */
	@Override
	public void setFonts() {
		super.setFonts();
		
		txtCompany.setTypeface(typefaceBoldEn);
		txtName.setTypeface(typefaceBoldEn);
		txtForm.setTypeface(typefaceBoldEn);
		txtPrice.setTypeface(typefaceBoldEn);
		txtLE.setTypeface(typefaceBold);
		txtAILabel.setTypeface(typefaceBold);
	}
	
	/**
	 * getExtras must not be null, or the exception reaches onCreate's handler. Each field is
	 * filled only when its lookup returns data. The drug is added to the recent list even when it
	 * is not found. Similars are searched only for a found drug.
	 */
	private void populateDrugDetails() {
		DataManager		dataManager	= new DataManager(this);
		String			drugId		= getIntent().getExtras().getString(Constants.INTENT_DRUG_ID);
		
		Drug			drug		= dataManager.getDrug(drugId);
		if (drug != null) {
			txtName.setText(drug.getName());
			txtForm.setText(drug.getFormName());
			txtPrice.setText(drug.getPrice());
		}
		
		Company			drugCompany	= dataManager.getDrugCompany(drugId);
		if (drugCompany != null)
			txtCompany.setText(drugCompany.getName());
		
		List<AI>		drugAIs		= dataManager.getDrugActiveIngredients(drugId);
		if (drugAIs != null)
			for (int i = 0; i < drugAIs.size(); i++) {

				
				TextView itemTV=new TextView(this);
				
				// The id is boxed as a Long; the ingredient click listener reads it back as text.
				itemTV.setTag(Long.valueOf(drugAIs.get(i).getId()));
				itemTV.setText(drugAIs.get(i).getName());
				itemTV.setOnClickListener(onlvAIsListItemClickListener);
				itemTV.setTextColor(getResources().getColor(R.color.appRed));
				itemTV.setTextSize(25);
				itemTV.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_details_button_bg));
				itemTV.setTypeface(typefaceRegularEn);
				itemTV.setPadding(10, 5, 10, 5);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				         LinearLayout.LayoutParams.FILL_PARENT,
				         LinearLayout.LayoutParams.WRAP_CONTENT
				         );

				lp.setMargins(10, 0, 10, 0); //left,top,right,bottom

				itemTV.setLayoutParams(lp);
				lvAIs.addView(itemTV);
				
				
				
				
				TextView concentTV=new TextView(this);

				// Concentration and unit are joined by a space, so "500" and "mg" give "500 mg".
				concentTV.setText(drugAIs.get(i).getConcentration()+" "+drugAIs.get(i).getUnit());
				
				concentTV.setTextColor(getResources().getColor(R.color.appGray));
				concentTV.setTextSize(15);
				concentTV.setTypeface(typefaceBoldEn);
				concentTV.setPadding(10, 0, 10, 0);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				         LinearLayout.LayoutParams.FILL_PARENT,
				         LinearLayout.LayoutParams.WRAP_CONTENT
				         );

				// The 20-pixel bottom margin separates each name and concentration pair from the
				// next ingredient.
				lp1.setMargins(10, 0, 10, 20); //left,top,right,bottom

				concentTV.setLayoutParams(lp1);
				lvAIs.addView(concentTV);
				
				
				
				
				
			}
		
		
		RecentItemsManager.updateRecent(drugId, Constants.RECENT_DRUGS, this);

		if (drug != null)
			initDrugSimilars(String.valueOf(drug.getId()), drug.getFormId(), drugAIs);
	}

	/**
	 * onPreExecute finds the views on the UI thread, doInBackground runs the query, and
	 * onPostExecute updates the views. An empty result shows the no-similars text and leaves the
	 * button without a listener.
	 */
	private void initDrugSimilars(String lMedId, String lFormId, List<AI> lAIs) {
		medId	= lMedId;
		formId	= lFormId;
		ais		= lAIs;
		
		new AsyncTask<Void, Void, Void>() {
			
			RelativeLayout	rlBtnSimilar;
			TextView		txtSimilar;
			
			@Override
			protected Void doInBackground(Void... params) {
				DataManager		dataManager		= new DataManager(DrugDetails.this);
				
				similarsId = dataManager.getDrugSimilars(medId, formId, ais);
				
				return null;
			}
			
			@Override
			protected void onPreExecute() {
				rlBtnSimilar	= (RelativeLayout) findViewById(R.id.rlBtnSimilar);
				txtSimilar		= (TextView) findViewById(R.id.txtSimilar);
				
				txtSimilar.setTypeface(typefaceRegular);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				if (similarsId.length() == 0)
					txtSimilar.setText(getString(R.string.no_similar_drugs_));
				else {
					txtSimilar.setText(getString(R.string.similar_drugs));
					rlBtnSimilar.setOnClickListener(openSimilarDrugs);
					rlBtnSimilar.setBackgroundResource(R.drawable.custom_pro_feature_bg);
				}
			}
			
		}.execute();
	}
	
	/**
	 * Handles only clicks on txtAILabel; any other view returns unchanged. Without the
	 * subscription it shows the subscription dialog and leaves the list as it is. Otherwise it
	 * toggles the ingredient list between visible and gone.
	 */
	public void expandCollapse(View v)
	{
	LinearLayout targetList = null;

	if (((TextView) v).getId() == R.id.txtAILabel)
	{
		if (!mSubscribedToFullFeatures)
		SubscriptionAlert();
		else
		targetList = lvAIs;
	}

	if (targetList == null)
	return;

	if (targetList.getVisibility() == View.VISIBLE)
	targetList.setVisibility(View.GONE);
	else
	targetList.setVisibility(View.VISIBLE);
	}

	@Override
	public void handleRTL() {
		RTLHelper.maketxtRTL(txtAILabel);
	}
	
	/**
	 * Re-queries the inventory so the subscription flag follows purchase changes. This call uses
	 * the overload without a SKU list.
	 */
	@Override
	  public void receivedBroadcast()
	  {
	    // received a broadcast notification that the inventory of items has changed
	    Log.d(TAG, "Received broadcast notification. Querying inventory.");
	 	    try
	 	    {
	 	        mHelper.queryInventoryAsync( mGotInventoryListener);
	 	    }
	 	    catch (Exception e)
	 	    {
	 	        complain("Error querying inventory. Another async operation in progress.");
	 	    }
	  }
}
