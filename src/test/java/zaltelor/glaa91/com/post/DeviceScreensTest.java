/*
 * Opens the device detail screens from a logged-in list, drives their tabs like a user, then waits
 * until the backend holds the expected key for the device. The controller is opened as
 * Main3Activity and the plug as Main3Activity_a, and the card button pressed decides which tab
 * shows first. Polls are triggered by advancing the main looper's clock, and a redraw is detected
 * by a new drawable instance on a button. Statics that the screens share across activities are
 * reset before each test, in addition to those AppTestBase resets.
 */
package zaltelor.glaa91.com.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import zaltelor.glaa91.com.post.clock.CalendarFragment;
import zaltelor.glaa91.com.post.clock.ClockFragment;
import zaltelor.glaa91.com.post.clock.ClockFragment2;
import zaltelor.glaa91.com.post.clock.HumidifierFragment;
import zaltelor.glaa91.com.post.clock.IrrigationFragment;
import zaltelor.glaa91.com.post.clock.LoginFragment;
import zaltelor.glaa91.com.post.clock.SensorDisplayFragment;
import zaltelor.glaa91.com.post.clock.WateringScheduleFragment;
import zaltelor.glaa91.com.post.ui.TimePickerDialog;
import zaltelor.glaa91.com.post.ui.TimeSlotDialog;

public class DeviceScreensTest extends AppTestBase {

    @Before
    public void resetScreenStatics() {
        new Main3Activity_a().resetCachedState(); // what the screens' onStop does, for both classes
        // The saved light, sleep and watering flags and the calendar slots are statics too, so
        // they are cleared here as well.
        Main2Activity.savedLightOn = null;
        Main2Activity.savedSleepActive = null;
        Main3Activity_a.wateringOn = false;
        CalendarFragment.timeRanges = new ArrayList<>();
    }

    /** Logs in, clicks the button on the device's card and starts the screen it asks for. */
    private static <T extends Main3Activity> T open(Class<T> screen, String deviceId, int button) {
        // Each open goes through a full login and the device list.
        Main2Activity list = loginToDeviceList();
        RecyclerView cards = list.findViewById(R.id.recycler_view_room);
        // position stays -1 when the id is not in the list; with duplicate ids the last match
        // wins.
        int position = -1;
        for (int i = 0; i < LoginFragment.deviceList.size(); i++)
            if (LoginFragment.deviceList.get(i).getDeviceId().equals(deviceId)) position = i;
        // The card's button makes the list start the detail screen, which is then built from that
        // intent.
        cards.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        return start(screen, startedFor(list, screen));
    }

