/*
 * Ad stand-in: no ad network is reached. The banner is a plain placeholder view put in the given
 * container; the interstitial is a plain placeholder dialog, shown only once one is loaded.
 */
package yogurt.apps.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdMobHelper
{
	private final Activity activity;
	private boolean interstitialLoaded;

	public AdMobHelper(Activity activity)
	{
		this.activity = activity;
	}

	public void loadBannerAd(RelativeLayout container)
	{
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		container.removeAllViews();
		container.addView(banner, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 100));
	}

	/** testAds: the caller's wish for test ads; placeholders are all that this stand-in shows. */
	public void loadInterstitialAd(boolean testAds)
	{
		interstitialLoaded = true;
	}

	public boolean showInterstitialAd()
	{
		if (!interstitialLoaded)
			return false;
		interstitialLoaded = false;
		new AlertDialog.Builder(activity).setMessage("Ad").setPositiveButton("Close", null).show();
		return true;
	}
}
