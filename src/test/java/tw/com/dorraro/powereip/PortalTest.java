/*
 * Drives MainActivity and NoticeActivity after sign-in through Robolectric's ShadowWebView. The
 * tests check the loaded URL with its token, the "app" bridge colour, link routing, SSL errors,
 * the file chooser, the back key and refresh. load signs in, builds the screen and waits until the
 * WebView has loaded a URL, leaving controller, screen and view for the test. Handler records
 * which SslErrorHandler call the screen made.
 */
package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.dorraro.powereip.database.UserConfig;

/** Jobs 4 and 5: the portal and notices pages in the WebView. */
public class PortalTest extends AppTest {

    /**
     * Set by load for each test.
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;
    private WebView view;

    private ShadowWebView load(Class<? extends Activity> page) {
        signIn();
        controller = Robolectric.buildActivity(page).setup();
        screen = controller.get();
        view = screen.findViewById(R.id.main_view);
        ShadowWebView web = shadowOf(view);
        // The load may come through posted work, so the test waits for it.
        await(() -> web.getLastLoadedUrl() != null);
        return web;
    }

    /**
     * This name refers to this nested class in the file; it only records calls and never acts on
     * the connection.
     */
    private static class Handler extends SslErrorHandler {
        final AtomicBoolean proceeded = new AtomicBoolean();
        final AtomicBoolean cancelled = new AtomicBoolean();

        @Override
        public void proceed() {
            proceeded.set(true);
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }
    }

    @Test
    public void portalLoadsWithTheTokenAndItsBridgeSetsTheColour() {
        // Captured before load, so the test can check that the screen leaves the default host name
        // verifier as the same object.
        HostnameVerifier hostCheck = HttpsURLConnection.getDefaultHostnameVerifier();
        ShadowWebView web = load(MainActivity.class);
        // The stored redirect's %s is replaced by the token, so the path "...Portal?t=%s" becomes
        // "...Portal?t=" followed by the 32-character token.
        assertEquals(domain + "/PowerEIPApplication/ABS/Portal?t=" + UserConfig.getTokenId(app), web.getLastLoadedUrl());
        assertSame(hostCheck, HttpsURLConnection.getDefaultHostnameVerifier());

        ((JavaScriptInterface) web.getJavascriptInterface("app")).changeColor("#2E7D32");
        assertEquals("#2E7D32", UserConfig.getBackgroundColor(app));
        assertEquals(Color.parseColor("#2E7D32"), screen.getWindow().getStatusBarColor());
    }

    @Test
    public void internalLinksStayAndOthersOpenOutside() {
        ShadowWebView web = load(MainActivity.class);
        String internal = domain + "/PowerEIPApplication/ABS/Leave";
        // A link under the signed-in domain loads in the same view, and the call returns true.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, internal));
        assertEquals(internal, web.getLastLoadedUrl());
        // A link to another host opens an ACTION_VIEW intent.
        web.getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/x");
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/x", outside.getDataString());
        // The same path on another host also goes outside, so a matching path alone does not keep
        // a link in the view.
        String foreign = "https://elsewhere.example/PowerEIPApplication/ABS/Leave";
        web.getWebViewClient().shouldOverrideUrlLoading(view, foreign);
        assertEquals(foreign, nextStarted().getDataString());
        // Neither outside link changed the loaded URL.
        assertEquals(internal, web.getLastLoadedUrl());
    }

    @Test
    public void sslErrorIsToldAndThePageIsNotLoaded() {
        ShadowWebView web = load(MainActivity.class);
        // The acknowledgement flag starts at "0", so the first SSL error shows the dialog.
        UserConfig.setSSLACK(app, "0");
        Handler handler = new Handler();
        web.getWebViewClient().onReceivedSslError(view, handler, null);
        AlertDialog ask = awaitAlert(R.string.ssl_message);
        assertEquals(app.getString(R.string.txt_continue), ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Even after Continue, the handler is cancelled and never proceeds; the flag becomes "1".
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(handler.cancelled::get);
        assertFalse(handler.proceeded.get());
        assertEquals("1", UserConfig.getSSLACK(app));

        Handler again = new Handler();
        // With the flag at "1", the error is cancelled at once and no dialog is shown, which is
        // why no await is needed.
        web.getWebViewClient().onReceivedSslError(view, again, null);
        assertTrue(again.cancelled.get());
        assertFalse(again.proceeded.get());
    }

    @Test
    public void fileChooserHandsBackTheChosenFile() {
        ShadowWebView web = load(MainActivity.class);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        // The callback stores whatever files the chooser returns; the file chooser parameters are
        // passed as null.
        web.getWebChromeClient().onShowFileChooser(view, chosen::set, null);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        // Sends the chooser result back; the chosen Uri reaches the page's callback as its first
        // element.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen.get()[0]);
    }

    @Test
    public void backGoesBackOrAsksToExit() {
        ShadowWebView web = load(MainActivity.class);
        screen.findViewById(R.id.ProgressBar).setVisibility(android.view.View.GONE);
        web.setCanGoBack(true);
        // While the view can go back, the back key calls goBack once.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Once the view cannot go back, the back key shows the exit dialog.
        assertNotNull(awaitAlert(R.string.exit_msg));
    }

    @Test
    public void noticesLoadWithTheTokenAndRefreshReloads() {
        ShadowWebView web = load(NoticeActivity.class);
        assertEquals(domain + "/PowerEIPApplication/ABS/Notices?t=" + UserConfig.getTokenId(app), web.getLastLoadedUrl());

        // Refresh sets the flag to "2" and brings NoticeActivity to the front.
        screen.findViewById(R.id.btn_refresh).performClick();
        Intent again = nextStarted();
        assertEquals(NoticeActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("2", UserConfig.getCanRefresh(app));
        // Pausing and resuming the screen makes it read the flag, reload once and set the flag
        // back to "0".
        controller.pause().resume();
        await(() -> web.getReloadInvocations() == 1);
        assertEquals("0", UserConfig.getCanRefresh(app));

        Handler handler = new Handler();
        // The notices screen also cancels the request after Continue.
        web.getWebViewClient().onReceivedSslError(view, handler, null);
        awaitAlert(R.string.ssl_message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(handler.cancelled::get);
        assertFalse(handler.proceeded.get());
    }
}
