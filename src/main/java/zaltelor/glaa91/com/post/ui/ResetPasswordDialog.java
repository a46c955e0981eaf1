/*
 * Asks for an email address and sends a password recovery request for it to the server. A click
 * validates the address with InputValidator.isValidEmail, then sends the request through
 * ServerRequestTask while a progress bar shows. The callback hides the bar and writes a success or
 * error message into messageView. Typing in the field clears any error shown on its layout.
 */
package zaltelor.glaa91.com.post.ui;

import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.util.InputValidator;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

public class ResetPasswordDialog extends DialogFragment {

    /**
     * The class's simple name, usable as the fragment tag when showing the dialog.
     */
    public static final String TAG = ResetPasswordDialog.class.getSimpleName();

    private EditText emailInput;
    private Button resetButton;
    private TextView messageView;
    private TextInputLayout emailLayout;
    private ProgressBar progressBar;
    private String email;

    /**
     * Sets and reveals the message text; nothing in this class hides messageView again, so it
     * stays visible for later attempts.
     */
    private void showError(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }
    private void bindViews(View view)
    {
        emailInput = view.findViewById(R.id.et_email);
        resetButton = view.findViewById(R.id.btn_reset_password);
        messageView = view.findViewById(R.id.tv_message);
        emailLayout = view.findViewById(R.id.ti_email);
        progressBar = view.findViewById(R.id.progress_resetDialog);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                emailLayout.setError(null);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReset();
            }
        });

    }
    private void attemptReset() {

        // Empties the layout error and the message text left by any previous attempt; the message
        // view's visibility is left as it was.
        clearMessages();
        boolean cancel = false;

        // Store the email at the time of the reset attempt.
        email = emailInput.getText().toString();

        // Check for a valid email address.
        if (!InputValidator.isValidEmail(email)) {
            emailLayout.setError("Email invalido!");
            cancel = true;
        }

        if (!cancel) {
            // Show a progress spinner while waiting for the server response
            progressBar.setVisibility(View.VISIBLE);
            // setCancelable(false) is called before sending, and setCancelable(true) when the response arrives.
            setCancelable(false);

            String orden = "5°"+email+"° ° ° ° ";
            ServerRequestTask task = new ServerRequestTask(orden, response -> {
                progressBar.setVisibility(View.GONE);
                setCancelable(true);
                // Success is recognised only by this exact, case-sensitive phrase inside the
                // response; any other reply shows the email error string.
                if(response.contains("Email de recuperacion enviado"))
                    showSuccess();
                else
                    showError(getString(R.string.JSON_login_email_error));
            });
            task.execute();
            } else{
                // form field with an error.
                showError(getString(R.string.JSON_login_fail));
            }
    }

    private void clearMessages() {
        emailLayout.setError(null);
        messageView.setText(null);
    }

    private void showSuccess() {

        // Uses the same message view as errors, so a success replaces any earlier error text.
        messageView.setText("Email enviado!");
        messageView.setVisibility(View.VISIBLE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_reset_password, container, false);
        bindViews(view);
        // getDialog is null when the fragment is embedded instead of shown as a dialog; the window
        // styling is then skipped.
        if (getDialog()!=null && getDialog().getWindow()!=null)
        {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }
}
