/*
 * Shows one schedule entry from its arguments: a name, an hour and minute, seven day checkboxes
 * and an on/off radio choice. Day clicks, radio changes and the time returned by TimePickerDialog
 * update the dialog's own fields. saveSlot copies those fields into the list entry and refreshes
 * CalendarFragment.timeRangeAdapter. readArguments must run before bindViews, which pushes the
 * fields into the views.
 */
package zaltelor.glaa91.com.post.ui;

import zaltelor.glaa91.com.post.Main2Activity;
import zaltelor.glaa91.com.post.R;
import zaltelor.glaa91.com.post.clock.CalendarFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Edits one entry of the shared CalendarFragment.timeRanges list in place. The entry is chosen by
 * the "POS" argument. Edits are kept in the dialog's fields and written into that entry only on
 * save. Delete removes the entry, and cancel discards the edits.
 */
public class TimeSlotDialog extends DialogFragment {

    private TextView hourText;
    private EditText nameEdit;
    private Button saveButton, cancelButton, deleteButton;
    private CheckBox mondayBox, tuesdayBox, wednesdayBox, thursdayBox, fridayBox, saturdayBox, sundayBox;
    private RadioGroup stateGroup;

    /**
     * slotPosition indexes CalendarFragment.timeRanges; hour and minute hold the time currently
     * shown and are updated by onActivityResult.
     */
    private String slotName;
    private int slotPosition, hour, minute;
    /**
     * Day flags in Monday-to-Sunday order, plus turnOn for the on/off choice; readArguments
     * overwrites all of them.
     */
    private Boolean monday = false, tuesday = false, wednesday = false, thursday = false, friday = false, saturday = false, sunday = false, turnOn = false;

