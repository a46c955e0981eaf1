/*
 * Runs the login screen: it either replays a remembered login at start-up or waits for an
 * email/password or Google sign-in, sends the credentials through ServerRequestTask, and on
 * success fills the session and opens Main2Activity with the returned device list. bindViews wires
 * the views and then calls restoreSavedLogin, so the form stays hidden behind the logo until no
 * remembered login applies or a login fails. The static currentSession, rememberMe and loginMethod
 * carry the session, the remember flag and the last method across instances, and
 * saveLoginPreferences persists them to the "preferences" SharedPreferences.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.MainActivity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.model.AccountInfo;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.ui.ResetPasswordDialog;
import zaltelor.glaa91.com.post.util.InputValidator;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.SignInButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Built by loginWithCredentials from a successful reply; saveLoginPreferences (when rememberMe
     * is true) and onLoginSuccess read it, so it must be set before they run.
     */
    public static AccountInfo currentSession;
    public static List<DeviceInfo> deviceList = new ArrayList<>();
    /**
     * Set true by every successful login and false on logout, failed Google sign-in or no network;
     * restoreSavedLogin reloads it from the "Checkbox" preference, and when it is true the last
     * login is replayed at start-up.
     */
    public static Boolean rememberMe = false; // para no volver loguearse
    private final String logTag = LoginFragment.class.getSimpleName().toUpperCase();
    private final Boolean defaultRememberMe = false;
    /**
     * Set by loginWithCredentials and cleared when the server answers or when there is no network;
     * attemptServerLogin ignores clicks while it is true, so only one email/password request runs
     * at a time.
     */
    private Boolean requestInProgress = false;
    private Button loginButton;
    private TextView registerLink;
    private TextView forgotPasswordLink;
    private EditText emailField;
    private EditText passwordField;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private ImageView logoImage;
    private ImageView initialImage;
    private RelativeLayout logoContainer;
    private RelativeLayout contentContainer;
    /**
     * Logo decoded by modes 1 and 2 of applyScreenState and recycled by mode 9 before the user
     * leaves for Main2Activity.
     */
    private Bitmap logoBitmap;
    private String username;
    private SignInButton googleSignInButton;
    private GoogleSignInClient googleSignInClient;
    /**
     * "SERVER" or "GOOGLE": set by loginWithCredentials, restored from the "SERVER" preference,
     * and checked on logout to decide whether the Google client must also sign out.
     */
    private static String loginMethod = "";

    /**
     * Unwraps the Google sign-in result; an ApiException from a failed or cancelled sign-in
     * becomes a null account, so handleGoogleAccount takes its error path.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            handleGoogleAccount(account);
        } catch (ApiException e) {
            Log.w(logTag, "handleSignInResult:error", e);
            handleGoogleAccount(null);
        }
    }

    private void bindViews(View v) {
        emailField = v.findViewById(R.id.et_email);
        passwordField = v.findViewById(R.id.et_password);
        loginButton = v.findViewById(R.id.btn_login);
        emailLayout = v.findViewById(R.id.ti_email);
        passwordLayout = v.findViewById(R.id.ti_password);
        registerLink = v.findViewById(R.id.tv_register);
        forgotPasswordLink = v.findViewById(R.id.tv_forgot_password);
        logoImage = v.findViewById(R.id.img_logo);
        googleSignInButton = v.findViewById(R.id.sign_in_button);
        googleSignInButton.setSize(SignInButton.SIZE_ICON_ONLY);
        initialImage = v.findViewById(R.id.image_locoInicial);
        contentContainer = v.findViewById(R.id.login_relative_content);
        logoContainer = v.findViewById(R.id.login_relative_imLogo);
        // Starts in the "login in progress" state (logo only, controls disabled) so the form is
        // not shown before restoreSavedLogin decides whether to replay a remembered login.
        applyScreenState(2);


        // ----- LOGUEO CON GOOGLE ------------------------
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // requestIdToken makes the signed-in account carry an ID token for the server client id,
        // which handleGoogleAccount forwards to the server; checkClientId checks that id's format
        // before each sign-in.
        googleSignInClient = GoogleSignIn.getClient(MainActivity.context, gso);

        // The password is passed in rather than read inside attemptServerLogin so
        // restoreSavedLogin can reuse the same path with the stored password, while the email
        // always comes from the field.
        loginButton.setOnClickListener(view -> attemptServerLogin(passwordField.getText().toString()));
        registerLink.setOnClickListener(view -> openRegister());
        forgotPasswordLink.setOnClickListener(view -> openForgotPassword(loginMethod));
        googleSignInButton.setOnClickListener(view -> startGoogleSignIn());
        // Any edit clears the field's error message, so an error shows only until the user starts
        // correcting it.
        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                emailLayout.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Must run last: it may start a login at once, which needs every view, listener and the
        // Google client above to be bound.
        restoreSavedLogin();
    }

    /**
     * Switches between three states: 1 shows the form with the logo and enables all controls, 2
     * shows only the centred logo with controls disabled while a login runs, and 9 frees the logo
     * bitmap before leaving the screen. Any other mode does nothing.
     */
    private void applyScreenState(int mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Subsampling decodes the logo at a reduced size to save memory; each entry into mode 1 or
        // 2 decodes a fresh bitmap.
        options.inSampleSize = 3;

        switch (mode) {
            case 1: //modo completo
                logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icono_inicio, options);
                initialImage.setImageBitmap(null);
                logoImage.setImageBitmap(logoBitmap);
                contentContainer.setVisibility(View.VISIBLE);
                logoContainer.setVisibility(View.GONE);
                loginButton.setEnabled(true);
                googleSignInButton.setEnabled(true);
                registerLink.setEnabled(true);
                forgotPasswordLink.setEnabled(true);
                break;
            case 2: // loguin en curso
                logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icono_inicio, options);
                logoImage.setImageBitmap(null);
                initialImage.setImageBitmap(logoBitmap);
                contentContainer.setVisibility(View.GONE);
                logoContainer.setVisibility(View.VISIBLE);
                loginButton.setEnabled(false);
                googleSignInButton.setEnabled(false);
                registerLink.setEnabled(false);
                forgotPasswordLink.setEnabled(false);
                break;
            case 9:
                // recicla el bitmap si no está ya reciclado
                if (logoBitmap != null && !logoBitmap.isRecycled()) {
                    logoBitmap.recycle();
                    logoBitmap = null;
                }
                // borra la referencia en las ImageView
                logoImage.setImageBitmap(null);
                initialImage.setImageBitmap(null);
        }
    }

    /**
     * With rememberMe stored, a "GOOGLE" method restarts Google sign-in and any other method
     * retries the server login with the stored email (put into the field) and the Base64-decoded
     * password; an analytics "login" event records the choice. Without it, the form is shown for a
     * manual login.
     */
    private void restoreSavedLogin() {
        SharedPreferences settings = MainActivity.context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        rememberMe = settings.getBoolean("Checkbox", defaultRememberMe);
        if (rememberMe) {
            Bundle eventParams = new Bundle();
            username = settings.getString("Username", "");
            String base64Password = settings.getString("Password", "");
            byte[] passwordBytes = Base64.decode(base64Password, Base64.DEFAULT);
            String pass = new String(passwordBytes, StandardCharsets.UTF_8);
            loginMethod = settings.getString("SERVER", "SERVER");
            if (loginMethod.equals("SERVER")) emailField.setText(username);
            if (loginMethod.equals("GOOGLE")) {
                eventParams.putString("LOGIN", "GOOGLE");
                startGoogleSignIn();
            } else {
                eventParams.putString("LOGIN", "SERVER");
                attemptServerLogin(pass);

            }
            MainActivity.analytics.logEvent("login", eventParams);
        } else {
            Bundle eventParams = new Bundle();
            eventParams.putString("method", "MANUAL");
            MainActivity.analytics.logEvent("login", eventParams);
            applyScreenState(1);
        }
    }

    /**
     * Validates the email field and the given password and starts a "SERVER" login only if both
     * pass. Both checks always run so both fields can show errors together; e.g. a bad email and
     * an empty password make failCount 2 and nothing is sent.
     */
    private void attemptServerLogin(String password) {

        if (!requestInProgress) {
            try {
                // Hides the keyboard; the exception is swallowed because there may be no focused
                // view, and getCurrentFocus then returns null.
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignored) {
            }

            clearErrors();
            int failCount = 0;
            String email = emailField.getText().toString();

            if (!InputValidator.isValidEmail(email)) {
                failCount = 1;
                emailLayout.setError(getString(R.string.FragmentLogin_invalid_email));
            }
            if (!InputValidator.isNotEmpty(password)) {
                failCount++;
                passwordLayout.setError(getString(R.string.FragmentLogin_invalid_pass));
            }
            if (failCount == 0) {
                loginWithCredentials("SERVER", email, password, null);
            }
        }
    }

    /**
     * When rememberMe is true it stores the session email, the password Base64-encoded
     * (loginWithCredentials keeps it in the phone field) and the login method (kept in the
     * first-name field); otherwise it blanks them and resets the method to "SERVER".
     */
    private void saveLoginPreferences() {
        SharedPreferences settings = MainActivity.context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (rememberMe) {
            username = currentSession.getEmail();
            String pass = currentSession.getPhone();
            byte[] data = pass.getBytes(StandardCharsets.UTF_8);
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            editor.putBoolean("Checkbox", rememberMe);
            editor.putString("Username", username);
            editor.putString("Password", base64);
            editor.putString("SERVER", currentSession.getFirstName()); //google o server
            // apply writes in the background, while the clearing branch uses commit, which writes
            // before returning.
            editor.apply();
        } else {
            editor.putBoolean("Checkbox", rememberMe);
            editor.putString("Username", "");
            editor.putString("Password", "");
            editor.putString("SERVER", "SERVER");
            editor.commit();
        }
    }

    private void clearErrors() {
        emailLayout.setError(null);
        passwordLayout.setError(null);
    }

    private void openForgotPassword(String method) {
        DialogFragment f = new ResetPasswordDialog();
        if (getFragmentManager() != null) {
            f.show(getFragmentManager(), ResetPasswordDialog.TAG);
        }
    }

    private void showSnackbar(String info) {
        if (getView() != null)
            Snackbar.make(getView(), info, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Opens the Google account picker only when the client id passes checkClientId; the result
     * comes back in onActivityResult under request code 9002.
     */
    private void startGoogleSignIn() {
        if (checkClientId()) {
            Intent signInIntent = googleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 9002);
        }
    }

    /**
     * With a network, a signed-in account's email and ID token go to loginWithCredentials as a
     * "GOOGLE" login. A null account clears the remembered login, so the next start does not retry
     * Google automatically, and shows the form again.
     */
    private void handleGoogleAccount(GoogleSignInAccount acct) {
        if (isNetworkAvailable()) {
            if (acct != null) {
                String token = acct.getIdToken();
                String email = acct.getEmail();
                Log.d(logTag, "GOOGLE TOK: received");
                loginWithCredentials("GOOGLE", email, "", token);
            } else {
                Toast.makeText(MainActivity.context, "Error con el logueo...", Toast.LENGTH_SHORT).show();
                loginMethod = "SERVER";
                rememberMe = false;
                saveLoginPreferences();
                applyScreenState(1);
            }
        } else
            showErrorAndReenable(getString(R.string.err_conection_no));
    }

    /**
     * Hides the status and navigation bars with sticky immersive flags, so a swipe shows them only
     * briefly.
     */
    private void setImmersiveMode() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Returns false and shows a long toast when server_client_id, ignoring surrounding spaces,
     * does not end with ".apps.googleusercontent.com", which stops Google sign-in before it
     * starts.
     */
    private Boolean checkClientId() {
        if (!getString(R.string.server_client_id).trim().endsWith(".apps.googleusercontent.com")) {
            String text = getString(R.string.msg_contacto_2gTech) + "Error: L100" + ".apps.googleusercontent.com";
            Toast toast = Toast.makeText(MainActivity.context, text, Toast.LENGTH_LONG);
            toast.show();
            return false;
        }
        return true;

    }

    /**
     * True only when there is an active network that reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MainActivity.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Replaces this screen with RegisterFragment and adds the change to the back stack, so Back or
     * RegisterFragment's own popBackStack returns here.
     */
    private void openRegister() {
        if (getFragmentManager() != null) {
            androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentFrame, new RegisterFragment(), RegisterFragment.TAG);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Re-enables only the two login buttons; callers that also need the form visible follow it
     * with applyScreenState(1).
     */
    private void showErrorAndReenable(String message) {
        showSnackbar(message);
        loginButton.setEnabled(true);
        googleSignInButton.setEnabled(true);
    }

    /**
     * Called from the server callback once currentSession is filled. It marks the login as
     * remembered and saves it, empties the fields, frees the logo and opens Main2Activity with the
     * devices array as the string extra "DEVICES"; request code 2 brings the result back to
     * onActivityResult.
     */
    public void onLoginSuccess(JSONArray devices) {
        Bundle eventParams = new Bundle();
        eventParams.putString("item_id", currentSession.getEmail());
        MainActivity.analytics.logEvent("select_content", eventParams);
        rememberMe = true;
        saveLoginPreferences();
        emailField.setText(null);
        passwordField.setText(null);
        loginButton.setEnabled(true);
        googleSignInButton.setEnabled(true);
        registerLink.setEnabled(true);
        forgotPasswordLink.setEnabled(true);
        applyScreenState(9);
        Intent intent = new Intent(getActivity(), Main2Activity.class);
        intent.putExtra("DEVICES", devices.toString());
        startActivityForResult(intent, 2);
    }

    /**
     * Sends one login request and handles the reply in its callback. The request is a
     * "°"-separated string: first field 1 with email and password for "SERVER", or 2 with the
     * Google ID token for "GOOGLE". A reply containing "user not validated" marks the email field,
     * one containing "message" is parsed for token, devices and nickname, and anything else shows
     * a login error.
     */
    public void loginWithCredentials(String method, String email, String password, String token) {
        requestInProgress = true;

        if (isNetworkAvailable()) {
            applyScreenState(2); // loguenado screen
            // Built before the method check, but only the "SERVER" branch sends it.
            final String data = "1°" + email + "°" + password + "° " + "° " + "° ";
            loginMethod = "SERVER";
            if (method.equals("GOOGLE")) {
                final String googleLoginRequest = "2°" + token + "°" + " " + "° " + "° " + "° ";
                loginMethod = "GOOGLE";
                new ServerRequestTask(googleLoginRequest, response -> {
                    if (response.contains("user not validated")) {
                        applyScreenState(1);
                        emailLayout.setError("El email no está verificado!");
                    } else if (response.contains("message")) {
                        // Cuts out the JSON after "message" and drops the last character: for a
                        // reply like {"message":{...}} indexOf gives 2, adding 7 for the word and
                        // 2 for the quote and colon lands on the inner "{", and length-1 drops the
                        // outer closing "}".
                        String messageGoogle = response.substring(response.indexOf("message") + 7 + 2, response.length() - 1);
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        currentSession = new AccountInfo();

                        try {
                            jsonObject = new JSONObject(messageGoogle); //GOOGLE RESPONSE
                            try {
                                // The token is optional; when absent, ServerRequestTask.authToken
                                // keeps whatever value it already had.
                                ServerRequestTask.authToken = jsonObject.getString("token");
                            } catch (JSONException e) {
                            }
                            // "devices" is required: if it is missing, the outer catch shows the
                            // login error and the form.
                            jsonArray = jsonObject.getJSONArray("devices");
                            String nickName = "usuario";
                            try {
                                nickName = jsonObject.getString("nickname");
                            } catch (JSONException e) {
                            }
                            currentSession.setNickname(nickName);
                            currentSession.setEmail(email);
                            // The password and method are stored in the phone and first-name
                            // fields because saveLoginPreferences reads them back from there; for
                            // Google the password is empty and token holds the ID token.
                            currentSession.setPhone(password);
                            currentSession.setFirstName(method);
                            currentSession.setToken(token);
                            currentSession.setLevel(0);
                            requestInProgress = false;
                            onLoginSuccess(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorAndReenable(getString(R.string.JSON_login_fail));
                            applyScreenState(1);
                        }
                    } else {
                        showErrorAndReenable(getString(R.string.JSON_login_fail));
                        // rememberMe is true here only while a remembered login is being replayed,
                        // so a failed replay also empties the password field.
                        if (rememberMe) {
                            passwordField.setText("");
                        }
                        applyScreenState(1);
                    }
                    requestInProgress = false;
                }).execute();
            } else {
                new ServerRequestTask(data, response -> {
                    if (response.contains("user not validated")) {
                        applyScreenState(1);
                        emailLayout.setError("El email no está verificado!");
                    } else if (response.contains("message")) {
                        // Same extraction as in the Google branch, e.g. {"message":{...}} yields
                        // the inner {...}.
                        String messageLocalServer = response.substring(response.indexOf("message") + 7 + 2, response.length() - 1);
                        JSONArray jsonArray;
                        JSONObject jsonObject;
                        currentSession = new AccountInfo();
                        try {
                            jsonObject = new JSONObject(messageLocalServer);
                            try {
                                ServerRequestTask.authToken = jsonObject.getString("token");
                            } catch (JSONException e) {
                            }
                            jsonArray = jsonObject.getJSONArray("devices");
                            String nickName = "usuario";
                            try {
                                nickName = jsonObject.getString("nickname");
                            } catch (JSONException e) {
                            }
                            currentSession.setNickname(nickName);
                            currentSession.setEmail(email);
                            currentSession.setPhone(password);
                            currentSession.setFirstName(method);
                            currentSession.setToken(token);
                            currentSession.setLevel(0);
                            requestInProgress = false;
                            onLoginSuccess(jsonArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorAndReenable(getString(R.string.JSON_login_fail));
                            applyScreenState(1);
                        }
                    } else {
                        showErrorAndReenable(getString(R.string.JSON_login_fail));
                        if (rememberMe) {
                            passwordField.setText("");
                        }
                        applyScreenState(1);
                    }
                    requestInProgress = false;
                }).execute();
            }
        } else {
            // Without a network nothing is sent: the remembered login is dropped so the next start
            // shows the form, and the form is shown now.
            showErrorAndReenable(getString(R.string.err_conection_no));
            requestInProgress = false;
            loginMethod = "SERVER";
            rememberMe = false;
            saveLoginPreferences();
            applyScreenState(1);
        }
    }

    /**
     * Request code 9002 carries the Google sign-in result. Code 2 comes from Main2Activity: a
     * "result" extra other than 3 (a missing one counts as 2) closes the activity, while 3 means
     * logout, which signs out of Google if that was the method and forgets the remembered login. A
     * null intent just shows the form.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else if (requestCode == 2) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                int returnMode = bundle.getInt("result", 2);
                if (returnMode != 3) {
                    getActivity().finish();
                    return;
                } else {
                    // el usuario deslogueó. sale al login
                    if (loginMethod.equals("GOOGLE")) {
                        googleSignInClient.signOut();
                    }
                    loginMethod = "SERVER";
                    rememberMe = false;
                    saveLoginPreferences();
                }
            }
            applyScreenState(1);// la app se cerrò automaticamente o deslogueò al usiario
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        setImmersiveMode();
        bindViews(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume because the system bars can come back while the fragment is
        // away.
        setImmersiveMode();
    }
}
