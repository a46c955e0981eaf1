/*
 * Edits the watering timer of Main2Activity.selectedDevice and sends it to the device.
 * onCreateView decodes the timer stored in the device's note, then lets values kept in
 * Main3Activity_a's static fields override it, where -1 or null means unset. It then fills the day
 * checkboxes, time field, duration seek bar and toggle button. The button sends "SetTim" plus the
 * code from buildTimeCommand, or "OFF", through Main3Activity_a.sendCommand; while the timer is
 * on, each day toggle, duration release and picked time resends the whole code. Edits are also
 * copied back into Main3Activity_a so a rebuilt view shows them, and the time picker answers
 * through onActivityResult.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.Main3Activity_a;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.ui.TimePickerDialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

public class WateringScheduleFragment extends Fragment {
    private final String TAG = WateringScheduleFragment.class.getSimpleName().toUpperCase();

    private CheckBox mondayCheck, tuesdayCheck, wednesdayCheck, thursdayCheck,
        fridayCheck, saturdayCheck, sundayCheck;
    private EditText timeEditText;

    private static Button calendarButton;

    /**
     * Static, so the on/off state outlives this fragment instance; the decoding step only ever
     * sets it to true, when the note holds a timer code.
     */
    private static boolean wateringOn;
    /**
     * 13:45 is the starting time when neither the note nor Main3Activity_a supplies one;
     * durationSeconds starts at 0 and is raised to 1 further down.
     */
    private int pendingFirst, pendingSecond, hour = 13, minute = 45, durationSeconds;
    /**
     * One flag per day, index 0 Monday to 6 Sunday, in the same order as the checkboxes and as the
     * bits in buildTimeCommand.
     */
    private Boolean[] dayStates = new Boolean[]{false, false, false, false, false, false, false};

    public WateringScheduleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_item3_a, container, false);

        calendarButton = (Button)rootView.findViewById(R.id.button_calendario_tiempo);

        mondayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_lunes);
        tuesdayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_martes);
        wednesdayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_miercoles);
        thursdayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_jueves);
        fridayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_viernes);
        saturdayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_sabado);
        sundayCheck = (CheckBox)rootView.findViewById(R.id.checkBox_domingo);

        timeEditText = (EditText)rootView.findViewById(R.id.editText);

        SeekBar wateringTimeSeekBar = (SeekBar)rootView.findViewById(R.id.seekBar_rangoMin_tiempo);

        // The timer is decoded only when it is non-empty, not "null" or "OFF", and has no "%" (the
        // humidity form "%min,max" is not a time code).
        // The layout is one character each for hour and minute (value + 48), two hex digits of day
        // mask, then the duration in decimal seconds. For example, 13:45 on Monday to Friday for
        // 30 s gives character codes 61 and 93, then "7C30".
        if(!Main2Activity.selectedDevice.getNote().isEmpty() && !Main2Activity.selectedDevice.getNote().equals("null") &&
                !Main2Activity.selectedDevice.getNote().equals("OFF") && !Main2Activity.selectedDevice.getNote().contains("%")){
            wateringOn = true;
            String hourChar = Main2Activity.selectedDevice.getNote().substring(0,1);
            String minuteChar = Main2Activity.selectedDevice.getNote().substring(1,2);
            String dayBits = Main2Activity.selectedDevice.getNote().substring(2, 4);
            String durationText = Main2Activity.selectedDevice.getNote().substring(4);
            int dayMask = Integer.parseInt(dayBits, 16);
            // toBinaryString drops leading zeros, so masks below 64 give fewer than seven digits
            // and the else branch right-aligns them. For example "03" becomes 3, then "11", whose
            // two ones land at indices 5 and 6, Saturday and Sunday.
            dayBits = Integer.toBinaryString(dayMask);
            if(dayBits.length() == 7){
                for (int i=0; i<dayBits.length(); i++){
                    if (dayBits.charAt(i) == '1')
                        this.dayStates[i] = true;
                }
            }else{
                for (int i=0; i<dayBits.length(); i++){
                    if (dayBits.charAt(i) == '1')
                        this.dayStates[7 - dayBits.length() + i] = true;
                }
            }

            // Subtracting 48 undoes the offset buildTimeCommand adds, so character code 61 gives
            // hour 13.
            hour = hourChar.charAt(0)-48;
            minute = minuteChar.charAt(0)-48;
            // Everything after the day mask is the duration; parseInt throws if it is not a plain
            // decimal number.
            durationSeconds = Integer.parseInt(durationText);
        }

        // Values already held in Main3Activity_a win over the note, so edits made before the view
        // was rebuilt are kept.
        if (Main3Activity_a.pendingFirst != -1)
            pendingFirst = Main3Activity_a.pendingFirst;
        if (Main3Activity_a.pendingSecond != -1)
            pendingSecond = Main3Activity_a.pendingSecond;

        if (Main3Activity_a.hour != -1)
            hour = Main3Activity_a.hour;
        if (Main3Activity_a.minute != -1)
            minute = Main3Activity_a.minute;
        if (Main3Activity_a.durationSeconds != -1)
            durationSeconds = Main3Activity_a.durationSeconds;

        // Zero is raised to 1 here and in the seek bar listener, so the label never reads 0 seg.
        if (durationSeconds == 0)
            durationSeconds = 1;

        // Each day is taken over only when Main3Activity_a holds a value for it.
        if (Main3Activity_a.dayStates[0] != null)
            dayStates[0] = Main3Activity_a.dayStates[0];
        if (Main3Activity_a.dayStates[1] != null)
            dayStates[1] = Main3Activity_a.dayStates[1];
        if (Main3Activity_a.dayStates[2] != null)
            dayStates[2] = Main3Activity_a.dayStates[2];
        if (Main3Activity_a.dayStates[3] != null)
            dayStates[3] = Main3Activity_a.dayStates[3];
        if (Main3Activity_a.dayStates[4] != null)
            dayStates[4] = Main3Activity_a.dayStates[4];
        if (Main3Activity_a.dayStates[5] != null)
            dayStates[5] = Main3Activity_a.dayStates[5];
        if (Main3Activity_a.dayStates[6] != null)
            dayStates[6] = Main3Activity_a.dayStates[6];

        // Green background when the timer is on, gray when off.
        updateButtonBackground(2, wateringOn);

        // The checked-change listeners are attached further down, so restoring the boxes here
        // sends no command.
        mondayCheck.setChecked(dayStates[0]);
        tuesdayCheck.setChecked(dayStates[1]);
        wednesdayCheck.setChecked(dayStates[2]);
        thursdayCheck.setChecked(dayStates[3]);
        fridayCheck.setChecked(dayStates[4]);
        saturdayCheck.setChecked(dayStates[5]);
        sundayCheck.setChecked(dayStates[6]);

        timeEditText.setText(hour+":"+minute);
        // Seconds map to progress as seconds * 100 / 60 with integer division, so 30 s gives 50,
        // which the listener turns back into 50 * 60 / 100 = 30.
        wateringTimeSeekBar.setProgress(durationSeconds * 100 / 60);
        calendarButton.setText(durationSeconds+" seg");

        // The watering icon is yellow when the device's location reads "ON" and red otherwise.
        if (Main2Activity.selectedDevice.getLocation().equals("ON"))
            tintButtonIcon(calendarButton, Color.YELLOW, R.drawable.ic_cardview_regador);
        else
            tintButtonIcon(calendarButton, Color.RED, R.drawable.ic_cardview_regador);

        // When off, builds the code from the current fields, marks the timer on and turns the icon
        // red; when on, marks it off and sends "OFF". The new state is copied to Main3Activity_a
        // before the command goes out.
        calendarButton.setOnClickListener(view -> {

            String strCommand = "OFF";
            if (!wateringOn) {
                strCommand = "SetTim "+buildTimeCommand();
                wateringOn = true;
                tintButtonIcon(calendarButton, Color.RED, R.drawable.ic_cardview_regador);
            }else{
                wateringOn = false;
                strCommand = "OFF";
            }

            Main3Activity_a.wateringOn = wateringOn;
            updateButtonBackground(2, wateringOn);

            Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), strCommand);
        } );

        // Saber cuánto tiempo quiere regar
        wateringTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division loses the low end: progress 1 gives 0, which is raised to 1
                // below.
                durationSeconds = progress * 60 / 100;

                if (durationSeconds == 0)
                    durationSeconds = 1;

                // The value is stored and shown on every move, but the command is sent only when
                // the finger lifts, in onStopTrackingTouch.
                Main3Activity_a.durationSeconds = durationSeconds;
                calendarButton.setText(durationSeconds+" seg");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(wateringOn)
                    Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
            }
        });


        timeEditText.setOnClickListener(view -> {
            TimePickerDialog newFragment = new TimePickerDialog();
            // 6 is the request code that onActivityResult checks.
            newFragment.setTargetFragment(this, 6);

            Bundle bundle = new Bundle();
            // The picker opens at the current hour and minute.
            bundle.putInt("horaActual", hour);
            bundle.putInt("minutosActual", minute);
            newFragment.setArguments(bundle);

            newFragment.show(this.getFragmentManager(), TimePickerDialog.TAG);
        } );


        // Saber qué día quiere regar
        mondayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Each day box updates both the local array and Main3Activity_a's copy at the same
            // index, then resends the full code only while the timer is on.
            dayStates[0] = isChecked;
            Main3Activity_a.dayStates[0] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        } );

        tuesdayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayStates[1] = isChecked;
            Main3Activity_a.dayStates[1] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        });

        wednesdayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayStates[2] = isChecked;
            Main3Activity_a.dayStates[2] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        });

        thursdayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayStates[3] = isChecked;
            Main3Activity_a.dayStates[3] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        });

        fridayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayStates[4] = isChecked;
            Main3Activity_a.dayStates[4] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        });

        saturdayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayStates[5] = isChecked;
            Main3Activity_a.dayStates[5] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        });

        sundayCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayStates[6] = isChecked;
            Main3Activity_a.dayStates[6] = isChecked;

            if(wateringOn)
                Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
        });

        return rootView;
    }

    /**
     * Builds what onCreateView decodes. Index 0 (Monday) is the highest of seven bits, so Monday
     * to Friday gives 1111100, which is 124 or "7C". The maximum is 127, so the mask never exceeds
     * two hex digits. Saturday plus Sunday is 3 and is padded to "03".
     */
    private String buildTimeCommand(){
        int s = 0;
        String bStr = "";

        for (boolean day:dayStates) {
            bStr += day ? "1" : "0";
        }

        s = Integer.parseInt(bStr,2);

        // Hour and minute each become one character by adding 48. The duration goes last in
        // decimal with no padding or separator, which is why the decoder takes everything from
        // index 4 on.
        bStr = Character.toString((char)(hour+48));
        bStr += Character.toString((char)(minute+48));

        // The day mask is always sent as two hex digits
        if (s < 16)
            bStr += "0" + Integer.toString(s, 16).toUpperCase() + durationSeconds;
        else
            bStr += Integer.toString(s, 16).toUpperCase() + durationSeconds;

        return bStr;
    }

    /**
     * Only button 2 changes anything. Context.getDrawable(int) exists from API 21 (Lollipop); older
     * versions go through Resources.
     */
    private void updateButtonBackground(int buttonNumber, boolean onOff){
        if (buttonNumber == 2) {
            if (onOff) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    calendarButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                } else {
                    calendarButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    calendarButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                } else {
                    calendarButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                }
            }
        }
    }

    private static void tintButtonIcon(Button button, int color, int icon){
        // mutate() gives this drawable its own state, so the tint does not reach other uses of the
        // same icon resource.
        Drawable wrapDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(Main2Activity.contextCopy, icon)).mutate();
        DrawableCompat.setTint(wrapDrawable, color);
        // Sets the tinted icon as the left-hand compound drawable, with no top, right or bottom
        // drawable.
        button.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable , null, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any other result leaves the time unchanged and sends nothing.
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                // Extras missing from the result fall back to 13 and 45, the same starting time as
                // the fields.
                hour = data.getIntExtra("horaNueva", 13);
                Main3Activity_a.hour = hour;
                minute = data.getIntExtra("minutosNueva", 45);
                Main3Activity_a.minute = minute;

                timeEditText.setText(hour+":"+minute);

                // Only a running timer is resent; otherwise the new time waits until the button
                // turns the timer on.
                if(wateringOn)
                    Main3Activity_a.sendCommand("13", Main2Activity.selectedDevice.getDeviceId(), "SetTim "+buildTimeCommand());
            }
        }
    }
}
