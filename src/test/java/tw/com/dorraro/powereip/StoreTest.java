package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.Arrays;

import tw.com.dorraro.powereip.database.Domain;
import tw.com.dorraro.powereip.database.MainDB;
import tw.com.dorraro.powereip.database.OfflinePunch;
import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_offlinePunch;

/** Job 11: the local store. */
public class StoreTest extends AppTest {

    @Test
    public void applicationStartCreatesTheDatabase() {
        assertTrue(app.getDatabasePath("powereip.db").exists());
    }

    @Test
    public void settingsHaveDefaults() {
        assertEquals("#4EA8DF", UserConfig.getBackgroundColor(app));
        assertEquals("1", UserConfig.getSSLACK(app));
        assertEquals("0", UserConfig.getCanRefresh(app));
        assertEquals("", UserConfig.getCheckIn(app));
        assertFalse(UserConfig.isAccountAuthenticated(app));
        UserConfig.setBackgroundColor(app, "");
        assertEquals("#4EA8DF", UserConfig.getBackgroundColor(app));
        UserConfig.setEmpName(app, "O'Neil");
        assertEquals("O'Neil", UserConfig.getEmpName(app));
    }

    @Test
    public void savedDomainsKeepQuotes() {
        Domain.setDomain(app, "https://o'neil.example");
        Domain.setDomain(app, "https://b.example");
        assertEquals(Arrays.asList("https://o'neil.example", "https://b.example"), Domain.getDomain(app));
        Domain.delDomain(app);
        assertTrue(Domain.getDomain(app).isEmpty());
    }

    @Test
    public void oneKeptPunchPerTypeAndEmployee() {
        UserConfig.setEmp(app, "E001");
        OfflinePunch.setOfflinePunch(app, "A", "1", "2", "first");
        OfflinePunch.setOfflinePunch(app, "A", "3", "4", "second");
        UserConfig.setEmp(app, "E002");
        OfflinePunch.setOfflinePunch(app, "A", "5", "6", "other");
        UserConfig.setEmp(app, "E001");
        Db_offlinePunch kept = OfflinePunch.getOfflinePunch(app, "A");
        assertEquals("second", kept.offReason);
        assertTrue(kept.leaveDate.startsWith(kept.date + " "));
        OfflinePunch.delOfflinePunch(app, "A", "E001");
        assertEquals(null, OfflinePunch.getOfflinePunch(app, "A").type);
        UserConfig.setEmp(app, "E002");
        assertEquals("other", OfflinePunch.getOfflinePunch(app, "A").offReason);
    }

    @Test
    public void maxIdAndSequenceReset() {
        SQLiteDatabase db = MainDB.getDb(app, true);
        db.execSQL("INSERT INTO BUFFER(NAME) VALUES('a')");
        db.execSQL("INSERT INTO BUFFER(NAME) VALUES('b')");
        assertEquals(2, MainDB.getMaxID(app, "BUFFER"));
        db.execSQL("DELETE FROM BUFFER");
        MainDB.resetSeq(app, "BUFFER");
        db.execSQL("INSERT INTO BUFFER(NAME) VALUES('c')");
        assertEquals(1, MainDB.getLastInsertRowID(db));
        assertEquals("", MainDB.sqlData(null));
        assertEquals("it''s", MainDB.sqlData("it's"));
    }
}
