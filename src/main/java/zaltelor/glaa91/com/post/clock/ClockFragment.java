/*
 * Shows a 24-hour dial with the current time and weekday, and lets the user set a daily on/off
 * window for the selected device with a circular range slider. When the view is created, the
 * window and on/off state come from the device's owner string, and then values kept in
 * Main2Activity statics override them. The two buttons toggle the timer, and the slider's release
 * callback resends the window while the timer is active. Each of these sends either a "SetCal"
 * command built from the window or "OFF" through Main3Activity.sendCommand with code "10". The
 * buttons are held in static fields, so the static helpers work only after onCreateView has run.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.Main3Activity;
import zaltelor.glaa91.com.post.R;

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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.bikcrum.circularrangeslider.CircularRangeSlider;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockFragment extends Fragment {
    private CircularRangeSlider rangeSlider;
    /**
     * Static so updateIconColors and updateButtonBackgrounds can reach it without an instance;
     * each onCreateView replaces it with the newest view's button.
     */
    private static Button lightButton;
    private static Button sleepButton;
    /**
     * Hours the window is on and off; once computed they sum to 24, and 0/24 stands for no window,
     * which the button handlers send as "OFF".
     */
    private int onHours=0;
    private int offHours=24;

    /**
     * Slider positions on a 24-hour ring: the window runs from endIndex to startIndex, so onHours
     * is start minus end, wrapped by 24.
     */
    private int startIndex;
    private int endIndex;
    /**
     * Decides whether a button tap arms or cancels the timer, and picks the button background
     * color.
     */
    private Boolean active=false;

    private static final String TAG = ClockFragment.class.getSimpleName().toUpperCase();

    /**
     * Builds "SetCal " plus an eight-character payload: end hour char, '0', "FF", then start hour
     * char, '0', "7F". With end 2 and start 8 this gives "SetCal 20FF807F". Each hour becomes the
     * character whose code is '0' plus the hour, so hours 0 to 9 map to the digits '0' to '9'.
     */
    private String buildSetCalCommand(int end, int start){
        Boolean[] daysOfWeek = {false,false,true,true,true,true,true,true};
        daysOfWeek[0]=true;
        daysOfWeek[1]=true;
        // Each half of the command is the hour digit, '0' and the bit pattern as hex
        String daysOfWeekBinary="";
        for (boolean day:daysOfWeek) daysOfWeekBinary += day ? "1" : "0";
        // All eight flags are true here, so the bits are 11111111 = 255 and the hex part is "FF";
        // the zero-pad branch does not apply.
        int decimal = Integer.parseInt(daysOfWeekBinary, 2);
        String setCalCommand= "SetCal " + Character.toString((char) (end + '0')) +Character.toString('0') + (decimal < 10 ? "0" : "") + Integer.toString(decimal, 16).toUpperCase();
        daysOfWeek[0]=false; // the second half has the highest bit cleared
        daysOfWeekBinary="";
        for (boolean day:daysOfWeek) daysOfWeekBinary += day ? "1" : "0";
        // With the top bit cleared the bits are 01111111 = 127, written as "7F".
        decimal = Integer.parseInt(daysOfWeekBinary, 2);
        setCalCommand= setCalCommand +(decimal < 10 ? "" : "")+ Character.toString((char) (start + '0')) +Character.toString('0') + Integer.toString(decimal, 16).toUpperCase();
        return setCalCommand;
    }
    /**
     * Must run after onCreateView has assigned the buttons. Before Lollipop the drawable comes
     * through Resources, since Context.getDrawable needs API 21.
     */
    private static void updateButtonBackgrounds(Boolean state){
        /* Change buttons's colors to be consistent with state of trigger.*/
        if (state){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                lightButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                sleepButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
            }else {
                lightButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                sleepButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
            }
        }else{
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                lightButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                sleepButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
            }else {
                lightButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                sleepButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
            }
        }
    }
    /**
     * mutate on the wrapped copy gives it its own state, so the tint does not reach other users of
     * the same icon resource. The icon goes in the button's left slot.
     */
    private static void tintIcon(Button button, int color, int iconRes){
        Drawable icon = AppCompatResources.getDrawable(Main2Activity.contextCopy, iconRes);
        Drawable wrapDrawable = DrawableCompat.wrap(icon).mutate();
        DrawableCompat.setTint(wrapDrawable, color);
        button.setCompoundDrawablesWithIntrinsicBounds(wrapDrawable, null, null, null);
    }

    /**
     * Device status "ON" paints the light icon yellow and the sleep icon red; any other status
     * swaps the colors, matching what onCreateView does at creation.
     */
    public static void updateIconColors(){
        if (Main2Activity.selectedDevice.getStatus().equals("ON")) {
            tintIcon(lightButton, Color.YELLOW, R.drawable.ic_app_light);
            tintIcon(sleepButton, Color.RED, R.drawable.ic_app_sleep);
        }
        else{
            tintIcon(lightButton, Color.RED, R.drawable.ic_app_light);
            tintIcon(sleepButton, Color.YELLOW, R.drawable.ic_app_sleep);
        }

    }
    public String getDayName(){
        Calendar ca1 = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("EEEE");
        return f.format(ca1.getTime());
    }
    /**
     * Fractional hour of local time as a string; for example, 09:15 gives "9.25". Callers parse it
     * back with Float.valueOf.
     */
    public String getHourDecimal(){
        Calendar ca1 = Calendar.getInstance();
        return String.valueOf(ca1.get(Calendar.HOUR_OF_DAY) + ca1.get(Calendar.MINUTE) / 60f);
    }
    public String getTimeString(){
        Calendar ca1 = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("HH:mm");
        return f.format(ca1.getTime());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_item1, container, false);
        CircularProgressBar circularProgressBar = rootView.findViewById(R.id.circularBar);
        rangeSlider = rootView.findViewById(R.id.circularSeek);
        TextView center_Hour_Time = rootView.findViewById(R.id.txt_circularCenter);
        lightButton = rootView.findViewById(R.id.button_hola1);
        sleepButton = rootView.findViewById(R.id.button_hola2);
        ImageView imageView = rootView.findViewById(R.id.imageView_Circular);
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Asks the decoder to subsample the dial image by 6 in each dimension, reducing the
        // bitmap's memory.
        options.inSampleSize = 6;
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.app_indoor_tools_element_light__clock,options));
        if (Main2Activity.selectedDevice.getStatus().equals("ON")) {
            tintIcon(lightButton, Color.YELLOW, R.drawable.ic_app_light);
            tintIcon(sleepButton, Color.RED, R.drawable.ic_app_sleep);
        }
        else{
            tintIcon(lightButton, Color.RED, R.drawable.ic_app_light);
            tintIcon(sleepButton, Color.YELLOW, R.drawable.ic_app_sleep);
        }

        center_Hour_Time.setText(getTimeString()+"\n"+ getDayName());
        // Minutes become the hour's fraction: 14:30 gives 14.5, so progress is 100 * 14.5 / 24,
        // about 60.4.
        circularProgressBar.setProgress(100*Float.valueOf(getHourDecimal())/24);
        // The slider takes the raw hour on its own scale, while the progress bar above takes a
        // percentage.
        rangeSlider.setProgress(Float.valueOf(getHourDecimal()));
        // An empty owner, the text "null" or "OFF" means no stored window: the slider collapses to
        // 0–0 and the timer is inactive.
        if (Main2Activity.selectedDevice.getOwner().isEmpty()||(Main2Activity.selectedDevice.getOwner().equals("null"))||(Main2Activity.selectedDevice.getOwner().equals("OFF"))) {
            active=false;
            rangeSlider.setStartIndex(0);
            rangeSlider.setEndIndex(0);
        } else {
            active=true;
            // Reads the owner as the payload built by buildSetCalCommand, with char 0 as the end
            // hour and char 4 as the start hour. For "20FF807F" that is end 2 and start 8, so 6
            // hours on and 18 off. Other lengths leave the field defaults.
            if (Main2Activity.selectedDevice.getOwner().length()==8) {
                String endHourChar = Main2Activity.selectedDevice.getOwner().substring(0, 1);
                String startHourChar = Main2Activity.selectedDevice.getOwner().substring(4, 5);
                endIndex = endHourChar.charAt(0) - '0';
                startIndex = startHourChar.charAt(0) - '0';
                onHours = startIndex - endIndex;
                // Wraps over midnight: end 22 and start 6 give −16, and adding 24 gives 8 hours on
                // and 16 off.
                if (onHours < 0) {
                    onHours += 24;
                }
                offHours = 24 - onHours;
            }
        }
        // Values kept in Main2Activity win over the owner string; -1 in the saved hours means
        // nothing has been saved yet.
        if (Main2Activity.timerActive!=null) active=Main2Activity.timerActive;
        if (Main2Activity.savedOnHours!=-1 && Main2Activity.savedOffHours!=-1){
            onHours=Main2Activity.savedOnHours;
            offHours=Main2Activity.savedOffHours;
            endIndex=Main2Activity.savedEndIndex;
            startIndex=Main2Activity.savedStartIndex;
        }
        updateButtonBackgrounds(active);
        lightButton.setText((onHours)+"hs");
        sleepButton.setText((offHours)+"hs");
        rangeSlider.setStartIndex(startIndex);
        rangeSlider.setEndIndex(endIndex);
        // When inactive, a tap arms the timer and sends SetCal unless the window is the 0/24
        // default. When active, it cancels and sends "OFF". Main2Activity.timerActive stores the
        // new state so a recreated view restores it.
        lightButton.setOnClickListener(v -> {
            String data = "OFF";
            if (!active){
                if (onHours!=0||offHours!=24)data = buildSetCalCommand(endIndex, startIndex);
                active=true;
            }else{
                active=false;
            }
            Main2Activity.timerActive=active;
            updateButtonBackgrounds(active);
            Main3Activity.sendCommand("10", Main2Activity.selectedDevice.getDeviceId(), data);
        });
        sleepButton.setOnClickListener(v -> {
            String data = "OFF";
            if (!active){
                // Unlike the light button, this handler recomputes onHours directly from the
                // slider's current indices before checking whether to send the window.
                onHours = rangeSlider.getStartIndex()-rangeSlider.getEndIndex();
                if (onHours!=0||offHours!=24)data = buildSetCalCommand(endIndex, startIndex);
                active=true;
            }else{
                active=false;
            }
            Main2Activity.timerActive=active;
            updateButtonBackgrounds(active);
            Main3Activity.sendCommand("10", Main2Activity.selectedDevice.getDeviceId(), data);
        });
        // b turns ViewPager paging off and a turns it back on, so the pager cannot page between
        // those calls; c keeps the hour counts and indices current.
        rangeSlider.setOnRangeChangeListener(new CircularRangeSlider.a_2() {
            @Override
            public void a(int start, int end) {
                Main2Activity.viewPager.setPagingEnabled(true);
                if (active) {
                    String data = "OFF";
                    // Only sent while the timer is active. It uses the startIndex/endIndex fields
                    // last set by c, not the parameters, and equal ends mean an empty window, sent
                    // as "OFF".
                    if (start != end) {
                        data = buildSetCalCommand(endIndex, startIndex);
                    }
                    Main3Activity.sendCommand("10", Main2Activity.selectedDevice.getDeviceId(), data);
                }
            }

            @Override
            public void b(int start, int end) {
                Main2Activity.viewPager.setPagingEnabled(false);
            }

            @Override
            public void c(int start, int end) {
                // Same wrap as at creation. The results are also copied into Main2Activity, so a
                // recreated fragment restores them through the saved-values check in onCreateView.
                onHours = start - end;
                if (onHours<0)onHours+=24;
                offHours=24-onHours;
                lightButton.setText(onHours+"hs");
                sleepButton.setText(offHours+"hs");
                endIndex = end;
                startIndex = start;
                Main2Activity.savedOnHours=onHours;
                Main2Activity.savedOffHours =offHours;
                Main2Activity.savedEndIndex =endIndex;
                Main2Activity.savedStartIndex=startIndex;
            }
        });

        return rootView;
    }


}
