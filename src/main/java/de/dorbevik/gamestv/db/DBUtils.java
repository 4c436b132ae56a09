/*
 * Creates the app's database helper and makes sure the one-time schema migration has run. A
 * Version table marks the migration as done, so newInstance checks for that table and runs
 * doMigration1 only when it is missing.
 */
package de.dorbevik.gamestv.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bratetra.bratetra.db.RightDBUtils;

import de.dorbevik.gamestv.entities.Version;

public class DBUtils extends RightDBUtils {

    private static final String VERSION_TABLE_NAME = "Version";
    private static final String TAG = DBUtils.class.getSimpleName();

    public static DBUtils newInstance(Context context, String dbName, int dbVersion){
        DBUtils utils = new DBUtils();
        utils.setDBContext(context, dbName, dbVersion);
        // Opening the writable database here lets the migration finish before the caller gets the
        // instance.
        SQLiteDatabase db = utils.getDbHandler().getWritableDatabase();
        // When Version exists the migration is skipped, and its rows are read through the
        // inherited getAll.
        if(isVersionExists(db)){
            utils.getAll(Version.class);
        } else {
            doMigration1(db);
        }
        return utils;
    }

    /**
     * Creates Version with value 2 and adds two VideoDAO columns in one transaction. On a fresh
     * install VideoDAO is created first with its id alone; the other columns follow when it is used.
     */
    private static void doMigration1(SQLiteDatabase db){
        db.beginTransaction();
        db.execSQL("CREATE TABLE " + VERSION_TABLE_NAME + " (" +
                " version  INTEGER"+
                " );");
        db.execSQL("INSERT INTO " + VERSION_TABLE_NAME + " VALUES (2)");
        db.execSQL("CREATE TABLE IF NOT EXISTS VideoDAO (id INTEGER)");
        db.execSQL("ALTER TABLE VideoDAO ADD COLUMN isLivestream INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE VideoDAO ADD COLUMN impressionURL TEXT DEFAULT null");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private static boolean isVersionExists(SQLiteDatabase db){
        // sqlite_master lists the tables of the database, so any row with this name means the
        // table exists; the cursor is closed on both outcomes.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + VERSION_TABLE_NAME + "'", null);
        if(cursor!=null){
            if(cursor.getCount()>0){
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }
}
