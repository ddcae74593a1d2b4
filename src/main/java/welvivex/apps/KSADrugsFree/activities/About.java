/*
 * Shows the about text under the screen title. onCreate inflates the layout, finds the text view,
 * sets its font and, for Arabic, right-aligns it; the steps run in this order because each one
 * needs the view that the step before it found. Any failure is passed to handleExcepion.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.os.Bundle;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;

import yogurt.apps.utils.RTLHelper;

public class About extends MasterActivity implements MasterInterface
{
	TextView txtAboutText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_about);

			initViews();
			setFonts();

			if (onArabic())
				handleRTL();

			super.setScreenTitle(getString(R.string.about));
		}
		catch (Exception e)
		{
			super.handleExcepion(e);
		}
	}

	@Override
	public void initViews()
	{
		super.initViews();
		txtAboutText = (TextView) findViewById(R.id.txtAboutText);
	}

	@Override
	public void setFonts()
	{
		super.setFonts();
		txtAboutText.setTypeface(typefaceRegular);
	}

	@Override
	public void handleRTL()
	{
		RTLHelper.maketxtRTL(txtAboutText);
	}
}
