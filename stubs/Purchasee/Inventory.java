/* Billing stand-in (see IabHelper): the purchases that the stand-in store holds. */
package Purchasee;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	void addPurchase(Purchase purchase)
	{
		purchases.put(purchase.getSku(), purchase);
	}

	/** Null when the SKU is not owned. */
	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku);
	}

	/** The stand-in store has no product details, so this is always null. */
	public String getSkuDetails(String sku)
	{
		return null;
	}
}
