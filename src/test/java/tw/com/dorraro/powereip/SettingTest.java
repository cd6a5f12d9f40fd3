package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import tw.com.dorraro.powereip.model.Db_Noti;
import tw.com.dorraro.powereip.model.Db_login;

/** Job 6: the settings screen. */
public class SettingTest extends AppTest {

    @Test
    public void showsTheAccountAndTogglesPushOnTheServer() {
        signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Switch push = setting.findViewById(R.id.noti_switch);
        await(push::isClickable);
        assertEquals("王小明", ((TextView) setting.findViewById(R.id.account_information)).getText().toString());
        assertEquals(domain, ((TextView) setting.findViewById(R.id.txt_domain)).getText().toString());
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.txt_version)).getText().toString());
        assertEquals(true, push.isChecked());

        push.setChecked(false);
        awaitAlert(R.string.modi_success);
        Db_Noti server = call(() -> WebService.getNotify(app));
        assertFalse(server.obj.enable);
    }

    @Test
    public void logoutEndsTheTokenAndOpensSignIn() {
        signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.btn_logout).performClick();
        assertStarted(LoginActivity.class);
        await(() -> {
            Db_login status = call(() -> WebService.CheckLoginStatus(app));
            return !status.isSuccess;
        });
    }
}
