package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for changing the session's name and password. Fields are read from
 * LoginFragment.currentSession, and they are only editable when getFirstName() is "SERVER".
 */
public class ProfileActivity extends AppCompatActivity {

    private final String TAG = ProfileActivity.class.getSimpleName().toUpperCase();
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText newPasswordEdit;
    private Button saveButton;
    public static TextView titleText;
    private TextInputLayout nameLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout newPasswordLayout;
    public static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(zaltelor.glaa91.com.post.R.layout.activity_profile);

        //para que el android deje de mostrar el app_name como titulo...
        Toolbar toolbar = (Toolbar) findViewById(zaltelor.glaa91.com.post.R.id.toolbar);
        setSupportActionBar(toolbar);
        //habilitar que se muestre en el actionbar boton para retorno
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //definir que al darle click al boton de back, ejecute el retorno al activity anterior
        toolbar.setNavigationOnClickListener((View view) -> {
            onBackPressed();
        });

        initViews();
        // isNetworkAvailable and the name-update callback read this static context, so it must be
        // set before the first save click.
        appContext = this;
    }


    /**
     * initialize all the variables, set data to editview, disable email editview
     * add listeners to take decision if it should update name or password
     */
    private void initViews() {
        nameEdit = (EditText) findViewById(zaltelor.glaa91.com.post.R.id.et_name);
        emailEdit = (EditText) findViewById(zaltelor.glaa91.com.post.R.id.et_email); //este de solo lectura
        newPasswordEdit = (EditText) findViewById(zaltelor.glaa91.com.post.R.id.et_password_new);
        passwordEdit = (EditText) findViewById(zaltelor.glaa91.com.post.R.id.et_password);
        titleText = (TextView) findViewById(zaltelor.glaa91.com.post.R.id.txt_title);
        saveButton = (Button) findViewById(zaltelor.glaa91.com.post.R.id.btn_save);
        nameLayout = (TextInputLayout) findViewById(zaltelor.glaa91.com.post.R.id.ti_name);
        passwordLayout = (TextInputLayout) findViewById(zaltelor.glaa91.com.post.R.id.ti_password);
        newPasswordLayout = (TextInputLayout) findViewById(zaltelor.glaa91.com.post.R.id.ti_password_new);

        //set values to the editviews (name, email)
        nameEdit.setText(LoginFragment.currentSession.getNickname());
        // The read-only email field shows getEmail(). The same value is the second field of both
        // update messages.
        emailEdit.setText(LoginFragment.currentSession.getEmail());

        emailEdit.setEnabled(false);
        titleText.setText("¡Hola "+LoginFragment.currentSession.getNickname()+"!");

                                     //set listeners to NAME:
        //--------------------------------------------------------------------
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                nameLayout.setError(null);
            }
        });

                                   //set listeners to PASSWORD:
        //--------------------------------------------------------------------
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                passwordLayout.setError(null);

                // The new-password field is editable only while the current password is non-empty.
                // saveChanges also skips the password change when it is empty.
                if (!s.toString().isEmpty()) newPasswordEdit.setEnabled(true);
                else newPasswordEdit.setEnabled(false);

            }
        });
                                  //set listeners to NEWPASSWORD:
        //--------------------------------------------------------------------
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                newPasswordLayout.setError(null);

            }
        });
                                     //enable/disable editviews
        //--------------------------------------------------------------------
        if(!LoginFragment.currentSession.getFirstName().equals("SERVER")){
            passwordEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            Toast.makeText(this, "Para modificar los datos, es necesario loguearse con una cuenta FieldNet!", Toast.LENGTH_LONG).show();
        }
        else{ //si es una cuenta del servidor, habilita los campos:
            passwordEdit.setEnabled(true);
            nameEdit.setEnabled(true);
        }


                               //boton save_changes (cambiar nombre/pass):
        //--------------------------------------------------------------------
        saveButton.setOnClickListener((View view) -> saveChanges());
    }//iniciar vistas


    /**
     * used to check if there are changes, and if rules are ok, to send data to the server
     */
    private void saveChanges(){
        //para guardar inmediatamente el nuevo campo escrito en el nombre
        String newName = nameEdit.getText().toString();
        // Name and password are handled independently, so one click can send two, one or no
        // requests.
        String oldPass = passwordEdit.getText().toString(); //password actual

        //asegurarse de que no se tomen datos si esta vacio
        if(!newName.isEmpty()){
            // An unchanged name sends nothing. The name error is shown only for an empty name.
            if(!newName.equals(LoginFragment.currentSession.getNickname())) //si son diferentes:
                updateName(newName);
        }
        else{
            nameLayout.setError("El nombre no debe estar vacio!");
        }

        // An empty current password skips the password change without showing any error.
        if(!oldPass.isEmpty()){
            //procesar la contraseña nueva:
            if(isValidPassword(newPasswordEdit.getText().toString())){
                //que no sean iguales los campos:
                if(!oldPass.equals(newPasswordEdit.getText().toString())){
                    updatePassword(oldPass, newPasswordEdit.getText().toString());
                }
                else{
                    newPasswordLayout.setError("El password debe ser distinto al anterior!");
                }
            }
            else{
                //poner msg de error:
                newPasswordLayout.setError(getString(zaltelor.glaa91.com.post.R.string.FragmentLogin_invalid_pass));
            }
        }
    }



    /**
     * to update name when user change it!
     * @param newName : receives the new string to be sent to database
     */
    private void updateName(String newName) {
        if (isNetworkAvailable()) {

            //15°email°password°new_name° °
            String message = "15°"+LoginFragment.currentSession.getEmail()+"°"+ //email
                    LoginFragment.currentSession.getPhone()+"°"+ //password
                    newName+"°"+
                    " °" +" ";

            new ServerRequestTask(message, (String result) -> {
                // Any response containing "error" counts as failure. Anything else counts as
                // success, and only then is the session nickname replaced.
                if (result.contains("error")){
                    Toast.makeText(appContext, "Error al actualizar el nombre...", Toast.LENGTH_SHORT).show();
                } else {

                    showSnackbar("Nombre actualizado!");
                    LoginFragment.currentSession.setNickname(newName);

                    // titleText is static, so it is checked before it is written.
                    if(titleText!=null) titleText.setText("¡Hola "+LoginFragment.currentSession.getNickname()+"!");

                }
            }).execute();


        } else {
            //si no tiene internet u.u:
            showSnackbar(getString(zaltelor.glaa91.com.post.R.string.err_conection_no));
        }
    }



    /**
     * to update password when user change it!
     *
     * @param oldPass : current password
     * @param newPass : new password entered
     */
    private void updatePassword(final String oldPass, final String newPass) {
        // When offline, nothing is sent and no message is shown.
        if (isNetworkAvailable()) {

            //14°email°old_pass°new_pass° °
            String message = "14°"+LoginFragment.currentSession.getEmail()+"°"+ //email
                    oldPass+"°"+ //password actual
                    newPass+"°"+
                    " °" +" ";

            new ServerRequestTask(message, (String result) -> {
                // Only a response containing "updated" counts as success. Any other response is
                // reported as a wrong current password.
                if (result.contains("updated")){

                    showSnackbar(getString(zaltelor.glaa91.com.post.R.string.JSON_password_change_ok));
                    // The session's getPhone() value is what updateName sends as its third field.
                    // It now holds the new password.
                    LoginFragment.currentSession.setPhone(newPass);

                    //limpia ambos campos:
                    passwordEdit.setText("");
                    newPasswordEdit.setText("");

                } else {
                    passwordLayout.setError("El Password es incorrecto!");
                }
            }).execute();


        }

    }

    /**
     * to show a message on bottom of activity
     *
     * @param message : content to be show
     */
    private void showSnackbar(String message) {
        // When there is no content view, no message is shown.
        if (findViewById(android.R.id.content) != null) {
            Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
            mSnackbar.show();
        }
    }

    /*
    * Check if is connected to internet
    * @return true if has connection; else false
    */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when there is no active network or when it is not connected.
        return connectivityManager.getActiveNetworkInfo()!=null &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * returns to the previous screen with a cancelled result
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();

        // OK = -1 | Cancel = 0 - no es necesario mandar llamarlo alli
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }


    /**
     * A valid password has 6 to 20 characters, with at least one digit, one lowercase and one
     * uppercase letter, and no whitespace. For example, "Abc123" passes, "abc123" fails (no
     * uppercase) and "Ab 123x" fails (contains a space).
     */
    public boolean isValidPassword(String s) {
        Pattern p;
        Matcher m;

        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,20}";

        p = Pattern.compile(PASSWORD_PATTERN);

        m = p.matcher(s);
        return m.matches();
    }


}
