/*
 * Shows a device picture and a confirmation checkbox before moving on to Config3Activity. The save
 * button follows the checkbox state, so the user must tick the box before continuing. The picture
 * and title depend on the code Main2Activity.getDeviceIconCode returns for deviceId, and neither
 * is set for an empty id. A result returned under request code 2 is relayed to this screen's
 * caller, and the screen then finishes.
 */
package zaltelor.glaa91.com.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Config2Activity extends AppCompatActivity {

    private String deviceId;
    private ImageView imageView;
    private CheckBox checkBox;
    private Button saveButton;
    private TextView titleText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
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

    private void openConfig3() {
        Intent intent = new Intent(getApplicationContext(), Config3Activity.class);
        intent.putExtra("deviceId", deviceId);
        startActivityForResult(intent, 2);
    }

    public Config2Activity() {

        super();
        this.deviceId = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_2);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Load params
        deviceId = getIntent().getExtras().getString("deviceId", "");

        imageView = findViewById(R.id.imageView);
        saveButton = findViewById(R.id.btn_save);
        checkBox = findViewById(R.id.checkbox_check);
        titleText = findViewById(R.id.txt_title);

        // Only this listener changes the button's enabled state, so the button starts in whatever
        // state the layout gives it.
        checkBox.setOnCheckedChangeListener(
                (buttonView, isChecked) -> saveButton.setEnabled(isChecked));


        saveButton.setOnClickListener(v -> {
            openConfig3();
        });


        if (!deviceId.isEmpty()) {
            // Default options apply no downsampling, so the whole drawable is decoded.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Code "A" selects the first picture and title; any other code, including an
            // unrecognised one, selects the second.
            if (Main2Activity.getDeviceIconCode(deviceId).equals("A")) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.imagen_wioplug, bmOptions);
                titleText.setText("Wio Plug");
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.imagen_wioagro, bmOptions);
                titleText.setText("Wio Agro");
            }
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Held so onStop can drop this activity's reference. The ImageView keeps its own reference
     * through the drawable it was given.
     */
    Bitmap bitmap;

    @Override
    public void onStop() {
        // The picture stays on screen after a return from the next screen, because only this field
        // is cleared and the view still holds the bitmap.
        bitmap = null;
        super.onStop();

    }


}
