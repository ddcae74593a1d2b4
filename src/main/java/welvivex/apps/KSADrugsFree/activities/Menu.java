/*
 * Menu screen that MasterActivity starts for a result. It shows Home and About entries, and when
 * one is tapped it returns that view's id and closes so the caller can navigate.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;

import yogurt.apps.utils.RTLHelper;

public class Menu extends MasterActivity implements MasterInterface
{
	TextView txtHome, txtAbout;
	
	ImageView imgHome, imgAbout;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_menu);
			
			initViews();
			setFonts();
			
			if(onArabic())
				handleRTL();
			
		}
		catch (Exception e)
		{
			super.handleExcepion(e);
		}
	}
	
	@Override
	public void initViews()
	{
		// This replaces the base initViews without calling super, because this layout has no
		// shared header, so the inherited header fields stay null here.
		txtHome = (TextView)findViewById(R.id.txtHome);
		txtAbout = (TextView)findViewById(R.id.txtAbout);
		
		
		imgHome = (ImageView)findViewById(R.id.imgHome);
		imgAbout = (ImageView)findViewById(R.id.imgAbout);
	}
	
	/**
	 * This is overridden without super for the same reason: the base setFonts would call methods
	 * on the null header views.
	 */
	@Override
	public void setFonts()
	{
		txtHome.setTypeface(typefaceBold);
		txtAbout.setTypeface(typefaceBold);
		
	}

	public void executeMenuAction(View v)
	{
		try
		{
			// The clicked view's id is the result. MasterActivity acts only on rlHome and rlAbout,
			// so this handler must be wired to those views.
			int viewId = v.getId();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("RESULT", viewId);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		catch (Exception e)
		{
			super.handleExcepion(e);
		}
	}
	
	
	public void handleRTL()
	{
		// In right-to-left locales each row is mirrored: the label moves to the left of its icon,
		// the icon pins to the right edge, and 40 is passed as the third margin argument.
		RTLHelper.maketxtRTL(txtHome);
		RTLHelper.toLeftOf(txtHome, R.id.imgHome);
		RTLHelper.alignParentRight(imgHome);
		RTLHelper.setMargin(imgHome, 0, 0, 40, 0);
		
		RTLHelper.maketxtRTL(txtAbout);
		RTLHelper.toLeftOf(txtAbout, R.id.imgAbout);
		RTLHelper.alignParentRight(imgAbout);
		RTLHelper.setMargin(imgAbout, 0, 0, 40, 0);
		
	}
}
