/*
 * Keeps user settings as ID and value text pairs in the UserConfig table, one row per ID. Each
 * setting has a getter and setter pair with a fixed key and a default. The getters go through
 * getValue, which returns the default when the ID has no row, and the setters go through setValue,
 * which overwrites any earlier value. Flags are stored as the strings "1" and "0". getDb opens a
 * connection per call and builds one helper per mode on first use, creating missing tables then.
 */
package tw.com.dorraro.powereip.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import tw.com.dorraro.powereip.Global;

public final class UserConfig {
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


    public static synchronized void setValue(Context ctx, String settingID,
                                             String settingValue) {
        SQLiteDatabase db = getDb(ctx, true);
        // INSERT OR REPLACE on the ID primary key keeps one row per ID. The value has its quotes
        // doubled, but the ID goes in as given, so it must be a key without quotes, like the fixed
        // k-prefixed keys below.
        db.execSQL("INSERT OR REPLACE INTO UserConfig VALUES('" + settingID
                + "', '" + MainDbHelper.sqlData(settingValue) + "')");
        db.close();
    }

    public static synchronized String getValue(Context ctx, String ssettingID,
                                               String ssettingDefaultValue) {
        String ssettingValue = ssettingDefaultValue;
        SQLiteDatabase db = getDb(ctx, false);
        // The ID is placed into the literal as is, just as in setValue.
        Cursor cur = db.rawQuery("SELECT VAL FROM UserConfig WHERE ID='"
                + ssettingID + "';", null);

        if (null != cur) {
            // With no row the default is kept. A stored "" is returned as "", so a value set to
            // empty differs from one never set.
            if (cur.moveToFirst()) {
                ssettingValue = cur.getString(0);
            }
            cur.close();
        }

        db.close();

        return ssettingValue;
    }


    public static void reset(Context context) {
        // Resetting only blanks the push device token; the employee, account and other settings
        // stay as they are.
        UserConfig.setPushDeviceToken(context, "");
    }

    public static String getTokenId(Context context) {
        return UserConfig.getValue(context, "kTOKEN_ID", "");
    }

    public static void setTokenId(Context context, String tokenId) {
        UserConfig.setValue(context, "kTOKEN_ID", tokenId);
    }

    /**
     * This is also the emp value that OfflinePunch writes and filters on; it is "" when no
     * employee has been saved.
     */
    public static String getEmp(Context context) {
        return UserConfig.getValue(context, "kEMP", "");
    }

    public static void setEmp(Context context, String emp) {
        UserConfig.setValue(context, "kEMP", emp);
    }

    public static String getEmpName(Context context) {
        return UserConfig.getValue(context, "kEMPNAME", "");
    }

    public static void setEmpName(Context context, String empName) {
        UserConfig.setValue(context, "kEMPNAME", empName);
    }

    public static String getBackgroundColor(Context context) {
        // The value is read twice. A stored empty value, such as one set to "", falls back to the
        // same default colour used when no row exists.
        if (Global.isEmptyString(UserConfig.getValue(context, "kBGC", "#4EA8DF")))
            return "#4EA8DF";

        return UserConfig.getValue(context, "kBGC", "#4EA8DF");
    }

    public static void setBackgroundColor(Context context, String bgc) {
        UserConfig.setValue(context, "kBGC", bgc);
    }

    public static String getWebDomain(Context context) {
        return UserConfig.getValue(context, "kWEBDOMAIN", "");
    }

    public static void setRedirect(Context context, String url) {
        UserConfig.setValue(context, "kREDIRECT", url);
    }

    public static String getRedirect(Context context) {
        return UserConfig.getValue(context, "kREDIRECT", "");
    }

    public static void setWebDomain(Context context, String url) {
        UserConfig.setValue(context, "kWEBDOMAIN", url);
    }

    public static String getPushDeviceToken(Context context) {
        return UserConfig.getValue(context, "kPUSH_DEVICE_TOKEN", "");
    }

    public static void setPushDeviceToken(Context context, String token) {
        UserConfig.setValue(context, "kPUSH_DEVICE_TOKEN", token);
    }

    public static boolean isAccountAuthenticated(Context context) {
        // Any stored value other than "0" counts as authenticated; with no row the default "0"
        // gives false.
        return !UserConfig.getValue(context, "kACCOUNT_AUTH", "0").equals("0");
    }

    public static void setAccountAuthenticated(Context context, boolean bCertificated) {
        UserConfig.setValue(context, "kACCOUNT_AUTH", bCertificated ? "1" : "0");
    }

    public static String getAccount(Context context) {
        return UserConfig.getValue(context, "kACCOUNT", "");
    }

    public static void setSSLACK(Context context, String answer) {
        UserConfig.setValue(context, "kSSLACK", answer);
    }

    public static String getSSLACK(Context context) {
        // With no row the answer defaults to "1", while getCanRefresh below defaults to "0".
        return UserConfig.getValue(context, "kSSLACK", "1");
    }

    public static void setAccount(Context context, String account) {
        UserConfig.setValue(context, "kACCOUNT", account);
    }

    public static void setCanRefresh(Context context, String canRefresh) {
        UserConfig.setValue(context, "kREFRESH", canRefresh);
    }

    public static String getCanRefresh(Context context) {
        return UserConfig.getValue(context, "kREFRESH", "0");
    }

    public static String getCompanyCode(Context context) {
        return UserConfig.getValue(context, "kCOMPANYCODE", "");
    }

    public static void setCompanyCode(Context context, String companyCode) {
        UserConfig.setValue(context, "kCOMPANYCODE", companyCode);
    }

    public static void setNoticeList(Context ctx, String list) {
        UserConfig.setValue(ctx, "kNOTICELIST", list);
    }

    public static String getNoticeList(Context ctx) {
        return UserConfig.getValue(ctx, "kNOTICELIST", "");
    }

    public static void setClockList(Context ctx, String list) {
        UserConfig.setValue(ctx, "kClockList", list);
    }

    public static String getClockList(Context ctx) {
        return UserConfig.getValue(ctx, "kClockList", "");
    }


    public static void setCheckIn(Context context, boolean isCheckIn) {
        // true is stored as "1" and false as "0".
        UserConfig.setValue(context, "kCheckIn", isCheckIn ? "1" : "0");
    }

    public static String getCheckIn(Context context) {
        // Returns the raw string, "" when never set, so callers compare it to "1" or "0"
        // themselves instead of getting a boolean as isAccountAuthenticated gives.
        return UserConfig.getValue(context, "kCheckIn", "");
    }

}
