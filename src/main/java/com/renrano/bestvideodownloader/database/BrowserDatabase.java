/*
 * Wraps one SQLite database holding three tables of the same shape, History, Tab and Bookmark,
 * where each row has an auto-numbered _id plus name and url. open() must run first, because every
 * other method uses the database it obtains. The table argument is matched against those three
 * names, and any other name does nothing, except in getEntries, which falls back to History. Reads
 * come back newest first because they order by _id descending.
 */
package com.renrano.bestvideodownloader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renrano.bestvideodownloader.model.BrowserEntry;

import java.util.ArrayList;

public final class BrowserDatabase
{
	/**
	 * Null until open() runs, and clearTable closes it again.
	 */
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;
	private Context context;

	public  BrowserDatabase(Context context)
	{
		this.context = context;
	}

	/**
	 * Creates the helper only once but asks it for the writable database on every call; returning
	 * this lets construction and opening chain.
	 */
	public final BrowserDatabase open()
    {
		if (this.dbHelper == null)
			this.dbHelper = new DatabaseHelper(this.context);
		this.database = this.dbHelper.getWritableDatabase();
		return this;
	}

	public final void insert(String name, String url, String table)
    {
		ContentValues contentValue = new ContentValues();
		contentValue.put("name", name);
		contentValue.put("url", url);

		// The match ignores case, so "history" writes to History; the three checks are independent
		// and at most one can match.
		if(table.equalsIgnoreCase("History"))
			this.database.insert("History", null, contentValue);
		if(table.equalsIgnoreCase("Tab"))
			this.database.insert("Tab", null, contentValue);
		if(table.equalsIgnoreCase("Bookmark"))
			this.database.insert("Bookmark", null, contentValue);
	}

	public final ArrayList<BrowserEntry> getEntries(String table) {

		final ArrayList<BrowserEntry> data = new ArrayList<>();

		// Only an exact, case-sensitive "Bookmark" selects that table here; any other value,
		// including "Tab" or "bookmark", reads History.
		String selectQuery = "Select * from History Order By _id DESC";

		if(table.equals("Bookmark"))
			selectQuery = "Select * from Bookmark Order By _id DESC";

		Cursor cursor = this.database.rawQuery(selectQuery, null);

		while (cursor.moveToNext())
		{
			final BrowserEntry entry = new BrowserEntry();

			// _id is read as text, so rowId holds the number as a string.
			entry.rowId = cursor.getString(cursor.getColumnIndex("_id"));
			entry.name = cursor.getString(cursor.getColumnIndex("name"));
			entry.url = cursor.getString(cursor.getColumnIndex("url"));

			data.add(entry);
		}
		cursor.close();

		return data;
	}

	public final Cursor query(String table)
	{
		Cursor cursor = null;

		String[] columns = new String[] {"_id", "name", "url" };

		if(table.equalsIgnoreCase("History"))
			cursor = this.database.query("History", columns, null, null, null, null, "_id DESC");

		if(table.equalsIgnoreCase("Bookmark"))
			cursor = this.database.query("Bookmark", columns, null, null, null, null, "_id DESC");

		if(table.equalsIgnoreCase("Tab"))
		{
			cursor = this.database.query("Tab", columns, null, null, null, null, "_id DESC");
		}

		// The cursor is placed on its first row before it is returned; an unknown table name
		// returns null.
		if (cursor != null)
			cursor.moveToFirst();

		return cursor;
	}

	/**
	 * id is concatenated into the where clause; an unknown table deletes nothing.
	 */
	public final void deleteEntry(long id,String table)
	{
		if(table.equalsIgnoreCase("History"))
			this.database.delete("History", "_id=" + id, null);
		if(table.equalsIgnoreCase("Bookmark"))
			this.database.delete("Bookmark", "_id=" + id, null);
		if(table.equalsIgnoreCase("Tab"))
			this.database.delete("Tab", "_id=" + id, null);
	}

	public final void clearTable(String table)
	{
		if(table.equalsIgnoreCase("History"))
			this.database.execSQL("delete from History");
		if(table.equalsIgnoreCase("Bookmark"))
			this.database.execSQL("delete from Bookmark");
		if(table.equalsIgnoreCase("Tab"))
			this.database.execSQL("delete from Tab");

		// Because the database is closed here, open() must be called again before the next call on
		// this object.
		this.database.close();
	}

	/**
	 * Closes the database; open() must run again before further use.
	 */
	public final void close()
	{
		this.dbHelper.close();
	}
}
