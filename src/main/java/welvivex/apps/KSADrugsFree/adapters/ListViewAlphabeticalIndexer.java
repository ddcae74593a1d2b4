/*
 * Keeps two parallel lists that addIndex grows together, so entry i pairs the i-th letter with the
 * i-th list position. Entries keep their insertion order, and duplicates are kept.
 */
package welvivex.apps.KSADrugsFree.adapters;

import java.util.ArrayList;
import java.util.List;

/** The side index of a list: each index letter and the list position it points at. */
public class ListViewAlphabeticalIndexer
{
	private final List<String> indexStrings = new ArrayList<String>();
	private final List<Integer> positions = new ArrayList<Integer>();

	public void addIndex(String indexString, int position)
	{
		indexStrings.add(indexString);
		positions.add(position);
	}

	public int getSize()
	{
		return indexStrings.size();
	}

	public String getIndexString(int i)
	{
		return indexStrings.get(i);
	}

	public int getIndexPointingPosition(int i)
	{
		return positions.get(i);
	}
}