    /** The view of the shown fragment of that type: a pager tab (current or neighbour) or a dialog. */
    private static View shown(FragmentActivity activity, Class<? extends Fragment> type) {
        // Idling first lets pending fragment transactions finish, so a dialog that was just opened
        // or a newly made tab is in the manager's list.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first fragment of that type; if the type is found nowhere, the test fails.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Sets the open TimePickerDialog's picker and saves it. */
    private static void pickTime(FragmentActivity activity, int hour, int minute) {
        // Both fields are set on the picker before saving, and the save click idles so the
        // dialog's result is delivered.
        View picker = shown(activity, TimePickerDialog.class);
        TimePicker time = picker.findViewById(R.id.timePicker_calendar);
        time.setHour(hour);
        time.setMinute(minute);
        click(picker, R.id.btn_save);
    }

    /**
     * Idles first, so rows added or moved by the last action are bound before the position is
     * looked up.
     */
    private static View slot(RecyclerView slots, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return slots.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles after each click, so the click's effects on the UI are done when the next line runs.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's drag: the bar moves, then the app's listener hears the touch end. */
    private static void drag(View root, int id, int progress) {
        // The listener is taken from the shadow because the app sets its own; calling it here
        // copies a user's touch.
        SeekBar bar = root.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress alone calls onProgressChanged but neither tracking callback, so the start
        // and the stop are called around it.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static void waitForKey(String device, String key, String value) {
        // Written as value.equals, so while the backend does not have the key yet (null) the wait
        // simply goes on.
        waitUntil(() -> value.equals(backend.deviceKey(device, key)));
    }

    private static int background(View root, int id) {
        // Compares backgrounds by the drawable resource they were inflated from, because the
        // drawables themselves have no useful equality.
        return shadowOf(root.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * The controller, opened from its cooler button, lands on the ventilation tab, redraws after a
     * poll and switches its light schedule off and on.
     */
    @Test
    public void controllerOpensOnTheCardsTabRefreshesAndSendsTheLightSchedule() {
        Main3Activity screen = open(Main3Activity.class, CONTROLLER, R.id.button_cooler);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        BottomNavigationView nav = screen.findViewById(R.id.nav_view);
        // The cooler button opens tab 1 with its navigation item checked.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(nav.getMenu().findItem(R.id.navigation_ventilacion).isChecked());
        assertEquals("Carpa 1", screen.getSupportActionBar().getSubtitle());

        View fans = shown(screen, HumidifierFragment.class);
        Button timeOut = fans.findViewById(R.id.button_timeOut);
        // The drawable instance is kept so that a redraw can be detected by identity rather than
        // by how it looks.
        Object icon = timeOut.getCompoundDrawables()[0];
        assertEquals("OFF", Main2Activity.selectedDevice.getType());
        // These backend values change after the screen has opened, so only the next poll can bring
        // them in.
        backend.setDeviceKey(CONTROLLER, "e_cooler2", "ON");
        backend.setOnline(CONTROLLER, false);
        backend.setDeviceKey(CONTROLLER, "last", ""); // never reported: off
        advance(5000); // the screen's poll, then the redraw of the tab on screen
        // A different drawable object means the tab was redrawn with the polled state.
        waitUntil(() -> timeOut.getCompoundDrawables()[0] != icon);
        assertEquals("ON", Main2Activity.selectedDevice.getType());
        // The device was set offline above, so it is no longer enabled.
        assertFalse(Main2Activity.selectedDevice.isEnabled());

        // Choosing the light item in the bottom navigation moves the pager to tab 0.
        nav.setSelectedItemId(R.id.navigation_luz);
        assertEquals(0, pager.getCurrentItem());
        View light = shown(screen, ClockFragment.class);
        assertEquals("18hs", text(light, R.id.button_hola1));
        assertEquals("6hs", text(light, R.id.button_hola2));
        // The schedule starts on, so the first click sends OFF and turns the button gray, and the
        // second click sends the schedule again.
        click(light, R.id.button_hola1);
        waitForKey(CONTROLLER, "a_luz", "OFF");
        assertEquals(R.drawable.roundshapebutton_gray, background(light, R.id.button_hola1));
        click(light, R.id.button_hola1);
        waitForKey(CONTROLLER, "a_luz", "SetCal 60FF007F");
        assertEquals(R.drawable.roundshapebutton_green, background(light, R.id.button_hola1));
    }

    /**
     * Each ventilation timer: a click toggles it, sending its minutes when it turns on and OFF
     * when it turns off; a drag changes the minutes shown and, while the timer is on, sends them.
     */
    @Test
    public void ventilationTimersSendTheirScheduleOrOff() {
        backend.setDeviceKey(CONTROLLER, "f_cooler1", "p10a"); // no remaining part: the minutes alone
        Main3Activity screen = open(Main3Activity.class, CONTROLLER, R.id.button_cooler);
        View fans = shown(screen, HumidifierFragment.class);
        assertNotSame(((Button) fans.findViewById(R.id.button_time1)).getCompoundDrawables()[0].getConstantState(),
                ((Button) fans.findViewById(R.id.button_timeOut)).getCompoundDrawables()[0].getConstantState()); // each icon keeps its own tint
        // The minutes on each button and the bar's maximum come from the device's seeded values.
        assertEquals("10 min", text(fans, R.id.button_time1));
        assertEquals("20 min", text(fans, R.id.button_timeOut));
        assertEquals("30'", text(fans, R.id.txt_title_seekOut_max));
        assertEquals(R.drawable.roundshapebutton_gray, background(fans, R.id.button_timeMov));

        click(fans, R.id.button_time1); // on (p10a5) -> off
        waitForKey(CONTROLLER, "a_cooler1", "OFF");
        drag(fans, R.id.seekBar_rango1, 40); // 40 % of 15 min, sent with the next switch-on
        assertEquals("6 min", text(fans, R.id.button_time1));
        click(fans, R.id.button_time1);
        waitForKey(CONTROLLER, "a_cooler1", "SetHum p6a9");

        // The second timer switches off, then on again with its minutes unchanged.
        click(fans, R.id.button_timeOut);
        waitForKey(CONTROLLER, "a_cooler2", "OFF");
        click(fans, R.id.button_timeOut);
        waitForKey(CONTROLLER, "a_cooler2", "SetHum p20a10");

        click(fans, R.id.button_timeMov); // off with no minutes: on with the 1-minute floor
        waitForKey(CONTROLLER, "a_cooler3", "SetHum p1a14");
        assertEquals(R.drawable.roundshapebutton_green, background(fans, R.id.button_timeMov));
        drag(fans, R.id.seekBar_rangoMov, 60); // while on, the drag's end sends at once
        waitForKey(CONTROLLER, "a_cooler3", "SetHum p9a6");
        click(fans, R.id.button_timeMov);
        waitForKey(CONTROLLER, "a_cooler3", "OFF");
    }

    /**
     * Sensor readings arrive with the device and change after a poll.
     */
    @Test
    public void sensorTabShowsTheStandInsReadings() {
        Main3Activity screen = open(Main3Activity.class, CONTROLLER, R.id.button_tempHume);
        // The temperature and humidity button opens tab 2.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        View sensors = shown(screen, SensorDisplayFragment.class);
        assertEquals("55", text(sensors, R.id.txt_title_hume_actual));
        assertEquals("24", text(sensors, R.id.txt_title_temp_actual));
        assertEquals("42", text(sensors, R.id.txt_title_hume_actual_tierra));
        // The circular bars carry the same values as the numbers, to within 0.01.
        assertEquals(55f, ((CircularSeekBar) sensors.findViewById(R.id.circularBar_hume)).getProgress(), 0.01);
        assertEquals(42f, ((CircularSeekBar) sensors.findViewById(R.id.circularBar_hume_tierra)).getProgress(), 0.01);

        backend.setDeviceKey(CONTROLLER, "e_amb", "61,"); // no temperature: it shows 0
        advance(5000);
        // Waiting on the humidity text confirms that the poll came back before the empty
        // temperature is read.
        waitUntil(() -> text(sensors, R.id.txt_title_hume_actual).equals("61"));
        assertEquals("0", text(sensors, R.id.txt_title_temp_actual));
    }

    /**
     * Irrigation: humidity mode sends a min,max range, time mode sends a time, a weekday mask and
     * seconds, and a minimum that is not below the maximum is refused locally.
     */
    @Test
    public void irrigationSendsHumidityRangeOrTimeCodeAndRefusesMinNotBelowMax() {
        Main3Activity screen = open(Main3Activity.class, CONTROLLER, R.id.button_electroVal);
        // The valve button opens tab 3.
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        View water = shown(screen, IrrigationFragment.class);
        assertEquals("30 - 70", text(water, R.id.button_humedad));

        click(water, R.id.button_humedad); // humidity mode was on: off
        waitForKey(CONTROLLER, "a_elec", "OFF");
        // Dragging the minimum only changes the label; the next click sends it.
        drag(water, R.id.seekBar_rangoMin, 40);
        assertEquals("40 - 70", text(water, R.id.button_humedad));
        click(water, R.id.button_humedad);
        waitForKey(CONTROLLER, "a_elec", "SetHum %40,70");

        click(water, R.id.editText); // time 8:30, Friday and Sunday, 30 s
        pickTime(screen, 8, 30);
        // pickTime saves the dialog, and the chosen time then shows in the field.
        assertEquals("8:30", text(water, R.id.editText));
        click(water, R.id.checkBox_viernes);
        click(water, R.id.checkBox_domingo);
        drag(water, R.id.seekBar_rangoMin_tiempo, 50);
        assertEquals("30 seg", text(water, R.id.button_humedad_tiempo));
        click(water, R.id.button_humedad_tiempo);
        waitForKey(CONTROLLER, "a_elec", "SetTim 8N0530"); // '8' = 8, 'N' = 30, mask 0000101

        drag(water, R.id.seekBar_rangoMin, 80); // min 80 is not below max 70
        click(water, R.id.button_humedad);
        // The refusal is a toast, checked by its exact text.
        assertEquals("Error...\n!La humedad minima debe ser menor a la maxima!", ShadowToast.getTextOfLatestToast());
        // All queued requests are answered before the key is read, so a command sent by mistake
        // would show here.
        drainRequests();
        assertEquals("SetTim 8N0530", backend.deviceKey(CONTROLLER, "a_elec"));
        click(water, R.id.checkBox_jueves); // time mode stays on; mask 0001101 = 0D
        waitForKey(CONTROLLER, "a_elec", "SetTim 8N0D30");

        BottomNavigationView nav = screen.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_luz); // the tab's view goes, then is made again
        advance(1000); // the pager's scroll
        // Back to the irrigation tab, on a freshly made view.
        nav.setSelectedItemId(R.id.navigation_humeVal_tierr);
        advance(1000);
        click(shown(screen, IrrigationFragment.class), R.id.checkBox_lunes); // still time mode at 8:30
        waitForKey(CONTROLLER, "a_elec", "SetTim 8N4D30");
    }

    /**
     * The toolbar's notification item subscribes the session's token for the device, the next
     * press unsubscribes it, and the check mark follows each change.
     */
    @Test
    public void notificationsMenuSubscribesAndUnsubscribes() {
        Main3Activity screen = open(Main3Activity.class, CONTROLLER, R.id.button_luz);
        LoginFragment.currentSession.setFcmToken("fcm-token-1"); // as the host delivers it
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar_mainAct3)).getMenu();
        // Unchecked at first, because the token is not subscribed.
        assertFalse(menu.findItem(R.id.menu_notificaciones).isChecked());

        // performIdentifierAction runs the item's handler as a tap would.
        menu.performIdentifierAction(R.id.menu_notificaciones, 0);
        waitUntil(() -> backend.isSubscribed(CONTROLLER, "fcm-token-1"));
        screen.invalidateOptionsMenu(); // the menu is prepared again when it next opens
        shadowOf(Looper.getMainLooper()).idle();
        // Once the menu is prepared again, the item is checked.
        assertTrue(menu.findItem(R.id.menu_notificaciones).isChecked());

        menu.performIdentifierAction(R.id.menu_notificaciones, 0);
        waitUntil(() -> !backend.isSubscribed(CONTROLLER, "fcm-token-1"));
        screen.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.findItem(R.id.menu_notificaciones).isChecked());
    }

