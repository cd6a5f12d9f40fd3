package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import tw.com.dorraro.powereip.database.UserConfig;

/** Jobs 9 and 10: the footer between screens, and the network change receiver. */
public class ScreensTest extends AppTest {

    @Test
    public void footerMarksItsPageAndOpensTheOthers() {
        signIn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(setting.findViewById(R.id.tab_setting).isSelected());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.tab_punch).getVisibility());
        setting.findViewById(R.id.tab_punch).performClick();
        Intent punch = nextStarted();
        assertEquals(PunchActivity.class.getName(), punch.getComponent().getClassName());
        assertTrue((punch.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        setting.findViewById(R.id.tab_home).performClick();
        assertStarted(MainActivity.class);
        setting.findViewById(R.id.tab_notice).performClick();
        assertStarted(NoticeActivity.class);
    }

    @Test
    public void punchTabIsHiddenWithoutCheckIn() {
        UserConfig.setCheckIn(app, false);
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).create().get();
        assertEquals(View.GONE, notice.findViewById(R.id.tab_punch).getVisibility());
        assertTrue(notice.findViewById(R.id.tab_notice).isSelected());
    }

    @Test
    public void receiverIsRegisteredAndReadsTheAuthentication() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(change, 0);
        assertEquals(NetworkChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        UserConfig.setAccountAuthenticated(app, true);
        new NetworkChangeReceiver().onReceive(app, change);
        noNetwork(app);
        new NetworkChangeReceiver().onReceive(app, change);
        assertTrue(UserConfig.isAccountAuthenticated(app));
    }
}
