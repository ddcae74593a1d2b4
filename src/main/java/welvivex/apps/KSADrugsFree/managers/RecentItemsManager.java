/*
 * Stores one list of quoted ids per tag in the default shared preferences, newest first, as a
 * single comma-terminated string. updateRecent prepends an id and keeps at most 15 entries, and
 * getRecent strips the trailing comma so DataManager can parse the list.
 */
package welvivex.apps.KSADrugsFree.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class RecentItemsManager {
	public static void updateRecent(String newItem, String tag, Context context) 
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String idsStr = sp.getString(tag, "");   
		
		// Prepending keeps the newest id first: 9 added to "'7','3'," gives "'9','7','3',". An id
		// that is already in the list is not removed.
		idsStr = "'" + newItem + "'," + idsStr;
		String[] ids = idsStr.split(",");				
		
		// Keep only the 15 most recent ids
		if (ids.length > 15) 
		{
			idsStr = ""; 
			
			for (int i = 0; i < 15; i++) 
			{
				idsStr += ids[i] + ",";
			}
		}
		
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(tag, idsStr);
		edit.commit();
	}

	public static String  getRecent(String tag, Context context) 
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String idsStr = sp.getString(tag, "");
		if (idsStr.length() > 0) 
		{
			// Removes the trailing comma, so "'9','7'," is returned as "'9','7'".
			idsStr = idsStr.substring(0, idsStr.length() - 1);
		}	
		
		return idsStr;
	}
}
