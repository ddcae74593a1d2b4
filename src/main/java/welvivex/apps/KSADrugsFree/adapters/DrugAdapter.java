/*
 * Adapts a list of Drug objects to the platform's two-line rows, with the name on top and size,
 * form and price below. It holds the caller's list itself, so changes to that list appear once the
 * list view redraws.
 */
package welvivex.apps.KSADrugsFree.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.entities.Drug;

import java.util.List;

/** A row per drug: its name, then its size, form and price. */
public class DrugAdapter extends BaseAdapter
{
	private final Context context;
	private final List<Drug> drugs;

	public DrugAdapter(Context context, List<Drug> drugs)
	{
		this.context = context;
		this.drugs = drugs;
	}

	@Override
	public int getCount()
	{
		return drugs.size();
	}

	@Override
	public Drug getItem(int position)
	{
		return drugs.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The drug's database id becomes the id that item clicks receive.
		return drugs.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		// A recycled row already has both text views, so only a missing row is inflated; both
		// texts are set on every call so a recycled row never keeps an earlier drug's text.
		if (row == null)
			row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		Drug drug = drugs.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(drug.getName());
		((TextView) row.findViewById(android.R.id.text2)).setText(drug.getSize() + " · " + drug.getFormName()
				+ " · " + drug.getPrice() + " " + context.getString(R.string.currency));
		return row;
	}
}
