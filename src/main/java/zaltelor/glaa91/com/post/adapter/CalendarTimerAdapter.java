/*
 * Shows a list of timer slots as RecyclerView cards and turns the switch on each card into a
 * command for the selected device. Each bind paints a card from its slot: the weekday letters are
 * bold black when set and grey when not, plus the name, the time and the on or off action. Tapping
 * most parts of a card opens a TimeSlotDialog filled with that slot's values and its position.
 * Flipping the switch marks the slot active or inactive. sendCalendarCommand then stores the whole
 * list as JSON in the default shared preferences and sends either a "SetCal" schedule built from
 * every active slot or "OFF".
 */
package zaltelor.glaa91.com.post.adapter;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.Main3Activity_a;
import zaltelor.glaa91.com.post.MainActivity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.model.TimeSlot;
import zaltelor.glaa91.com.post.ui.TimeSlotDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;

/**
 * Keeps the list it is given rather than a copy, so changes made elsewhere to the same TimeSlot
 * objects appear on the next bind and in the next command sent.
 */
public class CalendarTimerAdapter extends
        RecyclerView.Adapter<CalendarTimerAdapter.RangeViewHolder> {
    /**
     * One TimeSlot per row, in display order. Its days array runs from index 0 (Monday) to index 6
     * (Sunday), as the bind code maps it.
     */
    private List<TimeSlot> ranges;
    /**
     * Holds the views of one card, looked up once when it is created so that each bind only sets
     * values and listeners.
     */
    public  class RangeViewHolder extends RecyclerView.ViewHolder {
        public TextView rangeNameView;
        public TextView rangeTimeView;
        public TextView dayMondayView;
        public TextView dayTuesdayView;
        public TextView dayWednesdayView;
        public TextView dayThursdayView;
        public TextView dayFridayView;
        public TextView daySaturdayView;
        public TextView daySundayView;
        public TextView rangeStateView;

        public Switch enableSwitch;
        public RangeViewHolder(View v) {
            super( v);
            dayMondayView =(TextView) v.findViewById(R.id.textview_days_calendar_L);
            dayTuesdayView =(TextView) v.findViewById(R.id.textview_days_calendar_M);
            dayWednesdayView =(TextView) v.findViewById(R.id.textview_days_calendar_MI);
            dayThursdayView =(TextView) v.findViewById(R.id.textview_days_calendar_J);
            dayFridayView =(TextView) v.findViewById(R.id.textview_days_calendar_V);
            daySaturdayView =(TextView) v.findViewById(R.id.textview_days_calendar_S);
            daySundayView =(TextView) v.findViewById(R.id.textview_days_calendar_D);

            rangeTimeView =(TextView) v.findViewById(R.id.textview_range_calendar_1);
            rangeNameView=(TextView) v.findViewById(R.id.textview_name_range_calendar);
            enableSwitch=(Switch) v.findViewById(R.id.switch_estado_calendario);
            rangeStateView=(TextView) v.findViewById(R.id.textview_state_range_calendar);
        }
    }
    /**
     * Needs MainActivity.context and Main2Activity.selectedDevice to be set before the first
     * toggle, because both are read here without checks.
     */
    private void sendCalendarCommand(){

        // The full list, inactive slots included, is saved under "timeRanges" before anything is
        // sent. commit() writes synchronously, so the stored copy already matches the UI when the
        // command goes out.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.context);
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        edit.putString("timeRanges", gson.toJson(ranges));
        edit.commit();

        // Stays false unless at least one slot is active, which picks "OFF" over "SetCal" below.
        Boolean timerState = false;
        String timerSchedule = "";
        for (TimeSlot timeSlot:ranges) {
            if (timeSlot.isActive()) {
                timerState = true;
                // Hour and minute each become one character offset from '0', not decimal text.
                // Hour 9 gives '9', hour 13 gives '=' (48 + 13 = 61) and minute 59 gives 'k', so
                // each slot always contributes exactly two time characters.
                String tmpTS = String.valueOf((char) ('0' + timeSlot.getHour()));
                tmpTS = tmpTS + String.valueOf((char) ('0' + timeSlot.getMinute()));
                // bit 7 is the on/off action, bits 6..0 are the days from Sunday down to Monday
                Boolean[] calendar_settings = {timeSlot.getState(),timeSlot.getDays()[6],timeSlot.getDays()[5],timeSlot.getDays()[4],timeSlot.getDays()[3],timeSlot.getDays()[2],timeSlot.getDays()[1],timeSlot.getDays()[0]};
                String calendar_days = "";
                // Builds the eight-character bit string with the most significant bit first.
                // Action on with Monday and Friday set gives "10010001".
                for (Boolean v : calendar_settings) {
                    calendar_days = calendar_days + (v ? "1" : "0");
                }
                // "10010001" parses to 145, which is "91" in hex. Action off with only Monday set
                // gives "00000001", which is 1, so hexString is "1" and is padded to "01" below.
                int i = Integer.parseInt(calendar_days, 2);
                String hexString = Integer.toString(i, 16);
                // Every slot's flag byte goes out as two hex characters, so a byte below 16 is
                // padded with a "0" whichever slot it belongs to.
                if (timerSchedule.isEmpty()) {
                    if (i < 16) {
                        timerSchedule = timerSchedule + tmpTS + "0" + hexString.toUpperCase();
                    } else {
                        timerSchedule = timerSchedule + tmpTS + hexString.toUpperCase();
                    }
                } else if (i < 16) {
                    timerSchedule = timerSchedule + tmpTS + "0" + hexString.toUpperCase();
                } else {
                    timerSchedule = timerSchedule + tmpTS + hexString.toUpperCase();
                }
            }
        }
        // Each active slot adds four characters (two time characters and two hex digits), in list
        // order. Two active slots send "SetCal " followed by eight characters. With none active,
        // the device gets "OFF" and no schedule.
        if (timerState) {
            Log.d(logTag, "SEND:   SetCal   --  " + timerSchedule);
            String deviceId = Main2Activity.selectedDevice.getDeviceId();
            Main3Activity_a.sendCommand("10", deviceId, "SetCal " + timerSchedule);
        } else {
            Log.d(logTag, "SEND:   OFF");
            String deviceId = Main2Activity.selectedDevice.getDeviceId();
            Main3Activity_a.sendCommand("10", deviceId, "OFF");
        }
    }

    /**
     * Hands the slot to the dialog through Bundle keys: "ST" for the action, "H" and "M" for the
     * time, "NA" for the name, "DI0" to "DI6" for the days in array order, and "POS" for the row.
     * The array must hold at least seven entries, or the indexing throws.
     */
    private void openRangeEditor(Boolean rangeState,int rangeHour, int rangeMinutes, String rangeName, Boolean[] rangeDays,int position) {
        TimeSlotDialog slotDialog = new TimeSlotDialog();
        Bundle args = new Bundle();
        args.putBoolean("ST",rangeState);
        args.putInt("H",rangeHour);
        args.putInt("M",rangeMinutes);
        args.putString("NA",rangeName);
        args.putBoolean("DI0",rangeDays[0]);
        args.putBoolean("DI1",rangeDays[1]);
        args.putBoolean("DI2",rangeDays[2]);
        args.putBoolean("DI3",rangeDays[3]);
        args.putBoolean("DI4",rangeDays[4]);
        args.putBoolean("DI5",rangeDays[5]);
        args.putBoolean("DI6",rangeDays[6]);
        args.putInt("POS",position);
        slotDialog.setArguments(args);
        // Main2Activity.contextCopy must be an AppCompatActivity, or the cast throws. The class
        // name is used as the fragment tag.
        slotDialog.show(((androidx.appcompat.app.AppCompatActivity) Main2Activity.contextCopy).getSupportFragmentManager(), TimeSlotDialog.class.toString());

    }
    private final String logTag = CalendarTimerAdapter.class.getSimpleName().toUpperCase();

    /**
     * Only the list is kept; the context argument is not stored.
     */
    public CalendarTimerAdapter(Context contextP, List<TimeSlot> timeSlots) {
        this.ranges = timeSlots;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public CalendarTimerAdapter.RangeViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        // create a new view

        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_calendar_timer_cardview, parent, false);

        RangeViewHolder v = new RangeViewHolder( itemLayoutView);
        return v;

    }

    @Override
    public int getItemCount() {
        // The row count follows the live list size, so the list must not change without notifying
        // the adapter.
        return ranges.size();
    }

    @Override
    public void onBindViewHolder(final CalendarTimerAdapter.RangeViewHolder viewHolder, final int position) {
        // The slot is final so the click lambdas below can read its current values when tapped
        // rather than copying them at bind time.
        final TimeSlot range = ranges.get(position);

        // Each of the seven day views is set in both branches. A recycled card would otherwise
        // keep the bold or grey style of the slot it showed before.
        if (range.getDays()[0]) {
            viewHolder.dayMondayView.setTypeface(null, Typeface.BOLD);
            viewHolder.dayMondayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.dayMondayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.dayMondayView.setTextColor(Color.GRAY);
        }
        if (range.getDays()[1]) {
            viewHolder.dayTuesdayView.setTypeface(null, Typeface.BOLD);
            viewHolder.dayTuesdayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.dayTuesdayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.dayTuesdayView.setTextColor(Color.GRAY);
        }
        if (range.getDays()[2]) {
            viewHolder.dayWednesdayView.setTypeface(null, Typeface.BOLD);
            viewHolder.dayWednesdayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.dayWednesdayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.dayWednesdayView.setTextColor(Color.GRAY);
        }
        if (range.getDays()[3]) {
            viewHolder.dayThursdayView.setTypeface(null, Typeface.BOLD);
            viewHolder.dayThursdayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.dayThursdayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.dayThursdayView.setTextColor(Color.GRAY);
        }
        if (range.getDays()[4]) {
            viewHolder.dayFridayView.setTypeface(null, Typeface.BOLD);
            viewHolder.dayFridayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.dayFridayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.dayFridayView.setTextColor(Color.GRAY);
        }
        if (range.getDays()[5]) {
            viewHolder.daySaturdayView.setTypeface(null, Typeface.BOLD);
            viewHolder.daySaturdayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.daySaturdayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.daySaturdayView.setTextColor(Color.GRAY);
        }
        if (range.getDays()[6]) {
            viewHolder.daySundayView.setTypeface(null, Typeface.BOLD);
            viewHolder.daySundayView.setTextColor(Color.BLACK);
        }
        else {
            viewHolder.daySundayView.setTypeface(null, Typeface.NORMAL);
            viewHolder.daySundayView.setTextColor(Color.GRAY);
        }

        viewHolder.rangeNameView.setText(range.getName());
        // The numbers are not padded, so 8:05 shows as "8:5".
        viewHolder.rangeTimeView.setText(String.valueOf(range.getHour())+":"+String.valueOf(range.getMinute()));
        // The label shows what the slot does to the device: "Encender " when the state is true and
        // "Apagar " when it is false.
        if (range.getState()) viewHolder.rangeStateView.setText("Encender ");
        else viewHolder.rangeStateView.setText("Apagar ");
        // A recycled row still holds its previous slot's listener: drop it before setting the switch.
        viewHolder.enableSwitch.setOnCheckedChangeListener(null);
        // Runs after the listener is cleared, so setting the switch for display does not fire a
        // command for this or any earlier slot.
        if (range.isActive()) {
            viewHolder.enableSwitch.setChecked(true);
        } else {
            viewHolder.enableSwitch.setChecked(false);
        }

        // Each listener opens the editor with the slot's values read at tap time and with the
        // position captured at this bind.
        viewHolder.rangeTimeView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.dayMondayView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.dayTuesdayView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.dayWednesdayView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.dayThursdayView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.dayFridayView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.daySaturdayView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.rangeNameView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));
        viewHolder.rangeStateView.setOnClickListener(view -> openRangeEditor(range.getState(), range.getHour(),range.getMinute(), range.getName(), range.getDays(),position));

        // Added last so that only a user toggle, not the bind itself, marks the slot and rebuilds
        // and sends the schedule for every slot.
        viewHolder.enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            range.setActive(isChecked);
            sendCalendarCommand();
        });

    }
}
