/*
 * Shows the first setup screen for a scanned device, with a title chosen by device type, and
 * offers two ways forward. The Wi-Fi button opens Config2Activity and the add button opens
 * Config5Activity, both with the same deviceId and request code 2. When either returns OK or
 * CANCELED, this screen closes with the same result and passes it back to BarcodeReaderActivity.
 */
package zaltelor.glaa91.com.post;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Config1Activity extends AppCompatActivity {

    private String deviceId;
    private Button addButton;
    private Button wifiButton;
    private TextView titleText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both next screens use request code 2, so their results are handled the same way here.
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

    private void openConfig2() {
        Intent intent = new Intent(getApplicationContext(), Config2Activity.class);
        intent.putExtra("deviceId", deviceId);
        startActivityForResult(intent, 2);
    }

    private void openConfig5() {
        Intent intent = new Intent(getApplicationContext(), Config5Activity.class);
        intent.putExtra("deviceId", deviceId);
        startActivityForResult(intent, 2);
    }

    public Config1Activity() {

        super();
        this.deviceId = null;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_1);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Load params
        deviceId = getIntent().getExtras().getString("deviceId", "");

        wifiButton = findViewById(R.id.btn_wifi);
        addButton = findViewById(R.id.btn_add);
        titleText = findViewById(R.id.txt_title);

        // deviceId falls back to an empty string when the extra is absent, and an empty id keeps
        // the layout's default title.
        if (!deviceId.isEmpty()) {
            // Only the code "A" selects the first title; any other code returned by
            // Main2Activity.getDeviceIconCode selects the second.
            if (Main2Activity.getDeviceIconCode(deviceId).equals("A")) {
                this.titleText.setText("Dispositivo Wio Plug");
            } else {
                this.titleText.setText("Dispositivo Wio Agro");
            }
        }

        wifiButton.setOnClickListener(v -> {
            openConfig2();
        });

        addButton.setOnClickListener(v -> {
            openConfig5();
        });

    }

    @Override
    public void onStop() {
        super.onStop();

    }


}
