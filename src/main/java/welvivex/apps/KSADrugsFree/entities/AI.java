/*
 * A plain holder for an active ingredient's id, name, concentration and unit, with getters and
 * setters that do no checks.
 */
package welvivex.apps.KSADrugsFree.entities;

/** An active ingredient; concentration and unit are set when it is read as part of a drug. */
public class AI
{
	private long id;
	private String name;
	private String concentration;
	private String unit;
	/**
	 * Kept as text, unlike the numeric id.
	 */
	private String unit_id;

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getConcentration()
	{
		return concentration;
	}

	public void setConcentration(String concentration)
	{
		this.concentration = concentration;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String unit)
	{
		this.unit = unit;
	}

	public String getUnit_id()
	{
		return unit_id;
	}

	public void setUnit_id(String unit_id)
	{
		this.unit_id = unit_id;
	}
}
