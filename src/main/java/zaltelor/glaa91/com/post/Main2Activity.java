/*
 * Shows the signed-in user's devices as cards in a one-column list and keeps their status current.
 * loadDevices gets the list of device ids, either from the DEVICES intent extra or from the
 * server. parseDevices builds one card per id in the shared LoginFragment.deviceList and, when a
 * connection check passes, requests each id's status. updateDeviceStatus writes each answer into
 * the matching card and, once the last index is handled, reveals the list. A Handler repeats the
 * load every 5 s, gated by the static refreshAllowed flag, which lifecycle callbacks close and
 * reopen; drawer choices open other screens or hand a logout result back to the caller.
 */
package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.adapter.DeviceCardAdapter;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to this activity in onCreate before the first load, because hasConnection, the
     * empty-list toast and the logout finish all go through it.
     */
    public static Context appContext;
    public static RecyclerView recyclerView;
    public static DeviceCardAdapter adapter;
    public static DeviceInfo selectedDevice;
    public static int savedOnHours = -1, savedOffHours = -1, savedEndIndex = -1, savedStartIndex = -1;
    public static Context contextCopy;
    public static CustomViewPager viewPager;

    /**
     * Static, so it outlives this instance: false only until the first loadDevices call in the
     * process finishes, and onCreate uses it to choose between the intent extra and the server.
     */
    public static Boolean dataLoaded = false;

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView usernameView, emailView;
    private ShimmerFrameLayout shimmerContainer;
    private boolean backPressedOnce = false;
    /**
     * Counts consecutive failed connection checks. Below 2 only the network state is asked; from 2
     * on, hasConnection also pings. Trace: fail 0 to 1, fail 1 to 2, then a failed ping shows the
     * no-connection snackbar and resets to 0. Any success resets it to 0.
     */
    private Integer connectionRetries = 0;
    private boolean showEmptyListHint = true;

    //FUNCIONES PARA REFRESCAR AUTOMATICAMENTE EL ESTADO DE LOS DISPOSITIVOS CADA 5 SEGUNDOS
    private Handler handler;
    /**
     * Static, so one gate is shared by every instance; onCreate and onRestart open it, while
     * onStop, onDestroy and logout close it.
     */
    public static Boolean refreshAllowed = false, timerActive, savedLightOn, savedSleepActive;
    /**
     * Reloads only while the refreshAllowed gate is open. It closes the gate before loading so the
     * next 5 s tick cannot start a second load. Every path that ends a load reopens it: a missing
     * connection, an empty or unparsable list, an unexpected response, or the status of the last
     * device. The task reposts itself on every tick, even when it skips.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (refreshAllowed) {
                refreshAllowed = false;

                // From the server in refresh mode, so the existing cards are kept and only their
                // fields are rewritten.
                loadDevices(true, true);
                // Runs as soon as the load has started; the list is notified again when the last
                // device's status is applied.
                adapter.notifyDataSetChanged();
            }
            // The chain only stops when onStop, onDestroy or logout removes the posted callback.
            handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }
    };
    public static final Integer REFRESH_INTERVAL_MS = 5000;
    /** Host pinged to tell a real outage; the ping.host system property points it elsewhere. */
    public static final String PING_HOST = System.getProperty("ping.host", "www.google.com");

    /**
     * Returns the active network's connected state while retries is below 2; from 2 on, it instead
     * pings PING_HOST and reports whether the ping succeeded.
     */
    private boolean hasConnection(int retries) {
        //ESTE METODO PREGUNTA POR DATO Y POR WIFI
        ConnectivityManager cm =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        Boolean isConnected = activeNetwork != null && cm.getActiveNetworkInfo().isConnected();

        // Below 2 retries this returns without pinging, so the first two checks never block on the
        // ping.
        if(retries < 2) return  isConnected;

        // After repeated failures, check actual reachability with a ping
        Runtime runtime = Runtime.getRuntime();

        try {
            // Blocks the calling thread until the ping ends, at most 1 s after it starts. Exit code
            // 0 means a reply came back; any exception counts as offline.
            Process ipProcess = runtime.exec("ping -c 1 -w 1 " + PING_HOST);
            int     exitValue = ipProcess.waitFor();
            ipProcess.destroy();

            return (exitValue == 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen. Example: 10 dp at a
     * density of 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Ids of 12 or more characters yield their tenth character; anything shorter yields "I".
     * Example: "ABCDEFGHIJKL" gives "J", while an 11-character id gives "I".
     */
    protected static String getDeviceIconCode(String deviceId) {
        return deviceId.length() >= 12 ? deviceId.substring(9, 10) : "I";
    }

    private void showMessage(final String message) {
        showSnackbar(message);
    }

    /**
     * Only forAll true has an effect, and it assigns a new list rather than emptying the old one,
     * so an adapter built earlier keeps its old list. The automatic argument is not read.
     */
    private void clearDeviceList(Boolean forAll, String automatic) {
        if (forAll) {
            LoginFragment.deviceList = new ArrayList<>();
        }
    }

    /**
     * Takes a JSON array of device id strings. On a normal first load it adds one card per id,
     * named "Indoor" plus its index; for each id it also sends a status request whose listener
     * carries the index and the whole array.
     */
    private void parseDevices(final String deviceNonParsed, final boolean ifRefresh) {
        // An empty or "[]" list ends loading here. The hint toast shows at most once per activity
        // instance, because showEmptyListHint starts true and is never set back.
        if (deviceNonParsed.isEmpty() || deviceNonParsed.equals("[]")) {
            this.shimmerContainer.stopShimmer();
            this.shimmerContainer.setVisibility(View.GONE);
            if (showEmptyListHint) {
                Toast.makeText(appContext, "¡Para agregar un dispositivo hacelo desde el menú lateral!", Toast.LENGTH_LONG).show();
                showEmptyListHint = false;
            }

            LoginFragment.currentSession.setLevel(0);

        } else {
            try {
                final JSONArray devices = new JSONArray(deviceNonParsed); //PARSEO EL STRING A JSONARRAY
                // The session level is set to the number of ids, and to 0 for an empty list.
                LoginFragment.currentSession.setLevel(devices.length());

                for (int i = 0; i < devices.length(); i++) {
                    final String iteratorDeviceId = devices.getString(i);

                    // The connection is checked once per id, so a failed check skips that device's
                    // status request while the following ids are still tried.
                    if(hasConnection(connectionRetries)) {
                        connectionRetries = 0;
                        new ServerRequestTask(
                                "8°" + iteratorDeviceId + "° ° ° ° ",
                                new DeviceStatusListener(Main2Activity.this, iteratorDeviceId, ifRefresh, i, devices)
                        ).execute();
                    } else {
                        if(connectionRetries >= 2) {
                            showSnackbar(getString(R.string.err_conection_no));
                            connectionRetries = 0;
                        } else {
                            connectionRetries++;
                        }
                        refreshAllowed = true;
                    }


                    // Cards are built only on a first load; refresh loads reuse the existing
                    // cards, which updateDeviceStatus finds by id.
                    if (!ifRefresh) {
                        final DeviceInfo deviceCard = new DeviceInfo(iteratorDeviceId,
                                "Indoor" + i,
                                i,
                                R.drawable.icono_favicon,
                                getDeviceIconCode(iteratorDeviceId));

                        LoginFragment.deviceList.add(deviceCard);
                    }
                }
                // A successful parse returns without reopening the gate; handling the last
                // device's status reopens it instead.
                return;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Reached only for an empty list or an unparsable array, so the next tick can try again.
        refreshAllowed = true;
    }

    /**
     * True only when now is under 20 s after lastReport or under 60 s before it, because integer
     * division truncates toward zero. Example: lastReport 1000 s, now 1015 s: diff 15000 ms, so
     * seconds = 15 and the result is true; at 1025 s it is false; at 940 s, seconds = -60 and
     * minutes = -1, so it is false.
     */
    public static Boolean isWithinLast20Seconds(Date lastReport, Date now) {
        long diff = now.getTime() - lastReport.getTime(); //result in millis
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        return (days == 0 && hours % 24 == 0 && minutes % 60 == 0 && seconds % 60 < 20);
    }

    /**
     * Anchored on the drawer layout, so the snackbar shows at the bottom of the whole screen.
     */
    private void showSnackbar(final String message) {
        Snackbar.make(findViewById(R.id.drawer_layout),
                message,
                Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Returns true only when a request for the device list went to the server. With fromServer
     * false it parses the DEVICES intent extra at once. A first load also refreshes the drawer
     * header, hides the list and resets the card list.
     */
    public Boolean loadDevices(boolean fromServer, boolean ifRefresh) {
        Boolean requestSent = false;

        if(!ifRefresh) {
            usernameView.setText(LoginFragment.currentSession.getNickname());
            emailView.setText(LoginFragment.currentSession.getEmail());
            recyclerView.setVisibility(View.GONE);
            clearDeviceList(true, "");
        }

        if (fromServer) {
            if(hasConnection(connectionRetries)) {
                requestSent = true;
                connectionRetries = 0;

                // Request fields are separated by "°"; this form identifies the user by email and
                // phone.
                String device_getAllDevices = "1°" + LoginFragment.currentSession.getEmail()
                        + "°" + LoginFragment.currentSession.getPhone()
                        + "° ° ° ";
                // Sessions whose first name is "GOOGLE" instead send type 2 with the session
                // token.
                if(LoginFragment.currentSession.getFirstName().equals("GOOGLE"))
                    device_getAllDevices = "2°" + LoginFragment.currentSession.getToken()
                            + "° ° ° ° ";
                new ServerRequestTask(device_getAllDevices, response -> {
                    // "user not validated" is checked first, so such a response is never parsed,
                    // even if it also contains "message".
                    if (response.contains("user not validated")) {
                        showMessage(getString(R.string.JSON_login_notVerified));
                        refreshAllowed = true;
                    }
                    else if (response.contains("message")) {
                        String responseJSONstringHeader = "message";
                        // Cuts the value after the "message" key, up to the final character.
                        // Example: {"message":{"devices":[]}} has "message" at index 2; 2 + 7 + 2
                        // = 11 lands on the inner "{", and dropping the last "}" leaves
                        // {"devices":[]}. This depends on no space after the colon.
                        String responseJSONstringBody = response.substring(response.indexOf(responseJSONstringHeader) + responseJSONstringHeader.length() + 2, response.length() - 1);

                        JSONObject message = null;

                        try {
                            message = new JSONObject(responseJSONstringBody);
                            try {
                                // A missing token leaves ServerRequestTask.authToken as it was.
                                ServerRequestTask.authToken = message.getString("token");
                            } catch (JSONException e) { }
                            // The devices array is turned back into text, because parseDevices
                            // takes a string.
                            parseDevices(message.getJSONArray("devices").toString(), ifRefresh); //PARSEO EL STRING A JSONARRAY
                        } catch (JSONException e) {
                            e.printStackTrace();
                            refreshAllowed = true;
                        }
                    } else {
                        // Any other response reopens the gate without touching the list.
                        refreshAllowed = true;
                    }

                }).execute();
            } else {
                if(connectionRetries >= 2) {
                    showSnackbar(getString(R.string.err_conection_no));
                    connectionRetries = 0;
                } else {
                    connectionRetries++;
                }
                refreshAllowed = true;
            }
        } else {
            parseDevices(getIntent().getStringExtra("DEVICES"), ifRefresh);
        }
        // Set even when no request was sent or the request fails, so later onCreate calls always
        // go to the server.
        dataLoaded = true;
        return requestSent;
    }

    /**
     * Applies one device's status response to every card with the same id. The response must
     * contain the id; otherwise the gate just reopens. Each field keeps its default ("OFF", or "0"
     * for numbers) when its key is missing, empty or the literal "null". Handling index
     * devices.length() - 1 ends the load.
     */
    public void updateDeviceStatus(final String deviceId, final boolean ifRefresh, int index, JSONArray devices, String response) {
        if (response.contains(deviceId)) {
            String responseJSONstringHeader = "message";
            // Same slicing as in loadDevices: the object after "message" without the final
            // character.
            String responseJSONstringBody = response.substring(response.indexOf(responseJSONstringHeader) + responseJSONstringHeader.length() + 2, response.length() - 1);

            String e_luz = "OFF";
            String e_amb = "0";
            String humValue = "0";
            String tempValue = "0";
            Boolean online = false;
            String e_elec = "OFF";
            String e_cooler1 = "OFF";
            String e_cooler2 = "OFF";
            String e_cooler3 = "OFF";
            String f_luz = "OFF";
            String f_cooler1 = "OFF";
            String f_cooler2 = "OFF";
            String f_cooler3 = "OFF";
            String f_elec = "OFF";
            String e_senHum = "0";
            String a_luz = "OFF";
            String a_cooler1 = "OFF";
            String a_cooler2 = "OFF";
            String a_cooler3 = "OFF";
            String a_elec = "OFF";
            String lastConn = "";
            String showName = "";

            // Read once, so every field is judged against the same moment.
            Date now = Calendar.getInstance().getTime();

            JSONObject deviceData;
            try {
                deviceData = new JSONObject(responseJSONstringBody);
                try {
                    e_luz = deviceData.getString("e_luz");

                    if (e_luz.isEmpty() || e_luz.equals("null")) {
                        e_luz = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    e_cooler1 = deviceData.getString("e_cooler1");

                    if (e_cooler1.isEmpty() || e_cooler1.equals("null")) {
                        e_cooler1 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    e_cooler2 = deviceData.getString("e_cooler2");
                    if (e_cooler2.isEmpty() || e_cooler2.equals("null")) {
                        e_cooler2 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    e_cooler3 = deviceData.getString("e_cooler3");
                    if (e_cooler3.isEmpty() || e_cooler3.equals("null")) {
                        e_cooler3 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    e_amb = deviceData.getString("e_amb");
                    // e_amb holds "humidity,temperature". Example: "55,23" gives humValue 55 and
                    // tempValue 23; without a comma both stay "0", as does an empty side ("55,").
                    if (!e_amb.isEmpty() && !e_amb.equals("null") && e_amb.contains(",")) {
                        String[] parts = e_amb.split(",", -1);
                        humValue = parts[0].isEmpty() ? "0" : parts[0];
                        tempValue = parts[1].isEmpty() ? "0" : parts[1];
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    e_senHum = deviceData.getString("e_senHum");

                    if (e_senHum.isEmpty() || e_senHum.equals("null")) {
                        e_senHum = "0";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    e_elec = deviceData.getString("e_elec");
                    if (e_elec.isEmpty() || e_elec.equals("null")) {
                        e_elec = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    lastConn = deviceData.getString("last");
                    // "last" is in epoch seconds and is converted to milliseconds. A non-numeric
                    // value leaves online false.
                    Long millis = Long.parseLong(lastConn) * 1000;
                    online = isWithinLast20Seconds(new Date(millis), now);
                } catch (JSONException | NumberFormatException jsonException) {
                }
                try {
                    showName = deviceData.getString("showName");
                } catch (JSONException jsonException) {
                }

                try {
                    f_luz = deviceData.getString("f_luz");
                    if (f_luz.isEmpty() || f_luz.equals("null")) {
                        f_luz = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    f_cooler1 = deviceData.getString("f_cooler1");
                    if (f_cooler1.isEmpty() || f_cooler1.equals("null")) {
                        f_cooler1 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    f_cooler2 = deviceData.getString("f_cooler2");
                    if (f_cooler2.isEmpty() || f_cooler2.equals("null")) {
                        f_cooler2 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    f_cooler3 = deviceData.getString("f_cooler3");
                    if (f_cooler3.isEmpty() || f_cooler3.equals("null")) {
                        f_cooler3 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    f_elec = deviceData.getString("f_elec");
                    if (f_elec.isEmpty() || f_elec.equals("null")) {
                        f_elec = "OFF";
                    }
                } catch (JSONException jsonException) {
                }

                try {
                    a_luz = deviceData.getString("a_luz");
                    if (a_luz.isEmpty() || a_luz.equals("null")) {
                        a_luz = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    a_cooler1 = deviceData.getString("a_cooler1");
                    if (a_cooler1.isEmpty() || a_cooler1.equals("null")) {
                        a_cooler1 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    a_cooler2 = deviceData.getString("a_cooler2");
                    if (a_cooler2.isEmpty() || a_cooler2.equals("null")) {
                        a_cooler2 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }
                try {
                    a_cooler3 = deviceData.getString("a_cooler3");
                    if (a_cooler3.isEmpty() || a_cooler3.equals("null")) {
                        a_cooler3 = "OFF";
                    }
                } catch (JSONException jsonException) {
                }

                try {
                    // Treated like the other switch fields: only a non-empty value other than
                    // "null" replaces the "OFF" default.
                    String aElecValue = deviceData.getString("a_elec");
                    if (!aElecValue.isEmpty() && !aElecValue.equals("null")) {
                        a_elec = aElecValue;
                    }
                } catch (JSONException jsonException) {
                }

                // The keys land in setters with unrelated names, for example tempValue in serial
                // and humValue in model; code that reads these cards has to use this same mapping.
                for (DeviceInfo deviceInfo : LoginFragment.deviceList) {
                    if (deviceInfo.getDeviceId().equals(deviceId)) {
                        deviceInfo.setEnabled(online);
                        // The description holds the raw "last" value, or an empty string when the
                        // key is missing.
                        deviceInfo.setDescription(lastConn);

                        deviceInfo.setAddress(getDeviceIconCode(deviceId));
                        deviceInfo.setDeviceName(showName);

                        deviceInfo.setStatus(e_luz); //TRIGGER OF DEVICE STATE
                        deviceInfo.setMode(e_cooler1); //COOLER STATUS
                        deviceInfo.setType(e_cooler2); //COOLER STATUS
                        deviceInfo.setUnit(e_cooler3); //COOLER STATUS
                        deviceInfo.setSerial(tempValue);
                        deviceInfo.setModel(humValue);
                        deviceInfo.setVersion(e_senHum);

                        deviceInfo.setLocation(e_elec); //TRIGGER OF DEVICE STATE

                        deviceInfo.setOwner(f_luz); //TRIGGER OF DEVICE STATE
                        deviceInfo.setGroup(f_cooler1); //COOLER STATUS
                        deviceInfo.setCode(f_cooler2); //COOLER STATUS
                        deviceInfo.setState(f_cooler3); //COOLER STATUS
                        deviceInfo.setNote(f_elec);

                        deviceInfo.setBattery(a_luz); //TRIGGER OF DEVICE STATE
                        deviceInfo.setNickname(a_cooler1); //COOLER STATUS
                        deviceInfo.setFirmware(a_cooler2); //COOLER STATUS
                        deviceInfo.setComment(a_cooler3); //COOLER STATUS
                        deviceInfo.setSignal(a_elec);
                    }
                }

                // With forAll false this call changes nothing.
                if (!ifRefresh) {
                    clearDeviceList(false, "I");
                }

                // Only the last index shows the list, refreshes the adapter, hides the shimmer and
                // reopens the gate, whatever order the statuses of the other devices are handled
                // in.
                if (index == devices.length() - 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    this.shimmerContainer.stopShimmer();
                    this.shimmerContainer.setVisibility(View.GONE);
                    refreshAllowed = true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                refreshAllowed = true;
            }
        } else { refreshAllowed = true; }
    }

    /**
     * Starts configuration with request code 1 or profile with code 3. Logout hands result 3 to
     * the caller and finishes. Every choice then closes the drawer; returning true marks the item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_misPlantas) {
            //CASO MISMOS DISPOSITIVOS - NO HAGO NADA
        }
        else if (id == R.id.nav_escanea) {
            startActivityForResult(new Intent(getApplicationContext(), ConfigurationActivity.class), 1);
        }
        else if (id == R.id.nav_settings) {
            startActivityForResult(new Intent(getApplicationContext(), ProfileActivity.class), 3);
        }
        else if (id == R.id.nav_terms) {

        }
        else if (id == R.id.nav_logout) {
            // The caller reads "result" 3 as logout, the same value this screen checks for in
            // onActivityResult.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 3);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Puts the check back on the first drawer item, since picking another item may have moved
        // it.
        navigationView.getMenu().getItem(0).setChecked(true);

        // Request codes: 1 is configuration, 2 is never started from here (LoginFragment uses it
        // to start this screen), 3 is settings, 4 is device detail.
        if (requestCode == 1) { //1: CONFIG
            if (resultCode == Activity.RESULT_OK) {
                showSnackbar("Ya podes usar tu dispositivo!");
            }
        }
        else if (requestCode == 2) { //2: CLOSE APPL, 3: LOGOUT
            if (data != null) {
                // A missing "result" extra counts as 2, which reloads the list instead of logging
                // out.
                Integer logoutFlag = data.getExtras().getInt("result", 2);
                if ( logoutFlag == 3) {
                    // Stops the refresh before finishing, so no tick fires on a closing screen,
                    // and passes result 3 on with CLEAR_TOP.
                    refreshAllowed = false;
                    handler.removeCallbacks(refreshTask);
                    Intent returnIntent = new Intent();
                    returnIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    returnIntent.putExtra("result", 3);
                    setResult(RESULT_OK, returnIntent);
                    ((Activity) appContext).finish();
                } else {
                    // A full reload from the server that rebuilds the cards.
                    loadDevices(true, false);
                }
            }
        }
        else if (requestCode == 3) { //3: SETTINGS
        }
        else if (requestCode == 4) { //4: CANCELL, ACTIVIDAD DETALLE DISPOSITIVO
            // Calling run directly loads at once on this thread and also posts the next tick.
            refreshAllowed = true;
            refreshTask.run();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first press shows a hint and sets backPressedOnce; a second press within 2 s hands
     * result 2 to the caller and finishes. While the drawer is open, back only closes it.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        } else if (backPressedOnce) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 2);
            setResult(RESULT_OK, returnIntent);
            finish();
            super.onBackPressed();
        }
        this.backPressedOnce = true;
        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                "Presioná ATRAS otra vez para salir",
                Snackbar.LENGTH_SHORT)
                .show();
        // Clears the flag after 2000 ms, so two presses further apart count as a new first press.
        new Handler().postDelayed(() -> backPressedOnce = false, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setSubtitle("Mis Plantas");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_room);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true);

        View headerView = navigationView.getHeaderView(0);
        usernameView = headerView.findViewById(R.id.nav_textView_username);
        emailView = headerView.findViewById(R.id.nav_textView_email);

        this.shimmerContainer = (ShimmerFrameLayout) findViewById(R.id.shimmer_view_container);
        this.shimmerContainer.setVisibility(View.VISIBLE);
        this.shimmerContainer.startShimmer();

        // Must come before loadDevices, which reads appContext in hasConnection and the toast.
        appContext = this;
        // Loads before the adapter is built, because a first load assigns a new
        // LoginFragment.deviceList; the adapter below gets that list.
        loadDevices(dataLoaded, false);

        adapter = new DeviceCardAdapter(this, LoginFragment.deviceList);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // One column with 10 dp of spacing, edges included.
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, dpToPx(10), true));

        handler = new Handler();
        // The first periodic refresh runs one interval after creation.
        refreshAllowed = true;
        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);

        //NOTIFICACIONES
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            // Get new Instance ID token
            String token = task.getResult().getToken();

            LoginFragment.currentSession.setFcmToken(token);
        });
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Closes the gate and drops the pending tick, so no load starts after the activity is
        // gone.
        refreshAllowed = false;
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // onStop removed the pending tick, so the chain is started again here.
        refreshAllowed = true;

        handler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        super.onRestart();
    }

    @Override
    public void onStart() {
        // Runs on every start, including returns from the other screens.
        LoginFragment.rememberMe = false;

        super.onStart();
    }

    @Override
    public void onStop(){
        // Stops refreshing while hidden and hides the loading shimmer.
        refreshAllowed = false;
        handler.removeCallbacks(refreshTask);

        this.shimmerContainer.stopShimmer();
        this.shimmerContainer.setVisibility(View.GONE);

        super.onStop();
    }

    /**
     * Adds spacing around the items of a grid. With includeEdge every item gets left, right and
     * bottom space, plus top space in the first row; without it, space goes only between items.
     * Example: 3 columns, spacing 30: column 0 gets left 30 and right 10, column 1 gets 20 and 20,
     * column 2 gets 10 and 30, so each gap between columns totals 30.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The multiplication runs before the division, so there is only one integer
                // truncation; with spanCount 1, left and right both equal spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; the rows below are separated by the bottom
                // spacing of the row above them.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Outer edges get no space here; the inner gaps still total spacing, and top
                // spacing starts from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
