/*
 * Static helpers shared by the screens. createThread runs work on a new thread and handlerPost
 * queues work on the main looper. alert and pwdAlert build their dialogs through handlerPost, so
 * code on a background thread can call them. startActivity starts an intent at once on the main
 * thread and otherwise posts it there. The remaining methods read the network state and the
 * device's id and name.
 */
package tw.com.dorraro.powereip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class Global {

    public static boolean isEmptyString(String value) {
        // Only null and "" count as empty; a string of spaces such as " " does not.
        return value == null || value.isEmpty();
    }

    public static void createThread(Runnable runnable) {
        // Each call starts a new, unpooled thread; an exception ends only that thread.
        new Thread(runnable).start();
    }

    public static void handlerPost(Runnable runnable) {
        // Even when called on the main thread, the runnable runs on a later turn of the loop, not
        // at once.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Starts the intent on the main thread; callers may be on a background thread. */
    public static void startActivity(Context context, Intent intent) {
        // On the main thread, the intent starts before this method returns, so it happens before
        // whatever the caller does next.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            context.startActivity(intent);
        } else {
            handlerPost(() -> context.startActivity(intent));
        }
    }

    public static void alert(Context context, String message, String button) {
        handlerPost(() -> new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(button, (dialog, which) -> dialog.dismiss())
                .show());
    }

    /** The sign-in succeeded: after the password notice, go on to the portal page. */
    public static void pwdAlert(Context context, String message, String button) {
        handlerPost(() -> new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, (dialog, which) -> {
                    dialog.dismiss();
                    ((Activity) context).finish();
                    context.startActivity(new Intent(context, MainActivity.class));
                })
                .show());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void alertNetworkNotAvailableView(Context context) {
        // Inherits alert's posting, so this can be called from a worker thread.
        alert(context, context.getString(R.string.network_not_available), context.getString(R.string.ok));
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
