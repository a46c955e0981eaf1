/*
 * Walks the user through handing home Wi‑Fi credentials to a device that exposes its own access
 * point. The screen prefills the phone's current SSID and checks that Wi‑Fi, location permission
 * and location services are on. It then joins the device's access point, through a
 * WifiConfiguration before Android 10 or a WifiNetworkSpecifier request from Android 10 on. Once
 * joined, it sends the SSID and password to the device's wifi endpoint and, on a "200" reply,
 * calls its inicio endpoint and opens Config5Activity with the deviceId. Failures go through
 * handleFailure, which retries or shows a dialog, and onStop undoes the network change and cancels
 * any waiting thread or pending request.
 */
package zaltelor.glaa91.com.post;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import zaltelor.glaa91.com.post.c1.ServerPingTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class Config4Activity extends AppCompatActivity {

    private String TAG = Config4Activity.class.getSimpleName().toUpperCase();
    /** The device's own access point; the device.url system property points it elsewhere. */
    private static final String DEVICE_URL = System.getProperty("device.url", "http://192.168.4.1/");
    /**
     * Static, so every instance shares it; checkWifiReady and onCreate reassign it, and
     * onActivityResult and onStop read it expecting one of those to have run first.
     */
    private static WifiManager wifiManager;
    private Context context;
    private EditText ssidInput;
    private EditText passwordInput;
    private TextView searchIndicator;
    private TextInputLayout ssidLayout;
    private TextInputLayout passwordLayout;
    private Button saveButton;
    private ProgressDialog progressDialog;
    private Thread worker;
    /**
     * Handles to the two requests sent to the device, kept so onStop can cancel them; configTask
     * carries the credentials, and startTask is created only after configTask answers "200".
     */
    private ServerPingTask startTask, configTask;
    /**
     * Progress marker: connectToDevice resets it to 0, isConnectedToDevice sets 3 once the phone
     * is on the device's access point, and a successful inicio reply sets 1. It is atomic because
     * the worker thread writes it as well as the callbacks.
     */
    AtomicInteger state = new AtomicInteger(0);

    private String ssid = "", password = "";
    /**
     * apSsid is only a prefix until onCreate appends the deviceId's last eight characters;
     * apPassword is the access point's key on both connection paths.
     */
    private String apSsid = "acme@", apPassword = "password";

    /**
     * Set while connectToDevice is blocked on Wi‑Fi, permission or location setup, so an OK result
     * for request code 1 in onActivityResult resumes the attempt without another tap.
     */
    private boolean pendingConnect = false;
    private String deviceId = null;
    /**
     * Counts automatic retries in handleFailure; while it is above zero, connectToDevice keeps the
     * progress dialog already on screen instead of opening a new one.
     */
    private int retries = 0;
    /**
     * True only after onAvailable bound the process to the access point; onStop unregisters the
     * network callback only in that case.
     */
    private boolean networkBound = false;

    ConnectivityManager connectivityManager;
    ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Asks Play services whether the high-accuracy location settings are met and, when the user
     * can fix them, shows the system dialog, whose outcome returns to onActivityResult under
     * request code 1. When the settings are already met or cannot be changed, nothing happens.
     */
    private void requestLocationSettings(Context context) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        GoogleApiClient apiClient = builder.build();
        apiClient.connect();

        // The interval values only describe the request being checked; this method asks for no
        // location updates.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);

        LocationSettingsRequest.Builder settingsRequestBuilder = new LocationSettingsRequest.Builder();
        settingsRequestBuilder.addLocationRequest(locationRequest);
        settingsRequestBuilder.setAlwaysShow(true);


        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(apiClient, settingsRequestBuilder.build());

        result.setResultCallback(settingsResult -> {
            // The client serves only this single check, so it is released as soon as the answer
            // arrives.
            apiClient.disconnect();
            Status s = settingsResult.getStatus();
            switch (s.getStatusCode()) {

                // Only this status has a fix the user can apply; every other status code falls
                // through without action.
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        s.startResolutionForResult(Config4Activity.this, 1);
                    } catch (IntentSender.SendIntentException e) {

                    }
                    break;
            }
        });


    }


    /**
     * Status 2 means the device answered with something other than the expected reply; it is
     * retried up to five times, three seconds apart. Status 1 means the access point was never
     * reached or the system could not provide it, and it goes straight to the dialog. Example:
     * five bad replies raise retries from 1 to 5, the sixth fails the retries < 5 test and opens
     * the dialog, which resets retries to 0.
     */
    private void handleFailure(int status) {
        if (retries < 5 && status == 2) {
            // Stops the thread left waiting by the previous attempt before connectToDevice may
            // start another.
            if (worker != null)
                worker.interrupt();

            retries++;

            // Blocks whichever thread reported the failure for the pause; an interrupt only cuts
            // it short.
            try { Thread.sleep(3000); } catch (InterruptedException ignored) { }
            connectToDevice();
        } else {
            // The dialog touches views, so it is built on the UI thread whatever thread reported
            // the failure.
            runOnUiThread(() -> {
                retries = 0;
                if (progressDialog != null)
                    progressDialog.cancel();

                AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);
                dbuilder.setTitle("Ups.. Algo salió mal");

                dbuilder.setMessage("No pudimos conectarnos con el dispositivo. Verificá que esté encendido y en modo configuración.");
                dbuilder.setCancelable(true);
                dbuilder.setNegativeButton("Cancelar", (dialog, id) -> {

                    dialog.dismiss();
                    Intent data = new Intent();
                    setResult(RESULT_CANCELED, data);
                    finish();
                });

                // Retrying only closes the dialog; the user starts the next attempt with the save
                // button, with retries already back at 0.
                dbuilder.setPositiveButton("Reintentar", (dialog, id) -> dialog.dismiss());
                dbuilder.show();
            });
        }
    }

    /**
     * Validates the form, joins the device's access point and starts the credential hand-off. When
     * checkWifiReady has just started enabling Wi‑Fi or asking for location, it returns with
     * pendingConnect still set.
     */
    private void connectToDevice() {

        pendingConnect = true;

        if (!checkWifiReady()) {
            Toast.makeText(this, "Ops.. \nVerificá que tu WIFI este encendido y la Red sea de 2.4Ghz", Toast.LENGTH_SHORT).show();
            return;
        }

        pendingConnect = false;

        // Spaces become "+" here, and Uri.encode later leaves "+" unescaped, so "My Home" reaches
        // the device as My+Home, the usual form encoding of a space; the password is fully
        // percent-encoded instead.
        ssid = ssidInput.getText().toString().replaceAll(" ", "+");
        password = passwordInput.getText().toString();
        boolean validated = true;
        if (ssid.isEmpty()) {
            ssidLayout.setError("¡El nombre del WIFI no puede estar vacio!");
            validated = false;
        }

        if (password.isEmpty()) {
            passwordLayout.setError("¡El password no puede estar vacio!");
            validated = false;
        }
        // Both fields are checked before returning, so both errors can show at once.
        if (!validated) return;


        // Reset on every attempt, automatic retries included.
        state.set(0);
        if (retries == 0) {
            progressDialog = ProgressDialog.show(Config4Activity.this, "",
                    "Conectandose a ACME CAMPO...\nPor favor, espere... ", true);
        }

        // Connection for API < 29
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            /* Access point ssid and password */
            WifiConfiguration wifiConfig = new WifiConfiguration();
            // WifiConfiguration reads plain-text SSID and key values only inside double quotes;
            // unquoted, they are taken as hex.
            wifiConfig.SSID = "\"" + apSsid + "\"";
            wifiConfig.preSharedKey = "\"" + apPassword + "\"";
            wifiConfig.status = WifiConfiguration.Status.DISABLED;
            wifiConfig.priority = 40;
            // Allowing WPA and RSN with both TKIP and CCMP lets the profile match whichever WPA
            // mode the access point advertises.
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);

            /* conexion con el punto de acceso del dispositivo */
            int netId = wifiManager.addNetwork(wifiConfig);
            // Dropping the current network and enabling the new profile with disableOthers set to
            // true steers the phone onto the access point instead of back to its usual network; a
            // netId of -1 from addNetwork is checked only after the wait.
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();

            // Waits for the access point on the worker, not the UI thread; onStop interrupts it.
            worker = new Thread(() -> {
            String url;
            boolean hasConnected = false;
            // Checks up to 25 times, two seconds apart, so without a connection the wait ends
            // after about 50 seconds. On success both counters are set to 4, which ends both loops
            // after the current pass; the sleep still runs first, so a match on the third check
            // leaves the loop about two seconds later.
            for (int i = 0; i <= 4; i++) {
                for (int ii = 0; ii <= 4; ii++) {
                    try {
                        if (isConnectedToDevice(context)) {
                            hasConnected = true;
                            i = ii = 4;
                        } else {
                            if (i >= 4)
                                ContextCompat.checkSelfPermission(Config4Activity.this, ACCESS_FINE_LOCATION);
                        }

                        Thread.sleep(2000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return; // stopped or retried: nothing to report
                    }
                }
            }

            if (hasConnected) {
                // Envío Ssid y Password
                if (netId != -1) {
                    // The device reads both credentials from the query string of its wifi
                    // endpoint.
                    url = DEVICE_URL + "wifi/?ssid=" + Uri.encode(ssid, "+") + "&pass=" + Uri.encode(password);
                    configTask = new ServerPingTask(url, (String response) -> {
                        // Only the exact text "200" counts as success; any other reply is a
                        // status-2 failure and is retried.
                        if (response.equals("200")) {
                            // Envío OK, llamada a /inicio
                            startTask = new ServerPingTask(DEVICE_URL + "inicio", (String inicioResponse) -> {
                                // A connection-abort message is accepted alongside "200", so an
                                // inicio call whose connection is cut off still counts as a
                                // success.
                                if (inicioResponse.equals("200") || inicioResponse.equals("Software caused connection abort")) {
                                    state.set(1);
                                    progressDialog.cancel();
                                    Intent configIntent = new Intent(getApplicationContext(), Config5Activity.class);
                                    configIntent.putExtra("deviceId", deviceId);
                                    // Request code 4 lets onActivityResult pass Config5Activity's
                                    // outcome on as this screen's result.
                                    startActivityForResult(configIntent, 4);

                                } else {
                                    handleFailure(2);
                                }
                            });

                            startTask.execute();

                        } else {
                            handleFailure(2);
                        }
                    });
                    configTask.execute();

                } else {
                    handleFailure(1);
                }
            } else handleFailure(1);
            });
            worker.start();

        } else {
            // Connection for API >= 29
            WifiNetworkSpecifier specifier =
                    new WifiNetworkSpecifier.Builder()
                            .setSsid(apSsid)
                            .setWpa2Passphrase(apPassword)
                            .build();

            // Without removing the internet capability, the request would also demand internet
            // access, which the device's local access point need not offer.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(specifier)
                    .build();

            networkCallback = new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // Binding the whole process sends the HTTP requests below over the access
                    // point rather than the default network; onStop releases it with
                    // bindProcessToNetwork(null).
                    connectivityManager.bindProcessToNetwork(network);

                    networkBound=true;

                    // Same request sequence as the older path, but started as soon as the system
                    // reports the network, so no polling loop is needed.
                    final String url = DEVICE_URL + "wifi/?ssid=" + Uri.encode(ssid, "+") + "&pass=" + Uri.encode(password);
                    configTask = new ServerPingTask(url, response -> {
                        if (response.equals("200")) {
                            // Envío OK, llamada a /inicio
                            startTask = new ServerPingTask(DEVICE_URL + "inicio", (String inicioResponse) -> {
                                if (inicioResponse.equals("200") || inicioResponse.equals("Software caused connection abort")) {
                                    state.set(1);
                                    progressDialog.cancel();
                                    Intent configIntent = new Intent(getApplicationContext(), Config5Activity.class);
                                    configIntent.putExtra("deviceId", deviceId);
                                    startActivityForResult(configIntent, 4);

                                } else {
                                    handleFailure(2);
                                }
                            });

                            startTask.execute();

                        } else {
                            handleFailure(2);
                        }
                    });
                    configTask.execute();
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    // The system could not provide the access point; this is reported as status 1,
                    // so the dialog appears without a retry.
                    handleFailure(1);
                }
            };

            // The system asks the user to approve the specified network before onAvailable or
            // onUnavailable is called.
            connectivityManager.requestNetwork(request, networkCallback);

        }

    }


    /**
     * Opens the system Wi‑Fi picker under request code 2; onActivityResult then reads whatever
     * network the phone is on afterwards, not a value returned by the picker.
     */
    private void pickWifiNetwork() {
        final Intent nwPickIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
        startActivityForResult(nwPickIntent, 2);

    }


    /**
     * Returns the current SSID in its quoted form, or "" when fine location is not yet granted or
     * the connection has not reached the COMPLETED supplicant state. Each call also checks
     * location settings and may request the permission, whose answer comes back through
     * onRequestPermissionsResult.
     */
    private String readCurrentSsid() {
        requestLocationSettings(context);

        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(Config4Activity.this, new String[]{ACCESS_FINE_LOCATION}, 1);
        else {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
                return wifiInfo.getSSID();

        }

        return "";
    }


    /**
     * Each missing prerequisite starts its own remedy and returns false, so each call starts at
     * most one prompt, in this order: Wi‑Fi is switched on, then coarse location is requested,
     * then location settings are checked. True means all three were already in place.
     */
    public boolean checkWifiReady() {

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            return false;
        }

        // Runtime permissions exist only from Android 6, so older releases skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, 1);
            return false;
        }

        if (!isGpsEnabled()) {
            requestLocationSettings(context);
            return false;
        }

        return true;
    }

    /**
     * WifiInfo.getSSID wraps the name in quotes when it decodes as UTF-8 and returns it bare
     * otherwise, so both forms are compared; a match also records state 3.
     */
    public boolean isConnectedToDevice(Context context) {

        WifiInfo wifiInfo = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo();

        boolean isAP = false;
        if (wifiInfo.getSSID().equals(apSsid) || wifiInfo.getSSID().equals("\"" + apSsid + "\"")){
            isAP = true;
            state.set(3);
        }


        return isAP;
    }

    /**
     * Only the GPS provider counts, so network-based location alone returns false and sends
     * checkWifiReady to the settings check.
     */
    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 4 is Config5Activity; its outcome becomes this screen's result, and both
        // screens close together.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                Intent callingData = new Intent();
                setResult(RESULT_OK, callingData);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Intent callingData = new Intent();
                setResult(RESULT_CANCELED, callingData);
                finish();
            }
        }else if (requestCode == 1 && resultCode == RESULT_OK) {
                Toast.makeText(context, "Permisos OK", Toast.LENGTH_SHORT).show();
                if (pendingConnect)
                    connectToDevice();
        } else if (requestCode == 2) {

            // The picker returns no data, so the current connection is read instead.
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                // Strips the surrounding quotes, and the device's own access point is never
                // offered as the home network.
                String ssidDesc = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                if (!ssidDesc.equals(apSsid))
                    ssidInput.setText(ssidDesc);
                else ssidInput.setText("");

                // Frequencies above 2500 MHz are in the 5 GHz band, e.g. 5180 sets the error while
                // 2437 clears it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    ssidLayout.setError(wifiInfo.getFrequency() > 2500 ? "¡Redes 5ghz no compatibles!. Las redes deben ser de 2.4ghz!" : null);

            } else {
                // Without a completed connection the SSID may be a placeholder rather than a
                // quoted name, so only a value that starts with a quote is used.
                String ssidDesc = wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1);
                if (!ssidDesc.equals(apSsid) && wifiInfo.getSSID().startsWith("\""))
                    ssidInput.setText(ssidDesc);
                else ssidInput.setText("");
            }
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
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_4);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        context = this;
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        // Callers must pass extras; deviceId falls back to "" when the key is missing.
        deviceId = getIntent().getExtras().getString("deviceId", "");

        // Config Layout definition
        saveButton = findViewById(R.id.btn_save);
        ssidInput = findViewById(R.id.et_ssid);
        passwordInput = findViewById(R.id.et_password);
        searchIndicator = findViewById(R.id.txt_indicardor_buscar);
        ssidLayout = findViewById(R.id.ti_ssid);
        passwordLayout = findViewById(R.id.ti_password);

        // The access point name is the prefix plus the deviceId's last eight characters, e.g. a
        // deviceId ending in 1A2B3C4D gives the prefix followed by 1A2B3C4D; a non-empty deviceId
        // must therefore have at least eight characters.
        if (!deviceId.isEmpty())
            apSsid = apSsid + deviceId.substring(deviceId.length() - 8);

        // Also starts the first prompt for whichever prerequisite is missing.
        if (!checkWifiReady()) // Habilita WIFI
            Toast.makeText(this, "Por favor encende tu WIFI", Toast.LENGTH_SHORT).show();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSsid = readCurrentSsid();
        if (!currentSsid.equals("")) {
            // Reached only for a non-empty value, since substring(1, length - 1) needs the two
            // quote characters.
            String ssidDesc = currentSsid.substring(1, currentSsid.length() - 1);

            if (!ssidDesc.equals(apSsid))
                ssidInput.setText(ssidDesc);
            else ssidInput.setText("");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                ssidLayout.setError(wifiInfo.getFrequency() > 2500 ? "¡Redes 5ghz no compatibles!. Las redes deben ser de 2.4ghz!" : null);

        } else ssidInput.setText("");

        saveButton.setOnClickListener(v -> connectToDevice());
        searchIndicator.setOnClickListener(v -> pickWifiNetwork());

    }


    /**
     * A grant for request code 1 re-runs readCurrentSsid for its settings check; the SSID it
     * returns is not used here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && requestCode == 1) {
            readCurrentSsid();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs the location checks again each time the screen becomes visible; the returned SSID
        // is discarded.
        readCurrentSsid();
    }

    @Override
    public void onStop() {

        if (progressDialog != null)
            progressDialog.cancel();

        // From Android 10 the process binding is released so traffic returns to the default
        // network; on older releases the phone drops the access point and reconnects to a saved
        // network.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (networkBound)
                connectivityManager.unregisterNetworkCallback(networkCallback);

            connectivityManager.bindProcessToNetwork(null);
            networkBound = false;
        } else {
            wifiManager.disconnect();
            wifiManager.reconnect();
        }

        // Stops the waiting thread and any pending device request, so none of them opens
        // Config5Activity after the screen has stopped.
        if (worker != null)
            worker.interrupt();

        if (startTask != null)
            startTask.cancel(true);

        if (configTask != null)
            configTask.cancel(true);

        super.onStop();
    }
}
