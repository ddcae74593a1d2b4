/*
 * Stand-in for the yogurt.apps.utils helper library, which no registry serves: opens a SQLite
 * database that ships in the app's assets. The first time, and again whenever the version
 * changes, the asset is copied to the app's database path; then the copy is opened.
 */
package yogurt.apps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteHelper
{
	private static final String PREFS = "yogurt.apps.utils.SQLiteHelper";

	private final Context context;
	private final String name;
	private final int version;
	private SQLiteDatabase database;

	public SQLiteHelper(Context context, String name, int version)
	{
		this.context = context;
		this.name = name;
		this.version = version;
	}

	public SQLiteDatabase open()
	{
		File file = context.getDatabasePath(name);
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!file.exists() || prefs.getInt(name, -1) != version)
		{
			copyAsset(file);
			prefs.edit().putInt(name, version).commit();
		}
		database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	public void close()
	{
		if (database != null)
		{
			database.close();
			database = null;
		}
	}

	private void copyAsset(File file)
	{
		file.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file))
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, n);
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Cannot copy the database asset " + name, e);
		}
	}
}
