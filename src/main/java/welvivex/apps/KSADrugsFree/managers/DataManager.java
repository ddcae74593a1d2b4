/*
 * Reads companies, active ingredients and medicines from the SQLite database opened through
 * SQLiteHelper, and turns the rows into Company, AI and Drug objects or plain name lists. Each
 * public method opens its own helper, runs one query, copies every row, then closes the cursor and
 * then the helper, so no connection is held between calls and the Context is the only shared
 * state. The recent-item lookups read a quoted id string from RecentItemsManager, split it with
 * splitIds and bind one placeholder per id. getDrugSimilars expects ingredients in the shape
 * getDrugActiveIngredients returns them, and it returns an id string in the quoted form that
 * getDrugsWithIds accepts.
 */
package welvivex.apps.KSADrugsFree.managers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import welvivex.apps.KSADrugsFree.activities.Constants;
import welvivex.apps.KSADrugsFree.entities.AI;
import welvivex.apps.KSADrugsFree.entities.Company;
import welvivex.apps.KSADrugsFree.entities.Drug;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.SQLiteHelper;

public class DataManager 
{
	/**
	 * Used to open the database file and, in the recent-item methods, to read shared preferences
	 * through RecentItemsManager.
	 */
	private Context context;

	public DataManager (Context _context)
	{
		context = _context;
	}	
	
	/**
	 * Turns a comma-separated id string into bind arguments: each part is trimmed, one pair of
	 * surrounding single quotes is removed, and empty parts are dropped. For example "'12', '5',,"
	 * gives ["12", "5"], and an empty string gives an empty array.
	 */
	private static String[] splitIds(String idsStr)
	{
		List<String> ids = new ArrayList<String>();
		for (String part : idsStr.split(","))
		{
			String id = part.trim();
			// The length check stops a lone quote character from being taken as both the opening
			// and the closing quote.
			if (id.length() >= 2 && id.startsWith("'") && id.endsWith("'"))
			{
				id = id.substring(1, id.length() - 1);
			}
			if (id.length() > 0)
			{
				ids.add(id);
			}
		}
		return ids.toArray(new String[ids.size()]);
	}
	
	/**
	 * Builds one ? per bound value, separated by commas, so placeholders(3) is "?,?,?" and
	 * placeholders(0) is an empty string. The count must equal the length of the argument array
	 * passed to rawQuery.
	 */
	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
		{
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	
	public List<Company> getAllCompanies ()
	{			
		// The file name and version 1 are repeated in every method, so switching the database file
		// means changing each of these lines in the same way.
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<Company> result = new ArrayList<Company>();
        // With a null column list every column is returned, and id and name are then read by
        // position 0 and 1, so this depends on the table's column order.
        Cursor cursor = database.query("Company", null, null, null, null, null, "Name COLLATE NOCASE");
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	Company item = new Company();
        	item.setId(cursor.getInt(0));
        	item.setName(cursor.getString(1));
        	       	
        	result.add(item);
        	
            cursor.moveToNext();
        }
        // The cursor is closed before the helper that owns its database.
        cursor.close();         
        
        sqh.close();
        
        return result;
	}
	
	public List<AI> getAllAIs ()
	{			
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<AI> result = new ArrayList<AI>();
        Cursor cursor = database.query("ActiveIngredient", null, null, null, null, null, "Name COLLATE NOCASE");
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	AI item = new AI();
        	item.setId(cursor.getInt(0));
        	item.setName(cursor.getString(1));
        	       	
        	result.add(item);
        	
            cursor.moveToNext();
        }
        cursor.close();         
        
        sqh.close();
        
