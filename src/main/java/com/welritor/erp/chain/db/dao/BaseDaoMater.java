/*
 * Base for the app's DAO master: it keeps the schema version and supplies an SQLiteOpenHelper. The
 * helper's create and upgrade callbacks only log and then hand off to abstract hooks, so each
 * subclass decides which tables are created and how each one is upgraded.
 */
package com.welritor.erp.chain.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;

public abstract class BaseDaoMater extends AbstractDaoMaster {
    private final int schemaVersion;

    public BaseDaoMater(SQLiteDatabase db, int schemaVersion) {
        super(db, schemaVersion);
        this.schemaVersion = schemaVersion;
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version ");
            // Android calls onCreate when the database is first created, so all initial table
            // creation happens in the subclass hook.
            onCreateAllTables(db);
        }

        protected abstract void onCreateAllTables(SQLiteDatabase db);

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // What happens to existing tables is decided by onUpgradeAllTables, not by this
            // method.
            onUpgradeAllTables(db, oldVersion, newVersion);
        }

        protected abstract void onUpgradeAllTables(SQLiteDatabase db, int oldVersion, int newVersion);
    }
}
