/*
 * Shared SQLite helpers for the app database: opening a connection per mode, running explicit
 * BEGIN and END transaction statements, escaping text for SQL literals, and reading the highest or
 * last inserted row id. getDb lazily builds one helper per mode, runs the table creation once for
 * it, and does this while holding MainDbHelper.lockObject, the same lock the other database
 * classes use. closeDB leaves connections open, so a connection passed to it can still be used
 * afterwards.
 */
package tw.com.dorraro.powereip.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.com.dorraro.powereip.Global;

public class MainDB {
    public static final Object lockObject = new Object();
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

    public static synchronized void closeDB(SQLiteDatabase db) {
        // Intentionally does nothing; the database is left open.
    }

    public static synchronized void beginTransactionWithDB(SQLiteDatabase db) {
        try {
            // Errors opening the transaction are only printed, so if BEGIN fails the work that
            // follows runs outside a transaction.
            db.execSQL("BEGIN TRANSACTION;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void endTransactionWithDB(SQLiteDatabase db) {
        try {
            db.execSQL("END TRANSACTION;");
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike BEGIN, a failed END is printed and then rethrown, so the caller learns that
            // the commit did not happen.
            throw e;
        }
    }

    /**
     * Calling getDb once here creates the tables before other code opens the database.
     */
    public static void startup(Context context) throws Exception {
        SQLiteDatabase db = getDb(context, true);

        synchronized (MainDbHelper.lockObject) {
            db.close();
        }
    }

    public static String sqlData(String value) {
        // Empty input returns "" without reaching MainDbHelper.sqlData, whose replace would throw
        // on null.
        if (Global.isEmptyString(value))
            return "";
        return MainDbHelper.sqlData(value);
    }

    public static long getMaxID(Context context, String table) {
        long maxID = 0;
        SQLiteDatabase db = getDb(context, false);
        // The table name goes straight into the SQL, so it must name a real table with an _id
        // column. The result stays 0 when the cursor has no row.
        Cursor cursor = db.rawQuery("SELECT MAX(_id) FROM " + table + ";", null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                maxID = cursor.getLong(0);
            }
            cursor.close();
        }
        MainDB.closeDB(db);
        return maxID;
    }


    public static long getLastInsertRowID(SQLiteDatabase db) {
        long maxID = 0;

        // last_insert_rowid belongs to one connection, so the db passed in must be the one that
        // did the insert.
        Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                maxID = cursor.getLong(0);
            }
            cursor.close();
        }

        return maxID;
    }

    public static synchronized void resetSeq(Context context, String tableName) {
        SQLiteDatabase db = MainDB.getDb(context, true);
        try {
            // Removing the table's sqlite_sequence row makes AUTOINCREMENT count again from the
            // largest _id still in the table, or from 1 if the table is empty. Errors are printed
            // and ignored.
            db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + tableName + "';");
        } catch (Exception e) {
            e.printStackTrace();
        }
        MainDB.closeDB(db);

    }
}
