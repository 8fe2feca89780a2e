/*
 * Replacement of LitePal's org.litepal.tablemanager.Connector (not served): opens the app's SQLite
 * database file "sameway.db"; the model tables in it are made by crud.DataSupport on first use.
 */
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {

    private static final String DATABASE_NAME = "sameway.db";
    private static final int VERSION = 1;

    private static SQLiteOpenHelper helper;

    /**
     * Name and version are fixed here; LitePal reads both from litepal.xml and makes the listed
     * tables on opening.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(LitePalApplication.getContext(), DATABASE_NAME, null, VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /** Closes the open database (another application context is being initialised). */
    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
