/*
 * Reads the ingredient id from the intent, looks the ingredient up to title the screen and records
 * the id among the recent ingredients. The drug list itself comes from DrugList's onCreate, which
 * runs first and outside the try, so a failure there is not handled by this class.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.os.Bundle;

import welvivex.apps.KSADrugsFree.entities.AI;
import welvivex.apps.KSADrugsFree.managers.DataManager;
import welvivex.apps.KSADrugsFree.managers.RecentItemsManager;

/**
 * An active ingredient: its name as the screen title, and DrugList's list of the drugs that
 * contain it (started with INTENT_DRUG_LIST_TYPE_AI and INTENT_AI_ID).
 */
public class AIDetails extends DrugList
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			String aiId = getIntent().getExtras().getString(Constants.INTENT_AI_ID);
			AI ai = new DataManager(this).getAI(aiId);
			if (ai != null)
				super.setScreenTitle(ai.getName());

			// Recorded even when the lookup returned null, so an id with no ingredient still
			// enters the recent list.
			RecentItemsManager.updateRecent(aiId, Constants.RECENT_AIS, this);
		}
		catch (Exception e)
		{
			super.handleExcepion(e);
		}
	}
}
