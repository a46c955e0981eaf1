/*
 * Base class for the app's Robolectric tests. Before each test it starts the backend on first use,
 * resets its data and clears the statics in which the app keeps login state between activities,
 * then creates the default FirebaseApp again. The helpers drive screens through views and shadows:
 * they type and click, pass started intents on to new activities and wait by idling the main
 * looper, because server requests finish on background threads and post their results there.
 */
package zaltelor.glaa91.com.post;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stub.BackendStub;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;
import zaltelor.glaa91.com.post.clock.LoginFragment;

/**
 * Starts the backend stand-in once (the app reads its URL once), puts it and the app's statics
 * back to the start before each test, and drives screens as a user and the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept in a static so the backend is started once and then reused; its URL goes into the app's
     * properties only at that first start.
     */
    protected static BackendStub backend;
    protected static final String EMAIL = "grower@example.com", PASSWORD = "Grower123";
    /**
     * Device ids from the backend's seed: CONTROLLER is the device opened with Main3Activity, and
     * PLUG the one opened with Main3Activity_a.
     */
    protected static final String CONTROLLER = "WIO000001I01", PLUG = "WIO000001A01";

    @Before
    public void startBackendAndResetApp() throws Exception {
        if (backend == null) {
            backend = BackendStub.start(0);
            backend.setAppProperties();
        }
        // Each test starts with the backend's data back at its seed.
        backend.reset();
        // These statics live longer than any activity; without this reset, a token, devices, a
        // session or the loaded flag from one test would carry into the next.
        ServerRequestTask.authToken = "";
        LoginFragment.deviceList = new ArrayList<>();
        LoginFragment.currentSession = null;
        LoginFragment.rememberMe = false;
        Main2Activity.dataLoaded = false;
        // The default FirebaseApp is dropped and initialized again against this test's
        // application.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds: requests finish on background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // A 15-second wall-clock limit turns a reply that never comes into a failed assertion
        // rather than a hung test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in time");
            // Idling runs whatever the background requests have posted to the main thread, and the
            // sleep then gives those threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle after success, so that work posted by the step that met the condition also
        // runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until every request queued so far is answered: the app's requests run one at a time. */
    protected static void drainRequests() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs its tasks one after another, so this marker runs only once every
        // task queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil(done::get);
    }

    /** Lets the main looper's clock run, e.g. for the 5-s refresh. */
    protected static void advance(long millis) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due, such as
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once.
        return controller.setup().get();
    }

    /** The intent an activity started for a result, checked to be for the given screen. */
    protected static Intent startedFor(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so a second call for the same start returns
        // a later intent or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the credentials on the login screen, logs in and returns the intent it starts. */
    protected static Intent logIn(MainActivity main, String email, String password) {
        View root = main.findViewById(R.id.fragmentFrame);
        type(root, R.id.et_email, email);
        type(root, R.id.et_password, password);
        // The click starts the request; the wait in nextStarted covers the reply.
        root.findViewById(R.id.btn_login).performClick();
        return nextStarted(main, Main2Activity.class);
    }

    /** Waits until the activity starts a screen, checked to be the given one, and returns its intent. */
    protected static Intent nextStarted(Activity activity, Class<?> screen) {
        // peek leaves the intent in place for startedFor to take and check.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return startedFor(activity, screen);
    }

    /** Opens the device list from the intent that starts it and waits for its cards. */
    protected static Main2Activity deviceList(Intent intent) {
        Main2Activity list = start(Main2Activity.class, intent);
        // The cards becoming visible marks that the device data has arrived and been bound.
        waitUntil(() -> list.findViewById(R.id.recycler_view_room).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Logs in as the seeded user from the login screen and opens the device list it leads to. */
    protected static Main2Activity loginToDeviceList() {
        return deviceList(logIn(start(MainActivity.class, null), EMAIL, PASSWORD));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static CharSequence error(View root, int layout) {
        // getError is null when the field shows no error, and tests use that to wait for an error
        // or to rule one out.
        return ((TextInputLayout) root.findViewById(layout)).getError();
    }

    /** The text of the snackbar on screen, or null. */
    protected static String snackbar(Activity activity) {
        // Searches all of the window's views for the snackbar's text view; with no snackbar
        // showing, the result is null.
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