        return result;
	}
	
	public List<AI> searchAIs (String searchString)
	{			
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<AI> result = new ArrayList<AI>();
        // The search text is bound as a parameter and wrapped in % wildcards, so it matches
        // anywhere in the name. A % or _ in the text also acts as a wildcard.
        Cursor cursor = database.query("ActiveIngredient", null, 
        		"Name LIKE ?", new String[] { "%" + searchString + "%" }, null, null, "Name COLLATE NOCASE");
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	AI item = new AI();
        	item.setId(cursor.getInt(0));
        	item.setName(cursor.getString(1));
        	       	
        	result.add(item);
        	
            cursor.moveToNext();
        }
        cursor.close();         
        
        sqh.close();
        
        return result;
	}
	
	public List<Drug> getAllDrugs ()
	{			
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<Drug> result = new ArrayList<Drug>();
                
        // The LEFT OUTER JOIN keeps medicines whose Form_id has no matching Form row, and their
        // form name comes back null. Columns are read back by position, in the order the SELECT
        // lists them.
        String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +
        		" ORDER BY Medicine.Name COLLATE NOCASE";
        Cursor cursor = database.rawQuery(sql, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	Drug item = new Drug();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	item.setSize(cursor.getString(2));
        	item.setFormName(cursor.getString(3));
        	// Price is read as text. Numeric ordering, where it is needed, is done in SQL with
        	// Price*1.
        	item.setPrice(cursor.getString(4));
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}	
	
	public List<Drug> getDrugsByAI (String AI_id)
	{			
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<Drug> result = new ArrayList<Drug>();
                
        // The ingredient filter sits in the INNER JOIN's ON clause, so only medicines that have a
        // Medicine_ActiveIngredient row for the given ingredient id are kept.
        String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +
        		" INNER JOIN Medicine_ActiveIngredient" + 
                " ON Medicine._id = Medicine_ActiveIngredient.Medicine_id" + 
                " AND Medicine_ActiveIngredient.ActiveIngredient_id = ?" +
        		" ORDER BY Medicine.Name COLLATE NOCASE";
        Cursor cursor = database.rawQuery(sql, new String[] { AI_id });
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	Drug item = new Drug();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	item.setSize(cursor.getString(2));
        	item.setFormName(cursor.getString(3));
        	item.setPrice(cursor.getString(4));
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}	
	
	public List<Drug> getDrugsByCompany (String company_id)
	{			
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<Drug> result = new ArrayList<Drug>();
                
        // Same columns and join as getAllDrugs, narrowed to one company by a bound Company_id.
        String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +        		
        		" WHERE Medicine.Company_id = ?" +
        		" ORDER BY Medicine.Name COLLATE NOCASE";
        Cursor cursor = database.rawQuery(sql, new String[] { company_id });
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	Drug item = new Drug();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	item.setSize(cursor.getString(2));
        	item.setFormName(cursor.getString(3));
        	item.setPrice(cursor.getString(4));
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}	
	
	public List<Drug> searchDrugs (String searchString)
	{			
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
         
        List<Drug> result = new ArrayList<Drug>();
                
        String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +
        		" WHERE Medicine.Name LIKE ?" +
        		" ORDER BY Medicine.Name COLLATE NOCASE";        		
        // Substring match on the medicine name, with the same wildcard rules as searchAIs.
        Cursor cursor = database.rawQuery(sql, new String[] { "%" + searchString + "%" });
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	Drug item = new Drug();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	item.setSize(cursor.getString(2));
        	item.setFormName(cursor.getString(3));
        	item.setPrice(cursor.getString(4));
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}

        
    public List<Drug> getRecentDrugs()
    {
    	SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
        
        List<Drug> result = new ArrayList<Drug>();
        
        // The stored recent-drug string looks like "'9','7','3'", and splitIds turns it into ["9",
        // "7", "3"] for binding.
        String idsStr = RecentItemsManager.getRecent(Constants.RECENT_DRUGS, context);       
        String[] ids = splitIds(idsStr);
        
        // Each id is bound through its own placeholder rather than pasted into the SQL. Rows come
        // back sorted by name, so the order in which drugs were viewed is not kept.
        String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +
        		" WHERE Medicine._id IN (" + placeholders(ids.length) + ")" + 
        		"ORDER BY Medicine.Name COLLATE NOCASE";
        
        Cursor cursor = database.rawQuery(sql, ids);
        
        int DrugNumber = 0;
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {

            DrugNumber += 1;

        	Drug item = new Drug();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	item.setSize(cursor.getString(2));
        	item.setFormName(cursor.getString(3));
        	item.setPrice(cursor.getString(4));
            // DrugNumber counts rows from 1 and a row is added only while the count is below 100,
            // so at most the first 99 rows in name order are returned.
            if (DrugNumber < 100)
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
    }
		
    public List<Drug> getDrugsWithIds(String idsStr)
    {
    	// Accepts the quoted id string that getDrugSimilars produces or that is stored for recent
    	// items.
    	String[] ids = splitIds(idsStr);
    	SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
        
        List<Drug> result = new ArrayList<Drug>();
        
        // Multiplying Price by 1 makes SQLite compare prices as numbers rather than as text, so
        // "9" sorts before "10" instead of after it.
        String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +
        		" WHERE Medicine._id IN (" + placeholders(ids.length) + ")" +
        		" ORDER BY Medicine.Price*1 ";
        
        Cursor cursor = database.rawQuery(sql, ids);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	Drug item = new Drug();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	item.setSize(cursor.getString(2));
        	item.setFormName(cursor.getString(3));
        	item.setPrice(cursor.getString(4));
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
    }
    
    public List<AI> getDrugActiveIngredients(String drug_id)
	{	
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
	    SQLiteDatabase database = sqh.open();
	     
	    List<AI> result = new ArrayList<AI>();
	    
	    // Returns one row per ingredient linked to the medicine, with its concentration and unit.
	    // The LEFT OUTER JOIN on the unit table keeps ingredients whose Unit_id has no unit row,
	    // and their unit name is left null.
	    String sql = "SELECT AI._id, AI.Name, MAI.Concentration, MAIU.Name, MAI.Unit_id" +
	    		" FROM ActiveIngredient AI INNER JOIN Medicine_ActiveIngredient MAI ON AI._id = MAI.ActiveIngredient_id AND MAI.Medicine_id = ?" +
	    		" LEFT OUTER JOIN Medicine_ActiveIngredient_Unit MAIU ON MAI.Unit_id = MAIU ._id" +
	    		" ORDER BY AI.Name COLLATE NOCASE";
	    Cursor cursor = database.rawQuery(sql, new String[] { drug_id });
	    
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast())
	    {
	    	AI item = new AI();  	
	    	item.setId(cursor.getLong(0));
	    	item.setName(cursor.getString(1));
	    	// Concentration and Unit_id are kept as raw values because getDrugSimilars binds them
	    	// to find other medicines with exactly the same amounts.
	    	item.setConcentration(cursor.getString(2));
	    	item.setUnit(cursor.getString(3));
	    	item.setUnit_id(cursor.getString(4));
	    	
	    	result.add(item);
	    	
	        cursor.moveToNext();
	    }
	    
	    cursor.close();         
	    
	    sqh.close();
	    
	    return result;
	}
	
	public Company getDrugCompany(String drug_id)
	{	
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
	    SQLiteDatabase database = sqh.open();
	      
	    // Because of the inner join, an unknown drug id or a medicine with no matching Company row
	    // yields no row, and the method returns null.
	    String sql = "SELECT Company._id, Company.Name" + 
	    		" FROM Medicine" + 
	    		" INNER JOIN Company" +
	    		" ON Medicine.Company_id = Company._id" +
	    		" AND Medicine._id = ?";	    
	    Cursor cursor = database.rawQuery(sql, new String[] { drug_id });
	    
	    Company result = null;
	    
	    if (cursor.moveToFirst())
	    {
	    	result  = new Company();
	    	result.setId(cursor.getLong(0));
	    	result.setName(cursor.getString(1));
	    }  	
	    
	    cursor.close();         
	    
	    sqh.close();
	    
	    return result;
	}
	
	public Drug getDrug(String drug_id)
	{	
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
	    SQLiteDatabase database = sqh.open();
	      
	    // This SELECT also returns Form._id, which moves the form name to column 4 and the price
	    // to column 5 compared with the list queries.
	    String sql = "SELECT Medicine._id, Medicine.Name, Medicine.Size, Form._id, Form.Name, Medicine.Price" +        		
        		" FROM Medicine" + 
        		" LEFT OUTER JOIN Form" + 
        		" ON Medicine.Form_id = Form._id" +
        		" WHERE Medicine._id = ?" +
        		" ORDER BY Medicine.Name COLLATE NOCASE";	    
	    Cursor cursor = database.rawQuery(sql, new String[] { drug_id });
	    
	    Drug result = null;
	    
	    // Returns null when no medicine has the id. The form id is null when the medicine has no
	    // matching form.
	    if (cursor.moveToFirst())
	    {
	    	result = new Drug();
	    	result.setId(cursor.getLong(0));
	    	result.setName(cursor.getString(1));
	    	result.setSize(cursor.getString(2));
	    	result.setFormId(cursor.getString(3));
	    	result.setFormName(cursor.getString(4));
	    	result.setPrice(cursor.getString(5));
	    }  	
	    
	    cursor.close();         
	    
	    sqh.close();
	    
	    return result;
	}
	
	public List<String> getAllDrugNames()
	{
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
        
        List<String> result = new ArrayList<String>();
        
        String sql = "SELECT Medicine.Name" + 
        		" FROM Medicine" + 
        		" ORDER BY Medicine.Name COLLATE NOCASE";
        
        Cursor cursor = database.rawQuery(sql, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	result.add(cursor.getString(0));
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}
	
	public List<String> getAllAINames()
	{
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
        
        List<String> result = new ArrayList<String>();
        
        String sql = "SELECT ActiveIngredient.Name" + 
        		" FROM ActiveIngredient" + 
        		" ORDER BY ActiveIngredient.Name COLLATE NOCASE";
        
        Cursor cursor = database.rawQuery(sql, null);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	result.add(cursor.getString(0));
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}
	
	public List<AI> getRecentAIs()
    {
    	SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
        
        List<AI> result = new ArrayList<AI>();
        
        String idsStr = RecentItemsManager.getRecent(Constants.RECENT_AIS, context);     
        String[] ids = splitIds(idsStr);
        
        // Binds ids the same way as getRecentDrugs but with no row limit, and orders the results
        // by name.
        String sql = "SELECT ActiveIngredient._id, ActiveIngredient.Name" +     		
        		" FROM ActiveIngredient" + 
        		" WHERE ActiveIngredient._id IN (" + placeholders(ids.length) + ")" + 
        		"ORDER BY ActiveIngredient.Name COLLATE NOCASE";
        
        Cursor cursor = database.rawQuery(sql, ids);
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
        	AI item = new AI();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));
        	
        	result.add(item);
        	
            cursor.moveToNext();
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
    }
	
	public AI getAI(String ai_id)
    {
    	SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
        
        String sql = "SELECT ActiveIngredient._id, ActiveIngredient.Name" +     		
        		" FROM ActiveIngredient" + 
        		" WHERE ActiveIngredient._id = ? " +        		
        		"ORDER BY ActiveIngredient.Name COLLATE NOCASE";
        
        Cursor cursor = database.rawQuery(sql, new String[] { ai_id });
        
        AI item = null;
        // Returns null when no ingredient has the given id.
        if (cursor.moveToFirst())
        {
        	item = new AI();
        	item.setId(cursor.getLong(0));
        	item.setName(cursor.getString(1));        	        	
        }
        
        cursor.close();         
        
        sqh.close();
        
        return item;
    }
	

	// Returns the quoted, comma-separated ids of other drugs with the same form and the same set of active ingredients
	public String getDrugSimilars(String drug_id, String form_id, List<AI> medication_AIs)
	{
		String result = "";
		
		// With no ingredients there is nothing to match, so an empty string is returned before the
		// database is opened. Otherwise the ingredient condition below would be empty.
		if (medication_AIs.size() == 0)
		{
			return "";
		}
		
		List<String> ai_args = new ArrayList<String>();
		// Each ingredient becomes one bracketed triple of ingredient id, concentration and unit
		// id, and the triples are joined by OR. Its three values go into ai_args in the same order
		// as the ? marks, so two ingredients give two triples and six arguments.
		String ai_string = "(MAI.ActiveIngredient_id = ?" +
				" AND MAI.Concentration = ?" +
				" AND MAI.Unit_id = ?)";
		ai_args.add(String.valueOf(medication_AIs.get(0).getId()));
		ai_args.add(String.valueOf(medication_AIs.get(0).getConcentration()));
		ai_args.add(String.valueOf(medication_AIs.get(0).getUnit_id()));
		
		if (medication_AIs.size() > 1)
		{
			for (int i = 1; i < medication_AIs.size(); i++)
			{
				ai_string += "\tOR\t(" + "MAI.ActiveIngredient_id = ?" +
					" AND MAI.Concentration = ?" +
					" AND MAI.Unit_id = ?)";
				ai_args.add(String.valueOf(medication_AIs.get(i).getId()));
				ai_args.add(String.valueOf(medication_AIs.get(i).getConcentration()));
				ai_args.add(String.valueOf(medication_AIs.get(i).getUnit_id()));
			}
		}
		
		SQLiteHelper sqh = new SQLiteHelper(context, "KSADrugs010915.sqlite", 1);        
        SQLiteDatabase database = sqh.open();
          
        // A candidate must be a different medicine with the same form_id. The HAVING clause
        // requires as many matching ingredient rows as the source drug has ingredients, and the
        // subquery requires the candidate's own total ingredient count to equal that number. For
        // example, if the source has A at 500 and B at 20, a medicine with exactly A at 500 and B
        // at 20 passes. One with only A at 500 fails HAVING, and one with A, B and C fails the
        // subquery. Matches are ordered by numeric price.
        String sql = "\tSELECT COUNT(MAI.Medicine_id), MAI.Medicine_id" + 
        		"\t\tFROM Medicine_ActiveIngredient MAI" +
        		"\t\tINNER JOIN\tMedicine MED" + 
        		"\t\tON\tMAI.Medicine_id = MED._id" + 
        		"\t\tWHERE MAI.Medicine_id != ?" +	
        		"\t\tAND MED.Form_id = ?" +	
        		"\t\tAND (" + ai_string + ")" +
        		"\t   AND ((SELECT COUNT(ActiveIngredient_id) FROM Medicine_ActiveIngredient WHERE Medicine_id = MAI.Medicine_id) = " + medication_AIs.size() + ") " +
        		"\tGROUP BY MAI.Medicine_id" +	
        		"\t\tHAVING COUNT(MAI.Medicine_id) = " + medication_AIs.size() +
        		"\tORDER BY MED.Price*1" +
        		"\t\t";
        
        // Arguments must follow the order of the ? marks in the SQL: drug id, then form id, then
        // the ingredient triples.
        List<String> args = new ArrayList<String>();
        args.add(drug_id);
        args.add(form_id);
        args.addAll(ai_args);
        Cursor cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
        
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {     	        	
        	// Each matching id is quoted and followed by a comma, giving for example "'12','40',".
        	result += "'" + cursor.getString(1) + "',";
        	
            cursor.moveToNext();
        }
        
        // Drops the final comma to give "'12','40'", or leaves an empty string when nothing
        // matched. splitIds parses this form.
        if (result.length() > 0)
        {
        	result = result.substring(0, result.length() - 1);
        }
        
        cursor.close();         
        
        sqh.close();
        
        return result;
	}
}
