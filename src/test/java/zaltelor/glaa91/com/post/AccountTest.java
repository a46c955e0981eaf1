/*
 * Drives the login, sign-up, reset, profile and exit flows the way a user would, against the
 * backend from AppTestBase, and checks both the screens and what the backend stored. Each test
 * starts from the statics that AppTestBase resets, and many reach Main2Activity first through
 * logIn or loginToDeviceList. Backend replies are the default ones unless replyOnce scripts the
 * next answer for one path. The test itself hands activity results from Main2Activity back to
 * MainActivity.
 */
package zaltelor.glaa91.com.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.clock.RegisterFragment;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.ui.ResetPasswordDialog;

/** Account screens: remembered and Google login, sign-up, password reset, profile, logout, exit. */
public class AccountTest extends AppTestBase {

    /**
     * Looks the item up in the drawer's menu so that the tests can pass it straight to
     * onNavigationItemSelected without opening the drawer.
     */
    private static MenuItem drawerItem(Main2Activity list, int id) {
        return ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Ids of the devices LoginFragment currently holds, in list order, for comparison with the
     * backend's list for a user.
     */
    private static List<String> shownIds() {
        return LoginFragment.deviceList.stream().map(DeviceInfo::getDeviceId).collect(Collectors.toList());
    }

    @Test
    public void nextStartLogsInWithTheRememberedLogin() {
        // The first login leaves the session remembered, and the fresh MainActivity below relies
        // on that.
        loginToDeviceList();

        // No credentials are typed on this second start; the hidden login form shows that it went
        // straight to the saved session.
        MainActivity next = start(MainActivity.class, null); // nothing typed
        View root = next.findViewById(R.id.fragmentFrame);
        assertEquals(View.GONE, root.findViewById(R.id.login_relative_content).getVisibility());
        Main2Activity list = deviceList(nextStarted(next, Main2Activity.class));
        // The list reached by the automatic login matches the backend's devices for the seeded
        // user, and the drawer header shows that user's nickname.
        assertEquals(backend.userDevices(EMAIL), shownIds());
        assertEquals("Grower", text(list.findViewById(R.id.nav_view), R.id.nav_textView_username));
    }

    /** Taps the Google button; the host's sign-in screen answers with the grower's account. */
    private static void signInWithGoogle(MainActivity main) {
        ViewGroup button = main.findViewById(R.id.sign_in_button);
        button.getChildAt(0).performClick(); // SignInButton forwards its inner button's clicks
        // The click must have started the sign-in activity; its intent is reused below to deliver
        // the result.
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertNotNull(signIn);
        // Builds a signed-in account for EMAIL, the seeded user, with a fixed token string.
        GoogleSignInAccount account = GoogleSignInAccount.zab(null, "google-token-grower", EMAIL, null,
                null, null, null, Long.MAX_VALUE / 1000, "obfuscated-id", new HashSet<>());
        // receiveResult runs the activity's result handling with RESULT_OK and an intent carrying
        // the account and a success status, as the sign-in screen would.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    @Test
    public void googleSignInLogsInThroughTheBackend() {
        MainActivity main = start(MainActivity.class, null);
        // Only the next googleVerify answer is scripted, so this first attempt must not lead to
        // the list.
        backend.replyOnce("/user/googleVerify", "{\"message\":\"Token verified\"}"); // no devices
        signInWithGoogle(main);
        // Taken together, the form coming back, the button enabled again and no started activity
        // show that the incomplete reply was handled as a failure.
        waitUntil(() -> main.findViewById(R.id.login_relative_content).getVisibility() == View.VISIBLE);
        assertTrue(main.findViewById(R.id.sign_in_button).isEnabled());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // The second attempt gets the backend's default reply and reaches the device list; the
        // session and the devices both come from that reply.
        signInWithGoogle(main);
        deviceList(nextStarted(main, Main2Activity.class));
        assertEquals("GOOGLE", LoginFragment.currentSession.getFirstName());
        assertEquals(backend.userDevices(EMAIL), shownIds());
        assertEquals("Carpa 1", LoginFragment.deviceList.get(0).getDeviceName());
    }

    @Test
    public void registerCreatesAnUnverifiedUserAndRejectsBadInput() {
        // The register link swaps in RegisterFragment; finding it by TAG is how the test knows the
        // transaction ran.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_register).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(RegisterFragment.TAG) != null);
        View form = main.getSupportFragmentManager().findFragmentByTag(RegisterFragment.TAG).requireView();
        View register = form.findViewById(R.id.btn_register);

        // Empty name, bad email, weak password: each on its field, nothing sent.
        type(form, R.id.et_email, "new@");
        // All three fields are wrong at once, so one click shows that every field is checked and
        // not only the first one that fails.
        type(form, R.id.et_password, "weak");
        register.performClick();
        assertEquals("El nombre no debe estar vacio !", error(form, R.id.ti_name));
        assertEquals(main.getString(R.string.FragmentLogin_invalid_email), error(form, R.id.ti_email));
        assertEquals(main.getString(R.string.FragmentLogin_invalid_pass), error(form, R.id.ti_password));
        assertEquals(View.GONE, form.findViewById(R.id.progress).getVisibility());
        assertTrue(register.isEnabled()); // a sent request disables it

        // With valid values the request is sent and the backend records the new user.
        type(form, R.id.et_name, "Nuevo");
        type(form, R.id.et_email, "new@example.com");
        type(form, R.id.et_password, "Nuevo123");
        register.performClick();
        // The logo showing is the form's success state.
        waitUntil(() -> form.findViewById(R.id.register_relative_imLogo).getVisibility() == View.VISIBLE);
        assertEquals("Nuevo", backend.nickname("new@example.com"));
        assertEquals("Nuevo123", backend.password("new@example.com"));
        // New accounts start unverified in the backend.
        assertFalse(backend.isVerified("new@example.com"));

        advance(RegisterFragment.REDIRECT_DELAY_MS); // back to the login screen
        // After the delay the fragment is gone and the login form is back.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(RegisterFragment.TAG));
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_relative_content).getVisibility());

        // An email that already has an account.
        main.findViewById(R.id.tv_register).performClick();
        // The form is opened again as a new fragment, so again is a different view from form.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(RegisterFragment.TAG) != null);
        View again = main.getSupportFragmentManager().findFragmentByTag(RegisterFragment.TAG).requireView();
        type(again, R.id.et_name, "Otro");
        type(again, R.id.et_email, "pending@example.com");
        type(again, R.id.et_password, "Otro1234");
        again.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> error(again, R.id.ti_email) != null);
        assertEquals("El email ya existe.", error(again, R.id.ti_email));
        // The refused sign-up left the existing account's nickname untouched.
        assertEquals("Pendiente", backend.nickname("pending@example.com"));
        // Progress is hidden and the button is enabled, so the form can be sent again.
        assertEquals(View.GONE, again.findViewById(R.id.progress).getVisibility());
        assertTrue(again.findViewById(R.id.btn_register).isEnabled());

