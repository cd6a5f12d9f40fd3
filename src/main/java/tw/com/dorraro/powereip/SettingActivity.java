/*
 * Settings screen with the employee name, web domain, app version, a notification switch and a
 * logout button. Each onResume runs chk_token, which checks or refreshes the token and then calls
 * init to fill the fields and, when the network is up, fetch the notification setting; if both
 * token calls fail, the screen finishes and opens LoginActivity. The switch stays unclickable
 * until getNotify has a value to show, and is locked again while setNotify sends a change, which
 * refreshes the token first and then alerts with success or failure.
 */
package tw.com.dorraro.powereip;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_Noti;
import tw.com.dorraro.powereip.model.Db_Result;
import tw.com.dorraro.powereip.model.Db_login;

public class SettingActivity extends CommonActivity {
    private Button btn_logout;
    private TextView account_information;
    private TextView txt_domain;
    private TextView txt_version;
    private Switch noti_switch;
    /**
     * Held in a field so the posted lambda in getNotify can read the fetched value.
     */
    private Db_Noti result;
    private LinearLayout connect_website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        page = 4;
        setUpToolBar();
        setTitle(getResources().getString(R.string.txt_setting));
        initFooterView(4);
        findViews();
        // Locked until the server value is known, so a tap cannot send a setting before the real
        // one is shown.
        noti_switch.setClickable(false);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_logout();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        chk_token();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    private void findViews(){
        btn_logout = findViewById(R.id.btn_logout);
        account_information = findViewById(R.id.account_information);
        txt_domain = findViewById(R.id.txt_domain);
        noti_switch = findViewById(R.id.noti_switch);
        txt_version = findViewById(R.id.txt_version);
        connect_website = findViewById(R.id.website);
    }
    private void init(){
        account_information.setText(UserConfig.getEmpName(context));
        txt_domain.setText(UserConfig.getWebDomain(context));

        // If the package lookup fails, the version text keeps whatever the layout gave it.
        try{
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            txt_version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Without network an alert is shown and the setting is not fetched, so the switch stays
        // unclickable.
        if (!Global.isNetworkAvailable(context)) {
            Global.alertNetworkNotAvailableView(context);
        } else {
            getNotify();
        }
    }
    private void chk_token(){
        Global.createThread(() -> {
            Db_login db_login = WebService.CheckLoginStatus(context);
            if (db_login != null && db_login.isSuccess) {
                // init runs only after a successful status check or a stored refresh, so its
                // fields and request use a current token.
                Global.handlerPost(this::init);
            } else {
                Db_login db_refresh = WebService.RefreshToken(context);
                if (db_refresh != null && db_refresh.isSuccess) {
                    Global.handlerPost(() -> {
                        UserConfig.setTokenId(context, db_refresh.obj.token);
                        init();
                    });
                } else {
                    Global.handlerPost(()->{
                        finish();
                        Global.startActivity(context, new Intent(context, LoginActivity.class));
                    });
                }
            }
        });
    }
    /**
     * Called from within setNotify's worker, so it blocks that worker. It always asks for a new
     * token rather than checking status first. On failure it posts finish and login, but it
     * returns normally either way and the caller goes on to its own request.
     */
    private void rechk_token() {
        Db_login db_login = WebService.RefreshToken(context);
        if (db_login != null && db_login.isSuccess) {
            UserConfig.setTokenId(context, db_login.obj.token);
        } else {
            Global.handlerPost(() -> {
                finish();
                Global.startActivity(context, new Intent(context, LoginActivity.class));
            });
        }
    }
    private void getNotify(){
        Global.createThread(()->{
            result = WebService.getNotify(context);
            if (result != null && result.isSuccess) {
                // enable is checked for null because setChecked takes a primitive boolean, and
                // unboxing null would throw; in that case the switch stays locked.
                if(result.obj != null && result.obj.enable!=null) {
                    Global.handlerPost(()->{
                        // On the first fetch the checked state is set before any listener exists,
                        // so showing the server value sends nothing back.
                        noti_switch.setChecked(result.obj.enable);
                        noti_switch.setClickable(true);
                        noti_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                setNotify(isChecked);
                                // Locked again until the request in setNotify returns.
                                noti_switch.setClickable(false);
                            }
                        });
                    });
                }
            }
        });
    }
    private void setNotify(boolean isChecked){
        Global.createThread(()->{
            rechk_token();
            Db_Result db_result = WebService.setNotify(context, isChecked);
            // Made clickable again once the request returns, whether it succeeded or not; a null
            // result shows no alert.
            noti_switch.setClickable(true);
            if(db_result != null){
                if(db_result.isSuccess){
                    Global.alert(context,getResources().getString(R.string.modi_success),getResources().getString(R.string.ok));
                }else{
                    Global.alert(context,getResources().getString(R.string.modi_fail),getResources().getString(R.string.ok));
                }
            }
        });
    }

    private void do_logout(){
        // The logout request runs on its own, and the screen finishes and opens login without
        // waiting for its result.
        Global.createThread(() -> WebService.Logout(context));
        finish();
        // Sets the can-refresh flag to "1" before the login screen opens.
        UserConfig.setCanRefresh(context,"1");
        // NEW_TASK with CLEAR_TASK empties the task first, so going back from login cannot return
        // to a logged-in screen.
        startActivity(new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
