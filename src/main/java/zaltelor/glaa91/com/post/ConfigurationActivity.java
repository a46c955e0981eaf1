/*
 * Shows a one-entry options list whose entry starts BarcodeReaderActivity under request code 3. A
 * scan that returns RESULT_OK passes its "result" extra up as this screen's result and closes the
 * screen, while back navigation reports RESULT_CANCELED.
 */
package zaltelor.glaa91.com.post;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigurationActivity extends AppCompatActivity {

    private String TAG = ConfigurationActivity.class.getSimpleName().toUpperCase();
    private ListView optionList;
    private String[] titles = {"Añadir un dispositivo"};
    /**
     * The rows are built from titles, so only the first icon appears.
     */
    private int[] icons = {R.drawable.ic_cam, R.drawable.ic_calibrate};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan leaves this screen open for another try.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                String deviceId = data.getStringExtra("result");
                Intent deviceIntent = new Intent();
                deviceIntent.putExtra("result", deviceId);
                setResult(RESULT_OK, deviceIntent);
                finish();
            }
        } else if (requestCode == 4) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_devices);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        bindViews();
        List<HashMap<String, String>> aList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("listview_title", titles[i]);
            // SimpleAdapter accepts the drawable id as a string and loads it as an image resource
            // into the bound ImageView.
            hm.put("listview_image", Integer.toString(icons[i]));
            aList.add(hm);
        }

        String[] from = {"listview_image", "listview_title"};
        int[] to = {R.id.list_image, R.id.list_title};
        SimpleAdapter simpleAdapter = new SimpleAdapter(getBaseContext(), aList, R.layout.configuration_listview, from, to);
        optionList.setAdapter(simpleAdapter);

        optionList.setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) // Añadir un dispositivo
                startActivityForResult(new Intent(getApplicationContext(), BarcodeReaderActivity.class),
                        3);
        });

    }

    private void bindViews() {
        optionList = findViewById(R.id.configuration_list);
    }

}
