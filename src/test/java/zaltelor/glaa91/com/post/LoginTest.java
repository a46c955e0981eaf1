/*
 * Drives MainActivity's login screen and checks three kinds of outcome: which input fields show
 * errors, whether another activity was started, and what LoginFragment's static deviceList and
 * currentSession hold after a good login. Each test starts its own MainActivity and works inside
 * its fragmentFrame view. Robolectric's peekNextStartedActivity returning null is the proof that
 * the app stayed on the login screen. The last test makes three attempts in a row on one screen,
 * and waits after each click so the next one starts from a settled screen.
 */
package zaltelor.glaa91.com.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;


import org.junit.Test;

import zaltelor.glaa91.com.post.clock.LoginFragment;

public class LoginTest extends AppTestBase {

    @Test
    public void appOpensOnTheLoginScreen() {
        MainActivity main = start(MainActivity.class, null);
        View root = main.findViewById(R.id.fragmentFrame);
        assertEquals(View.VISIBLE, root.findViewById(R.id.login_relative_content).getVisibility());
        assertTrue(root.findViewById(R.id.btn_login).isEnabled());
        // Robolectric records every activity this one starts, so null here means login was not
        // skipped on launch.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void loginWithEmailAndPasswordReachesTheDeviceList() {
        // The checks below read static fields of LoginFragment, not the returned activity, so they
        // show what the login reply left behind for the rest of the app.
        Main2Activity list = loginToDeviceList();
        assertEquals(2, LoginFragment.deviceList.size());
        assertEquals("Carpa 1", LoginFragment.deviceList.get(0).getDeviceName());
        assertNotNull(LoginFragment.currentSession);
        assertEquals("SERVER", LoginFragment.currentSession.getFirstName());
        // isFinishing is still false, so the device list stays open after it is reached.
        assertFalse(list.isFinishing());
    }

    @Test
    public void badEmailAndEmptyPasswordShowOnTheirFields() {
        MainActivity main = start(MainActivity.class, null);
        View root = main.findViewById(R.id.fragmentFrame);
        // Only the email is typed and the password is left empty, so one click must flag both
        // fields at once.
        type(root, R.id.et_email, "not-an-email");
        root.findViewById(R.id.btn_login).performClick();
        assertEquals(main.getString(R.string.FragmentLogin_invalid_email), error(root, R.id.ti_email));
        assertEquals(main.getString(R.string.FragmentLogin_invalid_pass), error(root, R.id.ti_password));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndUnverifiedUserStayOnTheLoginScreen() {
        MainActivity main = start(MainActivity.class, null);
        View root = main.findViewById(R.id.fragmentFrame);
        type(root, R.id.et_email, EMAIL);
        type(root, R.id.et_password, "Wrong123");
        root.findViewById(R.id.btn_login).performClick();
        // The wait ends once the login content is visible again; a wrong password must put no
        // error on the email field.
        waitUntil(() -> root.findViewById(R.id.login_relative_content).getVisibility() == View.VISIBLE);
        assertNull(error(root, R.id.ti_email));

        type(root, R.id.et_email, "pending@example.com");
        type(root, R.id.et_password, "Pending123");
        root.findViewById(R.id.btn_login).performClick();
        // The unverified account is rejected with a message on the email field rather than a
        // snackbar, and the test waits for that message to appear.
        waitUntil(() -> error(root, R.id.ti_email) != null);
        assertEquals("El email no está verificado!", error(root, R.id.ti_email));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // With the right credentials but a reply carrying no usable data, the app must still stay
        // on the login screen, enable the button again and show the JSON_login_fail snackbar.
        backend.replyOnce("/user/login", "{\"message\":\"Auth successful\"}"); // no token, no devices
        type(root, R.id.et_email, EMAIL);
        type(root, R.id.et_password, PASSWORD);
        root.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> root.findViewById(R.id.login_relative_content).getVisibility() == View.VISIBLE);
        assertTrue(root.findViewById(R.id.btn_login).isEnabled());
        assertEquals(main.getString(R.string.JSON_login_fail), snackbar(main));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
