/*
 * Holds a drug's display fields and can be written to a Parcel, so Drug objects can travel in
 * intents and saved instance state. writeToParcel and the private Parcel constructor must handle
 * the fields in the same order and with the same types, so a new field has to go at the same place
 * in both.
 */
package welvivex.apps.KSADrugsFree.entities;

import android.os.Parcel;
import android.os.Parcelable;

/** A drug as the lists and details show it; similarity is set by the smart search. */
public class Drug implements Parcelable
{
	private long id;
	private String name;
	private String size;
	private String formId;
	private String formName;
	private String price;
	/**
	 * Zero until a smart search scores the drug.
	 */
	private double similarity;

	public Drug()
	{
	}

	private Drug(Parcel in)
	{
		id = in.readLong();
		name = in.readString();
		size = in.readString();
		formId = in.readString();
		formName = in.readString();
		price = in.readString();
		// The order matches writeToParcel exactly; a mismatch would shift every later field and
		// give the wrong values.
		similarity = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(id);
		out.writeString(name);
		out.writeString(size);
		out.writeString(formId);
		out.writeString(formName);
		out.writeString(price);
		out.writeDouble(similarity);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The platform looks up this static field by name to rebuild Drugs from a parcel, for example
	 * when saved state is restored.
	 */
	public static final Parcelable.Creator<Drug> CREATOR = new Parcelable.Creator<Drug>()
	{
		@Override
		public Drug createFromParcel(Parcel in)
		{
			return new Drug(in);
		}

		@Override
		public Drug[] newArray(int size)
		{
			return new Drug[size];
		}
	};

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

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getFormId()
	{
		return formId;
	}

	public void setFormId(String formId)
	{
		this.formId = formId;
	}

	public String getFormName()
	{
		return formName;
	}

	public void setFormName(String formName)
	{
		this.formName = formName;
	}

	public String getPrice()
	{
		return price;
	}

	public void setPrice(String price)
	{
		this.price = price;
	}

	public double getSimilarity()
	{
		return similarity;
	}

	public void setSimilarity(double similarity)
	{
		this.similarity = similarity;
	}
}
