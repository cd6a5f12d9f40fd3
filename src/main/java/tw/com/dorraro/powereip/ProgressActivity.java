/*
 * Gates app startup. When there is network and a stored token, it checks the session on a worker
 * thread and opens MainActivity; otherwise it opens LoginActivity straight away. The check tries
 * WebService.CheckLoginStatus first, then RefreshToken, storing the new token before moving on,
 * and finishes and opens LoginActivity if both fail. onPause finishes the activity so it does not
 * stay behind the next screen.
 */
package tw.com.dorraro.powereip;

import android.content.Intent;
import android.os.Bundle;

import tw.com.dorraro.powereip.database.UserConfig;
import tw.com.dorraro.powereip.model.Db_login;

public class ProgressActivity extends CommonActivity {

    private Db_login db_chk;
    private Db_login db_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        if(Global.isNetworkAvailable(context)){
            // An empty stored token means no saved login, so the server check is skipped.
            if(UserConfig.getTokenId(context).equals("")){
                Intent intent = new Intent();
                intent.setClass(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }else{
                chk_token();
            }
        }else{
            Intent intent = new Intent();
            intent.setClass(this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause removes this screen once another one covers it.
        finish();
    }

    private void chk_token(){
        new Thread() {
            @Override
            public void run() {
                db_chk = WebService.CheckLoginStatus(context);

                if (db_chk != null && db_chk.isSuccess) {
                    Global.startActivity(context, new Intent(context, MainActivity.class));
                } else {
                    db_refresh = WebService.RefreshToken(context);
                    if (db_refresh != null && db_refresh.isSuccess) {
                        Global.handlerPost(() -> {
                            // The refreshed token is saved before MainActivity starts so that
                            // screen's own checks use it.
                            UserConfig.setTokenId(context, db_refresh.obj.token);
                            Global.startActivity(context, new Intent(context, MainActivity.class));
                        });

                    }
                    else{
                        Global.handlerPost(() -> {
                            finish();
                            Global.startActivity(context, new Intent(context, LoginActivity.class));
                        });
                    }
                }
            }
        }.start();
    }

}