        type(again, R.id.et_email, "otro@example.com"); // corrected on the same form
        backend.replyOnce("/user/signup", "{\"message\":\"Signup refused\"}"); // a refusal worded as a message
        again.findViewById(R.id.btn_register).performClick();
        // The button being enabled again marks that the refusal was processed.
        waitUntil(() -> again.findViewById(R.id.btn_register).isEnabled());
        assertEquals(View.GONE, again.findViewById(R.id.progress).getVisibility());
        // A message other than success is shown as a generic failure snackbar rather than as a
        // field error.
        assertEquals("Error. No se pudo crear la cuenta", snackbar(main));
        // The scripted reply is used up, so this retry gets the default answer and succeeds.
        again.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> again.findViewById(R.id.register_relative_imLogo).getVisibility() == View.VISIBLE);
        assertEquals("Otro", backend.nickname("otro@example.com"));
    }

    @Test
    public void resetPasswordSendsTheEmailOnlyForAKnownAddress() {
        MainActivity main = start(MainActivity.class, null);
        // The forgot-password link shows ResetPasswordDialog, which is found by its TAG.
        main.findViewById(R.id.tv_forgot_password).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag(ResetPasswordDialog.TAG) != null);
        View dialog = main.getSupportFragmentManager().findFragmentByTag(ResetPasswordDialog.TAG).requireView();
        View send = dialog.findViewById(R.id.btn_reset_password);

        // An address without a domain fails locally: the field error is set and progress never
        // shows, so nothing was sent.
        type(dialog, R.id.et_email, "grower@");
        send.performClick();
        assertEquals("Email invalido!", error(dialog, R.id.ti_email));
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_resetDialog).getVisibility());

        // A well-formed but unknown address goes to the backend; its refusal appears in tv_message
        // while the field error stays clear.
        type(dialog, R.id.et_email, "nobody@example.com");
        send.performClick();
        waitUntil(() -> dialog.findViewById(R.id.progress_resetDialog).getVisibility() == View.GONE);
        assertNull(error(dialog, R.id.ti_email));
        assertEquals("El email no existe.", text(dialog, R.id.tv_message));

        // The seeded address is accepted, and the success text replaces the previous message.
        type(dialog, R.id.et_email, EMAIL);
        send.performClick();
        waitUntil(() -> text(dialog, R.id.tv_message).equals("Email enviado!"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_message).getVisibility());
    }

    @Test
    public void profileRenamesAndChangesThePassword() {
        // The profile is reached from the drawer of a logged-in list.
        Main2Activity list = loginToDeviceList();
        list.onNavigationItemSelected(drawerItem(list, R.id.nav_settings));
        // ProfileActivity is built from the intent the list started, so it gets whatever extras
        // the list put in it.
        ProfileActivity profile = start(ProfileActivity.class, startedFor(list, ProfileActivity.class));
        View root = profile.findViewById(android.R.id.content);
        View save = root.findViewById(R.id.btn_save);
        // The title greets the user by the nickname stored in the backend.
        assertEquals("¡Hola Grower!", text(root, R.id.txt_title));

        // Empty name and weak new password, then the current password again: nothing sent.
        type(root, R.id.et_name, "");
        // The current password is right, but the new one is too weak and the name is empty: one
        // click shows both errors.
        type(root, R.id.et_password, PASSWORD);
        type(root, R.id.et_password_new, "abc");
        save.performClick();
        assertEquals("El nombre no debe estar vacio!", error(root, R.id.ti_name));
        assertEquals(profile.getString(R.string.FragmentLogin_invalid_pass), error(root, R.id.ti_password_new));
        // Reusing the current password as the new one is refused locally with its own message.
        type(root, R.id.et_password_new, PASSWORD);
        save.performClick();
        assertEquals("El password debe ser distinto al anterior!", error(root, R.id.ti_password_new));

        // A wrong current password is refused by the backend.
        type(root, R.id.et_name, "Grower");
        type(root, R.id.et_password, "Wrong123");
        type(root, R.id.et_password_new, "Nuevo456");
        save.performClick();
        // This time the form passes the local checks, so the refusal comes from the backend and
        // shows on the current-password field.
        waitUntil(() -> error(root, R.id.ti_password) != null);
        assertEquals("El Password es incorrecto!", error(root, R.id.ti_password));
        // Neither stored value changed after the refusal.
        assertEquals(PASSWORD, backend.password(EMAIL));
        assertEquals("Grower", backend.nickname(EMAIL));

        // Rename (password fields empty: only the name is sent).
        type(root, R.id.et_password, "");
        type(root, R.id.et_password_new, "");
        type(root, R.id.et_name, "Cultivador");
        save.performClick();
        // The title updates only after the backend accepts, so this wait also checks that the
        // reply was applied.
        waitUntil(() -> text(root, R.id.txt_title).equals("¡Hola Cultivador!"));
        assertEquals("Cultivador", backend.nickname(EMAIL));

        // New password (the name is unchanged now: only the password is sent).
        type(root, R.id.et_password, PASSWORD);
        type(root, R.id.et_password_new, "Nuevo456");
        save.performClick();
        // Success is reported in a snackbar that carries the app's string.
        waitUntil(() -> profile.getString(R.string.JSON_password_change_ok).equals(snackbar(profile)));
        assertEquals("Nuevo456", backend.password(EMAIL));
        // The current-password field is emptied after the change.
        assertEquals("", text(root, R.id.et_password));
    }

    @Test
    public void logoutShowsTheLoginScreenAndForgetsTheLogin() {
        MainActivity main = start(MainActivity.class, null);
        // logIn types the credentials and submits them; deviceList opens the list and waits for
        // its cards.
        Main2Activity list = deviceList(logIn(main, EMAIL, PASSWORD));

        // Logging out through the drawer handler finishes the list.
        list.onNavigationItemSelected(drawerItem(list, R.id.nav_logout));
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        // The list reports logout to its caller as 3 in the "result" extra.
        assertEquals(3, result.getIntExtra("result", 0));
        // The test hands the list's result code and intent to MainActivity itself, as the system
        // would on return.
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), result);
        // MainActivity answers result 3 by showing its login form and staying open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_relative_content).getVisibility());
        assertFalse(main.isFinishing());

        // A fresh start stays on the form and starts nothing, because the logout forgot the
        // remembered login.
        MainActivity next = start(MainActivity.class, null);
        assertEquals(View.VISIBLE, next.findViewById(R.id.login_relative_content).getVisibility());
        assertNull(shadowOf(next).peekNextStartedActivity());
    }

    @Test
    public void secondBackPressLeavesTheApp() {
        MainActivity main = start(MainActivity.class, null);
        Main2Activity list = deviceList(logIn(main, EMAIL, PASSWORD));

        // The first back press only warns.
        list.onBackPressed();
        // Idling lets the snackbar be shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Presioná ATRAS otra vez para salir", snackbar(list));
        assertFalse(list.isFinishing());

        // The second press finishes the list with result 2, and MainActivity then finishes too.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(2, result.getIntExtra("result", 0));
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), result);
        assertTrue(main.isFinishing());
    }
}
