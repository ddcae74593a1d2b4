/*
 * Scores how alike two strings are with a case-insensitive edit distance, and ranks drugs by that
 * score. Callers first set each Drug's similarity with fuzzyCompareStrings, then pass the list to
 * getMostSimilarDrugs, which reads only the stored scores. cleanDrugName stands apart: it cuts a
 * stored name down to its leading name words.
 */
package welvivex.apps.KSADrugsFree.managers;

import welvivex.apps.KSADrugsFree.entities.Drug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Finds names close to a keyword that may be misspelt. */
public class SmartSearchHelper
{
	// Unit and form words that follow a drug's name in the stored names
	private static final Set<String> NON_NAME_WORDS = new HashSet<String>(Arrays.asList(
			"mg", "g", "mcg", "ml", "iu", "%", "tab", "tabs", "tablet", "tablets", "cap", "caps", "capsule",
			"capsules", "syrup", "susp", "suspension", "cream", "ointment", "gel", "lotion", "drops", "inj",
			"injection", "vial", "amp", "ampoule", "sachet", "sachets", "supp", "suppositories", "spray",
			"solution", "effervescent", "chewable"));

	/**
	 * Keeps the part of a stored drug name that a person would type: the words before the first
	 * strength, unit or form word. "Panadol Extra 500 mg Tablets" gives "Panadol Extra".
	 */
	public String cleanDrugName(String name)
	{
		StringBuilder cleaned = new StringBuilder();
		for (String word : name.trim().split("\\s+"))
		{
			String lower = word.toLowerCase(Locale.ENGLISH);
			// Any word containing a digit, such as 500 or 120mg, ends the name, and so does a
			// listed unit or form word.
			if (lower.matches(".*\\d.*") || NON_NAME_WORDS.contains(lower))
				break;
			if (cleaned.length() > 0)
				cleaned.append(' ');
			cleaned.append(word);
		}
		// If the very first word ends the name, the whole trimmed name is kept rather than
		// nothing, so "500 mg" gives "500 mg".
		return cleaned.length() > 0 ? cleaned.toString() : name.trim();
	}

	/**
	 * How alike two strings are, ignoring case: 1 for the same text, down to 0, from the edit
	 * distance over the longer length.
	 */
	public double fuzzyCompareStrings(String keyword, String name)
	{
		String a = keyword.trim().toLowerCase(Locale.ENGLISH);
		String b = name.trim().toLowerCase(Locale.ENGLISH);
		int longest = Math.max(a.length(), b.length());
		// Two blank strings count as identical, which also avoids dividing by zero.
		if (longest == 0)
			return 1;
		// For example, kitten against sitting has distance 3 and a longest length of 7, so the
		// score is 1 - 3/7 ≈ 0.571.
		return 1.0 - (double) editDistance(a, b) / longest;
	}

	private static int editDistance(String a, String b)
	{
		// Computes the Levenshtein distance with two rows: previous holds row i-1 and current
		// holds row i, and they are swapped after each row, so only b.length()+1 ints per row are
		// kept.
		int[] previous = new int[b.length() + 1];
		int[] current = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			previous[j] = j;
		for (int i = 1; i <= a.length(); i++)
		{
			current[0] = i;
			for (int j = 1; j <= b.length(); j++)
			{
				int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
				// Takes the cheapest of three moves: substitute or match, delete from a
				// (previous[j] + 1), or insert into a (current[j-1] + 1).
				current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
			}
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		// After the final swap, previous holds the last row. If a is empty the loop never runs and
		// the result is b's length.
		return previous[b.length()];
	}

	/** The count most similar drugs, best first; drugs as similar keep their order. */
	public List<Drug> getMostSimilarDrugs(int count, List<Drug> drugs)
	{
		// Sorting a copy leaves the caller's list in its original order.
		List<Drug> sorted = new ArrayList<Drug>(drugs);
		Collections.sort(sorted, new Comparator<Drug>()
		{
			@Override
			public int compare(Drug first, Drug second)
			{
				// Comparing second against first gives descending order, and Collections.sort is
				// stable, so equal scores keep their input order.
				return Double.compare(second.getSimilarity(), first.getSimilarity());
			}
		});
		// The sublist is copied so the result doesn't depend on sorted. A count larger than the
		// list returns every drug.
		return new ArrayList<Drug>(sorted.subList(0, Math.min(count, sorted.size())));
	}
}
