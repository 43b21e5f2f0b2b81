/*
 * Stores phase and period command strings in a local SQLite database, one text row per command in
 * PHASE_TABLE or PERIOD_TABLE. Both tables are created together on first open, and any version
 * change drops and recreates them, which discards the stored rows. The insert methods add one row
 * each. The delete and clear methods empty a table, reset its id counter and then close the
 * database. The get methods read every row of a table into new PhaseList or PeriodList objects.
 */
package com.cymefen.trafficlightcontroller.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cymefen.trafficlightcontroller.utlis.PeriodList;
import com.cymefen.trafficlightcontroller.utlis.PhaseList;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "phaseSettingDb";
    public static final String PHASE_TABLE = "PHASE_TABLE";
    public static final String PERIOD_TABLE = "PERIOD_TABLE";
    public static final String CMD = "command";
    private Context cntx;

    public DatabaseHelper(Context cntx){
        super(cntx, DATABASE_NAME, null, DATABASE_VERSION);
        this.cntx = cntx;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);

    }

    /**
     * An upgrade keeps no data: the tables are dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
    }

    /**
     * SQLiteOpenHelper's default downgrade throws, so this override is needed; here a downgrade
     * also rebuilds both tables empty.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
    }

    /**
     * IF EXISTS keeps the drop from failing when a table is absent, and createTables must follow
     * or later queries would find no tables.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS "+PERIOD_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+PHASE_TABLE);
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite record each table's last id in SQLITE_SEQUENCE, which the
        // clear methods reset.
        String sql = "CREATE TABLE "+PHASE_TABLE+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"+CMD +" TEXT)";

        db.execSQL(sql);

        String sql2 = "CREATE TABLE "+PERIOD_TABLE+"(id INTEGER PRIMARY KEY AUTOINCREMENT,"+CMD +" TEXT)";

        db.execSQL(sql2);
    }


    /**
     * Adds one row holding the setting's command, and a null command is stored as SQL NULL. insert
     * returns -1 on failure instead of throwing, and the result is discarded.
     */
    public void insertPedestrianPhaseSetting(PhaseList pedestrianSetting){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        cv.put(CMD,pedestrianSetting.command);

        db.insert(PHASE_TABLE,null,cv);
    }

    public void insertPedestrianPeriodSetting(PeriodList pedestrianSetting){
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();

        cv.put(CMD,pedestrianSetting.command);

        db.insert(PERIOD_TABLE,null,cv);
    }

    /**
     * Deletes every phase row, then removes the table's SQLITE_SEQUENCE entry so the next inserted
     * id starts again at 1. The database is closed, and the next call reopens it.
     */
    public void deleteFromLocalId(){
        SQLiteDatabase db = this.getWritableDatabase();
        String delete = " Delete from "+PHASE_TABLE;
        String updateAuto = " DELETE FROM SQLITE_SEQUENCE WHERE name='"+PHASE_TABLE+"';";
        db.execSQL(delete);
        db.execSQL(updateAuto);
        db.close();

    }

    /**
     * Same steps as deleteFromLocalId, applied to PERIOD_TABLE.
     */
    public void deletePeriodFromLocalId(){
        SQLiteDatabase db = this.getWritableDatabase();
        String delete = " Delete from "+PERIOD_TABLE;
        String updateAuto = " DELETE FROM SQLITE_SEQUENCE WHERE name='"+PERIOD_TABLE+"';";
        db.execSQL(delete);
        db.execSQL(updateAuto);
        db.close();

    }

    /**
     * Same steps as deletePeriodFromLocalId.
     */
    public void clearPeriodTable(){
        SQLiteDatabase db = this.getWritableDatabase();

        String delete = " Delete from "+PERIOD_TABLE;
        String updateAuto = " DELETE FROM SQLITE_SEQUENCE WHERE name='"+PERIOD_TABLE+"';";
        db.execSQL(delete);
        db.execSQL(updateAuto);

        db.close();
    }

    /**
     * Same steps as deleteFromLocalId.
     */
    public void clearPhaseTable(){
        SQLiteDatabase db = this.getWritableDatabase();

        String delete = " Delete from "+PHASE_TABLE;
        String updateAuto = " DELETE FROM SQLITE_SEQUENCE WHERE name='"+PHASE_TABLE+"';";
        db.execSQL(delete);
        db.execSQL(updateAuto);
        db.close();
    }

   /**
    * Returns one PhaseList per row carrying only the command; an empty table gives an empty list.
    * The finally block closes the cursor even when reading throws.
    */
   public List<PhaseList> getPedestrianPhaseSetting(){
        List<PhaseList> list = new ArrayList<>();
        String selectQuery = "SELECT * FROM  "+ PHASE_TABLE +" ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,null);
        try{
            while (cursor.moveToNext()){
                PhaseList objects = new PhaseList();
                // The column is looked up by name because SELECT * also returns the id column.
                objects.command = (cursor.getString(cursor.getColumnIndex(CMD)));
                list.add(objects);
            }
        }finally {
            if (cursor !=null){
                cursor.close();
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Same reading pattern as getPedestrianPhaseSetting, applied to PERIOD_TABLE rows.
     */
    public List<PeriodList> getPedestrianPeriodSetting(){
        List<PeriodList> list = new ArrayList<>();

        String selectQuery = "SELECT * FROM  "+ PERIOD_TABLE +" ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,null);
        try{
            while (cursor.moveToNext()){
                PeriodList objects = new PeriodList();
                objects.command = (cursor.getString(cursor.getColumnIndex(CMD)));

                list.add(objects);
            }
        }finally {
            if (cursor !=null){
                cursor.close();
            }
        }

        cursor.close();
        return list;
    }
}
