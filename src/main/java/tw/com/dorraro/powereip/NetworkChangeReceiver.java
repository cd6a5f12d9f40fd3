/*
 * Broadcast receiver that, whenever the device reports a usable network, calls
 * UserConfig.isAccountAuthenticated and ignores its result.
 */
package tw.com.dorraro.powereip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.dorraro.powereip.database.UserConfig;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // === 網路還存在 ===
        if (Global.isNetworkAvailable(context)) {
            UserConfig.isAccountAuthenticated(context);
        }
    }
}
