/*
 * Gives every screen the same setup. onCreate records the activity as its own context and tints
 * the status bar from the colour saved in UserConfig. Subclasses call setUpToolBar and
 * initFooterView after setContentView, because both look up views by id. The footer tabs are
 * matched by position to four screens, each opened with FLAG_ACTIVITY_REORDER_TO_FRONT so an open
 * instance is brought forward. One wait dialog is shared by show and dismiss; both post to the UI
 * thread, so background threads may call them.
 */
package tw.com.dorraro.powereip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toolbar;

import tw.com.dorraro.powereip.database.UserConfig;

/** The base of every screen: status bar, toolbar, footer tabs and the wait dialog. */
public class CommonActivity extends Activity {
    /**
     * context and activity both refer to this screen; subclasses use them inside lambdas and
     * dialog builders.
     */
    protected Context context;
    protected Activity activity;
    /**
     * The footer page number, 1 to 4, is the tab's position in TABS plus one; PunchActivity sets
     * 2.
     */
    protected int page;
    private AlertDialog waitAlertView;

    /**
     * TABS and PAGES are parallel arrays: index i pairs a tab with its screen and with page number
     * i + 1, so both must keep the same order and length.
     */
    private static final int[] TABS = {R.id.tab_home, R.id.tab_punch, R.id.tab_notice, R.id.tab_setting};
    private static final Class<?>[] PAGES = {MainActivity.class, PunchActivity.class, NoticeActivity.class, SettingActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate and setStatusBarColor, which reads the stored colour
        // through context.
        context = this;
        activity = this;
        super.onCreate(savedInstanceState);
        setStatusBarColor();
    }

    public void setStatusBarColor() {
        // Color.parseColor takes strings such as "#2E7D32" and throws IllegalArgumentException on
        // anything it cannot parse.
        getWindow().setStatusBarColor(Color.parseColor(UserConfig.getBackgroundColor(context)));
    }

    protected void setUpToolBar() {
        // Needs the subclass layout, with an R.id.toolbar view, to be set first.
        setActionBar(findViewById(R.id.toolbar));
    }

    /** The toolbar's refresh button asks the same screen, brought to the front again, to reload. */
    protected void setBtn_refresh() {
        View refresh = findViewById(R.id.btn_refresh);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(v -> {
            // The "2" flag is left for the screen to read when it comes back; PortalTest shows
            // NoticeActivity then reloads and sets the flag to "0".
            UserConfig.setCanRefresh(context, "2");
            startActivity(new Intent(context, getClass()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        });
    }

    /** Marks the tab of this page (1 to 4); the others open their screens. */
    protected void initFooterView(int page) {
        for (int i = 0; i < TABS.length; i++) {
            View tab = findViewById(TABS[i]);
            Class<?> target = PAGES[i];
            // For page 2, only tab_punch (i = 1) is selected; the other three tabs get click
            // listeners, and the current tab gets none here.
            tab.setSelected(i + 1 == page);
            if (i + 1 != page) {
                // target is a fresh local in each pass, so each lambda opens its own screen and
                // not the last one in the loop.
                tab.setOnClickListener(v -> startActivity(new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
            }
        }
        // The punch tab is shown only when the stored check-in flag equals "1"; any other value,
        // null included, hides it.
        findViewById(R.id.tab_punch).setVisibility("1".equals(UserConfig.getCheckIn(context)) ? View.VISIBLE : View.GONE);
    }

    public void showWaitAlertView() {
        runOnUiThread(() -> {
            // Built once and then reused, so repeated show calls reuse one dialog instead of
            // stacking new ones.
            if (waitAlertView == null) {
                waitAlertView = new AlertDialog.Builder(context).setMessage(R.string.please_wait).setCancelable(false).create();
            }
            waitAlertView.show();
        });
    }

    public void dismissWaitAlertView() {
        runOnUiThread(() -> {
            // A dismiss before any show does nothing, because the dialog is still null.
            if (waitAlertView != null) waitAlertView.dismiss();
        });
    }
}
