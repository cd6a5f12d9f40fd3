/*
 * Hosts the signed-in portal in a WebView. Each time the screen resumes, chk_token checks the
 * stored token on a worker thread. If the token is valid, the page is built and loaded once; if
 * not, a refresh is tried and the page is reloaded when the token changed; if both fail, the user
 * is sent back to LoginActivity. init() builds the start URL from the saved domain and a redirect
 * format that takes the token, configures the WebView, registers a JavaScript bridge named "app",
 * and decides which links stay inside the view. File inputs in the page are served by a system
 * chooser, whose result is returned to the pending WebView callback.
 */
package tw.com.dorraro.powereip;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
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
import tw.com.dorraro.powereip.model.SSLAgent;

/**
 * 主頁面作為Webview展示
 */
public class MainActivity extends CommonActivity {
    /**
     * Pending callback for the single-file openFileChooser path. It is cleared after receiving a
     * value, so it is answered only once.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. When a chooser result arrives, it takes precedence
     * over uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that identifies the chooser result in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private Db_login db_chk;
    private Db_login db_refresh;
    //宣告變數
    public static WebView webView;//網頁建置
    private ProgressBar progressBar;//讀取動畫
    /**
     * Holds 1 until the first init(), then 0. This stops a still-valid token on later resumes from
     * reloading the page.
     */
    private int content_page = 1;
    /**
     * Token used by the last reload after a refresh. A later refresh that returns this same token
     * does not reload the page.
     */
    private String lastToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);//首頁VIEW
        page = 1;//指定所在page在這個Activity是第一頁
        webView = findViewById(R.id.main_view);
        progressBar=findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(100);
        initFooterView(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on every resume, not only in onCreate, re-validates the session each
        // time the user comes back to this screen.
        chk_token();
    }

    private void chk_token() {
        Global.createThread(() -> {
            db_chk = WebService.CheckLoginStatus(context);
            // Both network calls stay on the worker thread. Only UI work and init() are posted
            // back to the main thread.
            if (db_chk != null && db_chk.isSuccess) {
                //登入狀態有效則載入頁面
                Global.handlerPost(() -> {
                    if (content_page == 1) {
                        init();
                        content_page = 0;
                    }
                });
            } else {
                //刷新token
                db_refresh = WebService.RefreshToken(context);
                if (db_refresh != null && db_refresh.isSuccess) {
                    Global.handlerPost(() -> {
                        UserConfig.setTokenId(context, db_refresh.obj.token);
                        // Example: on the first resume, a refreshed token reloads because
                        // content_page is 1. lastToken is set only here, so after a first load
                        // through the valid-token path, the first refresh always reloads. After
                        // that, a refresh returning the same token skips init(), and a different
                        // token reloads the page with it.
                        if (!db_refresh.obj.token.equals(lastToken) || content_page == 1) {
                            init();
                            content_page = 0;
                            lastToken = db_refresh.obj.token;
                        }
                    });
                } else {
                    Global.handlerPost(() -> {
                        // finish() runs first so the WebView screen is not left beneath the login
                        // screen.
                        finish();
                        Global.startActivity(context, new Intent(context, LoginActivity.class));
                    });
                }

            }
        });
    }


    private void init() {
        // The redirect setting is a format string that receives the token. For example, domain D,
        // redirect "/p?t=%s" and token T give D + "/p?t=T".
        String WEB_URL = UserConfig.getWebDomain(context) + String.format(UserConfig.getRedirect(context), UserConfig.getTokenId(context));
        Log.e("WEB_URL", WEB_URL);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支援js
        webSettings.setDomStorageEnabled(true); //開啟local storage
        WebView.setWebContentsDebuggingEnabled(false);//關閉偵錯模式
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        SSLAgent sslAgent = SSLAgent.getInstance();
        sslAgent.trustPlatformCertificates();
        // Exposes the interface to page scripts as window.app. Its color callback lets the page
        // set the status bar color; Color.parseColor throws on a string it cannot parse.
        webView.addJavascriptInterface(new JavaScriptInterface(context, activity, new JavaScriptInterface.colorChangeListener() {
            @Override
            public void colorChangeListener(String colorCode) {
                MainActivity.this.getWindow().setStatusBarColor(Color.parseColor(colorCode));
            }
        }), "app");
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                Log.e("url", "onReceivedSslError: ");
                // Each button of the dialog cancels the load. The SSLACK flag only decides whether
                // the dialog is shown first. With "0" the dialog appears, and its positive button
                // stores "1" so later errors are cancelled without a prompt.
                if ("0".equals(UserConfig.getSSLACK(context))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getResources().getString(R.string.ssl_title));
                    builder.setMessage(getResources().getString(R.string.ssl_message));
                    builder.setPositiveButton(getResources().getString(R.string.txt_continue), new DialogInterface.OnClickListener() {
                        @Override
                        //按下確定時記錄已告知，憑證有誤的頁面不載入
                        public void onClick(DialogInterface dialog, int ok) {
                            UserConfig.setSSLACK(context, "1");
                            handler.cancel();
                        }
                    });
                    //補上cancel搭配
                    builder.setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int cancel) {
                            //取消載入
                            handler.cancel();
                        }
                    });
                    builder.create().show();
                } else {
                    //已告知過，直接取消載入
                    handler.cancel();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Any resource error, including one from a sub-resource, hides the progress bar.
                progressBar.setVisibility(View.GONE);
                Log.e("url", "onReceivedError: ");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                progressBar.setVisibility(View.GONE);
                Log.e("url", "onReceivedHttpError: ");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("url", "url1: " + url);
                Log.e("url", "url2: " + webView.getUrl());
                // Hosts are compared case-insensitively against the saved domain. own is false
                // when the link has no host or the saved domain yields none.
                String host = Uri.parse(url).getHost();
                boolean own = host != null && host.equalsIgnoreCase(Uri.parse(UserConfig.getWebDomain(context)).getHost());
                // The portal page on the saved host loads inside the WebView. Links not matched
                // here or in the next branch are handed to another app through ACTION_VIEW.
                if (own && url.contains("home/Portal01/Portal01")) {
                    view.loadUrl(url);
                } else if (url.startsWith("https://intranet.example/PowerSystem/Common/IW_Desktop.aspx") || own && url.contains("PowerEIPApplication/ABS")) {
                    // && binds tighter than ||. The fixed desktop URL therefore loads whatever the
                    // host, while the ABS path also requires own.
                    view.loadUrl(url);
                } else {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                // Returning true after loadUrl means every navigation is handled here rather than
                // by the WebView's default loading.
                return true;
            }

        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("url", "url: " + webView.getUrl());
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // These are not overrides; older WebView versions call them by name. Only this
            // one-argument form also sets CanRefresh to "0".
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                UserConfig.setCanRefresh(context, "0");
                uploadMessage = valueCallback;
                openChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
                // Returning true promises an answer to the callback. onActivityResultAboveL
                // supplies it, passing null when the pick is cancelled.
                uploadMessageAboveL = callback;
                openChooserActivity();
                return true;
            }
        });
        //載入網頁
        webView.loadUrl(WEB_URL);
    }

    private void openChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is allowed. The page's accept types from FileChooserParams are not
        // applied.
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // CanRefresh is set to "0" on every chooser result, before the early return for no
            // pending callback.
            UserConfig.setCanRefresh(context, "0");
            if (uploadMessage == null && uploadMessageAboveL == null) return;
            // Null on cancel or missing data, which tells the old-style callback that nothing was
            // picked.
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            // When both callbacks are set, the array callback is answered and uploadMessage is
            // left pending.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessageAboveL != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // ClipData carries multi-item picks. For example, three picked items give a
                // three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // If the intent also has a data URI, that single URI replaces the clip results.
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through web history only when the page has finished loading (progress bar
            // hidden). Otherwise, or when there is no history, an exit dialog is shown.
            if (!progressBar.isShown() && webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                new AlertDialog.Builder(context)
                        .setTitle(getResources().getString(R.string.exit_title))
                        .setMessage(getResources().getString(R.string.exit_msg))
                        .setIcon(R.mipmap.ic_launcher_bpm)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // Opens the home screen, then ends the whole process rather than
                                // only this activity.
                                System.exit(0);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        })
                        .show();
            }
        }
        // Back is always reported as handled, so Back never closes the activity directly. Other
        // keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
