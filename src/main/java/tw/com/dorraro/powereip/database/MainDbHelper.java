/*
 * Defines the app's SQLite file at version 9 with four tables: settings, domains, a buffer and
 * offline punches. Statements run through a wrapper that prints and drops errors, so one failed
 * CREATE does not stop the rest. Every CREATE uses IF NOT EXISTS, so onCreate can be rerun on an
 * existing database.
 */
package tw.com.dorraro.powereip.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDbHelper extends SQLiteOpenHelper {

    private static final String _DB_DATABASE_NAME = "powereip.db";
    private static final int _DB_VERSION = 9;
    /**
     * Held by getDb in MainDB, Domain, OfflinePunch and UserConfig, so their helpers do not open
     * the file or create tables at the same time.
     */
    protected static Object lockObject = new Object();
    private static Context context;

    public MainDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
        // Only this constructor stores the context in the static field; the one-argument form
        // leaves it unset.
        MainDbHelper.context = context;
    }

    public MainDbHelper(Context context) {
        super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
    }

    /**
     * Doubles each single quote, so a'b becomes a''b inside a SQL literal; null input throws from
     * replace.
     */
    public static String sqlData(String stringSQLData) {
        // SQLite data 單引號問題
        return stringSQLData.replace("'", "''");
    }

    private void execSQL(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //使用者設定值
        execSQL(db, "CREATE TABLE IF NOT EXISTS UserConfig (ID TEXT PRIMARY KEY, " +
                "VAL TEXT NULL );");

        //網域清單
        execSQL(db, "CREATE TABLE IF NOT EXISTS Domains (domain TEXT);");

        execSQL(db, "CREATE TABLE IF NOT EXISTS BUFFER (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "NAME TEXT" +
                ")");
        //GPS離線打卡(緩存table)
        execSQL(db, "CREATE TABLE IF NOT EXISTS OfflinePunch (" +
                "type TEXT, " +
                "Lati TEXT, " +
                "longi TEXT, " +
                "leaveDate TEXT, " +   // 完整日期
                "date TEXT, " +        // 年月日
                "emp TEXT, " +
                "offReason TEXT, " +
                "PRIMARY KEY(type,emp)" +
                ")");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the move from 9 to 10 does anything, rerunning onCreate to add missing tables; any
        // other version pair leaves the schema as it is.
        if (oldVersion == 9 && newVersion == 10) {
            onCreate(db);
        }
    }
}
