/*
 * Keeps the application context in a static field for code that has no Context to hand, and starts
 * MainDB once per process. A failing startup is only printed, so the app still opens.
 */
package tw.com.dorraro.powereip;

import android.app.Application;
import android.content.Context;

import tw.com.dorraro.powereip.database.MainDB;

public class CommonApplication extends Application {
    private static Context context;

    public static Context getContext() {
        // Returns null until onCreate has run.
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        try {
            MainDB.startup(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
