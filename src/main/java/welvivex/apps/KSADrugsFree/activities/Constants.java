/*
 * Holds the string keys and values that activities share for intent extras, drug list modes, saved
 * state, recent-item lists and preferences, so sender and receiver always use the same spelling.
 */
package welvivex.apps.KSADrugsFree.activities;

public class Constants {

	// intent extras
	public static final String	INTENT_DRUG_LIST_TYPE				= "DRUG_LIST_TYPE";
	
	/**
	 * Values sent under INTENT_DRUG_LIST_TYPE; the sender also adds the matching payload, such as
	 * INTENT_COMPANY for the company mode or SIMILAR_DRUG_IDS for the similar mode.
	 */
	public static final String	INTENT_DRUG_LIST_TYPE_CATEGORY		= "DRUG_LIST_TYPE_CATEGORY";
	public static final String	INTENT_DRUG_LIST_TYPE_COMPANY		= "DRUG_LIST_TYPE_COMPANY";
	public static final String	INTENT_DRUG_LIST_TYPE_AI			= "DRUG_LIST_TYPE_AI";
	public static final String	INTENT_DRUG_LIST_TYPE_SEARCH		= "DRUG_LIST_TYPE_SEARCH";
	public static final String	INTENT_DRUG_LIST_TYPE_SIMILAR		= "INTENT_DRUG_LIST_TYPE_SIMILAR";
	public static final String	INTENT_DRUG_LIST_TYPE_SMART_SEARCH	= "INTENT_DRUG_LIST_TYPE_SMART_SEARCH";
	public static final String	INTENT_DRUG_LIST_TYPE_RECENT		= "INTENT_DRUG_LIST_TYPE_RECENT";
	
	public static final String	INTENT_CATEGORY						= "CATEGORY";
	public static final String	INTENT_COMPANY						= "COMPANY";
	/**
	 * Read by DrugDetails to choose the drug it shows.
	 */
	public static final String	INTENT_DRUG_ID						= "INTENT_DRUG_ID";
	public static final String	INTENT_AI_ID						= "INTENT_AI_ID";
	public static final String	INTENT_DRUG_NAME					= "INTENT_DRUG_NAME";
	public static final String	INTENT_KEYWORD						= "KEYWORD";	
	public static final String	INTENT_SEARCH_TYPE					= "SEARCH_TYPE";
	public static final String	INTENT_SEARCH_TYPE_DRUG 			= "SEARCH_TYPE_DRUG";
	public static final String	INTENT_SEARCH_TYPE_AI 				= "SEARCH_TYPE_AI";	
	
	public static final String	STATE_RESULT						= "STATE_RESULT";
	
	public static final String	ALPHABET							= "";
	
	/**
	 * List names passed to RecentItemsManager.updateRecent; DrugDetails records each drug it shows
	 * under RECENT_DRUGS.
	 */
	public static final String	RECENT_DRUGS						= "RECENT_DRUGS";
	public static final String	RECENT_AIS							= "RECENT_AIS";
	
	// Used to pass similar drug ids to drug list activity
	public static final String	SIMILAR_DRUG_IDS					= "SIMILAR_DRUG_IDS";
	
	public static final String PREF_HELP_SMART_SEARCH				= "PREF_HELP_SMART_SEARCH";
}
