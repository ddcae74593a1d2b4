/* Billing stand-in (see IabHelper): passes a purchases-updated broadcast on to its listener. */
package Purchasee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver
{
	public interface IabBroadcastListener
	{
		void receivedBroadcast();
	}

	private final IabBroadcastListener listener;

	public IabBroadcastReceiver(IabBroadcastListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null listener throws here, while the real receiver skips the call.
		listener.receivedBroadcast();
	}
}
