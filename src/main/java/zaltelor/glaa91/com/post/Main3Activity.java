/*
 * Shows one device's detail screen as four swiped pages under a bottom navigation bar, and keeps
 * the shared device list current by polling a server. onCreate picks the device named by the
 * "deviceId" extra, opens the page chosen by the "tab" extra and starts a Handler loop. On each
 * tick, if the static fetchAllowed gate is open, the loop closes it and sends one request per
 * device; each reply's JSON fills that DeviceInfo, and the reply for the last loop index redraws
 * the visible page and reopens the gate. State is shared through public static fields here and in
 * Main2Activity, and onStop resets it. Subclasses can change the layout, the pages and the redraw
 * step through the protected methods.
 */
package zaltelor.glaa91.com.post;

import zaltelor.glaa91.com.post.adapter.FragmentTabAdapter;
import zaltelor.glaa91.com.post.clock.ClockFragment;
import zaltelor.glaa91.com.post.clock.HumidifierFragment;
import zaltelor.glaa91.com.post.clock.SensorDisplayFragment;
import zaltelor.glaa91.com.post.clock.IrrigationFragment;
import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.model.DeviceInfo;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Main3Activity extends AppCompatActivity {
    /**
     * Static, so one Handler serves this class and any subclass; onCreate creates it only when a
     * deviceId was given, which is why onStop and onRestart check it for null.
     */
    private static Handler refreshHandler;

    /**
     * Built from the class literal, so the tag is the same uppercase text even when a subclass is
     * running.
     */
    private final static String TAG = Main3Activity.class.getSimpleName().toUpperCase();
    /**
     * Gate for polling: a tick fetches only while this is true and sets it false first, so a new
     * round cannot start until the current round reopens it. It is static, so every instance
     * shares it.
     */
    private static Boolean fetchAllowed = false;

    private static BottomNavigationView bottomNav;
    /**
     * These public static values use null (Boolean) or -1 (int) to mean unset, and
     * resetCachedState puts every one of them back to those values.
     */
    public static Boolean time1State = null;
    public static Boolean timeOutState = null;
    public static Boolean timeMovState = null;
    public static int time1Minutes = -1;
    public static int time1Remaining = -1;
    public static int time1Mode = -1;
    public static int time1Range = -1;
    public static int timeOutMinutes = -1;
    public static int timeOutRemaining = -1;
    public static int timeOutMode = -1;
    public static int timeOutRange = -1;
    public static int timeMovMinutes = -1;
    public static int timeMovRemaining = -1;
    public static int timeMovMode = -1;
    public static int timeMovRange = -1;
    public static Boolean humidityActive = null;
    public static Boolean timeActive = null;
    public static int minHumidity = -1;
    public static int maxHumidity = -1;
    public static int hour = -1;
    public static int minute = -1;
    public static int wateringSeconds = -1;
    /**
     * Seven entries, each null until something assigns it; resetCachedState replaces the array
     * with a new one rather than clearing this one.
     */
    public static Boolean[] dayFlags = {null, null, null, null, null, null, null};
    private String deviceId;
    /**
     * Bottom menu item last checked by the page listener; null until the first page change, when
     * item 0 is unchecked in its place.
     */
    private MenuItem selectedMenuItem = null;
    /**
     * Notification flag for this deviceId, read from preferences in onCreate, flipped by the menu
     * item and shown as its check mark by onPrepareOptionsMenu.
     */
    private boolean notificationsEnabled = false;

    private boolean isNetworkConnected() {
        // Uses Main2Activity.contextCopy, which onCreate sets to this activity, so this can only
        // run after onCreate. A null active network counts as not connected.
        ConnectivityManager cm = (ConnectivityManager) Main2Activity.contextCopy.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
    /**
     * Called from onStop. It clears the timer values kept in Main2Activity and every static cache
     * in this class, so nothing left over from one device shows on the next detail screen.
     */
    protected void resetCachedState() {
        Main2Activity.timerActive = null;
        Main2Activity.savedStartIndex = -1;
        Main2Activity.savedEndIndex = -1;
        Main2Activity.savedOffHours = -1;
        Main2Activity.savedOnHours = -1;

        timeMovState = null;
        timeOutState = null;
        time1State = null;
        time1Mode = -1;
        time1Remaining = -1;
        time1Minutes = -1;

        timeOutRemaining = -1;
        timeOutMinutes = -1;
        time1Range = -1;

        timeMovRange = -1;
        timeMovMode = -1;
        timeMovRemaining = -1;
        timeMovMinutes = -1;
        timeOutRange = -1;
        timeOutMode = -1;

        timeActive = null;
        humidityActive = null;
        wateringSeconds = -1;
        minute = -1;
        hour = -1;
        maxHumidity = -1;
        minHumidity = -1;

        // Reset the cached flags array
        dayFlags = new Boolean[]{null, null, null, null, null, null, null};
    }

    /**
     * Request fields are joined with "°", and unused slots hold a single space. For example,
     * command "18", device "A" and value "U" give "18°A°U° ° ° ", which is six fields.
     */
    public static void sendSubscriptionRequest(String command, String deviceId, String value) {
        String params = command + "°" + deviceId + "°" + value + "° °" + " °" + " ";
        new ServerRequestTask(params, result -> {
            if (result.contains("Updated") || result.contains("Subscribed")) {
            } else if (result.contains("Unsubscribed")) {
            }
        }).execute();
    }

    /**
     * Page positions follow the order of addFragment calls: 0 clock, 1 humidifier, 2 sensor
     * display, 3 irrigation. The bottom menu listener, the tab extra and redrawCurrentTab all rely
     * on this order.
     */
    protected void setupViewPagerAdapter(final ViewPager viewPager) {
        final FragmentTabAdapter viewPagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
        ClockFragment tab1 = new ClockFragment();
        HumidifierFragment tab2 = new HumidifierFragment();
        SensorDisplayFragment tab3 = new SensorDisplayFragment();
        IrrigationFragment tab4 = new IrrigationFragment();

        viewPagerAdapter.addFragment(tab1);
        viewPagerAdapter.addFragment(tab2);
        viewPagerAdapter.addFragment(tab3);
        viewPagerAdapter.addFragment(tab4);

        viewPager.setAdapter(viewPagerAdapter);
    }

    /** The layout this screen shows; Main3Activity_a shows its own. */
    protected int contentLayout() {
        // onCreate inflates this layout before any findViewById, so it must contain nav_view,
        // toolbar_mainAct3, viewPager and container.
        return R.layout.activity_main3;
    }

    /**
     * Sends one command to the device: "type°deviceId°value° ° ° ", the same six fields that
     * sendSubscriptionRequest builds.
     */
    public static void sendCommand(String type, String deviceId, String value) {
        sendSubscriptionRequest(type, deviceId, value);
    }

    private void showSnackbar(String text) {
        // Anchored to R.id.container, so the layout from contentLayout must contain that view.
        Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Only the emptiness check reads the argument; the loop walks LoginFragment.deviceList. Each
     * exit sets fetchAllowed back to true, except the path that waits on callbacks.
     */
    private void fetchDeviceData(final List<DeviceInfo> deviceList) {
        // An empty list skips the requests and reaches the final line, which reopens the gate at
        // once.
        if (!deviceList.isEmpty()) {
            if (isNetworkConnected()) {
                // One request is sent per device on every tick. Each callback captures its own
                // idDevice and loop index.
                for (int i = 0; i < LoginFragment.deviceList.size(); i++) {


                    final String idDevice = LoginFragment.deviceList.get(i).getDeviceId();
                    final int index = i;
                    // Six fields with command "8": for device "A" this gives "8°A° ° ° ° ".
                    String parameters = "8°" + idDevice + "° °" + " °" + " °" + " ";
                    new ServerRequestTask(parameters, response -> {

                        // A reply that does not mention this device skips parsing and falls
                        // through to the line that reopens the gate.
                        if (response.contains(idDevice)) {
                            //extraemos solo los parametros necesarios.......
                            response = response.substring(response.indexOf("message") + 7 + 2, response.length() - 1);

                            // Defaults used when a key is missing or empty: "0" for the readings,
                            // "OFF" for the e_ and a_ values, and "" for the f_ values and for
                            // last and showName.
                            String e_amb = "0";
                            String sen_hum = "0";
                            String energia = "OFF";
                            String e_cooler1 = "OFF", e_cooler3 = "OFF", e_cooler2 = "OFF";
                            String e_elec = "OFF";
                            String last = "", showName = "";
                            Boolean isOn = false;
                            String f_luz = "", f_cooler1 = "", f_cooler2 = "", f_cooler3 = "", f_elec = "";
                            String a_luz = "OFF", a_cooler1 = "OFF", a_cooler2 = "OFF", a_cooler3 = "OFF", a_elec = "OFF";
                            String humedad = "0", temperatura = "0";

                            // Taken once per reply, before parsing, as the "now" that the device's
                            // last report is compared with.
                            Date dateCurrentTime = Calendar.getInstance().getTime();

                            try {
                                // Each key is read in its own try block, so a missing key keeps
                                // its default and does not stop the keys after it. A JSON null
                                // comes back from getString as the text "null", which is why that
                                // text is treated like an empty value.
                                JSONObject mainObject = new JSONObject(response);
                                try {
                                    energia = mainObject.getString("e_luz");
                                    if (energia.isEmpty() || energia.equals("null")) {
                                        energia = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    e_cooler1 = mainObject.getString("e_cooler1");
                                    if (e_cooler1.isEmpty() || e_cooler1.equals("null")) {
                                        e_cooler1 = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    e_cooler2 = mainObject.getString("e_cooler2");
                                    if (e_cooler2.isEmpty() || e_cooler2.equals("null")) {
                                        e_cooler2 = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    e_cooler3 = mainObject.getString("e_cooler3");
                                    if (e_cooler3.isEmpty() || e_cooler3.equals("null")) {
                                        e_cooler3 = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }

                                try {
                                    e_amb = mainObject.getString("e_amb");
                                    // e_amb holds "humidity,temperature". For example, "55,23"
                                    // gives humedad "55" and temperatura "23", and a value with no
                                    // comma gives "0" for both, as does an empty side ("55,").
                                    if (e_amb.isEmpty() || e_amb.equals("null") || !e_amb.contains(",")) {
                                        humedad = "0";
                                        temperatura = "0";
                                    } else {

                                        // The limit of -1 keeps trailing empty strings, so "55,"
                                        // splits into two elements and splitted[1] exists. Without
                                        // it the split would return one element and the index
                                        // would throw.
                                        String[] splitted = e_amb.split(",", -1);
                                        humedad = splitted[0].isEmpty() ? "0" : splitted[0];
                                        temperatura = splitted[1].isEmpty() ? "0" : splitted[1];
                                    }
                                } catch (JSONException ignore) {
                                }

                                try {
                                    sen_hum = mainObject.getString("e_senHum");
                                    if (sen_hum.isEmpty() || sen_hum.equals("null")) {
                                        sen_hum = "0";
                                    } else {
                                        Log.d(TAG, "SEN HUME: " + sen_hum);
                                    }
                                } catch (JSONException ignore) {
                                }

                                try {
                                    e_elec = mainObject.getString("e_elec");
                                    if (e_elec.isEmpty() || e_elec.equals("null")) {
                                        e_elec = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }

                                try {
                                    // last is assigned before parsing, so even a non-numeric value
                                    // is stored as the description, while isOn stays false.
                                    last = mainObject.getString("last");
                                    // The value is taken as seconds and turned into milliseconds
                                    // for Date. For example, "1700000000" gives 1700000000000.
                                    long lastMillis = Long.parseLong(last) * 1000;

                                    isOn = Main2Activity.isWithinLast20Seconds(new Date(lastMillis), dateCurrentTime);
                                } catch (JSONException | NumberFormatException ignore) {
                                }

                                try {
                                    showName = mainObject.getString("showName");
                                } catch (JSONException ignore) {
                                }

                                try {
                                    f_luz = mainObject.getString("f_luz");
                                    if (f_luz.isEmpty() || f_luz.equals("null")) {
                                        f_luz = "";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    f_cooler1 = mainObject.getString("f_cooler1");
                                    if (f_cooler1.isEmpty() || f_cooler1.equals("null")) {
                                        f_cooler1 = "";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    f_cooler2 = mainObject.getString("f_cooler2");
                                    if (f_cooler2.isEmpty() || f_cooler2.equals("null")) {
                                        f_cooler2 = "";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    f_cooler3 = mainObject.getString("f_cooler3");
                                    if (f_cooler3.isEmpty() || f_cooler3.equals("null")) {
                                        f_cooler3 = "";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    f_elec = mainObject.getString("f_elec");
                                    if (f_elec.isEmpty() || f_elec.equals("null")) {
                                        f_elec = "";
                                    }
                                } catch (JSONException ignore) {
                                }

                                try {
                                    a_luz = mainObject.getString("a_luz");
                                    if (a_luz.isEmpty() || a_luz.equals("null")) {
                                        a_luz = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    a_cooler1 = mainObject.getString("a_cooler1");
                                    if (a_cooler1.isEmpty() || a_cooler1.equals("null")) {
                                        a_cooler1 = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    a_cooler2 = mainObject.getString("a_cooler2");
                                    if (a_cooler2.isEmpty() || a_cooler2.equals("null")) {
                                        a_cooler2 = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    a_cooler3 = mainObject.getString("a_cooler3");
                                    if (a_cooler3.isEmpty() || a_cooler3.equals("null")) {
                                        a_cooler3 = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                try {
                                    a_elec = mainObject.getString("a_elec");
                                    if (a_elec.isEmpty() || a_elec.equals("null")) {
                                        a_elec = "OFF";
                                    }
                                } catch (JSONException ignore) {
                                }
                                // Each value goes into a DeviceInfo setter whose name differs from
                                // the key. For example, temperatura is stored with setSerial and
                                // humedad with setModel, so any code that reads these values must
                                // read the same fields.
                                for (DeviceInfo e : LoginFragment.deviceList) {
                                    if (e.getDeviceId().equals(idDevice)) {

                                        e.setEnabled(isOn);
                                        e.setDescription(last);
                                        // The icon code comes from Main2Activity for this id, not
                                        // from the reply.
                                        e.setAddress(Main2Activity.getDeviceIconCode(idDevice));
                                        e.setDeviceName(showName);
                                        e.setStatus(energia);
                                        e.setMode(e_cooler1);
                                        e.setType(e_cooler2);
                                        e.setUnit(e_cooler3);
                                        e.setSerial(temperatura);
                                        e.setModel(humedad);
                                        e.setVersion(sen_hum);
                                        e.setLocation(e_elec);
                                        e.setOwner(f_luz);
                                        e.setGroup(f_cooler1);
                                        e.setCode(f_cooler2);
                                        e.setState(f_cooler3);
                                        e.setNote(f_elec);
                                        e.setBattery(a_luz);
                                        e.setNickname(a_cooler1);
                                        e.setFirmware(a_cooler2);
                                        e.setComment(a_cooler3);
                                        e.setSignal(a_elec);
                                    }
                                }

                                // Keyed on loop position, not on the order in which replies
                                // arrive. Only this callback sets selectedDevice, redraws and
                                // reopens the gate after a successful parse.
                                if (index == LoginFragment.deviceList.size() - 1) {
                                    for (int d = 0; d < LoginFragment.deviceList.size(); d++) {
                                        // deviceId here is this activity's field from the intent,
                                        // so selectedDevice is pointed at the refreshed object for
                                        // the device on screen.
                                        if (LoginFragment.deviceList.get(d).getDeviceId().equals(deviceId)) {
                                            Main2Activity.selectedDevice = LoginFragment.deviceList.get(d);
                                        }
                                    }

                                    redrawCurrentTab();

                                    fetchAllowed = true; // Can fetch as soon as it was connected!!
                                }
                                // Skips the gate reopening below, so a successful reply for any
                                // other index leaves the gate closed.
                                return;

                            } catch (JSONException e1) {
                                // A parse failure falls through to the line below, which reopens
                                // the gate.
                                e1.printStackTrace();
                            }
                        }

                        fetchAllowed = true; // Can fetch as soon as it was connected!!
                    }).execute();

                }
                // Returns with the gate still closed; only the request callbacks reopen it.
                return;
            } else {
                // Without a network the round ends with a message, and the line below reopens the
                // gate so the next tick tries again.
                showSnackbar(getString(R.string.err_conection_no));
            }
        }

        fetchAllowed = true; // Can fetch as soon as it was connected!!
    }


    /**
     * Redraws only the tab on screen. Tab positions 0 to 3 match the fragment order in
     * setupViewPagerAdapter; Main3Activity_a, whose tabs differ, overrides it.
     */
    protected void redrawCurrentTab() {
        // Reads the pager stored in Main2Activity, which onCreate sets.
        if (Main2Activity.viewPager.getCurrentItem() == 0) {
            ClockFragment.updateIconColors();
        }
        else if (Main2Activity.viewPager.getCurrentItem() == 1) {
            HumidifierFragment.updateButtonColors();
        }
        else if (Main2Activity.viewPager.getCurrentItem() == 2) {
            SensorDisplayFragment.updateSensorViews();
        }
        else if (Main2Activity.viewPager.getCurrentItem() == 3) {
            IrrigationFragment.refreshButtonTints();
        }
    }

    private void updateSubtitle(String subTitle) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subTitle);
        }
    }

    /**
     * Maps the four menu ids to pages 0 to 3. Any other id returns false and is not shown as
     * selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener onNavItemSelected = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_luz:
                Main2Activity.viewPager.setCurrentItem(0);
                break;
            case R.id.navigation_ventilacion:
                Main2Activity.viewPager.setCurrentItem(1);
                break;
            case R.id.navigation_humeTemp_amb:
                Main2Activity.viewPager.setCurrentItem(2);
                break;
            case R.id.navigation_humeVal_tierr:
                Main2Activity.viewPager.setCurrentItem(3);
                break;
            default:
                return false;
        }

        Main2Activity.viewPager.getAdapter().notifyDataSetChanged();
        // The subtitle shows the selected device's name as the last reply set it, or "" if the
        // reply had no showName.
        updateSubtitle(Main2Activity.selectedDevice.getDeviceName());

        return true;
    };

    @Override
    public void onBackPressed() {
        // Always reports RESULT_CANCELED to the caller, with an empty Intent.
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentLayout());
        bottomNav = findViewById(R.id.nav_view);
        Toolbar toolbar = findViewById(R.id.toolbar_mainAct3);
        setSupportActionBar(toolbar);

        // Stored in a Main2Activity static, which is where the menu listener, the redraw step and
        // the page hooks read it.
        Main2Activity.viewPager = findViewById(R.id.viewPager);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        bottomNav.setOnNavigationItemSelectedListener(onNavItemSelected);

        // Must come before any network check, since isNetworkConnected reads the context from
        // here.
        Main2Activity.contextCopy = this;

        setupViewPagerAdapter(Main2Activity.viewPager);

        // Defaults to "" when the extra is absent, which leads to the error toast and no polling.
        deviceId = getIntent().getExtras().getString("deviceId", "");
        // Tabs 1 to 4 select menu items and pages 0 to 3. The default is 1, and any other value
        // leaves the pager where it was.
        int tab = getIntent().getExtras().getInt("tab", 1);
        if (deviceId.isEmpty()) {
            Toast.makeText(this, "Error al cargar dipositivo...", Toast.LENGTH_SHORT).show();
        } else {
            for (int d = 0; d < LoginFragment.deviceList.size(); d++) {
                if (LoginFragment.deviceList.get(d).getDeviceId().equals(deviceId)) {
                    Main2Activity.selectedDevice = LoginFragment.deviceList.get(d);

                    switch (tab) {
                        case 1:
                            bottomNav.setSelectedItemId(R.id.navigation_luz);
                            Main2Activity.viewPager.setCurrentItem(0);
                            break;
                        case 2:
                            bottomNav.setSelectedItemId(R.id.navigation_ventilacion);
                            Main2Activity.viewPager.setCurrentItem(1);
                            break;
                        case 3:
                            bottomNav.setSelectedItemId(R.id.navigation_humeTemp_amb);
                            Main2Activity.viewPager.setCurrentItem(2);
                            break;
                        case 4:
                            bottomNav.setSelectedItemId(R.id.navigation_humeVal_tierr);
                            Main2Activity.viewPager.setCurrentItem(3);
                            break;
                    }
                }
            }

            // Created in onCreate, so ticks run on this thread. The gate starts open, so the first
            // tick, one interval later, fetches.
            refreshHandler = new Handler();
            fetchAllowed = true;
            refreshHandler.postDelayed(pollingRunnable, Main2Activity.REFRESH_INTERVAL_MS);

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // Preferences are private to this activity and keyed by deviceId, defaulting to false.
            // The flag is also copied into the selected device through setDirty.
            notificationsEnabled = preferences.getBoolean(deviceId, false);
            Main2Activity.selectedDevice.setDirty(notificationsEnabled);
        }

        Main2Activity.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the bottom bar in step with swipes by unchecking the last checked item, or
                // item 0 the first time, and checking the item at the page's position. This
                // assumes menu order matches page order.
                MenuItem item = selectedMenuItem != null ? selectedMenuItem : bottomNav.getMenu().getItem(0);
                item.setChecked(false);
                bottomNav.getMenu().getItem(position).setChecked(true);
                selectedMenuItem = bottomNav.getMenu().getItem(position);
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notifications_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The check mark mirrors notificationsEnabled. A checked item sends "19" and clears the
        // flag; an unchecked one sends "18" and sets it. Both send the session's FCM token as the
        // value.
        if (id == R.id.menu_notificaciones) {
            if (item.isChecked()) {
                sendSubscriptionRequest("19", deviceId, LoginFragment.currentSession.getFcmToken());
                notificationsEnabled = false;
            } else {
                sendSubscriptionRequest("18", deviceId, LoginFragment.currentSession.getFcmToken());
                notificationsEnabled = true;
            }
            // setChecked is not called here; onPrepareOptionsMenu shows the new state the next
            // time the menu is prepared.
            Main2Activity.selectedDevice.setDirty(notificationsEnabled);

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(deviceId, notificationsEnabled);
            // apply writes the preference in the background; onCreate reads it back with the same
            // key.
            editor.apply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before the menu is shown, so the check mark always reflects the current flag.
        menu.findItem(R.id.menu_notificaciones).setChecked(notificationsEnabled);
        return true;
    }

    /**
     * Reposts itself every REFRESH_INTERVAL_MS whether or not it fetched, so a slow round only
     * skips ticks and does not stop the loop. It runs until onStop removes it.
     */
    Runnable pollingRunnable = new Runnable() {
        @Override
        public void run() {
            if (fetchAllowed) { // Can fetch after connected!!
                fetchAllowed = false; // Prevent fetching and sending unwanted data until current fetch is completed!
                fetchDeviceData(LoginFragment.deviceList); // Fetch the list of devices and display the status of the selected one!!
            }
            refreshHandler.postDelayed(this, Main2Activity.REFRESH_INTERVAL_MS);
        }
    };

    @Override
    public void onStop() {
        // Closes the gate and removes pending ticks before clearing the cached state.
        fetchAllowed = false;
        // No handler exists yet if the first detail screen opened had no deviceId.
        if (refreshHandler != null) refreshHandler.removeCallbacks(pollingRunnable);
        resetCachedState();

        super.onStop();
    }

    @Override
    public void onRestart() {
        // Reopens the gate and schedules one tick, once a handler exists. Polling then continues
        // through the runnable's own reposting.
        fetchAllowed = true;
        if (refreshHandler != null) refreshHandler.postDelayed(pollingRunnable, Main2Activity.REFRESH_INTERVAL_MS);

        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
        String WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

        // Adds one fixed key and value before the superclass saves its state, so the saved bundle
        // always holds at least this entry.
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE);
        super.onSaveInstanceState(outState);
    }
}
