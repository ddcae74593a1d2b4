/*
 * Lists every company with a letter header at each change of first letter and a tappable side
 * index, and opens the drug list for the tapped company. onCreate finds the views, sets fonts and
 * layout direction, then populateList passes the companies through an IndexedCompanyAdapter. That
 * adapter shares a ListViewAlphabeticalIndexer with buildSideIndex. Each index button stores in
 * its tag the list position it scrolls to.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.adapters.IndexedCompanyAdapter;
import welvivex.apps.KSADrugsFree.adapters.ListViewAlphabeticalIndexer;
import welvivex.apps.KSADrugsFree.entities.Company;
import welvivex.apps.KSADrugsFree.managers.DataManager;

import java.util.List;
import java.util.Locale;

import yogurt.apps.utils.RTLHelper;

public class CompanyList extends MasterActivity implements MasterInterface {

	ListView				lvCompanies;
	TextView				txtScreenSummary;
	
	LinearLayout			llSideIndexer;
	
	/**
	 * Sends the row id as a string under INTENT_COMPANY, with the company list mode, so DrugList
	 * filters by that company.
	 */
	AdapterView.OnItemClickListener		onlvCompaniesListItemClickListener	= 
								new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				Intent intent = new Intent(CompanyList.this, DrugList.class);

				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_COMPANY);
				intent.putExtra(Constants.INTENT_COMPANY, String.valueOf(id));

				startActivity(intent);

			}
			catch(Exception e)
			{
				handleExcepion(e);
			}

		}
	};
	
	/**
	 * The tag set in buildSideIndex is read back through toString and parseInt, so it must hold a
	 * whole, valid list position.
	 */
	View.OnClickListener	onIndexItemClickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lvCompanies.setSelection(Integer.parseInt(v.getTag().toString()));
		}
	};

	/**
	 * initViews must run before setFonts and populateList, which use the views it finds. The
	 * banner ad loads only when Home reports no full-features subscription.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_company_list);
			
			initViews();
			setFonts();

			if(onArabic())
				handleRTL();
			
			super.setScreenTitle(getString(R.string.companies));
			populateList();
			
			if (!Home.mSubscribedToFullFeatures)
				loadBottomBannerAd();
		}
		catch(Exception e)
		{
			super.handleExcepion(e);
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		
		lvCompanies		= (ListView) findViewById(R.id.lvCompanies);
		if(lvCompanies != null)
			lvCompanies.setOnItemClickListener(onlvCompaniesListItemClickListener);
		
		txtScreenSummary	= (TextView) findViewById(R.id.txtScreenSummary);
		llSideIndexer	= (LinearLayout) findViewById(R.id.llSideIndexer);
	}
		
	@Override
	public void setFonts() {
		super.setFonts();
		
		txtScreenSummary.setTypeface(typefaceRegular);
	}
	
	/**
	 * Compares each name's first letter, lowercased in the English locale, with the previous
	 * name's. A letter change to a-z adds a header; any other change adds the row without one, so
	 * it joins the current section. Example: Abbott, Alcon, Bayer, 3M gives a header with Abbott
	 * and Alcon, then a header with Bayer and 3M. Names must be non-empty, since charAt(0) is
	 * read.
	 */
	private void populateList() {
		DataManager		dataManager		= new DataManager(this);
		List<Company>	result			= dataManager.getAllCompanies();

		ListViewAlphabeticalIndexer	sideIndexer		= new ListViewAlphabeticalIndexer();
		IndexedCompanyAdapter		adapter			= new IndexedCompanyAdapter(this, sideIndexer);
		
		Company		currentItem		= null;
		Company		previousItem	= null;
		char		currentLetter	= ' ';
		char		previousLetter	= ' ';
		
		for (int i = 0; i < result.size(); i++) {
			currentItem = result.get(i);
			
			// The first company always opens a section, even when its name starts with a digit.
			if (i == 0) {
				adapter.addSectionHeaderItem(currentItem);
				adapter.addItem(currentItem);
			}
			else {
				previousItem	= result.get(i-1);
				currentLetter	= currentItem.getName().toLowerCase(Locale.ENGLISH).charAt(0);
				previousLetter	= previousItem.getName().toLowerCase(Locale.ENGLISH).charAt(0);

				if (currentLetter == previousLetter)
					adapter.addItem(currentItem);
				else if (currentLetter != previousLetter) {
					// only latin letters start a new section
					if (currentLetter >= 'a' && currentLetter <= 'z') {
						adapter.addSectionHeaderItem(currentItem);
						adapter.addItem(currentItem);
					}
					else
						adapter.addItem(currentItem);
				}
			}
		}
		
		// The side index is built only after every company has gone through the adapter holding
		// sideIndexer.
		lvCompanies.setAdapter(adapter);
		buildSideIndex(sideIndexer);
	}
	
	private void buildSideIndex(ListViewAlphabeticalIndexer sideIndexer) {
		for (int i = 0; i < sideIndexer.getSize(); i++) {
			TextView	txtCurrentIndex	= new TextView(this);
			
			// Ids are the entry index plus 2345, so entry 0 gets 2345 and entry 3 gets 2348.
			txtCurrentIndex.setId(i + 2345);
			txtCurrentIndex.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			txtCurrentIndex.setText(sideIndexer.getIndexString(i));
			txtCurrentIndex.setTag(sideIndexer.getIndexPointingPosition(i));
			txtCurrentIndex.setTextSize(25);
			txtCurrentIndex.setTypeface(typefaceBoldEn);
			txtCurrentIndex.setTextColor(getResources().getColor(R.color.appWhite));
			txtCurrentIndex.setGravity(Gravity.CENTER);
			txtCurrentIndex.setPadding(0, 5, 0, 5);
			txtCurrentIndex.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_index_button_bg));
			txtCurrentIndex.setOnClickListener(onIndexItemClickListener);

			llSideIndexer.addView(txtCurrentIndex);
		}
	}

	@Override
	public void handleRTL() {
		RTLHelper.maketxtRTL(txtScreenSummary);
	}
}
