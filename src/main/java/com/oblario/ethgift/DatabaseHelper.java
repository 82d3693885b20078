/*
 * Manages the SQLite database "claimHistory" at schema version 1, with three tables: `setting`
 * holds name/value pairs, while `history` and `withdraw` hold amount, date and time, and
 * `withdraw` also has a status; all data columns are TEXT. The methods shown read and write only
 * `setting`. `upsertSetting` first asks `settingExists`, then either calls `insertSetting` or
 * updates the rows matching the name. `insertSetting` and `settingExists` close the handle they
 * open, but `getSetting` and the update path of `upsertSetting` leave theirs open.
 */
package com.oblario.ethgift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "claimHistory", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            // Statements run in order, and any exception is only logged, so if one CREATE fails,
            // the tables after it are not created.
            try {
                String settingSQL = "CREATE TABLE setting(" +
                        "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "name TEXT," +
                        "value TEXT)";

                db.execSQL(settingSQL);

                String historySQL = "CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "amount TEXT," +
                        "date TEXT," +
                        "time TEXT)";

                db.execSQL(historySQL);

                String withdrawSQL = "CREATE TABLE withdraw(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "amount TEXT," +
                        "date TEXT," +
                        "time TEXT," +
                        "status TEXT)";

                db.execSQL(withdrawSQL);
            }
            catch (Exception e){
                Logger.logException(e);
            }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all three tables and rebuilds them empty, discarding stored
        // rows.
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS withdraw");
        db.execSQL("DROP TABLE IF EXISTS setting");
        onCreate(db);


    }

    /**
     * Does not look for an existing row, so a direct call with a name already present adds a
     * second row for it; `upsertSetting` checks first.
     */
    public void insertSetting(String key,String value) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put("value", value);

        // Inserting Row
        db.insert("setting", null, values);
        db.close();
    }

    /**
     * True when at least one row has this name, regardless of its value.
     */
    public boolean settingExists(String key) {
        // Select All Query
        String selectQuery = "SELECT  * FROM setting WHERE name=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{key});

        int count = cursor.getCount();
        cursor.close();
        if(count > 0){
            db.close();
            return true;
        }
        else {
            db.close();
            return false;
        }
    }


    /**
     * Column index 2 is `value`, because `SELECT *` returns id, name, value in table order. A
     * missing row, a null or empty value, or any exception all yield `defaultValue`. If duplicate
     * names exist, the first row the query returns wins.
     */
    public String getSetting(String key,String defaultValue){
        try{
            String selectQuery = "SELECT  * FROM setting WHERE name=?";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{key});

            int count = cursor.getCount();
            if(count > 0) {
                cursor.moveToFirst();
                String result = cursor.getString(2);
                cursor.close();

                if(result == null)
                    return defaultValue;

                if(result.length() == 0)
                    return defaultValue;

                return result;
            }
            else {
                cursor.close();
                return  defaultValue;
            }
        }
        catch (Exception e){
            Logger.logException(e);
        }

        return  defaultValue;
    }

    /**
     * The existence check and the write are separate steps. The update changes every row with this
     * name. It returns false only when an exception is caught; `insertSetting` ignores the result
     * of `db.insert`.
     */
    public boolean upsertSetting(String key,String value){
        try {
            if(!settingExists(key)){
                insertSetting(key,value);
                return true;
            }

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("name", key);
            values.put("value",value);

            // updating row
            String whereClause = "name = ? ";
            db.update("setting", values, whereClause, new String[]{key});
            return true;
        }
        catch (Exception e){
            Logger.logException(e);
            return false;
        }
    }

}
