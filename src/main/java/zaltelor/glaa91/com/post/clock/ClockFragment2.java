/*
 * Shows the current time and weekday on a circular dial for Main2Activity.selectedDevice, and lets
 * the user switch its light on or off or set a daily on/off schedule with a circular range slider.
 * onCreateView first builds the state (light on, schedule active, hours on and off, slider
 * indices) from the device's owner and status strings. Values saved in Main2Activity's static
 * fields then override that state, so choices survive the view being recreated. Each button click
 * or slider change updates the state, writes it back to Main2Activity and sends "ON", "OFF" or a
 * "SetCal" schedule through Main3Activity.sendCommand. The buttons are held in static fields, so
 * the static helpers only work after onCreateView has run.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.Main3Activity;
import zaltelor.glaa91.com.post.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import com.bikcrum.circularrangeslider.CircularRangeSlider;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockFragment2 extends Fragment {
    /**
     * Whether a schedule is running; together with lightOn it picks the button backgrounds and
     * decides whether a click sends a schedule or "OFF".
     */
    private boolean sleepActive = false;
    private boolean lightOn = true;
    private CircularRangeSlider rangeSlider;

    /**
     * Hours on and off add up to 24 once a schedule is set; these defaults describe an empty
     * schedule, for which the click handlers send "OFF" instead of a SetCal command.
     */
    private int hoursOff = 24;
    private int hoursOn = 0;
    /**
     * Slider positions of the schedule's end and start; the slider's change callback c keeps them
     * current, and they are what buildSetCalCommand encodes.
     */
    private int endIndex;
    private int startIndex;

    // Formato resultante: "SetCal " + <fin> + "0FF" + <inicio> + "07F"
    private String buildSetCalCommand(int endIndex, int startIndex) {
        // The bit array gives two fixed masks: all eight bits set parse as 255, written "FF", and
        // clearing bits[0], the leading bit of the string, leaves 127, written "7F". Each index
        // becomes one character by adding 48, so 0 to 9 come out as the digits '0' to '9'. For
        // example, endIndex 6 and startIndex 9 yield "SetCal 60FF907F". The eight characters after
        // the prefix match what onCreateView parses back from the owner string, with the end at
        // position 0 and the start at position 4. The parameters shadow the fields of the same
        // names.
        String binRep1 = "";
        Boolean[] bits = new Boolean[8];
        Boolean[] arr6Bits = {
                true,
                true,
                true,
                true,
                true,
                true,
        };
        for(int i = 0; i < arr6Bits.length; i++) {
            bits[i + 2] = arr6Bits[i];
        }
        bits[1] = true;
        bits[0] = true;
        String binRep2 = "";
        for (boolean flag: bits)
            binRep2 += flag ? "1" : "0";
        int strCmd1Val = Integer.parseInt(binRep2, 2);
        String strCmd1Char = Character.toString((char)(endIndex + 48));
        String strCmd2Char = Character.toString((char)(0 + 48));
        if (strCmd1Val < 10) {
            strCmd1Char += strCmd2Char + "0" + Integer.toString(strCmd1Val, 16).toUpperCase();
        } else {
            strCmd1Char += strCmd2Char + Integer.toString(strCmd1Val, 16).toUpperCase();
        }
        bits[0] = false;
        for (boolean flag: bits)
            binRep1 += flag ? "1" : "0";
        int strCmd2Val = Integer.parseInt(binRep1, 2);
        strCmd2Char = Character.toString((char)(startIndex + 48));
        strCmd2Char += Character.toString((char)(0 + 48));

        if (strCmd2Val < 10) {
            strCmd2Char += Integer.toString(strCmd2Val, 16).toUpperCase();
        } else {
            strCmd2Char += Integer.toString(strCmd2Val, 16).toUpperCase();
        }
        String command = "SetCal " + strCmd1Char + strCmd2Char;
        return command;
    }

    /**
     * Button 1 is the on/off toggle, and button 2 paints both the light and sleep buttons; green
     * means on and gray off, and any other number does nothing. From Lollipop on the drawable
     * comes from Context.getDrawable, on older versions from Resources.getDrawable. Relies on
     * onCreateView having filled the static button fields and on Main2Activity.contextCopy being
     * set.
     */
    private static void updateButtonBackground(int buttonNumber, Boolean isOn) {
        switch (buttonNumber) {
            case 1:
                if (!isOn) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        toggleButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                    } else {
                        toggleButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                    }
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        toggleButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                    } else {
                        toggleButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                    }
                }
                break;

            case 2:
                if (isOn) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        lightButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                        sleepButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                    } else {
                        lightButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                        sleepButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        lightButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                        sleepButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                    } else {
                        lightButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                        sleepButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                    }
                }
                break;
        }
    }

    /**
     * mutate gives this button its own drawable state, so the tint does not spread to other users
     * of the same icon resource. The icon goes to the left of the text, with no top, right or
     * bottom drawable.
     */
    private static void tintButtonIcon(Button button, int color, int iconRes) {
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(Main2Activity.contextCopy, iconRes)).mutate();
        DrawableCompat.setTint(drawable, color);
        button.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
    }

    /**
     * With status "ON" the light icon is yellow and the sleep icon red; otherwise the colors swap,
     * and the toggle shows the sleep icon instead of the light icon. Needs onCreateView to have
     * run first, since the buttons are static fields that it sets.
     */
    public static void updateButtonIcons() {
        if (Main2Activity.selectedDevice.getStatus().equals("ON")) {
            tintButtonIcon(lightButton, Color.YELLOW, R.drawable.ic_app_light);
            tintButtonIcon(sleepButton, Color.RED, R.drawable.ic_app_sleep);
            tintButtonIcon(toggleButton, Color.YELLOW, R.drawable.ic_app_light);
        } else {
            tintButtonIcon(lightButton, Color.RED, R.drawable.ic_app_light);
            tintButtonIcon(sleepButton, Color.YELLOW, R.drawable.ic_app_sleep);
            tintButtonIcon(toggleButton, Color.YELLOW, R.drawable.ic_app_sleep);
        }
    }

    /**
     * Full weekday name in the default locale, from the "EEEE" pattern.
     */
    public String getDayName() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        return format.format(calendar.getTime());
    }

    /**
     * Hours as a decimal string, for example 09:45 gives "9.75"; seconds are dropped. Callers
     * parse it back with Float.valueOf.
     */
    public String getHourString() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60f);
    }

    /**
     * 24-hour time with two-digit fields, for example "07:05".
     */
    public String getTimeString() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(calendar.getTime());
    }

    /**
     * Static so that updateButtonBackground and updateButtonIcons can reach them; each
     * onCreateView replaces them with the buttons of the new view.
     */
    private static Button lightButton, sleepButton, toggleButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item1_a, container, false);

        CircularProgressBar circularProgressBar = view.findViewById(R.id.circularBar);
        rangeSlider = view.findViewById(R.id.circularSeek);
        TextView centerText = view.findViewById(R.id.txt_circularCenter);
        lightButton = view.findViewById(R.id.button_hola1);
        sleepButton = view.findViewById(R.id.button_hola2);
        toggleButton = view.findViewById(R.id.button_luz_onOff);
        ImageView circularImageView = view.findViewById(R.id.imageView_Circular);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the dial image at a sixth of its width and height, about one thirty-sixth of the
        // pixels, which keeps the bitmap small.
        options.inSampleSize = 6;
        Bitmap circularBitmap = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.app_indoor_tools_element_light__clock, options);
        circularImageView.setImageBitmap(circularBitmap);

        // Same colors as updateButtonIcons, except that the toggle keeps the icon from its layout.
        if (Main2Activity.selectedDevice.getStatus().equals("ON")) {
            tintButtonIcon(lightButton, Color.YELLOW, R.drawable.ic_app_light);
            tintButtonIcon(sleepButton, Color.RED, R.drawable.ic_app_sleep);
        } else {
            tintButtonIcon(lightButton, Color.RED, R.drawable.ic_app_light);
            tintButtonIcon(sleepButton, Color.YELLOW, R.drawable.ic_app_sleep);
        }

        centerText.setText(getTimeString() + "\n" + getDayName());
        // The hour with the minutes as its fraction. For example, 14:30 becomes 14.5, which gives
        // 100 * 14.5 / 24 ≈ 60.4 percent.
        circularProgressBar.setProgress((100 * Float.valueOf(getHourString())) / 24);
        // The slider takes the raw hour, for example 14.5, whereas the progress bar above takes a
        // percentage.
        rangeSlider.setProgress(Float.valueOf(getHourString()));

        // Empty, "null" and "OFF" mean the device has no schedule; any other owner value is read
        // as a schedule only when it is 8 characters long, and other lengths keep the field
        // defaults.
        if (!Main2Activity.selectedDevice.getOwner().isEmpty() && !Main2Activity.selectedDevice.getOwner().equals("null") && !Main2Activity.selectedDevice.getOwner().equals("OFF")) {
            int commLength = Main2Activity.selectedDevice.getOwner().length();

            /* El formato es de 8 caracteres: el caracter 1 indica el indice
            * final y el caracter 5 el indice inicial (se resta 48 para pasar
            * del caracter al numero).*/
            if(commLength == 8) {
                lightOn = false;
                sleepActive = true;
                String endHourChar = Main2Activity.selectedDevice.getOwner().substring(0,1);
                String startHourChar = Main2Activity.selectedDevice.getOwner().substring(4,5);
                endIndex = endHourChar.charAt(0)-48;
                startIndex = startHourChar.charAt(0)-48;
                // The schedule wraps past midnight: end 20 and start 6 give 6 - 20 = -14, plus 24
                // = 10 hours on and 14 off.
                hoursOn = startIndex - endIndex;
                if(hoursOn < 0) {
                    hoursOn += 24;
                }
                hoursOff = 24 - hoursOn;
            }
        } else {
            // Without a schedule the light state follows the status alone, and the slider is
            // cleared to index 0 at both ends.
            String status = Main2Activity.selectedDevice.getStatus();
            if(status.equals("ON")) {
                lightOn = true;
                sleepActive = false;
            }
            else {
                lightOn = false;
                sleepActive = false;
            }
            rangeSlider.setStartIndex(0);
            rangeSlider.setEndIndex(0);
        }

        // Values saved in Main2Activity by earlier clicks and slider moves win over what the
        // device reported. A saved hour count of -1 means nothing is saved, and hours and indices
        // are restored only when both counts are set.
        if(Main2Activity.savedLightOn != null) {
            lightOn = Main2Activity.savedLightOn;
        }

        if(Main2Activity.savedSleepActive != null) {
            sleepActive = Main2Activity.savedSleepActive;
        }

        if(Main2Activity.savedOnHours != -1 && Main2Activity.savedOffHours != -1) {
            hoursOn = Main2Activity.savedOnHours;
            hoursOff = Main2Activity.savedOffHours;
            endIndex = Main2Activity.savedEndIndex;
            startIndex = Main2Activity.savedStartIndex;
        }

        updateButtonBackground(1, lightOn);
        updateButtonBackground(2, sleepActive);
        lightButton.setText(hoursOn+"hs");
        sleepButton.setText(hoursOff+"hs");
        if(lightOn) {
            toggleButton.setText("ENCENDIDA");
        } else {
            toggleButton.setText("APAGADA");
        }
        // Runs last so the slider shows whichever indices won above; with no schedule and nothing
        // saved, both stay 0.
        rangeSlider.setStartIndex(startIndex);
        rangeSlider.setEndIndex(endIndex);

        // Starts the schedule if it is off, or stops it if it is on; either way the light is
        // marked off and the toggle label shows "--". A SetCal command goes out only when the
        // stored hours differ from the empty 0/24 default; otherwise "OFF" is sent. The command
        // encodes endIndex and startIndex as last stored by the slider callback, not the slider's
        // current getters.
        lightButton.setOnClickListener((View v) -> {
            lightOn = false;
            toggleButton.setText("--");
            String command = "OFF";
            if(!sleepActive){
                hoursOn = rangeSlider.getStartIndex() - rangeSlider.getEndIndex();
                if(hoursOn != 0 || hoursOff != 24) {
                    command = buildSetCalCommand(endIndex,startIndex);
                }
                sleepActive = true;
            } else {
                sleepActive = false;
            }
            Main2Activity.savedLightOn = lightOn;
            Main2Activity.savedSleepActive = sleepActive;
            updateButtonBackground(1, lightOn);
            updateButtonBackground(2, sleepActive);
            Main3Activity.sendCommand("10",Main2Activity.selectedDevice.getDeviceId(), command);
        });

        // Behaves exactly like the light button's click.
        sleepButton.setOnClickListener((View v) -> {
            lightOn = false;
            toggleButton.setText("--");
            String command = "OFF";
            if(!sleepActive){
                hoursOn = rangeSlider.getStartIndex() - rangeSlider.getEndIndex();
                if(hoursOn != 0 || hoursOff != 24) {
                    command = buildSetCalCommand(endIndex,startIndex);
                }
                sleepActive = true;
            } else {
                sleepActive = false;
            }
            Main2Activity.savedLightOn = lightOn;
            Main2Activity.savedSleepActive = sleepActive;
            updateButtonBackground(1, lightOn);
            updateButtonBackground(2, sleepActive);
            Main3Activity.sendCommand("10",Main2Activity.selectedDevice.getDeviceId(), command);
        });

        // Flips the light and always cancels the schedule, so the hour labels show "--" and the
        // command is a plain "ON" or "OFF".
        toggleButton.setOnClickListener((View v) -> {
            String command;

            lightButton.setText("--");
            sleepButton.setText("--");
            sleepActive = false;
            if (!lightOn) {
                toggleButton.setText("ENCENDIDA");
                lightOn = true;
                command = "ON";
            } else {
                toggleButton.setText("APAGADA");
                lightOn = false;
                command = "OFF";
            }
            // Saved before the backgrounds refresh, so a recreated view restores this same state.
            Main2Activity.savedLightOn = lightOn;
            Main2Activity.savedSleepActive = sleepActive;
            updateButtonBackground(1, lightOn);
            updateButtonBackground(2, sleepActive);
            Main3Activity.sendCommand("10",Main2Activity.selectedDevice.getDeviceId(), command);
        });

        rangeSlider.setOnRangeChangeListener(new CircularRangeSlider.a_2() {
            @Override
            public void a(int first, int second) {
                // Undoes the paging lock set in b. When a schedule is active the change is sent at
                // once: equal first and second mean an empty range and send "OFF", otherwise a
                // SetCal command built from the fields that c stored last, not from these
                // parameters.
                Main2Activity.viewPager.setPagingEnabled(true);
                if(sleepActive) {
                    String command = "OFF";
                    if(first != second) {
                        command =  buildSetCalCommand(endIndex,startIndex);
                    }
                    Main3Activity.sendCommand("10",Main2Activity.selectedDevice.getDeviceId(), command);
                }
            }

            @Override
            public void b(int first, int second) {
                // Turns off paging on Main2Activity's view pager; a turns it back on.
                Main2Activity.viewPager.setPagingEnabled(false);
            }

            @Override
            public void c(int first, int second) {
                // Same wrap as in onCreateView: first 3 and second 22 give -19 + 24 = 5 hours on
                // and 19 off. The results go to the labels, the fields and Main2Activity's saved
                // values, so they outlive this view.
                hoursOn = first - second;
                if(hoursOn < 0) {
                    hoursOn += 24;
                }
                hoursOff = 24 - hoursOn;
                lightButton.setText(hoursOn+"hs");
                sleepButton.setText(hoursOff+"hs");
                endIndex = second;
                startIndex = first;

                Main2Activity.savedOnHours = hoursOn;
                Main2Activity.savedOffHours = hoursOff;
                Main2Activity.savedEndIndex = endIndex;
                Main2Activity.savedStartIndex = startIndex;
            }
        });
        return view;
    }
}
