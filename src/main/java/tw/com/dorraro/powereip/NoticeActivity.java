/*
 * Shows a notice list page in a WebView whose address is built from the stored web domain, notice
 * path and token. Each onResume runs chk_token, which asks WebService for the login status and, if
 * that fails, for a refreshed token; when both fail the activity finishes and opens LoginActivity.
 * The first successful check calls init to set up and load the WebView, and later checks only
 * reload it when the stored can-refresh flag is "2", then set that flag to "0". The WebView and
 * Chrome clients hide the progress bar when a load fails or reaches 100.
 */
package tw.com.dorraro.powereip;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_login;

public class NoticeActivity extends CommonActivity {
    private WebView webView;
    /**
     * Starts at 1 so the first successful token check builds and loads the page; chk_token then
     * sets it to 0 so later resumes reload instead of rebuilding.
     */
    private int content_page = 1;
    /**
     * Token from the last refresh that led to init. A refresh that returns this same token after
     * the first load only reloads; a different token rebuilds the page so the new t value is used
     * in the address.
     */
    private String lastToken;
    private ProgressBar progressBar;
    private Db_login db_login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        page =3;
        setUpToolBar();
        setTitle(getResources().getString(R.string.txt_notice));
        setBtn_refresh();
        webView = findViewById(R.id.main_view);
        progressBar = findViewById(R.id.ProgressBar);
        // Shown from the start and capped at 100 to match the progress values the WebChromeClient
        // reports.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        initFooterView(3);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The token is checked on every resume, not only at creation, so a session that ended
        // while the screen was paused sends the user to login.
        chk_token();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    /**
     * Runs the network checks through Global.createThread and hands every view change back through
     * Global.handlerPost. Order of fallbacks: login status, then token refresh, then finish and
     * open LoginActivity.
     */
    private void chk_token() {
        Global.createThread(() -> {
            Db_login db_login = WebService.CheckLoginStatus(context);
            if (db_login != null && db_login.isSuccess) {
                Global.handlerPost(() -> {
                    // Example: on the first resume with a valid login, content_page is 1, so init
                    // loads the page and content_page becomes 0. On a later resume with the flag
                    // at "2", the page reloads once and the flag drops to "0", so the resume after
                    // that leaves the page alone.
                    if (content_page == 1) {
                        init();
                        content_page = 0;
                    } else {
                        if (webView != null && "2".equals(UserConfig.getCanRefresh(context)) ) {
                            progressBar.setVisibility(View.VISIBLE);
                            webView.reload();
                            UserConfig.setCanRefresh(context,"0");
                        }
                    }
                });
            } else {
                Db_login db_refresh = WebService.RefreshToken(context);
                if (db_refresh != null && db_refresh.isSuccess) {
                    Global.handlerPost(() -> {
                        // The new token is stored before init runs, so the address built there
                        // carries it.
                        UserConfig.setTokenId(context, db_refresh.obj.token);

                            // The reload-only path needs both an unchanged token and a page that
                            // has already loaded once; a first load, or any changed token, falls
                            // through to init.
                            if (db_refresh.obj.token.equals(lastToken) && content_page !=1){
                                if (webView != null && "2".equals(UserConfig.getCanRefresh(context))) {
                                    progressBar.setVisibility(View.VISIBLE);
                                    webView.reload();
                                    UserConfig.setCanRefresh(context, "0");
                                }
                            } else {
                                init();
                                content_page = 0;
                                lastToken = db_refresh.obj.token;
                            }
                    });
                } else {
                    Global.handlerPost( () -> {
                        // Finishing first keeps this screen out of the back stack behind the login
                        // screen.
                        finish();
                        Global.startActivity(context, new Intent(context, LoginActivity.class));
                    });
                }
            }
        });
    }
    public void init (){
        // The token is appended as the t query parameter by plain concatenation, so the stored
        // domain and notice path must already join into a complete address.
        String webpage = UserConfig.getWebDomain(context) + UserConfig.getNoticeList(context) + "?t=" + UserConfig.getTokenId(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        WebView.setWebContentsDebuggingEnabled(false);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // The SSL error branch never calls proceed; both dialog buttons end in handler.cancel().
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Tell the user of every SSL error reported by the WebView; the page is not loaded
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.ssl_title));
                    builder.setMessage(getResources().getString(R.string.ssl_message));
                    builder.setPositiveButton(getResources().getString(R.string.txt_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue also records the SSLACK flag as "1" before cancelling,
                            // unlike the cancel button.
                            UserConfig.setSSLACK(context,"1");
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the bar on a failed load, since onProgressChanged may never report 100 in
                // that case.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // HTTP error responses are handled the same way as load errors: the bar is hidden
                // and the page is left as loaded.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Uses >= so any final value of 100 or more hides the bar.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        webView.loadUrl(webpage);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