    /**
     * Plug light: the dial shows the time of day, the toggle sends ON and OFF at once, the
     * schedule button sends the schedule or OFF, and a poll redraws the tab without closing the
     * screen.
     */
    @Test
    public void plugLightSwitchesOnAndOffSendsItsScheduleAndSurvivesTheRefresh() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG")); // a phone whose clock shows Arabic-Indic digits
        Main3Activity_a screen;
        // The screen is opened under the changed locale; finally puts the default back even if
        // opening fails, so later tests run with the original locale.
        try {
            screen = open(Main3Activity_a.class, PLUG, R.id.button_luz);
        } finally {
            Locale.setDefault(locale);
        }
        View light = shown(screen, ClockFragment2.class);
        Calendar now = Calendar.getInstance(); // the dial: the hour with its minutes as a fraction
        float hours = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f;
        // The dial shows the fraction of the day in percent: at 12:30, hours is 12.5 and the
        // progress is 100 * 12.5 / 24 = 52.08, checked to within 0.1.
        assertEquals(100 * hours / 24, ((CircularProgressBar) light.findViewById(R.id.circularBar)).getProgress(), 0.1);
        assertEquals("APAGADA", text(light, R.id.button_luz_onOff)); // f_luz B0FF607F: on 6 to 18
        assertEquals("12hs", text(light, R.id.button_hola1));

