/*
 * Keeps the saved list of domains in the Domains table: one call clears it, one appends a row, and
 * one reads every row back as a list. Each call opens a connection through getDb and closes it
 * before returning. getDb builds one helper per mode on first use and creates any missing tables
 * then.
 */
package tw.com.dorraro.powereip.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Domain {
    private static MainDbHelper readDbHelper = null;
    private static MainDbHelper writeDbHelper = null;

    public static synchronized SQLiteDatabase getDb(Context context, boolean bWritable) {
        synchronized (MainDbHelper.lockObject) {
            if (bWritable) {
                if (null == writeDbHelper) {
                    writeDbHelper = new MainDbHelper(context);
                    SQLiteDatabase db = writeDbHelper.getWritableDatabase();
                    // onCreate only runs CREATE TABLE IF NOT EXISTS statements, so running it for
                    // a new helper adds missing tables and leaves existing data alone.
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

    public static synchronized void delDomain(Context ctx) {

        SQLiteDatabase db = getDb(ctx, true);
        db.execSQL("DELETE FROM Domains");
        db.close();
    }

    public static synchronized void setDomain(Context ctx, String domain) {
        SQLiteDatabase db = getDb(ctx, true);
        // Quotes are doubled first, so a'b goes into the literal as a''b and is stored as a'b. The
        // table has no key, so saving the same domain twice leaves two rows.
        db.execSQL("INSERT INTO Domains VALUES('" + MainDbHelper.sqlData(domain) + "')");
        db.close();
    }

    public static synchronized List<String> getDomain(Context ctx) {
        List<String> domainList = new ArrayList<String>();
        SQLiteDatabase db = getDb(ctx, false);
        Cursor cursor = db.rawQuery("SELECT domain FROM Domains;", null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                // An empty table makes moveToFirst false and yields an empty list; otherwise the
                // getCount rows are read in order.
                for (int i = 0; i < cursor.getCount(); i++) {
                    domainList.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        db.close();
        return domainList;

    }

}