    private void onCancel()
    {
        // Closes without writing anything, so the list entry keeps its old values.
        dismiss();
    }
    /**
     * Maps 1 to Monday through 7 to Sunday and copies that box's checked state; any other number
     * changes nothing. Click listeners fire after the box has toggled, so isChecked gives the new
     * value.
     */
    private void onDayChecked(Integer day)
    {
        switch (day)
        {
            case 1:
                monday = mondayBox.isChecked();
                break;
            case 2:
                tuesday = tuesdayBox.isChecked();
                break;
            case 3:
                wednesday = wednesdayBox.isChecked();
                break;
            case 4:
                thursday = thursdayBox.isChecked();
                break;
            case 5:
                friday = fridayBox.isChecked();
                break;
            case 6:
                saturday = saturdayBox.isChecked();
                break;
            case 7:
                sunday = sundayBox.isChecked();
                break;
        }
    }
    private void deleteSlot()
    {
        // Removes by index and shifts later entries down; a position outside the list throws
        // IndexOutOfBoundsException.
        CalendarFragment.timeRanges.remove(slotPosition);
        // Redraws every row, since positions after the removed one have shifted.
        CalendarFragment.timeRangeAdapter.notifyDataSetChanged();
        dismiss();
    }
    private void readArguments() {
        // Missing keys give 0 for ints, false for booleans and null for the name; DI0 to DI6 map
        // to Monday to Sunday.
        Bundle bundle = getArguments();
        slotPosition = bundle.getInt("POS");
        turnOn = bundle.getBoolean("ST");
        hour = bundle.getInt("H");
        minute = bundle.getInt("M");
        slotName = bundle.getString("NA");
        monday = bundle.getBoolean("DI0");
        tuesday = bundle.getBoolean("DI1");
        wednesday = bundle.getBoolean("DI2");
        thursday = bundle.getBoolean("DI3");
        friday = bundle.getBoolean("DI4");
        saturday = bundle.getBoolean("DI5");
        sunday = bundle.getBoolean("DI6");
    }
    private void bindViews(View view)
    {
        hourText = view.findViewById(R.id.textview_range_calendar_1_hour1);
        nameEdit = view.findViewById(R.id.editText_nombre);
        saveButton = view.findViewById(R.id.button_calendar_timepicker_set);
        cancelButton = view.findViewById(R.id.button_calendar_timepicker_cancel);
        deleteButton = view.findViewById(R.id.button_calendar_timepicker_delete);
        mondayBox = view.findViewById(R.id.checkBox_lunes);
        tuesdayBox = view.findViewById(R.id.checkBox_martes);
        wednesdayBox = view.findViewById(R.id.checkBox_miercoles);
        thursdayBox = view.findViewById(R.id.checkBox_jueves);
        fridayBox = view.findViewById(R.id.checkBox_viernes);
        saturdayBox = view.findViewById(R.id.checkBox_sabado);
        sundayBox = view.findViewById(R.id.checkBox_domingo);
        stateGroup = view.findViewById(R.id.radioGroup_hour1);

        mondayBox.setOnClickListener(view1 -> onDayChecked(1));
        tuesdayBox.setOnClickListener(view1 -> onDayChecked(2));
        wednesdayBox.setOnClickListener(view1 -> onDayChecked(3));
        thursdayBox.setOnClickListener(view1 -> onDayChecked(4));
        fridayBox.setOnClickListener(view1 -> onDayChecked(5));
        saturdayBox.setOnClickListener(view1 -> onDayChecked(6));
        sundayBox.setOnClickListener(view1 -> onDayChecked(7));
        cancelButton.setOnClickListener(view1 -> onCancel());
        deleteButton.setOnClickListener(view1 -> deleteSlot());
        saveButton.setOnClickListener(view1 -> saveSlot());
        // Not zero-padded: hour 9 and minute 5 show as "9:5".
        hourText.setText(hour+":"+minute);
        nameEdit.setText(slotName);
        mondayBox.setChecked(monday);
        tuesdayBox.setChecked(tuesday);
        wednesdayBox.setChecked(wednesday);
        thursdayBox.setChecked(thursday);
        fridayBox.setChecked(friday);
        saturdayBox.setChecked(saturday);
        sundayBox.setChecked(sunday);
        // Called before either change listener is set, so the initial selection does not reach
        // them.
        stateGroup.check(turnOn?R.id.radioButton1_hour1:R.id.radioButton2_hour1);
        // Opens TimePickerDialog preset to the current time, with this dialog as target and
        // request code 1, which onActivityResult checks. The cast throws ClassCastException if
        // Main2Activity.contextCopy is not a FragmentActivity.
        hourText.setOnClickListener(view1 -> {
            DialogFragment newFragment = new TimePickerDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("horaActual", hour);
            bundle.putInt("minutosActual", minute);
            newFragment.setArguments(bundle);
            newFragment.setTargetFragment(this, 1);
            newFragment.show(((FragmentActivity) Main2Activity.contextCopy).getSupportFragmentManager(), TimePickerDialog.class.toString());
        });

        stateGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i)
            {
                case R.id.radioButton1_hour1:
                    CalendarFragment.timeRanges.get(slotPosition).setState(true);
                    break;
                case R.id.radioButton2_hour1:
                    CalendarFragment.timeRanges.get(slotPosition).setState(false);
                    break;
            }
        });
        // Replaces the listener above: only the local state flag follows the selection
        stateGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            // turnOn becomes true only for radioButton1; any other id, including -1 when the
            // selection is cleared, counts as off.
            turnOn = i == R.id.radioButton1_hour1;
        });
    }
    private void saveSlot()
    {
        // With an empty name the click does nothing: the dialog stays open and no message is
        // shown.
        if(!nameEdit.getText().toString().isEmpty())
        {
            CalendarFragment.timeRanges.get(slotPosition).setName(nameEdit.getText().toString());
            CalendarFragment.timeRanges.get(slotPosition).setHour(hour);
            CalendarFragment.timeRanges.get(slotPosition).setMinute(minute);
            CalendarFragment.timeRanges.get(slotPosition).setState(turnOn);
            // A new array in Monday-to-Sunday order, the same order readArguments uses for DI0 to
            // DI6.
            CalendarFragment.timeRanges.get(slotPosition).setDays(new Boolean[]{monday, tuesday, wednesday, thursday, friday, saturday, sunday});
            // Refreshes the list view so the edited entry is redrawn.
            CalendarFragment.timeRangeAdapter.notifyDataSetChanged();
            dismiss();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the time shown in the dialog changes here; a missing extra falls back to 0.
        if (requestCode==1 && resultCode == Activity.RESULT_OK)
        {
            hour = data.getIntExtra("horaNueva", 0);
            minute = data.getIntExtra("minutosNueva", 0);
            hourText.setText(hour+":"+minute);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calendar, container, false);
        readArguments();
        bindViews(view);
        return view;
    }
}
