/*
 * Runs the sign-up form: attemptRegister validates name, email and password, submitRegistration
 * sends a "°"-separated request whose first field is 4 through ServerRequestTask, and
 * handleRegisterResponse swaps the form for a success panel. After a success, redirectRunnable
 * pops the back stack after REDIRECT_DELAY_MS to return to the previous screen, and onStop cancels
 * that pending pop. The static registrationSuccess flag gates the pop so it runs only for a
 * success that has not been cancelled.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.MainActivity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.util.InputValidator;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterFragment extends Fragment {

    public static final String TAG = RegisterFragment.class.getSimpleName();
    /**
     * Time in milliseconds the success panel stays before returning: 3000 gives three seconds.
     */
    public static final Integer REDIRECT_DELAY_MS = 3000;
    public static Boolean registrationSuccess = false;
    private EditText nameField;
    private TextInputLayout nameLayout;

    private EditText emailField;
    private TextInputLayout emailLayout;

    private EditText passwordField;

    private TextInputLayout passwordLayout;

    private Button registerButton;
    private RelativeLayout successContainer;
    private RelativeLayout formContainer;
    private ImageView logoImage;
    private ProgressBar progressBar;
    private Handler handler;

    /**
     * Pops back only while registrationSuccess is set, then resets it; since onStop also resets it
     * and removes the callback, a stopped fragment never navigates.
     */
    Runnable redirectRunnable = () -> {
        if (registrationSuccess) {
            getFragmentManager().popBackStack();
            registrationSuccess = false;
        }
    };

    /**
     * Receives replies that contain "message"; only one that also contains "created" counts as
     * success, logging a "sign_up" event with authType, showing the success panel and scheduling
     * the return. Any other reply shows an error and re-enables the button.
     */
    private void handleRegisterResponse(String response, String authType) {
        progressBar.setVisibility(View.GONE);
        if (response.contains("created")) {
            Bundle eventParams = new Bundle();
            eventParams.putString("method", authType);
            MainActivity.analytics.logEvent("sign_up", eventParams);

            formContainer.setVisibility(View.GONE);
            successContainer.setVisibility(View.VISIBLE);
            registrationSuccess = true;
            handler.postDelayed(redirectRunnable, REDIRECT_DELAY_MS);
        } else
            showErrorAndReenable("Error. No se pudo crear la cuenta");
    }

    private void bindViews(View v) {
        nameField = v.findViewById(R.id.et_name);
        emailField = v.findViewById(R.id.et_email);
        passwordField = v.findViewById(R.id.et_password);
        registerButton = v.findViewById(R.id.btn_register);
        progressBar = v.findViewById(R.id.progress);
        nameLayout = v.findViewById(R.id.ti_name);
        emailLayout = v.findViewById(R.id.ti_email);
        passwordLayout = v.findViewById(R.id.ti_password);
        formContainer = v.findViewById(R.id.register_relative_content);
        successContainer = v.findViewById(R.id.register_relative_imLogo);
        logoImage = v.findViewById(R.id.image_locoInicial);
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icono_ok);
        logoImage.setImageBitmap(logoBitmap);
        registerButton.setOnClickListener(view -> attemptRegister());
        formContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);
        // Created on the UI thread while binding views, so redirectRunnable posted to it later
        // also runs on that thread.
        handler = new Handler();
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                nameLayout.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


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
    }

    /**
     * All three checks always run so every invalid field shows its error at once; e.g. an empty
     * name and a bad password make failCount 2 and nothing is sent. The progress bar appears only
     * when every check passes.
     */
    private void attemptRegister() {
        clearErrors();
        int failCount = 0;
        String name = nameField.getText().toString();
        String email = emailField.getText().toString();

        if (!InputValidator.isNotEmpty(name)) {
                failCount = 1;
                nameLayout.setError("El nombre no debe estar vacio !");
        }

        if (!InputValidator.isValidEmail(email)) {
                failCount = failCount + 1;
                emailLayout.setError(getString(R.string.FragmentLogin_invalid_email));
        }

        if (!isValidPassword(passwordField.getText().toString().trim())) {
            failCount = failCount + 1;
            passwordLayout.setError(getString(R.string.FragmentLogin_invalid_pass));
        }
        if (failCount == 0) {
            progressBar.setVisibility(View.VISIBLE);
            submitRegistration(name, email, passwordField.getText().toString());
        }
    }

    /**
     * Without a network nothing is sent. Otherwise the button stays disabled until a reply: "Mail
     * exists" marks the email field and re-enables it, replies with "message" go to
     * handleRegisterResponse, and any other reply shows a snackbar.
     */
    private void submitRegistration(String name, String email, String pass) {
        if (isNetworkAvailable()) {
            registerButton.setEnabled(false);
            final String data = "4°" + email + "°" + pass + "°" + name + "° " + "° ";
            new ServerRequestTask(data, response -> {
                if (response.contains("Mail exists")) {
                    emailLayout.setError("El email ya existe.");
                    progressBar.setVisibility(View.GONE);
                    registerButton.setEnabled(true);
                } else if (response.contains("message")) {
                    handleRegisterResponse(response, "SERVER");
                } else {
                    showErrorAndReenable("Error. El email ya existe");
                }
            }).execute();
        } else
            showErrorAndReenable( getString(R.string.err_conection_no));
    }

    private void clearErrors() {
        nameLayout.setError(null);
        emailLayout.setError(null);
        passwordLayout.setError(null);

    }

    private void showSnackbar(String info) {
        if (getView() != null)
            Snackbar.make(getView(), info, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Hides the progress bar and re-enables the button so the user can try again after any
     * failure.
     */
    private void showErrorAndReenable(String msg) {
        progressBar.setVisibility(View.GONE);
        showSnackbar(msg);
        registerButton.setEnabled(true);
    }

    @Override
    public void onStop() {
        // Cancelling here keeps the delayed pop from running on a fragment that is no longer
        // visible.
        super.onStop();
        handler.removeCallbacks(redirectRunnable);
        registrationSuccess = false;
    }

    /**
     * Requires 6 to 20 characters with at least one digit, one lowercase and one uppercase letter
     * and no whitespace; e.g. "Abc123" matches, "abc123" fails for lack of an uppercase letter and
     * "Ab 123x" fails for the space. The pattern is compiled on every call.
     */
    public boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,20}";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        bindViews(v);
        return v;
    }

    public boolean isNetworkAvailable() {
        // True only when there is an active network that is connected; it uses the
        // ConnectivityManager held by MainActivity.
        NetworkInfo activeNetworkInfo = MainActivity.connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
    }
}
