/*
 * Base for the Robolectric tests. Before each test it clears the database classes' static helpers,
 * starts an ApiStub server from a data file, and keeps its base address as domain. After each test
 * it waits for the app's threads to end, stops the server and clears the helpers again. await
 * drives the main looper in a polling loop, because dialogs and screen starts arrive as posted
 * work; call, nextStarted and awaitAlert are built on it. typeSignIn and signIn drive the real
 * LoginActivity.
 */
package tw.com.dorraro.powereip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.ApiStub;
import tw.com.dorraro.powereip.database.Domain;
import tw.com.dorraro.powereip.database.MainDB;
import tw.com.dorraro.powereip.database.OfflinePunch;
import tw.com.dorraro.powereip.database.UserConfig;

/** Runs the app under Robolectric against the web API stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * These fields are set again for every test by startStub.
     */
    protected ApiStub stub;
    protected String domain;
    protected Application app;

    @Before
    public void startStub() throws Exception {
        // Cleared before the new application is taken, so no helper from an earlier test's
        // application is reused.
        resetDbHelpers();
        app = RuntimeEnvironment.getApplication();
        // The server reads its data from a path relative to the working directory.
        stub = new ApiStub(Path.of("stubs/api-data.txt"), 3_600_000);
        // start returns the base address that tests type in as the domain and compare against
        // stored URLs.
        domain = stub.start(0);
    }

    @After
    public void stopStub() throws Exception {
        // WebService's calls hold its class lock: let the app's threads end while the stand-in answers.
        // A thread just started shows no frames yet; the JVM's own frameless threads are daemons.
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey() != Thread.currentThread()
                && (e.getValue().length == 0 && !e.getKey().isDaemon()
                || Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("tw.com.dorraro.powereip.")))));
        // Stopped only after the app's threads end, so none of them loses the server mid-call.
        stub.stop();
        resetDbHelpers();
    }

    /** The database classes keep static helpers made with an earlier test's application. */
    private static void resetDbHelpers() throws Exception {
        for (Class<?> c : new Class<?>[]{UserConfig.class, Domain.class, OfflinePunch.class, MainDB.class}) {
            for (String name : new String[]{"readDbHelper", "writeDbHelper"}) {
                // getDeclaredField throws if a class lacks either field, which fails the test
                // setup.
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // A null target is allowed because the fields are static; the static helper is
                // cleared.
                field.set(null, null);
            }
        }
    }

    /** Idles the main looper, where Volley answers, until the condition holds. */
    protected static void await(BooleanSupplier done) {
        // The 15-second deadline ends the loop with an AssertionError "timed out".
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Runs every task queued on the main looper before each check, so posted alerts and
            // screen starts become visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // The 20 ms pause gives worker threads time to make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a WebService call in its own thread, as the app does. */
    protected static <T> T call(Callable<T> call) {
        // The atomics make the worker thread's result and completion visible to the test thread.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                // The exception is thrown on the worker thread, not the test; finally still sets
                // done, so await returns and the result is null.
                throw new RuntimeException(e);
            } finally {
                done.set(true);
            }
        }).start();
        await(done::get);
        return result.get();
    }

    protected static void noNetwork(Context context) {
        // With no active network, Global.isNetworkAvailable returns false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The next screen started, past the sign-in screen's permission request. */
    protected Intent nextStarted() {
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            // Permission requests from the sign-in screen are taken off the queue and skipped, and
            // the wait goes on to the next intent.
            if (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                shadowOf(app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Takes off the queue the same intent the wait just peeked.
        return shadowOf(app).getNextStartedActivity();
    }

    protected void assertStarted(Class<?> activity) {
        // Compares class names, because the started intent names its target component.
        assertEquals(activity.getName(), nextStarted().getComponent().getClassName());
    }

    /** Waits for an alert with this message and returns it. */
    protected static AlertDialog awaitAlert(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // Checks only the latest dialog's message, so an earlier dialog with this text does not
        // count.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected LoginActivity typeSignIn(String domainText, String company, String account, String password) {
        // setup takes the activity through create, start and resume before the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.DomainEditText)).setText(domainText);
        ((EditText) login.findViewById(R.id.userCustIdEditText)).setText(company);
        ((EditText) login.findViewById(R.id.loginAccountEditText)).setText(account);
        ((EditText) login.findViewById(R.id.loginPassEditText)).setText(password);
        // The click starts the sign-in and returns without waiting for its outcome.
        login.findViewById(R.id.loginSubmitButton).performClick();
        return login;
    }

    /** Signs alice in through LoginActivity, as a user does. */
    protected void signIn() {
        typeSignIn(domain, "DORRARO", "alice", "alice123");
        // Blocks until MainActivity is started, which shows the sign-in succeeded.
        assertStarted(MainActivity.class);
    }
}
