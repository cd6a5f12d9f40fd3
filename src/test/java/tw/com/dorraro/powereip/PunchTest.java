/*
 * Drives PunchActivity against the ApiStub data. openAt signs in, grants fine location, optionally
 * sets a GPS fix and opens the screen. punch taps the button and picks from the list dialog, and
 * today reads the server's records on a worker thread. The tests cover a punch in range, one out
 * of range or without a location, storage while offline, listing and sending kept punches, and the
 * send button hidden while offline.
 */
package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.dorraro.powereip.database.OfflinePunch;
import tw.com.dorraro.powereip.model.Db_punchTime;

/** Jobs 7 and 8: clocking in and out, and the offline punches. */
public class PunchTest extends AppTest {

    private PunchActivity openAt(double lat, double lon) {
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A latitude of 0 leaves no fix set; openAt(0, 0) is used where the location does not
        // matter.
        if (lat != 0) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(lat);
            here.setLongitude(lon);
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        }
        return Robolectric.buildActivity(PunchActivity.class).setup().get();
    }

    /** Taps the punch button and picks on duty (0) or off duty (1). */
    private static void punch(PunchActivity punch, int choice) {
        punch.findViewById(R.id.punch_tv).performClick();
        // The latest dialog is the on/off duty list; choice 0 becomes "A".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
    }

    private Db_punchTime today() {
        // WebService is called on its own thread, as the app does, while await idles the main
        // looper.
        return call(() -> WebService.getPunchTime(app));
    }

    @Test
    public void inRangeTheServerRecordsThePunch() {
        // Coordinates that the ApiStub data treats as in range, as the success message confirms.
        PunchActivity activity = openAt(25.0376, 121.5638);
        punch(activity, 0);
        // The server's message is matched by its opening text only.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("上班打卡成功"));
        Db_punchTime punches = today();
        assertEquals(1, punches.obj.size());
        assertEquals("A", punches.obj.get(0).type);
    }

    @Test
    public void outOfRangeOrWithoutALocationNothingIsRecorded() {
        // These coordinates find no verified place in range, so no request records a punch.
        PunchActivity activity = openAt(24.1477, 120.6736);
        punch(activity, 1);
        awaitAlert(R.string.punch_out_of_range);
        assertEquals(0, today().obj.size());

        // With the GPS fix cleared and no network fix set, the screen finds no location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        punch(activity, 1);
        awaitAlert(R.string.punch_no_location);
    }

    @Test
    public void withoutNetworkThePunchIsKept() {
        PunchActivity activity = openAt(25.0376, 121.5638);
        // The network is switched off after the screen opens; the punch checks it at tap time.
        noNetwork(app);
        punch(activity, 1);
        awaitAlert(R.string.punch_saved);
        // String.valueOf(25.0376) gives "25.0376", which is the text kept.
        assertEquals("B", OfflinePunch.getOfflinePunch(app, "B").type);
        assertEquals("25.0376", OfflinePunch.getOfflinePunch(app, "B").Lati);
        assertNull(OfflinePunch.getOfflinePunch(app, "A").type);
    }

    @Test
    public void keptPunchesAreListedSentAndDeleted() {
        PunchActivity activity = openAt(0, 0);
        activity.findViewById(R.id.punch_history_tv).performClick();
        // With nothing stored, the history button only alerts.
        awaitAlert(R.string.punch_none);

        OfflinePunch.setOfflinePunch(app, "A", "25.0376", "121.5638", "no network");
        OfflinePunch.setOfflinePunch(app, "B", "25.0376", "121.5638", "no network");
        activity.findViewById(R.id.punch_history_tv).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, list.getListView().getAdapter().getCount());
        // Row 1 is the "B" punch, because "A" is read first; its label is the off-duty text.
        TextView type = list.getListView().getAdapter().getView(1, null, list.getListView()).findViewById(R.id.txt_type);
        assertEquals(app.getString(R.string.off_duty), type.getText().toString());

        list.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until a new dialog, the send summary, replaces the list.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != list);
        // Both punches were accepted: 2 sent and 0 failed.
        assertEquals(app.getString(R.string.punch_send_done, 2, 0),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertNull(OfflinePunch.getOfflinePunch(app, "A").type);
        assertNull(OfflinePunch.getOfflinePunch(app, "B").type);
        // The server now holds both sent punches.
        assertEquals(2, today().obj.size());
    }

    @Test
    public void withoutNetworkKeptPunchesCannotBeSent() {
        PunchActivity activity = openAt(0, 0);
        OfflinePunch.setOfflinePunch(app, "A", "25.0376", "121.5638", "no network");
        noNetwork(app);
        activity.findViewById(R.id.punch_history_tv).performClick();
        // Offline, no positive button was added, so it is not visible.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() != android.view.View.VISIBLE);
    }
}
