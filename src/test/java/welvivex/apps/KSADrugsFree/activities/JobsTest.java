/*
 * Drives the app's screens through Robolectric the way a user would. startHome builds the launcher
 * activity, click and type act on views, and next builds the activity that the previous screen
 * queued, from the intent that screen recorded, so each step is a fresh controller. setUp resets
 * IabHelper's static subscription state and makes AsyncTask work run inline, so every test starts
 * unpaid and its searches finish during setup. The assertions read the app's static subscription
 * flags, whose state follows from IabHelper's and so carries over between Home starts within a
 * test.
 */
package welvivex.apps.KSADrugsFree.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import Purchasee.IabHelper;
import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.entities.Company;
import welvivex.apps.KSADrugsFree.entities.Drug;
import welvivex.apps.KSADrugsFree.managers.RecentItemsManager;

/** One test for each job in the app's list of jobs, driven from Home as a user would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	/**
	 * The subscription id that the app checks: marking it owned is what makes a later Home start
	 * subscribed, as j01 shows.
	 */
	static final String SKU = "ksasubscriptionid";

	@Before
	public void setUp()
	{
		// IabHelper's state is static and would otherwise carry over from the previous test.
		IabHelper.setOwned(SKU, false);
		IabHelper.setPurchasesAccepted(false);
		// AsyncTask background work then runs at once on the calling thread; results posted back
		// to the main looper still need idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle()
	{
		// Runs every task pending on the main looper, such as posted results, dialog callbacks and
		// delivered broadcasts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Home startHome()
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup runs the lifecycle through resume, so Home's entries are ready to click.
		return Robolectric.buildActivity(Home.class, launch).setup().get();
	}

	/** Builds the activity that the given one started last, from the intent that it built. */
	private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type)
	{
		// getNextStartedActivity removes the intent it returns, so a second call gives the
		// following one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		// Lets work posted during the new activity's setup, such as a search result, reach its
		// views before the caller asserts.
		idle();
		return controller;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type)
	{
		return nextController(from, type).get();
	}

	private static void click(Activity activity, int id)
	{
		// performClick runs the listener synchronously; idle then runs whatever the listener
		// posted.
		activity.findViewById(id).performClick();
		idle();
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static List<String> rows(Activity activity, int listId)
	{
		ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Object item = adapter.getItem(i);
			// AIList's adapter holds plain strings, while the drug and company adapters hold
			// objects, so each kind is named its own way.
			rows.add(item instanceof Drug ? ((Drug) item).getName()
					: item instanceof Company ? ((Company) item).getName() : item.toString());
		}
		return rows;
	}

	/** Taps the last row named so (a company's section header comes before its row). */
	private static void clickRow(Activity activity, int listId, String row)
	{
		ListView list = (ListView) activity.findViewById(listId);
		int position = rows(activity, listId).lastIndexOf(row);
		assertTrue(row, position >= 0);
		// performItemClick needs a row view, so one is built with no recycled view; the adapter's
		// id is passed just as a real tap would pass it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** A paid entry, unpaid: it shows the subscription alert and opens nothing. */
	private static AlertDialog assertGated(Activity activity, int id)
	{
		click(activity, id);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The message prefix identifies the subscription alert. The alert is returned so the
		// caller can either dismiss it or press subscribe.
		assertTrue(alert != null && alert.isShowing());
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Subscribe NOW"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		return alert;
	}

	private static void pressSubscribe(AlertDialog alert)
	{
		// Whether the purchase goes through depends on what setPurchasesAccepted last set.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The test's own call makes the subscription owned; the store's broadcast tells the app. */
	private static void subscribe()
	{
		IabHelper.setOwned(SKU, true);
		// idle delivers the broadcast to whatever receivers the running activities registered.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
		idle();
	}

	/** Home › a paid entry: the alert first, then, once subscribed, the entry's screen. */
	private static <T extends Activity> T openPaid(int entryId, Class<T> type)
	{
		Home home = startHome();
		// The alert is dismissed before subscribing, and the second click goes to the same Home.
		// This shows that the running screen picks up the subscription without being restarted.
		assertGated(home, entryId).dismiss();
		subscribe();
		click(home, entryId);
		return next(home, type);
	}

	private static SearchDrugs openSearch()
	{
		Home home = startHome();
		click(home, R.id.rlSearchDrugs);
		return next(home, SearchDrugs.class);
	}

	private static DrugList searchDrugs(String keyword)
	{
		SearchDrugs search = openSearch();
		type(search, R.id.editSearch, keyword);
		click(search, R.id.rlBtnSearch);
		return next(search, DrugList.class);
	}

	private static DrugDetails openDrug(String keyword, String name)
	{
		DrugList list = searchDrugs(keyword);
		clickRow(list, R.id.lvDrugs, name);
		return next(list, DrugDetails.class);
	}

	/** Opens the menu from an activity, taps an entry and hands its result back; returns what that started. */
	private static Intent menuAction(Activity from, int entryId)
	{
		click(from, R.id.imgMenu);
		// The menu is started for a result, so the test builds it from that intent, checks that it
		// finishes after the tap, and feeds its result code and intent back to from, which then
		// starts the chosen screen.
		ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(Menu.class.getName(), forResult.intent.getComponent().getClassName());
		Menu menu = Robolectric.buildActivity(Menu.class, forResult.intent).setup().get();
		click(menu, entryId);
		assertTrue(menu.isFinishing());
		shadowOf(from).receiveResult(forResult.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void j01_startShowsHomeAndTurnsOnAdsForUnpaidUsers()
	{
		Home home = startHome();
		assertEquals("Drugs", text(home, R.id.txtAppTitle));
		assertEquals("Home", text(home, R.id.txtScreenTitle));
		assertNotNull(home.findViewById(R.id.imgMenu));
		assertEquals(Arrays.asList("Search drugs", "Search active ingredients", "By company", "By active ingredient"),
				Arrays.asList(text(home, R.id.txtSearchDrugs), text(home, R.id.txtSearchActiveIngredients),
						text(home, R.id.txtByCompany), text(home, R.id.txtByActiveIngredient)));
		assertFalse(Home.mSubscribedToFullFeatures);
		// Unpaid, the footer holds one view for the banner ad; a paid start leaves it empty, and
		// showInterstitialAd reports false.
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.main_footer)).getChildCount());
		assertTrue(home.showInterstitialAd());

		// Marking the id owned before the second start is enough to flip the static flag; no
		// purchase dialog is involved.
		IabHelper.setOwned(SKU, true);
		Home paid = startHome();
		assertTrue(Home.mSubscribedToFullFeatures);
		assertEquals(0, ((ViewGroup) paid.findViewById(R.id.main_footer)).getChildCount());
		assertFalse(paid.showInterstitialAd());
	}

	@Test
	public void j02_searchDrugsByName()
	{
		DrugList list = searchDrugs("adol");
		assertEquals(Arrays.asList("Adol 120 mg/5ml Syrup", "Adol 500 mg Tablets", "Fevadol 500 mg Tablets",
				"Panadol 500 mg Tablets", "Panadol Extra Tablets"), rows(list, R.id.lvDrugs));
		ListView lv = (ListView) list.findViewById(R.id.lvDrugs);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("100 ml · Syrup · 6.00 SAR", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		SearchDrugs search = openSearch();
		// The trailing space is not counted, so two letters bring the toast and no list opens.
		type(search, R.id.editSearch, "ad ");
		click(search, R.id.rlBtnSearch);
		assertEquals("Please enter at least 3 characters", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());

		// A query that matches nothing still opens the list, with the no-results summary in it.
		DrugList none = searchDrugs("zzz");
		assertTrue(rows(none, R.id.lvDrugs).isEmpty());
		assertEquals("No results to display", text(none, R.id.txtScreenSummary));
	}

	@Test
	public void j03_pickingASuggestionSearchesAtOnce()
	{
		SearchDrugs search = openSearch();
		AutoCompleteTextView edit = (AutoCompleteTextView) search.findViewById(R.id.editSearch);
		assertEquals(3, edit.getThreshold());
		ListAdapter suggestions = edit.getAdapter();
		// With the threshold at 3, the suggestion adapter holds every entry before any filtering;
		// three letters narrow it to one.
		assertEquals(14, suggestions.getCount());

		edit.setText("bru");
		idle();
		assertEquals(1, suggestions.getCount());
		// A tap on the drop-down's row: the text becomes the suggestion, then the app's listener runs.
		View row = suggestions.getView(0, null, null);
		edit.setText(suggestions.getItem(0).toString());
		// Robolectric shows no drop-down, so the text is set and the app's listener is called by
		// hand, in the order a real tap would cause.
		edit.getOnItemClickListener().onItemClick(null, row, 0, 0);
		DrugList list = next(search, DrugList.class);
		assertEquals(Arrays.asList("Brufen 400 mg Tablets"), rows(list, R.id.lvDrugs));
	}

	@Test
	public void j04_smartSearchFindsAMisspeltDrug()
	{
		SearchDrugs search = openSearch();
		type(search, R.id.editSmartSearch, "panadool");
		// The smart search is paid. Purchases are accepted only after the alert has appeared, so
		// pressing subscribe succeeds and sets the flag.
		AlertDialog alert = assertGated(search, R.id.rlBtnSmartSearch);
		IabHelper.setPurchasesAccepted(true);
		pressSubscribe(alert);
		assertTrue(SearchDrugs.mSubscribedToFullFeatures);

		click(search, R.id.rlBtnSmartSearch);
		DrugList list = next(search, DrugList.class);
		List<String> rows = rows(list, R.id.lvDrugs);
		// Ten rows is the cap on the ranking; the loop checks that the scores never rise down the
		// list.
		assertEquals(10, rows.size());
		assertEquals("Panadol 500 mg Tablets", rows.get(0));
		ListAdapter adapter = ((ListView) list.findViewById(R.id.lvDrugs)).getAdapter();
		for (int i = 1; i < adapter.getCount(); i++)
			assertTrue(((Drug) adapter.getItem(i - 1)).getSimilarity() >= ((Drug) adapter.getItem(i)).getSimilarity());
		// The search showed a progress dialog and closed it when the results arrived.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j05_smartSearchHelpCanBeTurnedOff()
	{
		SearchDrugs search = openSearch();
		View smart = search.findViewById(R.id.editSmartSearch);
		// Focusing the smart field shows its help. The positive button saves the preference, so
		// focusing the field again shows no new dialog, and the latest dialog stays the same
		// object.
		smart.requestFocus();
		idle();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Smart search", shadowOf(help).getTitle().toString());
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(search).getBoolean(Constants.PREF_HELP_SMART_SEARCH, false));

		search.findViewById(R.id.editSearch).requestFocus();
		smart.requestFocus();
		idle();
		assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void j06_recentDrugsListTheOpenedDetails()
	{
		openDrug("brufen", "Brufen 400 mg Tablets");
		openDrug("adol", "Adol 500 mg Tablets");
		SearchDrugs search = openSearch();
		assertGated(search, R.id.txtRecent).dismiss();
		subscribe();
		click(search, R.id.txtRecent);
		DrugList recent = next(search, DrugList.class);
		// Newest first: the drug opened last comes first.
		assertEquals(Arrays.asList("Adol 500 mg Tablets", "Brufen 400 mg Tablets"), rows(recent, R.id.lvDrugs));
	}

	@Test
	public void j07_drugDetailsShowTheDrugAndRecordIt()
	{
		DrugDetails details = openDrug("augmentin", "Augmentin 1 g Tablets");
		assertEquals("Augmentin 1 g Tablets", text(details, R.id.txtName));
		assertEquals("Tablets", text(details, R.id.txtForm));
		assertEquals("45.50", text(details, R.id.txtPrice));
		assertEquals("GlaxoSmithKline", text(details, R.id.txtCompany));
		ViewGroup ais = (ViewGroup) details.findViewById(R.id.llAIs);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < ais.getChildCount(); i++)
			shown.add(((TextView) ais.getChildAt(i)).getText().toString());
		// The ingredient rows alternate between a name and its strength, and the recent store
		// holds the drug's id in quotes.
		assertEquals(Arrays.asList("Amoxicillin", "875 mg", "Clavulanic Acid", "125 mg"), shown);
		assertEquals("'8'", RecentItemsManager.getRecent(Constants.RECENT_DRUGS, details));
	}

	@Test
	public void j08_similarDrugsCheapestFirst()
	{
		DrugDetails details = openDrug("panadol", "Panadol 500 mg Tablets");
		assertEquals("Similar drugs", text(details, R.id.txtSimilar));
		AlertDialog alert = assertGated(details, R.id.rlBtnSimilar);
		IabHelper.setPurchasesAccepted(true);
		pressSubscribe(alert);
		click(details, R.id.rlBtnSimilar);
		DrugList similar = next(details, DrugList.class);
		// Similar drugs are listed cheapest first; a drug with none shows the "No similar drugs"
		// label instead.
		assertEquals(Arrays.asList("Fevadol 500 mg Tablets", "Adol 500 mg Tablets"), rows(similar, R.id.lvDrugs));

		DrugDetails extra = openDrug("panadol", "Panadol Extra Tablets");
		assertEquals("No similar drugs", text(extra, R.id.txtSimilar));
	}

	@Test
	public void j09_ingredientsLabelShowsAndHidesTheList()
	{
		DrugDetails details = openDrug("brufen", "Brufen 400 mg Tablets");
		View ais = details.findViewById(R.id.llAIs);
		// The ingredient list is visible before subscribing and the gated tap leaves it as it is;
		// once subscribed, each tap toggles it between GONE and VISIBLE.
		assertGated(details, R.id.txtAILabel).dismiss();
		assertEquals(View.VISIBLE, ais.getVisibility());
		subscribe();
		click(details, R.id.txtAILabel);
		assertEquals(View.GONE, ais.getVisibility());
		click(details, R.id.txtAILabel);
		assertEquals(View.VISIBLE, ais.getVisibility());
	}

	@Test
	public void j10_ingredientDetailsListItsDrugs()
	{
		DrugDetails details = openDrug("augmentin", "Augmentin 1 g Tablets");
		((ViewGroup) details.findViewById(R.id.llAIs)).getChildAt(0).performClick();
		AIDetails ai = next(details, AIDetails.class);
		assertEquals("Amoxicillin", text(ai, R.id.txtScreenTitle));
		assertEquals(Arrays.asList("Amoclan 1 g Tablets", "Amoxil 500 mg Capsules", "Augmentin 1 g Tablets",
				"Megamox 625 mg Tablets"), rows(ai, R.id.lvDrugs));
		assertEquals("'4'", RecentItemsManager.getRecent(Constants.RECENT_AIS, ai));
		clickRow(ai, R.id.lvDrugs, "Amoxil 500 mg Capsules");
		assertEquals("Amoxil 500 mg Capsules", text(next(ai, DrugDetails.class), R.id.txtName));
	}

	@Test
	public void j11_searchIngredients()
	{
		SearchDrugs search = openPaid(R.id.rlSearchActiveIngredients, SearchDrugs.class);
		assertEquals("Search active ingredients", text(search, R.id.txtScreenTitle));
		// The same search screen opened for ingredients offers all eight ingredient names, and a
		// plain search matches "acid" anywhere in a name.
		assertEquals(8, ((AutoCompleteTextView) search.findViewById(R.id.editSearch)).getAdapter().getCount());
		type(search, R.id.editSearch, "acid");
		click(search, R.id.rlBtnSearch);
		AIList list = next(search, AIList.class);
		assertEquals(Arrays.asList("Acetylsalicylic Acid", "Clavulanic Acid"), rows(list, R.id.lvDrugs));
	}

	@Test
	public void j12_smartSearchIngredients()
	{
		SearchDrugs search = openPaid(R.id.rlSearchActiveIngredients, SearchDrugs.class);
		type(search, R.id.editSmartSearch, "ibuprofin");
		click(search, R.id.rlBtnSmartSearch);
		List<String> rows = rows(next(search, AIList.class), R.id.lvDrugs);
		// The cap of ten exceeds the eight ingredients, so every ingredient is returned, best
		// first.
		assertEquals(8, rows.size());
		assertEquals("Ibuprofen", rows.get(0));
	}

	@Test
	public void j13_recentIngredients()
	{
		AIList all = openPaid(R.id.rlByActiveIngredient, AIList.class);
		// Both taps happen on the same list. Each tap queues AIDetails, and next builds it so that
		// its onCreate records the recent item.
		clickRow(all, R.id.lvDrugs, "Paracetamol");
		next(all, AIDetails.class);
		clickRow(all, R.id.lvDrugs, "Caffeine");
		next(all, AIDetails.class);

		// IabHelper still reports the id as owned, so this new Home start is already subscribed
		// and the entry opens with no alert.
		Home home = startHome();
		click(home, R.id.rlSearchActiveIngredients);
		SearchDrugs search = next(home, SearchDrugs.class);
		click(search, R.id.txtRecent);
		assertEquals(Arrays.asList("Caffeine", "Paracetamol"), rows(next(search, AIList.class), R.id.lvDrugs));
	}

	@Test
	public void j14_companiesWithLetterIndex()
	{
		CompanyList companies = openPaid(R.id.rlByCompany, CompanyList.class);
		ViewGroup index = (ViewGroup) companies.findViewById(R.id.llSideIndexer);
		List<String> letters = new ArrayList<String>();
		List<Object> positions = new ArrayList<Object>();
		for (int i = 0; i < index.getChildCount(); i++)
		{
			letters.add(((TextView) index.getChildAt(i)).getText().toString());
			positions.add(index.getChildAt(i).getTag());
		}
		assertEquals(Arrays.asList("3", "A", "B", "G", "H", "J", "S"), letters);
		// Each index entry carries its header's list position as its tag: the headers sit at 0, 2,
		// 5, 7, 9, 11 and 13, and with eight companies the list has 7 + 8 = 15 rows.
		assertEquals(Arrays.<Object>asList(0, 2, 5, 7, 9, 11, 13), positions);

		ListView list = (ListView) companies.findViewById(R.id.lvCompanies);
		assertEquals(15, list.getCount());
		// Entry 3 is G, so the list scrolls to its header at position 7; rows() names a header by
		// its company, which is why the company's name is expected there.
		index.getChildAt(3).performClick();
		idle();
		assertEquals("GlaxoSmithKline", rows(companies, R.id.lvCompanies).get(list.getFirstVisiblePosition()));

		clickRow(companies, R.id.lvCompanies, "GlaxoSmithKline");
		assertEquals(Arrays.asList("Amoxil 500 mg Capsules", "Augmentin 1 g Tablets", "Panadol 500 mg Tablets",
				"Panadol Extra Tablets"), rows(next(companies, DrugList.class), R.id.lvDrugs));
	}

	@Test
	public void j15_browseIngredients()
	{
		AIList all = openPaid(R.id.rlByActiveIngredient, AIList.class);
		assertEquals(Arrays.asList("Acetylsalicylic Acid", "Amoxicillin", "Caffeine", "Clavulanic Acid", "Esomeprazole",
				"Hydrocortisone", "Ibuprofen", "Paracetamol"), rows(all, R.id.lvDrugs));
		clickRow(all, R.id.lvDrugs, "Esomeprazole");
		assertEquals(Arrays.asList("Nexium 40 mg Tablets"), rows(next(all, AIDetails.class), R.id.lvDrugs));
	}

	@Test
	public void j16_menuOpensHomeAndAbout()
	{
		Home home = startHome();
		Intent toHome = menuAction(home, R.id.rlHome);
		assertEquals(Home.class.getName(), toHome.getComponent().getClassName());
		// CLEAR_TOP returns to the Home already on the stack instead of stacking a new one; the
		// same Home then opens the menu a second time.
		assertTrue((toHome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(About.class.getName(), menuAction(home, R.id.rlAbout).getComponent().getClassName());
	}

	@Test
	public void j17_aboutNamesTheApp()
	{
		Intent intent = menuAction(startHome(), R.id.rlAbout);
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		assertEquals("About", text(about, R.id.txtScreenTitle));
		assertEquals("Drugs", text(about, R.id.txtAppTitle));
		assertTrue(text(about, R.id.txtAboutText).startsWith("KSA Drugs"));
	}

	@Test
	public void j18_subscribingUnlocksOnlyWhenThePurchaseGoesThrough()
	{
		Home home = startHome();
		// With purchases rejected, pressing subscribe leaves the flag false, and the next tap is
		// gated again.
		pressSubscribe(assertGated(home, R.id.rlByCompany));
		assertFalse(Home.mSubscribedToFullFeatures);

		AlertDialog alert = assertGated(home, R.id.rlByCompany);
		IabHelper.setPurchasesAccepted(true);
		pressSubscribe(alert);
		assertTrue(Home.mSubscribedToFullFeatures);
		click(home, R.id.rlByCompany);
		next(home, CompanyList.class);
	}

	@Test
	public void j19_arabicPutsTextsAndIconsOnTheRight()
	{
		Home english = startHome();
		RelativeLayout.LayoutParams englishRules = (RelativeLayout.LayoutParams) english.findViewById(R.id.txtSearchDrugs).getLayoutParams();
		assertEquals(R.id.imgSearchDrugs, englishRules.getRule(RelativeLayout.RIGHT_OF));

		// The default locale is changed before Home starts so that onArabic sees Arabic. The
		// finally block restores it, because the default locale is shared across the JVM and would
		// put later tests in Arabic.
		Locale.setDefault(new Locale("ar"));
		try
		{
			Home home = startHome();
			TextView text = (TextView) home.findViewById(R.id.txtSearchDrugs);
			assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
			RelativeLayout.LayoutParams textRules = (RelativeLayout.LayoutParams) text.getLayoutParams();
			assertEquals(R.id.imgSearchDrugs, textRules.getRule(RelativeLayout.LEFT_OF));
			assertEquals(0, textRules.getRule(RelativeLayout.RIGHT_OF));
			RelativeLayout.LayoutParams iconRules = (RelativeLayout.LayoutParams) home.findViewById(R.id.imgSearchDrugs).getLayoutParams();
			assertEquals(RelativeLayout.TRUE, iconRules.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
			assertEquals(0, iconRules.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
			// In Arabic the rules flip: the text sits left of its icon, the icon aligns to the
			// parent's right, and it gets a right margin of 40.
			assertEquals(40, iconRules.rightMargin);
		}
		finally
		{
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void j20_resultsSurviveRecreationWithoutANewQuery()
	{
		SearchDrugs search = openSearch();
		type(search, R.id.editSearch, "panadol");
		click(search, R.id.rlBtnSearch);
		ActivityController<DrugList> controller = nextController(search, DrugList.class);
		List<String> before = rows(controller.get(), R.id.lvDrugs);
		assertEquals(2, before.size());

		// A new match that a new query would list
		SQLiteDatabase db = SQLiteDatabase.openDatabase(search.getDatabasePath("KSADrugs010915.sqlite").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// A third matching row: if recreation ran the query again, three rows would show instead
		// of two.
		db.execSQL("INSERT INTO Medicine (_id, Name, Price) VALUES (99, 'Panadol Cold', '9.00')");
		db.close();

		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The round trip through a Parcel runs Drug's Parcelable code; the class loader lets the
		// bundle find Drug.
		Bundle restored = parcel.readBundle(Drug.class.getClassLoader());
		parcel.recycle();

		DrugList again = Robolectric.buildActivity(DrugList.class, controller.get().getIntent()).setup(restored).get();
		assertEquals(before, rows(again, R.id.lvDrugs));
		// The price comes from the saved Drug, not from a new read.
		assertEquals("10.50", ((Drug) ((ListView) again.findViewById(R.id.lvDrugs)).getAdapter().getItem(0)).getPrice());

		// Recreated while the smart search still runs: its dialog goes with the old screen, and the new one searches again
		SearchDrugs paid = openSearch();
		subscribe();
		type(paid, R.id.editSmartSearch, "panadool");
		click(paid, R.id.rlBtnSmartSearch);
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are now queued instead of run, so the new list's search is still
		// pending when it is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityController<DrugList> running = Robolectric.buildActivity(DrugList.class, shadowOf(paid).getNextStartedActivity()).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Bundle midway = new Bundle();
		running.saveInstanceState(midway).pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Back to inline execution, so the recreated screen's own search completes during its
		// setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		DrugList resumed = Robolectric.buildActivity(DrugList.class, running.get().getIntent()).setup(midway).get();
		// This is the old screen's queued search. Running it after the screen was destroyed must
		// leave that screen's result null, and the new screen's rows must stay the ones it fetched
		// itself.
		background.get(0).run();
		idle();
		assertNull(running.get().result);
		assertEquals("Panadol 500 mg Tablets", rows(resumed, R.id.lvDrugs).get(0));
	}
}
