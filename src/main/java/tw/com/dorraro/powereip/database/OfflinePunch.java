/*
 * Stores GPS punches made while offline in the OfflinePunch table. The table is keyed by punch
 * type and employee, so an employee keeps at most one row per type. Saving stamps the current time
 * and takes the employee from UserConfig, reading looks up the current employee's row for a type,
 * and deleting removes the row for a type and a given employee. Connections come from getDb, which
 * builds one helper per mode and creates missing tables on first use.
 */
package tw.com.dorraro.powereip.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.dorraro.powereip.model.Db_offlinePunch;

public final class OfflinePunch {
    private static MainDbHelper readDbHelper = null;
    private static MainDbHelper writeDbHelper = null;

    public static synchronized SQLiteDatabase getDb(Context context, boolean bWritable) {
        synchronized (MainDbHelper.lockObject) {
            if (bWritable) {
                if (null == writeDbHelper) {
                    writeDbHelper = new MainDbHelper(context);
                    SQLiteDatabase db = writeDbHelper.getWritableDatabase();
                    writeDbHelper.onCreate(db);
                    db.close();
                }
                return writeDbHelper.getWritableDatabase();
            } else {
                if (null == readDbHelper) {
                    readDbHelper = new MainDbHelper(context);
                    SQLiteDatabase db = readDbHelper.getWritableDatabase();
                    readDbHelper.onCreate(db);
                    db.close();
                }

                return readDbHelper.getReadableDatabase();
            }
        }
    }


    public static synchronized void setOfflinePunch(Context ctx, String type, String Lati, String longi, String offReason) {
        SQLiteDatabase db = getDb(ctx, true);
        Date tempDate = new Date();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat simpleTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // INSERT OR REPLACE over the (type, emp) key overwrites an earlier punch of the same type,
        // so only the latest one stays. date holds yyyy/MM/dd and leaveDate adds HH:mm:ss, both
        // taken from the same Date so they agree. Values are bound as parameters, so quotes need
        // no escaping.
        db.execSQL("INSERT OR REPLACE INTO OfflinePunch(type, Lati, longi, date, leaveDate, emp, offReason)" +
                " VALUES(?, ?, ?, ?, ?, ?, ?)",
                new Object[]{type, Lati, longi, simpleDate.format(tempDate), simpleTime.format(tempDate), UserConfig.getEmp(ctx), offReason});
        db.close();
    }

    // 刪資料
    public static synchronized void delOfflinePunch(Context ctx, String type, String emp) {

        SQLiteDatabase db = getDb(ctx, true);
        // Unlike the reader, the employee here is passed in rather than taken from UserConfig.
        db.delete("OfflinePunch", "type=? AND emp =?", new String[]{type, emp});

    }

    // 取資料
    public static synchronized Db_offlinePunch getOfflinePunch(Context ctx, String type) {
        Db_offlinePunch model = new Db_offlinePunch();
        SQLiteDatabase db = getDb(ctx, true);
        Cursor cursor = db.rawQuery("SELECT * FROM OfflinePunch WHERE type = ? AND emp = ?",
                new String[]{type, UserConfig.getEmp(ctx)});
        // With no match the fresh model is returned unfilled. The key allows at most one row, so
        // only the first is read, and columns are found by name, so their order in the table does
        // not matter.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            model.type = cursor.getString(cursor.getColumnIndex("type"));
            model.Lati = cursor.getString(cursor.getColumnIndex("Lati"));
            model.longi = cursor.getString(cursor.getColumnIndex("longi"));
            model.date = cursor.getString(cursor.getColumnIndex("date"));
            model.leaveDate = cursor.getString(cursor.getColumnIndex("leaveDate"));
            model.emp = cursor.getString(cursor.getColumnIndex("emp"));
            model.offReason = cursor.getString(cursor.getColumnIndex("offReason"));
        }
        cursor.close();
        db.close();
        return model;
    }


}