        // The label changes at once on the click; the backend key is awaited after that.
        click(light, R.id.button_luz_onOff);
        assertEquals("ENCENDIDA", text(light, R.id.button_luz_onOff));
        waitForKey(PLUG, "a_luz", "ON");
        click(light, R.id.button_luz_onOff);
        assertEquals("APAGADA", text(light, R.id.button_luz_onOff));
        waitForKey(PLUG, "a_luz", "OFF");

        // Sending the schedule also turns the second schedule button green, and switching it off
        // sends OFF and turns that button gray.
        click(light, R.id.button_hola1);
        waitForKey(PLUG, "a_luz", "SetCal B0FF607F");
        assertEquals(R.drawable.roundshapebutton_green, background(light, R.id.button_hola2));
        click(light, R.id.button_hola1);
        waitForKey(PLUG, "a_luz", "OFF");
        assertEquals(R.drawable.roundshapebutton_gray, background(light, R.id.button_hola2));

        Button toggle = light.findViewById(R.id.button_luz_onOff);
        // The same redraw check as for the controller: the icon instance is kept from before the
        // poll.
        Object icon = toggle.getCompoundDrawables()[0];
        backend.setDeviceKey(PLUG, "e_luz", "ON");
        advance(5000);
        waitUntil(() -> toggle.getCompoundDrawables()[0] != icon);
        // The polled e_luz value is copied into selectedDevice's status.
        assertEquals("ON", Main2Activity.selectedDevice.getStatus());
        // A poll that reports a change leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    /**
     * Calendar slots are added through TimeSlotDialog, edited with their stored values, switched
     * on and off with the device getting each combination, deleted, and saved to preferences.
     */
    @Test
    public void calendarSlotsAreAddedEditedDeletedAndEnabled() {
        Main3Activity_a screen = open(Main3Activity_a.class, PLUG, R.id.button_luz);
        ((BottomNavigationView) screen.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_ventilacion);
        // The ventilation item leads to the calendar, which is tab 1 of this screen.
        View calendar = shown(screen, CalendarFragment.class);
        RecyclerView slots = calendar.findViewById(R.id.recycler_view_calendar_hoursCheker);
        assertEquals(1, slots.getAdapter().getItemCount()); // the seeded "Patio" 19:35, Monday to Friday

        click(calendar, R.id.fab_calendar);
        View dialog = shown(screen, TimeSlotDialog.class);
        click(dialog, R.id.button_calendar_timepicker_set); // no name: stays open
        assertTrue(dialog.isAttachedToWindow());
        // Name, days, action and time are all set before saving.
        type(dialog, R.id.editText_nombre, "Riego");
        click(dialog, R.id.checkBox_lunes);
        click(dialog, R.id.checkBox_viernes);
        click(dialog, R.id.radioButton1_hour1); // "Encender"
        click(dialog, R.id.textview_range_calendar_1_hour1);
        pickTime(screen, 7, 30);
        assertEquals("7:30", text(dialog, R.id.textview_range_calendar_1_hour1));
        // With a name set, saving closes the dialog and appends the slot as row 1.
        click(dialog, R.id.button_calendar_timepicker_set);
        assertFalse(dialog.isAttachedToWindow());
        assertEquals(2, slots.getAdapter().getItemCount());
        assertEquals("Riego", text(slot(slots, 1), R.id.textview_name_range_calendar));
        assertEquals("7:30", text(slot(slots, 1), R.id.textview_range_calendar_1));
        // The state label carries a trailing space after the action word.
        assertEquals("Encender ", text(slot(slots, 1), R.id.textview_state_range_calendar));

        click(slot(slots, 1), R.id.textview_name_range_calendar); // edit: the dialog holds its values
        dialog = shown(screen, TimeSlotDialog.class);
        // The edit dialog is a new instance filled from the slot.
        assertEquals("Riego", text(dialog, R.id.editText_nombre));
        assertEquals("7:30", text(dialog, R.id.textview_range_calendar_1_hour1));
        assertTrue(((CheckBox) dialog.findViewById(R.id.checkBox_viernes)).isChecked());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBox_martes)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton1_hour1)).isChecked());
        type(dialog, R.id.editText_nombre, "Goteo");
        click(dialog, R.id.checkBox_viernes); // Monday only now
        click(dialog, R.id.radioButton2_hour1); // "Apagar"
        // Saving replaces the slot in place: it is still row 1, with the new name and action.
        click(dialog, R.id.button_calendar_timepicker_set);
        assertEquals("Goteo", text(slot(slots, 1), R.id.textview_name_range_calendar));
        assertEquals("Apagar ", text(slot(slots, 1), R.id.textview_state_range_calendar));

        click(slot(slots, 1), R.id.switch_estado_calendario); // 7:30 = '7','N'; off + Monday = 01
        waitForKey(PLUG, "a_luz", "SetCal 7N01");
        // Switching the first row on as well sends both active slots in one command, in row order.
        click(slot(slots, 0), R.id.switch_estado_calendario); // 19:35 = 'C','S'; on + Mon..Fri = 9F
        waitForKey(PLUG, "a_luz", "SetCal CS9F7N01");         // every slot's byte is two characters

        click(calendar, R.id.fab_calendar); // a third slot, left off
        // Only a name is given, and the slot's switch stays off.
        type(shown(screen, TimeSlotDialog.class), R.id.editText_nombre, "Luz");
        click(shown(screen, TimeSlotDialog.class), R.id.button_calendar_timepicker_set);
        click(slot(slots, 0), R.id.textview_name_range_calendar); // deleting Patio moves the rows up
        click(shown(screen, TimeSlotDialog.class), R.id.button_calendar_timepicker_delete);
        drainRequests();
        assertEquals("SetCal CS9F7N01", backend.deviceKey(PLUG, "a_luz")); // no toggle: nothing sent
        // Goteo has moved to row 0 and keeps its switch on.
        assertTrue(((Switch) slot(slots, 0).findViewById(R.id.switch_estado_calendario)).isChecked());

        // Row 1 is now the third slot, Luz, so deleting it leaves Goteo alone.
        click(slot(slots, 1), R.id.textview_name_range_calendar);
        click(shown(screen, TimeSlotDialog.class), R.id.button_calendar_timepicker_delete);
        assertEquals(1, slots.getAdapter().getItemCount());
        click(slot(slots, 0), R.id.switch_estado_calendario); // none active
        waitForKey(PLUG, "a_luz", "OFF");
        // The slots are kept as JSON under timeRanges in the default shared preferences.
        String saved = PreferenceManager.getDefaultSharedPreferences(screen).getString("timeRanges", "");
        // The saved text is passed as the failure message, so a mismatch shows what was stored.
        assertTrue(saved, saved.contains("\"Goteo\"") && !saved.contains("Patio") && saved.contains("\"active\":false"));
    }

    /**
     * Plug watering: the button toggles between OFF and the saved schedule, changing a day while
     * it is on sends the schedule again, and a picked time survives the tab's view being made
     * again.
     */
    @Test
    public void wateringScheduleTogglesAndResendsTheDayMask() {
        Main3Activity_a screen = open(Main3Activity_a.class, PLUG, R.id.button_luz);
        ((BottomNavigationView) screen.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_humeTemp_amb);
        // This navigation item opens position 2, the watering schedule.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.viewPager)).getCurrentItem());
        View water = shown(screen, WateringScheduleFragment.class); // f_elec 807F30: 8:00, every day, 30 s
        // Minutes are shown without padding, so 8:00 reads "8:0".
        assertEquals("8:0", text(water, R.id.editText));
        assertEquals("30 seg", text(water, R.id.button_calendario_tiempo));

        // The schedule is on at first: this click sends OFF and turns the button gray, and the
        // next click sends the schedule again.
        click(water, R.id.button_calendario_tiempo);
        waitForKey(PLUG, "a_elec", "OFF");
        assertEquals(R.drawable.roundshapebutton_gray, background(water, R.id.button_calendario_tiempo));
        click(water, R.id.button_calendario_tiempo);
        waitForKey(PLUG, "a_elec", "SetTim 807F30");
        click(water, R.id.checkBox_domingo); // Sunday off while on: 1111110
        waitForKey(PLUG, "a_elec", "SetTim 807E30");

        // The new time is only picked here; nothing is awaited until the day change below sends
        // it.
        click(water, R.id.editText);
        pickTime(screen, 9, 15);
        BottomNavigationView nav = screen.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.navigation_luz); // the tab's view goes, then is made again
        advance(1000); // the pager's scroll
        nav.setSelectedItemId(R.id.navigation_humeTemp_amb);
        advance(1000);
        click(shown(screen, WateringScheduleFragment.class), R.id.checkBox_domingo); // still 9:15 = '9','?'
        waitForKey(PLUG, "a_elec", "SetTim 9?7F30");
    }
}
