package zaltelor.glaa91.com.post;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Screen for picking a 2.4 GHz Wi-Fi network from a scan into the SSID field.
 */
public class WIFIActivity extends AppCompatActivity {

    private static final String TAG = WIFIActivity.class.getSimpleName().toUpperCase();
    private EditText ssidEdit;
    private Button saveButton;
    private WifiManager wifiManager;
    private ProgressDialog scanDialog;
    private ProgressDialog progressDialog;

    private boolean scanning = false;
    /**
     * This SSID is left out of the network list.
     */
    private String ownSsid = "SetupNet@WIFI";
    private ScanResultReceiver scanReceiver;
    private ArrayAdapter<String> networkAdapter;


    private void showNetworkChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Selecciona el WIFI:");
        builder.setNegativeButton("Cancelar", (DialogInterface dialogCancelar, int id) -> {
            dialogCancelar.dismiss();
            saveButton.setEnabled(true);
            saveButton.setClickable(true);
        });

        builder.setAdapter(networkAdapter, (DialogInterface dialogList, int listNumber) -> {
            String item = networkAdapter.getItem(listNumber);
            ssidEdit.setText(item);
            dialogList.dismiss();
            //ya que ha escogido, dejara de buscar redes
            unregisterReceiver(scanReceiver);
        });
        builder.show();
    }

    private void initViews() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        ssidEdit = (EditText) findViewById(R.id.et_ssid);
        saveButton = (Button) findViewById(R.id.btn_save);
        // The scan's end and Cancel enable the button again, so a click starts a scan: the
        // location permission first, then onRequestPermissionsResult runs startScan. The shared
        // layout starts it disabled for Config2Activity's checkbox, which this screen does not use.
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(v -> {
            saveButton.setEnabled(false);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        });
    }


    private void showSnackbar(String message) {
        if (findViewById(android.R.id.content) != null) {
            Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT);
            mSnackbar.show();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code and grant results are ignored. The scan starts, behind a non-cancelable
        // dialog, only if coarse location is currently granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            scanDialog = ProgressDialog.show(this, "", "Buscando redes WIFI disponibles...\nPor favor, espere... ", true);
            startScan();
        }

    }




    public void startScan() { //inicia bsuqueda

        if (progressDialog != null) progressDialog.cancel();

        // The receiver acts only on the first scan-results broadcast after this point. Any
        // broadcast clears the flag, so later ones are ignored until the next startScan.
        scanning = true;
        networkAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);

        //REGISTER BROADCAST
        scanReceiver = new ScanResultReceiver();
        IntentFilter filterWifiEvent = new IntentFilter();
        filterWifiEvent.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        filterWifiEvent.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); //cuando obtiene los resultados de la busqueda
        registerReceiver(scanReceiver, filterWifiEvent);
        //INICIA LA BUSQUEDA
        wifiManager.startScan();

    }

    // Capturador del retorno
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // On RESULT_OK, data must be non-null. Its "result" extra is passed to the caller
            // unchanged, and the screen closes.
            case 3: //result de QRscan
                if(resultCode == RESULT_OK) { //si fue escaneado bien:
                    String result = data.getStringExtra("result"); //u otro tipo
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("result", result);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                else if(resultCode == RESULT_CANCELED){
                    showSnackbar("No se ha escaneado ningun dispositivo...");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //para volver a mandar datos desde este activity:
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // OK = -1 | Cancel = 0 - no es necesario mandar llamarlo alli
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_2);

        //para que el android deje de mostrar el app_name como titulo...
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //habilitar que se muestre en el actionbar boton para retorno
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //definir que al darle click al boton de back, ejecute el retorno al activity anterior
        toolbar.setNavigationOnClickListener((View view) -> {
            onBackPressed();
        });

        initViews();
    } //onCreate

    @Override
    protected void onPause() {
        super.onPause();
    }


    public class ScanResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //FINALIZAR ESCANEO AL OBTENER RESULTADOS (SE ACABO SCANNING)
            if (scanning && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                // The save button is enabled again whether or not any network is found.
                if (scanDialog != null) scanDialog.cancel();
                //revierte el botton
                saveButton.setEnabled(true);
                saveButton.setClickable(true);
                //Agrega las redes de 2.4 GHz disponibles excepto la del dispositivo:
                List<ScanResult> resultWifiList = wifiManager.getScanResults(); //array con lista de WIFIs
                for (int i = 0; i < resultWifiList.size(); i++) {
                    // Frequency is in MHz, so 2500 or below keeps only 2.4 GHz channels (2412 to
                    // 2484). An SSID seen from several access points is added once per result.
                    if (resultWifiList.get(i).frequency <= 2500 && !resultWifiList.get(i).SSID.equals(ownSsid)) {
                        networkAdapter.add(resultWifiList.get(i).SSID);
                    }
                }
                showNetworkChooser();
            }
            scanning = false;
        }
    }

}
