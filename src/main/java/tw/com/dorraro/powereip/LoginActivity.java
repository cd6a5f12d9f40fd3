/*
 * Presents the sign-in screen. It restores the saved account and company code into the inputs and
 * offers a drop-down of stored server addresses, or a single built-in address when none are
 * stored. On submit it checks the inputs and the network, then calls WebService.Login on a worker
 * thread. The result is handled back on the UI thread through Global.handlerPost. On success the
 * response fields are written to UserConfig, the entered address is added to the Domain store if
 * new, and the app moves to MainActivity.
 */
package tw.com.dorraro.powereip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import tw.com.dorraro.powereip.adapter.Domain_adapter;
import tw.com.dorraro.powereip.database.Domain;
import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_login;

public class LoginActivity extends CommonActivity {
    /**
     * Saved addresses, loaded once in initPopupWindow. login() later scans this list to decide
     * whether the entered address must be stored, so it has to be set before any login result
     * arrives.
     */
    private List<String> db_domains;
    //宣告元件
    private Button loginSubmitButton;//登入button
    private Db_login db_login;
    public EditText edit_account;//帳號輸入匡
    public EditText edit_password;//密碼輸入匡
    public EditText edit_domain;//網址輸入匡
    public EditText edit_userCustId;
    public PopupWindow popupWindow;
    public ListView domain_list;
    private Button pwd_switch;
    /**
     * Only ever set to true within this activity instance. Once set, later successful logins here
     * no longer call Domain.setDomain.
     */
    private Boolean isDomainexist = false;
    public ImageView logo;
    private Button spiner_domain;
    /**
     * Static copy of the clock list from the last successful login, shared through the class
     * rather than through an instance.
     */
    public static String clock_list;
    //宣告權限
    public final String[] perms = {
            Manifest.permission.WRITE_SECURE_SETTINGS,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            "android.permission.ACCESS_DOWNLOAD_MANAGER",
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The permission request is asynchronous, so the rest of onCreate runs without waiting for
        // the user's answer.
        checkPermissions();
        //宣告變數
        findViews();
        // initPopupWindow uses spiner_domain and edit_domain bound in findViews, so this call must
        // stay after findViews.
        initPopupWindow();
        //按下登入事件
        loginSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before login() stops a second tap from starting a parallel request.
                // login() re-enables the button where input is rejected or the login fails.
                loginSubmitButton.setEnabled(false);
                login();
            }
        });

        pwd_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdShow();
            }
        });

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.vendor.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    /*
    * 密碼隱藏/顯示
    * */
    public void pwdShow() {
        // Compares the whole input type. A field whose type carries flags besides text plus
        // password counts as visible, so this tap switches it to hidden.
        if (edit_password.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            edit_password.setInputType(InputType.TYPE_CLASS_TEXT);
            // Changing the input type moves the cursor, so after each switch the selection is put
            // back at the end of the text.
            edit_password.setSelection(edit_password.getText().length());
        } else {
            edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            edit_password.setSelection(edit_password.getText().length());
        }
    }


    private void checkPermissions() {
        // Runtime permissions exist only from API 23 (M). Below that, grants come at install time
        // and nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        boolean isPermissionGranted = true;
        for (String perm : perms) {
            int hasPerm = ContextCompat.checkSelfPermission(this, perm);
            // Overwritten on each pass. The break keeps the first denial, so the flag ends false
            // if any one permission is missing.
            isPermissionGranted = (hasPerm == PackageManager.PERMISSION_GRANTED);
            if (!isPermissionGranted) {
                break;
            }
        }

        if (!isPermissionGranted) {
            // Requests the whole list with request code 200, not only the missing entries. The
            // result callback only forwards to super.
            ActivityCompat.requestPermissions(this, perms, 200);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //與原生元件作綁定
    private void findViews() {
        edit_account = findViewById(R.id.loginAccountEditText);
        edit_password = findViewById(R.id.loginPassEditText);
        edit_domain = findViewById(R.id.DomainEditText);
        edit_userCustId = findViewById(R.id.userCustIdEditText);
        loginSubmitButton = findViewById(R.id.loginSubmitButton);//登入鈕
        pwd_switch = findViewById(R.id.pwd_switch);//密碼顯示隱藏按鈕
        // Pre-fills the account and company code saved by the last successful login. The password
        // is not restored.
        edit_account.setText(UserConfig.getAccount(context));
        edit_userCustId.setText(UserConfig.getCompanyCode(context));
        spiner_domain = findViewById(R.id.spiner_domain);
        logo = findViewById(R.id.img_logo);
    }

    public void initPopupWindow() {
        //取得網域
        db_domains = Domain.getDomain(context);
        // Both branches build the same list view and click handling and differ only in the data.
        // With no saved addresses, the field is pre-filled with the built-in default and the list
        // holds that one entry.
        if (db_domains.isEmpty()) {
            //抓不到網域-> 在edit_domain 塞入預設網址
            spiner_domain.setVisibility(View.VISIBLE);
            edit_domain.setText("https://portal.example");
            List<String> domains = new ArrayList<>();
            domains.add("https://portal.example");
            domain_list = new ListView(this);
            domain_list.setDivider(null);
            domain_list.setVerticalScrollBarEnabled(false);
            domain_list.setBackgroundColor(getResources().getColor(R.color.background));
            domain_list.setAdapter(new Domain_adapter(context, domains));
            spiner_domain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new PopupWindow is created on each tap and stored in the field, so the
                    // item listener dismisses whichever one is currently shown.
                    popupWindow = new PopupWindow(LoginActivity.this);

                    // Sizes the drop-down to the width of the address field it hangs beneath.
                    popupWindow.setWidth(edit_domain.getWidth());
                    popupWindow.setContentView(domain_list); // 设置内容视图

                    // 设置 PopupWindow 外部可以点击，以便点击外部时关闭
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(edit_domain, 0, 0);
                }
            });
            domain_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 处理点击事件，取得点击的项目
                    String item = (String) parent.getAdapter().getItem(position);
                    edit_domain.setText(item);
                    popupWindow.dismiss(); // 关闭 PopupWindow
                }
            });
        } else {
            domain_list = new ListView(this);
            domain_list.setDivider(null);
            domain_list.setVerticalScrollBarEnabled(false);
            domain_list.setBackgroundColor(getResources().getColor(R.color.background));
            // Uses the saved addresses. Unlike the empty case, the field text is left as it is, so
            // the user picks an address or types one.
            domain_list.setAdapter(new Domain_adapter(context, db_domains));
            spiner_domain.setVisibility(View.VISIBLE);
            spiner_domain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow = new PopupWindow(LoginActivity.this);

                    popupWindow.setWidth(edit_domain.getWidth());
                    popupWindow.setContentView(domain_list); // 设置内容视图

                    // 设置 PopupWindow 外部可以点击，以便点击外部时关闭
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.showAsDropDown(edit_domain, 0, 0);
                }
            });
            domain_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 处理点击事件，取得点击的项目
                    String item = (String) parent.getAdapter().getItem(position);
                    edit_domain.setText(item);
                    popupWindow.dismiss(); // 关闭 PopupWindow
                }
            });
        }
    }


    //進行登入
    private void login() {
        // Account and password are checked untrimmed. A value of only spaces passes this test but
        // is sent trimmed, and so empty, to WebService.Login.
        if (!TextUtils.isEmpty(edit_account.getText().toString()) && !TextUtils.isEmpty(edit_password.getText().toString())) {
            // 检查输入框是否为空白
            if (TextUtils.isEmpty(edit_domain.getText().toString().trim())) {
                //當domain框為空顯示 alert 並讓登入鈕按的出
                Global.alert(
                        context,
                        getResources().getString(R.string.domain_empty),
                        getResources().getString(R.string.i_see));
                loginSubmitButton.setEnabled(true);
                return;
            }

            //檢查網路
            if (!Global.isNetworkAvailable(context)) {
                Global.alertNetworkNotAvailableView(context);
                loginSubmitButton.setEnabled(true);
                return;
            }
            //儲存輸入的網域
            if (!Global.isEmptyString(edit_domain.getText().toString().trim())) {
                // Stored before the request is sent, so the address is kept in UserConfig even if
                // the login then fails.
                UserConfig.setWebDomain(context, edit_domain.getText().toString().trim());
            }
            // The network call runs off the UI thread. Its result is read back on the UI thread
            // inside Global.handlerPost, where the views are changed.
            Global.createThread(() -> {
                showWaitAlertView();
                Log.e("result1", "test");
                db_login = WebService.Login(
                        context,
                        edit_account.getText().toString().trim(),
                        edit_password.getText().toString().trim(),
                        edit_userCustId.getText().toString().trim());
                Log.e("result1", String.valueOf(db_login));
                // The wait dialog is dismissed before the result is examined, whatever the
                // outcome.
                dismissWaitAlertView();

                Global.handlerPost(() -> {


                    //網路驗證成功
                    if (
                            (db_login != null) && (db_login.isSuccess)) {
                        //驗證domain是否已存在
                        if (!db_domains.isEmpty()) {
                            // Exact, case-sensitive match against the trimmed field. An address
                            // that differs only by letter case or a trailing slash counts as new
                            // and is stored again.
                            for (int i = 0; i < db_domains.size(); i++) {
                                if (db_domains.get(i).equals(edit_domain.getText().toString().trim())) {
                                    isDomainexist = true;
                                    break;
                                }
                            }

                        }
                        if (!isDomainexist) {
                            //儲存domain
                            Domain.setDomain(context, edit_domain.getText().toString().trim());
                        }
                        //寫入帳號於config
                        UserConfig.setAccount(context, edit_account.getText().toString().trim());

                        // Every field below reads db_login.obj, so a success response must carry a
                        // non-null obj.
                        UserConfig.setTokenId(context, db_login.obj.token);
                        //寫入員工編號於config
                        UserConfig.setEmp(context, db_login.obj.Login_Employ_No);
                        //寫入員工名稱於config
                        UserConfig.setEmpName(context, db_login.obj.Login_Employ_Name);
                        //寫入重定向
                        UserConfig.setRedirect(context, db_login.obj.redirect);

                        //寫入公司代碼
                        UserConfig.setCompanyCode(context, db_login.obj.Company_Code);
                        //寫入跑馬燈
                        UserConfig.setNoticeList(context, db_login.obj.notice_list);

                        //寫入打卡清單
                        UserConfig.setClockList(context, db_login.obj.clock_list);
                        UserConfig.setCheckIn(context, db_login.obj.CheckIn);
                        Log.e("CheckIn", "CheckIn:" + UserConfig.getCheckIn(context));

                        // Kept in the static field as well as in UserConfig.
                        LoginActivity.clock_list = db_login.obj.clock_list;
                        // Branches on the exact server message text. With the about-to-expire
                        // message, the reminder goes through Global.pwdAlert instead of finishing
                        // here. Any other success message finishes and opens MainActivity.
                        if (db_login.msg.equals("登入密碼即將到期, 請盡早變更密碼")) {
                            //帳號登入成功時進行密碼即將到期之提醒
                            Global.pwdAlert(context, getResources().getString(R.string.login_pwd_about_expire), getResources().getString(R.string.i_see));


                        } else {
                            //登入成功轉到首頁
                            finish();
                            // finish() above removes the login screen from the back stack, so Back
                            // from MainActivity does not return here.
                            Global.startActivity(context, new Intent(context, MainActivity.class));
                        }


                    } else if ((db_login != null) && (db_login.msg.equals("您的登入密碼已經到期, 請變更密碼後再登入系統"))) {
                        //判斷密碼過期並提示
                        Global.alert(
                                context,
                                getResources().getString(R.string.login_pwd_expire),
                                getResources().getString(R.string.i_see));
                        // The expired-password case is detected only by the exact server message.
                        // The button is re-enabled so the user can try again.
                        loginSubmitButton.setEnabled(true);

                    } else {
                        // Covers a null response and any failure message other than the
                        // expired-password text.
                        loginSubmitButton.setEnabled(true);
                        //判斷登入有問題顯示錯誤訊息
                        Global.alert(
                                context,
                                getResources().getString(R.string.login_fail),
                                getResources().getString(R.string.i_see));
                    }
                });
            });

        } else {
            // Either field is empty: alert and re-enable without touching the network.
            Global.alert(
                    context,
                    getResources().getString(R.string.account_pass_empty),
                    getResources().getString(R.string.i_see));
            loginSubmitButton.setEnabled(true);
        }

    }

    @Override
    public void setStatusBarColor() {
        // Overrides CommonActivity's hook to tint this screen's status bar with the preset color.
        getWindow().setStatusBarColor(getResources().getColor(R.color.preset_color));
    }


}
