/*
 * Clocks the user on duty ("A") or off duty ("B") at the last known location. With no network, the
 * punch is kept through OfflinePunch. With a network, a worker thread asks WebService for punch
 * locations near that point and sends the punch against the first verified one in range. The
 * history button lists the kept punch of each type and, when online, resends them on a thread,
 * deleting each one the server accepts. Every outcome is shown through Global.alert, which posts
 * to the main thread.
 */
package tw.com.dorraro.powereip;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import butterknife.ButterKnife;
import tw.com.dorraro.powereip.adapter.offline_punch_adapter;
import tw.com.dorraro.powereip.database.OfflinePunch;
import tw.com.dorraro.powereip.model.Db_Noti;
import tw.com.dorraro.powereip.model.Db_offlinePunch;
import tw.com.dorraro.powereip.model.Db_punchLocation;

/** Clocking in and out at the server's punch locations, with an offline cache. */
public class PunchActivity extends CommonActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch);
        // Matches the initFooterView(2) call, which marks tab_punch as selected.
        page = 2;
        setUpToolBar();
        setTitle(getResources().getString(R.string.txt_punch));
        initFooterView(2);
        // Bound after setContentView, because the views must already exist.
        ButterKnife.bind(this);
    }

    /**
     * Dispatches by view id; any other id is ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.punch_tv) {
            String[] names = {getString(R.string.on_duty), getString(R.string.off_duty)};
            // List index 0 becomes "A" and any other index becomes "B".
            new AlertDialog.Builder(context)
                    .setItems(names, (dialog, which) -> punch(which == 0 ? "A" : "B"))
                    .show();
        } else if (view.getId() == R.id.punch_history_tv) {
            showOfflinePunches();
        }
    }

    private void punch(String type) {
        // Read on the main thread before any network work; a null result stops here with an alert.
        Location location = lastLocation();
        if (location == null) {
            alert(R.string.punch_no_location);
            return;
        }
        String lati = String.valueOf(location.getLatitude());
        String longi = String.valueOf(location.getLongitude());
        if (!Global.isNetworkAvailable(context)) {
            // Kept for later sending, with the network-unavailable text passed as the last
            // argument.
            OfflinePunch.setOfflinePunch(context, type, lati, longi, getString(R.string.network_not_available));
            alert(R.string.punch_saved);
            return;
        }
        // Network calls run off the main thread; lati and longi are captured as strings.
        Global.createThread(() -> {
            Db_punchLocation locations = WebService.getPunchLocation(context, lati, longi);
            // A null response or a missing location list is reported as a failed punch.
            if (locations == null || locations.obj == null) {
                alert(R.string.punch_fail);
                return;
            }
            // The first place that is verified and in range wins, and the method returns after it,
            // so at most one punch is sent. For example, getDistance "120.5" and setDistance "200"
            // sends, while "250" against "200" moves on to the next place.
            for (Db_punchLocation.Obj place : locations.obj) {
                // getDistance and setDistance arrive as strings: compared as numbers
                if ("1".equals(place.infoVerification)
                        && Double.parseDouble(place.getDistance) <= Double.parseDouble(place.setDistance)) {
                    // Sends the measured distance, the coordinates and the first IPv4 address
                    // found.
                    Db_Noti result = WebService.sendPunch(context, type, place.getDistance, lati, longi, ipAddress());
                    if (result == null) {
                        alert(R.string.punch_fail);
                    } else {
                        // The server's own message is shown as it is; PunchTest matches it by its
                        // opening text.
                        Global.alert(context, result.msg, getString(R.string.ok));
                    }
                    return;
                }
            }
            // Reached when no place qualifies, including when the list is empty.
            alert(R.string.punch_out_of_range);
        });
    }

    private void showOfflinePunches() {
        ArrayList<Db_offlinePunch> punches = new ArrayList<>();
        // One kept punch is read for each type; a null type means nothing is stored for that type.
        for (String type : new String[]{"A", "B"}) {
            Db_offlinePunch punch = OfflinePunch.getOfflinePunch(context, type);
            if (punch.type != null) punches.add(punch);
        }
        if (punches.isEmpty()) {
            alert(R.string.punch_none);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.punch_history)
                .setAdapter(new offline_punch_adapter(context, punches), null)
                .setNegativeButton(R.string.txt_cancel, null);
        // The send button is added only if a network is up when the dialog opens; PunchTest checks
        // that it is hidden otherwise.
        if (Global.isNetworkAvailable(context)) {
            // Button clicks run on the main thread, so sending is moved to a new thread.
            builder.setPositiveButton(R.string.punch_send, (dialog, which) -> Global.createThread(() -> sendOfflinePunches(punches)));
        }
        builder.show();
    }

    private void sendOfflinePunches(ArrayList<Db_offlinePunch> punches) {
        // Counts the accepted punches; the rest stay stored.
        int sent = 0;
        for (Db_offlinePunch punch : punches) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", punch.type);
            map.put("emp", punch.emp);
            map.put("Lati", punch.Lati);
            map.put("longi", punch.longi);
            map.put("offReason", punch.offReason);
            map.put("leaveDate", punch.leaveDate);
            map.put("date", punch.date);
            Db_Noti result = WebService.sendOfflinePunch(context, map);
            // Boolean.TRUE.equals treats a null isSuccess as a failure.
            if (result != null && Boolean.TRUE.equals(result.isSuccess)) {
                // Deleted by type and emp only after the server accepts it, so a rejected punch
                // can be sent again later.
                OfflinePunch.delOfflinePunch(context, punch.type, punch.emp);
                sent++;
            }
        }
        // For example, 3 punches with 2 accepted fills the message with 2 and 1.
        Global.alert(context, getString(R.string.punch_send_done, sent, punches.size() - sent), getString(R.string.ok));
    }

    private Location lastLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Returns the cached fix only, with no new fix requested; the GPS fix is preferred and
            // the network one is the fallback.
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order; any exception,
     * or finding none, gives "".
     */
    private static String ipAddress() {
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Turns a string resource into the message of an OK-only alert.
     */
    private void alert(int message) {
        Global.alert(context, getString(message), getString(R.string.ok));
    }
}
