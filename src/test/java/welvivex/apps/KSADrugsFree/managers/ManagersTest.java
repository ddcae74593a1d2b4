/*
 * Checks the app's data queries, recent-items list and fuzzy drug search against the real database
 * bundled with the app, running under Robolectric so that Android classes work on the JVM. JUnit
 * builds a new instance for each test, so each test gets its own DataManager on the Robolectric
 * application context. The expected values are the exact rows and ids in that database, so they
 * must be updated whenever the database changes. The recent-items test expects no recent drugs at
 * its start and then writes to the app's stored recents through RecentItemsManager.
 */
package welvivex.apps.KSADrugsFree.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welvivex.apps.KSADrugsFree.entities.AI;
import welvivex.apps.KSADrugsFree.entities.Drug;

/** The queries and rules that the jobs rest on, on the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final DataManager data = new DataManager(context);

	private static List<String> drugNames(List<Drug> drugs)
	{
		List<String> names = new ArrayList<String>();
		for (Drug drug : drugs)
			names.add(drug.getName());
		return names;
	}

	private static List<String> aiNames(List<AI> ais)
	{
		List<String> names = new ArrayList<String>();
		for (AI ai : ais)
			names.add(ai.getName());
		return names;
	}

	/**
	 * Gathers the form and ingredient arguments that getDrugSimilars needs. The result is a
	 * quoted, comma-separated id list in price order, such as "'4','3'" for drug 1, or an empty
	 * string when there is no match.
	 */
	private String similars(String drugId)
	{
		return data.getDrugSimilars(drugId, data.getDrug(drugId).getFormId(), data.getDrugActiveIngredients(drugId));
	}

	@Test
	public void similarDrugsHaveTheSameFormIngredientsConcentrationsAndUnits()
	{
		// Augmentin: Amoclan has the same two ingredients; Megamox has another concentration.
		assertEquals("'9'", similars("8"));
		// Panadol: Fevadol and Adol tablets, cheapest first; not Panadol Extra (an ingredient
		// more) nor Adol syrup (another form and unit).
		assertEquals("'4','3'", similars("1"));
		// Panadol Extra: the others have an ingredient less.
		assertEquals("", similars("2"));
	}

	@Test
	public void searchesMatchAnyPartOfTheNameIgnoringCase()
	{
		assertEquals(Arrays.asList("Panadol 500 mg Tablets", "Panadol Extra Tablets"), drugNames(data.searchDrugs("PANADOL")));
		assertEquals(Arrays.asList("Acetylsalicylic Acid", "Clavulanic Acid"), aiNames(data.searchAIs("acid")));
	}

	@Test
	public void drugsWithIdsTakeQuotedOrPlainIdsCheapestFirst()
	{
		List<String> cheapestFirst = Arrays.asList("Amoclan 1 g Tablets", "Augmentin 1 g Tablets");
		// Drug 9 (Amoclan) comes before drug 8 (Augmentin) because it is cheaper, whatever order
		// the ids are given in.
		assertEquals(cheapestFirst, drugNames(data.getDrugsWithIds("'8','9'")));
		assertEquals(cheapestFirst, drugNames(data.getDrugsWithIds("8, 9")));
		// An empty id list must give an empty result.
		assertTrue(data.getDrugsWithIds("").isEmpty());
	}

	@Test
	public void recentItemsAreNewestFirstAtMost15AndReadBack()
	{
		assertTrue(data.getRecentDrugs().isEmpty());
		// Each update puts its id at the front, so after 16 updates id 16 leads and id 1, the
		// oldest, falls off the 15-entry cap.
		for (int id = 1; id <= 16; id++)
			RecentItemsManager.updateRecent(String.valueOf(id), "RECENT_DRUGS", context);
		String recent = RecentItemsManager.getRecent("RECENT_DRUGS", context);
		assertTrue(recent, recent.startsWith("'16','15',"));
		assertEquals(15, recent.split(",").length);
		assertFalse(recent, recent.endsWith("'1'") || recent.endsWith(","));
		// ids 2 to 14 are in the database, 15 and 16 are not
		assertEquals(13, data.getRecentDrugs().size());

		// Recent ingredients are kept under their own key apart from drugs. Id 3 was added last,
		// so it comes first.
		RecentItemsManager.updateRecent("7", "RECENT_AIS", context);
		RecentItemsManager.updateRecent("3", "RECENT_AIS", context);
		assertEquals(Arrays.asList("Esomeprazole", "Ibuprofen"), aiNames(data.getRecentAIs()));
	}

	@Test
	public void smartSearchRanksTheMeantDrugFirst()
	{
		SmartSearchHelper helper = new SmartSearchHelper();
		assertEquals("Panadol Extra", helper.cleanDrugName("Panadol Extra Tablets"));
		assertEquals("Adol", helper.cleanDrugName("Adol 120 mg/5ml Syrup"));

		List<Drug> all = data.getAllDrugs();
		for (Drug drug : all)
			drug.setSimilarity(helper.fuzzyCompareStrings("AUGMENTN", helper.cleanDrugName(drug.getName())));
		List<Drug> best = helper.getMostSimilarDrugs(3, all);
		assertEquals(3, best.size());
		assertEquals("Augmentin 1 g Tablets", best.get(0).getName());
		// The first match must be strictly better, not tied with the runner-up.
		assertTrue(best.get(0).getSimilarity() > best.get(1).getSimilarity());
		assertTrue(best.get(1).getSimilarity() >= best.get(2).getSimilarity());
	}
}
