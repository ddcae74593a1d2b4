/*
 * Search screen for drugs or AI names, chosen by the INTENT_SEARCH_TYPE extra. It fills an
 * autocomplete list from DataManager, and searching opens DrugList or AIList with a keyword and a
 * list type. It also sets up in-app billing, listens for purchase broadcasts and checks whether
 * the subscription SKU is owned, storing the answer in the static mSubscribedToFullFeatures. Smart
 * search and the recent list check that flag and otherwise offer the subscription, whose purchase
 * result returns through onActivityResult. onDestroy unregisters the receiver and disposes the
 * helper, and the callbacks check mHelper for null so they stop after that.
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
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.managers.DataManager;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

public class SearchDrugs extends MasterActivity implements MasterInterface , IabBroadcastReceiver.IabBroadcastListener
{

	AutoCompleteTextView editSearch;
	TextView txtBtnSearch, txtSmartSearchDesc, txtBtnSmartSearch, txtRecent;
	EditText editSmartSearch;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_search_drugs);
			
			initViews();
			setFonts();
			
			if (onArabic())
				handleRTL();
			
			initSearchViews();
			StartSetupQuaryInventory();
			
			
			// The banner depends on Home's flag, not on this class's flag, which starts true and
			// is changed only by the billing callbacks.
			if(!Home.mSubscribedToFullFeatures)
			{
			loadBottomBannerAd();
			}
			
			
		}
		catch (Exception e)
		{
			super.handleExcepion(e);
		}
	}
	
	// KSA Subscription///////////////////////////////////////
	
	
	boolean IsSearch = false; 
	
	static final String TAG = "KSADrugs";

	/**
	 * This SKU is both queried and purchased, and it is the only one that unlocks features.
	 */
	static final String KSA_drug_subscription = "ksasubscriptionid";
	
	// Does the user have the premium upgrade?
	public static boolean mSubscribedToFullFeatures = true ;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;
	/**
	 * This is assigned only after setup succeeds, so it stays null when setup fails.
	 */
	IabBroadcastReceiver mBroadcastReceiver;

	// Listener that's called when we finish querying the items we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// onDestroy sets mHelper to null after disposing it, so a result that arrives late is
			// ignored here.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			
		
			Purchase DrugsYearly = inventory.getPurchase(KSA_drug_subscription);
			inventory.getSkuDetails(KSA_drug_subscription);
			// The user counts as subscribed only when a purchase is present and
			// verifyDeveloperPayload accepts it. If no purchase is found, the static flag becomes
			// false even though it starts true.
			mSubscribedToFullFeatures = (DrugsYearly != null && verifyDeveloperPayload(DrugsYearly));
			Log.d(TAG, "User " + (mSubscribedToFullFeatures ? "HAS" : "DOES NOT HAVE")
					+ " infinite Drugs subscription.");

		}

	};
	/**
	 * This is reached through onActivityResult when the flow started in SubscriptionAlert ends.
	 * Failures leave the flag unchanged, and this listener never sets it to false.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {


			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(KSA_drug_subscription)) {
				mSubscribedToFullFeatures = true;
			}
		}
	};
	View.OnFocusChangeListener editSmartSearchOnFocusChangeListener = new View.OnFocusChangeListener()
	{
		
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			
			if(hasFocus)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				 // Only the presence of the key is checked, so any stored value hides the help.
				 // Choosing OK stores nothing, so the dialog comes back the next time the field
				 // gains focus.
				 if(prefs.contains(Constants.PREF_HELP_SMART_SEARCH))
				   {
					 return;
				   }
				   else
				   {
					   AlertDialog.Builder adb=new AlertDialog.Builder(SearchDrugs.this);
						adb.setTitle(getString(R.string.smart_search));
						adb.setMessage(getString(R.string.aprox_search_detailed_desc));
						adb.setIcon(android.R.drawable.ic_dialog_info);
						adb.setPositiveButton(getString(R.string.don_t_show_again_), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								
								
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(Constants.PREF_HELP_SMART_SEARCH, true);
								editor.commit();
								
							}
						});
						adb.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {}
						});
						adb.show();
				   }
				
				
			}
			
		}
	};
	
	
	public void StartSetupQuaryInventory() {

		String base64EncodedPublicKey = getString(R.string.LICENSE_KEY);

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous, so the flag keeps its previous value until the inventory query
		// finishes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// Dynamically register for broadcast messages about
				// updated purchases.
				mBroadcastReceiver = new IabBroadcastReceiver(SearchDrugs.this);
				// This broadcast lets receivedBroadcast query again when purchases change outside
				// this screen.
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				ArrayList<String> skulKeys = new ArrayList<String>();
				skulKeys.add(KSA_drug_subscription);

				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// Only the subscription SKU is requested. An exception here is reported as
					// another async operation holding the helper.
					mHelper.queryInventoryAsync(true, skulKeys, mGotInventoryListener);
				} catch (Exception e) {
					complain("Error querying inventory. Another async operation in progress.");
				}
			}
		});

	}
	
	// The developer payload is not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {

		p.getDeveloperPayload();

		return true;
	}

	void complain(String message) {
		// Every billing error is logged and also shown to the user in a dialog through alert.
		Log.e(TAG, "**** Easy Drug Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		if (mBroadcastReceiver != null) {
			// This is skipped when setup failed, because the receiver was never registered then.
			unregisterReceiver(mBroadcastReceiver);
		}

		// very important:
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			// The helper is disposed and then set to null, so pending billing callbacks find null
			// and return.
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (mHelper != null) {
			// The helper takes the result of its own purchase flow, sent with RC_REQUEST 10001.
			// Any other result, such as the menu's request code 0, goes on to MasterActivity.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.i(TAG, "onActivityResult handled by IABUtil.");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	public void SubscriptionAlert()
	{
		String Message = "Subscribe NOW to get the FULL FEATURES of the application for 12 months.";
		String SubscriptionButtonText = "subscribe";
		// This uses the same non-English test as the fonts, so any non-English locale gets the
		// Arabic text.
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
		    				ArrayList<String> additionalSkuList = new ArrayList<String>();
		    				additionalSkuList.add(KSA_drug_subscription);
		    				// The outcome comes back through onActivityResult with RC_REQUEST and
		    				// then reaches mPurchaseFinishedListener.
		    				mHelper.launchSubscriptionPurchaseFlow(SearchDrugs.this , KSA_drug_subscription , RC_REQUEST,
		    				           mPurchaseFinishedListener, payload);
		    			} catch (Exception e) {
		    				complain("Error launching purchase flow. Another async operation in progress.");
		    			}
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
		

	}

	
	

	// //////////////////////////////////////////////////////
	
	@Override
	public void initViews()
	{
		// super runs first so the shared header views are found before this layout's search views.
		super.initViews();
		
		editSearch = (AutoCompleteTextView) findViewById(R.id.editSearch);
		txtBtnSearch = (TextView) findViewById(R.id.txtBtnSearch);
		
		txtSmartSearchDesc = (TextView) findViewById(R.id.txtSmartSearchDesc);
		
		editSmartSearch = (EditText) findViewById(R.id.editSmartSearch);
		// The listener shows the smart search help when this field gains focus.
		editSmartSearch.setOnFocusChangeListener(editSmartSearchOnFocusChangeListener);
		
		txtBtnSmartSearch = (TextView) findViewById(R.id.txtBtnSmartSearch);
		
		txtRecent = (TextView) findViewById(R.id.txtRecent);
	}
	
	
	@Override
	public void setFonts()
	{
		super.setFonts();
		
		// The two input fields always use the English typeface, while the labels follow the
		// locale.
		editSearch.setTypeface(typefaceRegularEn);
		txtBtnSearch.setTypeface(typefaceRegular);
		txtSmartSearchDesc.setTypeface(typefaceRegular);
		editSmartSearch.setTypeface(typefaceRegularEn);
		txtBtnSmartSearch.setTypeface(typefaceRegular);
		txtRecent.setTypeface(typefaceRegular);
	}
	
	public void initSearchViews()
	{
		Bundle extras = getIntent().getExtras(); 
		// The launching intent must carry INTENT_SEARCH_TYPE. Drug search changes only the title;
		// AI search also changes both hints.
		String searchType = extras.getString(Constants.INTENT_SEARCH_TYPE);
		if(searchType.equals(Constants.INTENT_SEARCH_TYPE_DRUG))
		super.setScreenTitle(getString(R.string.search_drugs));
		else if(searchType.equals(Constants.INTENT_SEARCH_TYPE_AI))
		{
			super.setScreenTitle(getString(R.string.search_ai));
			editSearch.setHint(getString(R.string.type_ai_name_here_));
			editSmartSearch.setHint(getString(R.string.type_ai_name_here_));
		}
		
		initAutoComplete();
		
	}
	
	private void initAutoComplete()
	{
		List<String> result = null;
		Bundle extras = getIntent().getExtras(); 
		String searchType = extras.getString(Constants.INTENT_SEARCH_TYPE);
		
		DataManager dataManager = new DataManager(SearchDrugs.this);
		

		if(searchType.equals(Constants.INTENT_SEARCH_TYPE_DRUG))
			result = dataManager.getAllDrugNames();
		else if(searchType.equals(Constants.INTENT_SEARCH_TYPE_AI))
			result = dataManager.getAllAINames();
		
		
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, result);
		

		editSearch.setAdapter(adapter);
		// Suggestions appear after three typed characters, the same minimum that executeSearch
		// enforces.
		editSearch.setThreshold(3);
		
		editSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The item view passed on has neither button id, so this flag is what makes
				// executeSearch open the list using editSearch's text.
				IsSearch = true;
				
				executeSearch(view);
					

			}
		});
		
		
	}
	
	public void openRecentList(View v)
	{
		Bundle extras = getIntent().getExtras(); 
		String searchType = extras.getString(Constants.INTENT_SEARCH_TYPE);
		
		Intent intent = null;
		
		if(searchType.equals(Constants.INTENT_SEARCH_TYPE_DRUG))
		{
			intent = new Intent(SearchDrugs.this, DrugList.class);
		}
		else if(searchType.equals(Constants.INTENT_SEARCH_TYPE_AI))
		{
			intent = new Intent(SearchDrugs.this, AIList.class);
		}
		
		
		// Opening the recent list needs the subscription flag; without it the subscription prompt
		// is shown instead.
		if (mSubscribedToFullFeatures) {
			intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_RECENT);
			startActivity(intent);
		} else {
			SubscriptionAlert();
		}
	}
	
	public void executeSearch(View v)
	{
		try
		{
			String keyword = "";
			if (v.getId() == R.id.rlBtnSmartSearch)
				keyword = String.valueOf(editSmartSearch.getText());
			else
				keyword = String.valueOf(editSearch.getText());

			// The length is checked after trimming. For example, " ab " becomes "ab" with length
			// 2, so the toast is shown and no search runs.
			if (keyword.trim().length() < 3)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.enter_3_chars_as_keyword) , Toast.LENGTH_LONG).show();
				return;
			}

			Bundle extras = getIntent().getExtras(); 
			String searchType = extras.getString(Constants.INTENT_SEARCH_TYPE);
			
			Intent intent = null;
			
			if(searchType.equals(Constants.INTENT_SEARCH_TYPE_DRUG))
			{
				intent = new Intent(SearchDrugs.this, DrugList.class);

			}
			else if(searchType.equals(Constants.INTENT_SEARCH_TYPE_AI))
			{
				intent = new Intent(SearchDrugs.this, AIList.class);
			}
			
			
			// The smart search button selects the smart search list type, and every other caller,
			// including autocomplete clicks, gets plain search.
			if (v.getId() == R.id.rlBtnSmartSearch)
				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_SMART_SEARCH);
			else
				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_SEARCH);
			
			// Smart search needs the subscription. Without it the prompt is shown and no list
			// opens.
			if (v.getId() == R.id.rlBtnSmartSearch) {

				if (mSubscribedToFullFeatures) {
					intent.putExtra(Constants.INTENT_KEYWORD, keyword);
					startActivity(intent);
				} else {
					SubscriptionAlert();
				}
			}
			
			// This flag is set only by an autocomplete item click and is cleared after use, so a
			// later button press is not treated as a click.
			if(IsSearch){
				intent.putExtra(Constants.INTENT_KEYWORD, keyword);
				startActivity(intent);
				IsSearch = false;
			}
			
			
			// The plain search button opens the list without checking the subscription.
			if (v.getId() == R.id.rlBtnSearch) {
				intent.putExtra(Constants.INTENT_KEYWORD, keyword);
				startActivity(intent);
			}
			
			
			
		}
		catch (Exception e)
		{
			super.handleExcepion(e);
		}
	}

	@Override
	public void handleRTL()
	{
		// Only the description text is mirrored for right-to-left layout.
		RTLHelper.maketxtRTL(txtSmartSearchDesc);
		
	}
	
	
	//KSA
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		Log.d(TAG, "Received broadcast notification. Querying inventory.");

		try {
			// This queries again with default arguments, and mGotInventoryListener then sets the
			// flag again.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (Exception e) {
			complain("Error querying inventory. Another async operation in progress.");
		}
	}

}
