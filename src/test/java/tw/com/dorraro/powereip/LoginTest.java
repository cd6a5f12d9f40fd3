/*
 * Checks the sign-in screen against the ApiStub data. A good sign-in stores the session fields in
 * UserConfig and saves its domain once. Each refused case shows its own alert, a password near
 * expiry goes through pwdAlert, and the domain list, password toggle and logo link work. Each test
 * starts from the cleared state that AppTest sets up.
 */
package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

import tw.com.dorraro.powereip.database.Domain;
import tw.com.dorraro.powereip.database.UserConfig;

/** Jobs 2 and 3: signing in, and the sign-in screen's helpers. */
public class LoginTest extends AppTest {

    @Test
    public void signInStoresTheAccountAndSavesTheDomainOnce() {
        signIn();
        assertEquals("alice", UserConfig.getAccount(app));
        // Only the token's length, 32, is checked, not its value.
        assertEquals(32, UserConfig.getTokenId(app).length());
        assertEquals("E001", UserConfig.getEmp(app));
        assertEquals("王小明", UserConfig.getEmpName(app));
        assertEquals("/PowerEIPApplication/ABS/Portal?t=%s", UserConfig.getRedirect(app));
        assertEquals("DORRARO", UserConfig.getCompanyCode(app));
        assertEquals("/PowerEIPApplication/ABS/Notices", UserConfig.getNoticeList(app));
        assertEquals("/PowerEIPApplication/ABS/Clock", UserConfig.getClockList(app));
        assertEquals("1", UserConfig.getCheckIn(app));
        assertEquals(domain, UserConfig.getWebDomain(app));
        // A second sign-in with the same domain leaves exactly one saved entry.
        signIn();
        assertEquals(Collections.singletonList(domain), Domain.getDomain(app));
    }

    @Test
    public void refusedSignInsAlert() {
        // Each typeSignIn builds a fresh LoginActivity; awaitAlert waits for the latest dialog to
        // carry the expected text.
        typeSignIn(domain, "DORRARO", "alice", "wrong");
        awaitAlert(R.string.login_fail);
        typeSignIn(domain, "DORRARO", "carol", "carol123");
        awaitAlert(R.string.login_pwd_expire);
        // An empty account is refused before any request.
        typeSignIn(domain, "DORRARO", "", "alice123");
        awaitAlert(R.string.account_pass_empty);
        // A domain of a single space is reported as empty.
        typeSignIn(" ", "DORRARO", "alice", "alice123");
        awaitAlert(R.string.domain_empty);
        // The network stays off from here on, so the last attempt is refused for that reason
        // alone.
        noNetwork(app);
        typeSignIn(domain, "DORRARO", "alice", "alice123");
        awaitAlert(R.string.network_not_available);
        // None of the refused attempts leaves a token behind.
        assertEquals("", UserConfig.getTokenId(app));
    }

    @Test
    public void passwordAboutToExpireAlertsThenOpensPortal() {
        typeSignIn(domain, "DORRARO", "bob", "bob123");
        AlertDialog alert = awaitAlert(R.string.login_pwd_about_expire);
        // The check-in flag is already stored before the dialog is dismissed.
        assertEquals("0", UserConfig.getCheckIn(app));
        // OK finishes the sign-in screen and then opens MainActivity.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(MainActivity.class);
    }

    @Test
    public void helpersFillTheDomainShowThePasswordAndOpenTheVendorPage() {
        // Two saved domains; the test server's domain is added second.
        Domain.setDomain(app, "https://a.example");
        Domain.setDomain(app, domain);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Creating the screen requests exactly the permissions listed in login.perms.
        assertEquals(Arrays.asList(login.perms), Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions));
        assertTrue(Arrays.asList(login.perms).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        login.findViewById(R.id.spiner_domain).performClick();
        ListView list = login.domain_list;
        assertEquals(2, list.getAdapter().getCount());
        // Picking row 1 fills the domain field with the test server's address.
        shadowOf(list).performItemClick(1);
        assertEquals(domain, login.edit_domain.getText().toString());

        EditText password = login.edit_password;
        // The first tap shows the password as plain text; the second tap masks it again.
        login.findViewById(R.id.pwd_switch).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.pwd_switch).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        login.findViewById(R.id.img_logo).performClick();
        // The logo opens an ACTION_VIEW intent for a fixed address.
        Intent vendor = nextStarted();
        assertEquals(Intent.ACTION_VIEW, vendor.getAction());
        assertEquals("https://www.vendor.example", vendor.getDataString());
    }

    @Test
    public void withNoSavedDomainTheDropDownOffersTheDefault() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With nothing saved, the field and the first row of the list both hold a fixed default
        // address.
        assertEquals("https://portal.example", login.edit_domain.getText().toString());
        login.findViewById(R.id.spiner_domain).performClick();
        assertEquals("https://portal.example", login.domain_list.getAdapter().getItem(0));
    }
}
