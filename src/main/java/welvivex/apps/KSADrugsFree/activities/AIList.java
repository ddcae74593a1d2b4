/*
 * Shows active ingredient names in a plain list and opens AIDetails for the tapped one. onCreate
 * finds the views, sets fonts and right-to-left layout before getResult runs, because getResult
 * fills lvAIs and txtScreenSummary. getResult picks the source from the intent's list type and
 * keeps it in result, whose positions match the adapter's rows, so the click listener maps a row
 * straight back to its ingredient. A banner ad loads only while Home's static subscription flag is
 * false.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.entities.AI;
import welvivex.apps.KSADrugsFree.entities.Drug;
import welvivex.apps.KSADrugsFree.managers.DataManager;
import welvivex.apps.KSADrugsFree.managers.SmartSearchHelper;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

/** Active ingredients: all of them (from Home), or a search's, a smart search's or the recent ones. */
public class AIList extends MasterActivity implements MasterInterface
{
	ListView lvAIs;
	TextView txtScreenSummary;

	/**
	 * Matches the list rows one to one; null only until getResult runs.
	 */
	List<AI> result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_drug_list);
			initViews();
			setFonts();

			if (onArabic())
				handleRTL();
			super.setScreenTitle(getString(R.string.active_ingredients));

			getResult();

			if (!Home.mSubscribedToFullFeatures)
				loadBottomBannerAd();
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
		lvAIs = (ListView) findViewById(R.id.lvDrugs);
		lvAIs.setOnItemClickListener(onlvAIsListItemClickListener);
		txtScreenSummary = (TextView) findViewById(R.id.txtScreenSummary);
	}

	@Override
	public void setFonts()
	{
		super.setFonts();
		txtScreenSummary.setTypeface(typefaceRegular);
	}

	AdapterView.OnItemClickListener onlvAIsListItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				Intent intent = new Intent(AIList.this, AIDetails.class);
				intent.putExtra(Constants.INTENT_DRUG_LIST_TYPE, Constants.INTENT_DRUG_LIST_TYPE_AI);
				// The id goes as a string because AIDetails reads it back with getString.
				intent.putExtra(Constants.INTENT_AI_ID, String.valueOf(result.get(position).getId()));
				startActivity(intent);
			}
			catch (Exception e)
			{
				handleExcepion(e);
			}
		}
	};

	private void getResult()
	{
		DataManager dataManager = new DataManager(this);
		String listType = getIntent().getStringExtra(Constants.INTENT_DRUG_LIST_TYPE);
		String keyword = getIntent().getStringExtra(Constants.INTENT_KEYWORD);

		// A list type that matches no branch leaves result null, which the check below turns into
		// an empty list.
		if (listType == null)
			result = dataManager.getAllAIs();
		else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SEARCH))
			result = dataManager.searchAIs(keyword);
		else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SMART_SEARCH))
			result = getMostSimilarAIs(keyword, dataManager.getAllAIs());
		else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_RECENT))
			result = dataManager.getRecentAIs();

		// After this, result is never null, so the adapter and the click listener can use it
		// directly; an empty list also shows the no-results text.
		if (result == null)
			result = new ArrayList<AI>();
		List<String> names = new ArrayList<String>();
		for (AI ai : result)
			names.add(ai.getName());
		lvAIs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));

		if (result.size() == 0)
			txtScreenSummary.setText(getString(R.string.no_results_to_display));
	}

	// Ranks the ingredients' names as the drugs' smart search ranks drug names.
	private List<AI> getMostSimilarAIs(String keyword, List<AI> ais)
	{
		// Each ingredient is wrapped in a Drug carrying its id, name and score, because
		// getMostSimilarDrugs ranks only Drugs. The top ten come back as AIs with just id and
		// name. With eight ingredients all eight return, best first, and equal scores keep the
		// order of ais.
		SmartSearchHelper smartSearchHelper = new SmartSearchHelper();
		List<Drug> scored = new ArrayList<Drug>();
		for (AI ai : ais)
		{
			Drug item = new Drug();
			item.setId(ai.getId());
			item.setName(ai.getName());
			item.setSimilarity(smartSearchHelper.fuzzyCompareStrings(keyword, ai.getName()));
			scored.add(item);
		}

		List<AI> best = new ArrayList<AI>();
		for (Drug item : smartSearchHelper.getMostSimilarDrugs(10, scored))
		{
			AI ai = new AI();
			ai.setId(item.getId());
			ai.setName(item.getName());
			best.add(ai);
		}
		return best;
	}

	@Override
	public void handleRTL()
	{
		RTLHelper.maketxtRTL(txtScreenSummary);
	}
}
