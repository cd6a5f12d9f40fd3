package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.dorraro.powereip.database.UserConfig;

/** Job 1: the launcher picks the sign-in screen or the portal page. */
public class StartTest extends AppTest {

    private void launch() {
        Robolectric.buildActivity(ProgressActivity.class).setup();
    }

    @Test
    public void noStoredTokenOpensSignIn() {
        launch();
        assertStarted(LoginActivity.class);
    }

    @Test
    public void noNetworkOpensSignIn() {
        signIn();
        noNetwork(app);
        launch();
        assertStarted(LoginActivity.class);
    }

    @Test
    public void liveTokenOpensPortal() {
        signIn();
        String token = UserConfig.getTokenId(app);
        launch();
        assertStarted(MainActivity.class);
        assertEquals(token, UserConfig.getTokenId(app));
    }

    @Test
    public void lapsedTokenIsRefreshed() {
        signIn();
        String token = UserConfig.getTokenId(app);
        stub.setTokenLifeMillis(0);
        launch();
        assertStarted(MainActivity.class);
        assertNotEquals(token, UserConfig.getTokenId(app));
        assertEquals(32, UserConfig.getTokenId(app).length());
    }

    @Test
    public void refusedTokenOpensSignIn() {
        UserConfig.setWebDomain(app, domain);
        UserConfig.setTokenId(app, "not-a-token");
        launch();
        assertStarted(LoginActivity.class);
    }
}
