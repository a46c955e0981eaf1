/*
 * Drives the device list and the device setup screens end to end under Robolectric, against a
 * backend object that the tests read and change directly. The helpers find device cards in the
 * list's RecyclerView and rebuild screens from their saved state. They read icon tints by
 * reflection, push fake QR detections into the reader's processor, and hand a finished screen's
 * result back to its caller by hand. Tests move the clock with advance and poll with waitUntil, so
 * asynchronous refreshes and requests settle before anything is asserted. Several tests stop or
 * recreate a screen while a request is still out, to check that the work survives those lifecycle
 * changes.
 */
package zaltelor.glaa91.com.post;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.resultreceiver.ParcelableResultReceiver;
import zaltelor.glaa91.com.post.c1.ServerRequestTask;
import zaltelor.glaa91.com.post.clock.DeleteDeviceFragment;
import zaltelor.glaa91.com.post.ui.ChangeNameDialog;

public class DevicesTest extends AppTestBase {
    /**
     * The id the scan test expects to be appended after CONTROLLER and PLUG in the user's device
     * list, and the id the Wi-Fi test expects to be carried through to Config5Activity.
     */
    private static final String NEW_ID = "WIO000002I01";
    /**
     * System services fetched from this application are Robolectric shadows, so the tests can
     * switch the network, Wi-Fi, location and scan results on and off.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static RecyclerView cards(Activity list) {
        return list.findViewById(R.id.recycler_view_room);
    }

    /** The card shown at a position, or null while it is not laid out. */
    private static View card(Activity list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not bound yet, so
        // callers poll until the card is non-null before they read from it.
        RecyclerView.ViewHolder holder = cards(list).findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Starts a screen and turns it once (it is recreated from its saved state). */
    private static <T extends Activity> ActivityController<T> turned(Class<T> type, Intent intent) {
        // setup runs create, start and resume, and recreate then rebuilds the activity from its
        // saved state. The controller's get() is therefore the second instance, not the first.
        return Robolectric.buildActivity(type, intent).setup().recreate();
    }

    /** The colour a card button's icon is tinted with. */
    private static int tint(View card, int button) {
        // Index 0 of getCompoundDrawables is the left drawable, so the button must be a TextView
        // with an icon on that side. Otherwise the cast or the field reads fail.
        Object icon = ((TextView) card.findViewById(button)).getCompoundDrawables()[0];
        // Reads the tint through the framework's private mBitmapState and mTint fields, so this
        // only works while the icon's state holds a tint list. getDefaultColor gives the colour
        // for the default state.
        return ReflectionHelpers.<ColorStateList>getField(ReflectionHelpers.getField(icon, "mBitmapState"), "mTint").getDefaultColor();
    }

    /** Logs in and opens the device list, keeping its controller to stop and start the screen. */
    private static ActivityController<Main2Activity> deviceListScreen() {
        // The intent that logIn returns is what starts Main2Activity. The controller is returned,
        // not the activity, so tests can pause, stop and save the screen's state.
        return Robolectric.buildActivity(Main2Activity.class, logIn(start(MainActivity.class, null), EMAIL, PASSWORD)).setup();
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving the clock. This is
        // enough for dialogs and broadcasts to take effect before a lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void handBack(Activity caller, Intent started, Activity finished) {
        // Fails early if the screen never called finish, because its result code and intent would
        // then mean nothing.
        assertTrue(finished.isFinishing());
        // Separately started activities don't pass results to each other here, so this delivers
        // the result to the caller as the answer to the request that started `started`.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The camera sees a QR code: its frame reaches the reader's barcode processor. */
    @SuppressWarnings("unchecked")
    private static void scan(BarcodeReaderActivity reader, String code) {
        // The private "detector" field is read, so the reader must already be created for it to be
        // set.
        Detector<Barcode> detector = ReflectionHelpers.getField(reader, "detector");
        try {
            // The processor is found by its type, not its name, so every Processor-typed field
            // declared on Detector receives the detection.
            for (Field f : Detector.class.getDeclaredFields())
                if (f.getType() == Detector.Processor.class) {
                    f.setAccessible(true);
                    Barcode barcode = new Barcode();
                    // Both values are set, so the reader sees the code whichever of the two it
                    // reads.
                    barcode.displayValue = barcode.rawValue = code;
                    SparseArray<Barcode> found = new SparseArray<>();
                    // A single barcode under key 0. The true argument marks the detector as
                    // operational.
                    found.put(0, barcode);
                    ((Detector.Processor<Barcode>) f.get(detector))
                            .receiveDetections(new Detector.Detections<>(found, new Frame.Metadata(), true));
                }
        } catch (IllegalAccessException e) {
            // A reflection access failure is turned into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void deviceListShowsEachDeviceStateRefreshesAndTellsTheLastConnection() {
        Main2Activity list = loginToDeviceList();
        // Both cards bind asynchronously, so the test waits for the second card before reading
        // either one.
        waitUntil(() -> card(list, 1) != null);
        View controller = card(list, 0), plug = card(list, 1);
        assertEquals("Carpa 1", text(controller, R.id.txt_deviceName));
        // Each button's text joins several device values with newlines, and the expected strings
        // follow the backend's data for CONTROLLER.
        assertEquals("18\n6", text(controller, R.id.button_luz));
        assertEquals("10|5\n20|10\n--", text(controller, R.id.button_cooler));
        assertEquals("24ºC\n55%\n42%", text(controller, R.id.button_tempHume));
        assertEquals("30\n70", text(controller, R.id.button_electroVal));
        // The connection icon is hidden on the online controller and shown on the offline plug.
        assertEquals(View.GONE, controller.findViewById(R.id.imageView_conectionState).getVisibility());
        assertEquals("Enchufe 1", text(plug, R.id.txt_deviceName));
        assertEquals(View.VISIBLE, plug.findViewById(R.id.imageView_conectionState).getVisibility());
        assertEquals(Color.YELLOW, tint(controller, R.id.button_luz)); // the offline plug's is white
        assertEquals(Color.RED, tint(controller, R.id.button_electroVal));
        assertEquals(Color.WHITE, tint(plug, R.id.button_luz));

        backend.setDeviceKey(CONTROLLER, "e_amb", "60,26");
        // The changed value only shows after a refresh, which the test expects within 5000 ms of
        // clock time.
        advance(5000);
        waitUntil(() -> text(card(list, 0), R.id.button_tempHume).equals("26ºC\n60%\n42%"));

        card(list, 1).findViewById(R.id.imageView_conectionState).performClick();
        advance(100);
        // 1600000000 seconds times 1000 gives the milliseconds Date needs, formatted with the
        // pattern the snackbar text uses.
        String last = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(1600000000L * 1000));
        assertEquals("Dispositivo desconectado. \nUltima conexión: " + last, snackbar(list));

        // A reply without a readable list: the refresh goes on. An ambient value without a
        // temperature shows 0.
        backend.replyOnce("/user/login", "{\"message\":{\"devices\":null}}");
        // The refresh in this step gets the reply without a device list, and the list is expected
        // to keep refreshing afterwards.
        advance(5000);
        drainRequests();
        // The ambient value has nothing after the comma, so the temperature part is empty and the
        // card shows 0ºC.
        backend.setDeviceKey(CONTROLLER, "e_amb", "61,");
        advance(5000);
        waitUntil(() -> text(card(list, 0), R.id.button_tempHume).equals("0ºC\n61%\n42%"));
        drainRequests();

        // Two refreshes without a network, then one with it: the next outage is again told by the
        // network state, so nothing is asked.
        ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
        // Kept so the active network can be put back after each outage.
        NetworkInfo wifi = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        // 10000 ms spans two 5000 ms refresh steps with no network.
        advance(10000);
        network.setActiveNetworkInfo(wifi);
        advance(5000);
        drainRequests();
        network.setActiveNetworkInfo(null);
        backend.setDeviceKey(CONTROLLER, "e_amb", "62,27");
        advance(5000);
        // The new value 62,27 must not show: with no network nothing is requested, so the card
        // keeps the old text.
        drainRequests();
        assertEquals("0ºC\n61%\n42%", text(card(list, 0), R.id.button_tempHume));
        // The network is restored so the later login can reach the backend.
        network.setActiveNetworkInfo(wifi);

        // A user with no device gets the hint instead of cards (the grower's login is forgotten first).
        backend.setVerified("pending@example.com", true);
        // Clearing the "preferences" store drops the saved login, so the next MainActivity logs in
        // the new user.
        app.getSharedPreferences("preferences", 0).edit().clear().commit();
        MainActivity main = start(MainActivity.class, null);
        Main2Activity empty = start(Main2Activity.class, logIn(main, "pending@example.com", "Pending123"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("¡Para agregar un dispositivo hacelo desde el menú lateral!", ShadowToast.getTextOfLatestToast());
        // The adapter is empty, not just unbound, for a user without devices.
        assertEquals(0, cards(empty).getAdapter().getItemCount());
    }

    @Test
    public void longPressOnTheNameRenamesTheDevice() {
        ActivityController<Main2Activity> screen = deviceListScreen();
        Main2Activity list = screen.get();
        waitUntil(() -> card(list, 0) != null);
        card(list, 0).findViewById(R.id.txt_deviceName).performLongClick();
        idle();
        // Looked up through the framework FragmentManager with the class's toString as the tag. A
        // mismatch gives null and a NullPointerException below.
        ChangeNameDialog dialog = (ChangeNameDialog) list.getFragmentManager()
                .findFragmentByTag(ChangeNameDialog.class.toString());
        View root = dialog.getView();
        View save = root.findViewById(R.id.change_name_button_change_name);
        assertEquals("Carpa 1", text(root, R.id.change_name_edtText_name));

        // An empty name is rejected locally: an error is shown, the progress bar stays hidden and
        // the backend name is unchanged.
        type(root, R.id.change_name_edtText_name, "");
        save.performClick();
        assertEquals("El nombre no debe estar vacio!", error(root, R.id.change_name_ti_name));
        assertEquals(View.GONE, root.findViewById(R.id.change_name_progressBar).getVisibility());
        assertEquals("Carpa 1", backend.deviceKey(CONTROLLER, "showName"));
        assertTrue(save.isClickable() && root.findViewById(R.id.change_name_edtText_name).isClickable());

        // A server error (an expired token) leaves the form usable too.
        String token = ServerRequestTask.authToken;
        // An invalid token makes the server refuse the update. The real token is saved first and
        // restored below.
        ServerRequestTask.authToken = "expired";
        type(root, R.id.change_name_edtText_name, "Carpa Norte");
        save.performClick();
        waitUntil(() -> "Error al actualizar el nombre...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(save.isClickable() && root.findViewById(R.id.change_name_edtText_name).isClickable());
        assertEquals(View.GONE, root.findViewById(R.id.change_name_progressBar).getVisibility());
        assertEquals("Carpa 1", backend.deviceKey(CONTROLLER, "showName"));

        ServerRequestTask.authToken = token;
        // Retries with "Carpa Norte" still typed and the valid token back in place.
        save.performClick();
        // The screen is stopped and its state saved while the request is out. The answer must
        // still close the dialog and update the card after the screen resumes.
        screen.pause().stop().saveInstanceState(new Bundle()); // the user leaves the app before the answer comes
        waitUntil(() -> !dialog.isAdded());
        screen.start().resume();
        assertEquals("Carpa Norte", backend.deviceKey(CONTROLLER, "showName"));
        waitUntil(() -> text(card(list, 0), R.id.txt_deviceName).equals("Carpa Norte"));
    }

    @Test
    public void longPressOnACardDeletesTheDevice() {
        ActivityController<Main2Activity> screen = deviceListScreen();
        Main2Activity list = screen.get();
        waitUntil(() -> card(list, 0) != null);
        card(list, 0).findViewById(R.id.image_backgound).performLongClick();
        idle();
        // This dialog lives in the support FragmentManager, unlike ChangeNameDialog above.
        DeleteDeviceFragment dialog = (DeleteDeviceFragment) list.getSupportFragmentManager()
                .findFragmentByTag(DeleteDeviceFragment.TAG);
        assertEquals("Carpa 1", text(dialog.getView(), R.id.title_deviveShowName));

        dialog.getView().findViewById(R.id.btn_deleteDev).performClick();
        // Same lifecycle interruption as the rename test, this time during a delete.
        screen.pause().stop().saveInstanceState(new Bundle()); // the user leaves the app before the answer comes
        waitUntil(() -> !dialog.isAdded());
        screen.start().resume();
        // Only PLUG is left in the account after CONTROLLER is deleted.
        assertEquals(List.of(PLUG), backend.userDevices(EMAIL));
        assertEquals("Dispositivo eliminado.", ShadowToast.getTextOfLatestToast());
        // The adapter already has one item when the screen resumes, and the remaining card rebinds
        // afterwards.
        assertEquals(1, cards(list).getAdapter().getItemCount());
        waitUntil(() -> card(list, 0) != null && text(card(list, 0), R.id.txt_deviceName).equals("Enchufe 1"));
    }

    @Test
    public void scanningAManufacturedCodeAddsTheDeviceToTheAccount() {
        Main2Activity list = loginToDeviceList();
        ((NavigationView) list.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_escanea, 0);
        Intent toConfig = startedFor(list, ConfigurationActivity.class);
        ConfigurationActivity config = start(ConfigurationActivity.class, toConfig);
        ListView options = config.findViewById(R.id.configuration_list);
        // The first option in the configuration list opens the barcode reader.
        options.performItemClick(null, 0, 0);
        Intent toReader = startedFor(config, BarcodeReaderActivity.class);
        BarcodeReaderActivity reader = start(BarcodeReaderActivity.class, toReader);

        // An unknown code is rejected with a toast, and the reader neither starts a screen nor
        // finishes.
        scan(reader, "WIO999999I99");
        waitUntil(() -> "No reconocemos el código QR,\nintentá escanearlo nuevamente".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(reader).peekNextStartedActivity());
        assertFalse(reader.isFinishing());

        // The camera keeps sending frames; the reader takes one again 2 s after the miss.
        waitUntil(() -> {
            scan(reader, NEW_ID);
            return shadowOf(reader).peekNextStartedActivity() != null;
        });
        Intent toConfig1 = startedFor(reader, Config1Activity.class);
        Config1Activity config1 = start(Config1Activity.class, toConfig1);
        assertEquals("Dispositivo Wio Agro", text(config1.findViewById(android.R.id.content), R.id.txt_title));
        config1.findViewById(R.id.btn_add).performClick();
        Intent toConfig5 = startedFor(config1, Config5Activity.class);
        ActivityController<Config5Activity> turned5;
        // The backend's lock is held while the screen is built and recreated, so an answer given
        // under that lock cannot arrive before the turn.
        synchronized (backend) { // the screen turns while its first request is still out
            turned5 = turned(Config5Activity.class, toConfig5);
        }
        Config5Activity config5 = turned5.get();
        // The recreated Config5Activity finishes by itself once the device is added.
        waitUntil(config5::isFinishing);
        turned5.pause().stop();
        assertEquals(List.of(CONTROLLER, PLUG, NEW_ID), backend.userDevices(EMAIL));

        // Results go back innermost first, unwinding the stack from Config5 to the list.
        handBack(config1, toConfig5, config5);
        handBack(reader, toConfig1, config1);
        handBack(config, toReader, reader);
        handBack(list, toConfig, config);
        // A short clock step lets the list show its snackbar for the returned result.
        advance(100);
        assertEquals("Ya podes usar tu dispositivo!", snackbar(list));
        assertEquals(3, cards(list).getAdapter().getItemCount());
        waitUntil(() -> card(list, 2) != null);
        // The new card is first bound with a loading layout, which has no name view.
        assertNull("a loading card first", card(list, 2).findViewById(R.id.txt_deviceName));
        advance(5000); // the next refresh fills it from the stand-in: a controller, offline
        // The presence of the temperature button means the refresh bound a controller layout for
        // the new device.
        waitUntil(() -> card(list, 2).findViewById(R.id.button_tempHume) != null);
        assertEquals(View.VISIBLE, card(list, 2).findViewById(R.id.imageView_conectionState).getVisibility());
    }

    @Test
    public void wifiSetupGivesTheDeviceAccessPointTheNetworkCredentials() {
        // Each screen is turned (recreated) once before it is used.
        Config1Activity config1 = turned(Config1Activity.class, new Intent(app, Config1Activity.class).putExtra("deviceId", NEW_ID)).get();
        config1.findViewById(R.id.btn_wifi).performClick();
        Intent toConfig2 = startedFor(config1, Config2Activity.class);
        Config2Activity config2 = turned(Config2Activity.class, toConfig2).get();
        // Save stays disabled until the confirmation checkbox is ticked.
        assertFalse(config2.findViewById(R.id.btn_save).isEnabled());
        config2.findViewById(R.id.checkbox_check).performClick();
        assertTrue(config2.findViewById(R.id.btn_save).isEnabled());
        config2.findViewById(R.id.btn_save).performClick();
        Config3Activity config3 = turned(Config3Activity.class, startedFor(config2, Config3Activity.class)).get();
        config3.findViewById(R.id.checkbox_check_3).performClick();
        assertTrue(config3.findViewById(R.id.btn_save).isEnabled());
        config3.findViewById(R.id.btn_save).performClick();
        Config4Activity config4 = turned(Config4Activity.class, startedFor(config3, Config4Activity.class)).get();

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The permission is granted on the application and the callback is invoked directly, so
        // Config4Activity sees the grant.
        config4.onRequestPermissionsResult(1, new String[]{ACCESS_FINE_LOCATION}, new int[]{PERMISSION_GRANTED});
        // With location off, a save asks to turn it on; declining it is no go-ahead.
        app.getSystemService(WifiManager.class).setWifiEnabled(true);
        config4.findViewById(R.id.btn_save).performClick();
        // Request 1 answered with RESULT_CANCELED stands for the user declining to turn location
        // on.
        config4.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(ShadowToast.showedToast("Permisos OK"));
        // GPS is on from here, so the later saves get past the location check.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        View root = config4.findViewById(android.R.id.content);

        type(root, R.id.et_ssid, "");
        type(root, R.id.et_password, "");
        root.findViewById(R.id.btn_save).performClick();
        assertEquals("¡El nombre del WIFI no puede estar vacio!", error(root, R.id.ti_ssid));
        assertEquals("¡El password no puede estar vacio!", error(root, R.id.ti_password));
        // Invalid input shows field errors and registers no network callback.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

        type(root, R.id.et_ssid, "HuertaNet");
        type(root, R.id.et_password, "secreto123");
        root.findViewById(R.id.btn_save).performClick();
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        // Reports a network as available to the single registered callback. That is what lets the
        // credentials reach the device's access point and Config5Activity start.
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(ShadowNetwork.newInstance(1));
        waitUntil(() -> shadowOf(config4).peekNextStartedActivity() != null);
        assertEquals(NEW_ID, startedFor(config4, Config5Activity.class).getStringExtra("deviceId"));
        assertEquals("HuertaNet", backend.apSsid());
        assertEquals("secreto123", backend.apPass());
        assertTrue(backend.apStarted());
    }

    @Test
    public void wifiPickerListsOnly24GhzNetworksAndFillsTheChosenOne() {
        WIFIActivity wifi = turned(WIFIActivity.class, new Intent(app, WIFIActivity.class)).get();
        View save = wifi.findViewById(R.id.btn_save);
        assertTrue(save.isEnabled());
        save.performClick();
        // The first save asks for coarse location before any scan results are read.
        assertEquals(ACCESS_COARSE_LOCATION, shadowOf(wifi).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        wifi.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PERMISSION_GRANTED});

        // 2437 MHz lies in the 2.4 GHz band and 5180 MHz in the 5 GHz band. Only the first network
        // is expected in the chooser.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(
                ShadowScanResult.newInstance("Huerta24", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2437),
                ShadowScanResult.newInstance("Huerta5G", "00:11:22:33:44:66", "[WPA2-PSK]", -50, 5180)));
        // The broadcast goes to the screen's scan receiver, and idle then runs it so the chooser
        // dialog appears.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
        assertTrue(save.isEnabled());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView networks = chooser.getListView();
        assertEquals(1, networks.getAdapter().getCount());
        assertEquals("Huerta24", networks.getAdapter().getItem(0));

        networks.performItemClick(null, 0, 0);
        idle();
        assertEquals("Huerta24", text(wifi.findViewById(android.R.id.content), R.id.et_ssid));
        // Picking a network fills the SSID field and dismisses the chooser.
        assertFalse(chooser.isShowing());
    }

    @Test
    public void parceledResultReceiverDeliversToTheOriginal() {
        List<Object> received = new ArrayList<>();
        ParcelableResultReceiver original = new ParcelableResultReceiver() {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                received.add(resultCode);
                received.add(resultData.getString("ssid"));
            }
        };
        Parcel parcel = Parcel.obtain();
        // The receiver is written into a parcel and read back, as it would be when passed to
        // another component.
        original.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading.
        parcel.setDataPosition(0);
        ParcelableResultReceiver copy = ParcelableResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Bundle data = new Bundle();
        data.putString("ssid", "HuertaNet");
        // Sending through the copy must reach the original's onReceiveResult, which records the
        // code and then the ssid in that order.
        copy.send(7, data);
        assertEquals(List.of(7, "HuertaNet"), received);
    }
}
