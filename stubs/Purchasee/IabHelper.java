/*
 * Billing stand-in for the in-app billing helper: no store is reached and no key is made or
 * checked. Setup succeeds; the inventory holds only the SKUs that a test's own setOwned call
 * made owned, so the app starts unpaid; a purchase flow ends at once with a failure unless a
 * test's own setPurchasesAccepted call lets it go through.
 */
package Purchasee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper
{
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private static final Set<String> ownedSkus = new HashSet<String>();
	private static boolean purchasesAccepted;

	/** For tests only: makes a SKU owned, or not, in the stand-in store. */
	public static void setOwned(String sku, boolean owned)
	{
		if (owned)
			ownedSkus.add(sku);
		else
			ownedSkus.remove(sku);
	}

	/** For tests only: lets the next purchase flows go through, or fail again. */
	public static void setPurchasesAccepted(boolean accepted)
	{
		purchasesAccepted = accepted;
	}

	private OnIabPurchaseFinishedListener pendingListener;
	private int pendingRequestCode;
	private String pendingSku, pendingPayload;

	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void startSetup(OnIabSetupFinishedListener listener)
	{
		// Always succeeds at once, even if called twice; the real helper binds the billing service
		// asynchronously and throws when already set up.
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		Inventory inventory = new Inventory();
		for (String sku : ownedSkus)
			inventory.addPurchase(new Purchase(sku, ""));
		// The listener is called at once on the caller's thread, not from a background thread.
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(false, null, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload)
	{
		pendingListener = listener;
		pendingRequestCode = requestCode;
		pendingSku = sku;
		pendingPayload = payload;
		// The stand-in store answers at once, as the store's screen would through onActivityResult.
		handleActivityResult(requestCode, purchasesAccepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
	}

	/** Handles only the pending purchase flow's request code; answers false for any other. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (pendingListener == null || requestCode != pendingRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = pendingListener;
		pendingListener = null;
		// RESULT_OK succeeds even with null data, which the real helper reports as a bad response.
		if (resultCode == Activity.RESULT_OK)
		{
			ownedSkus.add(pendingSku);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(pendingSku, pendingPayload));
		}
		else
		{
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"Purchase not completed: no store is reachable"), null);
		}
		return true;
	}

	public void dispose()
	{
		// Only drops the pending flow; nothing is unbound.
		pendingListener = null;
	}
}
