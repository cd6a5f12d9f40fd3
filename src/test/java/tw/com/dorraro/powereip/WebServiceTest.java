package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_login;
import tw.com.dorraro.powereip.model.Db_punchLocation;
import tw.com.dorraro.powereip.model.Db_systemTime;

/** Job 12: WebService's public calls against the stand-in. */
public class WebServiceTest extends AppTest {

    private Db_login login(String password) {
        return call(() -> WebService.Login(app, "alice", password, "DORRARO"));
    }

    @Test
    public void eachCallParsesTheServersAnswer() {
        UserConfig.setWebDomain(app, domain);
        assertFalse(login("wrong").isSuccess);
        Db_login login = login("alice123");
        assertTrue(login.obj.CheckIn);
        UserConfig.setTokenId(app, login.obj.token);
        UserConfig.setEmp(app, login.obj.Login_Employ_No);
        assertTrue(call(() -> WebService.CheckLoginStatus(app)).isSuccess);

        Db_systemTime time = call(() -> WebService.getSystemTime(app));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), time.obj.date);
        assertTrue(time.obj.time.matches("\\d\\d:\\d\\d:\\d\\d"));

        Db_punchLocation places = call(() -> WebService.getPunchLocation(app, "25.0585", "121.6150"));
        assertEquals("0", places.obj.get(0).infoVerification);
        assertEquals("1", places.obj.get(1).infoVerification);
        assertEquals("0", places.obj.get(1).getDistance);

        assertTrue(call(() -> WebService.sendPunch(app, "A", "0", "25.0585", "121.6150", "")).isSuccess);
        assertFalse(call(() -> WebService.sendPunch(app, "C", "0", "25.0585", "121.6150", "")).isSuccess);
        HashMap<String, String> other = new HashMap<>();
        other.put("type", "B");
        other.put("emp", "E002");
        other.put("leaveDate", "2026/01/02 18:00:00");
        assertFalse(call(() -> WebService.sendOfflinePunch(app, other)).isSuccess);
        assertEquals("A", call(() -> WebService.getPunchTime(app)).obj.get(0).type);

        assertTrue(call(() -> WebService.setNotify(app, false)).isSuccess);
        assertFalse(call(() -> WebService.getNotify(app)).obj.enable);

        Db_login refreshed = call(() -> WebService.RefreshToken(app));
        assertTrue(refreshed.isSuccess);
        assertFalse(call(() -> WebService.CheckLoginStatus(app)).isSuccess);
        UserConfig.setTokenId(app, refreshed.obj.token);
        assertTrue(call(() -> WebService.Logout(app)).isSuccess);
        assertFalse(call(() -> WebService.CheckLoginStatus(app)).isSuccess);
        assertFalse(call(() -> WebService.RefreshToken(app)).isSuccess);

        assertEquals("a+b%26c", WebService.urlEncode("a b&c"));
        awaitNoRequestQueue();
    }

    @Test
    public void aServerThatIsDownGivesNull() {
        stub.stop();
        UserConfig.setWebDomain(app, domain);
        assertNull(login("alice123"));
        assertNull(call(() -> WebService.getSystemTime(app)));
        assertNull(call(() -> WebService.sendPunch(app, "A", "0", "0", "0", "")));
        awaitNoRequestQueue();
    }

    /** Each call stops its request queue, so no Volley dispatcher thread is left. */
    private static void awaitNoRequestQueue() {
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")));
    }
}
