/*
 * Holds company rows and letter header rows in one list, in the order they are added; a header row
 * is also a Company and shows only its first letter. addSectionHeaderItem records the header's
 * position in two places: locally, to choose the view type and block clicks, and in the shared
 * ListViewAlphabeticalIndexer, so a tap on the side index can scroll to it. Callers add each
 * header before the companies of its section.
 */
package welvivex.apps.KSADrugsFree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.entities.Company;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Company rows under letter section headers; each header is registered in the side indexer. */
public class IndexedCompanyAdapter extends BaseAdapter
{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;

	private final Context context;
	private final ListViewAlphabeticalIndexer indexer;
	private final List<Company> rows = new ArrayList<Company>();
	/**
	 * Rows are only ever appended, so a position stays valid once it is recorded.
	 */
	private final Set<Integer> headerPositions = new HashSet<Integer>();

	public IndexedCompanyAdapter(Context context, ListViewAlphabeticalIndexer indexer)
	{
		this.context = context;
		this.indexer = indexer;
	}

	public void addItem(Company company)
	{
		rows.add(company);
		notifyDataSetChanged();
	}

	/** Adds a header row with the company's first letter, and points the index at it. */
	public void addSectionHeaderItem(Company company)
	{
		// Recorded before the add, so rows.size() is the index the header is about to take: with
		// five rows, the header lands at 5.
		headerPositions.add(rows.size());
		indexer.addIndex(firstLetter(company), rows.size());
		rows.add(company);
		notifyDataSetChanged();
	}

	private static String firstLetter(Company company)
	{
		// The name must not be empty. Uppercasing with the English locale keeps the letter the
		// same whatever the device language is.
		return company.getName().substring(0, 1).toUpperCase(Locale.ENGLISH);
	}

	@Override
	public int getCount()
	{
		return rows.size();
	}

	@Override
	public Company getItem(int position)
	{
		return rows.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return rows.get(position).getId();
	}

	@Override
	public int getViewTypeCount()
	{
		// Two view types make the list view recycle header rows only as headers and item rows only
		// as items, which is why getView colours a header only when it inflates it.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return headerPositions.contains(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Header rows can't be tapped, so not every row is enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return !headerPositions.contains(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
		{
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
			if (getItemViewType(position) == TYPE_HEADER)
			{
				row.setBackgroundColor(context.getResources().getColor(R.color.appRed));
				((TextView) row).setTextColor(context.getResources().getColor(R.color.appWhite));
			}
		}
		Company company = rows.get(position);
		((TextView) row).setText(getItemViewType(position) == TYPE_HEADER ? firstLetter(company) : company.getName());
		return row;
	}
}
