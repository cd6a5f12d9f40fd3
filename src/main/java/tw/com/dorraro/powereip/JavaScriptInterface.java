/*
 * Lets page script call changeColor. The colour is saved to UserConfig first, then the listener
 * runs on the UI thread, because WebView calls @JavascriptInterface methods off the main thread.
 * Saving first means any screen created later picks up the new colour in
 * CommonActivity.setStatusBarColor.
 */
package tw.com.dorraro.powereip;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import tw.com.dorraro.powereip.database.UserConfig;

/** The portal page's bridge, window.app in the WebView. */
public class JavaScriptInterface {
    private final Context context;
    private final Activity activity;
    private final colorChangeListener listener;

    /**
     * The screen supplies this callback; it receives the colour string exactly as the script
     * passed it.
     */
    public interface colorChangeListener {
        void colorChangeListener(String colorCode);
    }

    public JavaScriptInterface(Context context, Activity activity, colorChangeListener listener) {
        this.context = context;
        this.activity = activity;
        this.listener = listener;
    }

    @JavascriptInterface
    public void changeColor(String colorCode) {
        UserConfig.setBackgroundColor(context, colorCode);
        // PortalTest checks that the status bar takes this colour afterwards.
        activity.runOnUiThread(() -> listener.colorChangeListener(colorCode));
    }
}
