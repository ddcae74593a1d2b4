/*
 * Base screen for the app's activities. onCreate hides the title bar, goes fullscreen and loads
 * the Latin or Arabic typefaces, which subclasses later apply in setFonts. Subclasses call
 * super.onCreate, set their own layout, and then call initViews and setFonts, so the views and
 * fonts exist in that order. openMenuDialog starts Menu with request code 0, and onActivityResult
 * turns the view id that Menu returns into navigation. One AdMobHelper is created lazily and
 * shared by the banner and interstitial methods.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;

import java.util.Locale;

import yogurt.apps.ads.AdMobHelper;

/**
 * The class is abstract because handleRTL from MasterInterface is not implemented here, so each
 * subclass must supply it.
 */
public abstract class MasterActivity extends Activity implements MasterInterface
{
	AdMobHelper admobHelper;
	
	TextView txtAppTitle, txtAppTitlePre, txtAppTitleProfessional, txtScreenTitle, txtSolgan;
	ImageView imgMenu;

	Typeface typefaceRegular, typefaceBold, typefaceRegularEn, typefaceBoldEn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// The no-title feature has to be requested before setContentView, which is why
			// subclasses call super.onCreate before setting their layout.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			typefaceRegularEn = Typeface.createFromAsset(getAssets(), "fonts/Economica-Regular-OTF.otf");
			typefaceBoldEn = Typeface.createFromAsset(getAssets(), "fonts/Economica-Bold-OTF.otf");
			// The *En typefaces are always Latin for fields that need them regardless of locale,
			// while typefaceRegular and typefaceBold follow the locale.
			if (!onArabic())
			{
				typefaceRegular = typefaceRegularEn;
				typefaceBold = typefaceBoldEn;
			}
			else
			{
				typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/Baseet_ar.ttf");
				// Regular and bold load the same Arabic font file, so the two look alike.
				typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Baseet_ar.ttf");
			}
		}
		catch (Exception e)
		{
			handleExcepion(e);
		}
	}

	public boolean onArabic()
	{
		Locale current = java.util.Locale.getDefault();
		// Any default language other than "en" counts here, so a French locale also returns true
		// and gets the Arabic font and the right-to-left layout.
		if (!current.getLanguage().equals("en"))
			return true;
		return false;
	}

	/**
	 * The current layout must contain all six ids. A subclass whose layout has no shared header
	 * overrides this without calling super, and these fields then stay null.
	 */
	public void initViews()
	{
		txtAppTitle = (TextView) findViewById(R.id.txtAppTitle);
		txtAppTitlePre = (TextView) findViewById(R.id.txtAppTitlePre);
		txtAppTitleProfessional = (TextView) findViewById(R.id.txtAppTitleProfessional);
		txtScreenTitle = (TextView) findViewById(R.id.txtScreenTitle);
		txtSolgan = (TextView) findViewById(R.id.txtSolgan);
		imgMenu = (ImageView) findViewById(R.id.imgMenu);
	}

	/**
	 * This must run after initViews, or these fields are still null.
	 */
	public void setFonts()
	{
		txtAppTitle.setTypeface(typefaceBold);
		txtAppTitlePre.setTypeface(typefaceBold);
		txtAppTitleProfessional.setTypeface(typefaceBold);
		txtScreenTitle.setTypeface(typefaceBold);
		txtSolgan.setTypeface(typefaceRegular);
	}

	public void setScreenTitle(String screenTitle)
	{
		txtScreenTitle.setText(screenTitle);
	}

	public void openMenuDialog(View v)
	{
		try
		{
			Intent intent = new Intent(this, Menu.class);
			// Request code 0 ties the Menu result to onActivityResult below, so a subclass that
			// overrides onActivityResult must pass code 0 on to this class.
			startActivityForResult(intent, 0);
		}
		catch (Exception e)
		{
			handleExcepion(e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 0)
		{
			if (resultCode == RESULT_OK)
			{
				try
				{
					// Menu returns the id of the clicked view. The default -1 matches neither
					// branch, so nothing happens.
					int result = data.getIntExtra("RESULT", -1);
					if (result == R.id.rlHome)
					{
						Intent intent = new Intent(this, Home.class);
						// CLEAR_TOP together with SINGLE_TOP brings back an existing Home and
						// finishes the activities above it, instead of stacking a new Home.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
					else if (result == R.id.rlAbout)
					{
						Intent intent = new Intent(this, About.class);
						startActivity(intent);
					}
				}
				catch (Exception e)
				{
					handleExcepion(e);
				}
			}
		}
	}
	
	public void handleExcepion(Exception e)
	{
	}
	
	
	
	
	///////Google Admob
		/**
		 * Request for ads from ad providers. Admob only implemented as yet
		 */
		protected void loadBottomBannerAd() 
		{
			try 
			{
				// this is the ad
				 RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.main_footer);
				
				// The helper is created on first use and then reused by loadinterstitialAd and
				// showInterstitialAd. The layout must include main_footer to hold the banner.
				if(admobHelper == null)
					admobHelper = new AdMobHelper(MasterActivity.this);
				admobHelper.loadBannerAd(mainContainer);
			} 
			catch (Exception e) 
			{
			}
		}
		
		
		
		/*Load admob interstitial*/
		protected void loadinterstitialAd()
		{
			try {
				if(admobHelper == null)
					admobHelper = new AdMobHelper(MasterActivity.this);
				admobHelper.loadInterstitialAd(true);
			} catch (Exception e) {
			}
			
		}
		
		protected boolean adsCanShow()
		{
			return true;
		}

		/**
		 * This returns false until one of the load methods has created the helper; after that the
		 * helper decides.
		 */
		protected boolean showInterstitialAd() {
			if(admobHelper == null)
				return false;
			else
				return admobHelper.showInterstitialAd();
		}
}
