/*
 * Defines the schema for the browser store. On first open it creates History, Bookmark and Tab
 * with identical columns; on a version change it drops all three and rebuilds them, which discards
 * the stored rows.
 */
package com.renrano.bestvideodownloader.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper
{

    public DatabaseHelper(Context context) {

        // Version 1 is compared with the version stored in the file, and raising it triggers
        // onUpgrade.
        super(context, "JOURNALDEV_COUNTRIES.DB", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database)
    {
        String cmdCreate = "create table History";
        // name is NOT NULL, so a row with a null name cannot be stored, while url may be null.
        String cmdPKey = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT);";
        database.execSQL(cmdCreate + cmdPKey);

        String cmdCreate1 = "create table Bookmark";
        String cmdPKey1 = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT);";
        database.execSQL(cmdCreate1 + cmdPKey1);

        String cmdCreate2 = "create table Tab";
        String cmdPKey2 = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT);";
        database.execSQL(cmdCreate2 + cmdPKey2);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS History");
        db.execSQL("DROP TABLE IF EXISTS Bookmark");
        db.execSQL("DROP TABLE IF EXISTS Tab");
        // Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
        onCreate(db);
    }
}
