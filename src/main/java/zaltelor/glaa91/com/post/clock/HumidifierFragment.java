/*
 * Shows and edits three timers for the device held in Main2Activity.selectedDevice, each drawn as
 * a toggle button, a seek bar and a range title. onCreateView reads each timer's saved schedule
 * from a device string of the form p<minutes>a<remaining>, then lets the static values held in
 * Main3Activity override it, so edits survive the view being rebuilt. From that point the
 * listeners keep the fields and Main3Activity in step. A tap on a button, or the end of a drag
 * while the timer is on, sends a SetHum or OFF command through Main3Activity.sendCommand. Tapping
 * a title cycles its range through 15, 30 and 60 minutes.
 */
package zaltelor.glaa91.com.post.clock;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.Main3Activity;
import zaltelor.glaa91.com.post.R;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

public class HumidifierFragment extends Fragment {
    /**
     * Upper-cased simple class name, so log lines are tagged HUMIDIFIERFRAGMENT.
     */
    private final String TAG = (HumidifierFragment.class.getSimpleName()).toUpperCase();
    /**
     * The buttons are static so the static updateButtonColors can reach them; they are set again
     * in every onCreateView, so they refer to the most recently built view.
     */
    static private Button time1Button;
    static private Button timeOutButton;
    static private Button timeMovButton;
    /**
     * Seek bar progress is read as a percentage of the matching range field, not as minutes.
     */
    private SeekBar range1Bar;
    private SeekBar rangeOutBar;
    private SeekBar rangeMovBar;
    private TextView range1Title;
    private TextView rangeOutTitle;
    private TextView rangeMovTitle;
    /**
     * Whether each timer is running; this decides if a button tap sends SetHum or OFF and if a
     * drag end sends anything at all.
     */
    private Boolean time1Enabled = false;
    private Boolean timeOutEnabled = false;
    private Boolean timeMovEnabled = false;
    /**
     * For each timer, minutes plus remaining is meant to equal the range, because the seek bar
     * listener computes remaining as range minus minutes.
     */
    private int time1Minutes;
    private int time1Remaining;
    /**
     * Mode 1, 2 and 3 stand for ranges 15, 30 and 60; the title click handler moves to the next
     * mode based on this value.
     */
    private int time1Mode = 1;
    private int timeOutMinutes;
    private int timeOutRemaining;
    private int timeOutMode = 1;
    private int timeMovMinutes;
    private int timeMovRemaining;
    private int timeMovMode = 1;
    /**
     * Maximum minutes the matching seek bar spans; the defaults of 15 go with mode 1.
     */
    private int time1Range = 15;
    private int timeOutRange = 15;
    private int timeMovRange = 15;

