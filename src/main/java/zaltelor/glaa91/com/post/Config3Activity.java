/*
 * Shows the device picture and asks for a confirming tick before moving on to Config4Activity.
 * Ticking the checkbox enables the save button, which opens the next screen with request code 3
 * and the same deviceId. Tapping the error text opens a dialog that explains how to enter setup
 * mode. A result under request code 3 is relayed to this screen's caller, Config2Activity, and the
 * screen then finishes.
 */
package zaltelor.glaa91.com.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Config3Activity extends AppCompatActivity {

    private String deviceId;
    protected static int defaultRequestCode = 2;

    private ImageView imageView;
    private CheckBox checkbox;
    private Button saveButton;
    private TextView errorText;
    Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the code used in openConfig4. Config2Activity receives the relayed result under
        // its own request code 2.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, new Intent());
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    private void openConfig4() {
        Intent intent = new Intent(getApplicationContext(), Config4Activity.class);
        intent.putExtra("deviceId", deviceId);
        startActivityForResult(intent, 3);
    }

    /**
     * Holds this activity so the click lambda can build the dialog with an activity context.
     */
    private Context context;

    public Config3Activity() {

        super();
        this.deviceId = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_3);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        context = this;

        // Load params
        deviceId = getIntent().getExtras().getString("deviceId", "");

        imageView = findViewById(R.id.imageView);
        saveButton = findViewById(R.id.btn_save);
        checkbox = findViewById(R.id.checkbox_check_3);
        errorText = findViewById(R.id.txt_indicardor_error);


        // An empty deviceId leaves the layout's own image in place.
        if (!deviceId.isEmpty()) {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Code "A" selects the first picture; any other code selects the second.
            if (Main2Activity.getDeviceIconCode(deviceId).equals("A")) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.imagen_wioplug, bmOptions);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.imagen_wioagro, bmOptions);
            }
            imageView.setImageBitmap(bitmap);
        }


        // Until the box is ticked, the button keeps the enabled state the layout gives it.
        checkbox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> saveButton.setEnabled(isChecked));

        saveButton.setOnClickListener(v -> {
            openConfig4();
        });

        // Because the dialog is not cancelable, back presses and outside taps do not close it.
        // Only its single button closes it, and nothing else follows.
        errorText.setOnClickListener(v -> {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("Modo Configuracion");
            dialog.setMessage("Para iniciar el modo configuracion debés presionar el botón de reset durante" +
                    " 5 segundos, hasta que el Led de estado parpadee rapidamente.");
            dialog.setCancelable(false);
            dialog.setPositiveButton("Continuar",
                    (dialogInterface, id) -> dialogInterface.dismiss());

            dialog.show();
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        // Drops this activity's reference to the decoded picture once the screen is hidden; the
        // ImageView still shows it.
        bitmap = null;
        super.onStop();

    }


}