    /**
     * Sets the background of button 1, 2 or 3 to green when state is true and gray when false; any
     * other id changes nothing.
     */
    private void updateButtonBackground(int id, Boolean state) {
        switch (id) {
            case 1:
                if (state) {
                    // Context.getDrawable exists only from Lollipop (API 21), so older devices
                    // load the drawable through Resources instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        time1Button.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                    } else {
                        time1Button.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        time1Button.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                    } else {
                        time1Button.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                    }
                }
                break;
            // Same green and gray choice, applied to the second timer's button.
            case 2:
                if (state) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        timeOutButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                    } else {
                        timeOutButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        timeOutButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                    } else {
                        timeOutButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                    }
                }
                break;
            // Same choice again, for the third timer's button.
            case 3:
                if (state) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        timeMovButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_green));
                    } else {
                        timeMovButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_green));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        timeMovButton.setBackground(Main2Activity.contextCopy.getDrawable(R.drawable.roundshapebutton_gray));
                    } else {
                        timeMovButton.setBackground(Main2Activity.contextCopy.getResources().getDrawable(R.drawable.roundshapebutton_gray));
                    }
                }
                break;
        }
    }

    /**
     * Puts a tinted copy of the ic_venti icon at the left of the button, loaded through the
     * context stored in Main2Activity.contextCopy.
     */
    private static void setIconTint(Button bt, int color) {
        // mutate() gives this button its own drawable state, so the tint does not spread to other
        // users of the same resource.
        Drawable img = DrawableCompat.wrap(AppCompatResources.getDrawable(Main2Activity.contextCopy, R.drawable.ic_venti)).mutate();
        DrawableCompat.setTint(img, color);
        bt.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
    }

    /**
     * Must run only after onCreateView has assigned the static buttons. Yellow means the device
     * field reads exactly "ON", and any other value, including "on", gives red.
     */
    public static void updateButtonColors() {
        // Mode, type and unit of the selected device set the icon colour of the first, second and
        // third button.
        if (Main2Activity.selectedDevice.getMode().equals("ON")) {
            setIconTint(time1Button, Color.YELLOW);
        } else {
            setIconTint(time1Button, Color.RED);
        }

        if (Main2Activity.selectedDevice.getType().equals("ON")) {
            setIconTint(timeOutButton, Color.YELLOW);
        } else {
            setIconTint(timeOutButton, Color.RED);
        }

        if (Main2Activity.selectedDevice.getUnit().equals("ON")) {
            setIconTint(timeMovButton, Color.YELLOW);
        } else {
            setIconTint(timeMovButton, Color.RED);
        }
    }

    /**
     * Runs on each view creation, in this order: bind views, tint icons, parse the device
     * schedules, apply overrides from Main3Activity, draw the ranges, then attach listeners. The
     * listeners go on last, so the setProgress calls made while drawing do not fire them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item2, container, false);

        time1Button = (Button) rootView.findViewById(R.id.button_time1);
        timeOutButton = (Button) rootView.findViewById(R.id.button_timeOut);
        timeMovButton = (Button) rootView.findViewById(R.id.button_timeMov);
        range1Bar = (SeekBar) rootView.findViewById(R.id.seekBar_rango1);
        rangeOutBar = (SeekBar) rootView.findViewById(R.id.seekBar_rangoOut);
        rangeMovBar = (SeekBar) rootView.findViewById(R.id.seekBar_rangoMov);
        range1Title = (TextView) rootView.findViewById(R.id.txt_title_seek1_max);
        rangeOutTitle = (TextView) rootView.findViewById(R.id.txt_title_seekOut_max);
        rangeMovTitle = (TextView) rootView.findViewById(R.id.txt_title_seekMov_max);

        // Same tint rule as updateButtonColors, applied to the new buttons.
        if (Main2Activity.selectedDevice.getMode().equals("ON")) {
            setIconTint(time1Button, Color.YELLOW);
        } else {
            setIconTint(time1Button, Color.RED);
        }

        if (Main2Activity.selectedDevice.getType().equals("ON")) {
            setIconTint(timeOutButton, Color.YELLOW);
        } else {
            setIconTint(timeOutButton, Color.RED);
        }

        if (Main2Activity.selectedDevice.getUnit().equals("ON")) {
            setIconTint(timeMovButton, Color.YELLOW);
        } else {
            setIconTint(timeMovButton, Color.RED);
        }

        // Schedules come as "p<minutes>a<remaining>" or "OFF"
        if (Main2Activity.selectedDevice.getGroup().isEmpty() || Main2Activity.selectedDevice.getGroup().equals("null") || Main2Activity.selectedDevice.getGroup().equals("OFF")) {
            // An empty value, the literal text "null", or "OFF" all mean the first timer is off,
            // and its minutes keep their field values.
            time1Enabled = false;
        } else {
            time1Enabled = true;
            // With a limit of -1 trailing empty parts are kept: "p10a20" gives ["p10", "20"], then
            // minutes 10 and remaining 20. A value with no "a" yields one part, so parts[1]
            // throws, and digits that are not numbers make parseInt throw.
            String[] parts = Main2Activity.selectedDevice.getGroup().split("a", -1);
            String p1 = parts[0].replace("p", "");
            String p2 = parts[1];
            if (!p1.isEmpty() && !p1.equals("null")) {
                time1Minutes = Integer.parseInt(p1);
            }
            if (!p2.isEmpty() && !p2.equals("null")) {
                time1Remaining = Integer.parseInt(p2);
            }
        }

        // The second timer's schedule is read from the device code in the same format.
        if (Main2Activity.selectedDevice.getCode().isEmpty() || Main2Activity.selectedDevice.getCode().equals("null") || Main2Activity.selectedDevice.getCode().equals("OFF")) {
            timeOutEnabled = false;
        } else {
            timeOutEnabled = true;
            String[] parts = Main2Activity.selectedDevice.getCode().split("a", -1);

            String p1 = parts[0].replace("p", "");
            String p2 = parts[1];
            if (!p1.isEmpty() && !p1.equals("null")) {
                timeOutMinutes = Integer.parseInt(p1);
            }
            if (!p2.isEmpty() && !p2.equals("null")) {
                timeOutRemaining = Integer.parseInt(p2);
            }
        }

        // The third timer's schedule is read from the device state in the same format.
        if (Main2Activity.selectedDevice.getState().isEmpty() || Main2Activity.selectedDevice.getState().equals("null") || Main2Activity.selectedDevice.getState().equals("OFF")) {
            timeMovEnabled = false;
        } else {
            timeMovEnabled = true;
            String[] parts = Main2Activity.selectedDevice.getState().split("a", -1);
            String p1 = parts[0].replace("p", "");
            String p2 = parts[1];
            if (!p1.isEmpty() && !p1.equals("null")) {
                timeMovMinutes = Integer.parseInt(p1);
            }
            if (!p2.isEmpty() && !p2.equals("null")) {
                timeMovRemaining = Integer.parseInt(p2);
            }
        }

        // A non-null on/off state saved in Main3Activity, for example by an earlier button tap,
        // overrides what the device strings said.
        if (Main3Activity.time1State != null) {
            time1Enabled = Main3Activity.time1State;
        }
        if (Main3Activity.timeOutState != null) {
            timeOutEnabled = Main3Activity.timeOutState;
        }
        if (Main3Activity.timeMovState != null) {
            timeMovEnabled = Main3Activity.timeMovState;
        }

        // Button colours reflect the merged on/off state before the ranges are drawn.
        updateButtonBackground(1, time1Enabled);
        updateButtonBackground(2, timeOutEnabled);
        updateButtonBackground(3, timeMovEnabled);

        // Zero minutes becomes 1, matching the seek bar listener, which never stores less than 1.
        if (time1Minutes == 0) {
            time1Minutes = 1;
        }
        if (timeOutMinutes == 0) {
            timeOutMinutes = 1;
        }
        if (timeMovMinutes == 0) {
            timeMovMinutes = 1;
        }

        // -1 in Main3Activity means no value was stored; otherwise the stored minutes and
        // remaining replace the parsed ones.
        if (Main3Activity.time1Minutes != -1) {
            time1Minutes = Main3Activity.time1Minutes;
            time1Remaining = Main3Activity.time1Remaining;
        }
        // The stored range and mode are applied here, but the branches below derive both again
        // from minutes plus remaining.
        if (Main3Activity.time1Mode != -1) {
            time1Range = Main3Activity.time1Range;
            time1Mode = Main3Activity.time1Mode;
        }
        // Range comes from the total: 60 gives mode 3 and 30 gives mode 2, and any other total
        // falls back to 15. For example 10 plus 20 gives range 30, and the bar is set to 10*100/30
        // = 33.
        if ((time1Minutes + time1Remaining) == 60) {
            time1Range = 60;
            range1Title.setText(time1Range + "\'");
            time1Button.setText(time1Minutes + " min");
            range1Bar.setProgress(time1Minutes * 100 / time1Range);
            time1Mode = 3;
        } else if ((time1Minutes + time1Remaining) == 30) {
            time1Range = 30;
            range1Title.setText(time1Range + "\'");
            time1Button.setText(time1Minutes + " min");
            range1Bar.setProgress(time1Minutes * 100 / time1Range);
            time1Mode = 2;
        } else {
            time1Range = 15;
            range1Title.setText(time1Range + "\'");
            time1Button.setText(time1Minutes + " min");
            range1Bar.setProgress(time1Minutes * 100 / time1Range);
            time1Mode = 1;
        }

        // The second timer merges its stored values and picks its range by the same rule.
        if (Main3Activity.timeOutMinutes != -1) {
            timeOutMinutes = Main3Activity.timeOutMinutes;
            timeOutRemaining = Main3Activity.timeOutRemaining;
        }
        if (Main3Activity.timeOutMode != -1) {
            timeOutRange = Main3Activity.timeOutRange;
            timeOutMode = Main3Activity.timeOutMode;
        }
        if ((timeOutMinutes + timeOutRemaining) == 60) {
            timeOutRange = 60;
            rangeOutTitle.setText(timeOutRange + "\'");
            timeOutButton.setText(timeOutMinutes + " min");
            rangeOutBar.setProgress(timeOutMinutes * 100 / timeOutRange);
            timeOutMode = 3;
        } else if ((timeOutMinutes + timeOutRemaining) == 30) {
            timeOutRange = 30;
            rangeOutTitle.setText(timeOutRange + "\'");
            timeOutButton.setText(timeOutMinutes + " min");
            rangeOutBar.setProgress(timeOutMinutes * 100 / timeOutRange);
            timeOutMode = 2;
        } else {
            timeOutRange = 15;
            rangeOutTitle.setText(timeOutRange + "\'");
            timeOutButton.setText(timeOutMinutes + " min");
            rangeOutBar.setProgress(timeOutMinutes * 100 / timeOutRange);
            timeOutMode = 1;
        }

        // The third timer merges its stored values and picks its range by the same rule.
        if (Main3Activity.timeMovMinutes != -1) {
            timeMovMinutes = Main3Activity.timeMovMinutes;
            timeMovRemaining = Main3Activity.timeMovRemaining;
        }
        if (Main3Activity.timeMovMode != -1) {
            timeMovRange = Main3Activity.timeMovRange;
            timeMovMode = Main3Activity.timeMovMode;
        }
        if ((timeMovMinutes + timeMovRemaining) == 60) {
            timeMovRange = 60;
            rangeMovTitle.setText(timeMovRange + "\'");
            timeMovButton.setText(timeMovMinutes + " min");
            rangeMovBar.setProgress(timeMovMinutes * 100 / timeMovRange);
            timeMovMode = 3;
        } else if ((timeMovMinutes + timeMovRemaining) == 30) {
            timeMovRange = 30;
            rangeMovTitle.setText(timeMovRange + "\'");
            timeMovButton.setText(timeMovMinutes + " min");
            rangeMovBar.setProgress(timeMovMinutes * 100 / timeMovRange);
            timeMovMode = 2;
        } else {
            timeMovRange = 15;
            rangeMovTitle.setText(timeMovRange + "\'");
            timeMovButton.setText(timeMovMinutes + " min");
            rangeMovBar.setProgress(timeMovMinutes * 100 / timeMovRange);
            timeMovMode = 1;
        }


        // Each tap toggles the first timer and sends the new state to the device with command id
        // "11".
        time1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg;
                if (!time1Enabled) {
                    Log.d(TAG, "_progreso1IN ANTES: " + time1Minutes);
                    Log.d(TAG, "_progreso2IN ANTES: " + time1Remaining);
                    // A timer still at the 1-minute minimum is sent as 1 minute with the rest of
                    // the range remaining: at range 30 the message is "SetHum p1a29".
                    if ((time1Minutes == 0) || (time1Minutes == 1)) {
                        time1Minutes = 1;
                        time1Remaining = (time1Range - 1);
                    }
                    Log.d(TAG, "_progreso1IN DESPUES : " + time1Minutes);
                    Log.d(TAG, "_progreso2IN ANTES: " + time1Remaining);
                    msg = "SetHum" + " " + "p" + time1Minutes + "a" + time1Remaining;
                    Log.d(TAG, "ENVIO AL SERVER: " + msg);
                    time1Enabled = true;
                } else {
                    msg = "OFF";
                    Log.d(TAG, "ENVIO AL SERVER: " + msg);
                    time1Enabled = false;
                }
                // The local flag, the button colour and Main3Activity.time1State are all updated
                // before the command goes out, whatever the send does.
                updateButtonBackground(1, time1Enabled);
                Main3Activity.time1State = time1Enabled;
                Main3Activity.sendCommand("11", Main2Activity.selectedDevice.getDeviceId(), msg);
            }
        });
        // Same toggle for the second timer, sent with command id "16".
        timeOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg;
                if (!timeOutEnabled) {
                    if ((timeOutMinutes == 0) || (timeOutMinutes == 1)) {
                        timeOutMinutes = 1;
                        timeOutRemaining = (timeOutRange - 1);
                    }
                    msg = "SetHum" + " " + "p" + timeOutMinutes + "a" + timeOutRemaining;
                    timeOutEnabled = true;
                } else {
                    timeOutEnabled = false;
                    msg = "OFF";
                }
                updateButtonBackground(2, timeOutEnabled);
                Main3Activity.timeOutState = timeOutEnabled;
                Main3Activity.sendCommand("16", Main2Activity.selectedDevice.getDeviceId(), msg);
            }
        });
        // Same toggle for the third timer, sent with command id "17".
        timeMovButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg;
                if (!timeMovEnabled) {
                    if ((timeMovMinutes == 0) || (timeMovMinutes == 1)) {
                        timeMovMinutes = 1;
                        timeMovRemaining = (timeMovRange - 1);
                    }
                    msg = "SetHum" + " " + "p" + timeMovMinutes + "a" + timeMovRemaining;
                    timeMovEnabled = true;
                } else {
                    timeMovEnabled = false;
                    msg = "OFF";
                }
                updateButtonBackground(3, timeMovEnabled);
                Main3Activity.timeMovState = timeMovEnabled;
                Main3Activity.sendCommand("17", Main2Activity.selectedDevice.getDeviceId(), msg);
            }
        });
        // Each tap moves the first timer's range from 15 to 30 to 60 and back to 15.
        range1Title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (time1Mode == 1) {
                    time1Range = 30;
                    range1Title.setText(time1Range + "\'");
                    // setProgress fires onProgressChanged when the value changes, and that handler
                    // recomputes minutes from the rounded percentage. For example 10 minutes at
                    // range 15 is 66; moving to range 30 sets 33, which maps back to 9 minutes.
                    range1Bar.setProgress(time1Minutes * 100 / time1Range);
                    time1Mode = 2;
                } else if (time1Mode == 2) {
                    time1Range = 60;
                    range1Title.setText(time1Range + "\'");
                    range1Bar.setProgress(time1Minutes * 100 / time1Range);
                    time1Mode = 3;
                } else {
                    time1Range = 15;
                    range1Title.setText(time1Range + "\'");
                    // Returning to 15 caps minutes at 15 with 0 remaining, so the bar ends at 100
                    // and the button label is updated here.
                    if (time1Minutes > 15) {
                        time1Minutes = 15;
                        time1Remaining = 0;
                        time1Button.setText(time1Minutes + " min");
                    }
                    range1Bar.setProgress(time1Minutes * 100 / time1Range);
                    time1Mode = 1;
                }
                // These are stored after setProgress, so they hold the minutes as recomputed by
                // the seek bar listener and survive the view being rebuilt.
                Main3Activity.time1Range = time1Range;
                Main3Activity.time1Mode = time1Mode;
                Main3Activity.time1Minutes = time1Minutes;
                Main3Activity.time1Remaining = time1Remaining;
            }
        });
        // Same range cycle for the second timer.
        rangeOutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeOutMode == 1) {
                    timeOutRange = 30;
                    rangeOutTitle.setText(timeOutRange + "\'");
                    rangeOutBar.setProgress(timeOutMinutes * 100 / timeOutRange);
                    timeOutMode = 2;
                } else if (timeOutMode == 2) {
                    timeOutRange = 60;
                    rangeOutTitle.setText(timeOutRange + "\'");
                    rangeOutBar.setProgress(timeOutMinutes * 100 / timeOutRange);
                    timeOutMode = 3;
                } else {
                    timeOutRange = 15;
                    rangeOutTitle.setText(timeOutRange + "\'");
                    if (timeOutMinutes > 15) {
                        timeOutMinutes = 15;
                        timeOutRemaining = 0;
                        timeOutButton.setText(timeOutMinutes + " min");
                    }
                    rangeOutBar.setProgress(timeOutMinutes * 100 / timeOutRange);
                    timeOutMode = 1;
                }
                Main3Activity.timeOutRange = timeOutRange;
                Main3Activity.timeOutMode = timeOutMode;
                Main3Activity.timeOutMinutes = timeOutMinutes;
                Main3Activity.timeOutRemaining = timeOutRemaining;
            }
        });
        // Same range cycle for the third timer.
        rangeMovTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeMovMode == 1) {
                    timeMovRange = 30;
                    rangeMovTitle.setText(timeMovRange + "\'");
                    rangeMovBar.setProgress(timeMovMinutes * 100 / timeMovRange);
                    timeMovMode = 2;
                } else if (timeMovMode == 2) {
                    timeMovRange = 60;
                    rangeMovTitle.setText(timeMovRange + "\'");
                    rangeMovBar.setProgress(timeMovMinutes * 100 / timeMovRange);
                    timeMovMode = 3;
                } else {
                    timeMovRange = 15;
                    rangeMovTitle.setText(timeMovRange + "\'");
                    if (timeMovMinutes > 15) {
                        timeMovMinutes = 15;
                        timeMovRemaining = 0;
                        timeMovButton.setText(timeMovMinutes + " min");
                    }
                    rangeMovBar.setProgress(timeMovMinutes * 100 / timeMovRange);
                    timeMovMode = 1;
                }
                Main3Activity.timeMovRange = timeMovRange;
                Main3Activity.timeMovMode = timeMovMode;
                Main3Activity.timeMovMinutes = timeMovMinutes;
                Main3Activity.timeMovRemaining = timeMovRemaining;
            }
        });

        // Changes here only update the fields and Main3Activity; a command is sent only when a
        // drag ends.
        range1Bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer maths turns percent into minutes: progress 50 at range 30 gives 15, and
                // progress 100 gives the whole range.
                time1Minutes = (progress * time1Range) / 100;
                if (time1Minutes == 0) {
                    time1Minutes = 1;
                }
                // Remaining is always the rest of the range, so a change of range later can leave
                // the total behind until the bar moves again.
                time1Remaining = time1Range - time1Minutes;
                time1Button.setText(time1Minutes + " min");

                Main3Activity.time1Minutes = time1Minutes;
                Main3Activity.time1Remaining = time1Remaining;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Turns off page swiping in Main2Activity.viewPager while the bar is dragged, so a
                // sideways drag moves the bar and not the page.
                Main2Activity.viewPager.setPagingEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Main2Activity.viewPager.setPagingEnabled(true);
                // Swiping is turned back on first, and the new schedule is sent only if the timer
                // is on; an off timer just keeps the value for its next button tap.
                if (time1Enabled) {
                    String msg = "SetHum" + " " + "p" + time1Minutes + "a" + time1Remaining;
                    Main3Activity.sendCommand("11", Main2Activity.selectedDevice.getDeviceId(), msg);
                }
            }
        });
        // The same percent-to-minutes mapping for the second timer; a drag end sends command id
        // "16".
        rangeOutBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeOutMinutes = (progress * timeOutRange) / 100;
                if (timeOutMinutes == 0) {
                    timeOutMinutes = 1;
                }
                timeOutRemaining = timeOutRange - timeOutMinutes;
                timeOutButton.setText(timeOutMinutes + " min");

                Main3Activity.timeOutMinutes = timeOutMinutes;
                Main3Activity.timeOutRemaining = timeOutRemaining;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Main2Activity.viewPager.setPagingEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Main2Activity.viewPager.setPagingEnabled(true);
                if (timeOutEnabled) {
                    String msg = "SetHum" + " " + "p" + timeOutMinutes + "a" + timeOutRemaining;
                    Main3Activity.sendCommand("16", Main2Activity.selectedDevice.getDeviceId(), msg);
                }
            }
        });
        // The same percent-to-minutes mapping for the third timer; a drag end sends command id
        // "17".
        rangeMovBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                timeMovMinutes = (progress * timeMovRange) / 100;
                if (timeMovMinutes == 0) {
                    timeMovMinutes = 1;
                }
                timeMovRemaining = timeMovRange - timeMovMinutes;
                timeMovButton.setText(timeMovMinutes + " min");

                Main3Activity.timeMovMinutes = timeMovMinutes;
                Main3Activity.timeMovRemaining = timeMovRemaining;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Main2Activity.viewPager.setPagingEnabled(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Main2Activity.viewPager.setPagingEnabled(true);
                if (timeMovEnabled) {
                    String msg = "SetHum" + " " + "p" + timeMovMinutes + "a" + timeMovRemaining;
                    Main3Activity.sendCommand("17", Main2Activity.selectedDevice.getDeviceId(), msg);
                }
            }
        });

        // The returned view holds all the listeners attached above; the static buttons keep
        // pointing into it until the next onCreateView.
        return rootView;
    }
}
